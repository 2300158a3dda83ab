/*
 * Thin wrapper over android.util.Log that writes debug output under the caller's tag.
 */
package hik.common.hi.framework.module.utils;

import android.util.Log;

/**
 * 框架日志.
 */
public class HiFrameworkLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
