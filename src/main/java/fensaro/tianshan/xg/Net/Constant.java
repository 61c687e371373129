/*
 * Collects the relative service paths the app calls and the integer codes that report how a
 * request ended. The paths carry no scheme or host, so each must be joined to a base address
 * before use. Paths ending in "?" or "=" expect the caller to append a query string or an id
 * value. The result codes are grouped by range: 0 for a normal return, the 1000s for network and
 * service faults, the 2000s for account faults, and 911 for a runtime exception.
 */
package fensaro.tianshan.xg.Net;

public class Constant {

	// RuntimeException
	public static final int EXCEPTION = 911;

	/********************************************************************
	 * 网络接口api
	 **********************************************************************/
	// mn
	public static final String MN_GET_PLANTS = "GetPlants";
	public static final String MN_GET_ANIMALS = "GetAnimals";
	public static final String MN_GET_FUNGI = "GetFungi";

	/********************************************************************
	 * mp接口api
	 **********************************************************************/
	public static final String MP_ISERVICE_INTERFACE_IMPL = "mapscope_webservice/webServices/service?wsdl";
	
	// 巡护接口
	public static String START_PATROL = "Scenic_host/KeepWatchApp.svc/BeginWatch";
	/**
	 * The patrol paths here are static but not final, so any code may reassign them at runtime,
	 * and every later reader sees the new value.
	 */
	public static String STOP_PATROL = "Scenic_host/KeepWatchApp.svc/EndWatch";
	public static String PATROL_TRACK = "Scenic_host/KeepWatchApp.svc/AddWatchTrack";
	/**
	 * This path and the three event-list paths end in "?" so the caller appends query parameters.
	 * The three lists use one identical path, so anything that separates current, processed and
	 * untreated events must come from that appended query.
	 */
	public static String EVENT_DETAIL = "Scenic_host/KeepWatchApp.svc/GetEvent?";
	public static String UPLOAD_FILE = "Scenic_host/TransferService.svc/UploadFile?fileInfo=";
	/**
	 * Ends in "=" so the association id is concatenated directly after it; an id of 42 gives
	 * "...GetResources?associationID=42".
	 */
	public static String DOWNLOAD_FILE = "Scenic_host/TransferService.svc/GetResources?associationID=";
	
	// 当前任务事件列表接口
	public static String EVENT_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";
	// 处理过接口
	public static String EVENT_PROCESS_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";
	// 未处理过接口
	public static String EVENT_UNTREATED_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";
	
	// 任务列表
	public static String TASK_LIST = "Scenic_host/KeepWatchApp.svc/GetWatchTaskList?userId=";
	// 事件上报
	public static String EVENT_REPORT = "Scenic_host/KeepWatchApp.svc/ReportEvent";
	// 处理流程上报
	public static String DISPOSAL_REPORT = "Scenic_host/KeepWatchApp.svc/ReportResult";
	
	/**
	 * Starts with a different root segment from the Scenic_host paths around it, so it is not
	 * under the same service prefix.
	 */
	public static String LOGIN = "SOAS_HOST/UserService/Login?";
	// 获取配置信息
	public static String EVENT_LEVEL = "Scenic_host/KeepWatchApp.svc/GetConfigList?key=SRLS_SYS_KEEPWATCH_EVENT_LEVEL";
	/**
	 * Both config lookups fix their key inside the path itself, so callers append nothing to them.
	 */
	public static String EVENT_TYPE ="Scenic_host/KeepWatchApp.svc/GetConfigList?key=SRLS_SYS_KEEPWATCH_EVENTTYPE";
	
	public static String COMPLETE_WATCH_POIONT = "Scenic_host/KeepWatchApp.svc/CompleteWatchPoint";
	
	public static String GET_CONFIG = "Scenic_host/KeepWatchApp.svc/GetConfig?key=TransferService_WebSite";
	
	// 预案配置的接口
	// 未执行任务的接口
	public static String UNEXECUTETASK = "Scenic_host/ContingencyConfig.svc/rest/GetUnExecuteTaskByUserId?userId=";
	// 已执行任务的接口
	public static String EXECUTETASK = "Scenic_host/ContingencyConfig.svc/rest/GetExecutedTaskByUserId?userId=";
	// 执行状态反馈的接口
	public static String TASKFEEDBACK = "Scenic_host/ContingencyConfig.svc/REST/TaskFeedback";
	
	// 轨迹点上传接口
	public static String KEEPWATCH_TRACKINTERVAL ="Scenic_host/KeepWatchApp.svc/GetConfig?key=KeepWatchTrackInterval";
	public static String ADD_WATCHTRACK_POINT = "Scenic_host/KeepWatchConfig.svc/rest/InsertPointForRest";
	
	
	/*********************************************************
	 * 请求异常
	 **********************************************************/
	//1000  网络问题
	//2000  账号问题
	public static final int EXP_NET_NO_CONNECT = 1001;//网络无连接
	/**
	 * Codes run from 1001 to 1007 in steps of one. None of them overlaps NORMAL, EXCEPTION or the
	 * 2000 range, so a single int can carry any outcome without ambiguity.
	 */
	public static final int EXP_NET_CONNECT_TIMEOUT = 1002;//网络连接超时 
	public static final int EXP_NET_READ_TIME_OUT = 1003;//网络读取应答超时
	public static final int EXP_NET_SERVICE_ER = 1004;//网络服务异常错误
	public static final int EXP_SERVICE_INTERNAL_ER = 1005;//服务内部错误
	public static final int EXP_SERVICE_PARA_ER = 1006;//服务参数错误
	public static final int EXP_NET_CONNECT_ERROR = 1007;//网络连接错误
	
	/**
	 * The account codes split a failed login by which credential was wrong (2001 or 2002), and
	 * 2003 covers a session that is no longer valid.
	 */
	public static final int EXP_LOGIN_USERNAME_ER = 2001;//用户名错误
	public static final int EXP_LOGIN_PASSWORD_ER = 2002;//密码错误
	public static final int EXP_SESSION_INVALID = 2003;//会话无效

	// 正常返回
	public static final int NORMAL = 0;
	
}
