/*
 * STAND-IN, not the product: the platform's video calls (see PlatformServer): alarm details of
 * the messages in platform-data.json and their pictures (drawn: the picture's number on a colour
 * of its camera), camera details for index codes, and stream URLs for live view and playback (the stream itself comes from the native stand-in, stubs/hpsclient).
 */
package stub.platform;

import static stub.platform.PlatformServer.obj;
import static stub.platform.PlatformServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stub.platform.PlatformServer.Failure;

class VideoCalls {

    VideoCalls(final PlatformServer p) {
        p.route("POST", "/api/video/v1/alarmDetail", false, call -> {
            JsonObject m = find(p, "messages", "id", str(call.body, "id"));
            if (m == null) {
                throw new Failure("0x00052404", "alarm not found");
            }
            JsonObject camera = find(p, "cameras", "indexCode", str(m, "cameraIndexCode"));
            if (camera == null) {
                throw new Failure("0x00052003", "camera not found");
            }
            long time = m.get("alarmTime").getAsLong();
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            iso.setTimeZone(TimeZone.getTimeZone(str(p.data.getAsJsonObject("config"), "timeZone")));
            List<String> pictures = new ArrayList<>();
            int count = m.has("pictures") ? m.get("pictures").getAsInt() : 0;
            for (int i = 1; i <= count; i++) {
                pictures.add(p.address() + "/pic/" + str(m, "id") + "-" + i + ".jpg");
            }
            return obj("id", str(m, "id"), "componentType", str(m, "messageType"),
                    "alarmEventType", str(m, "eventType"), "alarmEventObjName", str(camera, "name"),
                    "inputSourceName", str(camera, "name"), "inputSourceIndexCode", str(camera, "indexCode"),
                    "alarmTime", time, "alarm4GlobalTime", time, "alarmTime4Global", iso.format(new Date(time)),
                    "snappedPicUrl", count == 0 ? null : String.join(",", pictures), "indexCodes", m.get("relatedCodes"));
        });
        p.route("POST", "/api/video/v1/cameras", false, call -> {
            List<JsonObject> cameras = new ArrayList<>();
            for (JsonElement code : call.body.getAsJsonArray("indexCodes")) {
                JsonObject camera = find(p, "cameras", "indexCode", code.getAsString());
                if (camera != null) {
                    cameras.add(obj("id", str(camera, "indexCode"), "name", str(camera, "name")));
                }
            }
            if (cameras.isEmpty()) {
                throw new Failure("Associate_Multiple_Monitoring_Point_No_Data", "no camera for these codes");
            }
            return cameras;
        });
        p.route("POST", "/api/video/v1/streamUrl", false, call -> {
            String code = str(call.body, "cameraIndexCode");
            if (find(p, "cameras", "indexCode", code) == null) {
                throw new Failure("0x00052003", "camera not found");
            }
            String begin = str(call.body, "beginTime");
            JsonObject account = p.data.getAsJsonObject("streamAccount");
            return obj("url", "rtsp://127.0.0.1:554/" + code
                    + (begin == null ? "/live" : "/playback?begin=" + begin + "&end=" + str(call.body, "endTime")),
                    "userName", str(account, "userName"), "password", str(account, "password"));
        });
    }

    /** GET /pic/MESSAGE-N.jpg: picture N of the message, or 404 */
    static void picture(PlatformServer p, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pic/".length()).replace(".jpg", "");
        int dash = name.lastIndexOf('-');
        JsonObject m = dash < 0 ? null : find(p, "messages", "id", name.substring(0, dash));
        byte[] image = null;
        try {
            int n = Integer.parseInt(name.substring(dash + 1));
            if (m != null && m.has("pictures") && n >= 1 && n <= m.get("pictures").getAsInt()) {
                int colour = 0xC0C0C0 | String.valueOf(str(m, "cameraIndexCode")).hashCode() & 0x3F3F3F;
                image = LoginCalls.drawDigits(String.valueOf(n), colour, "jpg");
            }
        } catch (NumberFormatException | Failure e) {
            image = null;
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    /** the element of the data array whose key has the value, or null */
    static JsonObject find(PlatformServer p, String array, String key, String value) {
        for (JsonElement e : p.data.getAsJsonArray(array)) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
