/*
 * Registers the "b-ga-app" module's application delegate, whose onCreate runs the app-wide setup.
 * That setup turns file logging on or off from a stored preference, installs the crash handler,
 * and installs a global RxJava error handler. Errors that RxJava cannot deliver are then dropped
 * or rethrown by type, instead of RxJava's default handling. The other lifecycle callbacks only
 * log, except receiveRemoteNotification, which does nothing.
 */
package hik.business.ga.hermes;

import android.content.res.Configuration;

import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.CrashHandler;
import hik.business.ga.common.utils.FileUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;
import java.util.Map;

@HiApplicationDelegateAnnotation
@HiModuleAnnotation(moduleName = "b-ga-app")
public class ApplicationDelegate implements IHiApplicationDelegate {
    private static final String TAG = "ApplicationDelegate";

    @Override
    public void onCreate() {
        EFLog.d(TAG, "*------------------onCreate()---------------->");
        init();
    }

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
     * File logging reads the boolean preference "SP_LOG2FILE" and is off when the key is missing.
     * The RxJava handler is installed last.
     */
    public void init() {
        // 日志初始化
        EFLog.log2File(SharePrefenceUtil.getValue(AppUtil.getContext(), "SP_LOG2FILE", false), FileUtil.getLogDirPath());
        // 异常捕捉初始化
        CrashHandler.getInstance().init(AppUtil.getContext());
        setRxJavaErrorHandler();
    }

    /**
     * Sets RxJava's process-wide error handler, which receives errors that no subscriber can take,
     * such as those raised after a stream is disposed.
     */
    private void setRxJavaErrorHandler() {
        // Once RxJavaPlugins is locked down, setting a handler throws IllegalStateException, so
        // the method leaves the existing handler in place instead.
        if (RxJavaPlugins.isLockdown()) {
            return;
        }
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // The real error is wrapped as the cause. If that cause is null, no check below
                // matches and the error is dropped at the final return.
                if (e instanceof UndeliverableException) {
                    e = e.getCause();
                }
                // Network and IO failures, and SocketException as an IOException subclass, are
                // dropped silently.
                if ((e instanceof IOException) || (e instanceof SocketException)) {
                    return;
                }

                // Interruptions from cancelled blocking work are dropped.
                if (e instanceof InterruptedException) {
                    return;
                }

                // The thread's handler falls back to its thread group when none is set, so this
                // call reaches a real handler and these errors still crash.
                if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                    // forward to the thread's uncaught exception handler
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    return;
                }
                // State errors are forwarded in the same way as the previous case.
                if (e instanceof IllegalStateException) {
                    // forward to the thread's uncaught exception handler
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    return;
                }
                // Any other error type is swallowed without logging.
                return;
            }
        });
    }
}
