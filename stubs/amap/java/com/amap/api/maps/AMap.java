/*
 * STAND-IN, not the product: part of the AMap SDK (a map renderer and a location device, neither
 * served in a form that runs here). Called members only; the camera, markers, listeners and the
 * visible region (Web Mercator) are computed for real, nothing is drawn. See the README.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** how near (px) a tap must be to a marker's point to hit it */
    private static final int TAP_RADIUS = 48;

    private final MapView view;

    private final List<Marker> markers = new CopyOnWriteArrayList<>();

    private final Projection projection = new Projection(this);

    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);

    private float minZoom = 3;

    private float maxZoom = 20;

    private OnCameraChangeListener cameraListener;

    private OnMarkerClickListener markerListener;

    private AMapGestureListener gestureListener;

    AMap(MapView view) {
        this.view = view;
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : 480;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : 800;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, projection);
        camera = new CameraPosition(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)));
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    /** applied at once: nothing is animated here */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setAMapGestureListener(AMapGestureListener listener) {
        gestureListener = listener;
    }

    /** a tap on the map: the marker nearest to it within reach, else a single tap */
    void onTap(float x, float y) {
        Marker nearest = null;
        double best = TAP_RADIUS;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= best) {
                best = Math.hypot(p.x - x, p.y - y);
                nearest = marker;
            }
        }
        if (nearest != null) {
            if (markerListener != null) {
                markerListener.onMarkerClick(nearest);
            }
        } else if (gestureListener != null) {
            gestureListener.onSingleTap(x, y);
        }
    }

    /** a finger dragged by dx, dy: the map follows it */
    void onDrag(float dx, float dy) {
        moveCamera(CameraUpdateFactory.scrollBy(-dx, -dy));
        if (gestureListener != null) {
            gestureListener.onScroll(-dx, -dy);
        }
    }
}
