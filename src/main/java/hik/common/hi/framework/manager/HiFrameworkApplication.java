/*
 * Application subclass that records itself as the shared instance, starts tracking activities,
 * loads the modules and forwards onCreate to them through the ModuleDispatcher. The later
 * application callbacks go to the same dispatcher. The activity callbacks turn a count of started
 * activities into enterForeground and enterBackground events.
 */
package hik.common.hi.framework.manager;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 框架的Application：加载所有模块，并把Application的生命周期和前后台切换分发给各模块.
 */
public class HiFrameworkApplication extends Application {

    private static HiFrameworkApplication instance;

    /**
     * 存活的Activity，按创建顺序。登录模块通过反射按字段名 "e" 读取它.
     */
    private ArrayList<Activity> e = new ArrayList<>();

    /**
     * Counts started minus stopped activities. Switching from activity A to B starts B before
     * stopping A, so the count goes 1, 2, 1 and no background event fires; only the steps from 0
     * to 1 and from 1 back to 0 reach the dispatcher.
     */
    private int startedActivityCount = 0;

    public static HiFrameworkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the modules load, so code called from here on, such as HiConfig, can reach
        // getInstance.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                e.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                if (startedActivityCount == 1 && getDispatcher() != null) {
                    getDispatcher().enterForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (startedActivityCount == 0 && getDispatcher() != null) {
                    getDispatcher().enterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                e.remove(activity);
            }
        });
        HiModuleManager.getInstance().loadModules();
        // Uses the dispatcher without a null check, so loadModules must have produced it; the
        // activity callbacks above do check for null.
        getDispatcher().onCreate();
    }

    /** 关闭除cls之外的所有Activity. */
    public void killAllActivityExcept(Class<?> cls) {
        // Walks a copy because finishing leads to onActivityDestroyed, which removes entries from
        // e. Only exact class matches survive: a subclass of cls is finished, and a null cls
        // finishes every activity.
        for (Activity activity : new ArrayList<>(e)) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        getDispatcher().onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDispatcher().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        getDispatcher().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        getDispatcher().onTrimMemory(level);
    }

    private ModuleDispatcher getDispatcher() {
        return HiModuleManager.getInstance().getDispatcher();
    }
}
