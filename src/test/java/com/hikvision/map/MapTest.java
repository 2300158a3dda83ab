/*
 * Tests the map screen opened from the portal home menu after a logged-in start against a platform
 * server, reading what the screen shows from the AMap markers on screen. Markers are told apart by
 * the object attached to each: clusters, camera items, pole data, or none for the pin on a chosen
 * camera. Touch helpers turn map positions into screen points and send raw motion events, so taps
 * and drags take the same paths as a finger. Each test starts once clusters are drawn and stops
 * the server afterwards.
 */
package com.hikvision.map;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.hikvision.map.common.R;
import com.hikvision.map.common.core.bean.QuerySpatialResResponse;
import com.hikvision.map.common.core.util.EvilTransform;
import com.hikvision.map.common.core.view.AmapActivity;
import com.hikvision.map.common.core.view.HikMapSearchActivity;
import com.hikvision.map.common.core.view.behavior.AnchorBottomSheetBehavior;

import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.testsupport.TestPlatform;
import hik.business.ga.video.play.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.platform.PlatformServer;

/** The map from the portal, against the platform stand-in and the AMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Started fresh for each test; its data also gives the expected camera positions.
     */
    private PlatformServer platform;

    private AmapActivity screen;

    /**
     * The screen's own map, from which every marker and camera position is read.
     */
    private AMap aMap;

    @Before
    public void setUp() throws Exception {
        platform = TestPlatform.start();
        TestPlatform.loggedIn(platform, "u-admin");
        PortalHomeActivity home = open(PortalHomeActivity.class);
        GridView grid = home.findViewById(hik.business.ga.portal.R.id.ga_portal_menu_grid);
        // Position 2 of the portal menu grid starts the map screen, which is then opened from that
        // intent.
        grid.performItemClick(null, 2, 2);
        screen = open(shadowOf(home).getNextStartedActivity());
        aMap = ((MapView) screen.findViewById(R.id.map)).getMap();
        // Tests begin only after the first clusters are drawn, so the first area load has
        // returned.
        waitFor(() -> count(QuerySpatialResResponse.Cluster.class) > 0);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private int count(Class<?> type) {
        return markers(type).size();
    }

    /**
     * Keeps the on-screen markers whose attached object is of the given class; a marker with no
     * object never matches.
     */
    private List<Marker> markers(Class<?> type) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : aMap.getMapScreenMarkers()) {
            if (type.isInstance(marker.getObject())) {
                found.add(marker);
            }
        }
        return found;
    }

    /** A finger tap on the map where the marker is. */
    private void tap(Marker marker) {
        // Projects the marker's position to pixels; a down and an up at the same point and time
        // make a tap, not a drag.
        Point p = aMap.getProjection().toScreenLocation(marker.getPosition());
        View map = screen.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** A finger put on the map screen at (x, y), moved by dy pixels and lifted. */
    private void finger(float x, float y, float dy) {
        // Events go to the sheet's parent so the whole gesture reaches the sheet's behaviour. The
        // four moves split dy evenly: for dy 400 they move 100, 200, 300 and 400.
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.rl_bottomSheet).getParent();
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * Counts markers with no attached object; the tests use this to spot the pin on a chosen
     * camera.
     */
    private int markersWithoutObject() {
        int n = 0;
        for (Marker marker : aMap.getMapScreenMarkers()) {
            n += marker.getObject() == null ? 1 : 0;
        }
        return n;
    }

    /**
     * The camera detail popup is a private field reached by reflection; a missing field becomes an
     * unchecked error.
     */
    private PopupWindow popup() {
        try {
            java.lang.reflect.Field field = AmapActivity.class.getDeclaredField("cameraDetailWindow");
            field.setAccessible(true);
            return (PopupWindow) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void zoomTo(int zoom) {
        // The direction is chosen once from the starting zoom, then the button is clicked until
        // the zoom equals the target exactly.
        int id = aMap.getCameraPosition().zoom < zoom ? R.id.zoom_in : R.id.zoom_out;
        while (aMap.getCameraPosition().zoom != zoom) {
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void clustersGiveWayToCamerasWhoseMarkerOpensLiveViewAndPlayback() {
        int clustered = 0;
        for (Marker marker : markers(QuerySpatialResResponse.Cluster.class)) {
            clustered += ((QuerySpatialResResponse.Cluster) marker.getObject()).info;
        }
        // Each cluster's info counts the cameras it stands for, and the counts add up to 30.
        assertEquals(30, clustered);
        // srid 4326: positions are shifted from WGS-84 to GCJ-02
        double[] focus = EvilTransform.transform(30.2741, 120.1551);
        // The map opens centred on that shifted point.
        assertEquals(focus[0], aMap.getCameraPosition().target.latitude, 1e-9);

        zoomTo(15);
        waitFor(() -> count(QuerySpatialResResponse.CameraItem.class) > 0);
        // At zoom 15, camera markers have replaced every cluster.
        assertEquals(0, count(QuerySpatialResResponse.Cluster.class));
        Marker camera = null;
        for (Marker marker : markers(QuerySpatialResResponse.CameraItem.class)) {
            if ("cam-1".equals(((QuerySpatialResResponse.CameraItem) marker.getObject()).indexCode)) {
                camera = marker;
            }
        }
        QuerySpatialResResponse.CameraItem item = (QuerySpatialResResponse.CameraItem) camera.getObject();
        // Tapping cam-1 opens its detail popup and drops the pin.
        tap(camera);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // the pin marks the chosen camera
        assertEquals(1, markersWithoutObject());
        assertEquals(item.nameStr, ((TextView) popup.getContentView().findViewById(R.id.tv_camera_name)).getText().toString());
        // Live view starts the video screen with the camera's index code; playback starts it with
        // the playback flag set.
        popup.getContentView().findViewById(R.id.tv_live).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(item.indexCode, live.getStringExtra(VideoPlayActivity.EXTRA_INDEX_CODE));
        popup.getContentView().findViewById(R.id.tv_playback).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra(VideoPlayActivity.EXTRA_PLAYBACK, false));
        popup.dismiss();
        // Dismissing the popup also removes the pin.
        assertEquals(0, markersWithoutObject());
    }

    @Test
    public void aClusterTapZoomsInAndAPoleLoadsAllItsCameras() {
        Marker cluster = markers(QuerySpatialResResponse.Cluster.class).get(0);
        tap(cluster);
        // A cluster tap zooms the map to exactly 12.
        assertEquals(12f, aMap.getCameraPosition().zoom, 0);

        zoomTo(15);
        TestPlatform.settle();
        aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLng(new com.amap.api.maps.model.LatLng(30.2785, 120.1665)));
        // Moving to this point brings exactly one pole into view; tapping it loads its cameras
        // into the bottom sheet list.
        waitFor(() -> count(AmapActivity.PoleMarkerData.class) == 1);
        tap(markers(AmapActivity.PoleMarkerData.class).get(0));
        RecyclerView list = screen.findViewById(R.id.rv_bottomSheetContent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The header counts the pole's cameras: 2个监控点, two monitoring points.
        assertEquals("2个监控点", ((TextView) screen.findViewById(R.id.tv_bottomSheetHeader)).getText().toString());
    }

    @Test
    public void atZoom16TheCamerasShownAreThoseOnScreen() {
        double[] cam1 = EvilTransform.transform(30.2741, 120.1551);
        // cam-1 is stored in WGS-84, so the map is centred on its shifted position to put it in
        // view.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(cam1[0], cam1[1])));
        zoomTo(16);
        TestPlatform.settle();
        waitFor(() -> count(QuerySpatialResResponse.CameraItem.class) > 0);
        // The expected set is every camera in the server data whose shifted position falls inside
        // the visible bounds, edges included.
        LatLngBounds screenArea = aMap.getProjection().getVisibleRegion().latLngBounds;
        Set<String> onScreen = new TreeSet<>();
        for (com.google.gson.JsonElement e : platform.data.getAsJsonArray("cameras")) {
            com.google.gson.JsonObject c = e.getAsJsonObject();
            double[] at = EvilTransform.transform(c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble());
            if (at[0] >= screenArea.southwest.latitude && at[0] <= screenArea.northeast.latitude
                    && at[1] >= screenArea.southwest.longitude && at[1] <= screenArea.northeast.longitude) {
                onScreen.add(c.get("indexCode").getAsString());
            }
        }
        Set<String> shown = new TreeSet<>();
        for (Marker marker : markers(QuerySpatialResResponse.CameraItem.class)) {
            shown.add(((QuerySpatialResResponse.CameraItem) marker.getObject()).indexCode);
        }
        assertTrue(shown.contains("cam-1"));
        // Comparing sets checks both ways: no camera on screen is missing and none outside is
        // shown.
        assertEquals(onScreen, shown);
        // panning loads the area again, and each camera still has one marker
        aMap.moveCamera(CameraUpdateFactory.scrollBy(5, 0));
        TestPlatform.settle();
        shown.clear();
        for (Marker marker : markers(QuerySpatialResResponse.CameraItem.class)) {
            shown.add(((QuerySpatialResResponse.CameraItem) marker.getObject()).indexCode);
        }
        // The set size equals the marker count only if no index code has two markers.
        assertEquals(shown.size(), count(QuerySpatialResResponse.CameraItem.class));
    }

    @Test
    public void aSearchListsPagesOfResultsUntilItIsLeft() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.findViewById(R.id.rl_edit).performClick();
        Intent searchIntent = shadowOf(screen).getNextStartedActivity();
        HikMapSearchActivity search = open(searchIntent);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("路口");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(HikMapSearchActivity.RESULT_SEARCH, shadowOf(search).getResultCode());
        // Hands the search screen's result back to the map screen as if it had returned.
        shadowOf(screen).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        RecyclerView list = screen.findViewById(R.id.rv_bottomSheetContent);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // The first page holds 20 rows while the header reports all 24.
        assertEquals("共24个监控点", ((TextView) screen.findViewById(R.id.tv_bottomSheetHeader)).getText().toString());
        assertEquals(0, count(QuerySpatialResResponse.Cluster.class));
        list.scrollToPosition(19);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Scrolling to row 19 and laying out at 480x800 brings the list's end into view, and the
        // next page follows: 20 + 4 = 24 rows, each with a camera marker.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(24, count(QuerySpatialResResponse.CameraItem.class));

        // the sheet follows a drag: down to collapsed brings the map back to the search centre, up expands it
        View sheet = screen.findViewById(R.id.rl_bottomSheet);
        AnchorBottomSheetBehavior<View> behavior = AnchorBottomSheetBehavior.from(sheet);
        // After a search the sheet rests at its anchor point.
        assertEquals(AnchorBottomSheetBehavior.STATE_ANCHOR_POINT, behavior.getState());
        double[] searchCentre = EvilTransform.transform(30.2600, 120.1450); // 西湖路口, the first result
        // The map is moved away first so the return to the search centre can be seen.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.3, 120.2)));
        // Dragging down by the sheet's full height from near its top edge collapses it.
        finger(sheet.getWidth() / 2f, sheet.getTop() + 10, sheet.getHeight());
        assertEquals(AnchorBottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertEquals(searchCentre[0], aMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(searchCentre[1], aMap.getCameraPosition().target.longitude, 1e-9);
        // The same drag upward expands it to the top of the screen.
        finger(sheet.getWidth() / 2f, sheet.getTop() + 10, -sheet.getHeight());
        assertEquals(AnchorBottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        assertEquals(0, sheet.getTop());
        // a tap on a row still reaches the list: its camera gets the pin
        View row = list.getChildAt(0);
        // A drag of zero length over the first row's centre, given in the parent's coordinates,
        // counts as a tap on that row.
        finger(row.getWidth() / 2f, sheet.getTop() + list.getTop() + row.getTop() + row.getHeight() / 2f, 0);
        // Idling lets the row click run before the pin is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, markersWithoutObject());

        // back with the list shown asks for a new search; leaving the search restores the map
        screen.onBackPressed();
        // Back with the list open starts the search screen again; only its request extra is
        // checked.
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(1002, again.getIntExtra("request", 0));
        // Quitting the search clears the camera markers and brings the clusters back; a second
        // back then finishes the map screen.
        shadowOf(screen).receiveResult(again, HikMapSearchActivity.RESULT_QUIT_SEARCH, null);
        waitFor(() -> count(QuerySpatialResResponse.Cluster.class) > 0);
        assertEquals(0, count(QuerySpatialResResponse.CameraItem.class));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zoomStopsAtItsLimitsAndTheLocationButtonCentresOnTheFix() {
        zoomTo(6);
        // Zoom 6 is the lower limit: zoom out is disabled and a further click leaves the zoom at
        // 6, until zooming in enables it again.
        assertFalse(screen.findViewById(R.id.zoom_out).isEnabled());
        screen.findViewById(R.id.zoom_out).performClick();
        assertEquals(6f, aMap.getCameraPosition().zoom, 0);
        screen.findViewById(R.id.zoom_in).performClick();
        assertTrue(screen.findViewById(R.id.zoom_out).isEnabled());

        // The location fix is saved as strings in these preferences, and commit writes them at
        // once.
        context().getSharedPreferences("amap_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "30.25").putString("longitude", "120.16").commit();
        // Lets timed work on the main looper run before the location button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        screen.findViewById(R.id.iv_location).performClick();
        assertEquals(30.25, aMap.getCameraPosition().target.latitude, 1e-9);
    }
}
