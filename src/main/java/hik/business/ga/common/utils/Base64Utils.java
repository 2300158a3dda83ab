/*
 * Turns a Base64 image string, optionally with a data URI header, into a Bitmap.
 */
package hik.business.ga.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Base64图片.
 */
public class Base64Utils {

    /** 解码Base64图片，可带"data:image/...;base64,"前缀；无法解码时为null. */
    public static Bitmap decode2Bitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        // Everything up to and including the first comma is dropped, so
        // "data:image/png;base64,AAAA" decodes only "AAAA".
        int comma = base64.indexOf(',');
        byte[] bytes = Base64.decode(comma >= 0 ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
        // BitmapFactory gives null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
