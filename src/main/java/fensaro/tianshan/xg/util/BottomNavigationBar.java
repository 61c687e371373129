/*
 * Keeps a single static IStopPatrol callback. Each setIStopPatrol call replaces the previous one.
 */
package fensaro.tianshan.xg.util;

/**
 * 底部导航栏, 需要停止巡检时通过 IStopPatrol 通知主页
 */
public class BottomNavigationBar {

	public interface IStopPatrol {
		void StopPatrol();
	}

	private static IStopPatrol mIStopPatrol;

	public static void setIStopPatrol(IStopPatrol iStopPatrol) {
		mIStopPatrol = iStopPatrol;
	}
}
