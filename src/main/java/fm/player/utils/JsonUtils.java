/*
 * Gson adapters that store an android Uri as its string form and read it back with Uri.parse, plus
 * a helper that turns a Java array, primitive or object, into an org.json JSONArray.
 */
package fm.player.utils;

import android.net.Uri;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Array;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

    /**
     * Once registered with Gson, writes a Uri as a JSON string primitive.
     */
    public static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri uri, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(uri.toString());
        }
    }

    public static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(json.getAsString());
        }
    }


    /**
     * Only arrays are accepted; anything else throws JSONException, and a null value throws
     * NullPointerException at getClass. Array.get boxes primitive elements, so an int[] {1, 2}
     * becomes [1,2].
     */
    public static JSONArray newJSONArray(Object value) throws JSONException {

        JSONArray jsonArray = new JSONArray();
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                Object member = Array.get(value, i);
                jsonArray.put(member);
            }

            return jsonArray;
        }

        throw new JSONException("JSONArray initial value should be a string or collection or array.");
    }
}
