/*
 * File helpers: createFile prepares a path for writing without throwing, and renameFile gives a
 * file a new name in the same folder.
 */
package com.dalsabex.mobile.face.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** 建好上级目录并创建文件（已有时保留），返回该文件. */
    public static File createFile(String path) {
        File file = new File(path);
        // The result of mkdirs is ignored; any failure shows up only when the file is opened.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** 在同一目录下改名. */
    public static boolean renameFile(String path, String newName) {
        File file = new File(path);
        return file.renameTo(new File(file.getParentFile(), newName));
    }
}
