/*
 * Links a subscription id to a channel_id and a series_id, and converts to and from JSON. Each
 * direction builds a new Gson with the matching Uri adapter and passes null straight through.
 */
package fm.player.data.io.models;

import android.net.Uri;

import com.google.gson.GsonBuilder;

import fm.player.utils.JsonUtils;

public class Subscription extends TypeableResource {
    public String id;
    public String channel_id;
    public String series_id;

    /**
     * Null input yields null rather than an exception.
     */
    public static Subscription fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new GsonBuilder().registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer()).create().fromJson(json, Subscription.class);
    }

    public static String toJson(Subscription subscription) {
        if (subscription == null) {
            return null;
        }
        return new GsonBuilder().registerTypeAdapter(Uri.class, new JsonUtils.UriSerializer()).create().toJson(subscription);
    }
}
