/*
 * Holds app-wide constants: the SharedPreferences file name, integer message codes, cache key
 * names and iBeacon patrol limits. The message codes run from 1 to 23 with no repeats, so one
 * switch on the code can tell every message apart. Each cache key's string equals its field name.
 */
package fensaro.tianshan.xg.util;

public class Constants {
	/********************************************************************
	 * SharedPreferences 文件名
	 **********************************************************************/
	public static final String SHARE_PREFERENCE_KEY = "xg_settings";
	
	/********************************************************************
	 * 消息处理
	 **********************************************************************/
	public static final int MSG_GET_DATA_SUCCEED = 1;	//消息--获取数据成功
	/**
	 * MSG_GET_DATA_FAIL (2) and MSG_GETMSG_FAIL (9) both mark a failed data fetch but have
	 * different values, so a receiver must test for each one it cares about.
	 */
	public static final int MSG_GET_DATA_FAIL = 2;		//消息--获取数据失败
	public static final int MSG_OPEN_MODULE = 3;		//消息--打开模块
	public static final int MSG_MSGNUM_CHANGE = 4;    //消息--消息数量改变
	public static final int MSG_OPEN_RETHOME = 5;       //消息--打开仙谷回忆模块
	public static final int MSG_OPEN_SIP = 6;       //消息--打开SIP模块
	public static final int MSG_SHOW_MSGNUM = 7;//消息--显示消息数量
	public static final int MSG_PERMISSION_EXP = 8;//消息--"登陆超时"错误	
	public static final int MSG_GETMSG_FAIL = 9;//消息--获取数据失败
	public static final int MESSAGE_SUCCESS = 10;//获取主页面数据成功	
	public static final int MESSAGE_FIRST_RUN_WAIT_PAGE = 11;//初次运行APP延迟加载GPU	
	public static final int MESSAGE_GET_GPU_INFO_SUCCESS = 12;//获取GPU信息成功	
	/**
	 * The retry variant, 13, is also kept apart from 2, so a plain failure and a failure that
	 * should be retried can be handled differently.
	 */
	public static final int MSG_GET_DATA_FAIL_RETRY = 13;//消息--获取数据失败_重试
	public static final int MSG_GET_HOME_DATA = 14;//消息--获取主院信息数据
	public static final int MSG_VIEWPAGER_CHANGE = 15;//消息--viewpager滑动监听
	public static final int MSG_GET_CITY_FALSE = 16;////消息--获取城市列表失败
	public static final int MSG_GET_CITY_SUCCESS = 17;////消息--获取城市列表成功
	public static final int MSG_CHOOSE_SITE = 18;////消息--选择站点
	
	/**
	 * Login results continue the numbering at 19 rather than starting again, which keeps them from
	 * colliding with the earlier message codes if both reach the same receiver.
	 */
	public static final int LOGIN_SUCCESS = 19;////消息--登录接口调用成功
	public static final int PASSWORD_WRONG = 20;////消息--密码错误
	public static final int USERNAME_FALSE = 21;////消息--用户名错误
	
	public static final int MSG_START_NAVI = 22;
	public static final int MSG_TARGET_LOCATION = 23;
	
	/********************************************************************
	 * 缓存内容
	 **********************************************************************/
	public static final String  CityList = "CityList";
	public static final String  MoreTheme = "MoreTheme";
	public static final String  ThemeScenic = "ThemeScenic";
	public static final String  MoreCity = "MoreCity";
	public static final String  ScenicList = "ScenicList";
	public static final String  SiteDetail = "SiteDetail";
	public static final String  MoreScenic = "MoreScenic";
	
	/********************************************************************
	 * ibeacon 巡更参数
	 **********************************************************************/
	public static final long IBEACON_SCAN_TIME = 2000;// 扫描周期(毫秒)
	/**
	 * These three limits use different units (milliseconds, metres and minutes), so they must be
	 * converted before they are compared with one another or with clock values.
	 */
	public static final int IBEACON_DISTENCE_LIM = 20;// 有效距离(米)
	/**
	 * In milliseconds the 10-minute gap is 10 × 60 × 1000 = 600000, which equals 300 scan periods
	 * of 2000 ms.
	 */
	public static final int IBEACON_TIME_SAME_LIM = 10;// 同一设备再次提交的间隔(分钟)
	
	
	
	
}
