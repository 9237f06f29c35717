// Stand-in for the AMap search SDK's reverse geocoding address; see README.
package com.amap.api.services.geocoder;

/** The address found for a point; empty strings when none was found. */
public class RegeocodeAddress {

    private final String province;

    RegeocodeAddress(String province) {
        this.province = province == null ? "" : province;
    }

    public String getProvince() {
        return province;
    }
}
