/*
 * On any broadcast it receives, it checks the current connection with NetConnectCheck and
 * re-broadcasts the result as networkconnect or networkdisconnect. The incoming intent's contents
 * are not read.
 */
package fensaro.tianshan.xg.PatrolDataManage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fensaro.tianshan.xg.Net.NetConnectCheck;

/**
 * 网络状态变化时发出 networkconnect / networkdisconnect 广播
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetConnectCheck.isConnect(context)) {
			context.sendBroadcast(new Intent("networkconnect"));
		} else {
			context.sendBroadcast(new Intent("networkdisconnect"));
		}
	}
}
