/*
 * Gson target for the event list reply, plus a count of the current user's untreated events,
 * requested with status=0. Items stay plain Objects because only the list's size is used. The call
 * blocks on the network. It returns -1 for a missing body, a missing list or bad JSON.
 */
package fensaro.tianshan.xg.PatrolEvent;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.Net.WCFServiceMananger;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.util.CommonFunc;

import java.util.ArrayList;

/**
 * 巡检事件接口的返回
 */
public class PatrolEvent {
	public ArrayList<Object> GetEventsResult;

	/**
	 * 未处理的巡检事件数量, 获取失败返回-1; 需在子线程调用
	 */
	public static int checkPatrolEventMsg(Context context) {
		String json = new WCFServiceMananger(context).OpenConnect(CommonFunc.GetServer(context)
				+ Constant_URL.EVENT_UNTREATED_LIST + "userId=" + Property.UserId + "&status=0");
		try {
			PatrolEvent event = new Gson().fromJson(json, PatrolEvent.class);
			if (event == null || event.GetEventsResult == null)
				return -1;
			return event.GetEventsResult.size();
		} catch (JsonParseException e) {
			return -1;
		}
	}
}
