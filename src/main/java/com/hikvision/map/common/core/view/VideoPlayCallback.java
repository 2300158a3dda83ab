/*
 * Lets a camera list report which camera item was chosen for live view, for playback or by a plain
 * tap in search results.
 */
package com.hikvision.map.common.core.view;

import com.hikvision.map.common.core.bean.QuerySpatialResResponse;

/**
 * 监控点列表中的预览、回放和点击.
 */
public interface VideoPlayCallback {

    void onClickLive(QuerySpatialResResponse.CameraItem cameraItem);

    void onClickPlayback(QuerySpatialResResponse.CameraItem cameraItem);

    void onSearchItemClick(QuerySpatialResResponse.CameraItem item);
}
