/*
 * Shows a map of camera resources with the AMap SDK and lets the user browse, search and open
 * cameras for live or playback video. Start-up runs a chain of presenter callbacks: map params set
 * the coordinate system, then the admin check, then the user's resource rights when not admin, and
 * finally the initial config that sets the map focus and cluster level. While no search is active,
 * every camera move or scroll asks the presenter for data in the visible box. Cluster responses
 * update markers kept by coordinate key, and camera responses replace camera and pole markers.
 * Search results, pole camera lists and one camera's popup share one bottom sheet and a pin
 * marker, and the sheet's state decides what back and marker clicks do.
 */
package com.hikvision.map.common.core.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hikvision.map.common.R;
import com.hikvision.map.common.core.bean.FetchXmapInitConfigResponse;
import com.hikvision.map.common.core.bean.GetMapParamsResponse;
import com.hikvision.map.common.core.bean.QuerySpatialResResponse;
import com.hikvision.map.common.core.presenter.IMapPresenter;
import com.hikvision.map.common.core.presenter.MapPresenter;
import com.hikvision.map.common.core.util.EvilTransform;
import com.hikvision.map.common.core.util.ScreenUtils;
import com.hikvision.map.common.core.view.behavior.AnchorBottomSheetBehavior;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.video.entry.IVideoEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the presenter's view, handles its own button clicks and receives live, playback and row
 * clicks from both list adapters through VideoPlayCallback.
 */
public class AmapActivity extends BaseBarActivity implements View.OnClickListener, MapContract.View, VideoPlayCallback {

    /**
     * The map starts animated to level 11, and gestures and the zoom buttons are held between 6
     * and 18 by the limits set in initAmap.
     */
    private static final int INITIAL_ZOOM = 11;
    private static final int MIN_ZOOM = 6;
    private static final int MAX_ZOOM = 18;
    /**
     * Created in initData, so no presenter call can be made before onCreated has reached that
     * step.
     */
    private IMapPresenter mapPresenter;
    /**
     * Filled from the "source_path" extra and handed to MapsInitializer; it stays empty when the
     * intent has no extras.
     */
    private String sdkcardDir = "";
    /**
     * Shared by both bitmap writers; each call resets it before drawing, so one call's settings
     * never carry into the next.
     */
    private Paint mPaint;
    private AtomicBoolean canPutCluster = new AtomicBoolean(true);
    private RecyclerView rvBottomSheetContent;
    private RelativeLayout rlBottomSheet;
    private TextView tvBottomSheetHeader;
    private RelativeLayout rlTitleBar;
    /**
     * True while search results are shown; map moves then skip refreshMapData so the results are
     * not replaced by box data.
     */
    private boolean isSearch = false;
    private TextView tvCameraNamePopup;
    private TextView tvTypeAndStatusPopup;
    private TextView tvLivePopup;
    private TextView tvPlaybackPopup;
    /**
     * 摄像机详情框
     */
    private PopupWindow cameraDetailWindow;
    /**
     * 摄像机类型图标
     */
    private ImageView ivCamearaType;
    private IVideoEntry mVideoEntry;
    /**
     * The last sheet state that onStateChanged acted on; it keeps the map from being panned again
     * on a repeat anchor state.
     */
    private int lastState;

    /**
     * The spatial reference id of the server's coordinates; convert only transforms when it is
     * 4326, so the default leaves coordinates as they are until map params arrive.
     */
    private long srid = 900913;
    private double displayLevel = 11;
    /**
     * Zoom at or below this level asks for clusters instead of single cameras; the initial config
     * can raise it but never lower it.
     */
    private double clusterLevel = 14;

    /**
     * Holds the camera, pole and search result markers, which are removed together by
     * removeAllCommonMarkers.
     */
    private List<Marker> commonMarkers = new ArrayList<>();
    /**
     * Cluster markers keyed by the cluster's raw "lat|lon" text, so a cluster at the same point in
     * a later response reuses its marker.
     */
    private ConcurrentHashMap<String, Marker> clusterMarkers = new ConcurrentHashMap<>();

    private AnchorBottomSheetBehavior<RelativeLayout> bottomSheetBehavior;

    /**
     * The tallest the bottom sheet may grow: map height less status bar and peek height, computed
     * once by the delayed task in initView and 0 until then.
     */
    private int maxHeight;
    /**
     * Page of the current search; reset to 1 by search and raised by loadMore.
     */
    private int searchPage = 1;

    private String searchKeyword;
    private int searchType;
    private RVSearchAdapter rvSearchAdapter;
    /**
     * The pin drawn over the chosen camera; only one exists at a time, and it is removed when the
     * detail popup closes.
     */
    private Marker flagMarker;
    private ImageView ivQuit;

    private ImageView ivZoomIn;
    private ImageView ivZoomOut;
    /**
     * Where the map returns when the sheet collapses; set to the first search result or to the
     * view saved on a pole click.
     */
    private LatLng searchTempCenter;

    /**
     * The most recently created instance of this activity, until it is destroyed. Static helpers
     * and the adapters read strings through it.
     */
    private static Activity current;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_amap;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // Set first because getCameraTypeStr and the adapters read resources through this static
        // field.
        current = this;
        // initAmap must run first: initView's delayed task reads the map view, and initData reads
        // the camera position from aMap.
        initAmap(savedInstanceState);
        initView();
        initData();
        initCameraDetailWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10 carries a new search; the old adapter is dropped so the first page builds a
        // fresh list instead of appending to the old one.
        if (resultCode == 10) {
            ivQuit.setVisibility(View.VISIBLE);
            isSearch = true;
            rvSearchAdapter = null;
            if (data != null) {
                String keyword = data.getStringExtra("keyword");
                // A missing type gives -1, which is passed to the presenter as "-1".
                int type = data.getIntExtra("type", -1);
                // Box markers and clusters are cleared so only the search results' markers remain.
                removeAllCommonMarkers();
                removeAllClusters();
                search(keyword, type);
            }
        } else if (resultCode == 11) {
            // Result 11 leaves search mode and, like the quit button, reloads the initial config
            // to show box data again.
            ivQuit.setVisibility(View.GONE);
            isSearch = false;
            bottomSheetBehavior.setState(AnchorBottomSheetBehavior.STATE_HIDDEN);
            removeAllClusters();
            removeAllCommonMarkers();
            mapPresenter.initializeConfig();
        }
    }

    private AMap aMap;
    private MapView map;

    private void initAmap(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sdkcardDir = bundle.getString("source_path");
        }
        // Assigned before map.onCreate runs; bundle.getString returns null when the extra is
        // missing.
        MapsInitializer.sdcardDir = sdkcardDir;

        map = findViewById(R.id.map);
        // The MapView needs the activity lifecycle passed on; onResume, onPause and onDestroy
        // below forward the rest.
        map.onCreate(savedInstanceState);

        aMap = map.getMap();
        aMap.animateCamera(CameraUpdateFactory.zoomTo(INITIAL_ZOOM));
        // The zoom buttons check these limits through getMinZoomLevel and getMaxZoomLevel.
        aMap.setMinZoomLevel(MIN_ZOOM);
        aMap.setMaxZoomLevel(MAX_ZOOM);

        // Of the gesture callbacks only onScroll acts; it refreshes box data unless search results
        // are shown.
        aMap.setAMapGestureListener(new AMapGestureListener() {
            @Override
            public void onDoubleTap(float v, float v1) {

            }

            @Override
            public void onSingleTap(float v, float v1) {

            }

            @Override
            public void onFling(float v, float v1) {

            }

            @Override
            public void onScroll(float v, float v1) {
                if (!isSearch) {
                    AmapActivity.this.refreshMapData();
                }
            }

            @Override
            public void onLongPress(float v, float v1) {

            }

            @Override
            public void onDown(float v, float v1) {

            }

            @Override
            public void onUp(float v, float v1) {

            }

            @Override
            public void onMapStable() {

            }
        });

        // Fires on each step of a camera change, including animateCamera calls made by this class,
        // so one movement may send several refresh requests.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (!isSearch) {
                    AmapActivity.this.refreshMapData();
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                onAmapMarkerClick(marker);
                // Returning true marks the click as handled, so the SDK does not run its own
                // marker click behaviour.
                return true;
            }
        });

        final UiSettings uiSettings = aMap.getUiSettings();
        // The negative margin moves the logo down, and the built-in zoom controls are off because
        // the layout has its own zoom buttons.
        uiSettings.setLogoBottomMargin(-50);
        uiSettings.setZoomControlsEnabled(false);

    }

    private void initData() {
        mVideoEntry = RouteManager.getInstance().getEntry(IVideoEntry.class);
        mapPresenter = new MapPresenter(this);
        lastZoom = aMap.getCameraPosition().zoom;
        // Starts the start-up chain; the following steps run from the presenter callbacks below.
        requestMapTileSource();
    }

    private RelativeLayout rlToolWidgets;

    private void initView() {
        // 48 dp in pixels; at a density of 3.0 this is 144 px, used both as the sheet's peek
        // height and in maxHeight.
        int sheetPeekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        final int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        immersionBar.statusBarDarkFont(true).init();
        setShowTitle(false);
        View rlEdit = findViewById(R.id.rl_edit);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivZoomIn = findViewById(R.id.zoom_in);
        ivZoomOut = findViewById(R.id.zoom_out);
        ivQuit = findViewById(R.id.iv_quit);
        ImageView ivLocation = findViewById(R.id.iv_location);
        rlToolWidgets = findViewById(R.id.rl_toolWidgets);
        ivBack.setOnClickListener(this);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        ivQuit.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        rlEdit.setOnClickListener(this);

        // 添加定位icon
        addLocationOverlay();


        rvBottomSheetContent = findViewById(R.id.rv_bottomSheetContent);
        rlBottomSheet = findViewById(R.id.rl_bottomSheet);
        rlTitleBar = findViewById(R.id.rl_titleBar);
        // Moves the title bar down by the status bar height, since the status bar is made
        // immersive above.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) rlTitleBar.getLayoutParams();
        lp.topMargin = statusBarHeight;
        rlTitleBar.setLayoutParams(lp);
        tvBottomSheetHeader = findViewById(R.id.tv_bottomSheetHeader);
        rvBottomSheetContent.setLayoutManager(new LinearLayoutManager(this));

        // Waits 800 ms so the map view has been laid out; for a 2000 px map, a 72 px status bar
        // and a 144 px peek, maxHeight becomes 1784.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("lh", "screenHeight = " + map.getHeight());
                maxHeight = map.getHeight() - statusBarHeight - sheetPeekHeight;
            }
        }, 800);

        bottomSheetBehavior = AnchorBottomSheetBehavior.from(rlBottomSheet);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setPeekHeight(sheetPeekHeight);
        // An anchor offset of 0.5 gives the sheet a middle stop between collapsed and expanded,
        // which showSearchedCameras and showMultipleCameras open to.
        bottomSheetBehavior.setAnchorOffset(0.5f);
        bottomSheetBehavior.setAnchorSheetCallback(new AnchorBottomSheetBehavior.AnchorSheetCallback() {

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // The sheet is only clamped, and the map only panned, when its height has reached
                // maxHeight.
                if (bottomSheet.getHeight() >= maxHeight) {
                    layoutParams.height = maxHeight;
                    bottomSheet.setLayoutParams(layoutParams);
                    if (AnchorBottomSheetBehavior.STATE_ANCHOR_POINT == newState && lastState != AnchorBottomSheetBehavior.STATE_ANCHOR_POINT) {
                        // Pans the map by a quarter of maxHeight, 446 px for a maxHeight of 1784,
                        // so the map centre is not left hidden under the raised sheet.
                        aMap.moveCamera(CameraUpdateFactory.scrollBy(0, maxHeight / 4));
                        lastState = AnchorBottomSheetBehavior.STATE_ANCHOR_POINT;
                    } else if (AnchorBottomSheetBehavior.STATE_COLLAPSED == newState) {
                        // Collapsing returns to searchTempCenter. That point is set by the first
                        // search result or by the view saved when a pole was clicked; without
                        // one the map stays.
                        if (searchTempCenter != null) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLng(searchTempCenter));
                        }
                        lastState = AnchorBottomSheetBehavior.STATE_COLLAPSED;
                    }
                }
            }

        });
        // The sheet starts hidden. Several branches treat the hidden state as "no list shown": back
        // finishes the activity and marker clicks open the popup.
        bottomSheetBehavior.setState(AnchorBottomSheetBehavior.STATE_HIDDEN);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onBackPressedSupport() {
        // Outside the hidden state, back reopens search with request code 1002 instead of finishing.
        if (bottomSheetBehavior.getState() != AnchorBottomSheetBehavior.STATE_HIDDEN) {
            startSearchActivity(1002);
        } else {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void onAmapMarkerClick(Marker marker) {
        // The object attached to the marker decides the action: a cluster zooms in, a camera shows
        // its details, and a pole opens its camera list.
        Object obj = marker.getObject();
        if (obj instanceof QuerySpatialResResponse.Cluster) {
            QuerySpatialResResponse.Cluster cluster = (QuerySpatialResResponse.Cluster) obj;
            // Cluster coordinates are raw server values, so they are converted before the camera
            // moves to them.
            double[] latlon = convert(cluster.lat, cluster.lon);
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latlon[0], latlon[1])));
            // Centres on the cluster, then zooms one level; the camera change that follows
            // triggers a refresh while not searching.
            aMap.animateCamera(CameraUpdateFactory.zoomIn());
            removeAllCommonMarkers();
            map.invalidate();
        } else if (obj instanceof QuerySpatialResResponse.CameraItem) {
            QuerySpatialResResponse.CameraItem cameraItem = (QuerySpatialResResponse.CameraItem) obj;

            // Replaces any earlier pin so only the selected camera is flagged.
            if (flagMarker != null) {
                flagMarker.remove();
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(marker.getPosition());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
            // A vertical anchor above 1 draws the pin 0.35 of its height above the marker's point,
            // so it floats over the camera icon.
            markerOptions.anchor(0.5f, 1.35f);
            flagMarker = aMap.addMarker(markerOptions);

            // With no list showing, the popup opens; with a list up, the row for this camera is
            // scrolled to the top instead.
            if (bottomSheetBehavior.getState() == AnchorBottomSheetBehavior.STATE_HIDDEN) {
                showCameraDetailWindow(cameraItem);
            } else {
                // positionInList is -1 for markers not built from the search list, so those skip
                // the scroll.
                if (cameraItem.positionInList != -1) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvBottomSheetContent.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(cameraItem.positionInList, 0);
                }
            }

        } else if (obj instanceof PoleMarkerData) {
            // Saved before the list opens, so collapsing the sheet later returns the map to this
            // view.
            searchTempCenter = aMap.getCameraPosition().target;
            PoleMarkerData poleMarkerData = (PoleMarkerData) obj;
            onPoleMarkerClick(poleMarkerData.key, poleMarkerData.value, poleMarkerData.realCount, poleMarkerData.cameraList);
        }
    }

    /**
     * 获取地图资源
     */
    private void requestMapTileSource() {
        mapPresenter.getMapParams();
    }

    @Override
    public void onGetMapParamsSuccess(GetMapParamsResponse response) {
        // Sets the srid that convert checks for every later coordinate, so the initial config,
        // whose focus is converted, is asked for only now.
        srid = response.srid;
        checkAdmin();
    }

    /**
     * Sets up a high-accuracy location client with a 2000 ms interval and a 20000 ms timeout; each
     * fix only redraws the marker, and only the location button centres the map on it.
     */
    private void addLocationOverlay() {
        // 声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(this);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();

        // 设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Kept so the location button can recentre later without waiting for a new fix.
                currentLoc = aMapLocation;
                showLocationMarker(false);
            }
        });

        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置定位间隔
        mLocationOption.setInterval(2000);
        // 设置超时时间
        mLocationOption.setHttpTimeOut(20000);


        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    private void checkAdmin() {
        // The presenter answers through onCheckIsAdminSuccess, which continues with initialConfig.
        mapPresenter.checkIsAdmin();
    }

    private double lastZoom;

    /**
     * Chooses clusters when zoom is at or below clusterLevel: zoom 14 with clusterLevel 14 asks
     * for clusters, zoom 14.5 asks for single cameras.
     */
    private void refreshMapData() {
        Log.d("Map", "refreshMapData");
        double currentZoom = aMap.getCameraPosition().zoom;
        boolean recentCluster = currentZoom <= clusterLevel;
        mapPresenter.loadDataByBBox(map, recentCluster);
    }

    protected void initialConfig() {
        // Reads the admin flag the presenter kept from the check, so initialConfig must come after
        // onCheckIsAdminSuccess.
        if (mapPresenter.isAdmin()) {
            // 管理员直接进入初始配置
            mapPresenter.initializeConfig();
            return;
        }
        // Non-admins first fetch their resource rights; the initial config is requested from
        // onGetUserResAuthSuccess.
        mapPresenter.queryUserAuth();
    }

    @Override
    public void onGetUserResAuthSuccess(Map<String, Map<String, Set<String>>> map) {
        mapPresenter.initializeConfig();
    }

    @Override
    public void onGetUserResAuthFail() {
    }

    @Override
    public void onCheckIsAdminSuccess(boolean isAdmin) {
        initialConfig();

    }

    @Override
    public void onGetInitialConfigSuccess(FetchXmapInitConfigResponse initConfigResponse) {
        double focusLat = initConfigResponse.latitude;
        double focusLon = initConfigResponse.longitude;
        // The focus is used only when both values are above 0; a focus with a zero or negative
        // coordinate leaves the camera where it is.
        if (focusLat > 0 && focusLon > 0) {
            double[] latlon = convert(focusLat, focusLon);
            aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latlon[0], latlon[1])));
        }
        if (initConfigResponse.displayLevel > 0) {
            displayLevel = initConfigResponse.displayLevel;
        }
        // clusterLevel is only raised: with the default 14, a configured 12 is ignored and a
        // configured 16 is used.
        if (initConfigResponse.clusterLevel > 0 && initConfigResponse.clusterLevel > clusterLevel) {
            clusterLevel = initConfigResponse.clusterLevel;
        }
    }

    /**
     * Returns {lat, lon}; with srid 4326 the pair goes through EvilTransform.transform, and any
     * other srid returns the input unchanged.
     */
    private double[] convert(double lat, double lon) {
        // 4326: WGS84
        if (srid == 4326L) {
            return EvilTransform.transform(lat, lon);
        }
        return new double[] {lat, lon};
    }

    /**
     * 聚合点
     */
    @Override
    public void onGetClustersSuccess(QuerySpatialResResponse response) {
        // Collects the key of every cluster kept from this response, so stale clusters can be
        // removed at the end.
        Set<String> responseKeys = new HashSet<>();
        if (response.CAMERA != null && response.CAMERA.clusters != null && !response.CAMERA.clusters.isEmpty()) {
            List<QuerySpatialResResponse.Cluster> clusters = response.CAMERA.clusters;
            // Camera and pole markers are cleared only when the response has clusters, so an empty
            // cluster answer leaves them on the map.
            removeAllCommonMarkers();
            for (int i = 0; i < clusters.size(); i++) {
                QuerySpatialResResponse.Cluster cluster = clusters.get(i);
                // Clusters with a zero latitude or longitude are skipped and not added to
                // responseKeys, so no marker is kept for them.
                if (cluster.lat != 0 && cluster.lon != 0) {
                    // The key uses the unconverted values, for example lat 30.5 and lon 120.1 give
                    // "30.5|120.1".
                    String hash = cluster.lat + "|" + cluster.lon;
                    if (clusterMarkers.containsKey(hash)) {
                        Marker marker = clusterMarkers.get(hash);
                        Log.e("lh", "clusster modify");
                        QuerySpatialResResponse.Cluster shownCluster = (QuerySpatialResResponse.Cluster) marker.getObject();
                        // The icon is redrawn only when the count changed, which saves decoding
                        // and drawing a bitmap for clusters that stayed the same.
                        if (shownCluster.info != cluster.info) {
                            Bitmap bitmap = writeOnBitmap(R.drawable.cluster, String.valueOf(cluster.info));
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                        // The newer cluster is attached, so a click moves to the latest data.
                        marker.setObject(cluster);
                    } else {
                        MarkerOptions markerOptions = new MarkerOptions();
                        // Only new markers need a position; a reused marker's key, and so its raw
                        // coordinates, is unchanged.
                        double[] latlon = convert(cluster.lat, cluster.lon);
                        markerOptions.position(new LatLng(latlon[0], latlon[1]));
                        Bitmap bitmap = writeOnBitmap(R.drawable.cluster, String.valueOf(cluster.info));
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        Log.e("lh", "add cluster mark");
                        Marker marker = aMap.addMarker(markerOptions);
                        marker.setObject(cluster);
                        clusterMarkers.put(hash, marker);
                        Log.e("lh", "clusster put, current size = " + clusterMarkers.size());
                    }
                    responseKeys.add(hash);
                } else {
                    Log.e("lh", "clusster skip");
                }
            }
        }
        // Removes every cluster not present in this response. A null or empty response leaves
        // responseKeys empty, which removes all clusters.
        removeAllClustersWithoutKeys(responseKeys);
    }

    /**
     * Draws text in white, size 30, centred on a copy of a drawable; on a 64 by 64 image the text
     * is centred at x 32 with its baseline at y 32.
     */
    public Bitmap writeOnBitmap(int drawId, String text) {

        Bitmap source = BitmapFactory.decodeResource(getResources(), drawId);
        // The copy is mutable because a Canvas can only draw on a mutable bitmap; the decoded
        // source is recycled as soon as it has been copied.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        source.recycle();
        if (mPaint == null) {
            mPaint = new Paint();
        }
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Canvas canvas = new Canvas(bitmap);
        int x = (bitmap.getWidth()) / 2;
        int y = (bitmap.getHeight()) / 2;
        canvas.drawText(text, x, y, mPaint);
        return bitmap;
    }

    /**
     * Same as writeOnBitmap but places the text to the lower right: on a 64 by 64 image it is
     * centred at x 48 with its baseline at y 40.
     */
    public Bitmap writePoleOnBitmap(int drawId, String text) {
        Bitmap source = BitmapFactory.decodeResource(getResources(), drawId);
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        source.recycle();
        if (mPaint == null) {
            mPaint = new Paint();
        }
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Canvas canvas = new Canvas(bitmap);
        int x = (bitmap.getWidth() * 3) / 4;
        int y = (bitmap.getHeight() * 5) / 8;
        canvas.drawText(text, x, y, mPaint);
        return bitmap;
    }

    @Override
    public void onClickLive(QuerySpatialResResponse.CameraItem cameraItem) {
        // Called from the list adapters' rows; opens live video for the camera's indexCode.
        mVideoEntry.gotoVideoLive(this, cameraItem.indexCode, cameraItem.nameStr);
    }

    @Override
    public void onClickPlayback(QuerySpatialResResponse.CameraItem cameraItem) {
        // Opens playback for the camera; the third argument is passed as null.
        mVideoEntry.gotoVideoPlayback(this, cameraItem.indexCode, null);
    }

    @Override
    public void onSearchItemClick(QuerySpatialResResponse.CameraItem item) {
        double[] latlon;
        try {
            // Coordinates arrive as text; when they cannot be parsed, a toast says there is no
            // location and no pin is drawn.
            latlon = convert(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, getString(R.string.no_gps_info));
            return;
        }

        if (flagMarker != null) {
            flagMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(latlon[0], latlon[1]);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        markerOptions.anchor(0.5f, 1.35f);
        flagMarker = aMap.addMarker(markerOptions);
        // The map centres on the pin, and the popup opens only when no list is showing; with a
        // list up, only the pin and the move happen.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        Log.e("lh", String.valueOf(bottomSheetBehavior.getState()));

        if (bottomSheetBehavior.getState() == AnchorBottomSheetBehavior.STATE_HIDDEN) {
            showCameraDetailWindow(item);
        }
    }

    @Override
    public void onGetCamerasSuccess(QuerySpatialResResponse response) {

        // Clusters and the earlier cameras and poles are cleared first, even when the response
        // turns out to be null.
        removeAllClusters();
        // This runs for box data outside search, so box markers from the previous request are
        // dropped before the new set is drawn.
        removeAllCommonMarkers();
        if (response == null || response.CAMERA == null) {
            return;
        }
        List<Marker> cameraMarkers = new ArrayList<>();
        // 添加摄像机图标
        if (response.CAMERA.items != null && !response.CAMERA.items.isEmpty()) {
            for (int i = 0; i < response.CAMERA.items.size(); i++) {
                QuerySpatialResResponse.CameraItem item = response.CAMERA.items.get(i);
                // Cameras without both coordinates, or with text that cannot be parsed, get no
                // marker and are skipped without notice.
                if (!TextUtils.isEmpty(item.latitude) && !TextUtils.isEmpty(item.longitude)) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    double[] latlon;
                    try {
                        latlon = convert(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    markerOptions.position(new LatLng(latlon[0], latlon[1]));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bolt));
                    Marker marker = aMap.addMarker(markerOptions);
                    cameraMarkers.add(marker);
                    marker.setObject(item);
                }
            }
        }
        List<Marker> poleMarkers = new ArrayList<>();
        // 添加杆体带摄像机groupByPole
        if (response.CAMERA.poleMap != null && !response.CAMERA.poleMap.isEmpty()) {
            Map<String, List<QuerySpatialResResponse.CameraItem>> groupByPole = response.CAMERA.poleMap;
            for (String key : groupByPole.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                // A pole key must have exactly five "@" parts: id, name, count, longitude,
                // latitude; any other key is skipped.
                String[] keySplit = key.split("@");
                if (keySplit.length != 5) {
                    continue;
                }

                String poleId = keySplit[0];
                if (TextUtils.isEmpty(poleId)) {
                    continue;
                }

                String poleName = keySplit[1];
                if (TextUtils.isEmpty(poleName)) {
                    continue;
                }

                int realCount;
                double lat;
                double lon;
                try {
                    realCount = Integer.parseInt(keySplit[2]);
                    lat = Double.parseDouble(keySplit[4]);
                    lon = Double.parseDouble(keySplit[3]);
                } catch (Exception e) {
                    continue;
                }

                MarkerOptions markerOptions = new MarkerOptions();
                double[] latlon = convert(lat, lon);
                markerOptions.position(new LatLng(latlon[0], latlon[1]));
                // The pole icon shows the pole's total camera count from the key, not the number
                // of items included in the response.
                Bitmap bitmap = writePoleOnBitmap(R.drawable.camera_pole2, String.valueOf(realCount));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                Marker marker = aMap.addMarker(markerOptions);
                PoleMarkerData poleMarkerData = new PoleMarkerData();
                poleMarkerData.key = poleId;
                poleMarkerData.value = poleName;
                poleMarkerData.realCount = realCount;
                // The cameras that came with the pole; onPoleMarkerClick compares their number
                // with realCount to decide whether to fetch more.
                poleMarkerData.cameraList = groupByPole.get(key);
                marker.setObject(poleMarkerData);
                poleMarkers.add(marker);
            }
        }
        // Markers are added to commonMarkers only after both lists are built, camera markers
        // first, then pole markers.
        commonMarkers.addAll(cameraMarkers);
        commonMarkers.addAll(poleMarkers);
        map.invalidate();

    }

    /**
     * 定位参数
     */
    public AMapLocationClientOption mLocationOption;
    /**
     * 定位客户端
     */
    private AMapLocationClient mLocationClient;

    /**
     * Removes clusters whose key is not in the given set; ConcurrentHashMap allows removing
     * entries while its key set is being iterated.
     */
    private void removeAllClustersWithoutKeys(Set<String> keys) {
        Log.e("lh", "clusterMarkers " + clusterMarkers.size() + " keys " + clusterMarkers.size());
        for (String key : clusterMarkers.keySet()) {
            if (!keys.contains(key)) {
                Marker marker = clusterMarkers.get(key);
                marker.remove();
                clusterMarkers.remove(key);
            }
        }
        Log.e("lh", "remain " + clusterMarkers.size());
    }

    /**
     * Removes every cluster marker from the map and empties the map of keys; used before showing
     * single cameras or search results.
     */
    private void removeAllClusters() {
        Log.e("lh", "all clusterMarkers " + clusterMarkers.size());
        for (String key : clusterMarkers.keySet()) {
            Marker marker = clusterMarkers.get(key);
            marker.remove();
            clusterMarkers.remove(key);
        }
        Log.e("lh", "all remain " + clusterMarkers.size());
    }

    /**
     * Removes each marker from the map before clearing the list, since clearing alone would leave
     * them drawn.
     */
    private void removeAllCommonMarkers() {
        for (Marker marker : commonMarkers) {
            marker.remove();
        }
        commonMarkers.clear();
    }

    /**
     * 杆体图摄像机返回结果
     */
    @Override
    public void onGetPoleMapCamerasSuccess(QuerySpatialResResponse response) {
        // Empty or failed answers are ignored, so the sheet stays as it was.
        if (response == null || response.CAMERA == null) {
            return;
        }
        if (response.CAMERA.items == null || response.CAMERA.items.isEmpty()) {
            return;
        }
        showMultipleCameras(response.CAMERA.items);
    }

    /**
     * 点击了杆体摄像机
     */
    private void onPoleMarkerClick(String poleId, String poleName, int realCount, List<QuerySpatialResResponse.CameraItem> items) {

        // When the pole holds more cameras than came with it, for example realCount 3 with 1 item,
        // the full list is fetched and shown from onGetPoleMapCamerasSuccess.
        if (realCount > items.size()) {
            // 还没查询
            mapPresenter.loadPoleMapDataByBBox(poleId, poleName, map);
            return;
        }
        showMultipleCameras(items);

    }

    /**
     * Builds the popup once; showCameraDetailWindow later refills the same views for each camera.
     */
    private void initCameraDetailWindow() {
        if (cameraDetailWindow == null) {
            View detailView = getLayoutInflater().inflate(R.layout.popup_camera_detail, null);
            ivCamearaType = detailView.findViewById(R.id.iv_camera_type);
            tvCameraNamePopup = detailView.findViewById(R.id.tv_camera_name);
            tvTypeAndStatusPopup = detailView.findViewById(R.id.tv_type_and_status);
            tvLivePopup = detailView.findViewById(R.id.tv_live);
            tvPlaybackPopup = detailView.findViewById(R.id.tv_playback);
            // The popup is focusable, so it takes touches and key presses while shown.
            cameraDetailWindow = new PopupWindow(detailView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background must be set for a touch outside the popup to dismiss it; a transparent
            // one keeps the layout's own look.
            cameraDetailWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cameraDetailWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup also removes the pin, so the pin never outlives the popup
                    // that explains it.
                    if (flagMarker != null) {
                        flagMarker.remove();
                        map.invalidate();
                        flagMarker = null;
                    }
                }
            });
        }
    }

    private void showCameraDetailWindow(QuerySpatialResResponse.CameraItem camera) {
        // The popup is shown 50 px above the map's bottom before its texts are set; the shown
        // views update in place.
        cameraDetailWindow.showAtLocation(map, Gravity.BOTTOM, 0, 50);
        tvCameraNamePopup.setText(camera.nameStr);
        ivCamearaType.setImageResource(getCameraTypeIcon(camera.cameraType, camera.isOnline()));
        tvTypeAndStatusPopup.setText(getCameraTypeStr(camera) + " " + getString(camera.isOnline() ? R.string.online : R.string.offline));
        // The listeners are set again on every call so they capture this camera, not the one shown
        // last time.
        tvLivePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoEntry.gotoVideoLive(AmapActivity.this, camera.indexCode, camera.nameStr);
            }
        });
        tvPlaybackPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoEntry.gotoVideoPlayback(AmapActivity.this, camera.indexCode, null);
            }
        });
    }

    /**
     * Maps camera types 0 to 3 to icons, each with an offline variant; any other type gets the
     * type 0 icons.
     */
    private static int getCameraTypeIcon(int cameraType, boolean isOnline) {
        int resId;
        switch (cameraType) {
            case 0:
                resId = R.drawable.map_bolt;
                if (!isOnline) {
                    resId = R.drawable.map_bolt_offline;
                }
                break;
            case 1:
                resId = R.drawable.map_half_ball;
                if (!isOnline) {
                    resId = R.drawable.map_half_ball_offline;
                }
                break;
            case 2:
                resId = R.drawable.map_ball;
                if (!isOnline) {
                    resId = R.drawable.map_ball_offline;
                }
                break;
            case 3:
                resId = R.drawable.map_yt;
                if (!isOnline) {
                    resId = R.drawable.map_yt_offline;
                }
                break;
            default:
                resId = R.drawable.map_bolt;
                if (!isOnline) {
                    resId = R.drawable.map_bolt_offline;
                }
                break;
        }
        return resId;
    }

    /**
     * Reads strings through the static current, so it needs a live instance; types outside 0 to 3
     * give an empty string.
     */
    private static String getCameraTypeStr(QuerySpatialResResponse.CameraItem camera) {
        String type = "";
        Resources resources = current.getResources();
        switch (camera.cameraType) {
            case 0:
                type = resources.getString(R.string.map_box_camera);
                break;
            case 1:
                type = resources.getString(R.string.map_dome);
                break;
            case 2:
                type = resources.getString(R.string.map_speed_dome);
                break;
            case 3:
                type = resources.getString(R.string.map_ptz);
                break;
        }
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the MapView, which the SDK needs to resume and pause map
        // rendering.
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the map is destroyed, so no fix can arrive after the
        // location client is gone.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        map.onDestroy();
        // Cleared only when it still points to this instance, so a newer instance that has already
        // set it keeps its reference.
        if (current == this) {
            current = null;
        }
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_quit) {
            // The same reset as result 11 from the search screen: leave search mode, hide the
            // sheet, clear markers and reload the config.
            ivQuit.setVisibility(View.GONE);
            isSearch = false;
            bottomSheetBehavior.setState(AnchorBottomSheetBehavior.STATE_HIDDEN);
            removeAllClusters();
            removeAllCommonMarkers();
            mapPresenter.initializeConfig();
        } else if (id == R.id.rl_edit) {
            // Opens search with request code 1001; back from a shown list uses 1002.
            startSearchActivity(1001);
        } else if (id == R.id.iv_back) {
            onBackPressedSupport();
        } else if (id == R.id.zoom_in) {
            // Does nothing at the maximum level; otherwise zooms one step and enables the zoom out
            // button again.
            if (aMap.getCameraPosition().zoom >= aMap.getMaxZoomLevel()) {
                return;
            }
            aMap.animateCamera(CameraUpdateFactory.zoomIn());
            ivZoomIn.setEnabled(aMap.getCameraPosition().zoom < aMap.getMaxZoomLevel());
            ivZoomOut.setEnabled(true);
        } else if (id == R.id.zoom_out) {
            // The mirror of zoom in: does nothing at the minimum level and otherwise re-enables
            // the zoom in button.
            if (aMap.getCameraPosition().zoom <= aMap.getMinZoomLevel()) {
                return;
            }
            aMap.animateCamera(CameraUpdateFactory.zoomOut());
            ivZoomOut.setEnabled(aMap.getCameraPosition().zoom > aMap.getMinZoomLevel());
            ivZoomIn.setEnabled(true);
        } else if (id == R.id.iv_location) {
            showLocationMarker(true);
        }
    }

    /**
     * The request code is sent both as the "request" extra and as the result request code, and
     * "is_amap" marks the caller as this map.
     */
    private void startSearchActivity(int requestCode) {
        Intent intent = new Intent(this, HikMapSearchActivity.class);
        intent.putExtra("request", requestCode);
        intent.putExtra("is_amap", true);
        startActivityForResult(intent, requestCode);
    }

    private AMapLocation currentLoc;
    private Marker locMarker;

    /**
     * Does nothing until the first fix has arrived; the location is used as reported, without
     * convert.
     */
    private void showLocationMarker(boolean shouldMoveViewportCenter) {
        if (currentLoc == null) {
            return;
        }

        if (locMarker != null) {
            locMarker.remove();
            locMarker = null;
        }

        MarkerOptions mOverlayOptions = new MarkerOptions();
        mOverlayOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.position_indicator));
        mOverlayOptions.position(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude()));
        locMarker = aMap.addMarker(mOverlayOptions);
        if (shouldMoveViewportCenter) {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude())));
        }
    }


    /**
     * A new search always starts at page 1; keyword and type are kept so loadMore can ask for
     * later pages.
     */
    protected void search(String keyword, int searchTpe) {
        this.searchKeyword = keyword;
        this.searchType = searchTpe;
        searchPage = 1;
        mapPresenter.search(searchPage, keyword, String.valueOf(searchTpe));
    }

    @Override
    public void onGetSearchedCamerasSuccess(QuerySpatialResResponse resResponse) {
        // A null or empty answer ends paging; the no-data toast shows only when no results are
        // listed yet.
        if (resResponse == null || resResponse.CAMERA == null) {
            mapPresenter.setHasMoreSearchData(false);
            if (rvSearchAdapter == null || rvSearchAdapter.getItemCount() == 0) {
                ToastUtil.showToast(this, getString(R.string.map_search_no_data));
            }
            return;
        }
        if (resResponse.CAMERA.items == null || resResponse.CAMERA.items.isEmpty()) {
            mapPresenter.setHasMoreSearchData(false);
            if (rvSearchAdapter == null || rvSearchAdapter.getItemCount() == 0) {
                ToastUtil.showToast(this, getString(R.string.map_search_no_data));
            }
            return;
        }
        List<QuerySpatialResResponse.CameraItem> items = resResponse.CAMERA.items;
        // No adapter means this is the first page of a new search; otherwise the page is appended.
        if (rvSearchAdapter == null) {
            showSearchedCameras(items, resResponse.CAMERA.totalCount);
        } else {
            onReceiveMoreSearchResult(items);
        }
        // A page of exactly 20 items allows another request: 20 items keeps paging on, 13 items
        // ends it.
        mapPresenter.setHasMoreSearchData(items != null && items.size() == 20);
    }

    @Override
    public void onGetSearchedCamerasFail() {
        ToastUtil.showToast(this, getString(R.string.map_search_failed));
    }

    private void showSearchedCameras(List<QuerySpatialResResponse.CameraItem> items, int totalCount) {
        // Ends the activity when there are no items; onGetSearchedCamerasSuccess returns before
        // calling this on an empty page.
        if (items == null || items.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.map_search_no_data));
            this.finish();
            return;
        }
        // Moves the sheet to the anchor state, which triggers the camera pan in the sheet
        // callback.
        bottomSheetBehavior.setState(AnchorBottomSheetBehavior.STATE_ANCHOR_POINT);
        // The first item with usable coordinates becomes the map centre and searchTempCenter;
        // items that fail to parse are skipped.
        double[] root = null;
        for (int i = 0; i < items.size(); i++) {
            QuerySpatialResResponse.CameraItem item = items.get(i);
            double[] latlon;
            try {
                latlon = convert(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                if (root == null) {
                    root = latlon;
                }
            } catch (Exception e) {
                continue;
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latlon[0], latlon[1]));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(getCameraTypeIcon(item.cameraType, item.isOnline())));
            Marker marker = aMap.addMarker(markerOptions);
            // Stores the row index on the item so a click on its marker can scroll the list to
            // that row.
            item.positionInList = i;
            marker.setObject(item);
            commonMarkers.add(marker);
        }
        if (root != null) {
            searchTempCenter = new LatLng(root[0], root[1]);
            aMap.animateCamera(CameraUpdateFactory.newLatLng(searchTempCenter));
        }
        rvSearchAdapter = new RVSearchAdapter();
        rvSearchAdapter.setVideoPlayCallback(this);
        rvBottomSheetContent.setAdapter(rvSearchAdapter);
        // One listener for the sheet's list, whichever search set it.
        rvBottomSheetContent.clearOnScrollListeners();
        rvBottomSheetContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Without child views there is no last row to check, so nothing is loaded.
                int childCount = recyclerView.getChildCount();
                if (childCount <= 0) {
                    return;
                }
                View lastItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // More is requested when the last visible row of the search list is within 3 of
                // the end. With 20 rows, reaching position 17 triggers it.
                if (adapter == rvSearchAdapter && recyclerView.getChildAdapterPosition(lastItem) >= adapter.getItemCount() - 3) {
                    loadMore();
                }
            }
        });
        // The adapter keeps this list, and addDataList later appends further pages to it.
        rvSearchAdapter.setDataList(items);
        // The header shows the server's total count, not the number of rows loaded so far.
        tvBottomSheetHeader.setText(String.format(Locale.getDefault(), getString(R.string.map_searchResult), totalCount));
    }

    private void onReceiveMoreSearchResult(List<QuerySpatialResResponse.CameraItem> items) {
        // new items are appended after those already in the list
        int offset = rvSearchAdapter.getItemCount();
        // The first new item with usable coordinates becomes the point the map moves to;
        // searchTempCenter stays at the first page's result.
        double[] root = null;
        for (int i = 0; i < items.size(); i++) {
            QuerySpatialResResponse.CameraItem item = items.get(i);
            double[] latlon;
            try {
                latlon = convert(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                if (root == null) {
                    root = latlon;
                }
            } catch (Exception e) {
                continue;
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latlon[0], latlon[1]));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(getCameraTypeIcon(item.cameraType, item.isOnline())));
            Marker marker = aMap.addMarker(markerOptions);
            // With 20 rows already listed, the new items get positions 20 to 39, matching the rows
            // they are appended as.
            item.positionInList = offset + i;
            marker.setObject(item);
            commonMarkers.add(marker);
        }
        map.invalidate();
        if (root != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(root[0], root[1])));
        }
        // offset was read before this call, because appending raises getItemCount.
        rvSearchAdapter.addDataList(items);
    }

    private void loadMore() {
        // Stops while a page is in flight or after the last page; both cases leave the flag false.
        if (!mapPresenter.isHasMoreSearchData()) {
            return;
        }
        // No further page is asked for until this one is answered.
        mapPresenter.setHasMoreSearchData(false);
        searchPage++;
        mapPresenter.search(searchPage, searchKeyword, String.valueOf(searchType));
    }

    /**
     * Swaps in a plain list; the scroll listener checks for the search adapter, so this list never
     * asks for more pages.
     */
    private void showMultipleCameras(List<QuerySpatialResResponse.CameraItem> items) {
        bottomSheetBehavior.setState(AnchorBottomSheetBehavior.STATE_ANCHOR_POINT);
        RVAdapter rvAdapter = new RVAdapter();
        rvAdapter.setVideoPlayCallback(this);
        rvBottomSheetContent.setAdapter(rvAdapter);
        rvAdapter.setDataList(items);
        // The header counts only the items given here.
        tvBottomSheetHeader.setText(String.format(getString(R.string.map_camera_count), items.size()));
    }


    /**
     * Lists a pole's cameras with live and playback buttons; the rows give clicks to the
     * VideoPlayCallback set on it.
     */
    public static class RVAdapter extends RecyclerView.Adapter<RVAdapter.CameraViewHolder> {

        private List<QuerySpatialResResponse.CameraItem> dataList;
        private VideoPlayCallback videoPlayCallback;

        public void setVideoPlayCallback(VideoPlayCallback videoPlayCallback) {
            this.videoPlayCallback = videoPlayCallback;
        }

        /**
         * Keeps the given list, not a copy, and redraws every row.
         */
        public void setDataList(List<QuerySpatialResResponse.CameraItem> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }


        @Override
        public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_click_list_item, parent, false);
            return new CameraViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CameraViewHolder holder, int position) {
            // With no data, getItemCount is 0, so this guard only matters if the list is emptied
            // between count and bind.
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            final QuerySpatialResResponse.CameraItem camera = dataList.get(position);
            holder.tvCameraName.setText(camera.name);
            holder.ivCameraType.setImageResource(getCameraTypeIcon(camera.cameraType, camera.isOnline()));
            // Reads strings through the activity's static current, so rows must not be bound after
            // it is cleared.
            holder.tvTypeAndStatus.setText(getCameraTypeStr(camera) + " " + current.getString(camera.isOnline() ? R.string.online : R.string.offline));
            // Row views are reused, so the listeners are set on every bind to point at the row's
            // current camera.
            holder.tvLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayCallback != null) {
                        videoPlayCallback.onClickLive(camera);
                    }
                }
            });
            holder.tvPlayback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayCallback != null) {
                        videoPlayCallback.onClickPlayback(camera);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for both a null and an empty list.
            if (dataList == null || dataList.isEmpty()) {
                return 0;
            }
            return dataList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public static class CameraViewHolder extends RecyclerView.ViewHolder {
            ImageView ivCameraType;
            CardView cardView;
            TextView tvCameraName;
            TextView tvTypeAndStatus;
            TextView tvLive;
            TextView tvPlayback;

            CameraViewHolder(@NonNull View itemView) {
                super(itemView);
                ivCameraType = itemView.findViewById(R.id.iv_camera_type);
                cardView = itemView.findViewById(R.id.cardView);
                tvCameraName = itemView.findViewById(R.id.tv_camera_name);
                tvTypeAndStatus = itemView.findViewById(R.id.tv_type_and_status);
                tvLive = itemView.findViewById(R.id.tv_live);
                tvPlayback = itemView.findViewById(R.id.tv_playback);
            }
        }
    }

    /**
     * Lists search results; besides live and playback, a tap on the whole row centres the map on
     * that camera.
     */
    public static class RVSearchAdapter extends RecyclerView.Adapter<RVSearchAdapter.CameraSearchViewHolder> {

        private List<QuerySpatialResResponse.CameraItem> dataList;
        private VideoPlayCallback videoPlayCallback;

        public void setVideoPlayCallback(VideoPlayCallback videoPlayCallback) {
            this.videoPlayCallback = videoPlayCallback;
        }

        public void setDataList(List<QuerySpatialResResponse.CameraItem> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        /**
         * Needs setDataList to have been called with a list that allows adding, because it appends
         * to that same list.
         */
        public void addDataList(List<QuerySpatialResResponse.CameraItem> items) {
            if (items == null || items.isEmpty()) {
                return;
            }
            this.dataList.addAll(items);
            notifyDataSetChanged();
        }


        @Override
        public CameraSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_search_result_list_item, parent, false);
            return new CameraSearchViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CameraSearchViewHolder holder, int position) {
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            final QuerySpatialResResponse.CameraItem camera = dataList.get(position);
            // The name is rendered as HTML, so markup in the name is applied instead of shown as
            // text.
            holder.tvCameraName.setText(Html.fromHtml(camera.name));
            holder.ivCameraType.setImageResource(getCameraTypeIcon(camera.cameraType, camera.isOnline()));
            holder.tvTypeAndStatus.setText(getCameraTypeStr(camera) + " " + current.getString(camera.isOnline() ? R.string.online : R.string.offline));
            holder.ivLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayCallback != null) {
                        videoPlayCallback.onClickLive(camera);
                    }
                }
            });
            holder.ivPlayback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayCallback != null) {
                        videoPlayCallback.onClickPlayback(camera);
                    }
                }
            });
            // Row clicks go to onSearchItemClick, which pins the camera and moves the map to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoPlayCallback != null) {
                        videoPlayCallback.onSearchItemClick(camera);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (dataList == null || dataList.isEmpty()) {
                return 0;
            }
            return dataList.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public static class CameraSearchViewHolder extends RecyclerView.ViewHolder {
            ImageView ivCameraType;
            TextView tvCameraName;
            TextView tvTypeAndStatus;
            ImageView ivLive;
            ImageView ivPlayback;

            CameraSearchViewHolder(@NonNull View itemView) {
                super(itemView);
                ivCameraType = itemView.findViewById(R.id.iv_camera_type);
                tvCameraName = itemView.findViewById(R.id.tv_camera_name);
                tvTypeAndStatus = itemView.findViewById(R.id.tv_type_and_status);
                ivLive = itemView.findViewById(R.id.iv_live);
                ivPlayback = itemView.findViewById(R.id.iv_playback);
            }
        }
    }

    /**
     * Attached to each pole marker: key holds the pole id, value the pole name, realCount the
     * count from the pole key, and cameraList the cameras sent with the pole.
     */
    public static class PoleMarkerData {
        String key;
        String value;
        int realCount;
        List<QuerySpatialResResponse.CameraItem> cameraList;
    }
}
