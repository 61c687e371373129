/*
 * Static checks on the device's default Bluetooth adapter. A null adapter means no Bluetooth, and
 * both methods then report false.
 */
package fensaro.tianshan.xg;

import android.bluetooth.BluetoothAdapter;

public class BluetoothManager {

	public static boolean isBluetoothSupported() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
