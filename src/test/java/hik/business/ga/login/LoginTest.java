/*
 * Checks password login end to end with Robolectric against the PlatformServer the TestPlatform
 * rule runs for each test. loginScreen follows the launcher from SplashActivity to LoginActivity;
 * submit types the fields and returns the toast a tap on the login button produces; shownCode
 * reads the verify code id held inside the screen's presenter by reflection and looks up the code
 * the server issued for it. The tests cover the wrong-then-right flow, each platform error, the
 * local field checks, the logo debug toggle and the relogin after a rejected token.
 */
package hik.business.ga.login;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.toastAfter;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static hik.business.ga.testsupport.TestPlatform.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.view.LoginActivity;
import hik.business.ga.login.core.view.SplashActivity;
import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.testsupport.TestPlatform;

import io.reactivex.disposables.Disposable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Password login from the launcher, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The rule exposes the running server as stand.server, which shownCode reads to find the
     * issued verify codes.
     */
    @Rule
    public final TestPlatform.Rule stand = new TestPlatform.Rule(null);

    private LoginActivity loginScreen() {
        SplashActivity splash = open(SplashActivity.class);
        Intent next = waitForStarted(splash);
        // Fails the test if the splash screen leads anywhere but LoginActivity.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** The code of the verify code the screen shows (the id its presenter will send). */
    private String shownCode(LoginActivity login) {
        // Lets pending work finish first, so the id read below belongs to the latest code fetch.
        TestPlatform.settle();
        try {
            // Reaches the private fields mLoginPresenter and mVerifyCodeId; renaming either field
            // in the app makes this helper throw IllegalStateException.
            java.lang.reflect.Field presenter = LoginActivity.class.getDeclaredField("mLoginPresenter");
            presenter.setAccessible(true);
            java.lang.reflect.Field id = hik.business.ga.login.core.presenter.LoginPresenter.class.getDeclaredField("mVerifyCodeId");
            id.setAccessible(true);
            // Maps the id to the code text the server issued for it; get returns null if the
            // server holds no code under that id.
            return stand.server.login.verifyCodes.get((String) id.get(presenter.get(login)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String submit(final LoginActivity login, String user, String pwd) {
        type(login, R.id.username, user);
        type(login, R.id.password, pwd);
        // toastAfter runs the click and returns the toast text it led to, so each submit yields
        // one message to compare.
        return toastAfter(() -> login.findViewById(R.id.log_in_button).performClick());
    }

    @Test
    public void wrongThenRightPasswordWithVerifyCodeReachesThePortal() {
        LoginActivity login = loginScreen();
        // the last server address is prefilled
        assertEquals(BaseServer.SERVER_IP, ((EditText) login.findViewById(R.id.ip)).getText().toString());
        // A first wrong password makes the verify code field appear; the wait covers the
        // asynchronous reply.
        assertEquals(login.getString(R.string.ga_login_username_or_pwd_wrong), submit(login, "admin", "wrong-password"));
        waitFor(() -> login.findViewById(R.id.verify_code).getVisibility() == View.VISIBLE);

        // All three fields are typed again before the second tap; the code comes from the server's
        // own table, so it matches the image being shown.
        type(login, R.id.verify_code, shownCode(login));
        type(login, R.id.username, "admin");
        type(login, R.id.password, "Admin12345");
        login.findViewById(R.id.log_in_button).performClick();
        Intent portal = waitForStarted(login);
        assertEquals(PortalHomeActivity.class.getName(), portal.getComponent().getClassName());
        // After a good login the login screen finishes itself, so back does not return to it.
        assertTrue(login.isFinishing());
        // the next start prefills this user
        assertEquals("admin", SharePrefenceUtil.getValue(context(), "CURR_USERNAME", ""));
        assertEquals("admin", SharePrefenceUtil.getValue(context(), "SP_USER_NAME", ""));
    }

    @Test
    public void platformErrorCodesShowTheirToasts() {
        LoginActivity login = loginScreen();
        // Each pair of credentials hits one platform error, and each error maps to its own string
        // resource.
        assertEquals(login.getString(R.string.ga_login_user_not_found), submit(login, "nobody", "x"));
        assertEquals(login.getString(R.string.ga_login_user_forbidden), submit(login, "offuser", "Offuser123"));
        assertEquals(login.getString(R.string.ga_login_username_or_pwd_wrong), submit(login, "admin", "bad"));
        // A wrong code with the correct password is answered with the verify code error, not a
        // login.
        type(login, R.id.verify_code, "not-the-code");
        assertEquals(login.getString(R.string.ga_login_verify_code_wrong), submit(login, "admin", "Admin12345"));
        // a used code is gone: a tap on the image fetches a new one
        login.findViewById(R.id.verify_code_iv).performClick();
        // the fifth wrong password locks the user
        for (int fails = 2; fails < 5; fails++) {
            // Each round types the code currently shown, so the only fault left is the password;
            // rounds run for fails 2, 3 and 4.
            type(login, R.id.verify_code, shownCode(login));
            assertEquals(login.getString(R.string.ga_login_username_or_pwd_wrong), submit(login, "admin", "bad"));
        }
        type(login, R.id.verify_code, shownCode(login));
        // The next wrong password gets the lock message, and while locked even the correct
        // password is refused with the same message.
        assertEquals(login.getString(R.string.ga_login_user_ip_is_locked), submit(login, "admin", "bad"));
        assertEquals(login.getString(R.string.ga_login_user_ip_is_locked), submit(login, "admin", "Admin12345"));
    }

    @Test
    public void emptyFieldsAndBadAddressesStopTheLoginInOrder() {
        final LoginActivity login = loginScreen();
        final EditText ip = login.findViewById(R.id.ip);
        // A done action from the keyboard of the address field starts the checks without a tap on
        // the login button.
        Runnable done = () -> ip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(login, R.id.username, "");
        type(login, R.id.password, "");
        // The checks run in order: the empty user name is reported before the empty password,
        // which is reported before the address.
        assertEquals(login.getString(R.string.ga_login_error_invalid_username), toastAfter(done));
        type(login, R.id.username, "admin");
        assertEquals(login.getString(R.string.ga_login_error_invalid_password), toastAfter(done));
        ip.setText("http://bad host");
        // A space in the host makes the address invalid once user name and password pass.
        assertEquals(login.getString(R.string.address_invalid), toastAfter(done));
        // an address without a scheme is taken as https and saved for the next start
        ip.setText("10.1.2.3:8443/");
        toastAfter(done);
        assertEquals("https://10.1.2.3:8443", BaseServer.SERVER_IP);
        assertEquals("https://10.1.2.3:8443", SharePrefenceUtil.getValue(context(), "SP_ADDRESS", ""));
    }

    @Test
    public void fiveTapsOnTheLogoToggleTheLogFile() {
        LoginActivity login = loginScreen();
        View logo = login.findViewById(R.id.logoIv);
        // Four taps give no toast; the fifth toggles logging to file and says so.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertEquals(login.getString(R.string.ga_login_open_debug_mode), toastAfter(logo::performClick));
        assertTrue(SharePrefenceUtil.getValue(context(), "SP_LOG2FILE", false));
        // from now on log lines are also written to the log folder
        hik.business.ga.common.tools.log.EFLog.d("LoginTest", "logged to file");
        // Once switched on, the single log line must leave at least one file in the log folder.
        String[] logs = new java.io.File(hik.business.ga.common.utils.FileUtil.getLogDirPath()).list();
        assertTrue(logs != null && logs.length > 0);
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertEquals(login.getString(R.string.ga_login_close_debug_mode), toastAfter(logo::performClick));
        assertFalse(SharePrefenceUtil.getValue(context(), "SP_LOG2FILE", false));
    }

    @Test
    public void aRejectedTokenSendsTheAppBackToLogin() {
        // Sets a token the server never issued, so the userInfo request is refused; the callback
        // ignores every event because the test watches for the relogin intent instead.
        LoginModel.getInstance().updateToken("not-issued");
        LoginModel.getInstance().userInfo("", new BaseNetCallback<UserInfosResponseBean>() {
            public void onStart(Disposable d) { }
            public void onSuccess(UserInfosResponseBean data) { }
            public void onFail(String errorCode, String message) { }
            public void onFinish() { }
        });
        final Intent[] relogin = new Intent[1];
        // The relogin activity is recorded on the application's shadow, not on an activity's;
        // relogin is a one-element array so the lambda can store the intent.
        waitFor(() -> (relogin[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), relogin[0].getComponent().getClassName());
        // ext_relogin must be 1; getIntExtra gives 0 when the extra is missing.
        assertEquals(1, relogin[0].getIntExtra("ext_relogin", 0));
        android.app.Activity other = open(hik.business.ga.portal.setting.views.activity.VersionInfoActivity.class);
        // Opening the relogin intent shows the toast text asserted here and finishes the screen
        // that was already open.
        assertEquals("token过期，请重新登录", toastAfter(() -> open(relogin[0])));
        assertTrue(other.isFinishing());
    }
}
