/*
 * Tests AESUtils by decrypting its output with the platform cipher, and FileUtil's time-stamped
 * names and folders, file writing and deletion, watermark bitmap decoding, and user folders under
 * the app folder. Most of the file tests work in a fresh temporary folder.
 */
package hik.business.ga.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** AESUtils and FileUtil. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /**
     * Both are 16 ASCII characters, so 16 bytes each: an AES-128 key and one AES block of IV.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesEncryptsSoTheKeyAndIvDecrypt() throws Exception {
        byte[] secret = AESUtils.encrypt("口令 secret", KEY, IV);
        // Decrypts separately with the same transformation, key and IV; getting the text back
        // shows encrypt used them.
        Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        // The Chinese text decodes as UTF-8, so encrypt must encode the content as UTF-8.
        assertEquals("口令 secret", new String(cipher.doFinal(secret), StandardCharsets.UTF_8));
    }

    @Test
    public void aesRejectsEmptyContentAndKeysOrIvsNotSixteenLong() {
        assertNull(AESUtils.encrypt("", KEY, IV));
        assertNull(AESUtils.encrypt(null, KEY, IV));
        // Lengths are checked: a 5-character key and a 17-character IV are both rejected with
        // null.
        assertNull(AESUtils.encrypt("x", "short", IV));
        assertNull(AESUtils.encrypt("x", null, IV));
        assertNull(AESUtils.encrypt("x", KEY, "0123456789abcdefX"));
    }

    @Test
    public void fileNamesCarryTheTimeToTheMillisecond() {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 7, 9, 5, 3);
        time.set(Calendar.MILLISECOND, 42);
        // After the prefix and an underscore, the calendar fields follow as year, month, day,
        // hour, minute, second and millisecond, each zero-padded, so millisecond 42 becomes 042;
        // without a calendar only the prefix remains.
        assertEquals("cam_20240307090503042", FileUtil.getFileName(time, "cam"));
        assertEquals("cam", FileUtil.getFileName(null, "cam"));
        // The no-argument form gives 14 digits plus .jpg, so it stops at seconds.
        assertTrue(FileUtil.getFileName().matches("\\d{14}\\.jpg"));
    }

    @Test
    public void createFileDirMakesTheDayFolderOnlyUnderAnExistingPath() {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 7);
        String root = tmp.getRoot().getAbsolutePath();
        // The day folder is named by year, month and day and is created under the root.
        assertEquals(new File(root, "20240307").getAbsolutePath(), FileUtil.createFileDir(root, time));
        assertTrue(new File(root, "20240307").isDirectory());
        // A root that does not exist gives null instead of creating the missing parents.
        assertNull(FileUtil.createFileDir(root + "/missing/deeper", time));
        assertEquals("", FileUtil.createFileDir("", time));
        // No calendar gives null; the one-argument form creates the folder at the given path and
        // returns its absolute path.
        assertNull(FileUtil.createFileDir(root, null));
        assertEquals(new File(root, "one").getAbsolutePath(), FileUtil.createFileDir(root + "/one"));
    }

    @Test
    public void writeDataToFileReplacesTheContentWithTheFirstBytes() throws Exception {
        File file = new File(tmp.getRoot(), "data.bin");
        assertTrue(FileUtil.writeDataToFile(file, "longer content".getBytes(), 14));
        assertTrue(FileUtil.writeDataToFile(file, "abcdef".getBytes(), 3));
        // Only abc remains, so the second write replaced the longer content rather than
        // overwriting it in place.
        assertArrayEquals("abc".getBytes(), Files.readAllBytes(file.toPath()));
        // Null data or a zero length writes nothing and returns false.
        assertFalse(FileUtil.writeDataToFile(file, null, 3));
        assertFalse(FileUtil.writeDataToFile(file, "x".getBytes(), 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWatermarkBitmapComesFromAnImageAlreadyAtItsSizeAndNotFromBadBytes() {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        // a budget of the target's own bytes decodes the image whole
        Bitmap dest = FileUtil.getWatermarkBitmap(4, 3, png.toByteArray(), png.size(), 4 * 3 * 3);
        // The decoded image keeps its 4-pixel width and red colour, so it was not scaled down.
        assertEquals(4, dest.getWidth());
        assertEquals(Color.RED, dest.getPixel(2, 1));
        // Three bytes that form no image give null instead of a bitmap.
        assertNull(FileUtil.getWatermarkBitmap(4, 3, new byte[]{1, 2, 3}, 3, 3000000));
    }

    @Test
    public void deleteDirectoryRemovesTheWholeTree() throws Exception {
        File top = tmp.newFolder("top");
        new File(top, "a/b").mkdirs();
        Files.write(new File(top, "a/b/c.txt").toPath(), "c".getBytes());
        Files.write(new File(top, "d.txt").toPath(), "d".getBytes());
        // Removes the files and nested folders, then the top folder itself.
        FileUtil.deleteDirectory(top);
        assertFalse(top.exists());
    }

    @Test
    public void userDirectoriesSitUnderTheAppFolderAndTheSavedUser() {
        android.content.Context context = AppUtil.getContext();
        // The saved user name becomes the last folder of the photo path, and the getter creates
        // that folder.
        SharePrefenceUtil.putValue(context, "SP_USER_NAME", "admin");
        String photo = FileUtil.getPictureDirPath(context);
        assertTrue(photo, photo.endsWith("/Hermes/Photo/admin"));
        assertTrue(new File(photo).isDirectory());
        // The log folder has no user part.
        assertTrue(FileUtil.getLogDirPath().endsWith("/Hermes/Log"));
    }
}
