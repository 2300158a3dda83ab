/*
 * Declares the map data calls a map page makes. The load methods report back asynchronously
 * through the page's callbacks, while isAdmin and isHasMoreSearchData return stored state.
 */
package com.hikvision.map.common.core.presenter;

import com.amap.api.maps.MapView;

/**
 * 地图数据.
 */
public interface IMapPresenter {

    void getMapParams();

    void checkIsAdmin();

    boolean isAdmin();

    void queryUserAuth();

    void initializeConfig();

    /** 地图可见范围内的监控点：cluster为true时按聚合点返回. */
    void loadDataByBBox(MapView mapView, boolean cluster);

    /** 一个杆体上的全部监控点. */
    void loadPoleMapDataByBBox(String poleId, String poleName, MapView mapView);

    void search(int page, String keyword, String type);

    void setHasMoreSearchData(boolean hasMore);

    boolean isHasMoreSearchData();
}
