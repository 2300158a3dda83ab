/*
 * Carries one detection run's results; compressBitmap holds one clipped face for each faceList
 * entry, in the same order.
 */
package com.dalsabex.mobile.face.common.bean;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.util.List;

/**
 * 人脸检测结果：检测到的人脸（坐标在按inSampleSize缩小的图上）和各人脸的压缩小图.
 */
public class FaceResult {
    public List<FaceDetector.Face> faceList;
    public int inSampleSize;
    public List<Bitmap> compressBitmap;
}
