package fensaro.tianshan.xg.util;

/**
 * ibeacon 巡更参数
 */
public class Constants1 {
	public static final long IBEACON_SCAN_TIME = 2000;// 扫描周期(毫秒)
	public static final int IBEACON_DISTENCE_LIM = 20;// 有效距离(米)
	public static final int IBEACON_TIME_SAME_LIM = 10;// 同一设备再次提交的间隔(分钟)
}
