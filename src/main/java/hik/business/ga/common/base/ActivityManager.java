/*
 * Singleton list of activities, filled by BaseActivity.onCreate and pruned in onDestroy, so
 * entries stay in creation order.
 */
package hik.business.ga.common.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity（按打开顺序）.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getActivityManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭除最后打开的之外的所有Activity. */
    public void clearOtherActivity() {
        // Starting at size-2 spares the newest entry, and with zero or one entry nothing runs.
        // Finished entries leave the list later in onDestroy, not inside this loop.
        for (int i = activities.size() - 2; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
