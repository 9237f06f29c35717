// Stand-in for the AMap location SDK's client behind LocationManagerProxy; see README.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

/**
 * The location client: asks the platform for fixes (network provider for "lbs", GPS through
 * {@link d}) and hands each answer, as an AMapLocation, to the app's listener on the main thread
 * through {@link a_3}. While GPS holds a lock, network fixes give way to it.
 */
class a_2 {

    /** what of a message carrying a good fix. */
    static final int MSG_LOCATION = 1;

    /** what of a message carrying a failed AMapLocation (as d sends it). */
    static final int MSG_FAILURE = 100;

    /** How long a GPS lock counts after its last sign. */
    private static final long GPS_LOCK_MS = 10000L;

    private static final String NETWORK_FAILED = "获取基站/WiFi信息为空或失败";

    private final Context context;

    private final LocationManager locationManager;

    private final a_3 handler;

    /** elapsedRealtime of the last GPS lock (three satellites in fix, or a GPS fix). */
    long i;

    /** GPS is running and delivering; d clears it when GPS stops. */
    private boolean gpsLocked;

    private boolean gpsEnable;

    private d gps;

    private boolean networkOn;

    private AMapLocationListener listener;

    private String provider;

    private long minTime;

    private float minDistance;

    private final LocationListener network = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AMapLocation aMapLocation = new AMapLocation(location);
            aMapLocation.setProvider("lbs");
            send(MSG_LOCATION, aMapLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // fixes alone drive the client
        }

        @Override
        public void onProviderEnabled(String provider) {
            // the next fix arrives by itself
        }

        @Override
        public void onProviderDisabled(String provider) {
            // the request stays registered until the provider comes back
        }
    };

    a_2(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.handler = new a_3();
    }

    /** Starts a request, replacing the one before. */
    synchronized void a(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        stop();
        this.provider = provider;
        this.minTime = minTime;
        this.minDistance = minDistance;
        this.listener = listener;
        if ("lbs".equals(provider)) {
            startNetwork();
        } else if (!"gps".equals(provider)) {
            AMapLocation failed = new AMapLocation(provider == null ? "" : provider);
            failed.setAMapException(new AMapLocException("不支持的定位方式: " + provider));
            send(MSG_FAILURE, failed);
            return;
        }
        if ("gps".equals(provider) || gpsEnable) {
            startGps();
        }
    }

    /** GPS beside the network provider on or off; a "gps" request keeps its GPS. */
    synchronized void a(boolean enable) {
        gpsEnable = enable;
        if (listener == null) {
            return;
        }
        if (enable) {
            startGps();
        } else if (!"gps".equals(provider)) {
            stopGps();
        }
    }

    /** GPS is delivering (true) or has stopped (false). */
    synchronized void b(boolean locked) {
        gpsLocked = locked;
        if (!locked) {
            i = 0L;
        }
    }

    private void startNetwork() {
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Math.max(0L, minTime),
                    minDistance, network, context.getMainLooper());
            networkOn = true;
        } catch (SecurityException | IllegalArgumentException e) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setAMapException(new AMapLocException(NETWORK_FAILED));
            send(MSG_FAILURE, failed);
        }
    }

    private void startGps() {
        if (gps == null) {
            gps = new d(context, locationManager, handler, this);
            gps.a(Math.max(0L, minTime), minDistance);
        }
    }

    private void stopGps() {
        if (gps != null) {
            gps.b();
            gps = null;
            b(false);
        }
    }

    private void stop() {
        if (networkOn) {
            locationManager.removeUpdates(network);
            networkOn = false;
        }
        stopGps();
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void send(int what, AMapLocation aMapLocation) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = aMapLocation;
        handler.sendMessage(message);
    }

    /** Hands an answer to the listener (main thread). */
    private void deliver(AMapLocation aMapLocation, boolean failed) {
        AMapLocationListener target;
        synchronized (this) {
            target = listener;
            if (target == null) {
                return;
            }
            boolean fromGps = "gps".equals(aMapLocation.getProvider());
            if (failed && fromGps && networkOn) {
                // GPS could not start; the network provider still answers
                stopGps();
                return;
            }
            if (!failed && !fromGps && gpsLocked && SystemClock.elapsedRealtime() - i < GPS_LOCK_MS) {
                return;
            }
            if (minTime < 0) {
                stop();
            }
        }
        target.onLocationChanged(aMapLocation);
    }

    /** Passes what the client and d send to the listener on the main thread. */
    class a_3 extends Handler {

        a_3() {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof AMapLocation) {
                deliver((AMapLocation) msg.obj, msg.what == MSG_FAILURE);
            }
        }
    }
}
