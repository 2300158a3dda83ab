package hik.business.ga.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.login.core.bean.LoginResponseBean;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.entry.bean.MenuResponseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.platform.PlatformServer;

/** Test helper: a fresh platform stand-in the app points at, and waiting for async work. */
public final class TestPlatform {

    private TestPlatform() {
    }

    /** A fresh stand-in for each test, with the data file's user logged in when one is named. */
    public static class Rule extends org.junit.rules.ExternalResource {
        private final String userId;

        public PlatformServer server;

        public Rule(String userId) {
            this.userId = userId;
        }

        @Override
        protected void before() throws Exception {
            server = start();
            if (userId != null) {
                loggedIn(server, userId);
            }
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Starts the stand-in on a free port and saves its address as the app's server. */
    public static PlatformServer start() throws Exception {
        PlatformServer platform = PlatformServer.fromFile(PlatformServer.DATA_FILE);
        String address = platform.start(0);
        SharePrefenceUtil.putValue(AppUtil.getContext(), "SP_ADDRESS", address);
        BaseServer.SERVER_IP = address;
        return platform;
    }

    /** Saves a session of the data file's user, as a finished login leaves it. */
    public static void loggedIn(PlatformServer platform, String userId) {
        LoginModel model = LoginModel.getInstance();
        com.google.gson.JsonObject user = null;
        for (com.google.gson.JsonElement u : platform.data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                user = u.getAsJsonObject();
            }
        }
        model.saveUserName(user.get("userName").getAsString());
        LoginResponseBean info = new LoginResponseBean();
        info.userId = userId;
        info.ctgt = "TGT-test-" + userId;
        platform.ctgts.put(info.ctgt, userId);
        model.saveLoginInfo(info);
        UserInfosResponseBean.UserInfo userInfo = new UserInfosResponseBean.UserInfo();
        userInfo.userId = userId;
        model.saveUserInfo(userInfo);
        List<MenuResponseBean> menus = new ArrayList<>();
        for (com.google.gson.JsonElement code : user.getAsJsonArray("menus")) {
            MenuResponseBean menu = new MenuResponseBean();
            menu.menuCode = code.getAsString();
            menus.add(menu);
        }
        model.saveMenu(menus);
        model.updateToken(platform.issueToken(userId));
        model.setIsLogin(true);
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Lets the requests a screen makes on its own (half a second) come back. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Creates, starts and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(new Intent(AppUtil.getContext(), cls));
    }

    public static Context context() {
        return AppUtil.getContext();
    }

    /** Draws a pattern through the given cells (0-8) with one finger, then lets it clear. */
    public static void draw(android.view.View locker, int... cells) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * locker.getWidth() / 3f;
            float y = (cells[i] / 3 + 0.5f) * locker.getHeight() / 3f;
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            locker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                locker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Runs the action, waits for the toast it shows and returns its text. */
    public static String toastAfter(Runnable action) {
        org.robolectric.shadows.ShadowToast.reset();
        action.run();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
