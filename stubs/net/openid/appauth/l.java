/*
 * A plain stand-in for AppAuth sign-in (JSON helpers, short name l).
 */
package net.openid.appauth;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class l {

    private l() {
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void a(JSONObject json, String key, JSONObject value) {
        put(json, key, o.a(value, "value must not be null"));
    }

    public static void a(JSONObject json, String key, String value) {
        // A String goes to o's String overload, which also rejects an empty text with
        // IllegalArgumentException. AppAuth's JsonUtil only rejects null here.
        put(json, key, o.a(value, "value must not be null"));
    }

    public static void a(JSONObject json, String key, Uri value) {
        if (value != null) {
            put(json, key, value.toString());
        }
    }

    public static void a(JSONObject json, String key, Long value) {
        if (value != null) {
            put(json, key, value);
        }
    }

    /** Puts a text, if there is one. */
    public static void b(JSONObject json, String key, String value) {
        if (value != null) {
            put(json, key, value);
        }
    }

    public static JSONObject a(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                put(json, entry.getKey(), entry.getValue());
            }
        }
        return json;
    }
}
