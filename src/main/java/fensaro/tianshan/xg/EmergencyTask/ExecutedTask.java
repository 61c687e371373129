/*
 * Gson target for the executed-task reply. The field name must match the JSON key exactly.
 */
package fensaro.tianshan.xg.EmergencyTask;

import fensaro.tianshan.xg.Data.ExecutedTaskResult;

import java.util.ArrayList;

/**
 * 已执行任务接口的返回
 */
public class ExecutedTask {
	public ArrayList<ExecutedTaskResult> GetExecutedTaskByUserIdResult;
}
