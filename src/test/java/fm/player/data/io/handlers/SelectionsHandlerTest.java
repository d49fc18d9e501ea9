/*
 * Feeds channels built from JSON through SelectionsHandler.parse, applies the operations it
 * returns as one batch on the ApiContract provider, and reads back the selection, episode and play
 * rows. setUp stores "pl" and "plays" in Settings as the Play Later and plays channel ids, the
 * same ids the tests pass to apply. tearDown resets the Settings singleton so those ids don't
 * carry into other tests.
 */
package fm.player.data.io.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import fm.player.TestEnv;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list channel's selections from the server, as sync applies them: the Play Later list with
 * its episodes' flag, and the plays channel that becomes the play rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionsHandlerTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        mResolver = mContext.getContentResolver();
        Settings.getInstance(mContext).setUserPlayLaterChannelId("pl");
        Settings.getInstance(mContext).setUserPlaysChannelId("plays");
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    /**
     * Builds one selection. extra is spliced in before "episode", so it must be empty or end with
     * a comma. For example ("e1", "\"rank\":2,") gives
     * {"rank":2,"episode":{"id":"e1","title":"Te1",...}} in series s1.
     */
    private static String selection(String episodeId, String extra) {
        return "{" + extra + "\"episode\":{\"id\":\"" + episodeId + "\",\"title\":\"T" + episodeId
                + "\",\"url\":\"http://a/" + episodeId + ".mp3\",\"series\":{\"id\":\"s1\",\"title\":\"Show\"}}}";
    }

    private void apply(String channelId, String type, String... selections) throws Exception {
        Channel channel = new Gson().fromJson("{\"id\":\"" + channelId + "\",\"title\":\"List\",\"channelType\":\"" + type
                + "\",\"selections\":[" + String.join(",", selections) + "]}", Channel.class);
        // applyBatch throws checked exceptions, hence the throws clause on apply and on the tests.
        mResolver.applyBatch(ApiContract.CONTENT_AUTHORITY, new SelectionsHandler(mContext).parse(channel));
    }

    /**
     * Each row's columns are joined by spaces, and rows are sorted by the first column so a list
     * compares in a fixed order. A NULL column appends as "null", as in "e1 1 null".
     */
    private List<String> rows(android.net.Uri uri, String[] columns, String where) {
        Cursor cursor = mResolver.query(uri, columns, where, null, columns[0]);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                row.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void playLaterSelectionsFlagTheirEpisodesAndAnArchivedOneLeavesTheList() throws Exception {
        // e1 has rank 2, and e2 has rank 1 and a duration of 1800, so sorted by episode id the
        // ranks read 2 then 1.
        apply("pl", "playlist", selection("e1", "\"rank\":2,"), selection("e2", "\"rank\":1,\"duration\":1800,"));
        assertEquals(Arrays.asList("e1 2", "e2 1"), rows(ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id", "selections_rank"}, "selections_channel_id='pl'"));
        // an episode without its own duration takes the selection's
        assertEquals(Arrays.asList("e1 1 null", "e2 1 1800"), rows(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id", "episode_play_later", "episode_duration"}, null));

        // The second pass archives e1 and moves e2 to rank 3. e1's selection row goes and its
        // play-later flag drops to 0, while e2's row is updated, not duplicated.
        apply("pl", "playlist", "{\"archived\":{\"at\":5},\"episode\":{\"id\":\"e1\"}}", selection("e2", "\"rank\":3,"));
        assertEquals(Arrays.asList("e2 3"), rows(ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id", "selections_rank"}, "selections_channel_id='pl'"));
        assertEquals(Arrays.asList("e1 0", "e2 1"), rows(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id", "episode_play_later"}, null));
    }

    @Test
    public void aSelectionWithoutItsEpisodeLeavesTheOthersOfTheChannel() throws Exception {
        // The first selection has no episode and is skipped, while e2 is still stored.
        apply("pl", "playlist", "{\"rank\":1}", selection("e2", "\"rank\":2,"));
        assertEquals(Arrays.asList("e2 2"), rows(ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id", "selections_rank"}, "selections_channel_id='pl'"));
    }

    @Test
    public void thePlaysChannelBecomesThePlayRowsPlayedOnlyWithAPlayTime() throws Exception {
        // episode ids are the server's numbers: the play rows are looked up by them unquoted
        apply("plays", "plays", selection("101", "\"rank\":100,\"finish\":300,\"playedAt\":90,"),
                selection("102", "\"rank\":200,\"finish\":40,\"playedAt\":0,"));
        String[] columns = {"play_episode_id", "play_played", "play_latest_position", "play_latest_time"};
        // finish becomes the latest position and rank the latest time. 101, with playedAt 90, is
        // played; 102, with playedAt 0, is not.
        assertEquals(Arrays.asList("101 1 300 100", "102 0 40 200"), rows(ApiContract.Plays.getPlaysUri(), columns, null));
        // the plays channel keeps no selection rows
        assertTrue(rows(ApiContract.Selections.getSelectionsUri(), new String[]{"selections_episode_id"}, null).isEmpty());

        // Applying only 102 updates it to played, position 600 and time 300, and leaves 101 as it
        // was, so a plays pass doesn't drop the rows it omits.
        apply("plays", "plays", selection("102", "\"rank\":300,\"finish\":600,\"playedAt\":250,"));
        assertEquals(Arrays.asList("101 1 300 100", "102 1 600 300"), rows(ApiContract.Plays.getPlaysUri(), columns, null));
    }
}
