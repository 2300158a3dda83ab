/*
 * Sends debug and error messages to logcat and, once log2File has turned file output on with a
 * directory, also appends each one as a timestamped line to a per-day text file there. Both
 * settings are static and shared by all callers, and write is synchronized so only one thread
 * appends at a time.
 */
package hik.business.ga.common.tools.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到logcat，打开写文件开关后同时追加到日志目录下当天的文件中.
 */
public class EFLog {

    private static boolean log2File = false;

    private static String logDir = null;

    /**
     * 设置是否写日志文件.
     *
     * @param isLog2File 是否写文件
     * @param dir        日志目录
     */
    public static void log2File(boolean isLog2File, String dir) {
        // Both values take effect on the next write; passing false or a null dir stops file output
        // without touching existing files.
        log2File = isLog2File;
        logDir = dir;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (!log2File || logDir == null) {
            return;
        }
        Date now = new Date();
        // The day stamp picks the file name, so a new file starts when the local date changes.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(now);
        File dir = new File(logDir);
        // The mkdirs result is ignored; if the directory cannot be created, opening the writer
        // fails and the error only reaches logcat.
        dir.mkdirs();
        // True opens in append mode, so lines written earlier that day are kept.
        try (FileWriter writer = new FileWriter(new File(dir, "log_" + day + ".txt"), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("EFLog", "write log file failed: " + e);
        }
    }
}
