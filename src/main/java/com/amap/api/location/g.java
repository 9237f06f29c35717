/*
 * Forwards each GPS status event to its owner d, paired with the LocationManager's current
 * GpsStatus.
 */
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
    final d a;

    g(d owner) {
        this.a = owner;
    }

    public void onGpsStatusChanged(int event) {
        GpsStatus gpsStatus = this.a.a.getGpsStatus(null);
        this.a.a(event, gpsStatus);
    }
}
