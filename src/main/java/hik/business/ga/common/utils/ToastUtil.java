/*
 * Shows a short toast with the given text; it must run on a thread with a Looper, usually the main
 * thread.
 */
package hik.business.ga.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast.
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
