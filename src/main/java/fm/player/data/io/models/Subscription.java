package fm.player.data.io.models;

import android.net.Uri;

import com.google.gson.g;

import fm.player.utils.JsonUtils;

public class Subscription extends TypeableResource {
    public String id;
    public String channel_id;
    public String series_id;

    /**
     * A null string returns null without parsing; Uri fields are read through
     * JsonUtils.UriDeserializer.
     */
    public static Subscription fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new g().a(Uri.class, new JsonUtils.UriDeserializer()).a().a(json, Subscription.class);
    }

    /**
     * A null subscription returns null before any serialising.
     */
    public static String toJson(Subscription subscription) {
        if (subscription == null) {
            return null;
        }
        return new g().a(Uri.class, new JsonUtils.UriSerializer()).a().a(subscription);
    }
}
