package fm.player.data.io.models;

import com.google.gson.JsonParseException;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.n;
import com.google.gson.p;

import java.lang.reflect.Type;

/**
 * Picks the concrete model from the JSON "type" member: episode, series, channel or user.
 */
public class TypeableResourceGsonAdapter implements k<TypeableResource> {

    @Override
    public TypeableResource deserialize(l json, Type typeOfT, j context)
            throws JsonParseException {
        n jsonObject = json.g();
        String type = ((p) jsonObject.a.get("type")).b();

        Class clazz = null;

        // Matching is exact and case-sensitive, so "Episode" matches none of these branches.
        if (type.equals("episode")) {
            clazz = Episode.class;
        } else if (type.equals("series")) {
            clazz = Series.class;
        } else if (type.equals("channel")) {
            clazz = Channel.class;
        } else if (type.equals("user")) {
            clazz = User.class;
        }

        return context.a(jsonObject, clazz);
    }
}
