package hik.business.ga.video;

import static hik.business.ga.testsupport.TestPlatform.context;
import static hik.business.ga.testsupport.TestPlatform.open;
import static hik.business.ga.testsupport.TestPlatform.toastAfter;
import static hik.business.ga.testsupport.TestPlatform.waitFor;
import static hik.business.ga.testsupport.TestPlatform.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import hik.business.ga.hpsclient.jni.GA_HPSClient;
import hik.business.ga.hpsclient.jni.GA_HPSClientDelegate;
import hik.business.ga.message.list.view.activity.MessageActivity;
import hik.business.ga.portal.home.PortalHomeActivity;
import hik.business.ga.testsupport.TestPlatform;
import hik.business.ga.video.msg.detail.DeviceMsgActivity;
import hik.business.ga.video.msg.detail.RelationDeviceListActivity;
import hik.business.ga.video.msg.detail.model.bean.DeviceMsgDetailInfo;
import hik.business.ga.video.play.VideoPlayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** Alarm detail and related cameras, live view and playback through GA_HPSClient. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public final TestPlatform.Rule stand = new TestPlatform.Rule("u-admin");

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the rows of the message screen's first page (device alarms) */
    private static ListView alarmRows(MessageActivity messages) {
        // Takes the first fragment's view as the device alarm page and unwraps the pull-to-refresh
        // widget to reach its inner ListView. The fragment's view must already exist.
        return ((hik.business.ga.common.widgets.pulltorefreshweight.PullToRefreshListView) messages.getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(hik.business.ga.message.R.id.msgList_listview)).getRefreshableView();
    }

    @Test
    public void anAlarmFromTheListShowsItsDetailAndItsCamerasOpenTheLiveView() {
        open(PortalHomeActivity.class);
        MessageActivity messages = open(MessageActivity.class);
        ListView rows = alarmRows(messages);
        // At least three rows are awaited before position 1 is clicked. That row is expected to be
        // message d-25 from the server's data.
        waitFor(() -> rows.getAdapter().getCount() > 2);
        rows.performItemClick(null, 1, 1);
        Intent detailIntent = shadowOf(messages).getNextStartedActivity();
        assertEquals("d-25", detailIntent.getStringExtra(DeviceMsgActivity.MESSAGE_ID));

        DeviceMsgActivity detail = open(detailIntent);
        waitFor(() -> !text(detail, R.id.tvAlarmType).isEmpty());
        assertEquals("移动侦测", text(detail, R.id.tvAlarmType));
        assertEquals("东门入口", text(detail, R.id.tvInputSource));
        // vp_index reads current picture over picture count, here the first of two.
        assertEquals("1/2", text(detail, R.id.vp_index));
        detail.findViewById(R.id.btnRealPlay).performClick();
        Intent relationIntent = shadowOf(detail).getNextStartedActivity();
        // The real-play button passes click type 2 inside play_bundle. The hand-built bundle in
        // relatedCodesWithoutCamerasToastNoData uses 1.
        assertEquals(2, relationIntent.getBundleExtra("play_bundle").getInt("play_click_type"));

        RelationDeviceListActivity relation = open(relationIntent);
        ListView cameras = relation.findViewById(R.id.listview);
        // The server lists three cameras for this alarm. Clicking position 1 should start the play
        // screen for cam-2.
        waitFor(() -> cameras.getAdapter().getCount() == 3);
        cameras.performItemClick(null, 1, 1);
        Intent play = shadowOf(relation).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("cam-2", play.getStringExtra(VideoPlayActivity.EXTRA_INDEX_CODE));
        assertEquals("停车场", play.getStringExtra(VideoPlayActivity.EXTRA_NAME));
    }

    @Test
    public void aPushedAlarmsRowOpensItsDetailWithItsCameraAndPicture() {
        // The alarm is pushed to the server's message queue before any screen opens, so it is in
        // the list when the list first loads.
        com.google.gson.JsonObject alarm = new com.google.gson.JsonObject();
        alarm.addProperty("componentId", "device");
        alarm.addProperty("eventName", "区域入侵");
        alarm.addProperty("cameraIndexCode", "cam-3");
        stand.server.messages.push(alarm);
        open(PortalHomeActivity.class);
        MessageActivity messages = open(MessageActivity.class);
        ListView rows = alarmRows(messages);
        waitFor(() -> rows.getAdapter().getCount() > 2);
        rows.performItemClick(null, 1, 1);
        DeviceMsgActivity detail = open(shadowOf(messages).getNextStartedActivity());
        waitFor(() -> !text(detail, R.id.tvAlarmType).isEmpty());
        assertEquals("区域入侵", text(detail, R.id.tvAlarmType));
        // The pushed alarm carries only a camera code, so this source name is looked up for cam-3.
        assertEquals("大厅", text(detail, R.id.tvInputSource));
        assertEquals("1/1", text(detail, R.id.vp_index));
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.vp);
        // the picture fades in over the placeholder
        waitFor(() -> ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
        // Layer 1 of a TransitionDrawable is the end image, here the bitmap Glide loaded.
        assertTrue(((android.graphics.drawable.TransitionDrawable) ((android.widget.ImageView) pager.getChildAt(0)).getDrawable())
                .getDrawable(1) instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
    }

    @Test
    public void aSmartAlarmWithoutTheDictionaryShowsTheRawEventAndItsSource() {
        // The detail is opened by id alone, with no home screen opened first, so the event type
        // shows as its raw code.
        Intent intent = new Intent(context(), DeviceMsgActivity.class).putExtra(DeviceMsgActivity.MESSAGE_ID, "s-02");
        DeviceMsgActivity detail = open(intent);
        waitFor(() -> !text(detail, R.id.tvAlarmType).isEmpty());
        assertEquals("131588", text(detail, R.id.tvAlarmType));
        assertEquals("停车场", text(detail, R.id.tvInputSource));
        assertEquals("1/1", text(detail, R.id.vp_index));
        // no related cameras: the alarm's own camera is played back from the alarm time
        detail.findViewById(R.id.btnPlayback).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        // EXTRA_PLAYBACK set to true asks the play screen for playback rather than live view.
        assertEquals("cam-2", play.getStringExtra(VideoPlayActivity.EXTRA_INDEX_CODE));
        assertTrue(play.getBooleanExtra(VideoPlayActivity.EXTRA_PLAYBACK, false));
    }

    @Test
    public void relatedCodesWithoutCamerasToastNoData() {
        // The single index code matches no camera, and alarmTime is 1. The object is passed
        // serialized under the bundle key the list screen reads.
        DeviceMsgDetailInfo info = new Gson().fromJson("{\"indexCodes\":[\"nope\"],\"alarmTime\":1}", DeviceMsgDetailInfo.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("play_relation_list_string", info);
        bundle.putInt("play_click_type", 1);
        Intent intent = new Intent(context(), RelationDeviceListActivity.class).putExtra("play_bundle", bundle);
        // open runs inside toastAfter, which clears ShadowToast first, so only a toast raised
        // while this screen loads can match.
        assertEquals(context().getString(R.string.ga_video_relationdevice_no_data), toastAfter(() -> open(intent)));
    }

    @Test
    public void thePlayScreenStreamsPausesResumesAndStops() throws Exception {
        Intent intent = new Intent(context(), VideoPlayActivity.class)
                .putExtra(VideoPlayActivity.EXTRA_INDEX_CODE, "cam-1").putExtra(VideoPlayActivity.EXTRA_NAME, "东门入口");
        // A controller is kept instead of TestPlatform.open so that the screen can later be
        // paused, stopped and destroyed.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity play = controller.get();
        // The info line is awaited until it reports three items received.
        waitFor(() -> text(play, R.id.ga_video_play_info).startsWith("已收到3个"));
        // the stream server gets the account the platform gave with the URL
        assertTrue(text(play, R.id.ga_video_play_info).endsWith("live rtsp://127.0.0.1:554/cam-1/live user=hps-mobile"));
        // The pause button toggles: one click shows the paused status, and the next shows playing
        // again.
        play.findViewById(R.id.ga_video_play_pause).performClick();
        assertEquals(play.getString(R.string.ga_video_status_paused), text(play, R.id.ga_video_play_status));
        play.findViewById(R.id.ga_video_play_pause).performClick();
        assertEquals(play.getString(R.string.ga_video_status_playing), text(play, R.id.ga_video_play_status));
        // mPort is private. Reading it by reflection keeps the session handle so it can be probed
        // after the screen is destroyed.
        java.lang.reflect.Field portField = VideoPlayActivity.class.getDeclaredField("mPort");
        portField.setAccessible(true);
        int port = (Integer) portField.get(play);
        controller.pause().stop().destroy();
        // the session is gone once the screen is left
        assertEquals(2, GA_HPSClient.getInstance().stopGetStream(port));
    }

    @Test
    public void playbackAsksForTheTimeAroundTheAlarm() {
        // The expected window runs from alarm − 30000 ms to alarm + 30000 ms. Both ends are
        // formatted with milliseconds and a zone offset in the JVM's default zone.
        long alarm = 1765958400000L;
        Intent intent = new Intent(context(), VideoPlayActivity.class).putExtra(VideoPlayActivity.EXTRA_INDEX_CODE, "cam-3")
                .putExtra(VideoPlayActivity.EXTRA_PLAYBACK, true).putExtra(VideoPlayActivity.EXTRA_ALARM_TIME, alarm);
        VideoPlayActivity play = open(intent);
        waitFor(() -> text(play, R.id.ga_video_play_info).startsWith("已收到3个"));
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", java.util.Locale.US);
        assertTrue(text(play, R.id.ga_video_play_info).contains(
                "playback " + iso.format(new java.util.Date(alarm - 30000)) + "~" + iso.format(new java.util.Date(alarm + 30000))));
    }

    @Test
    public void resumeRestartsThePlaybackOnTimeoutOrSendFailureAndStopReportsTheFirstError() throws Exception {
        GA_HPSClient client = GA_HPSClient.getInstance();
        final List<String> headers = new ArrayList<>();
        // The delegate keeps each header packet as text. Every started or restarted request
        // produces one, which lets restarts be counted.
        int port = client.getSessionhandle(new GA_HPSClientDelegate() {
            public void hpsClientDelegate(int p, int dataType, byte[] data, int len) {
                if (dataType == GA_HPSClient.DATATYPE_HEADER) {
                    headers.add(new String(data, 0, len));
                }
            }

            public void hpsClientDelegateError(int p, int msgType) {
            }
        });
        Map<String, String> params = new HashMap<>();
        // pauseTimeout 0 makes any pause count as timed out, and the 5 ms sleep guarantees some
        // time passes before resuming.
        params.put("pauseTimeout", "0");
        client.setSessionParams(port, params);
        client.setStreamUrl("rtsp://127.0.0.1:554/cam-1/playback");
        // B and E are the begin and end times passed through as they are. 0 means the start
        // succeeded.
        assertEquals(0, client.startGetPlayBackStreamEx("B", "E", port));
        assertEquals(0, client.pauseGetStream(port));
        Thread.sleep(5);
        // 28: paused past the timeout
        assertEquals(0, client.resumeGetStream(port, params));
        // 23: nothing paused to resume
        assertEquals(0, client.resumeGetStream(port, params));
        // Three headers means one for the first start and one restart per resume call, and the
        // last restart still asks for B~E.
        assertEquals(3, headers.size());
        assertTrue(headers.get(2).contains("playback B~E"));

        // An unknown port gives 2. A live session stops with 0 the first time, and a second stop
        // gives 2 because the session is gone.
        assertEquals(2, client.stopGetStream(9999));
        assertEquals(0, client.stopGetStream(port));
        assertEquals(2, client.stopGetStream(port));
    }
}
