/*
 * Detects faces in a picture on a new thread, then posts the result to the view on the main thread
 * along with the fit-center scale and offsets from calculateScale. When no face is found, it also
 * asks the view for a crop tip. saveFace writes one chosen face bitmap to a JPEG file.
 * calculateScale should run before detection ends, because the posted callback reads mScale, mDx
 * and mDy when it runs.
 */
package com.dalsabex.mobile.face.common.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;

import com.dalsabex.mobile.face.common.bean.FaceResult;
import com.dalsabex.mobile.face.common.util.FaceDetectUtil;
import com.dalsabex.mobile.face.common.util.FileUtils;
import com.dalsabex.mobile.face.common.view.IFaceConfirmContract;

import hik.business.ga.common.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 人脸确认：检测人脸（android.media.FaceDetector，后台线程）并保存选中的人脸.
 */
public class FaceConfirmPresenterImpl implements IFaceConfirmContract.IFaceConfirmPresenter {

    /**
     * Upper limit on faces per picture; it sizes both the detector and its result array.
     */
    public static final int MAX_FACES = 10;

    /** 没有检测到人脸时，多久后提示手动裁剪 */
    public static final long CROP_TIP_DELAY_MS = 500;

    private final Context mContext;

    private final IFaceConfirmContract.IFaceConfirmView mView;

    /**
     * Bound to the main looper so that view calls made from the detection thread run on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Image-to-view fit-center scale set by calculateScale; it is 1, with offsets of 0, until that
     * runs.
     */
    private double mScale = 1;

    private double mDx;

    private double mDy;

    public FaceConfirmPresenterImpl(Context context, IFaceConfirmContract.IFaceConfirmView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void setBtnEnable(boolean enable) {
        mView.setBtnEnable(enable);
    }

    @Override
    public void calculateScale(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // Takes the smaller ratio so the whole image fits. For example, a 2000x1000 image in a
        // 1000x1000 view gives min(0.5, 1) = 0.5, so the image is drawn at 1000x500 with mDx = 0
        // and mDy = (1000 - 500) / 2 = 250.
        mScale = Math.min((double) viewWidth / imageWidth, (double) viewHeight / imageHeight);
        mDx = (viewWidth - imageWidth * mScale) / 2;
        mDy = (viewHeight - imageHeight * mScale) / 2;
    }

    @Override
    public void detectFace(final String picPath) {
        mView.showLoading();
        // Each call starts its own thread, so two quick calls run in parallel and both post a
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FaceResult result = detect(picPath);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.updateView(result, mScale, mDx, mDy);
                        // An empty list appears both when no face is found and when the file could
                        // not be decoded.
                        if (result.faceList.isEmpty()) {
                            mView.showCropTip(CROP_TIP_DELAY_MS);
                        }
                    }
                });
            }
        }).start();
    }

    /** 检测用RGB_565、宽为偶数的图；大图先缩小 */
    private static FaceResult detect(String picPath) {
        FaceResult result = new FaceResult();
        result.faceList = new ArrayList<>();
        result.compressBitmap = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image size first, so the sample factor can be chosen without loading any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        int sample = 1;
        // Doubles the factor until the longer side fits in 1024. For example, a 4000 px side gives
        // 4000/2 = 2000, then 4000/4 = 1000, so sample = 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // FaceDetector accepts only RGB_565 bitmaps.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        result.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        if (bitmap == null) {
            return result;
        }
        // FaceDetector requires an even width, so an odd-width bitmap loses its last column.
        if (bitmap.getWidth() % 2 != 0) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
        // findFaces fills only the first count slots and leaves the rest of the array null, so
        // only that prefix is kept.
        result.faceList.addAll(Arrays.asList(faces).subList(0, count));
        for (FaceDetector.Face face : result.faceList) {
            // Clips from the sampled bitmap, so each small face matches the coordinates stored in
            // faceList.
            result.compressBitmap.add(FaceDetectUtil.clipFace(bitmap, face));
        }
        return result;
    }

    @Override
    public File saveFace(String path, int index, List<Bitmap> faces) {
        // An out-of-range index returns null before any file is created.
        if (index < 0 || index >= faces.size()) {
            return null;
        }
        // createFile makes any missing parent folders and leaves an existing file in place; the
        // stream then overwrites its contents.
        File file = FileUtils.createFile(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The return value of compress is not checked, so the file is returned whenever no
            // IOException occurs.
            faces.get(index).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.showToast(mContext, text);
    }
}
