/*
 * Reads and writes string, boolean and int settings in one private SharedPreferences file, fetched
 * from the given Context on every call.
 */
package hik.business.ga.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，存于一个SharedPreferences文件.
 */
public class SharePrefenceUtil {

    private static final String SP_NAME = "ga_config";

    private static SharedPreferences sp(Context context) {
        // Every overload goes through here, so all keys from all callers share the ga_config file,
        // which MODE_PRIVATE keeps to this app.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        // getBoolean throws ClassCastException if the key was stored with another type, which
        // matters because all callers share one file.
        return sp(context).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value but a crash right after may lose it.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
