/*
 * Requests map parameters, admin status, user permissions, the initial view and camera data from
 * the platform through Retrofit. Each request runs on the IO scheduler and its result reaches the
 * view on the main thread. getMapParams stores the platform's spatial reference id, which later
 * bounding-box requests use to convert the visible map region; until it succeeds, the corners are
 * sent unchanged. Area loads carry a sequence number so that only the latest answer reaches the
 * view. Failures reach the view only for user permissions and search.
 */
package com.hikvision.map.common.core.presenter;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLngBounds;
import com.hikvision.map.common.core.bean.FetchXmapInitConfigResponse;
import com.hikvision.map.common.core.bean.GetMapParamsResponse;
import com.hikvision.map.common.core.bean.QuerySpatialResResponse;
import com.hikvision.map.common.core.util.EvilTransform;
import com.hikvision.map.common.core.view.MapContract;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 地图数据来自平台，结果在主线程交给页面.
 */
public class MapPresenter implements IMapPresenter {

    /**
     * Page size sent with every search request.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Retrofit endpoints relative to the base URL set up in RetrofitClient; POST bodies are plain
     * maps of request fields.
     */
    interface MapApi {
        @GET("api/map/v1/params")
        Observable<BaseResponseBean<GetMapParamsResponse>> params();

        @GET("api/map/v1/isAdmin")
        Observable<BaseResponseBean<Boolean>> isAdmin();

        @GET("api/map/v1/userAuth")
        Observable<BaseResponseBean<Map<String, Map<String, Set<String>>>>> userAuth();

        @GET("api/map/v1/initConfig")
        Observable<BaseResponseBean<FetchXmapInitConfigResponse>> initConfig();

        @POST("api/map/v1/spatial")
        Observable<BaseResponseBean<QuerySpatialResResponse>> spatial(@Body Map<String, Object> body);

        @POST("api/map/v1/poleCameras")
        Observable<BaseResponseBean<QuerySpatialResResponse>> poleCameras(@Body Map<String, Object> body);

        @POST("api/map/v1/search")
        Observable<BaseResponseBean<QuerySpatialResResponse>> search(@Body Map<String, Object> body);
    }

    /** 一个请求的结果. */
    private interface Result<T> {
        /**
         * Called on the main thread with the response data.
         */
        void on(T data);
    }

    private final MapContract.View mView;

    /**
     * Stays false until a checkIsAdmin request succeeds.
     */
    private boolean mAdmin = false;

    /** the platform's coordinate system, from getMapParams */
    private long mSrid;

    /**
     * Changed only through setHasMoreSearchData; search itself leaves it unchanged.
     */
    private boolean mHasMoreSearchData = true;

    /** counts the area loads; an answer to an older one than the last is dropped */
    private int mLoadSeq = 0;

    public MapPresenter(MapContract.View view) {
        mView = view;
    }

    private static MapApi api() {
        // Asks RetrofitClient for an API instance on every request.
        return RetrofitClient.create(MapApi.class);
    }

    private static <T> void call(Observable<BaseResponseBean<T>> request, final Result<T> success, final Runnable failure) {
        // Requests run on the IO scheduler and callbacks on the main thread, so the success and
        // failure handlers can touch the view and the fields without locking.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetCallback<T>() {
            @Override
            public void onStart(Disposable d) {
            }

            @Override
            public void onSuccess(T data) {
                success.on(data);
            }

            @Override
            public void onFail(String errorCode, String message) {
                // A null failure handler means an error is ignored and the view gets no call.
                if (failure != null) {
                    failure.run();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /** 地图可见范围，按平台的坐标系（4326时由地图的GCJ-02换回WGS-84） */
    private Map<String, Object> bbox(MapView mapView) {
        // The southwest and northeast corners of the visible region become the minimum and maximum
        // latitude and longitude.
        LatLngBounds bounds = mapView.getMap().getProjection().getVisibleRegion().latLngBounds;
        double[] southwest = toPlatform(bounds.southwest.latitude, bounds.southwest.longitude);
        double[] northeast = toPlatform(bounds.northeast.latitude, bounds.northeast.longitude);
        Map<String, Object> body = new HashMap<>();
        body.put("minLat", southwest[0]);
        body.put("minLon", southwest[1]);
        body.put("maxLat", northeast[0]);
        body.put("maxLon", northeast[1]);
        return body;
    }

    /** 地图坐标 -> 平台坐标：4326时反算EvilTransform（一步修正：wgs = gcj - (toGcj(gcj) - gcj)） */
    private double[] toPlatform(double lat, double lon) {
        // Any srid other than 4326, including 0 before getMapParams has answered, passes the point
        // through unchanged.
        if (mSrid != 4326L) {
            return new double[]{lat, lon};
        }
        double[] shifted = EvilTransform.transform(lat, lon);
        // Subtracts the shift the transform applies at this point. For example, a transform result
        // of (lat + 0.002, lon + 0.005) gives (lat - 0.002, lon - 0.005). The result is exact only
        // where the shift is the same at both points.
        return new double[]{2 * lat - shifted[0], 2 * lon - shifted[1]};
    }

    @Override
    public void getMapParams() {
        call(api().params(), new Result<GetMapParamsResponse>() {
            @Override
            public void on(GetMapParamsResponse data) {
                // Stored before the view is told, so any load the view starts in its callback
                // already uses the right conversion.
                mSrid = data.srid;
                mView.onGetMapParamsSuccess(data);
            }
        }, null);
    }

    @Override
    public void checkIsAdmin() {
        call(api().isAdmin(), new Result<Boolean>() {
            @Override
            public void on(Boolean admin) {
                mAdmin = admin;
                mView.onCheckIsAdminSuccess(admin);
            }
        }, null);
    }

    @Override
    public boolean isAdmin() {
        return mAdmin;
    }

    @Override
    public void queryUserAuth() {
        call(api().userAuth(), new Result<Map<String, Map<String, Set<String>>>>() {
            @Override
            public void on(Map<String, Map<String, Set<String>>> data) {
                mView.onGetUserResAuthSuccess(data);
            }
        }, new Runnable() {
            @Override
            public void run() {
                mView.onGetUserResAuthFail();
            }
        });
    }

    @Override
    public void initializeConfig() {
        call(api().initConfig(), new Result<FetchXmapInitConfigResponse>() {
            @Override
            public void on(FetchXmapInitConfigResponse data) {
                mView.onGetInitialConfigSuccess(data);
            }
        }, null);
    }

    @Override
    public void loadDataByBBox(MapView mapView, final boolean cluster) {
        Map<String, Object> body = bbox(mapView);
        body.put("cluster", cluster);
        // Each load takes a new number. For example, if load 1 answers after load 2 has started,
        // load 1 is dropped because mLoadSeq is already 2.
        final int seq = ++mLoadSeq;
        call(api().spatial(body), new Result<QuerySpatialResResponse>() {
            @Override
            public void on(QuerySpatialResResponse data) {
                if (seq != mLoadSeq) {
                    return;
                }
                // cluster picks which view callback gets the response; the response type is the
                // same either way.
                if (cluster) {
                    mView.onGetClustersSuccess(data);
                } else {
                    mView.onGetCamerasSuccess(data);
                }
            }
        }, null);
    }

    @Override
    public void loadPoleMapDataByBBox(String poleId, String poleName, MapView mapView) {
        // Pole loads take no sequence number, so every answer reaches the view.
        Map<String, Object> body = bbox(mapView);
        body.put("poleId", poleId);
        body.put("poleName", poleName);
        call(api().poleCameras(body), new Result<QuerySpatialResResponse>() {
            @Override
            public void on(QuerySpatialResResponse data) {
                mView.onGetPoleMapCamerasSuccess(data);
            }
        }, null);
    }

    @Override
    public void search(int page, String keyword, String type) {
        Map<String, Object> body = new HashMap<>();
        // page is sent as given; the presenter does not track the current page.
        body.put("pageNo", page);
        body.put("pageSize", PAGE_SIZE);
        body.put("keyword", keyword);
        body.put("type", type);
        call(api().search(body), new Result<QuerySpatialResResponse>() {
            @Override
            public void on(QuerySpatialResResponse data) {
                mView.onGetSearchedCamerasSuccess(data);
            }
        }, new Runnable() {
            @Override
            public void run() {
                mView.onGetSearchedCamerasFail();
            }
        });
    }

    @Override
    public void setHasMoreSearchData(boolean hasMore) {
        mHasMoreSearchData = hasMore;
    }

    @Override
    public boolean isHasMoreSearchData() {
        return mHasMoreSearchData;
    }
}
