/*
 * MVP pair for the alarm detail page: the presenter fetches by message id and drives the view's
 * loading dialog, detail display and error toast.
 */
package hik.business.ga.video.msg.detail;

import hik.business.ga.video.msg.detail.model.bean.DeviceMsgDetailInfo;

/**
 * 告警详情的View与Presenter.
 */
public interface DeviceMsgContract {

    interface View {
        void showDetail(DeviceMsgDetailInfo detail);

        void showToast(String content);

        void showLoadingDialog();

        void hideLoadingDialog();
    }

    interface Presenter {
        void requestMsgDetail(String messageId);
    }
}
