/*
 * Pairs projection arrays of episode view column names with integer constants that give each
 * column's position. A cursor built from projectionDescription can then be read by index: for
 * example, cursor.getString(EpisodesQuery.SERIES_TITLE) reads position 10, "series_title".
 * projectionPlaylistQueue returns only the first 22 of those names (positions 0–21), so only
 * constants up to EPISODE_IMAGE_SUFFIX apply to its cursors. Each constant must match its position
 * in the arrays, because inserting a name shifts every later position.
 */
package fm.player.data.providers;

public class EpisodesQuery {
    public static int _ID = 0;
    public static int EPISODE_ID = 1;
    public static int EPISODE_LOCAL_URL = 2;
    public static int EPISODE_TITLE = 3;
    public static int EPISODE_URL = 4;
    public static int EPISODE_PUBLISHED_AT = 5;
    public static int EPISODE_SERIES_ID = 6;
    public static int EPISODE_STATE_ID = 7;
    /**
     * Reads "play_played" from the play data, not an episode_ column.
     */
    public static int EPISODE_PLAYED = 8;
    public static int EPISODE_DURATION = 9;
    public static int SERIES_TITLE = 10;
    public static int SERIES_IMAGE_URL = 11;
    public static int EPISODE_PLAY_LATEST_POSITION = 12;
    public static int EPISODE_PLAY_LATEST_TIME = 13;
    public static int SERIES_IMAGE_URL_BASE = 14;
    public static int SERIES_COLOR = 15;
    public static int SERIES_COLOR_2 = 16;
    public static int SERIES_IMAGE_SUFFIX = 17;
    public static int EPISODE_IMAGE_URL = 18;
    public static int EPISODE_COLORS_JSON = 19;
    public static int EPISODE_IMAGE_URL_BASE = 20;
    public static int EPISODE_IMAGE_SUFFIX = 21;
    /**
     * Reads the "episode_download_error_code" column; the text form sits at
     * EPISODE_DOWNLOAD_ERROR_REASON_TEXT (26).
     */
    public static int EPISODE_DOWNLOAD_ERROR_REASON = 22;
    public static int SERIES_HOME = 23;
    public static int SERIES_IS_SUBSCRIBED = 24;
    public static int EPISODE_RAW_TITLE = 25;
    public static int EPISODE_DOWNLOAD_ERROR_REASON_TEXT = 26;
    public static int EPISODE_IS_VIDEO_MEDIA_TYPE = 27;
    public static int SERIES_NUMBER_OF_EPISODES = 28;
    public static int SERIES_URL = 29;
    public static int EPISODE_HOME = 30;
    public static int EPISODE_ARCHIVED_AT = 31;
    public static int EPISODE_SIZE = 32;
    public static int EPISODE_EXPLICIT = 33;
    public static int EPISODE_LOCAL_FILE_SIZE = 34;
    public static int EPISODE_COMPRESSED = 35;
    public static int EPISODE_ORIGINAL_SIZE = 36;
    public static int EPISODE_COMPRESSION_VALUE = 37;
    public static int EPISODE_DESCRIPTION = 38;
    public static int EPISODE_TYPE = 39;
    public static int EPISODE_SHARE_URL = 40;
    /**
     * Position 41 holds the computed CASE expression, not a stored column, so its value is 1 or 0
     * depending on the channel passed to projectionDescription.
     */
    public static int EPISODE_PLAY_LATER = 41;
    public static int EPISODE_PLAY_EPISODE_ID = 42;

    // 1 if the episode is a selection of the given channel, else 0
    private static String playLaterCase(String channelId) {
        // The expression is placed in the projection, so it is evaluated for each row, and the
        // channel id is spliced into the SQL text exactly as given: for example, "42" yields "...
        // WHERE  selections_channel_id=42 ) THEN 1 ELSE 0 END ".
        return "CASE WHEN episode_id IN  (SELECT selections_episode_id FROM selections WHERE  selections_channel_id="+channelId +" ) THEN 1 ELSE 0 END ";
    }

    /**
     * Returns 43 entries, positions 0–42; play_episode_id stays at 42 after the computed column at
     * 41, matching EPISODE_PLAY_EPISODE_ID.
     */
    public static String[] projectionDescription(String channelId) {
        return new String[] {
                "_id",
                "episode_id",
                "episode_local_url",
                "episode_title",
                "episode_url",
                "episode_published_at",
                "episode_series_id",
                "episode_state_id",
                "play_played",
                "episode_duration",
                "series_title",
                "series_image_url",
                "play_latest_position",
                "play_latest_time",
                "series_image_url_base",
                "series_color",
                "series_color_2",
                "series_image_sufix",
                "episode_image_url",
                "episode_colors_json",
                "episode_image_url_base",
                "episode_image_sufix",
                "episode_download_error_code",
                "series_home",
                "series_is_subscribed",
                "episode_raw_title",
                "episode_download_error_text",
                "episode_is_video_media_type",
                "series_number_of_episodes",
                "series_url",
                "episode_home",
                "episode_archived_at",
                "episode_size",
                "episode_explicit",
                "episode_local_file_size",
                "episode_compressed",
                "episode_original_file_size",
                "episode_compression_value",
                "episode_description",
                "episode_type",
                "episode_share_url",
                playLaterCase(channelId),
                "play_episode_id"
        };
    }

    /**
     * Uses the same first 22 names in the same order as projectionDescription, so constants 0–21
     * read the same columns from either cursor.
     */
    public static String[] projectionPlaylistQueue() {
        return new String[] {
                "_id",
                "episode_id",
                "episode_local_url",
                "episode_title",
                "episode_url",
                "episode_published_at",
                "episode_series_id",
                "episode_state_id",
                "play_played",
                "episode_duration",
                "series_title",
                "series_image_url",
                "play_latest_position",
                "play_latest_time",
                "series_image_url_base",
                "series_color",
                "series_color_2",
                "series_image_sufix",
                "episode_image_url",
                "episode_colors_json",
                "episode_image_url_base",
                "episode_image_sufix"
        };
    }
}
