/*
 * Holds one Volley request queue in a static field. init must run first, as XgApplication does, or
 * getRequestQueue returns null. Calling init again replaces the queue.
 */
package fensaro.tianshan.xg.model;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用唯一的Volley请求队列
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
