package com.dalsabex.mobile.face.common.camera;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsabex.mobile.face.common.R;
import com.dalsabex.mobile.face.common.bean.FaceResult;
import com.dalsabex.mobile.face.common.view.FaceConfirmActivity;
import com.dalsabex.mobile.face.detect.bean.DetectResultBean;
import com.dalsabex.mobile.face.detect.widget.DetailCardDialog;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** J14 face camera, J15 face confirm, J16 detail card: each started as another module starts it. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCameraCyclesTheFlashSwitchesAndSavesTheShotUnderItsMd5Name() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        Intent intent = new Intent(context(), CustomCameraActivity.class).putExtra("targetFilePath", tmp.getRoot().getPath());
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup().get();
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.surfaceView)).getHolder());
        Camera device = (Camera) field(camera, "mCamera");
        assertTrue(shadowOf(device).isPreviewing());

        Camera.Parameters parameters = device.getParameters();
        parameters.set("flash-mode-values", "off,on,auto");
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(parameters);
        ImageView flash = camera.findViewById(R.id.ivFlashBtn);
        int[] cycle = {R.drawable.ga_face_common_camera_flash_on, R.drawable.ga_face_common_camera_flash_auto,
                R.drawable.ga_face_common_camera_flash_off};
        for (int icon : cycle) {
            flash.performClick();
            assertEquals(icon, resId(flash));
        }

        camera.findViewById(R.id.ivCameraSwitcher).performClick();
        assertEquals(View.GONE, flash.getVisibility());
        Camera front = (Camera) field(camera, "mCamera");
        camera.mPictureCallback.onPictureTaken(jpeg(40, 30), front);
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File saved = new File(shadowOf(camera).getResultIntent().getStringExtra("targetFilePath"));
        assertTrue(saved.getName().matches("[0-9a-f]{32}"));
        assertEquals(tmp.getRoot(), saved.getParentFile());
        Bitmap shot = BitmapFactory.decodeFile(saved.getPath());
        // the front camera's shot is turned upright (270 degrees) and mirrored
        assertEquals(30, shot.getWidth());
        assertEquals(40, shot.getHeight());
    }

    private FaceConfirmActivity confirmScreen(File faceDir) throws Exception {
        File picture = tmp.newFile("picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg(120, 80));
        }
        Intent intent = new Intent(context(), FaceConfirmActivity.class)
                .putExtra("origin_image_path", picture.getPath())
                .putExtra("detect_face_dir_path", faceDir.getPath() + File.separator);
        return open(intent);
    }

    /** A face as the detector reports it: its eyes' midpoint and distance. */
    private static FaceDetector.Face face(float x, float y, float eyes) throws Exception {
        Constructor<FaceDetector.Face> constructor = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
        constructor.setAccessible(true);
        FaceDetector.Face face = constructor.newInstance(new Object[]{null});
        for (Object[] value : new Object[][]{{"mMidPointX", x}, {"mMidPointY", y}, {"mEyesDist", eyes}, {"mConfidence", 0.9f}}) {
            Field f = FaceDetector.Face.class.getDeclaredField((String) value[0]);
            f.setAccessible(true);
            f.setFloat(face, (Float) value[1]);
        }
        return face;
    }

    @Test
    public void theFirstDetectedFaceIsPreselectedAndConfirmSavesItsCrops() throws Exception {
        File faceDir = tmp.newFolder("faces");
        FaceConfirmActivity screen = confirmScreen(faceDir);
        View confirm = screen.findViewById(R.id.btnConfirm);
        assertFalse(confirm.isEnabled());
        FaceResult result = new FaceResult();
        result.faceList = Arrays.asList(face(8, 8, 3), face(22, 10, 3));
        result.inSampleSize = 1;
        result.compressBitmap = new ArrayList<>(Arrays.asList(Bitmap.createBitmap(20, 25, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(24, 30, Bitmap.Config.ARGB_8888)));
        screen.updateView(result, 1, 0, 0);
        waitFor(confirm::isEnabled);
        confirm.performClick();
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        assertTrue(new File(data.getStringExtra("detect_face_origin_path")).length() > 0);
        assertTrue(data.getStringExtra("detect_face_compress_path").startsWith(faceDir.getPath() + File.separator + "compress"));
    }

    @Test
    public void withoutAFaceTheCropTipLeadsToACropThatReturnsBothCopies() throws Exception {
        File faceDir = tmp.newFolder("faces");
        FaceConfirmActivity screen = confirmScreen(faceDir);
        View tip = screen.findViewById(R.id.rlTvCrop);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        tip.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, forResult.requestCode);
        Intent crop = forResult.intent;
        Activity cropScreen = open(crop);
        cropScreen.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(data.getStringExtra("detect_face_origin_path"));
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(new File(data.getStringExtra("detect_face_compress_path")).length() > 0);
    }

    @Test
    public void theDetailCardShowsTheDictionaryNamesAndClosesWithItsAnimation() throws Exception {
        DetectResultBean detail = new DetectResultBean();
        detail.name = "张三";
        detail.bornTime = "1990-05-01T16:00:00.000Z";
        detail.registerGender = "female";
        detail.nation = "01";
        detail.province = "330000";
        detail.city = "999999";
        Activity host = open(hik.business.ga.portal.setting.views.activity.VersionInfoActivity.class);
        DetailCardDialog card = DetailCardDialog.newInstance(50, 100, detail);
        final boolean[] closed = {false};
        card.setCallbacks(() -> closed[0] = true);
        card.show(host.getFragmentManager(), "card");
        host.getFragmentManager().executePendingTransactions();
        View view = card.getView();
        assertEquals("汉族", ((TextView) view.findViewById(R.id.tv_nation)).getText().toString());
        assertEquals("浙江省", ((TextView) view.findViewById(R.id.tv_province_city)).getText().toString());
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(format.format(new java.util.Date(641577600000L)), ((TextView) view.findViewById(R.id.tv_birth)).getText().toString());
        waitFor(() -> view.findViewById(R.id.sexRl).getVisibility() == View.VISIBLE);
        assertEquals("女", ((TextView) view.findViewById(R.id.sexTv)).getText().toString());
        view.findViewById(R.id.iv_close).performClick();
        waitFor(() -> closed[0]);
    }
}
