/*
 * Gson adapter that turns a WCF date string into a Date through CommonUtils.GetCSharpDate. A
 * string that does not match the pattern yields null instead of an exception, and any time-zone
 * offset is ignored.
 */
package fensaro.tianshan.xg.Data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fensaro.tianshan.xg.util.CommonUtils;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 解析WCF日期 /Date(1700000000000+0800)/
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return CommonUtils.GetCSharpDate(json.getAsString());
	}
}
