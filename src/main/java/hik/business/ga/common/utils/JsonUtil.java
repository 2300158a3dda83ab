/*
 * Converts objects to JSON and back through one shared Gson instance, which is safe to reuse
 * across threads.
 */
package hik.business.ga.common.utils;

import com.google.gson.Gson;

/**
 * JSON序列化.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T deserialize(String json, Class<T> type) {
        // Malformed JSON makes Gson throw a JsonSyntaxException.
        return GSON.fromJson(json, type);
    }
}
