/*
 * Shows short toasts from string resources using an application context stored by init, which must
 * run before the first call to show.
 */
package com.dalsabex.mobile.face.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 人脸模块的Toast，模块启动时init.
 */
public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        // The application context is stored so that no activity is held in the static field.
        sContext = context.getApplicationContext();
    }

    public static void show(int resId) {
        Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
    }
}
