/*
 * Keeps one OkHttp WebSocket to the push service and relays its events to a WsStatusListener on
 * the main thread. Each socket is tagged with the generation that was current when it opened, and
 * post runs a callback only while that tag is still current, so events from a replaced or stopped
 * socket are dropped. After onClosed or onFailure, retry schedules a new connect unless
 * reconnecting is off or stopConnect has run. Set the listener before startConnect, because
 * relayed events call it without a null check.
 */
package hik.common.ga.message.push.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import hik.common.ga.message.push.callback.WsStatusListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 推送服务的WebSocket连接；连接失败或断开后，需要时每隔一段时间重连，直到stopConnect.
 */
public class MessagePushManager {

    /**
     * Fixed delay before each reconnect; attempts repeat at this pace with no limit until
     * stopConnect.
     */
    public static final long RECONNECT_INTERVAL_MS = 1000;

    private final String url;

    private final boolean needReconnect;

    private final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private WsStatusListener listener;

    private WebSocket webSocket;

    private boolean stopped = true;

    /** counts the sockets opened; callbacks of an older socket are dropped */
    private int generation = 0;

    /**
     * Calls connect rather than startConnect, so stopped is left as it is; stopConnect removes any
     * pending run of this.
     */
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    private MessagePushManager(Builder builder) {
        url = builder.url;
        needReconnect = builder.needReconnect;
    }

    public void setWsStatusListener(WsStatusListener listener) {
        this.listener = listener;
    }

    public void startConnect() {
        stopped = false;
        connect();
    }

    public void stopConnect() {
        stopped = true;
        // Makes post drop every event still queued or yet to come from the old socket, so the
        // listener hears nothing more from it.
        generation++;
        handler.removeCallbacks(reconnect);
        if (webSocket != null) {
            webSocket.close(1000, "stop");
            webSocket = null;
        }
    }

    /**
     * False when there is no socket or when OkHttp refuses the text, for example because the
     * socket is closing; true only means the text was queued.
     */
    public boolean sendMessage(String text) {
        return webSocket != null && webSocket.send(text);
    }

    private void connect() {
        // For example, after two connects generation is 2; this call tags its socket 3, so events
        // tagged 1 or 2 no longer pass post.
        final int current = ++generation;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, final Response response) {
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpen(response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, final String text) {
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket ws, final ByteString bytes) {
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(bytes);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket ws, final int code, final String reason) {
                // Echoes the close on OkHttp's thread to finish the closing handshake, and
                // onClosed follows.
                ws.close(code, reason);
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosing(code, reason);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket ws, final int code, final String reason) {
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed(code, reason);
                        retry();
                    }
                });
            }

            @Override
            public void onFailure(WebSocket ws, final Throwable t, final Response response) {
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(t, response);
                        retry();
                    }
                });
            }
        });
    }

    /** Passes on on the main thread what the current socket reports; a replaced or stopped one reports nothing more. */
    private void post(final int socketGeneration, final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (socketGeneration == generation) {
                    callback.run();
                }
            }
        });
    }

    private void retry() {
        if (needReconnect && !stopped) {
            listener.onReconnect();
            // Removing before posting keeps at most one reconnect pending.
            handler.removeCallbacks(reconnect);
            handler.postDelayed(reconnect, RECONNECT_INTERVAL_MS);
        }
    }

    public static class Builder {
        private String url;
        private boolean needReconnect;

        public Builder(Context context) {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public MessagePushManager build() {
            return new MessagePushManager(this);
        }
    }
}
