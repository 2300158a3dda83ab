/*
 * Returns the application Context from the framework's application singleton, for code that has no
 * Context of its own.
 */
package hik.business.ga.common.utils;

import android.content.Context;

import hik.common.hi.framework.manager.HiFrameworkApplication;

/**
 * 应用全局Context.
 */
public class AppUtil {

    public static Context getContext() {
        return HiFrameworkApplication.getInstance().getApplicationContext();
    }
}
