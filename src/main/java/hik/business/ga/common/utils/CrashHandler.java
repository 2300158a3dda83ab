/*
 * Installs a process-wide uncaught exception handler that logs the exception, writes its stack
 * trace to a timestamped crash file in the log directory, and then forwards the exception to the
 * handler that was installed before. It is a singleton and does nothing until init is called.
 */
package hik.business.ga.common.utils;

import android.content.Context;

import hik.business.ga.common.tools.log.EFLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入日志目录下的crash文件，再交给原来的处理器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a repeated init from making the handler forward to itself in an
        // endless loop.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        EFLog.e(TAG, "uncaughtException: " + ex);
        // No crash file is written when no log directory is available.
        String dir = FileUtil.getLogDirPath();
        if (dir != null) {
            // The name has second resolution and the writer does not append, so two crashes in the
            // same second share one file.
            String name = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".txt";
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
                ex.printStackTrace(writer);
            } catch (Exception e) {
                EFLog.e(TAG, "write crash file failed: " + e);
            }
        }
        // Without a previous handler the exception goes no further than this method.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
