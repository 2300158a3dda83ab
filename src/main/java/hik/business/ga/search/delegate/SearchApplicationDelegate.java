/*
 * Ties the search module into the framework's application lifecycle under the module name
 * "b-ga-search". Each lifecycle callback only writes a debug line under TAG. Remote notifications
 * are accepted and ignored, so this delegate changes no state.
 */
package hik.business.ga.search.delegate;

import android.content.res.Configuration;

import hik.business.ga.common.tools.log.EFLog;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import java.util.Map;

/**
 * <p>Description : 搜索组件 ApplicationDelegate<p>
 */
@HiApplicationDelegateAnnotation
@HiModuleAnnotation(moduleName = "b-ga-search")
public class SearchApplicationDelegate implements IHiApplicationDelegate {

    /**
     * Log tag shared by every callback, so all of this module's lifecycle lines can be filtered
     * together.
     */
    private static final String TAG = "SearchApplicationDelegate";

    @Override
    public void onCreate() {
        EFLog.d(TAG, "*------------------onCreate()---------------->");
    }

    /**
     * Intentionally empty, so the search module does nothing on a push, whether or not the push
     * launched the app.
     */
    @Override
    public void receiveRemoteNotification(boolean isLaunch, Map<String, String> extras) {}

    @Override
    public void enterBackground() {
        EFLog.d(TAG, "*------------------enterBackground()---------------->");
    }

    @Override
    public void enterForeground() {
        EFLog.d(TAG, "*------------------enterForeground()---------------->");
    }

    @Override
    public void onTerminate() {
        EFLog.d(TAG, "*------------------onTerminate()---------------->");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        EFLog.d(TAG, "*------------------onConfigurationChanged()---------------->");
    }

    @Override
    public void onLowMemory() {
        EFLog.d(TAG, "*------------------onLowMemory()---------------->");
    }

    @Override
    public void onTrimMemory(int level) {
        EFLog.d(TAG, "*------------------onTrimMemory()---------------->");
    }
}
