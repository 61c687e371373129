// Stand-in for the Baidu location SDK (com.baidu.location): while started, takes
// fixes from Android's LocationManager GPS provider (on the main looper) and hands
// each one to the registered listeners as a BDLocation of type TypeGpsLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            // Coordinates pass on exactly as Android reports them, and the type is always GPS. The
            // Baidu SDK converts to the coordinate type set in the options and also reports
            // network fixes.
            BDLocation location = new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude());
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                    gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission, not started", e);
        }
    }

    public synchronized void stop() {
        locationManager.removeUpdates(gpsListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
