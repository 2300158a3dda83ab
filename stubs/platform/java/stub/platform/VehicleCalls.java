/*
 * STAND-IN, not the product: the platform's vehicle query (see PlatformServer): the deployments
 * of platform-data.json that hold the plate (and colour).
 */
package stub.platform;

import static stub.platform.PlatformServer.obj;
import static stub.platform.PlatformServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stub.platform.PlatformServer.Failure;

class VehicleCalls {

    VehicleCalls(final PlatformServer p) {
        p.route("POST", "/api/vehicle/v1/query", false, call -> {
            String color = str(call.body, "plateColor");
            String plate = str(call.body, "plateNo");
            if (color == null || color.isEmpty()) {
                throw new Failure("0x00072002", "plate colour required");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : p.data.getAsJsonArray("deployments")) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "plateNo").equals(plate) && str(d, "plateColor").equals(color)) {
                    found.add(obj("deployName", str(d, "deployName"), "deployType", str(d, "deployType"),
                            "deployReason", str(d, "deployReason")));
                }
            }
            return obj("list", found);
        });
    }
}
