/*
 * Base Baidu location listener that only logs each fix's type code, longitude and latitude.
 * Subclasses call super to keep that log line.
 */
package fensaro.tianshan.xg.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import fensaro.tianshan.xg.util.LogUtil;

/**
 * 定位监听, 子类先调用super记录定位结果
 */
public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		LogUtil.i("定位结果 locType=" + location.getLocType() + ", Longitude=" + location.getLongitude()
				+ ", Latitude=" + location.getLatitude());
	}
}
