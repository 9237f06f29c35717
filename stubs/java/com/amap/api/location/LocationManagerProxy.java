// Stand-in for the AMap location SDK's entry point; see README.
package com.amap.api.location;

import android.content.Context;

/**
 * Entry point of the AMap location stand-in. Provider "lbs" locates through the platform's
 * network provider; "gps" (or setGpsEnable(true)) runs GPS through {@link d}. A minTime of -1
 * asks for a single answer. One request is served at a time: a new one replaces the last.
 */
public class LocationManagerProxy {

    private static LocationManagerProxy instance;

    private final Context context;

    private final a_2 client;

    private LocationManagerProxy(Context context) {
        this.context = context;
        this.client = new a_2(context);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new LocationManagerProxy(app);
        }
        return instance;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        client.a(provider, minTime, minDistance, listener);
    }

    public void setGpsEnable(boolean enable) {
        client.a(enable);
    }
}
