/*
 * Drives vehicle inquiry under Robolectric, from the portal button through
 * ManualInputVehicleActivity to VehicleInquiryResultActivity. The result screen reads its colour
 * and plate from intent extras, queries the platform server the rule starts, and fills its tip
 * text only when the answer returns. Tests therefore treat a non-empty tip as the sign that the
 * query has finished. A confirmed deployment goes on to the ivehicle web app in StandardActivity.
 */
package hik.business.ga.scan;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.toastAfter;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.scan.core.view.ManualInputVehicleActivity;
import hik.business.ga.scan.core.view.VehicleInquiryResultActivity;
import hik.business.ga.testsupport.TestPlatform;
import hik.ga.common.hatom.framework.core.StandardActivity;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Vehicle inquiry from the portal, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleInquiryTest {

    @Rule
    public final TestPlatform.Rule stand = new TestPlatform.Rule("u-admin");

    private static String text(VehicleInquiryResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens a result screen straight from an intent and returns it once the tip has text, or fails
     * after waitFor's 10 seconds.
     */
    private static VehicleInquiryResultActivity result(String color, String plate) {
        VehicleInquiryResultActivity screen = open(new Intent(context(), VehicleInquiryResultActivity.class)
                .putExtra("plate_color", color).putExtra("plate_number", plate));
        waitFor(() -> text(screen, R.id.vehicle_result_tip).length() > 0);
        return screen;
    }

    @Test
    public void aDeployedPlateShowsItsFirstDeploymentAndOpensTheVehiclePlugin() throws Exception {
        PortalHomeActivity home = open(PortalHomeActivity.class);
        // The deploy_type dictionary is awaited first, because the alarm type row below shows the
        // dictionary's name for code 2 rather than the raw code.
        waitFor(() -> !RouteManager.getInstance().getEntry(IPortalEntry.class).getDictionary("balarm.deploy_type").isEmpty());
        home.findViewById(hik.business.ga.portal.R.id.ga_portal_vehicle_inquiry).performClick();
        ManualInputVehicleActivity input = open(shadowOf(home).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.ga_scan_plate_input)).setText("浙a12345");
        input.findViewById(R.id.ga_scan_query).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        // No colour is picked on the input screen, and the started intent still carries a colour
        // extra.
        assertEquals("蓝色", next.getStringExtra("plate_color"));

        VehicleInquiryResultActivity screen = open(next);
        waitFor(() -> text(screen, R.id.vehicle_result_tip).length() > 0);
        assertEquals(screen.getString(R.string.ga_scan_deploy_vehicle), text(screen, R.id.vehicle_result_tip));
        assertEquals("重点车辆布控", text(screen, R.id.vehicle_result_alarm_name));
        assertEquals("车辆布控", text(screen, R.id.vehicle_result_alarm_type));
        assertEquals("盗抢车辆", text(screen, R.id.vehicle_result_alarm_reason));
        screen.findViewById(R.id.vehicle_result_confirm).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(StandardActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("ivehicle", web.getStringExtra("webAppName"));
        // The plate is typed with a lower-case letter, but routeData carries it upper-cased.
        assertEquals("浙A12345", ((HashMap<?, ?>) web.getSerializableExtra("routeData")).get("plateNo"));
        // the web app gets the route in its launch URL
        java.lang.reflect.Field launchUrl = org.apache.cordova.CordovaActivity.class.getDeclaredField("launchUrl");
        launchUrl.setAccessible(true);
        // The launch URL read from the private field is the ivehicle asset page with routeType=1
        // and the upper-cased plate URI-encoded. It is only set once open(web) has created the
        // activity.
        assertEquals("file:///android_asset/ivehicle/index.html?routeType=1&plateNo=" + android.net.Uri.encode("浙A12345"),
                launchUrl.get(open(web)));
    }

    @Test
    public void notDeployedFailedAndInvalidPlatesAndContinueClosingTheInput() {
        VehicleInquiryResultActivity screen = result("蓝色", "浙B99999");
        assertEquals(screen.getString(R.string.ga_scan_not_deploy_vehicle), text(screen, R.id.vehicle_result_tip));

        // The one-element array lets the lambda run by toastAfter hand the opened screen back out.
        VehicleInquiryResultActivity[] failed = new VehicleInquiryResultActivity[1];
        // Purple is not accepted for this query, so a toast carries the error text and the tip
        // shows the generic failure string.
        assertEquals("plate colour required", toastAfter(() -> failed[0] = open(new Intent(context(),
                VehicleInquiryResultActivity.class).putExtra("plate_color", "紫色").putExtra("plate_number", "浙B99999"))));
        assertEquals(screen.getString(R.string.ga_scan_inquiry_failed), text(failed[0], R.id.vehicle_result_tip));

        VehicleInquiryResultActivity invalid = result("蓝色", "ABC123");
        assertEquals(invalid.getString(R.string.ga_scan_pls_vehicle_error),
                toastAfter(() -> invalid.findViewById(R.id.vehicle_result_confirm).performClick()));

        // An input screen is opened first so the continue click can be seen closing it along with
        // the result screen.
        ManualInputVehicleActivity input = open(ManualInputVehicleActivity.class);
        invalid.findViewById(R.id.vehicle_result_continue).performClick();
        assertTrue(invalid.isFinishing());
        assertTrue(input.isFinishing());
    }
}
