/*
 * Gives integer column positions for three projections over episode rows joined with series, play
 * and selection data. projectionEpisodes lists 34 columns (0–33). projectionEpisodesDiscover and
 * projectionPlaylistEpisodes repeat those 34 names in the same order and then append selection
 * columns: the discover list adds five (34–38), and the playlist list adds only the first two of
 * those (34–35). Constants 0–33 therefore work on all three cursors, 34–35 on the latter two, and
 * 36–38 only on the discover cursor.
 */
package fm.player.data.providers;

public class EpisodesSeriesQuery {
    public static int _ID = 0;
    public static int EPISODES_VIEW_EPISODE_ID = 1;
    public static int EPISODES_VIEW_EPISODE_LOCAL_URL = 2;
    public static int EPISODES_VIEW_EPISODE_TITLE = 3;
    public static int EPISODES_VIEW_EPISODE_URL = 4;
    public static int EPISODES_VIEW_EPISODE_PUBLISHED_AT = 5;
    public static int EPISODES_VIEW_EPISODE_SERIES_ID = 6;
    public static int EPISODES_VIEW_EPISODE_STATE_ID = 7;
    /**
     * Reads "episode_download_error_code"; the matching text column is at position 27.
     */
    public static int EPISODES_VIEW_EPISODE_ERROR_REASON = 8;
    public static int EPISODES_VIEW_SERIES_IMAGE_URL = 9;
    public static int EPISODES_VIEW_SERIES_TITLE = 10;
    public static int EPISODES_VIEW_SERIES_IS_SUBSCRIBED = 11;
    public static int EPISODES_VIEW_SERIES_SLUG = 12;
    public static int EPISODES_VIEW_EPISODE_LOCAL_FILE_SIZE = 13;
    public static int EPISODES_VIEW_EPISODE_TYPE = 14;
    public static int EPISODES_VIEW_EPISODE_DURATION = 15;
    public static int EPISODES_VIEW_SHARE_URL = 16;
    public static int EPISODES_VIEW_PLAY_LATEST_POSITION = 17;
    /**
     * Position 18 reads "play_played" and position 17 reads "play_latest_position", so this index
     * order differs from EpisodesQuery, where those columns sit at 8 and 12.
     */
    public static int EPISODES_VIEW_PLAY_PLAYED = 18;
    /**
     * Reads the stored column "episode_play_later", whereas EpisodesQuery computes play-later with
     * a CASE expression for a given channel.
     */
    public static int EPISODES_VIEW_PLAY_LATER = 19;
    public static int EPISODES_VIEW_EPISODE_RAW_TITLE = 20;
    public static int EPISODES_VIEW_EPISODE_DESCRIPTION = 21;
    public static int EPISODES_VIEW_SERIES_IMAGE_URL_BASE = 22;
    public static int EPISODES_IS_VIDEO_MEDIA_TYPE = 23;
    public static int EPISODES_VIEW_SERIES_IMAGE_SUFFIX = 24;
    public static int EPISODES_VIEW_SERIES_COLOR = 25;
    public static int EPISODES_VIEW_SERIES_COLOR_2 = 26;
    public static int EPISODES_VIEW_EPISODE_ERROR_REASON_TEXT = 27;
    public static int EPISODES_VIEW_EPISODE_IMAGE_URL = 28;
    public static int EPISODES_VIEW_EPISODE_IMAGE_URL_BASE = 29;
    public static int EPISODES_VIEW_EPISODE_IMAGE_SUFFIX = 30;
    public static int EPISODES_VIEW_EPISODE_SIZE = 31;
    public static int EPISODES_VIEW_EPISODE_ARCHIVED_AT = 32;
    public static int EPISODES_VIEW_EPISODE_COLORS_JSON = 33;
    /**
     * Reads "selections_rank", which exists only in the discover and playlist projections; on a
     * projectionEpisodes cursor, position 34 is beyond its 34 columns (0–33).
     */
    public static int EPISODES_VIEW_PLAY_LATER_RANK = 34;
    /**
     * Reads "selections_segments_json" at position 35, present in both the discover and playlist
     * projections.
     */
    public static int EPISODES_VIEW_BOOKMARKS_JSON = 35;
    /**
     * Positions 36–38 ("selections_episode_selection_channel_title", "selections_channel_id",
     * "selections_episode_selection_channel_filter_lookup") are present only in
     * projectionEpisodesDiscover.
     */
    public static int EPISODES_VIEW_CHANNEL_TITLE = 36;
    public static int EPISODES_VIEW_CHANNEL_ID = 37;
    public static int EPISODES_VIEW_CHANNEL_LOOKUP = 38;

    /**
     * Defines the 34 base columns. The other two methods copy this list verbatim before appending,
     * so a name added here must be added in the same place in both lists, or every later constant
     * will point at the wrong column.
     */
    public static String[] projectionEpisodes() {
        return new String[] {
                "_id",
                "episode_id",
                "episode_local_url",
                "episode_title",
                "episode_url",
                "episode_published_at",
                "episode_series_id",
                "episode_state_id",
                "episode_download_error_code",
                "series_image_url",
                "series_title",
                "series_is_subscribed",
                "series_slug",
                "episode_local_file_size",
                "episode_type",
                "episode_duration",
                "episode_share_url",
                "play_latest_position",
                "play_played",
                "episode_play_later",
                "episode_raw_title",
                "episode_description",
                "series_image_url_base",
                "episode_is_video_media_type",
                "series_image_sufix",
                "series_color",
                "series_color_2",
                "episode_download_error_text",
                "episode_image_url",
                "episode_image_url_base",
                "episode_image_sufix",
                "episode_size",
                "episode_archived_at",
                "episode_colors_json"
        };
    }

    /**
     * Returns 39 names: the 34 base columns, then positions 34–38 for rank, segments JSON, channel
     * title, channel id and channel filter lookup.
     */
    public static String[] projectionEpisodesDiscover() {
        return new String[] {
                "_id",
                "episode_id",
                "episode_local_url",
                "episode_title",
                "episode_url",
                "episode_published_at",
                "episode_series_id",
                "episode_state_id",
                "episode_download_error_code",
                "series_image_url",
                "series_title",
                "series_is_subscribed",
                "series_slug",
                "episode_local_file_size",
                "episode_type",
                "episode_duration",
                "episode_share_url",
                "play_latest_position",
                "play_played",
                "episode_play_later",
                "episode_raw_title",
                "episode_description",
                "series_image_url_base",
                "episode_is_video_media_type",
                "series_image_sufix",
                "series_color",
                "series_color_2",
                "episode_download_error_text",
                "episode_image_url",
                "episode_image_url_base",
                "episode_image_sufix",
                "episode_size",
                "episode_archived_at",
                "episode_colors_json",
                "selections_rank",
                "selections_segments_json",
                "selections_episode_selection_channel_title",
                "selections_channel_id",
                "selections_episode_selection_channel_filter_lookup"};
    }

    /**
     * Returns 36 names: the 34 base columns plus "selections_rank" (34) and
     * "selections_segments_json" (35), with no channel columns.
     */
    public static String[] projectionPlaylistEpisodes() {
        return new String[] {
                "_id",
                "episode_id",
                "episode_local_url",
                "episode_title",
                "episode_url",
                "episode_published_at",
                "episode_series_id",
                "episode_state_id",
                "episode_download_error_code",
                "series_image_url",
                "series_title",
                "series_is_subscribed",
                "series_slug",
                "episode_local_file_size",
                "episode_type",
                "episode_duration",
                "episode_share_url",
                "play_latest_position",
                "play_played",
                "episode_play_later",
                "episode_raw_title",
                "episode_description",
                "series_image_url_base",
                "episode_is_video_media_type",
                "series_image_sufix",
                "series_color",
                "series_color_2",
                "episode_download_error_text",
                "episode_image_url",
                "episode_image_url_base",
                "episode_image_sufix",
                "episode_size",
                "episode_archived_at",
                "episode_colors_json",
                "selections_rank",
                "selections_segments_json"};
    }
}
