/*
 * Builds and parses the string media IDs that the browser service sends to clients and receives
 * back: category paths 'a/b', series folders 'series/<id>', and playable items
 * 'episodeId|playlistUri'. Builders and parsers must use the same '/' and '|' separators, because
 * the parsers split on them with no escaping.
 */
package fm.player.auto;

/**
 * Helpers for building and parsing media IDs.
 */
public class MediaIDHelper {
    private static final String TAG = "MediaIDHelper";

    public static final String MEDIA_ID_ROOT = "__ROOT__";
    public static final String MEDIA_ID_SUBSCRIPTIONS_SERIES = "__SUBSCRIPTIONS_SERIES__";
    public static final String MEDIA_ID_SUBSCRIPTIONS_EPISODES = "__SUBSCRIPTIONS_EPISODES__";
    public static final String MEDIA_ID_PLAY_LATER = "__PLAY_LATER__";
    public static final String MEDIA_ID_DOWNLOADS = "__DOWNLOADS__";

    public static final String createBrowseCategoryMediaID(String category, String categoryValue) {
        return category + "/" + categoryValue;
    }

    /**
     * For example, ("42", null) gives "42", and ("42", "<uri>") gives "42|<uri>".
     */
    public static final String createEpisodeMediaID(String episodeId, String playlistChannelUri) {
        if(playlistChannelUri == null) {
            return episodeId;
        }
        return episodeId + "|" + playlistChannelUri;
    }

    public static final String createSeriesID(String seriesId) {
        return "series/"+seriesId;
    }

    /*
     * Extracts category and categoryValue from the mediaID. Anything after the first '|'
     * is ignored; the rest is split at the first '/'.
     *
     * @param mediaID that contains a category and categoryValue.
     * @return category and categoryValue
     */
    public static final String[] extractBrowseCategoryFromMediaID(String mediaID) {
        // example: "by_genre/Classical|Happy" --> "by_genre/Classical"
        String category = mediaID;
        if(mediaID.indexOf('|') >= 0) {
            String[] parts = mediaID.split("\\|");
            category = parts[0];
        }
        // For example, "/Classical" returns {"/Classical", null} without splitting.
        if(category.indexOf('/') == 0) {
            // starts with '/': no category value
            String[] output = {category, null};
            return output;
        }
        // example split: "by_genre/Classical" --> "by_genre" and "Classical"
        String[] output = category.split("/",2);
        return output;
    }

    public static final String extractBrowseCategoryValueFromMediaID(String mediaID) {
        String[] browseCategory = extractBrowseCategoryFromMediaID(mediaID);
        // Only a two-element result carries a value; an ID with no '/' splits into one element, so
        // this returns null.
        if (browseCategory != null && browseCategory.length == 2) {
            return browseCategory[1];
        }
        return null;
    }

    /**
     * Both "42|<uri>" and a bare "42" give "42".
     */
    public static final String extractEpisodeIDFromMediaID(String mediaID) {
        return mediaID.split("\\|")[0];
    }
    /**
     * "42|<uri>" gives "<uri>"; a bare "42" gives null.
     */
    public static final String extractPlaylistChannelUriFromMediaID(String mediaID) {
        String[] parts = mediaID.split("\\|");
        if(parts.length > 1) {
            return parts[1];
        } else {
            return null;
        }
    }
    /**
     * "series/42" gives "42". The input must contain a '/', or index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String extractSeriesIDFromMediaID(String mediaID) {
        return mediaID.split("\\/")[1];
    }
}
