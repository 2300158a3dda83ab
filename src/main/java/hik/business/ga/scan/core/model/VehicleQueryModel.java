/*
 * Posts a plate number and plate color to api/vehicle/v1/query and relays the outcome to the
 * VehicleQueryCallback given at construction. The request is subscribed on the io scheduler and
 * observed on the main thread, so every callback method runs on the UI thread. A success delivers
 * the response body through onResult, a failure delivers the message and code through onError, and
 * onFinish is forwarded whenever BaseNetCallback reports it.
 */
package hik.business.ga.scan.core.model;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.scan.core.bean.VehicleQueryResponseBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 按车牌和车牌颜色查询车辆是否在布控中.
 */
public class VehicleQueryModel {

    /** 查询结果. */
    public interface VehicleQueryCallback {
        void onResult(VehicleQueryResponseBean response);

        /**
         * @param error       提示信息
         * @param errorDetail 错误码
         */
        void onError(String error, String errorDetail);

        void onFinish();
    }

    /**
     * Retrofit declaration used only by queryIvehicleByParam; it stays package-private to this
     * model.
     */
    interface VehicleApi {
        @POST("api/vehicle/v1/query")
        Observable<BaseResponseBean<VehicleQueryResponseBean>> query(@Body Map<String, String> body);
    }

    /**
     * Fixed at construction; every query started by this instance reports to the same callback.
     */
    private final VehicleQueryCallback mCallback;

    public VehicleQueryModel(VehicleQueryCallback callback) {
        mCallback = callback;
    }

    /**
     * Each call starts its own request; the Disposable passed to onStart is not kept, so a started
     * query is not cancelled from here.
     */
    public void queryIvehicleByParam(String plateColor, String plateNo) {
        Map<String, String> body = new HashMap<>();
        body.put("plateColor", plateColor);
        body.put("plateNo", plateNo);
        RetrofitClient.create(VehicleApi.class).query(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetCallback<VehicleQueryResponseBean>() {
                    @Override
                    public void onStart(Disposable d) {
                    }

                    @Override
                    public void onSuccess(VehicleQueryResponseBean data) {
                        mCallback.onResult(data);
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        // Argument order is swapped relative to onFail: the message goes first as
                        // error and the code second as errorDetail, matching the callback's
                        // parameters.
                        mCallback.onError(message, errorCode);
                    }

                    @Override
                    public void onFinish() {
                        mCallback.onFinish();
                    }
                });
    }
}
