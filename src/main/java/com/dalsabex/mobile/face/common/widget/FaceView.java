/*
 * Draws a stroke box over each detected face on top of the image, mapping face coordinates into
 * view space with the scale and offsets given to setFaces. A finger-up inside a box selects that
 * face. The selected box is drawn blue and the others white. A tap both selects the face and
 * notifies the listener, while setSelectFace alone only redraws. The box reaches 1.1 eye distances
 * above the mid point and 1.4 below, the same proportions FaceDetectUtil.clipFace uses.
 */
package com.dalsabex.mobile.face.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 显示图片，并在检测到的人脸上画框；点中一个框即选中该人脸.
 */
public class FaceView extends AppCompatImageView {

    /** 点选了人脸. */
    public interface OnChoseFaceViewListener {
        void choseFaceViewListener(int whichFace);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Starts empty so that onDraw and onTouchEvent can loop before setFaces is called.
     */
    private FaceDetector.Face[] mFaces = new FaceDetector.Face[0];

    private double mScale = 1;

    private double mDx;

    private double mDy;

    /**
     * -1 draws every box white.
     */
    private int mSelected = -1;

    private OnChoseFaceViewListener mListener;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    /**
     * @param scale 人脸坐标到视图坐标的比例
     * @param dx    图片在视图中的左边距
     * @param dy    图片在视图中的上边距
     */
    public void setFaces(FaceDetector.Face[] faces, double scale, double dx, double dy) {
        mFaces = faces;
        mScale = scale;
        mDx = dx;
        mDy = dy;
        invalidate();
    }

    public void setSelectFace(int whichFace) {
        mSelected = whichFace;
        invalidate();
    }

    public void setChoseFaceListener(OnChoseFaceViewListener listener) {
        mListener = listener;
    }

    /** 第i个人脸框：{左, 上, 右, 下} */
    private float[] box(int i) {
        PointF mid = new PointF();
        mFaces[i].getMidPoint(mid);
        // Half the box width is one eye distance in view pixels.
        float half = (float) (mFaces[i].eyesDistance() * mScale);
        // For example, a mid point of (200, 100) with an eye distance of 50, scale 0.5, dx 0 and
        // dy 250 gives x = 100, y = 300 and half = 25, so the box is {75, 272.5, 125, 335}.
        float x = (float) (mid.x * mScale + mDx);
        float y = (float) (mid.y * mScale + mDy);
        return new float[]{x - half, y - half * 1.1f, x + half, y + half * 1.4f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mFaces.length; i++) {
            float[] b = box(i);
            mPaint.setColor(i == mSelected ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.WHITE);
            canvas.drawRect(b[0], b[1], b[2], b[3], mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Boxes are checked in order and the loop stops at the first hit, so where boxes
            // overlap the lower index wins.
            for (int i = 0; i < mFaces.length; i++) {
                float[] b = box(i);
                if (event.getX() >= b[0] && event.getX() <= b[2] && event.getY() >= b[1] && event.getY() <= b[3]) {
                    setSelectFace(i);
                    if (mListener != null) {
                        mListener.choseFaceViewListener(i);
                    }
                    break;
                }
            }
        }
        // Consumes every event, because a view that does not consume ACTION_DOWN does not receive
        // the later ACTION_UP.
        return true;
    }
}
