// Stand-in for the AMap search SDK's geocoding client; see README.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding through the platform's Geocoder, off the main thread; the answer comes back
 * on the main thread. rCode 0 is success.
 */
public class GeocodeSearch {

    /** Coordinate system of AMap's own points. */
    public static final String AMAP = "amap";

    /** rCode: no address is known for the point (or the device has no geocoder). */
    private static final int CODE_NO_RESULT = 1;

    /** rCode: the geocoder could not be reached. */
    private static final int CODE_IO_ERROR = 2;

    private final Geocoder geocoder;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.geocoder = new Geocoder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String province = null;
                int rCode = CODE_NO_RESULT;
                if (Geocoder.isPresent()) {
                    LatLonPoint point = query.getPoint();
                    try {
                        List<Address> addresses = geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            province = addresses.get(0).getAdminArea();
                            rCode = 0;
                        }
                    } catch (IOException e) {
                        rCode = CODE_IO_ERROR;
                    } catch (IllegalArgumentException e) {
                        // not a valid point: no address
                    }
                }
                final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(province));
                final int code = rCode;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, code);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
