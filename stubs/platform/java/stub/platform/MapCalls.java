/*
 * STAND-IN, not the product: the platform's map calls (see PlatformServer), computed from the
 * cameras and poles of platform-data.json: map params, admin check, resource rights, initial
 * config, the cameras in a bounding box as clusters (grouped on a 4x4 grid over the box) or as
 * cameras and poles (a pole lists its first camera only, with its real count in the key), the
 * cameras of one pole, and search by name or code in pages.
 */
package stub.platform;

import static stub.platform.PlatformServer.obj;
import static stub.platform.PlatformServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MapCalls {

    private static final int GRID = 4;

    MapCalls(final PlatformServer p) {
        final JsonObject map = p.data.getAsJsonObject("map");
        p.route("GET", "/api/map/v1/params", false, call -> obj("vecUrl", str(map, "vecUrl"), "srid", map.get("srid")));
        p.route("GET", "/api/map/v1/isAdmin", false, call -> {
            JsonElement admin = LoginCalls.userById(p, call.user).get("admin");
            return admin != null && admin.getAsBoolean();
        });
        p.route("GET", "/api/map/v1/userAuth", false, call -> {
            Map<String, List<String>> rights = new HashMap<>();
            for (JsonObject c : cameras(p)) {
                rights.put(str(c, "indexCode"), java.util.Arrays.asList("view", "playback"));
            }
            return obj("CAMERA", rights);
        });
        p.route("GET", "/api/map/v1/initConfig", false, call -> map.getAsJsonObject("initConfig"));
        p.route("POST", "/api/map/v1/spatial", false, call -> {
            List<JsonObject> inBox = new ArrayList<>();
            for (JsonObject c : cameras(p)) {
                if (inBox(call.body, c)) {
                    inBox.add(c);
                }
            }
            return call.body.get("cluster").getAsBoolean() ? obj("CAMERA", obj("clusters", clusters(call.body, inBox)))
                    : obj("CAMERA", separate(p, inBox));
        });
        p.route("POST", "/api/map/v1/poleCameras", false, call -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : cameras(p)) {
                if (str(call.body, "poleId").equals(str(c, "poleId"))) {
                    items.add(item(c, str(c, "name")));
                }
            }
            return obj("CAMERA", obj("items", items));
        });
        p.route("POST", "/api/map/v1/search", false, call -> {
            String keyword = str(call.body, "keyword");
            String field = "1".equals(str(call.body, "type")) ? "indexCode" : "name";
            int size = call.body.get("pageSize").getAsInt();
            int from = (call.body.get("pageNo").getAsInt() - 1) * size;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : cameras(p)) {
                if (str(c, field).contains(keyword)) {
                    found.add(item(c, "name".equals(field)
                            ? str(c, "name").replace(keyword, "<font color='#E53935'>" + keyword + "</font>") : str(c, "name")));
                }
            }
            return obj("CAMERA", obj("items", found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())),
                    "totalCount", found.size()));
        });
    }

    private static List<JsonObject> cameras(PlatformServer p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : p.data.getAsJsonArray("cameras")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static double num(JsonObject o, String key) {
        return Double.parseDouble(str(o, key));
    }

    private static boolean inBox(JsonObject box, JsonObject c) {
        double lat = num(c, "latitude");
        double lon = num(c, "longitude");
        return lat >= num(box, "minLat") && lat <= num(box, "maxLat") && lon >= num(box, "minLon") && lon <= num(box, "maxLon");
    }

    private static JsonObject item(JsonObject c, String name) {
        return obj("indexCode", str(c, "indexCode"), "name", name, "nameStr", str(c, "name"),
                "cameraType", c.get("cameraType"), "latitude", str(c, "latitude"), "longitude", str(c, "longitude"),
                "online", c.get("online"), "positionInList", -1);
    }

    /** one cluster per non-empty cell of a 4x4 grid over the box, at its cameras' mean point */
    private static List<JsonObject> clusters(JsonObject box, List<JsonObject> cameras) {
        Map<Integer, List<JsonObject>> cells = new LinkedHashMap<>();
        double height = num(box, "maxLat") - num(box, "minLat");
        double width = num(box, "maxLon") - num(box, "minLon");
        for (JsonObject c : cameras) {
            int row = Math.min(GRID - 1, (int) ((num(c, "latitude") - num(box, "minLat")) / height * GRID));
            int col = Math.min(GRID - 1, (int) ((num(c, "longitude") - num(box, "minLon")) / width * GRID));
            cells.computeIfAbsent(row * GRID + col, k -> new ArrayList<>()).add(c);
        }
        List<JsonObject> clusters = new ArrayList<>();
        for (List<JsonObject> cell : cells.values()) {
            double lat = 0;
            double lon = 0;
            for (JsonObject c : cell) {
                lat += num(c, "latitude") / cell.size();
                lon += num(c, "longitude") / cell.size();
            }
            clusters.add(obj("lat", lat, "lon", lon, "info", cell.size()));
        }
        return clusters;
    }

    /** cameras off poles as items; each pole keyed "id@name@count@lon@lat" with its first camera */
    private static JsonObject separate(PlatformServer p, List<JsonObject> cameras) {
        List<JsonObject> items = new ArrayList<>();
        Map<String, List<JsonObject>> poleMap = new HashMap<>();
        for (JsonObject c : cameras) {
            String poleId = str(c, "poleId");
            if (poleId == null) {
                items.add(item(c, str(c, "name")));
                continue;
            }
            JsonObject pole = VideoCalls.find(p, "poles", "id", poleId);
            int count = 0;
            for (JsonObject other : cameras(p)) {
                count += poleId.equals(str(other, "poleId")) ? 1 : 0;
            }
            String key = poleId + "@" + str(pole, "name") + "@" + count + "@" + str(pole, "longitude") + "@" + str(pole, "latitude");
            poleMap.computeIfAbsent(key, k -> new ArrayList<>(java.util.Collections.singletonList(item(c, str(c, "name")))));
        }
        return obj("items", items, "poleMap", poleMap);
    }
}
