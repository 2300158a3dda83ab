/*
 * Posts the message id to the alarmDetail endpoint and reports to the view. The view's loading
 * dialog opens before the request, and on the main thread the view then receives the detail or the
 * failure message. onFinish hides the dialog.
 */
package hik.business.ga.video.msg.detail.presenter;

import android.content.Context;

import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.video.model.VideoApi;
import hik.business.ga.video.msg.detail.DeviceMsgContract;
import hik.business.ga.video.msg.detail.model.bean.DeviceMsgDetailInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 从平台取告警详情.
 */
public class DeviceMsgPresenter implements DeviceMsgContract.Presenter {

    private final DeviceMsgContract.View mView;

    /**
     * The context argument is not kept; only the view is stored.
     */
    public DeviceMsgPresenter(Context context, DeviceMsgContract.View view) {
        mView = view;
    }

    @Override
    public void requestMsgDetail(String messageId) {
        Map<String, Object> body = new HashMap<>();
        body.put("id", messageId);
        // Shown before subscribing, so the dialog covers the whole request until onFinish hides
        // it.
        mView.showLoadingDialog();
        RetrofitClient.create(VideoApi.class).alarmDetail(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetCallback<DeviceMsgDetailInfo>() {
                    @Override
                    public void onStart(Disposable d) {
                    }

                    @Override
                    public void onSuccess(DeviceMsgDetailInfo detail) {
                        mView.showDetail(detail);
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        // Only the message reaches the view; the error code is dropped.
                        mView.showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoadingDialog();
                    }
                });
    }
}
