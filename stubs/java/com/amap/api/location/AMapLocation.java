// Stand-in for the AMap location SDK's location answer; see README.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * A platform location as the AMap client hands it on, with its error
 * (error code 0 when the fix is good).
 */
public class AMapLocation extends Location {

    private AMapLocException aMapException = new AMapLocException();

    public AMapLocation(String provider) {
        super(provider);
    }

    /** A copy of a platform fix. */
    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return aMapException;
    }

    public void setAMapException(AMapLocException aMapException) {
        this.aMapException = aMapException;
    }
}
