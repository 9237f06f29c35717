// Stand-in for the AMap location SDK's GPS fix listener; see README.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

/** GPS fixes at the app's minTime/minDistance: each one goes to the client's handler as an AMapLocation. */
class f implements LocationListener {
    final d a;

    f(d owner) {
        this.a = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        AMapLocation aMapLocation = new AMapLocation(location);
        aMapLocation.setProvider("gps");
        Message message = Message.obtain();
        message.what = a_2.MSG_LOCATION;
        message.obj = aMapLocation;
        if (this.a.d != null) {
            this.a.d.sendMessage(message);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // the satellites are watched by g
    }

    @Override
    public void onProviderEnabled(String provider) {
        // fixes resume by themselves
    }

    @Override
    public void onProviderDisabled(String provider) {
        // e drops the GPS lock
    }
}
