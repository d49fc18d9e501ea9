/*
 * Tests of the content provider layer: ApiProvider is registered under its authority before each
 * test, series JSON goes through LoadMoreEpisodesSeriesHandler (parse, then applyBatch), and
 * channel objects go through SeriesHandler into a batch the resolver applies. Rows are read back
 * by ContentResolver queries on ApiContract URIs or by running the cursor loader helpers'
 * loadInBackground on the test thread. The column helper turns a cursor into one column's values
 * and closes it. The fixture series s1, with episodes e1 to e3, fixes the publish times and
 * durations that the sort order and played-until checks depend on.
 */
package fm.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.DataUtils;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.handlers.SeriesHandler;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Owner;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.ApiProvider;
import fm.player.data.providers.EpisodesQuery;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.providers.SeriesQuery;
import fm.player.data.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The series JSON goes through its handler into the database and comes back through the
 * ApiContract paths that the screens read; then the rules that those reads carry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    /**
     * publishedAt rises from e1 to e3 (100, 200, 300), while by duration the order is e2 (60), e1
     * (600), e3 (1200); the sort order asserts rely on both orders differing.
     */
    private static final String SERIES_JSON = "{\"id\":\"s1\",\"title\":\"Morning Show\",\"slug\":\"morning-show\","
            + "\"stats\":{\"numberOfEpisodes\":3,\"latestPublishedAt\":\"300\"},\"episodes\":["
            + "{\"id\":\"e1\",\"title\":\"First\",\"publishedAt\":\"100\",\"url\":\"http://a/1.mp3\",\"duration\":\"600\"},"
            + "{\"id\":\"e2\",\"title\":\"Second\",\"publishedAt\":\"200\",\"url\":\"http://a/2.mp3\",\"duration\":\"60\"},"
            + "{\"id\":\"e3\",\"title\":\"Third\",\"publishedAt\":\"300\",\"url\":\"http://a/3.mp3\",\"duration\":\"1200\"}]}";

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Registered before each test so that every resolver call in the test reaches ApiProvider
        // under CONTENT_AUTHORITY.
        Robolectric.setupContentProvider(ApiProvider.class, ApiContract.CONTENT_AUTHORITY);
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    private LoadMoreEpisodesSeriesHandler parse(String json) {
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(mContext, false);
        // Gson maps the JSON onto the Series model; the handler turns it into pending operations.
        handler.parse(new Gson().fromJson(json, Series.class));
        // applyBatch answers true on success; asserting it here makes a failed write fail at once
        // rather than show up later as empty queries.
        assertTrue(handler.applyBatch());
        return handler;
    }

    private List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        // Starts from before the first row, so moveToNext visits every row; the cursor is closed
        // afterwards, so callers must not use it again.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        cursor.close();
        return values;
    }

    /**
     * Episode titles of series s1 under an optional where clause, with the numeric sort order
     * turned into the provider's sort parameter by DataUtils.
     */
    private List<String> seriesEpisodeTitles(String where, int sortOrder) {
        return column(mResolver.query(ApiContract.Series.getSeriesEpisodesUri("s1"), EpisodesSeriesQuery.projectionEpisodes(),
                where, null, DataUtils.sortOrderToQueryParam(sortOrder)), EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);
    }

    @Test
    public void seriesJsonReachesTheSeriesAndEpisodeScreens() {
        LoadMoreEpisodesSeriesHandler handler = parse(SERIES_JSON);
        // Episode ids come back in the JSON's order.
        assertEquals(Arrays.asList("e1", "e2", "e3"), handler.getEpisodesIds());

        // Order 1 is newest first: publishedAt 300, 200, 100 gives Third, Second, First.
        assertEquals(Arrays.asList("Third", "Second", "First"), seriesEpisodeTitles(null, 1));

        Cursor series = mResolver.query(ApiContract.Series.getSeriesUri("s1"), new String[]{"series_title", "series_slug"}, null, null, null);
        assertTrue(series.moveToFirst());
        assertEquals("Morning Show", series.getString(0));
        assertEquals("morning-show", series.getString(1));
        series.close();

        // The play-later channel id from Settings is part of the projection, so the play-later
        // flag is read for that user's channel.
        Cursor episode = mResolver.query(ApiContract.Episodes.getEpisodeUri("e2"),
                EpisodesQuery.projectionDescription(Settings.getInstance(mContext).getUserPlayLaterChannelId()), null, null, null);
        assertEquals(1, episode.getCount());
        assertTrue(episode.moveToFirst());
        assertEquals("Second", episode.getString(EpisodesQuery.EPISODE_TITLE));
        assertEquals("Morning Show", episode.getString(EpisodesQuery.SERIES_TITLE));
        // No play-later row was ever written, so the flag reads 0.
        assertEquals(0, episode.getInt(EpisodesQuery.EPISODE_PLAY_LATER));
        episode.close();
    }

    @Test
    public void parsingTheSeriesAgainUpdatesItsEpisodesInPlace() {
        parse(SERIES_JSON);
        // The second parse changes one title; three titles, not four, show that rows with the same
        // ids are updated rather than added.
        parse(SERIES_JSON.replace("\"Second\"", "\"Second, edited\""));

        // Order 2 is oldest first, and the edited title takes the old title's place.
        assertEquals(Arrays.asList("First", "Second, edited", "Third"), seriesEpisodeTitles(null, 2));
    }

    @Test
    public void sortOrdersOfAnEpisodeList() {
        parse(SERIES_JSON);

        assertEquals(Arrays.asList("First", "Second", "Third"), seriesEpisodeTitles(null, 2));
        // Order 3 gives 1200, 600, 60 (longest first) and order 4 gives 60, 600, 1200 (shortest
        // first).
        assertEquals(Arrays.asList("Third", "First", "Second"), seriesEpisodeTitles(null, 3));
        assertEquals(Arrays.asList("Second", "First", "Third"), seriesEpisodeTitles(null, 4));
    }

    /**
     * Unplayed: no play row and published after the series' played-until mark, or a play row that
     * says unplayed, which wins over the mark.
     */
    @Test
    public void hiddenPlayedEpisodesFollowPlaysAndPlayedUntil() {
        parse(SERIES_JSON);
        // Played episodes are hidden, so the loader below must filter them.
        Settings.getInstance(mContext).setShowPlayedEpisodes(false);
        ContentValues settings = new ContentValues();
        settings.put("series_settings_series_id", "s1");
        // Played-until mark 200: e1 (100) and e2 (200) are not published after it, so only e3
        // (300) counts as unplayed.
        settings.put("series_settings_played_until", 200);
        mResolver.insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), settings);

        assertEquals(Arrays.asList("e3"), loadSeriesEpisodeIds());

        ContentValues unplayed = new ContentValues();
        unplayed.put("play_episode_id", "e1");
        unplayed.put("play_played", 0);
        // A play row that says unplayed brings e1 back even though it is before the mark.
        mResolver.insert(ApiContract.Plays.getPlaysUri(), unplayed);
        ContentValues played = new ContentValues();
        played.put("play_episode_id", "e3");
        played.put("play_played", 1);
        // A play row that says played hides e3 even though it is after the mark, which leaves only
        // e1.
        mResolver.insert(ApiContract.Plays.getPlaysUri(), played);

        assertEquals(Arrays.asList("e1"), loadSeriesEpisodeIds());

        Settings.getInstance(mContext).setShowPlayedEpisodes(true);
        // With played episodes shown again, all three come back, so the setting is read on each
        // load.
        assertEquals(3, loadSeriesEpisodeIds().size());
    }

    private List<String> loadSeriesEpisodeIds() {
        // loadInBackground runs the loader's query synchronously on the test thread.
        return column(EpisodesCursorLoaderHelper.getEpisodesListForSeries(mContext, null, "s1", true).loadInBackground(),
                EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
    }

    /**
     * Downloading first, then failed, then queued, then downloaded; queued by rank.
     */
    @Test
    public void downloadsListOrdersByDownloadState() {
        parse(SERIES_JSON);
        setState("e1", 3);
        setState("e2", 2);
        setState("e3", 5);

        List<String> ids = column(EpisodesCursorLoaderHelper.getEpisodesListCursorLoader(mContext,
                ApiContract.Channels.getDownloadsUri(), true, "50").loadInBackground(), EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
        // The expected order follows the state ranking in the comment above, not the ids' order.
        assertEquals(Arrays.asList("e2", "e3", "e1"), ids);

        setState("e2", 0);
        ids = column(EpisodesCursorLoaderHelper.getEpisodesListCursorLoader(mContext,
                ApiContract.Channels.getDownloadsUri(), true, "1").loadInBackground(), EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
        // After e2's state is set to 0 it no longer leads the list.
        assertEquals(Arrays.asList("e3"), ids);
    }

    private void setState(String episodeId, int state) {
        ContentValues values = new ContentValues();
        values.put("episode_state_id", state);
        // Exactly one row must be updated, so a misspelt episode id fails here rather than in the
        // order asserts.
        assertEquals(1, mResolver.update(ApiContract.Episodes.getEpisodeUri(episodeId), values, null, null));
    }

    /**
     * A channel's series are linked through subscriptions; a series the channel no longer lists
     * goes, with its episodes, unless another channel still holds it.
     */
    @Test
    public void channelSeriesAreLinkedAndDroppedWithTheirEpisodes() throws Exception {
        parse(SERIES_JSON);
        // A second series s2 with episodes f1 to f3, made by swapping the quoted ids; the slug and
        // titles stay the same.
        parse(SERIES_JSON.replace("\"s1\"", "\"s2\"").replace("\"e1\"", "\"f1\"")
                .replace("\"e2\"", "\"f2\"").replace("\"e3\"", "\"f3\""));
        for (String channelId : new String[]{"c1", "c2"}) {
            // The channel rows exist before any series are applied to them.
            ContentValues channel = new ContentValues();
            channel.put("channel_id", channelId);
            mResolver.insert(ApiContract.Channels.getChannelsUri(), channel);
        }

        // c1 holds s1 and s2, while c2 also holds s2, so s2 is shared.
        applyChannel("c1", "s1", "s2");
        applyChannel("c2", "s2");
        assertEquals(Arrays.asList("s1", "s2"), channelSeriesIds("c1"));

        // Applying c1 with no series drops both of its links.
        applyChannel("c1");
        assertEquals(new ArrayList<String>(), channelSeriesIds("c1"));
        assertEquals(Arrays.asList("s2"), channelSeriesIds("c2"));
        // s1 was held only by c1, so its episodes are gone.
        assertEquals(0, mResolver.query(ApiContract.Episodes.getEpisodesNoJoinUri(), null, "episode_series_id=?", new String[]{"s1"}, null).getCount());
        // s2 is still held by c2, so its three episodes remain.
        assertEquals(3, mResolver.query(ApiContract.Episodes.getEpisodesNoJoinUri(), null, "episode_series_id=?", new String[]{"s2"}, null).getCount());
    }

    /**
     * Builds a channel with an owner and series that carry only an id and a title, turns it into
     * operations with SeriesHandler and applies them through the resolver in one batch.
     */
    private void applyChannel(String channelId, String... seriesIds) throws Exception {
        Channel channel = new Channel(channelId);
        channel.owner = new Owner();
        channel.series = new ArrayList<>();
        for (String seriesId : seriesIds) {
            channel.series.add(new Gson().fromJson("{\"id\":\"" + seriesId + "\",\"title\":\"T" + seriesId + "\"}", Series.class));
        }
        ArrayList<ContentProviderOperation> batch = new SeriesHandler(mContext).parse(channel);
        mResolver.applyBatch(ApiContract.CONTENT_AUTHORITY, batch);
    }

    private List<String> channelSeriesIds(String channelId) {
        // Sorted by series id so the compared lists have a fixed order.
        return column(mResolver.query(ApiContract.Channels.getEpisodesDistinctSeriesUri(ApiContract.Channels.getChannelUri(channelId)),
                SeriesQuery.PROJECTION_SERIES_VIEW, null, null, "series.series_id"), SeriesQuery.SERIES_VIEW_SERIES_ID);
    }

    /**
     * The play-later and history paths read the user's own channel of each; no stored channel
     * stands for downloads.
     */
    @Test
    public void builtInChannelPathsReadTheirOwnChannel() {
        Settings settings = Settings.getInstance(mContext);
        // The play-later and plays channel ids are taken from Settings so that the inserted rows
        // match whatever ids it holds.
        String[][] channels = {{"c1", "Morning"}, {settings.getUserPlayLaterChannelId(), "Play Later"},
                {settings.getUserPlaysChannelId(), "Plays"}};
        for (String[] row : channels) {
            ContentValues channel = new ContentValues();
            channel.put("channel_id", row[0]);
            channel.put("channel_title", row[1]);
            mResolver.insert(ApiContract.Channels.getChannelsUri(), channel);
        }

        assertEquals(Arrays.asList("Play Later"), channelTitles(ApiContract.Channels.getPlayLaterUri()));
        assertEquals(Arrays.asList("Plays"), channelTitles(ApiContract.Channels.getHistoryUri()));
        // None of the three inserted channel rows answers for downloads.
        assertEquals(new ArrayList<String>(), channelTitles(ApiContract.Channels.getDownloadsUri()));
    }

    private List<String> channelTitles(Uri channelUri) {
        // Column 1 is compared with the inserted channel titles.
        return column(ChannelCursorLoaderHelper.getChannelCursorLoader(mContext, channelUri).loadInBackground(), 1);
    }
}
