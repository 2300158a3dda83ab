/*
 * Looks up the system status_bar_height dimen by name at runtime. getIdentifier returns 0 when it
 * is absent, hence the fallback.
 */
package com.hikvision.map.common.core.util;

import android.content.Context;

/**
 * 屏幕尺寸.
 */
public class ScreenUtils {

    /** 状态栏高度（px），系统没有该尺寸时为0. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
