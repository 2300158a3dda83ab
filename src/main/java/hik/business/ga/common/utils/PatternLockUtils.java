/*
 * Stores, per user, whether gesture login is on and the gesture itself in the shared settings
 * file, under a fixed prefix followed by the user name. A gesture is saved as its cell numbers
 * joined by commas, and checkPattern splits that text back into integers to compare with a newly
 * drawn gesture in order.
 */
package hik.business.ga.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个用户的手势密码：是否启用手势登录，以及保存的手势（格子序号）.
 */
public class PatternLockUtils {

    private static final String KEY_USED = "PATTERN_USED_";

    private static final String KEY_PATTERN = "PATTERN_";

    public static boolean isPatternUsed(Context context, String user) {
        // A user who never set the flag counts as not using gesture login.
        return SharePrefenceUtil.getValue(context, KEY_USED + user, false);
    }

    public static void setPatternUsed(Context context, String user, boolean used) {
        SharePrefenceUtil.putValue(context, KEY_USED + user, used);
    }

    public static boolean hasPattern(Context context, String user) {
        return !TextUtils.isEmpty(SharePrefenceUtil.getValue(context, KEY_PATTERN + user, ""));
    }

    public static void savePattern(Context context, String user, List<Integer> pattern) {
        // A gesture [0, 4, 8] is stored as "0,4,8".
        SharePrefenceUtil.putValue(context, KEY_PATTERN + user, TextUtils.join(",", pattern));
    }

    public static void clearPattern(Context context, String user) {
        // Clearing writes an empty string instead of removing the key; hasPattern and checkPattern
        // read empty as no gesture.
        SharePrefenceUtil.putValue(context, KEY_PATTERN + user, "");
    }

    /** 手势是否与保存的一致. */
    public static boolean checkPattern(Context context, String user, List<Integer> pattern) {
        List<Integer> saved = new ArrayList<>();
        String value = SharePrefenceUtil.getValue(context, KEY_PATTERN + user, "");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (String cell : value.split(",")) {
            saved.add(Integer.valueOf(cell));
        }
        // List equality is ordered, so the same cells drawn in another order do not match, and a
        // null pattern never matches.
        return saved.equals(pattern);
    }
}
