/*
 * Crops a rectangle around a detected face out of a bitmap, starts the uCrop screen for manual
 * cropping, and compresses an image file into a JPEG of about 100 KB. compressImage reports its
 * outcome only through the returned string, so callers compare it with outPath and TOO_BIG rather
 * than catching exceptions.
 */
package com.dalsabex.mobile.face.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 人脸图片：裁出人脸、打开裁剪、压缩.
 */
public class FaceDetectUtil {

    /** 超过它的图片不压缩 */
    public static final long MAX_IMAGE_BYTES = 8 * 1024 * 1024;

    /** 压缩后的目标大小 */
    public static final int TARGET_BYTES = 100 * 1024;

    /** 图片"太大"时compressImage的返回 */
    public static final String TOO_BIG = "1";

    public static Bitmap clipFace(Bitmap bitmap, FaceDetector.Face face) {
        // A scale of 1 suits faces that were detected on this same bitmap.
        return clipFace(bitmap, face, 1);
    }

    /**
     * 以两眼中点为中心裁出人脸：宽为两倍眼距，高为2.5倍眼距，不超出图片.
     *
     * @param scale 人脸坐标乘以它得到bitmap上的坐标
     */
    public static Bitmap clipFace(Bitmap bitmap, FaceDetector.Face face, int scale) {
        PointF mid = new PointF();
        face.getMidPoint(mid);
        float eyes = face.eyesDistance() * scale;
        // Left and top are clamped into [0, size - 1] so that createBitmap gets a start point
        // inside the bitmap; right and bottom are clamped only to the size.
        int left = Math.min(bitmap.getWidth() - 1, Math.max(0, (int) (mid.x * scale - eyes)));
        int top = Math.min(bitmap.getHeight() - 1, Math.max(0, (int) (mid.y * scale - eyes * 1.1f)));
        int right = Math.min(bitmap.getWidth(), (int) (mid.x * scale + eyes));
        int bottom = Math.min(bitmap.getHeight(), (int) (mid.y * scale + eyes * 1.4f));
        // Math.max(1, ...) keeps the width and height positive for a face at an edge. For example,
        // a mid point of (100, 120) with an eye distance of 40 on a 150x160 bitmap gives left 60,
        // right 140, top 76 and bottom min(160, 176) = 160, an 80x84 crop.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    public static void openUCrop(Activity activity, Uri input, Uri output) {
        // Starts uCrop's crop activity; the result comes back to the calling activity's
        // onActivityResult.
        UCrop.of(input, output).start(activity);
    }

    /**
     * 把图片压缩为不超过约100KB的JPEG写到outPath.
     *
     * @return outPath；原图超过8MB时为"1"；读写失败时为""
     */
    public static String compressImage(String path, String outPath) {
        File source = new File(path);
        // File.length() is 0 for a missing file, so a missing source passes this check and fails
        // later at decoding.
        if (source.length() > MAX_IMAGE_BYTES) {
            return TOO_BIG;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Files above 800 KB (TARGET_BYTES * 8) are decoded at half width and half height, a
        // quarter of the pixels.
        options.inSampleSize = source.length() > TARGET_BYTES * 8 ? 2 : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lowers quality in steps of 10 from 90 (90, 80, 70 and so on) until the output fits in
        // 100 KB. At quality 10 the result is written even if it is still larger.
        while (out.size() > TARGET_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The output file and its folders are created only after compression has finished.
        try (FileOutputStream fos = new FileOutputStream(FileUtils.createFile(outPath))) {
            out.writeTo(fos);
        } catch (IOException e) {
            return "";
        }
        return outPath;
    }
}
