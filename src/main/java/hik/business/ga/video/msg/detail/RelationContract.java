/*
 * View callbacks for the related camera list: list updates, a loading dialog and failure reporting
 * with the platform code and its description.
 */
package hik.business.ga.video.msg.detail;

import hik.business.ga.video.bean.CameraInfo;

import java.util.ArrayList;

/**
 * 关联设备列表的View.
 */
public interface RelationContract {

    interface View {
        void updateListView(ArrayList<CameraInfo> cameraInfos);

        void showToast(String content);

        void showLoadingDialog();

        void hideLoadingDialog();

        /**
         * @param error 平台的错误码，如"Associate_Multiple_Monitoring_Point_No_Data"
         * @param cause 错误说明
         */
        void onFail(String error, String cause);
    }
}
