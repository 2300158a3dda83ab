/*
 * Tests the change-password screen in both its modes against the server held by the rule: after a
 * first login, where the old-password field is hidden and the result goes back to the login
 * screen, and from the portal settings, where the old password is required and success returns to
 * login. It also checks the local rules on a new password and the strength levels
 * VeritationPanel.vertiation returns. fill sets the three fields, and stand.server.data is read
 * back to see whether a user's stored password changed.
 */
package hik.business.ga.login;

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
import android.widget.EditText;
import android.widget.TextView;

import hik.business.ga.login.core.view.LoginActivity;
import hik.business.ga.login.modify.ModifyPwdActivity;
import hik.business.ga.login.modify.PasswordStrength;
import hik.business.ga.login.modify.VeritationPanel;
import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.testsupport.TestPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Changing the password on the first login, and from the portal's settings. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {

    @Rule
    public final TestPlatform.Rule stand = new TestPlatform.Rule(null);

    private static void fill(ModifyPwdActivity screen, String oldPwd, String newPwd, String confirm) {
        ((EditText) screen.findViewById(R.id.old_pwd_et)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.new_pwd_et)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.confirm_pwd_et)).setText(confirm);
    }

    @Test
    public void theFirstLoginChangesThePasswordOfThatUserAndLogsInWithTheNewOne() {
        TestPlatform.loggedIn(stand.server, "u-admin");
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("newuser");
        ((EditText) login.findViewById(R.id.password)).setText("Newuser123");
        // This user's first login is announced with a toast and leads to the change screen instead
        // of the portal.
        assertEquals(login.getString(R.string.ga_login_first_login), toastAfter(() -> login.findViewById(R.id.log_in_button).performClick()));
        Intent change = waitForStarted(login);
        ModifyPwdActivity screen = open(change);
        assertEquals(View.GONE, screen.findViewById(R.id.old_pwd_et).getVisibility());
        // No old password is asked here; the first candidate is refused by the server's level
        // check, the second passes.
        fill(screen, "", "Newuser#2026", "Newuser#2026");
        assertEquals(screen.getString(R.string.ga_login_password_under_platfrom_level), toastAfter(() -> screen.findViewById(R.id.sure_btn).performClick()));
        fill(screen, "", "Fresh#Pass9", "Fresh#Pass9");
        screen.findViewById(R.id.sure_btn).performClick();
        waitFor(screen::isFinishing);
        // Result code 100 and the new password under KEY_PWD are handed back, and the server
        // stored it for the second user of its data.
        assertEquals(100, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Fresh#Pass9", result.getStringExtra(ModifyPwdActivity.KEY_PWD));
        assertEquals("Fresh#Pass9", stand.server.data.getAsJsonArray("users").get(1).getAsJsonObject().get("password").getAsString());

        // Robolectric does not deliver activity results by itself, so the result is passed to the
        // login screen by hand; the login then goes on to the portal.
        shadowOf(login).receiveResult(change, 100, result);
        assertEquals(PortalHomeActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void aChangeFromTheSettingsNeedsTheOldPasswordAndLogsOut() {
        TestPlatform.loggedIn(stand.server, "u-admin");
        PortalHomeActivity home = open(PortalHomeActivity.class);
        // The button id comes from the portal module's R, not from this module's.
        home.findViewById(hik.business.ga.portal.R.id.ga_portal_change_pwd).performClick();
        ModifyPwdActivity screen = open(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.old_pwd_et).getVisibility());
        View submit = screen.findViewById(R.id.sure_btn);
        fill(screen, "", "Fresh#Pass9", "Fresh#Pass9");
        // With the old password empty the submit button stays disabled.
        assertFalse(submit.isEnabled());
        fill(screen, "Wrong1234", "Fresh#Pass9", "Fresh#Pass9");
        // The server's own message for a wrong old password is shown as the toast text.
        assertEquals("old password wrong", toastAfter(submit::performClick));
        fill(screen, "Admin12345", "Fresh#Pass9", "Fresh#Pass9");
        assertEquals(screen.getString(R.string.change_password_success), toastAfter(submit::performClick));
        // Success starts the login screen and finishes the change screen.
        assertEquals(LoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNewPasswordMustMatchDifferAndReachThePlatformLevel() {
        TestPlatform.loggedIn(stand.server, "u-admin");
        ModifyPwdActivity screen = open(ModifyPwdActivity.class);
        View submit = screen.findViewById(R.id.sure_btn);
        fill(screen, "Admin12345", "Fresh#Pass9", "Fresh#Pass8");
        // Mismatched new and confirm fields give a toast and clear the new password field.
        assertEquals(screen.getString(R.string.ga_login_password_two_pwd_not_same), toastAfter(submit::performClick));
        assertEquals("", ((EditText) screen.findViewById(R.id.new_pwd_et)).getText().toString());
        fill(screen, "Admin12345", "Admin12345", "Admin12345");
        assertEquals(screen.getString(R.string.ga_login_new_pwd_same_as_old), toastAfter(submit::performClick));
        fill(screen, "Admin12345", "freshpass9", "freshpass9");
        assertEquals(screen.getString(R.string.ga_login_password_under_platfrom_level), toastAfter(submit::performClick));
        // None of the three refusals changed the first user's stored password.
        assertEquals("Admin12345", stand.server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void strengthGrowsWithTheKindsOfCharacters() {
        // Worked levels: Ab1# has all four kinds yet is RISK, so length counts too; xAdmin#2024 is
        // RISK because it holds the user name in another case; ten lower-case letters are RISK,
        // adding digits gives WEAK, upper case MID, and a symbol HEIGHT.
        assertEquals(PasswordStrength.RISK.getVal(), VeritationPanel.vertiation("Ab1#", "admin"));
        assertEquals(PasswordStrength.RISK.getVal(), VeritationPanel.vertiation("xAdmin#2024", "admin"));
        assertEquals(PasswordStrength.RISK.getVal(), VeritationPanel.vertiation("abcdefghij", "admin"));
        assertEquals(PasswordStrength.WEAK.getVal(), VeritationPanel.vertiation("abcdefgh12", "admin"));
        assertEquals(PasswordStrength.MID.getVal(), VeritationPanel.vertiation("Abcdefgh12", "admin"));
        assertEquals(PasswordStrength.HEIGHT.getVal(), VeritationPanel.vertiation("Abcdefgh1#", "admin"));
        ModifyPwdActivity screen = open(ModifyPwdActivity.class);
        ((EditText) screen.findViewById(R.id.new_pwd_et)).setText("Abcdefgh1#");
        // The level label follows the text as it changes; an empty field hides it with INVISIBLE,
        // so its space stays in the layout.
        TextView level = screen.findViewById(R.id.tvPasswordLevel);
        assertEquals(screen.getString(R.string.ga_login_modify_pwd_high), level.getText().toString());
        ((EditText) screen.findViewById(R.id.new_pwd_et)).setText("");
        assertEquals(View.INVISIBLE, level.getVisibility());
    }
}
