/*
 * Implemented by each module. ModuleDispatcher calls these in module order, and enterForeground
 * and enterBackground follow the first started and the last stopped activity.
 */
package hik.common.hi.framework.module.interfaces;

import android.content.res.Configuration;

import java.util.Map;

/**
 * 模块的Application代理，由框架在Application的各生命周期中依次回调.
 */
public interface IHiApplicationDelegate {

    void onCreate();

    void receiveRemoteNotification(boolean isLaunch, Map<String, String> extras);

    void enterBackground();

    void enterForeground();

    void onTerminate();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);
}
