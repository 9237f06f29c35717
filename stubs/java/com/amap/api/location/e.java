// Stand-in for the AMap location SDK's GPS watch listener; see README.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

/** GPS fixes every 5 s: keeps the client's GPS lock (a_2.i, a_2.b) current. */
class e implements LocationListener {
    final d a;

    e(d owner) {
        this.a = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.a.e.i = SystemClock.elapsedRealtime();
        this.a.e.b(true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // the satellites are watched by g
    }

    @Override
    public void onProviderEnabled(String provider) {
        // the lock comes back with the next fix
    }

    @Override
    public void onProviderDisabled(String provider) {
        this.a.e.b(false);
    }
}
