/*
 * Singleton that reads framework switches from the private "hi_config" preferences, reading the
 * stored value afresh on each call.
 */
package hik.common.hi.core.function.config;

import android.content.Context;

import hik.common.hi.framework.manager.HiFrameworkApplication;

/**
 * 框架配置，保存在"hi_config"中.
 */
public class HiConfig {

    public static final String SP_NAME = "hi_config";

    public static final String KEY_TIME_DIFF_SWITCH = "time_diff_switch";

    private static final HiConfig INSTANCE = new HiConfig();

    public static HiConfig getInstance() {
        return INSTANCE;
    }

    /** 时差开关：按平台时区显示时间，默认关. */
    public boolean isTimeDiffSwitchOn() {
        // Needs HiFrameworkApplication.onCreate to have run, since getInstance is null before
        // then.
        return HiFrameworkApplication.getInstance()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_TIME_DIFF_SWITCH, false);
    }
}
