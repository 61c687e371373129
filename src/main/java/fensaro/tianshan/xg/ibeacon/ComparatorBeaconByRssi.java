/*
 * Sorts beacons by descending RSSI. For example, -50 comes before -70, because (-70) - (-50) is
 * negative.
 */
package fensaro.tianshan.xg.ibeacon;

import com.aprilbrother.aprilbrothersdk.Beacon;

import java.util.Comparator;

/**
 * 按信号强度排序, 信号强的在前
 */
public class ComparatorBeaconByRssi implements Comparator<Beacon> {

	@Override
	public int compare(Beacon lhs, Beacon rhs) {
		return rhs.getRssi() - lhs.getRssi();
	}
}
