/*
 * Opens video pages through explicit intents. Both alarm detail kinds go to DeviceMsgActivity with
 * the message id. Live view and playback both open VideoPlayActivity with the camera index code,
 * and the playback flag plus alarm time select playback.
 */
package hik.business.ga.video.implement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import hik.business.ga.video.entry.IVideoEntry;
import hik.business.ga.video.msg.detail.DeviceMsgActivity;
import hik.business.ga.video.play.VideoPlayActivity;

/**
 * 视频模块入口的实现.
 */
public class VideoEntry implements IVideoEntry {

    @Override
    public void gotoDeviceMsgDetail(Activity activity, String msgId) {
        activity.startActivity(new Intent(activity, DeviceMsgActivity.class).putExtra(DeviceMsgActivity.MESSAGE_ID, msgId));
    }

    @Override
    public void gotoSmartMsgDetail(Activity activity, String msgId) {
        // Smart alarms share the device alarm detail page and pass the same message id extra.
        gotoDeviceMsgDetail(activity, msgId);
    }

    @Override
    public void gotoVideoLive(Context context, String cameraIndexCode, String cameraName) {
        // Only live view sends a camera name; playback sends none, so the player falls back to
        // showing the index code.
        context.startActivity(new Intent(context, VideoPlayActivity.class)
                .putExtra(VideoPlayActivity.EXTRA_INDEX_CODE, cameraIndexCode)
                .putExtra(VideoPlayActivity.EXTRA_NAME, cameraName));
    }

    @Override
    public void gotoVideoPlayback(Context context, String cameraIndexCode, Long alarmTime) {
        // The boxed Long is stored as a Serializable, which getLongExtra still reads as a long; a
        // null alarmTime reads back as the -1 default, which makes the player replay the most
        // recent window.
        context.startActivity(new Intent(context, VideoPlayActivity.class)
                .putExtra(VideoPlayActivity.EXTRA_INDEX_CODE, cameraIndexCode)
                .putExtra(VideoPlayActivity.EXTRA_PLAYBACK, true)
                .putExtra(VideoPlayActivity.EXTRA_ALARM_TIME, alarmTime));
    }
}
