/*
 * Pairs the face confirmation screen with its presenter: the presenter does detection and file
 * work and calls back into the view, which draws the faces and handles the loading and crop tip
 * UI.
 */
package com.dalsabex.mobile.face.common.view;

import android.graphics.Bitmap;

import com.dalsabex.mobile.face.common.bean.FaceResult;

import java.io.File;
import java.util.List;

/**
 * 人脸确认的View与Presenter.
 */
public interface IFaceConfirmContract {

    interface IFaceConfirmView {
        void setBtnEnable(boolean enable);

        /** 检测完成：人脸及其到视图坐标的缩放与偏移. */
        void updateView(FaceResult faceResult, double scale, double dx, double dy);

        /**
         * The presenter calls this in detectFace before the background thread starts.
         */
        void showLoading();

        void hideLoading();

        /** delayDismiss毫秒后显示裁剪提示. */
        void showCropTip(long delayDismiss);
    }

    interface IFaceConfirmPresenter {
        void setBtnEnable(boolean enable);

        /** 图片按fitCenter显示在视图中的缩放与偏移. */
        void calculateScale(int imageWidth, int imageHeight, int viewWidth, int viewHeight);

        /** 在后台检测图片中的人脸，结果交给updateView. */
        void detectFace(String picPath);

        /** 把第index张人脸存为JPEG文件，失败时为null. */
        File saveFace(String path, int index, List<Bitmap> faces);

        void showToast(String text);
    }
}
