/*
 * Tests the gesture pattern: setting it from LoginSettingActivity, logging in with it when the
 * launcher leads to NewConfirmPatternActivity, falling back to the password after five wrong
 * patterns, switching it off, and the verify code in the password dialog. The rule starts the
 * server with u-admin logged in, and the saved pattern is checked per user through
 * PatternLockUtils. draw feeds cell indices to a lock view; setPattern draws the same cells twice,
 * since the settings screen stores a pattern only after a matching second draw.
 */
package hik.business.ga.login;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.draw;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.toastAfter;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static hik.business.ga.testsupport.TestPlatform.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import hik.business.ga.common.utils.PatternLockUtils;
import hik.business.ga.login.core.view.LoginActivity;
import hik.business.ga.login.core.view.NewConfirmPatternActivity;
import hik.business.ga.login.core.view.SplashActivity;
import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.portal.setting.views.activity.LoginSettingActivity;
import hik.business.ga.testsupport.TestPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Setting a pattern in the login settings, and logging in with it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PatternLoginTest {

    @Rule
    public final TestPlatform.Rule stand = new TestPlatform.Rule("u-admin");

    private NewConfirmPatternActivity patternScreenFromLauncher() {
        // With a pattern saved, the launcher leads to the pattern screen instead of LoginActivity.
        Intent next = waitForStarted(open(SplashActivity.class));
        assertEquals(NewConfirmPatternActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static void setPattern(int... cells) {
        LoginSettingActivity settings = open(LoginSettingActivity.class);
        ((Switch) settings.findViewById(R.id.ga_login_pattern_switch)).setChecked(true);
        View locker = settings.findViewById(R.id.ga_login_setting_locker);
        draw(locker, cells);
        draw(locker, cells);
        assertEquals(settings.getString(R.string.ga_login_pattern_set),
                ((TextView) settings.findViewById(R.id.ga_login_setting_msg)).getText().toString());
    }

    @Test
    public void aPatternSetInTheSettingsLogsInFromTheLauncher() {
        setPattern(0, 1, 2, 5, 8);
        NewConfirmPatternActivity screen = patternScreenFromLauncher();
        // Drawing the saved pattern logs in and finishes the pattern screen.
        draw(screen.findViewById(R.id.patternLockerView), 0, 1, 2, 5, 8);
        Intent portal = waitForStarted(screen);
        assertEquals(PortalHomeActivity.class.getName(), portal.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fiveWrongPatternsFallBackToThePasswordLogin() {
        setPattern(0, 1, 2, 5, 8);
        NewConfirmPatternActivity screen = patternScreenFromLauncher();
        View locker = screen.findViewById(R.id.patternLockerView);
        // Four wrong tries start no activity, and the message is then formatted with 1.
        for (int i = 0; i < 4; i++) {
            draw(locker, 6, 7, 8, 5);
            assertTrue(shadowOf(screen).getNextStartedActivity() == null);
        }
        assertEquals(screen.getString(R.string.ga_login_pattern_wrong, 1),
                ((TextView) screen.findViewById(R.id.ga_login_msg)).getText().toString());
        // The fifth wrong try sends the user to the password login.
        draw(locker, 6, 7, 8, 5);
        assertEquals(LoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
    }

    @Test
    public void switchingOffNeedsTheOldPatternAndANewOneMustMatchTwice() {
        LoginSettingActivity settings = open(LoginSettingActivity.class);
        Switch onOff = settings.findViewById(R.id.ga_login_pattern_switch);
        View locker = settings.findViewById(R.id.ga_login_setting_locker);
        TextView msg = settings.findViewById(R.id.ga_login_setting_msg);
        onOff.setChecked(true);
        // Two cells are rejected as too short.
        draw(locker, 0, 1);
        assertEquals(settings.getString(R.string.ga_login_pattern_too_short), msg.getText().toString());
        // Two draws that differ only in the last cell are reported as not the same, and no pattern
        // is stored.
        draw(locker, 0, 1, 2, 5);
        draw(locker, 0, 1, 2, 4);
        assertEquals(settings.getString(R.string.ga_login_pattern_not_same), msg.getText().toString());
        assertFalse(PatternLockUtils.hasPattern(context(), "u-admin"));
        draw(locker, 0, 1, 2, 5);
        draw(locker, 0, 1, 2, 5);
        assertTrue(PatternLockUtils.isPatternUsed(context(), "u-admin"));

        // Switching off asks for the old pattern: the settings start the confirm screen with from
        // set to SettingLoginFragment.
        onOff.setChecked(false);
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertEquals("SettingLoginFragment", confirm.getStringExtra("from"));
        NewConfirmPatternActivity screen = open(confirm);
        draw(screen.findViewById(R.id.patternLockerView), 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is passed back by hand; only then is the switch off and the stored pattern
        // gone.
        shadowOf(settings).receiveResult(confirm, Activity.RESULT_OK, null);
        assertFalse(onOff.isChecked());
        assertFalse(PatternLockUtils.hasPattern(context(), "u-admin"));
    }

    @Test
    public void thePasswordDialogAsksForAVerifyCodeAfterAWrongPassword() {
        setPattern(0, 1, 2, 5);
        // The screen is opened directly, so the from extra is set by hand.
        Intent intent = new Intent(context(), NewConfirmPatternActivity.class).putExtra("from", "LoginActivity");
        NewConfirmPatternActivity screen = open(intent);
        screen.findViewById(R.id.to_password_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pwd = dialog.findViewById(hik.business.ga.common.R.id.common_dialog_pwd);
        View confirm = dialog.findViewById(hik.business.ga.common.R.id.common_dialog_confirm);
        pwd.setText("wrong");
        // A wrong password in the dialog gives a toast, after which the dialog shows its verify
        // code area.
        assertEquals(screen.getString(R.string.ga_login_pwd_wrong), toastAfter(confirm::performClick));
        View verifyArea = dialog.findViewById(hik.business.ga.common.R.id.common_dialog_verify_area);
        waitFor(() -> verifyArea.getVisibility() == View.VISIBLE);
        // Lets the code fetch finish; the dialog is then filled with the first code in the
        // server's table.
        TestPlatform.settle();
        ((EditText) dialog.findViewById(hik.business.ga.common.R.id.common_dialog_verify_code))
                .setText(stand.server.login.verifyCodes.values().iterator().next());
        pwd.setText("Admin12345");
        confirm.performClick();
        waitFor(screen::isFinishing);
        // The right password with the code confirms, finishing the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
