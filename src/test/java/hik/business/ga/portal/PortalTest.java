/*
 * Exercises the portal module under Robolectric against a local PlatformServer that the
 * TestPlatform rule starts fresh for each test, with user u-admin's session saved before the test
 * body runs. Screens are built with TestPlatform.open. Intents that clicks start are read from the
 * Robolectric shadow and are not actually run. Replies from the server arrive asynchronously and
 * are awaited with waitFor, which idles the main looper in 20 ms steps for up to 10 seconds.
 */
package hik.business.ga.portal;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static hik.business.ga.testsupport.TestPlatform.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import hik.business.ga.common.bean.Constants;
import hik.business.ga.common.bean.MenuTempConstants;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.view.LoginActivity;
import hik.business.ga.portal.bean.MpsAddressInfo;
import hik.business.ga.portal.callback.SvrAddressCallback;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.portal.setting.views.activity.LicenseAgreementActivity;
import hik.business.ga.portal.setting.views.activity.OpenSourceLicensesActivity;
import hik.business.ga.portal.setting.views.activity.PrivacyPolicyActivity;
import hik.business.ga.portal.setting.views.activity.VersionInfoActivity;
import hik.business.ga.portal.temp.MenuTempMap;
import hik.business.ga.testsupport.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The portal home after login, its settings and the portal entry. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * before() saves the server's address as SP_ADDRESS and BaseServer.SERVER_IP. It then stores
     * u-admin's name, login info, data-file menus and a server-issued token in LoginModel, as a
     * finished login would. after() stops the server.
     */
    @Rule
    public final TestPlatform.Rule stand = new TestPlatform.Rule("u-admin");

    @Test
    public void theHomeShowsTheUsersMenusAndOpensMessages() {
        PortalHomeActivity home = open(PortalHomeActivity.class);
        GridView grid = home.findViewById(R.id.ga_portal_menu_grid);
        // The count of six is tied to the menus listed for u-admin in the server's data file,
        // which the rule copies into LoginModel.
        assertEquals(6, grid.getAdapter().getCount());
        // With a null convertView, getView builds the first cell fresh, so its label can be read
        // without laying out the grid.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("消息", ((TextView) first.findViewById(R.id.ga_portal_menu_name)).getText().toString());
        // The message screen belongs to another module, so only its class name is compared. The
        // started intent is recorded, not run.
        grid.performItemClick(first, 0, 0);
        assertEquals("hik.business.ga.message.list.view.activity.MessageActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionInfoOpensItsThreeTextsAndShowsTheDstRowOnlyWhenOn() {
        VersionInfoActivity info = open(VersionInfoActivity.class);
        // SP_OPENDST is not set yet, so the explanation row starts hidden.
        assertEquals(View.GONE, info.findViewById(R.id.explainRl).getVisibility());
        Class<?>[] screens = {OpenSourceLicensesActivity.class, LicenseAgreementActivity.class, PrivacyPolicyActivity.class};
        int[] rows = {R.id.ga_portal_open_source_row, R.id.ga_portal_license_row, R.id.ga_portal_privacy_row};
        // Rows and screens are paired by index. Each click must start the matching screen, which
        // is then opened to check that its body text exceeds 100 characters.
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            android.content.Intent next = shadowOf(info).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            TextView text = open(next).findViewById(R.id.ga_portal_text);
            assertTrue(text.getText().length() > 100);
        }
        SharePrefenceUtil.putValue(context(), Constants.SP_OPENDST, true);
        // A new VersionInfoActivity is opened after the flag is set, so the row is checked on a
        // screen created with the flag on.
        assertEquals(View.VISIBLE, open(VersionInfoActivity.class).findViewById(R.id.explainRl).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        PortalHomeActivity home = open(PortalHomeActivity.class);
        // The token is kept before logout clears LoginModel, so the server's token table can be
        // checked for it afterwards.
        String token = LoginModel.getInstance().getToken();
        home.findViewById(R.id.ga_portal_logout).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Waiting for the local token to empty shows logout has finished before the server side is
        // checked.
        waitFor(() -> LoginModel.getInstance().getToken().isEmpty());
        assertTrue(!stand.server.tokens.containsKey(token));
    }

    @Test
    public void theEntryGivesDictionariesAndServiceAddressesFromThePlatform() {
        open(PortalHomeActivity.class);
        final IPortalEntry entry = RouteManager.getInstance().getEntry(IPortalEntry.class);
        waitFor(() -> !entry.getDictionary("balarm.deploy_type").isEmpty());
        assertEquals("车辆布控", entry.getDictionary("balarm.deploy_type").get("2"));
        assertTrue(entry.getDictionary("no.such.dictionary").isEmpty());
        // The address callback runs asynchronously, so results go into a final list that waitFor
        // then polls.
        final List<MpsAddressInfo> found = new ArrayList<>();
        entry.getSvrAddressFromBic("mps", "mps", "websocketPort", new SvrAddressCallback() {
            public void onSuccess(List<MpsAddressInfo> list) {
                found.addAll(list);
            }

            // onError records nothing, so a failed lookup appears only as waitFor failing after 10
            // seconds.
            public void onError(String code, String desc) {
            }
        });
        waitFor(() -> !found.isEmpty());
        assertEquals("ws", found.get(0).netprotocol);
        assertEquals("127.0.0.1", found.get(0).ip);
        assertEquals("", entry.getDownloadedPluginPath("ivehicle"));
    }

    @Test
    public void menuLookupsKnowTheCodesAndDefaultTheRest() {
        assertEquals("地图", MenuTempMap.getAppName(MenuTempConstants.MENU_MAP_CODE));
        assertEquals(MenuTempConstants.MENU_VEHICLE_NAME, MenuTempMap.getWebAppName(MenuTempConstants.MENU_VEHICLE_CODE));
        assertTrue(MenuTempMap.isFromNative(MenuTempConstants.MENU_MSG_CODE));
        // Unknown codes fall back instead of throwing: an empty name, icon -1, and null from
        // getMenuTempBean, which is keyed by menu name.
        assertEquals("", MenuTempMap.getAppName("unknown"));
        assertEquals(-1, MenuTempMap.getAppIcon("unknown"));
        assertEquals(MenuTempConstants.MENU_FACECOM_CODE, MenuTempMap.getMenuTempBean(MenuTempConstants.MENU_FACECOM_NAME).code);
        assertNull(MenuTempMap.getMenuTempBean("unknown"));
    }
}
