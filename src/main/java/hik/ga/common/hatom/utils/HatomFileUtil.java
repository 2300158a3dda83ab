package hik.ga.common.hatom.utils;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CordovaInterface;

/**
 * web应用用到的文件操作；url可以是路径、file://、file:///android_asset/或content://.
 */
public class HatomFileUtil {

    private static final String FILE_SCHEME = "file://";

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean isDirExist(String path) {
        // Gives false both for a missing path and for a path that is a regular file.
        return new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        // mkdirs also creates missing parent folders; it returns false when the folder already
        // exists.
        return new File(path).mkdirs();
    }

    /** url指向的已有文件，没有时为null. */
    public static File createFile(String url) {
        File file = new File(url.startsWith(FILE_SCHEME) ? Uri.parse(url).getPath() : url);
        return file.isFile() ? file : null;
    }

    /** url指向的文件内容，打不开时为null. */
    public static InputStream getInputStreamByFile(String url, CordovaInterface cordova) {
        try {
            if (url.startsWith(ASSET_PREFIX)) {
                return cordova.getActivity().getAssets().open(url.substring(ASSET_PREFIX.length()));
            }
            if (url.startsWith("content://")) {
                return cordova.getActivity().getContentResolver().openInputStream(Uri.parse(url));
            }
            File file = createFile(url);
            return file == null ? null : new FileInputStream(file);
        } catch (IOException e) {
            // A missing asset or unreadable content URI raises FileNotFoundException, an
            // IOException, so it ends here as null too.
            return null;
        }
    }

    /** 读完并关闭流，返回其内容的Base64（不换行）. */
    public static String fileToBase64(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in 8 KB chunks until read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // Closing in finally releases the stream even when a read fails, so the caller must
            // not use it afterwards.
            in.close();
        }
    }
}
