package fm.player.utils;

import android.net.Uri;

import com.google.gson.JsonParseException;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.r;

import java.lang.reflect.Array;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

    /**
     * Stores a Uri as its toString form, a JSON string that UriDeserializer reads back with
     * Uri.parse.
     */
    public static class UriSerializer implements r<Uri> {
        @Override
        public l serialize(Uri uri, Type typeOfSrc, q context) {
            return new p(uri.toString());
        }
    }

    public static class UriDeserializer implements k<Uri> {
        @Override
        public Uri deserialize(l json, Type typeOfT, j context) throws JsonParseException {
            return Uri.parse(json.b());
        }
    }


    /**
     * Only arrays are accepted, primitive ones too since Array.get boxes each element. Anything
     * else throws JSONException, and null throws NullPointerException.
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
