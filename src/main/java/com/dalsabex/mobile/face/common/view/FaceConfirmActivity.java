/*
 * Lets the user pick one detected face from a picture, or crop it by hand, and returns the chosen
 * image paths to the caller. onCreated reads the picture path from the intent, decodes a resampled
 * copy into mFaceImage and writes it as a JPEG. After the first layout it asks the presenter for
 * the scale and starts detection on that copy. The presenter answers through updateView, which
 * draws the faces on FaceView and fills the thumbnail list. Picking a face in either view syncs
 * the other and enables confirm. Confirm, or a finished UCrop crop, sets RESULT_OK with an origin
 * and a compress path.
 */
package com.dalsabex.mobile.face.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsabex.mobile.face.common.R;
import com.dalsabex.mobile.face.common.adapter.SmallFaceAdapter;
import com.dalsabex.mobile.face.common.base.Base2Activity;
import com.dalsabex.mobile.face.common.bean.FaceResult;
import com.dalsabex.mobile.face.common.constant.FilePathConstants;
import com.dalsabex.mobile.face.common.presenter.FaceConfirmPresenterImpl;
import com.dalsabex.mobile.face.common.util.FaceDetectUtil;
import com.dalsabex.mobile.face.common.util.FileUtils;
import com.dalsabex.mobile.face.common.widget.FaceView;
import com.yalantis.ucrop.UCrop;

import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FaceConfirmActivity extends Base2Activity implements SmallFaceAdapter.OnItemClickCallBack, FaceView.OnChoseFaceViewListener, View.OnClickListener, IFaceConfirmContract.IFaceConfirmView {

    /**
     * Capacity of the mFaces array.
     */
    private static final int MAX_FACE = 10;
    public static final String TAG = "FaceConfirmActivity";

    private RelativeLayout rlTvCrop;
    private RelativeLayout rlIvCrop;
    private Button btnConfirm;

    private SmallFaceAdapter adapter;
    private RecyclerView recyclerView;
    private FaceView faceView;

    private ImageView ivBack;
    private ImageView ivCrop;
    private ImageView ivLoading;

    private LoadingDialog loadingDialog;
    private TextView tvTitle;

    /**
     * imageWidth and imageHeight are the size of the resampled mFaceImage, not of the file.
     * viewWidth and viewHeight are measured once, on the first layout pass.
     */
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;

    /**
     * 原始图片上的人脸数量
     */
    private int mFaceCount;

    /**
     * 传递过来的原始图片文件路径
     */
    private String originPicPath = "";
    /**
     * 压缩过传递的原始图片文件路径
     */
    private String compressOrgPicPath = "";

    /**
     * 选中的第几张图
     */
    private int whichFace = -1;
    /**
     * 原始图片
     */
    private Bitmap mFaceImage;
    private IFaceConfirmContract.IFaceConfirmPresenter presenter;
    private Dialog waitingDialog;

    /**
     * Built in initData, so it handles messages on the looper of the thread that ran initData.
     * TimerTask callbacks from the timer thread reach the views only through it.
     */
    private MyHandler myHandler;
    /**
     * Runs the delayed crop-tip task on its own thread. It is cancelled in onDestroy.
     */
    private Timer timer;

    private ValueAnimator hideCropTipAnimator;
    private ValueAnimator showCropTipAnimator;
    private ValueAnimator flipIvAnimator;
    /**
     * Source and destination of a hand crop; both are set just before UCrop is opened.
     */
    private Uri uriInput;
    private Uri uriOutput;

    /**
     * 人脸图片保存目录
     */
    private String detectFaceDirPath = "";

    private FaceDetector mFaceDetector;
    private FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACE];
    /**
     * Makes sure only the first layout callback starts face detection.
     */
    private boolean first = true;

    /**
     * bitmapList holds the thumbnails clipped from mFaceImage. compressBitmapList is replaced by
     * the presenter's list in updateView. The confirm handler uses the same index into both lists,
     * so both must keep the face order.
     */
    List<Bitmap> bitmapList = new ArrayList<>();
    List<Bitmap> compressBitmapList = new ArrayList<>();

    /**
     * Relative directory under the app base directory; the resampled copy is written here with a
     * timestamped name.
     */
    private String targetFileDir = FilePathConstants.APP_BASE_DIR_NAME + File.separator +
            "ImageCacheDir" + File.separator;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_face_common_activity_face_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        initData();
        setUpView();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hideCropTipAnimator != null && hideCropTipAnimator.isRunning()) {
            hideCropTipAnimator.cancel();
            hideCropTipAnimator = null;
        }

        if (showCropTipAnimator != null && showCropTipAnimator.isRunning()) {
            showCropTipAnimator.cancel();
            showCropTipAnimator = null;
        }
    }

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when an extra is absent, so these paths then become null
            // rather than keep their "" default.
            originPicPath = intent.getStringExtra("origin_image_path");
            detectFaceDirPath = intent.getStringExtra("detect_face_dir_path");
            compressOrgPicPath = FileUtils.createFile(targetFileDir + "image_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }

        timer = new Timer();
        myHandler = new MyHandler(this);

        presenter = new FaceConfirmPresenterImpl(this, this);
    }

    protected void setUpView() {
        faceView = findViewById(R.id.faceView);
        btnConfirm = findViewById(R.id.btnConfirm);
        rlTvCrop = findViewById(R.id.rlTvCrop);
        rlIvCrop = findViewById(R.id.rlIvCrop);
        recyclerView = findViewById(R.id.recyclerView);
        ivBack = findViewById(R.id.iv_back);
        ivCrop = findViewById(R.id.ivCrop);

        setTitleText(getString(R.string.ga_face_common_title_face_confirm));

    }

    protected void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        adapter = new SmallFaceAdapter(this, bitmapList);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickCallBack(this);

        btnConfirm.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlTvCrop.setOnClickListener(this);
        rlIvCrop.setOnClickListener(this);

        // Confirm starts disabled; only a face selection enables it.
        presenter.setBtnEnable(false);

        BitmapFactory.Options options = new BitmapFactory.Options();

        // This first decode is made only to read the allocation size, and the picture is decoded
        // again below with inSampleSize set. The thresholds compare bytes: above 8 MB gives 4,
        // above 4 MB gives 2. An inSampleSize of 2 halves width and height, so the bitmap keeps a
        // quarter of the pixels.
        mFaceImage = BitmapFactory.decodeFile(originPicPath, options);
        // Worked example: a 4000x3000 picture at 4 bytes per pixel takes 48,000,000 bytes, which
        // is over 8,388,608, so inSampleSize is 4 and the second decode gives 1000x750.
        int byteCount = mFaceImage.getAllocationByteCount();
        if (byteCount > 1024 * 1024 * 8) {
            options.inSampleSize = 4;
        }else if(byteCount > 1024 * 1024 * 4){
            options.inSampleSize = 2;
        }else {
            options.inSampleSize = 1;
        }
        mFaceImage = BitmapFactory.decodeFile(originPicPath, options);

        // Writes the resampled bitmap at JPEG quality 100. Face detection later reads this file,
        // not the original. A failure here is only logged.
        try{
            File file = new File(compressOrgPicPath);
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mFaceImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.writeTo(fos);
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        imageWidth = mFaceImage.getWidth();
        imageHeight = mFaceImage.getHeight();

        EFLog.e(TAG, "原始图片宽高: " + imageWidth + "," + imageHeight);

        // The view shows the original file through Glide, while the sizes used for scaling come
        // from the resampled bitmap.
        Glide.with(this).load(originPicPath).asBitmap().into(faceView);
        faceView.setChoseFaceListener(this);

        // Before layout the view's width and height are 0. The listener removes itself at once, so
        // it measures a single time.
        faceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                faceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                /* 获取View的宽高 */
                viewWidth = faceView.getWidth();
                viewHeight = faceView.getHeight();
                EFLog.e(TAG, "view宽高: " + viewWidth + "," + viewHeight);

                // The scale is computed first, then detection is started on the compressed copy.
                presenter.calculateScale(imageWidth, imageHeight, viewWidth, viewHeight);

                /* 初始化FaceDetect */
                 if (first) {
                    presenter.detectFace(compressOrgPicPath);
                    first = false;
                }
            }
        });

        // Created up front so that onStop and the toggle methods have instances to cancel or
        // reuse.
        showCropTipAnimator = ObjectAnimator.ofFloat(rlTvCrop, "scaleX", 0.0f, 1.0f);
        hideCropTipAnimator = ObjectAnimator.ofFloat(rlTvCrop, "scaleX", 1.0f, 0.0f);
    }

    /**
     * 选中某张人脸
     *
     * @param whichFace 第几张人脸
     */
    @Override
    public void faceItemClickCallBack(int whichFace) {
        this.faceView.setSelectFace(whichFace);
        this.adapter.setSelectPosition(whichFace);
        this.presenter.setBtnEnable(true);
        this.whichFace = whichFace;
    }

    @Override
    public void choseFaceViewListener(int whichFace) {
        this.adapter.setSelectPosition(whichFace);
        this.presenter.setBtnEnable(true);
        this.whichFace = whichFace;
        this.recyclerView.scrollToPosition(whichFace);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btnConfirm) {
            EFLog.e(TAG, "选择的照片: " + whichFace);

            // Both copies share one timestamped file name in the "origin" and "compress"
            // subfolders. detectFaceDirPath is joined with no separator, so it must end with one.
            String fileName = "image_" + System.currentTimeMillis() + ".jpg";

            String originFilePath = detectFaceDirPath + "origin" + File.separator + fileName;
            String compressFilePath = detectFaceDirPath + "compress" + File.separator + fileName;

            File originFile = presenter.saveFace(originFilePath, whichFace, bitmapList);
            File compressFile = presenter.saveFace(compressFilePath, whichFace, compressBitmapList);

            // The result is set and the activity finishes only when both saves return a file.
            // Otherwise the screen stays open with no message.
            if (originFile != null && compressFile != null) {
                Intent intent = new Intent();
                intent.putExtra("detect_face_origin_path", originFile.getAbsolutePath());
                intent.putExtra("detect_face_compress_path", compressFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                FaceConfirmActivity.this.finish();
            }
        } else if (v.getId() == R.id.rlTvCrop) {
            // Crops the full original picture into a new file in the "origin" subfolder; the
            // outcome arrives in onActivityResult.
            uriInput = Uri.fromFile(new File(originPicPath));
            String fileName = "image_" + System.currentTimeMillis() + ".jpg";
            uriOutput = Uri.fromFile(FileUtils.createFile(detectFaceDirPath + "origin" + File.separator + fileName));

            FaceDetectUtil.openUCrop(this, uriInput, uriOutput);
        } else if (v.getId() == R.id.rlIvCrop) {
            // The crop icon toggles the tip, judged by whether the tip is currently INVISIBLE.
            if (rlTvCrop.getVisibility() == View.INVISIBLE) {
                showCropTip();
            } else {
                hideCropTip();
            }
        }
    }

    @Override
    public void setBtnEnable(boolean enable) {
        btnConfirm.setEnabled(enable);
        if (enable) {
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.ga_face_common_btn_able));
        } else {
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.ga_face_common_btn_unable));
        }
    }

    @Override
    public void updateView(final FaceResult faceResult, double scale, double dx, double dy) {
        // The total scale is inSampleSize times scale. For example, inSampleSize 2 and scale 0.5
        // give 1.0, and FaceView gets that factor with the dx and dy offsets.
        EFLog.e(TAG, "图片缩放比例: " + (faceResult.inSampleSize * scale));

        FaceDetector.Face[] faces = faceResult.faceList.toArray(new FaceDetector.Face[faceResult.faceList.size()]);
        faceView.setFaces(faces, faceResult.inSampleSize * scale, dx, dy);

        compressBitmapList = faceResult.compressBitmap;

        // Faces are clipped off the UI thread from the resampled mFaceImage. bitmapList is
        // appended on the UI thread after the loop, together with telling the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final List<Bitmap> clipped = new ArrayList<>();
                // Each face is clipped with faceResult.inSampleSize, one thumbnail per detected
                // face in list order.
                for (FaceDetector.Face face : faceResult.faceList) {
                    Bitmap bitmap = FaceDetectUtil.clipFace(mFaceImage, face, faceResult.inSampleSize);
                    clipped.add(bitmap);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitmapList.addAll(clipped);

                        // With no faces nothing is picked, and confirm stays disabled; only the
                        // hand crop is left.
                        if (faceResult.faceList.size() > 0) {
                            FaceConfirmActivity.this.faceItemClickCallBack(0);
                        }

                        adapter.notifyDataSetChanged();
                        // The loading dialog is dismissed only once the thumbnails are in place.
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createWaitingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showCropTip(long delayDismiss) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(1);
            }
        }, delayDismiss);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that come back without data are ignored.
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                String path = "";
                String compressPath = "";
                final Uri resultUri = UCrop.getOutput(data);
                // A content URI is resolved to a file path by reading the MediaStore DATA column
                // of its first row.
                if (resultUri.getScheme().compareTo("content") == 0) {
                    Cursor cursor = this.getContentResolver().query(resultUri, null, null, null, null);
                    String uriDecode = null;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        uriDecode = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        cursor.close();
                    }

                    if(uriDecode != null) {
                        try {
                            // URL-decoding turns escapes back into characters, for example "%20"
                            // into a space. The crop is then compressed into the "compress"
                            // subfolder.
                            path = URLDecoder.decode(uriDecode, "utf-8");
                            String fileName = "image_" + System.currentTimeMillis() + ".jpg";
                            compressPath = FaceDetectUtil.compressImage(path, detectFaceDirPath + "compress" + File.separator + fileName);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (resultUri.getScheme().compareTo("file") == 0) {
                    String uriDecode = resultUri.toString().replace("file://", "");
                    try {
                        path = URLDecoder.decode(uriDecode, "utf-8");
                        String fileName = "image_" + System.currentTimeMillis() + ".jpg";
                        compressPath = FaceDetectUtil.compressImage(path, detectFaceDirPath + "compress" + File.separator + fileName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Both paths must be non-empty. A compressPath of exactly "1" shows the pic_to_big
                // toast instead of returning. Otherwise the result uses the same two extra keys as
                // the confirm button.
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(compressPath)) {
                    if (compressPath.equals("1")) {
                        presenter.showToast(getResources().getString(R.string.ga_face_common_pic_to_big));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("detect_face_origin_path", path);
                        intent.putExtra("detect_face_compress_path", compressPath);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    presenter.showToast(getResources().getString(R.string.ga_face_common_crop_error));
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // The error from UCrop is read but not used; the user only sees the crop_error
                // toast.
                UCrop.getError(data);
                presenter.showToast(getResources().getString(R.string.ga_face_common_crop_error));
            }
        }
    }

    /**
     * 裁剪提示
     */
    private void showCropTip() {
        // The animator is rebuilt when onStop has nulled it.
        if (showCropTipAnimator == null) {
            showCropTipAnimator = ObjectAnimator.ofFloat(rlTvCrop, "scaleX", 0.0f, 1.0f);
        }

        // Cancelling a running animator also fires its onAnimationEnd, which makes the tip
        // INVISIBLE. That is why VISIBLE is set only after this step.
        if (hideCropTipAnimator != null && hideCropTipAnimator.isRunning()) {
            hideCropTipAnimator.cancel();
        }

        rlTvCrop.setVisibility(View.VISIBLE);
        rlIvCrop.setBackgroundColor(Color.parseColor("#00ffffff"));
        // With the pivot at the right edge, the scaleX animation grows the tip out from its right
        // side.
        rlTvCrop.setPivotX(rlTvCrop.getWidth());
        showCropTipAnimator.setInterpolator(new LinearInterpolator());
        showCropTipAnimator.setDuration(300L);
        showCropTipAnimator.start();

        // After the tip finishes scaling in, ivCrop flips from 0 to 180 degrees on the Y axis over
        // 100 ms. The reused animator keeps only this listener.
        showCropTipAnimator.removeAllListeners();
        showCropTipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flipIvAnimator = ObjectAnimator.ofFloat(ivCrop, "rotationY", 0.0f, 180.0f);
                flipIvAnimator.setDuration(100L);
                flipIvAnimator.setInterpolator(new LinearInterpolator());
                flipIvAnimator.start();
            }
        });
    }

    /**
     * 隐藏裁剪提示
     */
    private void hideCropTip() {
        // Mirrors showCropTip. Cancelling a running show here fires its end listener, which flips
        // the icon to 180 before this hide's listener flips it back.
        if (hideCropTipAnimator == null) {
            hideCropTipAnimator = ObjectAnimator.ofFloat(rlTvCrop, "scaleX", 1.0f, 0.0f);
        }

        if (showCropTipAnimator != null && showCropTipAnimator.isRunning()) {
            showCropTipAnimator.cancel();
        }
        rlTvCrop.setPivotX(rlTvCrop.getWidth());
        hideCropTipAnimator.setInterpolator(new LinearInterpolator());
        hideCropTipAnimator.setDuration(300L);
        hideCropTipAnimator.start();

        hideCropTipAnimator.removeAllListeners();
        hideCropTipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The tip is made INVISIBLE only when the shrink ends, so the visibility check in
                // onClick reads INVISIBLE only after a finished or cancelled hide.
                rlTvCrop.setVisibility(View.INVISIBLE);

                rlIvCrop.setBackground(getResources().getDrawable(R.drawable.ga_face_common_crop_pic_bg));
                flipIvAnimator = ObjectAnimator.ofFloat(ivCrop, "rotationY", 180.0f, 0.0f);
                flipIvAnimator.setDuration(100L);
                flipIvAnimator.setInterpolator(new LinearInterpolator());
                flipIvAnimator.start();
            }
        });
    }

    /**
     * Any message shows the tip if it is hidden, whatever its what value. Nothing is done once the
     * weakly held activity has been collected.
     */
    class MyHandler extends Handler {
        WeakReference<AppCompatActivity> weakReference;

        public MyHandler(AppCompatActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() == null) {
                return;
            }

            if (rlTvCrop.getVisibility() != View.VISIBLE) {
                showCropTip();
            }
        }
    }
}
