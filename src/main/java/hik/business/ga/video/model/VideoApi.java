/*
 * Retrofit declarations of the video platform endpoints; each posts a map body and returns the
 * payload wrapped in BaseResponseBean.
 */
package hik.business.ga.video.model;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.video.bean.CameraInfo;
import hik.business.ga.video.msg.detail.model.bean.DeviceMsgDetailInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 视频模块的平台接口.
 */
public interface VideoApi {

    /**
     * The body carries the alarm message id under the key "id".
     */
    @POST("api/video/v1/alarmDetail")
    Observable<BaseResponseBean<DeviceMsgDetailInfo>> alarmDetail(@Body Map<String, Object> body);

    /**
     * The body carries the camera codes as a list under "indexCodes".
     */
    @POST("api/video/v1/cameras")
    Observable<BaseResponseBean<ArrayList<CameraInfo>>> cameras(@Body Map<String, Object> body);

    /** 取流地址：body含cameraIndexCode，回放时另含beginTime、endTime（ISO 8601） */
    @POST("api/video/v1/streamUrl")
    Observable<BaseResponseBean<Map<String, String>>> streamUrl(@Body Map<String, Object> body);
}
