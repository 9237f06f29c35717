// Stand-in for the AMap search SDK's reverse geocoding query; see README.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** The point to look up. */
public class RegeocodeQuery {

    private final LatLonPoint point;

    /**
     * The platform Geocoder that answers here takes neither a search radius nor a coordinate system:
     * the point is looked up as given (the location stand-in's fixes are the platform's own coordinates).
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
