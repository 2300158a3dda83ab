/*
 * STAND-IN, not the product: part of the AMap SDK (a map renderer and a location device, neither
 * served in a form that runs here). Called members only; the camera, markers, listeners and the
 * visible region (Web Mercator) are computed for real, nothing is drawn. See the README.
 */
package com.amap.api.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The location device: its fixes are the position set in the settings file "amap_location"
 * (keys "latitude" and "longitude", as text), delivered at start and then every interval.
 * Without that setting there is no fix.
 */
public class AMapLocationClient {

    public static final String SETTINGS = "amap_location";

    private final SharedPreferences settings;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AMapLocationListener listener;

    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            String lat = settings.getString("latitude", null);
            String lon = settings.getString("longitude", null);
            if (lat != null && lon != null && listener != null) {
                listener.onLocationChanged(new AMapLocation(Double.parseDouble(lat), Double.parseDouble(lon)));
            }
            handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
