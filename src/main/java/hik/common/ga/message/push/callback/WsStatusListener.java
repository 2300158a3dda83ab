/*
 * MessagePushManager relays its socket's events here. onReconnect comes right after onClosed or
 * onFailure, when a reconnect is about to be scheduled.
 */
package hik.common.ga.message.push.callback;

import okhttp3.Response;
import okio.ByteString;

/**
 * 推送连接的状态，回调在主线程.
 */
public abstract class WsStatusListener {

    public abstract void onOpen(Response response);

    public abstract void onMessage(String text);

    public abstract void onMessage(ByteString bytes);

    public abstract void onReconnect();

    public abstract void onClosing(int code, String reason);

    public abstract void onClosed(int code, String reason);

    public abstract void onFailure(Throwable ex, Response response);
}
