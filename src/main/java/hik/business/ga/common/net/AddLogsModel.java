/*
 * Builds a JSON body of component, result, action, object and detail and posts it to the logs
 * endpoint through RetrofitClient, which adds the token header. The call is fire-and-forget: it
 * runs on the io scheduler, nothing is returned or kept, and outcomes only reach EFLog.
 */
package hik.business.ga.common.net;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.common.tools.log.EFLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 操作日志：把一次操作的结果上报到平台.
 */
public class AddLogsModel {

    public static final String COMPONENT_LOGIN = "b-ga-login";

    public static final int DO_SUCCESS = 0;

    public static final int DO_FAILED = 1;

    public static final String ACTION_LOGIN = "login";

    interface LogService {
        @POST("api/common/v1/logs")
        Observable<BaseResponseBean<Object>> addLogs(@Body Map<String, Object> body);
    }

    /**
     * 上报一条操作日志，失败只记本地日志.
     *
     * @param component 组件
     * @param result    DO_SUCCESS / DO_FAILED
     * @param action    操作
     * @param object    操作对象，可为null
     * @param detail    详情，可为null
     */
    public static void addLogs(String component, int result, String action, String object, String detail) {
        Map<String, Object> body = new HashMap<>();
        body.put("component", component);
        body.put("result", result);
        body.put("action", action);
        body.put("object", object);
        body.put("detail", detail);
        try {
            // No Disposable is kept, so the request cannot be cancelled and runs to completion
            // after the caller moves on.
            RetrofitClient.create(LogService.class).addLogs(body)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<BaseResponseBean<Object>>() {
                        @Override
                        public void accept(BaseResponseBean<Object> response) {
                            // Any reply counts as delivered here, including a non-"0" code, and
                            // only its code is logged.
                            EFLog.d("AddLogsModel", "log " + action + " -> " + response.code);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            EFLog.e("AddLogsModel", "log " + action + " failed: " + e);
                        }
                    });
        } catch (IllegalArgumentException e) {
            EFLog.e("AddLogsModel", "no platform address: " + e);
        }
    }
}
