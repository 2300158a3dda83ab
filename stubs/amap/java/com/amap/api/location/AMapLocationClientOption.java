/*
 * STAND-IN, not the product: part of the AMap SDK (a map renderer and a location device, neither
 * served in a form that runs here). Called members only; the camera, markers, listeners and the
 * visible region (Web Mercator) are computed for real, nothing is drawn. See the README.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }
}
