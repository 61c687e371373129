/*
 * Gson target for the unexecuted-task reply, plus a method that counts that list as fetched from
 * the server. OpenConnect hands back the reply body directly as a string. The count therefore
 * blocks on the network and must be taken off the main thread.
 */
package fensaro.tianshan.xg.EmergencyTask;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fensaro.tianshan.xg.Data.DateDeserializer;
import fensaro.tianshan.xg.Data.ExecutedTaskResult;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.Net.WCFServiceMananger;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.util.CommonFunc;

import java.util.ArrayList;
import java.util.Date;

/**
 * 未执行任务接口的返回
 */
public class UnExecutedTask {
	public ArrayList<ExecutedTaskResult> GetUnExecuteTaskByUserIdResult;

	/**
	 * 未执行的紧急任务数量, 获取失败返回-1; 需在子线程调用
	 */
	public static int checkEmergencyMsg(Context context) {
		String json = new WCFServiceMananger(context)
				.OpenConnect(CommonFunc.GetServer(context) + Constant_URL.UNEXECUTETASK + Property.UserId);
		try {
			// Dates go through DateDeserializer, so WCF strings parse. A date that does not match
			// becomes null rather than failing the count.
			UnExecutedTask task = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()
					.fromJson(json, UnExecutedTask.class);
			// A missing body or a reply without the list key returns -1. That keeps a failure
			// distinct from a real count of 0.
			if (task == null || task.GetUnExecuteTaskByUserIdResult == null)
				return -1;
			return task.GetUnExecuteTaskByUserIdResult.size();
		} catch (JsonParseException e) {
			return -1;
		}
	}
}
