/*
 * Fetches camera details for a set of index codes and hands the list or the error to the attached
 * view. Every callback reads mView when the result arrives, so a view detached during a request
 * receives nothing, and a view attached meanwhile receives the result.
 */
package hik.business.ga.video.msg.detail.presenter;

import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.video.bean.CameraInfo;
import hik.business.ga.video.model.VideoApi;
import hik.business.ga.video.msg.detail.RelationContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 关联监控点的详情；View在attach与detach之间收到结果.
 */
public class RelationDeviceListPresenter {

    /**
     * Null until attachView and again after detachView; every use checks for null.
     */
    private RelationContract.View mView;

    public void attachView(RelationContract.View view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * @param indexCodes  监控点编码
     * @param showLoading 请求时是否显示等待框
     */
    public void requestCameraDetailInfos(String[] indexCodes, final boolean showLoading) {
        Map<String, Object> body = new HashMap<>();
        // indexCodes must not be null, since Arrays.asList rejects a null array.
        body.put("indexCodes", Arrays.asList(indexCodes));
        // showLoading is final so onFinish can repeat the same decision for this request.
        if (showLoading && mView != null) {
            mView.showLoadingDialog();
        }
        RetrofitClient.create(VideoApi.class).cameras(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetCallback<ArrayList<CameraInfo>>() {
                    @Override
                    public void onStart(Disposable d) {
                    }

                    @Override
                    public void onSuccess(ArrayList<CameraInfo> cameras) {
                        if (mView != null) {
                            mView.updateListView(cameras);
                        }
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        if (mView != null) {
                            mView.onFail(errorCode, message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Mirrors the check at request start: with showLoading false nothing is
                        // hidden, so a silent refresh never closes a dialog opened by another
                        // request.
                        if (showLoading && mView != null) {
                            mView.hideLoadingDialog();
                        }
                    }
                });
    }
}
