/*
 * STAND-IN, not the product: part of the AMap SDK (a map renderer and a location device, neither
 * served in a form that runs here). Called members only; the camera, markers, listeners and the
 * visible region (Web Mercator) are computed for real, nothing is drawn. See the README.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(final float zoom) {
        return (current, projection) -> new CameraPosition(current.target, zoom);
    }

    public static CameraUpdate zoomIn() {
        return (current, projection) -> new CameraPosition(current.target, current.zoom + 1);
    }

    public static CameraUpdate zoomOut() {
        return (current, projection) -> new CameraPosition(current.target, current.zoom - 1);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return (current, projection) -> new CameraPosition(target, current.zoom);
    }

    /** moves the centre by x, y screen pixels */
    public static CameraUpdate scrollBy(final float x, final float y) {
        return (current, projection) -> new CameraPosition(projection.fromWorld(
                projection.toWorldX(current.target) + x, projection.toWorldY(current.target) + y), current.zoom);
    }
}
