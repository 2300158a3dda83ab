/*
 * STAND-IN, not the product: the platform's portal calls (see PlatformServer): products,
 * dictionaries and service addresses, from platform-data.json.
 */
package stub.platform;

import static stub.platform.PlatformServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.platform.PlatformServer.Failure;

class PortalCalls {

    PortalCalls(final PlatformServer p) {
        p.route("GET", "/api/portal/v1/products", false, call -> p.data.getAsJsonArray("products"));
        p.route("GET", "/api/portal/v1/dictionaries", false, call -> p.data.getAsJsonObject("dictionaries"));
        p.route("POST", "/api/portal/v1/serviceAddress", false, call -> {
            JsonObject services = p.data.getAsJsonObject("services");
            String type = str(call.body, "serviceType");
            if (!services.has(type)) {
                throw new Failure("0x00072001", "no such service: " + type);
            }
            JsonArray addresses = new JsonArray();
            for (com.google.gson.JsonElement e : services.getAsJsonArray(type)) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                // the port under the asked key, e.g. "websocketPort"
                a.addProperty("port", str(a, str(call.body, "portKey")));
                addresses.add(a);
            }
            return addresses;
        });
    }
}
