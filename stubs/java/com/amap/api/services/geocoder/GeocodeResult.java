// Stand-in for the AMap search SDK's geocoding result; see README.
package com.amap.api.services.geocoder;

/**
 * The answer to a forward (address to point) search. The stand-in offers only reverse geocoding,
 * so none is ever made; the type is here for OnGeocodeSearchListener.
 */
public final class GeocodeResult {

    private GeocodeResult() {
    }
}
