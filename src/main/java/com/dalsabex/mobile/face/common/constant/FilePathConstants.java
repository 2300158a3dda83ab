/*
 * Holds the module's storage root, a GAFace folder under the external storage directory, computed
 * once when the class loads.
 */
package com.dalsabex.mobile.face.common.constant;

import android.os.Environment;

import java.io.File;

public class FilePathConstants {

    /** 人脸模块在外部存储上的目录 */
    public static final String APP_BASE_DIR_NAME =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GAFace";
}
