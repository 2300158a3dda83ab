/*
 * Keeps only the latest error, formatted as module:code:desc and logged. For example, ("video", 5,
 * "timeout") gives "video:5:timeout".
 */
package hik.common.hi.framework.manager;

import hik.common.hi.framework.module.utils.HiFrameworkLog;

/**
 * 记录框架的最后一个错误.
 */
public class HiErrorManager {

    private static String lastError = "";

    public static void setLastError(String module, int code, String desc) {
        lastError = module + ":" + code + ":" + desc;
        HiFrameworkLog.d("c-hi-framework", "error " + lastError);
    }
}
