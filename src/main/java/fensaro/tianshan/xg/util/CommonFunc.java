/*
 * Static helpers. One reads the server base address from shared preferences, with a
 * string-resource default. One finds the device's first non-loopback IP. One draws a red count
 * badge onto a bitmap in place.
 */
package fensaro.tianshan.xg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import fensaro.tianshan.xg.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class CommonFunc {

	/**
	 * 服务器地址, 以"/"结尾
	 */
	public static String GetServer(Context context) {
		// A saved "server" preference wins; otherwise the default_server resource is used.
		return context.getSharedPreferences(Constants.SHARE_PREFERENCE_KEY, Context.MODE_PRIVATE).getString("server",
				context.getString(R.string.default_server));
	}

	/**
	 * 本机第一个非回环地址, 没有时返回"0.0.0.0"
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system returns them, so an IPv6
			// address can be returned if it comes first.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.e(e.toString());
		}
		return "0.0.0.0";
	}

	/**
	 * 在图片右上角画上数量
	 */
	public static Bitmap AddNum2Img(Bitmap bitmap, int num) {
		// The bitmap must be mutable for Canvas to draw on it. It is changed in place and the same
		// object is returned.
		Canvas canvas = new Canvas(bitmap);
		// The badge is a circle with radius a quarter of the width, touching the top and right
		// edges. For a 100 px bitmap: radius 25, centre (75, 25), 35 px text with its baseline at
		// 37.5.
		float radius = bitmap.getWidth() / 4f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(bitmap.getWidth() - radius, radius, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(radius * 1.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(num), bitmap.getWidth() - radius, radius * 1.5f, paint);
		return bitmap;
	}
}
