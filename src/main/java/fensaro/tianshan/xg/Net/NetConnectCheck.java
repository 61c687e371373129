/*
 * Reports whether an active network exists and is connected. With no active network at all, such
 * as in airplane mode, it returns false.
 */
package fensaro.tianshan.xg.Net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络是否连接
 */
public class NetConnectCheck {

	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
