/*
 * Builds per-user storage directories under the external storage root and creates them on demand.
 * It also names files by timestamp, writes byte arrays and streams to files, redraws image data at
 * a fixed size over a white background, and deletes files or directory trees. Each directory
 * getter joins the storage root, the real_name_dir string resource and a fixed subfolder; four of
 * the six then add the user name saved under SP_USER_NAME. writeDataToSDCard places its database
 * copy in the directory from getDataBaseDirPath. Most failures are logged or printed rather than
 * thrown, so callers must check for null, empty or false results.
 */
package hik.business.ga.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import hik.business.ga.common.R;
import hik.business.ga.common.tools.log.EFLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 文件操作类
 */
public class FileUtil {
    /**
     * File name of the database copy that writeDataToSDCard writes inside the getDataBaseDirPath
     * directory.
     */
    public final static String IVMS_8200_DATABASE_DB = "iVMS_8200_database.db";

    private static final String TAG = "FileUtil";

    /**
     * 获取消息图片路径
     */
    public static String getMessageImageFileDirPath(Context context) {

        try {
            // The resource string comes from AppUtil's context, but the user name comes from the
            // context passed in. The name defaults to "", so with no stored user the path ends at
            // the shared iVMS_8200_message folder.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + AppUtil.getContext().getResources().getString(R.string.real_name_dir) + File.separator +
                    "Message" + File.separator + "iVMS_8200_message" + File.separator +
                    SharePrefenceUtil.getValue(context, "SP_USER_NAME", ""));
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {
                    EFLog.d(TAG, "SDFolder.mkdir success");
                }

                // Once mkdirs has made the directory the path exists, so createNewFile returns
                // false; its success log can only fire when mkdirs did not create the path.
                if (mediaStorageDir.createNewFile()) {
                    EFLog.d(TAG, "SDFolder.createNewFile success");
                }
            }

            // The path is returned whether or not creation succeeded; only an IOException or
            // NullPointerException leads to the null below.
            return mediaStorageDir.getAbsolutePath();

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取日志路径
     */
    public static String getLogDirPath() {

        try {
            // Has no user-name segment, so every user shares this log directory.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + AppUtil.getContext().getResources().getString(R.string.real_name_dir) + File.separator +
                    "Log");
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {
                    EFLog.d(TAG, "SDFolder.mkdir success");
                }

                if (mediaStorageDir.createNewFile()) {
                    EFLog.d(TAG, "SDFolder.createNewFile success");
                }
            }

            return mediaStorageDir.getAbsolutePath();

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取网络缓存路径
     */
    public static File getNetCacheDirPath() {

        try {
            // Unlike its siblings, this returns the File itself rather than its path string. Null
            // is still returned on a caught exception.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + AppUtil.getContext().getResources().getString(R.string.real_name_dir) + File.separator +
                    "data" + File.separator + "NetCache");
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {
                    EFLog.d(TAG, "SDFolder.mkdir success");
                }

                if (mediaStorageDir.createNewFile()) {
                    EFLog.d(TAG, "SDFolder.createNewFile success");
                }
            }

            return mediaStorageDir;

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取数据存储路径
     *
     * @param context
     * @return
     */
    public static String getDataBaseDirPath(Context context) {

        try {
            // Resolves the resource through the passed context rather than AppUtil's, so a null
            // context ends in the caught NullPointerException and a null result.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + context.getResources().getString(R.string.real_name_dir) + File.separator +
                    "Database" + File.separator + "VideoPlugin" + File.separator +
                    SharePrefenceUtil.getValue(context, "SP_USER_NAME", ""));
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {
                    EFLog.d(TAG, "SDFolder.mkdir success");
                }

                if (mediaStorageDir.createNewFile()) {
                    EFLog.d(TAG, "SDFolder.createNewFile success");
                }
            }

            return mediaStorageDir.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取图片文件夹路径
     */
    public static String getPictureDirPath(Context context) {

        try {
            // Same layout as the video getter, with "Photo" in place of "Video"; each user gets a
            // separate folder.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + AppUtil.getContext().getResources().getString(R.string.real_name_dir) + File.separator +
                    "Photo" + File.separator + SharePrefenceUtil.getValue(context, "SP_USER_NAME", ""));
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {
                    EFLog.d(TAG, "SDFolder.mkdir success");
                }

                if (mediaStorageDir.createNewFile()) {
                    EFLog.d(TAG, "SDFolder.createNewFile success");
                }
            }

            return mediaStorageDir.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取视频文件夹路径
     */
    public static String getVideoDirPath(Context context) {

        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + AppUtil.getContext().getResources().getString(R.string.real_name_dir) + File.separator +
                    "Video" + File.separator + SharePrefenceUtil.getValue(context, "SP_USER_NAME", ""));
            if (!mediaStorageDir.exists()) {
                if (mediaStorageDir.mkdirs()) {
                    EFLog.d(TAG, "SDFolder.mkdir success");
                }

                if (mediaStorageDir.createNewFile()) {
                    EFLog.d(TAG, "SDFolder.createNewFile success");
                }
            }

            return mediaStorageDir.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getFileName() {

        // Yields fourteen digits (year, month, day, hour, minute, second) plus ".jpg". Two calls
        // within the same second produce the same name.
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return format.format(date) + ".jpg";
    }

    public static String getFileName(Calendar time, String deviceName) {
        if (time == null) {
            // With no time, the device name is returned alone, without the underscore.
            return deviceName;
        } else {
            // Calendar.MONTH counts from zero, hence the +1. Milliseconds are padded to three
            // digits, so a time of 9:05:07.042 contributes "090507042" after the date digits.
            String timeStr = String.format("%04d%02d%02d%02d%02d%02d%03d",
                    time.get(Calendar.YEAR),
                    time.get(Calendar.MONTH) + 1,
                    time.get(Calendar.DATE),
                    time.get(Calendar.HOUR_OF_DAY),
                    time.get(Calendar.MINUTE),
                    time.get(Calendar.SECOND),
                    time.get(Calendar.MILLISECOND));
            return deviceName + "_" + timeStr;
        }
    }

    /**
     * 生成时间相关文件夹路径
     */
    public static String createFileDir(String path, Calendar time) {
        String filePath = null;

        // An empty or null path gives "", while a null time below gives null, so callers must
        // treat both as failure.
        if (path == null || path.equals("")) {
            EFLog.e(TAG, "createFileDir() fail path is null");
            return "";
        }

        if (time == null) {
            EFLog.e(TAG, "createFileDir() fail time  is null");
            return filePath;
        }

        try {
            int year = time.get(Calendar.YEAR);
            // Month and day are zero-padded to two digits: month 3 and day 7 append "0307" after
            // the year, giving a yyyyMMdd folder name.
            int month = time.get(Calendar.MONTH) + 1;
            int day = time.get(Calendar.DAY_OF_MONTH);

            StringBuffer sb = new StringBuffer();
            sb.append(year);
            if (month > 9) {
                sb.append(month);
            } else {
                sb.append("0" + month);
            }

            if (day > 9) {
                sb.append(day);
            } else {
                sb.append("0" + day);
            }


            // mkdir creates only the last level, so path must already exist as a directory. An
            // existing entry of that name is accepted as is, even if it is a plain file.
            File tempFile = new File(path + File.separator + sb);

            if (!tempFile.exists()) {
                if (tempFile.mkdir()) {
                    filePath = tempFile.getAbsolutePath();
                } else {
                    EFLog.e(TAG, "createFileDir() fail tempFile makedir fail");
                    filePath = null;
                }
            } else {
                filePath = tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EFLog.e(TAG, "createFileDir() fail:" + e.toString());
            // An exception yields "" while a failed mkdir yields null; both mean no usable
            // directory.
            filePath = "";
        }

        return filePath;
    }

    /**
     * 生成文件夹路径
     */
    public static String createFileDir(String path) {
        String filePath = null;

        if (path == null || path.equals("")) {
            EFLog.e(TAG, "createFileDir() fail path is null");
            return "";
        }

        try {

            // As above, only a single level is created and an existing entry is returned
            // unchanged.
            File tempFile = new File(path);

            if (!tempFile.exists()) {
                if (tempFile.mkdir()) {
                    filePath = tempFile.getAbsolutePath();
                } else {
                    EFLog.e(TAG, "createFileDir() fail tempFile makedir fail");
                    filePath = null;
                }
            } else {
                filePath = tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EFLog.e(TAG, "createFileDir() fail:" + e.toString());
            filePath = "";
        }

        return filePath;
    }

    /**
     * 将数据写入文件
     */
    public static boolean writeDataToFile(File file, byte[] data, int size) {

        // size must not exceed data.length: write would then throw IndexOutOfBoundsException,
        // which neither catch below handles.
        if (data == null || size <= 0) {
            return false;
        }

        if (file == null) {
            return false;
        }


        FileOutputStream fileOutputStream = null;
        try {

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return false;
                }
            }

            // Opening the stream truncates any existing file, so the file ends up holding exactly
            // the first size bytes.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data, 0, size);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    // The stream may already have been closed in the try block; closing a
                    // FileOutputStream again has no effect.
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileOutputStream = null;
            }
        }

        try {
            // Adds a fixed 50 ms pause after every successful write. If the thread is interrupted
            // the method reports false, even though the data is already on disk.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 根据图片数据获得处理过的位图
     */
    public static Bitmap getWatermarkBitmap(int width, int height, byte[] data, int size, int maxSize) {


        // Only data.length is checked; decoding below reads size bytes, so size must be within the
        // array.
        if (data == null || data.length <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size is |sqrt(maxSize / (width*height*3)) - 0.5| truncated to int. For example,
        // maxSize 1200000 with 200x200 gives sqrt(10) ≈ 3.162, then 2.662, so inSampleSize is 2.
        // Values below 1 are treated as 1 by the decoder.
        double scale = Math.sqrt(maxSize / (width * height * 3.0));
        double s = scale - 0.5;
        if (s < 0) {
            s = -s;
        }

        options.inSampleSize = (int) s;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size, options);
        if (bitmap == null) {
            return null;
        }

        // The scaled copy must be made before the decoded source is recycled below, since
        // recycling first would leave nothing to scale from. At the target size already, the
        // scaler hands back the source itself, which is then kept.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        // The source is recycled only when the scaler made a new bitmap, so a returned same-size
        // source stays usable.
        if (bitmap != scaled && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        if (scaled == null) {
            return null;
        }

        int posX = 0;
        int posY = 0;

        // posX and posY are zero, so the destination is exactly width by height, using the 16-bit
        // ARGB_4444 format.
        Bitmap dest = Bitmap.createBitmap(width + posX, height + posY, Bitmap.Config.ARGB_4444);

        if (dest == null) {
            if (scaled != null && !scaled.isRecycled()) {
                scaled.recycle();
                scaled = null;
            }
            return null;
        }

        Canvas canvas = new Canvas(dest);
        // The white fill shows through any transparent pixels of the scaled image, so the result
        // has no see-through areas.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(scaled, 0, 0, null);
        // The save/restore pair brackets no drawing, so the canvas state is unchanged.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();


        return dest;

    }

    public static void removeFile(File file) {
        if (file == null) {
            return;
        }

        if (file.exists()) {
            try {
                // The boolean result of delete is ignored, so a file that could not be removed
                // goes unreported.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写数据到SD卡上
     * @param is
     * @param context
     */
    public static void writeDataToSDCard(InputStream is, Context context) {
        // When the directory cannot be resolved, nothing is written and the input stream is left
        // open for the caller.
        String dbPathStr = getDataBaseDirPath(context.getApplicationContext());
        if (!TextUtils.isEmpty(dbPathStr)) {
            String dbFilePath = dbPathStr + File.separator + IVMS_8200_DATABASE_DB;
            byte[] buffer = new byte[1024];
            BufferedOutputStream bos = null;
            try {
                File dataBaseFile = new File(dbFilePath);
                // Overwrites any existing database copy from the start.
                bos = new BufferedOutputStream(new FileOutputStream(dataBaseFile));
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                int i = is.read(buffer);
                while (i != -1) {
                    bos.write(buffer, 0, i);
                    i = is.read(buffer);
                }
                bos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                EFLog.e(TAG, "writeDataToSDCard() IVMS_5060_DATABASE_DB write fail:" + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                EFLog.e(TAG, "writeDataToSDCard() IVMS_5060_DATABASE_DB write fail:" + e.toString());
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    // The input stream is closed here on every path that reaches the try, so
                    // callers must not reuse it.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取app缓存根目录，有sd卡的话优先选择sd卡上的
     * @param context
     * @return
     */
    public static File getAppFileDir(Context context) {
        String state = Environment.getExternalStorageState();
        // Uses the app-specific external files directory only while external storage is mounted;
        // otherwise falls back to internal app storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return context.getExternalFilesDir(null);
        }
        return context.getFilesDir();
    }

    /**
     * 删除目录
     *
     * @param file
     */
    public static void deleteDirectory(File file) {
        // A path that does not exist is not a file, so it takes the directory branch: list gives
        // null and the final delete simply fails. A null file throws NullPointerException.
        if (file.isFile()) {  //构成递归的条件,必须有一个明确的跳出条件
            file.delete();
        } else {
            // list() 在目录不存在或不可读时返回 null
            String[] childFiles = file.list();
            if (childFiles != null) {
                for (String childFile : childFiles) {
                    // Recursion depth follows the depth of the tree; children are emptied before
                    // their parent is deleted below.
                    deleteDirectory(new File(file.getAbsolutePath() + "/" + childFile));
                }
            }
            // Runs after the children are gone, since deleting a non-empty directory fails.
            file.delete();
        }
    }
}
