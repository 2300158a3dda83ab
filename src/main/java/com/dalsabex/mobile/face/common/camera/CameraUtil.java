/*
 * Finds front or back cameras by checking each camera's facing value, and opens a camera by id
 * with the legacy Camera API, returning null if opening fails. The Context argument is not kept.
 */
package com.dalsabex.mobile.face.common.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * 摄像头：是否有前后摄像头，打开摄像头.
 */
public class CameraUtil {

    public CameraUtil(Context context) {
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /** 打开摄像头，失败时为null. */
    public Camera openCamera(int cameraId) {
        try {
            // Camera.open throws RuntimeException when the camera is busy or unavailable, so
            // callers must check for null.
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
