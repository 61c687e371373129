/*
 * Initialises the shared Volley queue at process start, before any activity asks RequestManager
 * for it.
 */
package fensaro.tianshan.xg;

import android.app.Application;

import fensaro.tianshan.xg.model.RequestManager;

public class XgApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RequestManager.init(this);
	}
}
