/*
 * Drives the app by hand rather than checking it: it starts a PlatformServer from its data file,
 * takes the Application that Robolectric built from the manifest, and walks from the launcher
 * activity through each activity the previous one started, up to five screens. For every screen,
 * show prints the visible texts of its view tree and renders the decor view at 480 by 800 into a
 * PNG under target/screens/. The walk ends early when an activity starts nothing, and the server
 * is stopped after it.
 */
package hik.business.ga.hermes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.platform.PlatformServer;

/**
 * The app's start for a person, not a test (no asserts; surefire does not pick it up by name):
 * starts the platform stand-in, lets Robolectric create the Application from the manifest, opens
 * the launcher activity and follows each screen it opens, printing what it shows and saving a
 * picture of it under target/screens/. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer platform = PlatformServer.fromFile(PlatformServer.DATA_FILE);
        // Integer.getInteger yields 0 when the platform.port property is unset; the printed value
        // is what start returns, which the message offers as the address for the login screen.
        System.out.println("platform stand-in at " + platform.start(Integer.getInteger("platform.port", 0))
                + " (the address to type in the login screen's server field)");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Up to five screens; intent turns null once an activity starts nothing, which ends the
        // walk early.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, so the view tree holds
            // its texts before show reads it.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            show(screen, activity);
            // The intent this activity started during setup becomes the input of the next round.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        platform.stop();
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("screen " + screen + ": " + activity.getClass().getName());
        printTexts(root, "  ");
        // A fixed 480x800 measure and layout gives the tree the same size as the bitmap it is
        // drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 2 showing LoginActivity is saved as
        // target/screens/2-LoginActivity.png; the folder is created on first use.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside a hidden container
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and every text prints at the same indent, so the output is a
        // flat list rather than nested by depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
