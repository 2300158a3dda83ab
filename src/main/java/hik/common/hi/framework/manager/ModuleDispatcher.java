/*
 * Sends each application event to a list of module delegates, calling them one after another in
 * list order on the caller's thread. HiFrameworkApplication drives it from its lifecycle and
 * activity callbacks, and receiveRemoteNotification is forwarded the same way.
 */
package hik.common.hi.framework.manager;

import android.content.res.Configuration;

import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;

import java.util.List;
import java.util.Map;

/**
 * 把Application的生命周期按模块加载顺序分发给每个模块的Application代理.
 */
public class ModuleDispatcher {

    private final List<IHiApplicationDelegate> delegates;

    public ModuleDispatcher(List<IHiApplicationDelegate> delegates) {
        // Keeps the caller's list itself, so later changes to that list change who receives
        // events.
        this.delegates = delegates;
    }

    public void onCreate() {
        // An exception from one delegate is not caught, so the delegates after it miss that event;
        // the same holds for every method here.
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onCreate();
        }
    }

    public void receiveRemoteNotification(boolean isRunning, Map<String, String> message) {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.receiveRemoteNotification(isRunning, message);
        }
    }

    public void enterBackground() {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.enterBackground();
        }
    }

    public void enterForeground() {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.enterForeground();
        }
    }

    public void onTerminate() {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onTerminate();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    public void onLowMemory() {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onLowMemory();
        }
    }

    public void onTrimMemory(int level) {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }
}
