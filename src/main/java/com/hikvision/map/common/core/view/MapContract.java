/*
 * Callbacks a map screen implements to receive the outcome of map parameter, admin, resource
 * authorization, initial configuration and spatial resource queries. Four methods take the same
 * QuerySpatialResResponse, so the method called tells which query answered. Only authorization and
 * camera search report failure.
 */
package com.hikvision.map.common.core.view;

import com.hikvision.map.common.core.bean.FetchXmapInitConfigResponse;
import com.hikvision.map.common.core.bean.GetMapParamsResponse;
import com.hikvision.map.common.core.bean.QuerySpatialResResponse;

import java.util.Map;
import java.util.Set;

/**
 * 地图页面，收到MapPresenter的结果（主线程）.
 */
public interface MapContract {

    interface View {
        void onGetMapParamsSuccess(GetMapParamsResponse response);

        void onCheckIsAdminSuccess(boolean isAdmin);

        /** 资源类型 -> 资源编码 -> 权限 */
        void onGetUserResAuthSuccess(Map<String, Map<String, Set<String>>> map);

        void onGetUserResAuthFail();

        void onGetInitialConfigSuccess(FetchXmapInitConfigResponse initConfigResponse);

        void onGetClustersSuccess(QuerySpatialResResponse response);

        void onGetCamerasSuccess(QuerySpatialResResponse response);

        void onGetPoleMapCamerasSuccess(QuerySpatialResResponse response);

        void onGetSearchedCamerasSuccess(QuerySpatialResResponse response);

        void onGetSearchedCamerasFail();
    }
}
