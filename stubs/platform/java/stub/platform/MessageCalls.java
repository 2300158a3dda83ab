/*
 * STAND-IN, not the product: the platform's alarm messages (see PlatformServer): the message list
 * per type, paged after a given message and searched by keyword, and the push service, a
 * WebSocket endpoint (Java-WebSocket) that authenticates the app with a token issued here, pushes
 * alarms and takes their confirmations. An alarm is injected with a plain HTTP call:
 *   curl -d '{"componentId":"device","eventName":"移动侦测","cameraIndexCode":"cam-1"}' http://127.0.0.1:PORT/api/stub/v1/alarm
 * The alarm's camera name and event type are taken from the data file; it has one picture.
 */
package stub.platform;

import static stub.platform.PlatformServer.obj;
import static stub.platform.PlatformServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class MessageCalls extends WebSocketServer {

    private final PlatformServer p;

    private final CountDownLatch started = new CountDownLatch(1);

    /** authenticated connections -> user id */
    public final Map<WebSocket, String> sessions = new ConcurrentHashMap<>();

    /** sequence numbers of the alarms the app confirmed */
    public final List<Integer> confirmed = new ArrayList<>();

    private int seq = 1000;

    MessageCalls(final PlatformServer p) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.p = p;
        setReuseAddr(true);
        p.route("POST", "/api/message/v1/list", false, call -> {
            String type = str(call.body, "messageType");
            String subType = str(call.body, "messageSubType");
            String lastId = str(call.body, "lastId");
            String keyword = str(call.body, "keyword");
            int pageSize = call.body.get("pageSize").getAsInt();
            List<JsonObject> page = new ArrayList<>();
            boolean afterLast = lastId == null;
            for (JsonElement e : p.data.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!afterLast) {
                    afterLast = str(m, "id").equals(lastId);
                } else if (type.equals(str(m, "messageType"))
                        && (subType == null || subType.isEmpty() || subType.equals(str(m, "messageSubType")))
                        && (keyword == null || m.toString().contains(keyword)) && page.size() < pageSize) {
                    page.add(m);
                }
            }
            return page;
        });
        p.route("POST", "/api/stub/v1/alarm", true, call -> obj("sent", push(call.body)));
    }

    /** Starts the push service and gives its port to the "mps" service address. */
    void startPush() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        for (JsonElement a : p.data.getAsJsonObject("services").getAsJsonArray("mps")) {
            a.getAsJsonObject().addProperty("websocketPort", String.valueOf(getPort()));
        }
    }

    /** Files the alarm as a message of its type and pushes it to every authenticated app. */
    public synchronized int push(JsonObject alarm) {
        String component = str(alarm, "componentId");
        String type = "ivehicle".equals(component) ? "TARGET_ALARM"
                : "device".equals(component) ? "DEVICE_ALARM" : "SMART_ALARM";
        seq++;
        String cameraCode = str(alarm, "cameraIndexCode");
        JsonObject camera = cameraCode == null ? null : VideoCalls.find(p, "cameras", "indexCode", cameraCode);
        String eventType = null;
        for (Map.Entry<String, JsonElement> e : p.data.getAsJsonObject("dictionaries").getAsJsonObject("balarm.event_all").entrySet()) {
            if (e.getValue().getAsString().equals(str(alarm, "eventName"))) {
                eventType = e.getKey();
            }
        }
        JsonObject message = obj("id", "m-" + seq, "messageType", type,
                "messageSubType", "ivehicle".equals(component) ? "ivehicle" : "",
                "eventName", str(alarm, "eventName"), "eventType", eventType,
                "cameraName", camera == null ? null : str(camera, "name"), "cameraIndexCode", cameraCode,
                "deployName", str(alarm, "eventName"), "alarmTime", System.currentTimeMillis(), "pictures", 1);
        JsonArray messages = p.data.getAsJsonArray("messages");
        JsonArray newest = new JsonArray();
        newest.add(message);
        newest.addAll(messages);
        p.data.add("messages", newest);
        JsonObject ext = obj("componentId", component, "similarity", str(alarm, "similarity"));
        String text = obj("Code", -1, "Seq", seq, "Message", obj("eventName", str(alarm, "eventName"), "ext", ext)).toString();
        for (WebSocket conn : sessions.keySet()) {
            conn.send(text);
        }
        return sessions.size();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        int type = m.get("Type").getAsInt();
        int messageSeq = m.get("Seq").getAsInt();
        if (type == 1) {
            String user = p.tokens.get(String.valueOf(str(m, "Token")));
            if (user != null && user.equals(str(m, "UserId"))) {
                sessions.put(conn, user);
                conn.send(obj("Code", 200, "Describe", "authenticated", "Seq", messageSeq).toString());
            } else {
                conn.send(obj("Code", 401, "Describe", "token invalid", "Seq", messageSeq).toString());
            }
        } else if (type == 2) {
            synchronized (confirmed) {
                confirmed.add(messageSeq);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
