/*
 * Models a user's membership, with plan, price, type and start and end times, and converts it to
 * and from JSON with Gson.
 */
package fm.player.data.io.models;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fm.player.utils.JsonUtils;

@SuppressWarnings("unused")
public class Membership extends TypeableResource {

    public String userId;
    public Plan plan;
    public String membershipType;
    public long startAt;
    public long endAt;
    public Price price;

    public Membership() {
        super();
    }

    public static Membership fromJson(String json) {
        // Null in gives null out; Uri values are read through the JsonUtils deserializer, matching
        // the serializer that toJson registers.
        if (json == null) {
            return null;
        }

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer())
                .create();
        return gson.fromJson(json, Membership.class);
    }

    public static String toJson(Membership membership) {
        if (membership == null) {
            return null;
        }

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriSerializer())
                .create();
        return gson.toJson(membership);
    }

    public boolean isManual() {
        // Case-sensitive exact match on "Manual"; null or any other type gives false.
        return "Manual".equals(membershipType);
    }
}
