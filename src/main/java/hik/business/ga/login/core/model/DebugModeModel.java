/*
 * Persists the debug switch in shared preferences and switches file logging on or off at the same
 * moment, so the setting takes effect now and is also remembered.
 */
package hik.business.ga.login.core.model;

import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.FileUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;

/**
 * 调试模式：打开后日志写入文件（"SP_LOG2FILE"，启动时由ApplicationDelegate读取）.
 */
public class DebugModeModel {

    private static final String SP_LOG2FILE = "SP_LOG2FILE";

    public boolean isDebugMode() {
        return SharePrefenceUtil.getValue(AppUtil.getContext(), SP_LOG2FILE, false);
    }

    /**
     * Saves the flag first, then points EFLog at the log directory; isDebugMode reads the flag
     * back and defaults to false.
     */
    public void setDebugMode(boolean debugMode) {
        SharePrefenceUtil.putValue(AppUtil.getContext(), SP_LOG2FILE, debugMode);
        EFLog.log2File(debugMode, FileUtil.getLogDirPath());
    }
}
