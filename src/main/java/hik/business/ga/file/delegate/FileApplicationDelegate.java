/*
 * Registers the "b-ga-file" module's application delegate. On create it sets up the xUtils library
 * against the framework's application instance with debug output off. The other lifecycle
 * callbacks either write a debug log line or do nothing.
 */
package hik.business.ga.file.delegate;

import android.content.res.Configuration;

import hik.business.ga.common.tools.log.EFLog;
import hik.common.hi.framework.manager.HiFrameworkApplication;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import java.util.Map;

import org.xutils.x;

@HiApplicationDelegateAnnotation
@HiModuleAnnotation(moduleName = "b-ga-file")
public class FileApplicationDelegate implements IHiApplicationDelegate {
    private static final String TAG = "FileApplicationDelegate";

    @Override
    public void onCreate() {
        EFLog.d(TAG, "*------------------onCreate()---------------->");
        init();
    }

    /**
     * Remote notifications are ignored by this module.
     */
    @Override
    public void receiveRemoteNotification(boolean launch, Map<String, String> params) {

    }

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
    public void onConfigurationChanged(Configuration configuration) {
        EFLog.d(TAG, "*------------------onConfigurationChanged()---------------->");
    }

    @Override
    public void onLowMemory() {
        EFLog.d(TAG, "*------------------onLowMemory()---------------->");
    }

    @Override
    public void onTrimMemory(final int level) {
        EFLog.d(TAG, "*------------------onTrimMemory()---------------->");
    }

    /**
     * Called from onCreate, so xUtils is ready before the module's other code can use it.
     */
    public void init() {
        // XUtils初始化
        x.Ext.init(HiFrameworkApplication.getInstance());
        // Runs after init so that the debug flag is applied to the library state that init has
        // already set up.
        x.Ext.setDebug(false);
    }

}
