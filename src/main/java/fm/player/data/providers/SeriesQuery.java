/*
 * Lists the series view columns to read and, for each column after the first, its position in a
 * query result, so cursor reads can use a named index instead of a literal number. The array and
 * the index constants must change together, because inserting a column shifts every later index.
 */
package fm.player.data.providers;

public class SeriesQuery {

    /**
     * Position 0 holds series._id, which has no named index constant. The series. prefix on two
     * entries names the table that those two columns come from.
     */
    public static String[] PROJECTION_SERIES_VIEW = {
            "series._id",
            "series_image_url",
            "series.series_id",
            "series_title",
            "series_slug",
            "series_is_subscribed",
            "series_subscribed_count",
            "series_share_url",
            "series_image_url_base",
            "series_related_lookup",
            "series_average_interval",
            "series_average_duration",
            "series_image_sufix",
            "series_color",
            "series_color_2",
            "series_latest_published_at",
            "series_earliest_published_at",
            "series_latest_unplayed_published_at",
            "series_unplayed_episodes_count"
    };

    /**
     * Each value equals the array position of its column: for example, 1 is series_image_url and
     * 18 is series_unplayed_episodes_count.
     */
    public static int SERIES_VIEW_IMAGE_URL = 1;
    public static int SERIES_VIEW_SERIES_ID = 2;
    public static int SERIES_VIEW_SERIES_TITLE = 3;
    public static int SERIES_VIEW_SERIES_SLUG = 4;
    public static int SERIES_VIEW_SERIES_IS_SUBSCRIBED = 5;
    public static int SERIES_VIEW_SERIES_SUBSCRIBED_COUNT = 6;
    public static int SERIES_VIEW_SERIES_SHARE_URL = 7;
    public static int SERIES_VIEW_SERIES_IMAGE_URL_BASE = 8;
    public static int SERIES_VIEW_SERIES_RELATED_LOOKUP = 9;
    public static int SERIES_VIEW_SERIES_AVERAGE_INTERVAL = 10;
    public static int SERIES_VIEW_SERIES_AVERAGE_DURATION = 11;
    public static int SERIES_VIEW_SERIES_IMAGE_SUFFIX = 12;
    public static int SERIES_VIEW_SERIES_COLOR = 13;
    public static int SERIES_VIEW_SERIES_COLOR_2 = 14;
    public static int SERIES_VIEW_LATEST_PUBLISHED_AT = 15;
    public static int SERIES_VIEW_EARLIEST_PUBLISHED_AT = 16;
    public static int SERIES_VIEW_LATEST_UNPLAYED_PUBLISHED_AT = 17;
    public static int SERIES_VIEW_UNPLAYED_EPISODES_COUNT = 18;


}
