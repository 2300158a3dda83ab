/*
 * Returns absolute storage paths: the app's private external directory with an internal fallback,
 * and the external storage root.
 */
package hik.common.hi.framework.module.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD卡路径.
 */
public class SdCardUtils {

    /** 应用在外部存储上的私有目录，外部存储不可用时为内部files目录. */
    public static String getSdCardPrivateDirPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** 外部存储的根目录. */
    public static String getSDCardBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
