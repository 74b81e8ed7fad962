package app.codec;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/** The app's one Gson, and JSON text or UTF-8 bytes of payloads. */
public final class GsonProvider {
    public static final Gson gson = new Gson();

    /** Null when the object cannot be written. */
    public static String serialize(Object value) {
        try {
            return gson.toJson(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] serializePayload(Object payload) {
        return gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
    }

    /** Null for null or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        return json == null ? null : fromJson(new String(json, StandardCharsets.UTF_8), type);
    }
}
