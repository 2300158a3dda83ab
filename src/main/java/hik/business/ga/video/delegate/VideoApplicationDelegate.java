/*
 * Ties the video module into the framework's application lifecycle under the module name
 * "b-ga-video". onCreate is the only callback with work: it logs and then calls init, which sets
 * up the xUtils library with the framework's application instance. The other callbacks only log,
 * and remote notifications are ignored.
 */
package hik.business.ga.video.delegate;

import android.content.res.Configuration;

import hik.business.ga.common.tools.log.EFLog;
import hik.common.hi.framework.manager.HiFrameworkApplication;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import java.util.Map;

import org.xutils.x;

/**
 * <p>Description : 视频组件 ApplicationDelegate<p>
 */
@HiApplicationDelegateAnnotation
@HiModuleAnnotation(moduleName = "b-ga-video")
public class VideoApplicationDelegate implements IHiApplicationDelegate {

    private static final String TAG = "VideoApplicationDelegate";

    @Override
    public void onCreate() {
        EFLog.d(TAG, "*------------------onCreate()---------------->");
        // Runs once, when the framework creates the module delegate, so xUtils is ready before any
        // video screen uses it.
        init();
    }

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

    /**
     * 初始化
     */
    public void init(){
        // Gives xUtils the application-wide instance rather than an activity, so the library keeps
        // no reference to a screen that may be destroyed.
        x.Ext.init(HiFrameworkApplication.getInstance());
        // Keeps xUtils' debug mode switched off.
        x.Ext.setDebug(false);
    }
}
