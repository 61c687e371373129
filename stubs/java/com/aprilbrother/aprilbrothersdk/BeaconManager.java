// Stand-in for the AprilBrother beacon SDK: replaces the Bluetooth radio with a
// simulated one. Beacons are put in range with simulateBeaconInRange; while ranging,
// every scan period + wait time the beacons in range are delivered on the main looper.
package com.aprilbrother.aprilbrothersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    private static final Map<String, Beacon> inRange = new LinkedHashMap<String, Beacon>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long scanIntervalMillis = 1000;
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private Region rangingRegion;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            List<Beacon> beacons;
            synchronized (inRange) {
                beacons = new ArrayList<Beacon>(inRange.values());
            }
            if (rangingListener != null) {
                rangingListener.onBeaconsDiscovered(rangingRegion, beacons);
            }
            handler.postDelayed(this, scanIntervalMillis);
        }
    };

    public BeaconManager(Context context) {
    }

    /** Simulation: puts the beacon in range of the radio, replacing one with the same MAC. */
    public static void simulateBeaconInRange(Beacon beacon) {
        synchronized (inRange) {
            inRange.put(beacon.getMacAddress(), beacon);
        }
    }

    /** Simulation: takes every beacon out of range. */
    public static void clearSimulatedBeacons() {
        synchronized (inRange) {
            inRange.clear();
        }
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        scanIntervalMillis = scanPeriodMillis + waitTimeMillis;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(Region region) throws RemoteException {
        rangingRegion = region;
        handler.removeCallbacks(scan);
        handler.postDelayed(scan, scanIntervalMillis);
    }

    public void stopRanging(Region region) throws RemoteException {
        handler.removeCallbacks(scan);
        rangingRegion = null;
    }

    public void disconnect() {
        handler.removeCallbacks(scan);
        rangingRegion = null;
    }
}
