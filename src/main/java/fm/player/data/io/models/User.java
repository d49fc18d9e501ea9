/*
 * Models an account as Gson maps it: profile fields, ids of special channels, the user's channels,
 * favorites and per-series settings. fromJson parses it with the Uri deserializer registered.
 */
package fm.player.data.io.models;

import android.net.Uri;

import com.google.gson.GsonBuilder;

import fm.player.utils.JsonUtils;

import java.util.ArrayList;

public class User extends TypeableResource {

	public String id;
	public String name;
	public String email;
	public boolean mailDigest;
	public String access;
	public int subscriptionsLimit;
	public String playsChannelID;
	public String playLaterChannelID;
	public String primeChannelID;
	public String bookmarksChannelID;
	public String seriesSettingsChannelID;
	public ArrayList<Channel> channels;
	public Favorite[] favorites;
	public ArrayList<SeriesSetting> seriesSettings;
	public String nextAndroidReviewAfter;
	public long createdAt;

	public Membership membership;

	/**
	 * Null input returns null; otherwise a new Gson is built on each call.
	 */
	public static User fromJson(String json) {
		if (json == null) {
			return null;
		}
		return new GsonBuilder().registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer()).create().fromJson(json, User.class);
	}
}
