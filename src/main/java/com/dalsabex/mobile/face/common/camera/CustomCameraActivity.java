/*
 * Runs a full-screen portrait photo screen. It opens a camera on a SurfaceView, lets the user
 * switch between camera 0 (rear) and camera 1 (front) and cycle the flash, and returns the saved
 * photo's path to the caller as an activity result. The surface callbacks control the camera's
 * lifetime: surfaceCreated opens and configures it, surfaceChanged starts a focus pass, and
 * surfaceDestroyed releases it. An accelerometer listener keeps a snapped device angle in
 * sensorAngle, which savePic uses to rotate the captured JPEG. A shutter press goes through
 * takePhoto, mPictureCallback and handleAndSavePic, which runs savePic on a new thread and handles
 * the returned path or status code on the main thread.
 */
package com.dalsabex.mobile.face.common.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dalsabex.mobile.face.common.R;
import com.dalsabex.mobile.face.common.base.BaseActivity;
import com.dalsabex.mobile.face.common.util.DeviceUtils;
import com.dalsabex.mobile.face.common.util.FaceDetectUtil;
import com.dalsabex.mobile.face.common.util.FileUtils;
import com.dalsabex.mobile.face.common.util.HashUtils;
import com.dalsabex.mobile.face.common.util.ToastUtils;

import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自定义拍照界面
 */
public class CustomCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CustomCameraActivity";

    private ImageView ivCameraSwitcher;
    private SurfaceView surfaceView;
    private Button btnTakePhoto;
    private ImageView ivFlashBtn;

    private Bundle bundle = null;

    private Camera mCamera;
    private Camera.Parameters parameters = null;

    private SensorManager sensorManager;

    /**
     * Device tilt relative to the current display rotation, snapped to 0, 90, 180 or 270 by the
     * sensor listener. savePic reads it on the worker thread when it rotates the picture.
     */
    private int sensorAngle = 0;
    /**
     * Id passed to openCamera. The code treats 0 as the rear camera and 1 as the front camera, and
     * switchCamera toggles between them.
     */
    private int mCurrentCameraId = 0;
    /**
     * Sizes chosen by getBestSize for the open camera. releaseCamera clears them, so the next
     * initCamera computes them again for the newly opened camera.
     */
    private Camera.Size pictureSize = null;
    private Camera.Size previewSize = null;

    /**
     * Target picture size in portrait terms: short side 960, long side 1280. getBestSize checks
     * camera sizes with width and height swapped, so the camera size 1280x960 is the exact match.
     */
    private final int wantedPictureWidth = 960;
    private final int wantedPictureHeight = 1280;

    /**
     * Screen size in pixels, used as the wanted preview size.
     */
    private int screenWidth;
    private int screenHeight;

    private CameraUtil mCameraHelper;
    private Context context;
    /**
     * Time of the last shutter press. isFastClick updates it on every call with a non-negative
     * timeout.
     */
    private long lastClickTime;

    private LoadingDialog dialog;
    /**
     * File created by the most recent saveBitmap call. savePic and detectFaces read it right after
     * saving, so saveBitmap must run first on the same thread.
     */
    private File targetFile;

    /**
     * Directory for saved photos, taken from the intent. If it is null or empty, saveBitmap fails
     * and savePic returns status "4".
     */
    private String targetFilePath = "";

    /**
     * Mode from the "handleType" extra, default 1. Only detectFaces branches on it.
     */
    private int takePhotoType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView adds content, or Android
        // throws, so the window flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ga_face_common_activity_custom_camera);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        context = this;
        Intent intent = getIntent();

        mCameraHelper = new CameraUtil(context);

        screenWidth = DeviceUtils.getScreenWidth(context);
        screenHeight = DeviceUtils.getScreenHeight(context);

        // targetFilePath is null when the extra is absent, and that makes every save fail.
        takePhotoType = intent.getIntExtra("handleType", 1);
        targetFilePath = intent.getStringExtra("targetFilePath");

        //注册监听事件获取手机旋转角度
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registered here and unregistered in onDestroy. Normal delay is enough because only a
        // 90-degree bucket is kept.
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void setUpView() {
        surfaceView = findViewById(R.id.surfaceView);
        btnTakePhoto = findViewById(R.id.btnTakePhoto);
        ivCameraSwitcher = findViewById(R.id.ivCameraSwitcher);
        ivFlashBtn = findViewById(R.id.ivFlashBtn);

        btnTakePhoto.setOnClickListener(this);
        ivFlashBtn.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The callback added below drives the camera lifecycle. The push-buffers surface type
        // matters only on old Android versions, where a camera preview needs it.
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        //设置类型
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //保持屏幕常亮
        surfaceHolder.setKeepScreenOn(true);
        //设为焦点
        surfaceView.setFocusable(true);
        //设置背景
        surfaceView.setBackgroundColor(40);
        //添加回调接口
        surfaceHolder.addCallback(this);

        //前后摄像头都存在时才允许切换
        boolean hasFrontCamera = mCameraHelper.hasBackCamera() && mCameraHelper.hasFrontCamera();
        // The click listener is attached only in the visible branch, so a hidden switcher never
        // reaches switchCamera.
        if (!hasFrontCamera) {
            ivCameraSwitcher.setVisibility(View.GONE);
        } else {
            ivCameraSwitcher.setVisibility(View.VISIBLE);
            ivCameraSwitcher.setOnClickListener(this);
        }
    }

    /**
     * 通过传感器获取手机当前角度
     */
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The listener is registered only for the accelerometer, but it checks the type anyway
            // and drops other events.
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            // Only x and y are used, giving the angle of gravity in the screen plane. Lying flat
            // gives x = y = 0 and y/g = NaN, which passes the clamps; NaN then casts to 0, so
            // sensorAngle becomes 0.
            double g = Math.sqrt(x * x + y * y);
            double cos = y / g;
            // Rounding can push y/g slightly past ±1, where Math.acos returns NaN, so the value is
            // clamped.
            if (cos > 1) {
                cos = 1;
            }
            if (cos < -1) {
                cos = -1;
            }
            double rad = Math.acos(cos);
            // acos only covers 0..π. A negative x mirrors the angle into π..2π. For example, x =
            // -9.8 and y = 0 gives π/2 mirrored to 3π/2, which is 270 degrees.
            if (x < 0.0f) {
                rad = 2 * Math.PI - rad;
            }
            // getRotation returns 0 to 3 for 0, 90, 180 and 270 degrees. Multiplying by π/2 gives
            // the display rotation in radians, and subtracting it makes the angle relative to the
            // current UI orientation.
            double uiRot = getWindowManager().getDefaultDisplay().getRotation();
            double uiRad = Math.PI / 2 * uiRot;
            rad -= uiRad;
            int uiAngle = (int) (rad * 180.0f / Math.PI);
            // Worked buckets: 100 gives 90, 200 gives 180, 300 gives 270. Negative angles, angles
            // from 315 up, and the exact boundaries 45, 135, 225 and 315 all fall through to 0.
            if (uiAngle > 45 && uiAngle < 135) {
                sensorAngle = 90;
            } else if (uiAngle > 135 && uiAngle < 225) {
                sensorAngle = 180;
            } else if (uiAngle > 225 && uiAngle < 315) {
                sensorAngle = 270;
            } else {
                sensorAngle = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only if none is held. After surfaceDestroyed released it, mCamera
        // is null again, so a recreated surface reopens the current camera id. Any Throwable here
        // is only printed.
        if (mCamera == null) {
            //打开指定摄像头
            try {
                mCamera = mCameraHelper.openCamera(mCurrentCameraId);
                mCamera.setPreviewDisplay(holder);
                initCamera();
                mCamera.startPreview();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every size or format change. A successful focus then runs initCamera again.
        autoFocus();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera when the preview surface goes away. surfaceCreated reopens it when
        // the surface returns.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the waiting dialog if the activity is destroyed while a photo is still being
        // processed, so the dialog window is not leaked.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    /**
     * 初始化摄像头参数
     */
    private void initCamera() {
        // Reads the current parameters, adjusts them and applies them with a single setParameters
        // call. The adjusted object is also kept in the field parameters.
        parameters = mCamera.getParameters();
        parameters.setPictureFormat(PixelFormat.JPEG);

        // Both sizes are chosen from the camera's supported lists and stored in fields. They are
        // applied below only if non-null.
        setUpPicSize(parameters);
        setUpPreviewSize(parameters);

        if (null != pictureSize) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        if (null != previewSize) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        //后摄像头设置自动对焦模式
        if (mCurrentCameraId == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        setDisplay(parameters, mCamera);

        // setParameters throws a RuntimeException when the camera rejects a combination. It is
        // caught so the preview still starts with the camera's previous settings.
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the preview and cancels any focus in progress. Callers call startPreview again
        // afterwards, and the autoFocus callback also comes back here.
        mCamera.startPreview();
        mCamera.cancelAutoFocus();
    }

    /**
     * 自动对焦
     */
    private void autoFocus() {
        // Sends the focus request from a new thread and checks that a camera is still held. On
        // success the whole initCamera sequence runs again: parameters are reapplied, the preview
        // restarts and focus is cancelled.
        new Thread() {
            public void run() {
                if (mCamera == null) {
                    return;
                }
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            initCamera();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 设置竖屏显示
     *
     * @param parameters Camera.Parameters
     * @param camera     Camera
     */
    private void setDisplay(Camera.Parameters parameters, Camera camera) {
        // From Froyo (API 8) the preview itself is turned 90 degrees for portrait, through reflection.
        // Before that only the JPEG rotation parameter is set. A reflection failure is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Always 90 degrees, whatever the camera id or the display's actual rotation, so the
            // preview is drawn for a portrait screen.
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }
    }

    /**
     * 设置竖屏显示
     */
    private void setDisplayOrientation(Camera camera, int angle) {
        Method setDisplayOrientation;
        try {
            // getMethod throws NoSuchMethodException when the method is absent. The catch below
            // logs that case and leaves the orientation unchanged.
            setDisplayOrientation = camera.getClass().getMethod("setDisplayOrientation", new Class[] {int.class});
            if (setDisplayOrientation != null) {
                setDisplayOrientation.invoke(camera, new Object[] {angle});
            }
        } catch (Exception e) {
            EFLog.e(TAG, "图像出错");
        }
    }

    private void setUpPicSize(Camera.Parameters parameters) {
        // Picture size aims at the fixed 960x1280 target.
        pictureSize = getWantedPictureSize(parameters.getSupportedPictureSizes());
    }

    private void setUpPreviewSize(Camera.Parameters parameters) {
        previewSize = getWantedPreviewSize(parameters.getSupportedPreviewSizes());
    }

    private Camera.Size getWantedPictureSize(List<Camera.Size> pictureSizeList) {
        return getMostWantedSize(pictureSizeList, wantedPictureWidth, wantedPictureHeight);
    }

    private Camera.Size getWantedPreviewSize(List<Camera.Size> previewSizeList) {
        // Preview size aims at the screen. For example, a 1080x1920 portrait screen looks for a
        // camera size of 1920x1080.
        return getMostWantedSize(previewSizeList, screenWidth, screenHeight);
    }

    /**
     * get a wanted camera's picture or preview size
     *
     * @param cameraSizeList Camera.Size List
     * @param wantedWidth    the wanted width
     * @param wantedHeight   the wanted height
     * @return Camera.Size
     */
    private Camera.Size getMostWantedSize(List<Camera.Size> cameraSizeList, int wantedWidth,
                                          int wantedHeight) {
        // Forwards to getBestSize.
        return getBestSize(cameraSizeList, wantedWidth, wantedHeight);
    }

    /**
     * 计算相隔期望像素的差值
     *
     * @param cameraSize   Camera.Size
     * @param wantedWidth  期望宽度
     * @param wantedHeight 期望高度
     * @return 差值
     */
    private int calDifferences(Camera.Size cameraSize, int wantedWidth, int wantedHeight) {
        // The short side is compared with wantedWidth and the long side with wantedHeight. The two
        // signed differences are added before abs, so they can cancel. For 800x1440 against
        // 960x1280: -160 + 160 = 0. For 720x960: -240 - 320 gives 560.
        int longSide = cameraSize.height > cameraSize.width ? cameraSize.height : cameraSize.width;
        int shortSide = cameraSize.height > cameraSize.width ? cameraSize.width : cameraSize.height;
        return Math.abs(shortSide - wantedWidth + (longSide - wantedHeight));
    }

    private Camera.Size getBestSize(List<Camera.Size> sizeList, int wantedWidth, int wantedHeight) {
        List<Camera.Size> largeList = new ArrayList<Camera.Size>();
        List<Camera.Size> smallList = new ArrayList<>();
        // sizeList must not be empty, because its first element is read here and returned as the
        // last fallback.
        Camera.Size closeSize = sizeList.get(0);

        for (Camera.Size size : sizeList) {
            // Camera sizes are checked with width and height swapped against the wanted portrait
            // size, so 1280x960 matches 960x1280 and is returned at once.
            if (size.height == wantedWidth && size.width == wantedHeight) {
                return size;
            }

            // Aspect check using integer division. For 1600x1200: 1600*960/1280 = 1200, so it
            // matches 3:4. For 1920x1080: 1440 ≠ 1080, so it is skipped.
            if (size.height == size.width * wantedWidth / wantedHeight) {
                // Sizes at least as large as the target on both sides go to largeList. Smaller
                // sizes with the same aspect go to smallList.
                if (size.height >= wantedWidth && size.width >= wantedHeight) {
                    largeList.add(size);
                } else {
                    smallList.add(size);
                }
            }
        }

        // Prefers the smallest size that still covers the target, then the largest smaller one,
        // then the first in the list. With 2048x1536, 1600x1200 and 640x480 against 960x1280, the
        // result is 1600x1200.
        if (largeList.size() > 0) {
            return Collections.min(largeList, new CompareSizeByArea());
        } else if (smallList.size() > 0) {
            return Collections.max(smallList, new CompareSizeByArea());
        }

        return sizeList.get(0);
    }

    /**
     * Orders sizes by area. The product is computed in long so width*height cannot overflow int,
     * and signum reduces the difference to -1, 0 or 1.
     */
    static class CompareSizeByArea implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.signum(
                    (long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id. The switcher only gets this listener when both cameras exist.
        if (view.getId() == R.id.btnTakePhoto) {
            takePhoto();
        } else if (view.getId() == R.id.ivCameraSwitcher) {
            switchCamera();
        } else if (view.getId() == R.id.ivFlashBtn) {
            changeFlashMode(mCamera);
        }
    }

    /**
     * 拍照逻辑
     */
    private void takePhoto() {
        // Without an open camera there is nothing to take a picture with.
        if (isFastClick(1000) || mCamera == null) {
            return;
        }
        // Only the JPEG callback is given; shutter and raw are null. The fast-click check above
        // records this press even when mCamera is null, so another tap within 1000 ms is ignored.
        mCamera.takePicture(null, null, mPictureCallback);
    }

    /**
     * 切换摄像头（前摄像头与后摄像头切换）
     */
    private void switchCamera() {
        // Toggles between ids 0 and 1. The flash button is hidden for the front camera and shown
        // with the "off" icon for the rear camera. Any other id is left as is but still reopened.
        if (mCurrentCameraId == 0) {
            mCurrentCameraId = 1;
            ivFlashBtn.setVisibility(View.GONE);
        } else if (mCurrentCameraId == 1) {
            mCurrentCameraId = 0;
            ivFlashBtn.setVisibility(View.VISIBLE);
            ivFlashBtn.setImageResource(R.drawable.ga_face_common_camera_flash_off);
        }
        // The old camera is released before the new one is opened, so two cameras are never held
        // at once.
        releaseCamera();
        setUpCamera(mCurrentCameraId);
    }

    /**
     * 打开摄像头，初始化摄像头
     *
     * @param currentCameraId cameraId(0 : 后摄像头, 1 : 前摄像头)
     */
    private void setUpCamera(int currentCameraId) {
        // Reuses the existing surface holder. A null camera shows a toast instead of being
        // configured.
        mCamera = mCameraHelper.openCamera(currentCameraId);
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(surfaceView.getHolder());
                initCamera();
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(R.string.ga_face_common_switch_camera_failed);
        }
    }

    /**
     * 切换闪光灯模式
     *
     * @param camera Camera
     */
    private void changeFlashMode(Camera camera) {
        // Cycles the flash: ON goes to AUTO, or to OFF if AUTO is unsupported; AUTO goes to OFF;
        // OFF goes to ON. A mode outside these three, or a target the camera lacks, leaves the
        // flash and its icon unchanged.
        if (camera == null) {
            return;
        }

        // getSupportedFlashModes returns null when the camera has no flash, and then nothing
        // changes.
        if ((camera.getParameters() == null) || (camera.getParameters().getSupportedFlashModes() == null)) {
            return;
        }

        // Each getParameters call returns a fresh copy. Only this copy is changed and written
        // back; the other calls are used just for reading.
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = camera.getParameters().getFlashMode();
        List<String> supportedModes = camera.getParameters().getSupportedFlashModes();
        if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
            if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                ivFlashBtn.setImageResource(R.drawable.ga_face_common_camera_flash_auto);
                camera.setParameters(parameters);
            } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                ivFlashBtn.setImageResource(R.drawable.ga_face_common_camera_flash_off);
                camera.setParameters(parameters);
            }
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
            if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                ivFlashBtn.setImageResource(R.drawable.ga_face_common_camera_flash_off);
            }
        } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(parameters);
                ivFlashBtn.setImageResource(R.drawable.ga_face_common_camera_flash_on);
            }
        }
    }


    /**
     * 释放掉摄像头对象
     */
    private void releaseCamera() {
        // Clears the preview callback before release. Nulling mCamera lets surfaceCreated reopen
        // the camera and lets the autoFocus thread skip its work.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        pictureSize = null;
        previewSize = null;
    }

    /**
     * Returns true when the previous call was at most timeout ms ago. lastClickTime updates even
     * on rejected calls, so taps every 500 ms with a 1000 ms timeout keep being rejected. The
     * first call, with lastClickTime at 0, returns false, as does a clock that moved backwards.
     */
    public boolean isFastClick(long timeout) {
        if (timeout < 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastClickTime;
        lastClickTime = currentTime;
        if (interval >= 0L && interval <= timeout) {
            return true;
        }
        return false;
    }

    /**
     * Receives the JPEG bytes from takePicture and hands them to the background save.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            handleAndSavePic(data);
            // Preview stops after a capture, so it is restarted here while the save continues in
            // the background.
            camera.startPreview();
        }
    };

    private void handleAndSavePic(final byte[] data) {
        //等待进度
        dialog = DialogUtil.createWaitingDialog(this);
        dialog.show();

        // Emits one value and never calls onComplete. An exception thrown by savePic reaches
        // onError. Decoding and compressing run on a new thread, and the result is handled on the
        // main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                EFLog.e(TAG, "开始图片处理时间: " + System.currentTimeMillis());
                // savePic returns either a path or the status "4" for a failed save. renamePic can
                // also yield null when the file is gone.
                emitter.onNext(savePic(data));
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String filePath) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        EFLog.e(TAG, "图片处理结束时间: " + System.currentTimeMillis());
                        // Maps status codes to toasts: "5" means no face, "6" means more than one
                        // face, "4" means the save or compression failed. Any other value is
                        // returned as the "targetFilePath" extra with RESULT_OK, and the activity
                        // finishes.
                        if (filePath == "5") {
                            ToastUtils.show(R.string.ga_face_common_take_photo_no_face);
                        } else if (filePath == "6") {
                            ToastUtils.show(R.string.ga_face_common_take_photo_have_more_face);
                        } else if (filePath == "4") {
                            ToastUtils.show(R.string.ga_face_common_take_photo_compress_exception);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("targetFilePath", filePath);
                            setResult(RESULT_OK, intent);

                            CustomCameraActivity.this.finish();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure inside savePic, such as a decode or rotation error, gets the
                        // same toast as status "4".
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.show(R.string.ga_face_common_take_photo_compress_exception);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /***
     * 保存高清图片
     * @param bitmap 位图
     * @param targetFilePath 文件路径
     */
    private boolean saveBitmap(Bitmap bitmap, String targetFilePath) {
        // Returns false when no directory is set. A separator is appended so the value is treated
        // as a directory for the timestamped image_<millis>.jpg file.
        if (TextUtils.isEmpty(targetFilePath)) {
            return false;
        }
        if (!targetFilePath.endsWith(File.separator)) {
            targetFilePath = targetFilePath + File.separator;
        }

        targetFile = FileUtils.createFile(targetFilePath + "image_" + System.currentTimeMillis() + ".jpg");

        FileOutputStream fos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            fos = new FileOutputStream(targetFile);
            // Compresses at most ten times, at quality 100, 90 and so on down to 10. For example,
            // 80 KB at 100, 62 KB at 90 and 48 KB at 80 means the file is written at quality 80.
            // Output still over 50 KB at quality 10 is written as is.
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //逐步降低质量，直到不超过50KB或质量降至10
            while (baos.toByteArray().length > 50 * 1024 && options > 10) {
                baos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            // Only the final compressed buffer reaches the file, written in one go.
            baos.writeTo(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here. Errors while closing are only printed and the method
            // still returns true.
            try {
                baos.flush();
                baos.close();
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Decodes at full resolution with no sampling. The rear camera rotates by 90 - sensorAngle;
     * for example, upright gives 90 and sensorAngle 90 gives 0. The front camera rotates by 270 +
     * sensorAngle and then mirrors; 540 acts like 180.
     */
    private String savePic(byte[] data) {
        BitmapFactory.Options factory = new BitmapFactory.Options();
        factory.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, factory);

        if (mCurrentCameraId == 1) {
            bitmap = rotateBitmapByDegree(bitmap, 270 + sensorAngle);
            bitmap = mirrorImage(bitmap);
        } else if (mCurrentCameraId == 0) {
            bitmap = rotateBitmapByDegree(bitmap, 90 - sensorAngle);
        } else {
            bitmap = null;
        }

        // On success the saved file is renamed and that new path is returned. Otherwise the status
        // is "4".
        boolean isSucceed = saveBitmap(bitmap, targetFilePath);
        if (isSucceed) {
            return renamePic(targetFile.getAbsolutePath());
        } else {
            return "4";
        }
    }

    /**
     * 旋转图像
     */
    private Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // Rotates about the centre. createBitmap fits the rotated bounds, so a 90-degree turn
        // swaps the sides, for example 1280x960 becomes 960x1280. Returns null on OutOfMemoryError
        // or any other failure.
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        Bitmap rotateBitmap;
        try {
            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            rotateBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
            rotateBitmap = null;
        }
        return rotateBitmap;
    }

    /**
     * 镜面处理图片
     */
    private Bitmap mirrorImage(Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            // A scale of -1 on x flips the image horizontally, and createBitmap keeps the result
            // at the same size. A null input throws inside the try, so the method returns null.
            matrix.postScale(-1, 1);   //镜像水平翻转
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 人脸导入对图片检索
     */
    private String detectFaces(byte[] data) {

        // Type 1 rotates by a fixed angle, ignoring sensorAngle, and saves the whole image without
        // renaming it. Type 2 looks for exactly one face and saves that crop. Any other type
        // returns "4".
        BitmapFactory.Options factory = new BitmapFactory.Options();
        factory.inJustDecodeBounds = false;
        if (takePhotoType == 1) {
            Bitmap orgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, factory);
            Bitmap bitmap = null;

            if (mCurrentCameraId == 1) {
                bitmap = rotateBitmapByDegree(orgBitmap, 270);
                bitmap = mirrorImage(bitmap);
            } else if (mCurrentCameraId == 0) {
                bitmap = rotateBitmapByDegree(orgBitmap, 90);
            }

            boolean isSucceed = saveBitmap(bitmap, targetFilePath);
            if (isSucceed) {
                return targetFile.getAbsolutePath();
            } else {
                return "4";
            }

        } else if (takePhotoType == 2) {
            /** 计算图像占存储空间，超过8M则直接返回，否则按大小设置采样率*/
            int size = data.length / 1024;
            int sizeMax = 1024 * 8;

            // Sampling by JPEG size in KB: over 8192 returns "1", over 2048 decodes at 1/8, over
            // 512 at 1/4, over 128 at 1/2, otherwise at full size. For example, a 600 KB JPEG
            // decodes at a quarter of its width and height.
            if (size > sizeMax) {
                return "1";
            } else if (size > 1024 * 2) {
                factory.inSampleSize = 8;
            } else if (size > 512) {
                factory.inSampleSize = 4;
            } else if (size > 128) {
                factory.inSampleSize = 2;
            } else {
                factory.inSampleSize = 1;
            }

            Bitmap orgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, factory);
            Bitmap bitmap = null;

            if (mCurrentCameraId == 1) {
                bitmap = rotateBitmapByDegree(orgBitmap, 270);
                bitmap = mirrorImage(bitmap);
            } else if (mCurrentCameraId == 0) {
                bitmap = rotateBitmapByDegree(orgBitmap, 90);
            }

            EFLog.e(TAG, "rotateImage: " + bitmap.getWidth() + "--" + bitmap.getHeight());

            // android.media.FaceDetector requires an RGB_565 bitmap, so a 565 copy is made before
            // detection.
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            EFLog.e(TAG, "rotateImage宽高: " + width + height);

            EFLog.e(TAG, "开始人脸检索时间: " + System.currentTimeMillis());
            FaceDetector.Face[] faces;
            FaceDetector faceDetectorTemp = null;

            //Android的人脸识别接口
            faces = new FaceDetector.Face[10];
            // Searches for up to 10 faces. Found faces fill the array from index 0 and unused
            // slots stay null.
            faceDetectorTemp = new FaceDetector(width, height, 10);
            faceDetectorTemp.findFaces(newBitmap, faces);

            EFLog.e(TAG, "人脸检索结束时间: " + System.currentTimeMillis());

            // An empty slot 0 means no face ("5"). A filled slot 1 means several faces ("6").
            // Exactly one face is cropped by FaceDetectUtil and saved.
            if (faces[0] == null) {
                return "5";
            } else if (faces[1] != null) {
                return "6";
            }

            Bitmap clipBitmap = FaceDetectUtil.clipFace(newBitmap, faces[0]);

            boolean isSucceed = saveBitmap(clipBitmap, targetFilePath);

            // The intermediate bitmaps are recycled after saving to free their pixel memory
            // promptly.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (newBitmap != null) {
                newBitmap.recycle();
            }
            if (clipBitmap != null) {
                clipBitmap.recycle();
            }

            if (isSucceed) {
                return targetFile.getAbsolutePath();
            } else {
                return "4";
            }
        }

        return "4";
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        this.finish();
    }

    public String renamePic(String path) {
        // Replaces the file name with the hash HashUtils computes from the old name with "MD5",
        // keeping no extension. For example, dir/image_<millis>.jpg becomes dir/<hash>. Returns
        // null if the file does not exist.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String parent = file.getParent();
        String fileHash = HashUtils.getHashResult(file.getName(), "MD5");
        FileUtils.renameFile(path, fileHash);
        return parent + File.separator + fileHash;
    }
}
