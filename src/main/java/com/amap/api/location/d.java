/*
 * Registers GPS location and status listeners on a LocationManager and reacts to GPS status
 * events. a(long, float) adds the status listener g and two GPS update requests delivered on the
 * main looper: one with the caller's time and distance, one every 5000 ms with zero distance. b()
 * removes all three again. Status events come back through g into a(int, GpsStatus), which reads
 * the satellite list or the stop event and updates the client e. A SecurityException during
 * registration becomes a message with what 100 that carries an AMapLocation holding an
 * AMapLocException and provider "gps".
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d {
    Context f;

    a_2 e;

    public LocationManager a = null;

    a_2.a_3 d ;

    d(Context context, LocationManager locationManager, a_2.a_3 callback, a_2 client) {
        this.f = context;
        this.a = locationManager;
        this.e = client;
        this.d = callback ;
    }

    LocationListener b = new e(this);

    LocationListener c = new f(this);

    private final GpsStatus.Listener g = new g(this);

    void a(long minTime, float minDistance) {
        try {
            Looper mainLooper = this.f.getMainLooper();
            // Prepares a looper for the calling thread if it has none; the updates themselves are
            // delivered on the main looper passed below.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }

            this.a.addGpsStatusListener(this.g);
            this.a.requestLocationUpdates("gps", minTime, minDistance, this.c, mainLooper);
            this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.b, mainLooper);
        }catch(SecurityException e){
            Message message = Message.obtain();
            AMapLocation aMapLocation = new AMapLocation("");
            aMapLocation.setAMapException(
                    new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25"));
            aMapLocation.setProvider("gps");
            message.obj = aMapLocation;
            message.what = 100;
            // With no callback set, the error message is built and then dropped.
            if (d!=null) {
                d.sendMessage(message);
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    void a() {
    }

    void b() {
        if(this.c != null) {
            this.a.removeUpdates(this.c);
        }

        if(this.g != null) {
            this.a.removeGpsStatusListener(this.g);
        }

        if(this.b != null) {
            this.a.removeUpdates(this.b);
        }

    }

    void a(int event, GpsStatus gpsStatus) {
        if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();

            // counts the satellites used in the current fix
            int usedInFix;
            GpsSatellite satellite;
            // Stops when the iterator runs out or the used count passes getMaxSatellites().
            // Satellites not used in the fix are still stepped over.
            for(usedInFix = 0; iterator.hasNext() && usedInFix <= maxSatellites; ) {
                satellite = iterator.next();
                if(satellite.usedInFix()) {
                    ++usedInFix;
                }
            }

            // Three or more used satellites (for example 4 of 9 reported) stamp e.i with the
            // current elapsed-realtime millis. Fewer leave it unchanged.
            if(usedInFix >= 3) {
                this.e.i = SystemClock.elapsedRealtime();
            }
        } else if(event == GpsStatus.GPS_EVENT_STOPPED) {
            this.e.b(false);
        }

    }
}
