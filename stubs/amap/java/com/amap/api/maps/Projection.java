/*
 * STAND-IN, not the product: part of the AMap SDK (a map renderer and a location device, neither
 * served in a form that runs here). Called members only; the camera, markers, listeners and the
 * visible region (Web Mercator) are computed for real, nothing is drawn. See the README.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** Web Mercator: the world is 256 * 2^zoom pixels wide at a zoom */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom);
    }

    double toWorldX(LatLng p) {
        return (p.longitude + 180) / 360 * worldSize();
    }

    double toWorldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    LatLng fromWorld(double x, double y) {
        double lon = x / worldSize() * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lon);
    }

    public Point toScreenLocation(LatLng p) {
        LatLng c = map.getCameraPosition().target;
        return new Point((int) (toWorldX(p) - toWorldX(c) + map.width() / 2.0),
                (int) (toWorldY(p) - toWorldY(c) + map.height() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng c = map.getCameraPosition().target;
        return fromWorld(toWorldX(c) + point.x - map.width() / 2.0, toWorldY(c) + point.y - map.height() / 2.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng sw = fromScreenLocation(new Point(0, map.height()));
        LatLng ne = fromScreenLocation(new Point(map.width(), 0));
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }
}
