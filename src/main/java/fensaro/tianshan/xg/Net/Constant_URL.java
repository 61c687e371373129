/*
 * Holds the shared constants for network calls: integer result codes that
 * WCFServiceMananger.CreatErrorMsg turns into JSON error strings, two log file names, and path
 * strings for the remote service operations. Codes in the 1000s describe network and server
 * failures, codes in the 2000s login and session failures, and 911 stands apart from both ranges
 * for other exceptions.
 */
package fensaro.tianshan.xg.Net;

public class Constant_URL {

	/**
	 * 异常编码
	 */
	public final static int NORMAL = 0;// 正常
	public final static int EXP_NET_NO_CONNECT = 1001;// 网络错误,请先检查网络连接
	public final static int EXP_NET_CONNECT_TIMEOUT = 1002;// 响应超时
	public final static int EXP_NET_READ_TIME_OUT = 1003;// 读取数据超时
	public final static int EXP_NET_SERVICE_ER = 1004;// 服务器异常
	public final static int EXP_SERVICE_INTERNAL_ER = 1005;// 服务器内部错误
	public final static int EXP_SERVICE_PARA_ER = 1006;// 服务参数错误
	public final static int EXP_NET_CONNECT_ERROR = 1007;// 连接错误
	/**
	 * None of the 2000-range codes is mapped to a message in CreatErrorMsg, so their error JSON
	 * carries the code with no errMsg key.
	 */
	public final static int EXP_LOGIN_USERNAME_ER = 2001;// 用户名不存在
	public final static int EXP_LOGIN_PASSWORD_ER = 2002;// 密码错误
	public final static int EXP_SESSION_INVALID = 2003;// 用户未登录

	public final static String LOG_NAME = "xg_huishan_log.txt";
	public final static String LOG_ERROR_NAME = "xg_huishan_error";

	// 其它异常
	public final static int EXCEPTION = 911;

	/**
	 * iService wcf服务的名称
	 */
	public final static String MP_ISERVICE_INTERFACE_IMPL = "mapscope_webservice/webServices/service?wsdl";
	public final static String MN_GET_ANIMALS = "GetAnimals";
	public final static String MN_GET_PLANTS = "GetPlants";
	/**
	 * The path strings from here on are non-final, so other code can reassign them at run time,
	 * unlike the codes and MN_ names; OpenConnect hands its argument straight to new URL, and a
	 * string with no protocol prefix such as these throws MalformedURLException there, which
	 * becomes the 1007 error JSON.
	 */
	public static String LOGIN = "SOAS_HOST/UserService/LoginAuth?";// 登录
	public static String START_PATROL = "Scenic_host/KeepWatchApp.svc/BeginWatch";// 开始巡护
	public static String STOP_PATROL = "Scenic_host/KeepWatchApp.svc/EndWatch";// 结束巡护
	public static String PATROL_TRACK = "Scenic_host/KeepWatchApp.svc/AddWatchTrack";// 巡护轨迹
	/**
	 * Paths ending in "?" or "=" expect the caller to append the query value, for example a user
	 * id after TASK_LIST's "userId=".
	 */
	public static String EVENT_DETAIL = "Scenic_host/KeepWatchApp.svc/GetEvent?";// 事件详情
	public static String UPLOAD_FILE = "Scenic_host/TransferService.svc/UploadFile?fileInfo=";// 上传文件
	public static String DOWNLOAD_FILE = "Scenic_host/TransferService.svc/GetResources?associationID=";// 下载文件
	public static String EVENT_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";// 事件列表

	/**
	 * EVENT_LIST, EVENT_PROCESS_LIST and EVENT_UNTREATED_LIST hold the same string, so any
	 * difference between the three lists can only come from the query text appended after "?".
	 */
	public static String EVENT_PROCESS_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";// 正在处理事件列表
	public static String EVENT_UNTREATED_LIST = "Scenic_host/KeepWatchApp.svc/GetEvents?";// 未处理事件列表

	public final static String MN_GET_FUNGI = "GetFungi";
	public static String TASK_LIST = "Scenic_host/KeepWatchApp.svc/GetWatchTaskList?userId=";// 待执行列表
	public static String EVENT_REPORT = "Scenic_host/KeepWatchApp.svc/ReportEvent";// 事件上报
	public static String DISPOSAL_REPORT = "Scenic_host/KeepWatchApp.svc/ReportResult";// 处置结果上报
	/**
	 * These two config lookups carry their key inside the path, so callers use them without
	 * appending anything.
	 */
	public static String EVENT_LEVEL = "Scenic_host/KeepWatchApp.svc/GetConfigList?key=SRLS_SYS_KEEPWATCH_EVENT_LEVEL";// 事件级别
	public static String EVENT_TYPE = "Scenic_host/KeepWatchApp.svc/GetConfigList?key=SRLS_SYS_KEEPWATCH_EVENTTYPE";// 事件类型
	public static String COMPLETE_WATCH_POIONT = "Scenic_host/KeepWatchApp.svc/CompleteWatchPoint";// 完成巡护点
	
	public static String GET_CONFIG = "Scenic_host/KeepWatchApp.svc/GetConfig?key=TransferService_WebSite";//获取图片上传地址

	public static String UNEXECUTETASK = "Scenic_host/ContingencyConfig.svc/rest/GetUnExecuteTaskByUserId?userId=";// 预案待执行列表
	public static String EXECUTETASK = "Scenic_host/ContingencyConfig.svc/rest/GetExecutedTaskByUserId?userId=";// 已执行预案任务列表
	public static String TASKFEEDBACK = "Scenic_host/ContingencyConfig.svc/REST/TaskFeedback";//预案反馈

	public static String KEEPWATCH_TRACKINTERVAL = "Scenic_host/KeepWatchApp.svc/GetConfig?key=KeepWatchTrackInterval";
	
	public static String ADD_WATCHTRACK_POINT = "Scenic_host/KeepWatchConfig.svc/rest/InsertPointForRest";//补点上传轨迹
	
}
