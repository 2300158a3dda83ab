/*
 * Control runs onCreated → streamUrl request → onSuccess → startStream, then the pause button
 * drives togglePause and onDestroy stops the stream. onCreated reads the camera code, name,
 * playback flag and alarm time from the intent and fills mParams with the camera code and login
 * token. The platform reply supplies the stream URL and account, which go to the shared
 * GA_HPSClient before a session is opened with this activity as delegate. startStream, togglePause
 * and onDestroy all use the session port kept in mPort. Delegate callbacks show header text and
 * count data packets.
 */
package hik.business.ga.video.play;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.hpsclient.jni.GA_HPSClient;
import hik.business.ga.hpsclient.jni.GA_HPSClientDelegate;
import hik.business.ga.login.entry.ILoginEntry;
import hik.business.ga.video.R;
import hik.business.ga.video.model.VideoApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 预览/回放：从平台取流地址，经GA_HPSClient取流，显示收到的流（解码显示不在此）；可暂停、恢复，离开时停止.
 */
public class VideoPlayActivity extends BaseBarActivity implements GA_HPSClientDelegate {

    /**
     * Intent extra keys written by VideoEntry; the alarm time is read as a long with -1 when
     * absent.
     */
    public static final String EXTRA_INDEX_CODE = "camera_index_code";
    public static final String EXTRA_NAME = "camera_name";
    public static final String EXTRA_PLAYBACK = "playback";
    public static final String EXTRA_ALARM_TIME = "alarm_time";

    /** 回放报警时间前后各30秒，没有报警时间时回放最近10分钟 */
    private static final long AROUND_ALARM_MS = 30 * 1000L;
    private static final long RECENT_MS = 10 * 60 * 1000L;

    /**
     * Process-wide client singleton; this activity owns only the session at mPort.
     */
    private final GA_HPSClient mClient = GA_HPSClient.getInstance();

    /**
     * Session parameters, the camera code and login token, filled in onCreated and used both when
     * the session starts and on resume.
     */
    private final Map<String, String> mParams = new HashMap<>();

    /**
     * Holds INVALID_PORT until startStream gets a session handle; togglePause and onDestroy use
     * whatever value it holds.
     */
    private int mPort = GA_HPSClient.INVALID_PORT;

    /**
     * Mirrors the client's pause state; it flips only after a pause or resume call succeeds.
     */
    private boolean mPaused = false;

    /**
     * Counts data packets since the last header packet.
     */
    private int mPackets = 0;

    private TextView mStatusTv;

    private TextView mInfoTv;

    private Button mPauseBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_video_activity_play;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        final boolean playback = getIntent().getBooleanExtra(EXTRA_PLAYBACK, false);
        String indexCode = getIntent().getStringExtra(EXTRA_INDEX_CODE);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        setTitleText(getString(playback ? R.string.ga_video_playback : R.string.ga_video_live));
        setWhiteTitleTheme();
        ((TextView) findViewById(R.id.ga_video_play_name)).setText(name == null ? indexCode : name);
        mStatusTv = findViewById(R.id.ga_video_play_status);
        mInfoTv = findViewById(R.id.ga_video_play_info);
        mPauseBtn = findViewById(R.id.ga_video_play_pause);
        // Disabled until startStream succeeds, so pause cannot be pressed before a session exists.
        mPauseBtn.setEnabled(false);
        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });

        Map<String, Object> body = new HashMap<>();
        body.put("cameraIndexCode", indexCode);
        // begin and end are final so the anonymous callback can pass them to startStream.
        final String begin;
        final String end;
        if (playback) {
            long alarmTime = getIntent().getLongExtra(EXTRA_ALARM_TIME, -1);
            long now = System.currentTimeMillis();
            // An alarm at time T gives T − 30 s to T + 30 s; a time of 0 or less, including the -1
            // default, gives the last 10 minutes ending now.
            begin = iso(alarmTime > 0 ? alarmTime - AROUND_ALARM_MS : now - RECENT_MS);
            end = iso(alarmTime > 0 ? alarmTime + AROUND_ALARM_MS : now);
            body.put("beginTime", begin);
            body.put("endTime", end);
        } else {
            // Live view sends no time range, and startStream ignores both values when playback is
            // false.
            begin = null;
            end = null;
        }
        mParams.put("cameraIndexCode", indexCode);
        // The login token comes from the login module's entry through RouteManager.
        mParams.put("token", RouteManager.getInstance().getEntry(ILoginEntry.class).getToken());
        mStatusTv.setText(R.string.ga_video_status_connecting);
        RetrofitClient.create(VideoApi.class).streamUrl(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetCallback<Map<String, String>>() {
                    @Override
                    public void onStart(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        // The stream account is set on the client before startStream opens the
                        // session.
                        mClient.setStreamAccount(data.get("userName"), data.get("password"));
                        startStream(data.get("url"), playback, begin, end);
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        mStatusTv.setText(getString(R.string.ga_video_status_failed, message));
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Formats in the device's default time zone; XXX writes the offset such as +08:00, or Z at
     * zero offset.
     */
    private static String iso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(millis));
    }

    private void startStream(String url, boolean playback, String begin, String end) {
        mClient.setStreamUrl(url);
        // The session handle is tied to this activity as delegate, and its parameters are set
        // before any stream is started on it.
        mPort = mClient.getSessionhandle(this);
        mClient.setSessionParams(mPort, mParams);
        mStatusTv.setText(R.string.ga_video_status_playing);
        // Playback uses the begin and end strings computed in onCreated; live view needs only the
        // port.
        int ret = playback ? mClient.startGetPlayBackStreamEx(begin, end, mPort) : mClient.startGetRealPlayStream(mPort);
        if (ret == GA_HPSClient.HANDLER_SUCCESS) {
            mPauseBtn.setEnabled(true);
        } else {
            // The failing return code is shown in the status text, and the pause button stays
            // disabled.
            mStatusTv.setText(getString(R.string.ga_video_status_failed, String.valueOf(ret)));
        }
    }

    private void togglePause() {
        // Resume passes mParams again, the same parameters given when the session was set up.
        int ret = mPaused ? mClient.resumeGetStream(mPort, mParams) : mClient.pauseGetStream(mPort);
        if (ret != GA_HPSClient.HANDLER_SUCCESS) {
            mStatusTv.setText(getString(R.string.ga_video_status_failed, String.valueOf(ret)));
            return;
        }
        // Flipping only after success means a failed call leaves mPaused, the status and the
        // button text unchanged.
        mPaused = !mPaused;
        mStatusTv.setText(mPaused ? R.string.ga_video_status_paused : R.string.ga_video_status_playing);
        mPauseBtn.setText(mPaused ? R.string.ga_video_resume : R.string.ga_video_pause);
    }

    @Override
    public void hpsClientDelegate(int port, int dataType, byte[] data, int dataLen) {
        // Decodes the first dataLen bytes as UTF-8 text for display only.
        String text = new String(data, 0, dataLen, StandardCharsets.UTF_8);
        // A header packet resets the counter and shows its text; any other type increments the
        // counter and shows the count with the text.
        if (dataType == GA_HPSClient.DATATYPE_HEADER) {
            mPackets = 0;
            mInfoTv.setText(text);
        } else {
            mPackets++;
            mInfoTv.setText(getString(R.string.ga_video_packets, mPackets, text));
        }
    }

    @Override
    public void hpsClientDelegateError(int port, int msgType) {
        // The error message type is shown as a number in the status text.
        mStatusTv.setText(getString(R.string.ga_video_status_failed, String.valueOf(msgType)));
    }

    @Override
    protected void onDestroy() {
        // Runs even when no session was started, in which case mPort is still INVALID_PORT.
        mClient.stopGetStream(mPort);
        super.onDestroy();
    }
}
