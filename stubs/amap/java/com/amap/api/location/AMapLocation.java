/*
 * STAND-IN, not the product: part of the AMap SDK (a map renderer and a location device, neither
 * served in a form that runs here). Called members only; the camera, markers, listeners and the
 * visible region (Web Mercator) are computed for real, nothing is drawn. See the README.
 */
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;

    public AMapLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
