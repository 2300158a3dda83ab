/*
 * Tests the message module: the paged alarm list of MessageActivity and alarms pushed over a
 * websocket through the PushPresenter singleton. Each test starts its own PlatformServer with
 * u-admin logged in, and afterwards closes the push connection, releases the presenter and stops
 * the server, so the singleton carries no connection into the next test. Helpers find a page's
 * list by the fragment tag a pager gives it, count its data rows and simulate finger drags; alarm
 * builds the JSON a pushed alarm carries. Server state in platform.messages, such as sessions and
 * confirmed ids, shows what the app did.
 */
package hik.business.ga.message;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.toastAfter;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import hik.business.ga.common.utils.SharePrefenceUtil;
import hik.business.ga.common.widgets.pulltorefreshweight.PullToRefreshBase;
import hik.business.ga.common.widgets.pulltorefreshweight.PullToRefreshListView;
import hik.business.ga.message.list.view.activity.MessageActivity;
import hik.business.ga.common.rxbus.RxBus;
import hik.business.ga.message.push.PushPresenter;
import hik.business.ga.message.push.bean.MessagePush;
import hik.business.ga.message.utils.MessageSettingsUtil;
import hik.business.ga.testsupport.TestPlatform;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.platform.PlatformServer;

/** The message list and pushed alarms, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = TestPlatform.start();
        TestPlatform.loggedIn(platform, "u-admin");
    }

    @After
    public void tearDown() {
        // PushPresenter is shared by all tests, so its connection and state are cleared before the
        // server stops.
        PushPresenter.getInstance().closeConnectMps();
        PushPresenter.getInstance().release();
        platform.stop();
    }

    private static PullToRefreshListView list(MessageActivity screen, int page) {
        View pageView = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ga_message_pager + ":" + page).getView();
        return pageView.findViewById(R.id.msgList_listview);
    }

    private static int rows(PullToRefreshListView list) {
        // Minus 2 for the header and footer the pull-to-refresh list adds to its adapter: 22 items
        // mean 20 rows.
        return list.getRefreshableView().getAdapter().getCount() - 2;
    }

    /** A finger dragged 300 px down (dy > 0) or up across the list. */
    private static void drag(View view, float dy) {
        // All three events share one timestamp; a pull down goes from y 100 to 400 and a pull up
        // from 400 to 100, with one move at the midpoint.
        long t = SystemClock.uptimeMillis();
        float y0 = dy > 0 ? 100 : 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y0 + dy, 0));
    }

    private static void scrollTo(ListView listView, int position) {
        // Fifty scrolls of 300 px in one direction reach the top or bottom of these lists;
        // position only chooses the direction, by being zero or not.
        for (int i = 0; i < 50; i++) {
            listView.scrollListBy(position == 0 ? -300 : 300);
        }
    }

    private static JsonObject alarm(String component, String similarity) {
        JsonObject alarm = new JsonObject();
        alarm.addProperty("componentId", component);
        alarm.addProperty("eventName", "区域入侵");
        alarm.addProperty("similarity", similarity);
        return alarm;
    }

    @Test
    public void theListPagesOnPullUpRefreshesOnPullDownAndSearches() {
        MessageActivity screen = open(MessageActivity.class);
        PullToRefreshListView list = list(screen, 0);
        // The first page has 20 rows; a pull up at the bottom loads a second page of 5, so the
        // data holds 25.
        waitFor(() -> rows(list) == 20);
        ListView listView = list.getRefreshableView();
        scrollTo(listView, listView.getCount() - 1);
        drag(list, -300);
        waitFor(() -> rows(list) == 25);
        // nothing more to load: paging stays on, no toast
        drag(list, -300);
        waitFor(() -> !list.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // The pushed alarm joins the server's data; a pull down reloads the first page, so the
        // list is back to 20 rows with m-1001 at item 1, just after the header.
        platform.messages.push(alarm("device", null));
        scrollTo(listView, 0);
        drag(list, 300);
        waitFor(() -> rows(list) == 20 && "m-1001".equals(((hik.business.ga.message.list.model.bean.MessageInfo)
                listView.getAdapter().getItem(1)).getId()));

        ((EditText) screen.findViewById(R.id.ga_message_search_et)).setText("停车场");
        screen.findViewById(R.id.ga_message_search_btn).performClick();
        // A search returns 8 matches; a search with no match clears the rows and shows the empty
        // state.
        waitFor(() -> rows(list) == 8);
        // no match: the old rows go and the empty state shows
        ((EditText) screen.findViewById(R.id.ga_message_search_et)).setText("无此地点");
        screen.findViewById(R.id.ga_message_search_btn).performClick();
        waitFor(() -> rows(list) == 0);
        waitFor(() -> list.findViewById(R.id.list_fail_tv).isShown());
        assertEquals(screen.getString(R.string.list_empty_describe), ((TextView) list.findViewById(R.id.list_fail_tv)).getText().toString());
    }

    @Test
    public void aVehicleAlarmOpensTheVehiclePluginWithItsId() {
        MessageActivity screen = open(new android.content.Intent(context(), MessageActivity.class)
                .putExtra(MessageActivity.EXTRA_COM_ID, "ivehicle"));
        PullToRefreshListView list = list(screen, 2);
        waitFor(() -> rows(list) == 2);
        // Position 1 is the first row after the header, here v-02; the started intent carries the
        // plugin name and the alarm id in routeData.
        list.getRefreshableView().performItemClick(null, 1, 1);
        android.content.Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals("ivehicle", web.getStringExtra("webAppName"));
        assertEquals("v-02", ((java.util.HashMap<?, ?>) web.getSerializableExtra("routeData")).get("alarmId"));
    }

    @Test
    public void emptyNoNetworkAndFailedListsShowTheirStates() {
        // Replacing messages with an empty array makes the first load empty.
        platform.data.add("messages", new com.google.gson.JsonArray());
        MessageActivity screen = open(MessageActivity.class);
        PullToRefreshListView list = list(screen, 0);
        waitFor(() -> list.findViewById(R.id.list_fail_tv) != null && list.findViewById(R.id.list_fail_tv).isShown());
        TextView state = list.findViewById(R.id.list_fail_tv);
        assertEquals(screen.getString(R.string.list_empty_describe), state.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the refresh is answered at once with the no-network text and a
        // retry button, as the asserts follow the drag without a wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drag(list, 300);
        assertEquals(screen.getString(R.string.list_no_net_describe), state.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_retry_btn).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server stopped, retry ends in the connect_failed toast.
        platform.stop();
        assertEquals(screen.getString(R.string.connect_failed),
                toastAfter(() -> list.findViewById(R.id.list_retry_btn).performClick()));
    }

    @Test
    public void aPushedAlarmIsConfirmedNotifiedAndAnnouncedOnItsPage() {
        // Opening the portal starts the push; the wait needs both a session on the server and the
        // presenter's connected flag.
        open(hik.business.ga.portal.home.PortalHomeActivity.class);
        // authenticated: the stand-in holds the session and the app has its answer
        waitFor(() -> !platform.messages.sessions.isEmpty() && PushPresenter.getInstance().isConnected());
        MessageActivity screen = open(MessageActivity.class);
        waitFor(() -> rows(list(screen, 0)) == 20);
        // the app is in the background: a notification is posted
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app look backgrounded, so a push posts a notification;
        // sound is off for u-admin.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        SharePrefenceUtil.putValue(context(), MessageSettingsUtil.SOUND + "_u-admin", false);
        platform.messages.push(alarm("device", null));
        // The first push of this test gets id 1001, and its confirmation shows the app
        // acknowledged it.
        waitFor(() -> platform.messages.confirmed.contains(1001));
        View banner = list(screen, 0).getRootView().findViewById(R.id.new_msg_alarm_tv);
        waitFor(banner::isShown);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification's PendingIntent opens MessageActivity with the alarm's component id.
        assertEquals("device", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getStringExtra(MessageActivity.EXTRA_COM_ID));
    }

    @Test
    public void settingsAndTheFaceThresholdFilterAlarms() {
        open(hik.business.ga.portal.home.PortalHomeActivity.class);
        waitFor(() -> !platform.messages.sessions.isEmpty());
        final List<String> broadcast = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each MessagePush the app handles is posted on RxBus; the subscriber records it as
        // componentId:similarity.
        RxBus.get().toObservable(MessagePush.class).subscribe(push -> broadcast.add(push.ext.componentId + ":" + push.ext.similarity));
        SharePrefenceUtil.putValue(context(), MessageSettingsUtil.SOUND + "_u-admin", false);
        SharePrefenceUtil.putValue(context(), MessageSettingsUtil.RECEIVE_DEVICE + "_u-admin", false);
        // With threshold 80, similarity 0.9 passes and 0.5 does not, so 80 is compared as a
        // percent of similarity.
        SharePrefenceUtil.putValue(context(), MessageSettingsUtil.FACE_VALVE + "_u-admin", "80");
        platform.messages.push(alarm("device", null));
        platform.messages.push(alarm("iface", "0.5"));
        platform.messages.push(alarm("iface", "0.9"));
        // The pushes get ids 1001 to 1003 in order; device alarms are off, so 1001 is neither
        // broadcast nor confirmed, 1002 at 0.5 is confirmed but dropped, and 1003 at 0.9 is both.
        waitFor(() -> broadcast.size() == 1 && platform.messages.confirmed.size() == 2);
        // a switched-off kind is neither handled nor confirmed; one under the threshold is confirmed only
        assertEquals(java.util.Arrays.asList(1002, 1003), platform.messages.confirmed);
        assertEquals("iface:0.9", broadcast.get(0));
    }

    @Test
    public void aRejectedTokenStopsThePushAndAFailedAddressFailsOver() {
        // first address dead: after three failures the next one is used
        JsonObject dead = new JsonObject();
        dead.addProperty("netprotocol", "ws");
        dead.addProperty("ip", "127.0.0.1");
        dead.addProperty("websocketPort", "1");
        com.google.gson.JsonArray mps = platform.data.getAsJsonObject("services").getAsJsonArray("mps");
        mps.add(mps.get(0));
        mps.set(0, dead);
        PushPresenter.getInstance().connectMps();
        waitFor(() -> !platform.messages.sessions.isEmpty());
        // a working address is kept however often its connection drops
        for (int drop = 0; drop < 3; drop++) {
            // Three rounds: closeConnection with 1006 drops each server session, and the loop
            // waits for the disconnect and then for the reconnect.
            waitFor(PushPresenter.getInstance()::isConnected);
            for (org.java_websocket.WebSocket conn : platform.messages.sessions.keySet()) {
                conn.closeConnection(1006, "dropped");
            }
            waitFor(() -> !PushPresenter.getInstance().isConnected());
        }
        waitFor(PushPresenter.getInstance()::isConnected);

        PushPresenter.getInstance().closeConnectMps();
        waitFor(platform.messages.sessions::isEmpty);
        PushPresenter.getInstance().release();
        // With an unissued token and only the working address left, connectMps is refused: after
        // two settles no session remains and the presenter is not connected.
        hik.business.ga.login.core.model.LoginModel.getInstance().updateTokens("not-issued");
        mps.remove(0);
        PushPresenter.getInstance().connectMps();
        TestPlatform.settle();
        TestPlatform.settle();
        assertTrue(platform.messages.sessions.isEmpty());
        assertFalse(PushPresenter.getInstance().isConnected());
    }
}
