/*
 * Picks a concrete model class for a TypeableResource from the JSON object's "type" string and
 * hands the object back to Gson to deserialize as that class. Four values are recognized: episode,
 * series, channel and user.
 */
package fm.player.data.io.models;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class TypeableResourceGsonAdapter implements JsonDeserializer<TypeableResource> {

    @Override
    public TypeableResource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The element must be a JSON object; getAsJsonObject throws otherwise.
        JsonObject jsonObject = json.getAsJsonObject();
        // The "type" member must be present and primitive; a missing member leads to a
        // NullPointerException and a non-primitive one to a ClassCastException.
        String type = ((JsonPrimitive) jsonObject.get("type")).getAsString();

        // Any type string other than the four checked below leaves clazz null when it reaches
        // context.deserialize.
        Class clazz = null;

        if (type.equals("episode")) {
            clazz = Episode.class;
        } else if (type.equals("series")) {
            clazz = Series.class;
        } else if (type.equals("channel")) {
            clazz = Channel.class;
        } else if (type.equals("user")) {
            clazz = User.class;
        }

        return context.deserialize(jsonObject, clazz);
    }
}
