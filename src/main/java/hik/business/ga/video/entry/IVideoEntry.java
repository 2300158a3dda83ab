/*
 * Entry points that open video pages: alarm message details, and live view or playback of a camera
 * by index code.
 */
package hik.business.ga.video.entry;

import android.app.Activity;
import android.content.Context;

/**
 * 视频模块入口.
 */
public interface IVideoEntry {

    void gotoDeviceMsgDetail(Activity activity, String msgId);

    void gotoSmartMsgDetail(Activity activity, String msgId);

    void gotoVideoLive(Context context, String cameraIndexCode, String cameraName);

    void gotoVideoPlayback(Context context, String cameraIndexCode, Long alarmTime);
}
