/*
 * Stand-in for the location SDK's client (com.amap.api.location): the SDK on Maven Central can't give a
 * position here (it locates through its maker's servers), so this one asks the device's LocationManager.
 * startLocation answers on the main thread with the newest known position of an enabled provider, or the
 * next one the providers report; with no provider on or allowed it answers error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Fixes flow through deliver, which keeps only error-free ones for getLastKnownLocation, stops
 * updates after the first delivery in once mode, and posts to the listener on the main thread,
 * reading it at run time so a listener cleared by onDestroy hears nothing; without once mode,
 * updates from every enabled provider continue until stopLocation.
 */
public class AMapLocationClient {

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation last;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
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

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        try {
            List<String> providers = manager.getProviders(true);
            if (providers.isEmpty()) {
                deliver(new AMapLocation(LocationManager.PASSIVE_PROVIDER, 12));
                return;
            }
            Location newest = null;
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
            if (newest != null) {
                deliver(new AMapLocation(newest));
                if (option.onceLocation) {
                    return;
                }
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 1000L, 0f, platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(LocationManager.PASSIVE_PROVIDER, 12));
        }
    }

    private void deliver(final AMapLocation location) {
        if (location.getErrorCode() == 0) {
            last = location;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        if (started) {
            started = false;
            manager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public AMapLocation getLastKnownLocation() {
        return last;
    }
}
