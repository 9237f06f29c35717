// Stand-in for the AMap location SDK's listener; see README.
package com.amap.api.location;

import android.location.LocationListener;

/** Receives the AMap client's answers on the main thread. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
