/*
 * Drives UserHandler with a user JSON and checks what lands in the provider and in Settings. setUp
 * seeds three local channels and a series setting for s2. parse builds the user from the plan
 * features a test chooses plus the CHANNELS and SERIES_SETTINGS lists, runs the handler's batch
 * and waits for the Settings save. tearDown deletes the user data, waits for that save too and
 * zeroes the playlists count, so no state reaches the next test.
 */
package fm.player.data.io.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import fm.player.TestEnv;
import fm.player.data.io.models.User;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.utils.PrefUtils;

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
 * The signed-in user's answer as sync and log-in hand it to UserHandler: the user lands in
 * Settings, the local channels follow the server's list, and series settings come only with the
 * plan feature that carries them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHandlerTest {

    /**
     * The list holds Play Later, a second playlist, the seeded subscription under a new title, and
     * noslug. noslug has no slug and is the incomplete channel that the test expects not to be
     * stored.
     */
    private static final String CHANNELS = "\"channels\":["
            + "{\"id\":\"pl\",\"slug\":\"play-later\",\"title\":\"Play Later\",\"channelType\":\"playlist\"},"
            + "{\"id\":\"p2\",\"slug\":\"road\",\"title\":\"Road trip\",\"channelType\":\"playlist\"},"
            + "{\"id\":\"kept\",\"slug\":\"kept\",\"title\":\"Kept, renamed\",\"channelType\":\"subscription\"},"
            + "{\"id\":\"noslug\",\"title\":\"No slug\",\"channelType\":\"playlist\"}]";
    /**
     * s1 carries values to store. s2 is archived, which removes the setting seeded in setUp.
     */
    private static final String SERIES_SETTINGS = "\"seriesSettings\":["
            + "{\"seriesID\":\"s1\",\"notify\":true,\"playedUntil\":300},{\"seriesID\":\"s2\",\"archived\":{\"at\":5}}]";

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        mResolver = mContext.getContentResolver();
        // old is missing from the server list and must go, kept gets renamed, and fs1 is a
        // playlist on the phone that must stay.
        insertChannel("old", "playlist", "Old list");
        insertChannel("kept", "subscription", "Kept");
        insertChannel("fs1", "file_system_playlist", "On this phone");
        ContentValues setting = new ContentValues();
        setting.put("series_settings_series_id", "s2");
        mResolver.insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), setting);
    }

    @After
    public void tearDown() {
        Settings.getInstance(mContext).deleteUserData();
        waitForSave();
        PrefUtils.setPlaylistsCount(mContext, 0);
    }

    private void insertChannel(String id, String type, String title) {
        ContentValues values = new ContentValues();
        values.put("channel_id", id);
        values.put("channel_type", type);
        values.put("channel_title", title);
        mResolver.insert(ApiContract.Channels.getChannelsUri(), values);
    }

    private static void waitForSave() {
        TestEnv.waitForSettingsSave(RuntimeEnvironment.getApplication());
    }

    private void parse(String features) {
        // playLaterChannelID names pl as Play Later. features is spliced into the gold plan's
        // list, either empty or as quoted names.
        String json = "{\"id\":\"1234\",\"name\":\"ann\",\"playLaterChannelID\":\"pl\","
                + "\"membership\":{\"plan\":{\"name\":\"gold\",\"features\":[" + features + "]}},"
                + CHANNELS + "," + SERIES_SETTINGS + "}";
        UserHandler handler = new UserHandler(mContext);
        handler.parse(User.fromJson(json));
        // applyBatch reports success as true. The wait that follows lets Settings finish writing
        // before a test reloads it.
        assertTrue(handler.applyBatch());
        waitForSave();
    }

    private List<String> column(Cursor cursor) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    private List<String> seriesSettingsIds() {
        return column(mResolver.query(ApiContract.SeriesSettings.getSeriesSettingsUri(), new String[]{"series_settings_series_id"},
                null, null, "series_settings_series_id"));
    }

    @Test
    public void localChannelsFollowTheServerListAndTheUserIsKeptAcrossARestart() {
        // Of the server's playlists only p2 counts, because pl is Play Later and noslug is not
        // stored, so the count checked below is 1.
        parse("");

        // a channel the server no longer lists goes, an incomplete one is not stored, and the
        // playlists on the phone stay whatever the server says
        assertEquals(Arrays.asList("fs1", "kept", "p2", "pl"), column(mResolver.query(ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id"}, null, null, "channel_id")));
        assertEquals(Arrays.asList("Kept, renamed"), column(mResolver.query(ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_title"}, "channel_id=?", new String[]{"kept"}, null)));
        // Play Later is not one of the user's own playlists
        assertEquals(1, PrefUtils.getPlaylistsCount(mContext));

        // Dropping the singleton makes getInstance reload from preferences, so the values below
        // prove the user was saved and not only held in memory.
        Settings.reset();
        Settings settings = Settings.getInstance(mContext);
        assertEquals("1234", settings.getUserId());
        assertEquals("pl", settings.getUserPlayLaterChannelId());
        assertEquals("gold", settings.getUserMembership().plan.name);
    }

    @Test
    public void seriesSettingsAreTakenOnlyWithThePlanFeatureThatCarriesThem() {
        parse("");
        // Without the "settings" feature, the seeded s2 stays and s1 is not added.
        assertEquals(Arrays.asList("s2"), seriesSettingsIds());

        parse("\"settings\"");
        // an archived setting is dropped, a new one is stored with its values
        assertEquals(Arrays.asList("s1"), seriesSettingsIds());
        // Only s1 is left, so the first row is s1: playedUntil 300, and notify true stored as 1.
        Cursor cursor = mResolver.query(ApiContract.SeriesSettings.getSeriesSettingsUri(),
                new String[]{"series_settings_played_until", "series_settings_notifications_enabled"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(300, cursor.getInt(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
    }
}
