/*
 * Drives the face camera screen, the face confirm screen and the detail card through their public
 * entry points in Robolectric. The tests use a synthetic 40x30 JPEG whose red quadrant shows how
 * each screen turned or cropped it. Helpers register a back and a front camera, open the camera
 * screen, feed it a shot through its picture callback, and read the saved file back. Private
 * fields are reached by reflection, and native graphics mode keeps real pixels so the colour
 * checks work.
 */
package com.dalsabex.mobile.face.common.camera;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.waitFor;

import hik.business.ga.testsupport.TestPlatform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.mobile.face.common.R;
import com.dalsabex.mobile.face.common.constant.FilePathConstants;
import com.dalsabex.mobile.face.common.view.FaceConfirmActivity;
import com.dalsabex.mobile.face.detect.bean.DetectResultBean;
import com.dalsabex.mobile.face.detect.widget.DetailCardDialog;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;

/** The face camera, the face confirm screen and the detail card, each started as another module starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest {

    /**
     * Each test gets a fresh folder; the camera saves its shots here and the confirm screen reads
     * its picture from here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a parent
        // class would not be found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static int resId(ImageView view) {
        // Returns the resource id the current drawable was created from, so icons can be compared
        // by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A 40x30 JPEG, blue with a red top-left quadrant. */
    private static byte[] shot() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x 0 to 20 and y 0 to 15 of the 40x30 image; quality 100 keeps the colours
        // close to pure for the thresholds in isRed.
        new Canvas(picture).drawRect(0, 0, 20, 15, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private CustomCameraActivity camera() {
        // Registers camera 0 as back-facing and camera 1 as front-facing, so the screen has both
        // to switch between.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // targetFilePath names the folder to save into; the result intent returns the same extra
        // pointing at the saved file.
        Intent intent = new Intent(context(), CustomCameraActivity.class).putExtra("targetFilePath", tmp.getRoot().getPath());
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup().get();
        // surfaceCreated is called by hand so the camera is open and previewing before the test
        // continues.
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder());
        return camera;
    }

    /** The camera delivers the shot; the screen saves it under its MD5 name and returns its path. */
    private Bitmap takeShot(CustomCameraActivity camera) throws Exception {
        // Calls the picture callback as the device would, passing the synthetic JPEG and the
        // screen's own camera.
        camera.mPictureCallback.onPictureTaken(shot(), (Camera) field(camera, "mCamera"));
        // The result is read only after the screen has finished, since that is when the saved path
        // is set.
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File saved = new File(shadowOf(camera).getResultIntent().getStringExtra("targetFilePath"));
        assertTrue(saved.getName().matches("[0-9a-f]{32}"));
        assertEquals(tmp.getRoot(), saved.getParentFile());
        return BitmapFactory.decodeFile(saved.getPath());
    }

    private static boolean isRed(Bitmap bitmap, int x, int y) {
        // The thresholds allow for JPEG colour drift: red above 200 with blue below 60 tells the
        // red quadrant from the blue rest.
        return Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 60;
    }

    @Test
    public void theBackCameraTurnsTheShotUprightAndTheFrontOneAlsoMirrorsIt() throws Exception {
        CustomCameraActivity back = camera();
        assertTrue(shadowOf((Camera) field(back, "mCamera")).isPreviewing());
        // a second tap within a second takes no second picture
        int dialogs = ShadowDialog.getShownDialogs().size();
        back.findViewById(R.id.btnTakePhoto).performClick();
        back.findViewById(R.id.btnTakePhoto).performClick();
        // Only one new dialog appeared, the one shown by the first tap.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // For the back camera, a 40x30 shot comes back 30 wide and 40 tall. A clockwise quarter
        // turn moves red columns 0-20 to rows 0-20 and red rows 0-15 to columns 14-29, so (25,5)
        // is red; a counter-clockwise turn would leave that pixel blue.
        Bitmap upright = takeShot(back);
        assertEquals(30, upright.getWidth());
        assertEquals(40, upright.getHeight());
        assertTrue(isRed(upright, 25, 5));

        CustomCameraActivity front = camera();
        front.findViewById(R.id.ivCameraSwitcher).performClick();
        // Switching to the front camera hides the flash button.
        assertEquals(View.GONE, front.findViewById(R.id.ivFlashBtn).getVisibility());
        // For the front camera, the same turn is followed by a flip that moves the red block to
        // rows 19-39, columns 14-29, so (25,35) is red where the back shot is blue.
        assertTrue(isRed(takeShot(front), 25, 35));

        // with no camera open the shutter takes nothing
        CustomCameraActivity noCamera = Robolectric.buildActivity(CustomCameraActivity.class).setup().get();
        // This screen has no intent extra and no surfaceCreated call, so no camera is open; the
        // tap must not finish the screen.
        noCamera.findViewById(R.id.btnTakePhoto).performClick();
        assertFalse(noCamera.isFinishing());
    }

    @Test
    public void theFlashCyclesOnAutoOff() throws Exception {
        CustomCameraActivity camera = camera();
        Camera device = (Camera) field(camera, "mCamera");
        Camera.Parameters parameters = device.getParameters();
        // The supported list is set before any click, so the screen cycles among these three
        // values starting from off.
        parameters.set("flash-mode-values", "off,on,auto");
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(parameters);
        ImageView flash = camera.findViewById(R.id.ivFlashBtn);
        int[] cycle = {R.drawable.ga_face_common_camera_flash_on, R.drawable.ga_face_common_camera_flash_auto,
                R.drawable.ga_face_common_camera_flash_off};
        // Each click advances off, on, auto and back to off, so three clicks go round the whole
        // cycle.
        for (int icon : cycle) {
            flash.performClick();
            assertEquals(icon, resId(flash));
        }
    }

    private FaceConfirmActivity confirmScreen(File faceDir) throws Exception {
        // Writes the synthetic JPEG as the picture to confirm; the face folder path is passed
        // ending in a separator.
        File picture = tmp.newFile("picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(shot());
        }
        Intent intent = new Intent(context(), FaceConfirmActivity.class)
                .putExtra("origin_image_path", picture.getPath())
                .putExtra("detect_face_dir_path", faceDir.getPath() + File.separator);
        return open(intent);
    }

    @Test
    public void withoutAFaceTheCropTipLeadsToACropThatReturnsBothCopies() throws Exception {
        File faceDir = tmp.newFolder("faces");
        FaceConfirmActivity screen = confirmScreen(faceDir);
        View tip = screen.findViewById(R.id.rlTvCrop);
        // Waits for the crop tip, which is offered when no face is found, before looking at the
        // detection results.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        // Robolectric's FaceDetector finds no face: nothing to pick, confirm stays off
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.btnConfirm).isEnabled());
        // Exactly one non-empty file lands in the image cache folder under the app base folder.
        File[] cache = new File(FilePathConstants.APP_BASE_DIR_NAME, "ImageCacheDir").listFiles();
        assertTrue(cache.length == 1 && cache[0].length() > 0);
        // a small picture is searched for faces at its full size
        assertEquals(40, BitmapFactory.decodeFile(cache[0].getPath()).getWidth());
        // two overlapping loads leave no waiting dialog once loading stops
        screen.startLoading();
        screen.startLoading();
        // One stop after two starts must be enough; every dialog shown so far has to be closed
        // afterwards.
        screen.stopLoading();
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        // The tip starts the crop screen for a result with UCrop's request code; the test opens
        // that intent itself.
        tip.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, forResult.requestCode);
        Intent crop = forResult.intent;
        Activity cropScreen = open(crop);
        // Clicking button1 confirms the crop; the result intent carries the output file URI.
        cropScreen.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        File output = new File(UCrop.getOutput(cropped).getPath());
        // Keeps the real crop so it can be restored after the size check.
        byte[] croppedBytes = java.nio.file.Files.readAllBytes(output.toPath());
        // a crop over 8 MB is refused
        java.nio.file.Files.write(output.toPath(), new byte[8 * 1024 * 1024 + 1]);
        // 8 × 1024 × 1024 + 1 is 8,388,609 bytes, one byte past 8 MB, so the same crop result now
        // only brings the too-big toast and the screen stays open.
        assertEquals(screen.getString(R.string.ga_face_common_pic_to_big),
                TestPlatform.toastAfter(() -> shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped)));
        assertFalse(screen.isFinishing());
        java.nio.file.Files.write(output.toPath(), croppedBytes);
        // With the real bytes back, the same result is accepted and the screen finishes with both
        // copies.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        Bitmap square = BitmapFactory.decodeFile(data.getStringExtra("detect_face_origin_path"));
        // The original copy is a 30x30 square, the shorter side of the 40x30 picture.
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
        // The compressed copy only has to exist and hold some bytes.
        assertTrue(new File(data.getStringExtra("detect_face_compress_path")).length() > 0);
    }

    @Test
    public void theDetailCardShowsTheDictionaryNamesAndClosesWithItsAnimation() throws Exception {
        DetectResultBean detail = new DetectResultBean();
        detail.name = "张三";
        detail.bornTime = "1990-05-01T16:00:00.000Z";
        detail.registerGender = "female";
        // Nation and province are codes the card turns into the names asserted below; the city
        // code adds nothing, since the province-and-city text holds the province alone.
        detail.nation = "01";
        detail.province = "330000";
        detail.city = "999999";
        // Any activity can host the card; this one is used only for its fragment manager.
        Activity host = open(hik.business.ga.portal.setting.views.activity.VersionInfoActivity.class);
        DetailCardDialog card = DetailCardDialog.newInstance(50, 100, detail);
        final boolean[] closed = {false};
        // The callback sets the flag, so the test can wait for the close to finish.
        card.setCallbacks(() -> closed[0] = true);
        card.show(host.getFragmentManager(), "card");
        // Running the pending transactions makes show take effect at once, so getView returns the
        // card's view.
        host.getFragmentManager().executePendingTransactions();
        View view = card.getView();
        // the lookups run while the waiting dialog shows; the card is filled once they are done
        android.app.Dialog waiting = (android.app.Dialog) field(card, "dialog");
        assertTrue(waiting.isShowing());
        waitFor(() -> !waiting.isShowing());
        assertEquals("汉族", ((TextView) view.findViewById(R.id.tv_nation)).getText().toString());
        assertEquals("浙江省", ((TextView) view.findViewById(R.id.tv_province_city)).getText().toString());
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 641577600000 ms is the same instant as bornTime, so the card shows that instant in the
        // local time zone with this pattern.
        assertEquals(format.format(new java.util.Date(641577600000L)), ((TextView) view.findViewById(R.id.tv_birth)).getText().toString());
        // The test waits for the gender row to become visible before reading it; female shows as
        // 女.
        waitFor(() -> view.findViewById(R.id.sexRl).getVisibility() == View.VISIBLE);
        assertEquals("女", ((TextView) view.findViewById(R.id.sexTv)).getText().toString());
        // Closing runs the animation first, so the test waits for the callback instead of checking
        // it at once.
        view.findViewById(R.id.iv_close).performClick();
        waitFor(() -> closed[0]);
    }
}
