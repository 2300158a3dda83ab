/*
 * Wraps the native "ga-hpsclient-lib" streaming client as a process-wide singleton. Sessions are
 * native handles called ports. getSessionhandle creates a port and binds a delegate to it. Callers
 * set the URL and account, then the session parameters, then start live or playback streaming on
 * that port. Native data and message callbacks come back through this object and are routed by
 * port to the bound delegate. stopGetStream ends a single session, while destoryStreamClient also
 * shuts down the native library and drops the singleton.
 */
package hik.business.ga.hpsclient.jni;

import android.util.Log;
import android.util.SparseArray;

import java.util.Map;

import org.json.JSONObject;

public class GA_HPSClient implements GA_HPSClientCallback {
    private static final String TAG = "GA_HPSClient";


    // 数据流类型-基础流
    public static final int DATATYPE_HEADER = 1;
    // 数据流类型-内容流
    public static final int DATATYPE_STREAM = 2;

    /**
     * The field is an Integer, but comparing it with an int port unboxes it, so the test compares
     * numbers, not references.
     */
    public static final Integer INVALID_PORT = -1;

    public static final Integer HANDLER_SUCCESS = 0;
    /**
     * Resume result codes that make resumeGetStream restart playback instead of returning the
     * error.
     */
    public static final Integer STREAM_CLIENT_RECV_PLAY_TIMEOUT = 28;
    public static final Integer STREAM_CLIENT_SEND_PLAY_FAIL = 23;

    static {
        try {
            System.loadLibrary("ga-hpsclient-lib");


        } catch (Exception e) {

        }
    }

    private static GA_HPSClient mHPSClient = null;

    /**
     * Lazy double-checked singleton. destoryStreamClient sets it back to null, so the next call
     * builds a new instance and runs initLib again.
     */
    public static GA_HPSClient getInstance() {
        if (mHPSClient == null) {
            synchronized (GA_HPSClient.class) {
                if (mHPSClient == null) {
                    mHPSClient = new GA_HPSClient();
                }
            }

        }
        return mHPSClient;
    }

    public GA_HPSClient() {
        initLib();
    }

    /**
     * Maps each port to its delegate. Only getSessionhandle writes entries, and a new session that
     * gets the same port replaces the old delegate.
     */
    private SparseArray<GA_HPSClientDelegate> sparseDelegate = new SparseArray();

    private String streamUrl;

    // The stream server's account, as the platform gives it with the stream's URL.
    private String streamUser;

    private String streamPassword;

    private GA_ABSTime beginTime;

    private GA_ABSTime endTime;

    /**
     * The string range from the last startGetPlayBackStreamEx call, which resumeGetStream reuses
     * to restart the same playback.
     */
    private String beginTimeEx;

    private String endTimeEx;


    /**
     * Routes the port's native events to this object's callbacks, which then forward them to the
     * delegate.
     */
    private void initStreamClient(final int port) {
        this.setHPSClientCallBack(port, this);
    }


    public int setSessionParams(final int port, Map<String, String> mapPalyInfo) {

        // Sends the parameters as one JSON object string, so a map {"k":"v"} becomes {"k":"v"}.
        return setSessionParams(port, new JSONObject(mapPalyInfo).toString());
    }


    public int startGetRealPlayStream(final int port) {

        initStreamClient(port);

        // Clears any playback range so the live session carries no range from an earlier playback.
        this.beginTime = null;
        this.endTime = null;
        this.beginTimeEx = null;
        this.endTimeEx = null;

        return start(port, streamUrl, "Android", 0X9000, streamUser, streamPassword);
    }


    public int startGetPlayBackStream(final GA_ABSTime begin, final GA_ABSTime end, final int port) {
        initStreamClient(port);

        this.beginTime = begin;
        this.endTime = end;

        return playBackByTime(port, streamUrl, "Android", 0X9000, streamUser, streamPassword, begin, end);

    }

    /*按字符串形式的起止时间回放*/
    public int startGetPlayBackStreamEx(final String begin, final String end, final int port) {
        // Only the string range is stored here, and a later resume timeout restarts with it.
        initStreamClient(port);

        this.beginTimeEx = begin;
        this.endTimeEx = end;
        Log.e(TAG, "dev: 传给hpsclient的时间："+begin);
        return playBackByTimeEx(port, streamUrl, "Android", 0X9000, streamUser, streamPassword, begin, end);
    }

    public int pauseGetStream(final int port) {
        int ret = HANDLER_SUCCESS;
        // For INVALID_PORT, no native call is made and success is returned.
        if (port != INVALID_PORT) {
            ret = pause(port);
        }
        return ret;
    }

    public int resumeGetStream(final int port, final Map<String, String> mapPalyInfo) {
        int ret = HANDLER_SUCCESS;
        if (port != INVALID_PORT) {
            ret = resume(port);
        }

        //播放超时，重新刷入播放信息并重新开始回放
        if (ret != HANDLER_SUCCESS && ret == STREAM_CLIENT_RECV_PLAY_TIMEOUT) {
            setSessionParams(port, mapPalyInfo);
            ret = startGetPlayBackStreamEx(beginTimeEx, endTimeEx, port);
            ret = HANDLER_SUCCESS;
        }

        //recv发送恢复播放失败
        if (ret != HANDLER_SUCCESS && ret == STREAM_CLIENT_SEND_PLAY_FAIL) {
            setSessionParams(port, mapPalyInfo);
            ret = startGetPlayBackStreamEx(beginTimeEx, endTimeEx, port);
            ret = HANDLER_SUCCESS;
        }

        return ret;
    }

    public int stopGetStream(final int port) {
        int ret = HANDLER_SUCCESS;
        // Detaches the callback, stops, and then destroys the session. Each step runs only if the
        // one before it returned 0, so the first failing code is returned.
        if (port != INVALID_PORT) {
            ret = setHPSClientCallBack(port, null);

            if (ret == HANDLER_SUCCESS) {
                ret = stop(port);
            }
            if (ret == HANDLER_SUCCESS) {
                ret = destroySession(port);
            }
        }
        return ret;
    }

    public void destoryStreamClient(final int port) {
        // Unlike stopGetStream, this runs every step whatever it returns, then shuts down the
        // library and clears the singleton.
        if (port != INVALID_PORT) {
            this.setHPSClientCallBack(port, null);

            stop(port);
            destroySession(port);
            finiLib();
            mHPSClient = null;
        }


    }

    /**
     * Forwards a data chunk to the port's delegate. The type is DATATYPE_HEADER or
     * DATATYPE_STREAM, and ports with no delegate drop the data.
     */
    @Override
    public void onHPSClientDataCallback(final int port, final int dataType, final byte[] data, final int dataLen) {

        if (sparseDelegate.size() > 0) {
            GA_HPSClientDelegate mGA_HPSClientDelegate = sparseDelegate.get(port);
            if (mGA_HPSClientDelegate != null) {
                mGA_HPSClientDelegate.hpsClientDelegate(port, dataType, data, dataLen);
            }
        }
    }

    /**
     * Forwards native status codes to the port's delegate through its error method.
     */
    @Override
    public void onHPSClientMsgCallback(final int port, final int msgType) {

        if (sparseDelegate.size() > 0) {
            GA_HPSClientDelegate mGA_HPSClientDelegate = sparseDelegate.get(port);
            if (mGA_HPSClientDelegate != null) {
                mGA_HPSClientDelegate.hpsClientDelegateError(port, msgType);

            }
        }
    }

    public void setStreamUrl(String url) {
        this.streamUrl = url;
    }

    public void setStreamAccount(String user, String password) {
        this.streamUser = user;
        this.streamPassword = password;
    }

    public int getSessionhandle(GA_HPSClientDelegate delegate) {
        // The returned port is the handle that every other call for this session must use.
        int port = createSession();
        sparseDelegate.put(port, delegate);
        return port;

    }


    private native int initLib();

    private native int finiLib();

    private native int createSession();

    private native int setSessionParams(int port, String sessionJson);

    private native int start(int port, String hpsUrl, String netType, int channelParam, String userName, String userPwd);

    private native int pause(int port);

    private native int resume(int port);

    private native int playBackByTime(int port, String hpsUrl, String netType, int channelParam, String userName,
                                      String userPwd,  GA_ABSTime beginTime, GA_ABSTime endTime);


    private native int playBackByTimeEx(int port, String hpsUrl, String netType, int channelParam, String userName,
                                        String userPwd, String beginTime, String endTime);

    private native int stop(int port);

    private native int destroySession(int port);

    private native int setHPSClientCallBack(int port, GA_HPSClientCallback callback);

    /**
     * The only public native entry point. It takes a log callback instead of a stream callback.
     */
    public native int initLibEx(GA_PLogCallback StreamCallback);

    private native int randomPlayByAbs(int port, GA_ABSTime beginTime, GA_ABSTime endTime);
}
