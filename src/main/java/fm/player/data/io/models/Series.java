/*
 * Models a series as Gson maps it from JSON, with public fields for its metadata and nested image,
 * stats, archive and profile objects. Accessors read those nested objects and fall back to null or
 * 0 when they are absent. calculateSearchScore condenses several of these values into searchScore,
 * and equality and hashing rest on id alone. fromJson and toJson convert to and from JSON with Uri
 * adapters registered.
 */
package fm.player.data.io.models;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import fm.player.utils.JsonUtils;
import fm.player.utils.NumberUtils;

import java.util.ArrayList;

public class Series extends TypeableResource {

	public String id;
	public String title;
	public String author;
	public String description;
	public String lookup;
	public String latestLookup;
	public String updatedAt;
	public String fetchStatus;
	public String channelsCount;
	public SeriesFetch fetch;
	public ArrayList<Tag> tags;
	public Network network;
	public String slug;
	public String url;
	public String share;
	public String home;
	public Image image;
	public SeriesStats stats;
	public SeriesArchived archived;
	public boolean notificationsEnabled;
	public Profiles profiles;
	public Episode[] episodes;
	public int[] color;
	public String relatedLookup;
	// related channel object kept as a JSON string
	public String relatedSeriesChannelJson;

	public int downloadOrder;
	public int downloadLimit;

	public boolean isSubscribed;
	public int subscribedChannelsCount;
	/**
	 * Written by calculateSearchScore and holds 0 until that runs or other code sets it.
	 */
	public int searchScore;

	public boolean hasDuplicate;

	public Series(String lookup) {
		this.lookup = lookup;
	}

	public Series() {
	}

	/**
	 * Returns the first palette entry as a colour string, adding a leading '#' when it lacks one,
	 * so "ff0000" becomes "#ff0000". Returns null when image or palette is missing, the palette is
	 * empty, or that entry is empty.
	 */
	public String color1() {
		String color1 = null;
		if (image != null && image.palette != null && image.palette.length > 0 && !TextUtils.isEmpty(image.palette[0])) {
			if (!image.palette[0].startsWith("#")) {
				color1 = "#" + image.palette[0];
			} else {
				color1 = image.palette[0];
			}
		}
		return color1;
	}

	/**
	 * Same as color1 but for the second palette entry, so the palette needs at least two entries.
	 */
	public String color2() {
		String color2 = null;
		if (image != null && image.palette != null && image.palette.length > 1 && !TextUtils.isEmpty(image.palette[1])) {
			if (!image.palette[1].startsWith("#")) {
				color2 = "#" + image.palette[1];
			} else {
				color2 = image.palette[1];
			}
		}
		return color2;
	}

	public String imageUrlBase () {
		if (image != null) {
			return image.urlBase;
		} else {
			return null;
		}
	}

	public String imageUrlSuffix () {
		if (image != null) {
			return image.suffix;
		} else {
			return null;
		}
	}

	public String imageURL () {
		if (image != null) {
			return image.url;
		} else {
			return null;
		}
	}

	/**
	 * Falls back to 0 when stats is absent, which also makes calculateSearchScore withhold its
	 * episode bonus.
	 */
	public int numberOfEpisodes() {
		if (stats != null) {
			return stats.numberOfEpisodes;
		}
		return 0;
	}

	public int numberOfSubscriptions() {
		if (stats != null) {
			return stats.numberOfSubscriptions;
		}
		return 0;
	}

	/**
	 * Parse series stats.latestPublishedAt attribute and return long value of that timestamp
	 * @return time in seconds
	 */
	private long latestPublishedAt() {
		if (stats != null) {
			return NumberUtils.parseLong(stats.latestPublishedAt);
		}
		return 0;
	}

	public boolean isArchived() {
		return (archived != null);
	}

	/**
	 * Adds fixed bonuses: 200 for an iTunes profile, 200 when not archived, 100 for having
	 * episodes, 100 when the subscription count matches, and 100 for recent publishing, so the
	 * maximum is 700. Example: not archived, 12 episodes, counts match, no profile and last
	 * published a year ago gives 200 + 100 + 100 = 400.
	 */
	public void calculateSearchScore(int subscribedUsers) {

		int score = 0;

		// do we have itunes profile
		if (profiles != null && profiles.itunes != null) {
			score += 200;
		}

		// is not archived
		if (archived == null) {
			score += 200;
		}

		// do we have episodes
		if (numberOfEpisodes() > 0) {
			score += 100;
		}

		// number of subscriptions matches the given count
		if (numberOfSubscriptions() == subscribedUsers) {
			score += 100;
		}

		// last published in the last 90 days (60*60*24*90)
		long seconds = System.currentTimeMillis() / 1000;
		// 7776000 is 90 days in seconds. With stats null, latestPublishedAt returns 0, so the
		// difference is the whole current epoch time and the bonus is not added.
		if ((seconds - latestPublishedAt()) < 7776000) {
			score += 100;
		}

		// set score
		searchScore = score;
	}

	/**
	 * Each id is followed by ", ", including the last, so ids a and b give "a, b, ". Null episodes
	 * give an empty string.
	 */
	public String getEpisodeIds() {
		StringBuilder sb = new StringBuilder();
		if (episodes != null) {
			for (Episode episode : episodes) {
				sb.append(episode.id).append(", ");
			}
		}
		return sb.toString();
	}

	public boolean hasRelatedSeries() {
		return !TextUtils.isEmpty(relatedLookup);
	}

	/**
	 * Requires a non-empty urlBase that does not start with "missing"; a non-null image alone is
	 * not enough.
	 */
	public boolean hasSeriesImage() {
		return (image != null && image.urlBase != null &&
				!image.urlBase.isEmpty() && !image.urlBase.startsWith("missing"));
	}

	/**
	 * Compares id only, so two series with the same id are equal whatever their other fields hold.
	 * Two series whose ids are both null are also equal, because TextUtils.equals treats two nulls
	 * as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Series)) {
			return false;
		}
		Series otherSeries = (Series) o;
		return TextUtils.equals(otherSeries.id, id);
	}

	@Override
	public int hashCode() {
		// Keeps to the id-only equality: equal series share a hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Null input returns null; otherwise a new Gson with the Uri deserializer is built on each
	 * call.
	 */
	public static Series fromJson(String json) {
		if (json == null) {
			return null;
		}
		return new GsonBuilder().registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer()).create().fromJson(json, Series.class);
	}

	public static String toJson(Series series) {
		if (series == null) {
			return null;
		}
		return new GsonBuilder().registerTypeAdapter(Uri.class, new JsonUtils.UriSerializer()).create().toJson(series);
	}
}
