/*
 * Holds a Context so callers can convert dip to pixels without passing it each time.
 */
package hik.business.ga.common.utils;

import android.content.Context;

/**
 * 按屏幕密度换算尺寸.
 */
public class DensityUtil {

    private final Context context;

    public DensityUtil(Context context) {
        this.context = context;
    }

    public int dip2px(int dip) {
        return DisplayUtil.dip2px(context, dip);
    }
}
