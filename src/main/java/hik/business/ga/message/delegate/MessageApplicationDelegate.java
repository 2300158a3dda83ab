/*
 * Connects the message module to the host framework's application lifecycle. The two annotations
 * mark the class as the application delegate of the module named "b-ga-message". Each lifecycle
 * callback from onCreate through onTrimMemory only writes a debug log line, so the module does no
 * setup or cleanup of its own at these points.
 */
package hik.business.ga.message.delegate;

import android.content.res.Configuration;

import hik.business.ga.common.tools.log.EFLog;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import java.util.Map;

@HiModuleAnnotation(moduleName = "b-ga-message")
@HiApplicationDelegateAnnotation
public class MessageApplicationDelegate implements IHiApplicationDelegate {
    /**
     * Log tag used by all the logging callbacks, so their entries can be filtered together.
     */
    private static final String TAG = "MessageDelegate";

    @Override
    public void onCreate() {
        EFLog.d(TAG, "*------------------onCreate()---------------->");
    }

    private void init() {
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
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the event is logged; the new configuration values are not recorded.
        EFLog.d(TAG, "*------------------onConfigurationChanged()---------------->");
    }

    @Override
    public void onLowMemory() {
        EFLog.d(TAG, "*------------------onLowMemory()---------------->");
    }

    @Override
    public void onTrimMemory(int level) {
        // The trim level is not logged, so entries do not show how severe the memory request was.
        EFLog.d(TAG, "*------------------onTrimMemory()---------------->");
    }

    @Override
    public void receiveRemoteNotification(boolean application, Map<String, String> map) {
    }
}
