/*
 * Seeds one series with episodes e1 and e2, then builds the two cases the migrations handle: two
 * selections for the same channel and episode, and a downloaded e2 whose file exists. update sends
 * the package-replaced broadcast and collects the MigrationIntentService intents it starts. The
 * test delivers those intents to a service built with Robolectric, waits for the service to go
 * idle and checks the provider. A second update must start nothing, which shows each migration is
 * recorded as done.
 */
package fm.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.Gson;

import fm.player.TestEnv;
import fm.player.data.common.SelectionsHelper;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An update of the app (MY_PACKAGE_REPLACED) starts the pending migrations, MigrationIntentService
 * runs them on the data, and each one runs only once.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationIntentServiceTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(mContext, false);
        handler.parse(new Gson().fromJson("{\"id\":\"s1\",\"title\":\"Show\",\"episodes\":["
                + "{\"id\":\"e1\",\"title\":\"One\",\"publishedAt\":\"100\",\"url\":\"http://a/1.mp3\"},"
                + "{\"id\":\"e2\",\"title\":\"Two\",\"publishedAt\":\"200\",\"url\":\"http://a/2.mp3\"}]}", Series.class));
        // applyBatch writes the parsed series and episodes; the later update of e2 needs that row
        // to exist.
        assertTrue(handler.applyBatch());
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    private List<Intent> update() {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Idles so the receiver has run and its service starts are queued before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(mContext).getNextStartedService()) != null) {
            // Only intents for MigrationIntentService are kept, whatever else starts on update.
            if (MigrationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        return started;
    }

    private int count(String selection, String... args) {
        // Counts the selection rows matching the selection and its arguments, then closes the
        // cursor.
        Cursor c = mContext.getContentResolver().query(ApiContract.Selections.getSelectionsUri(), new String[]{"_id"}, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void updateRunsEachPendingMigrationOnce() throws Exception {
        // a duplicated selection, and a downloaded episode whose file size was never stored
        SelectionsHelper.createSelection(mContext, "e1", "777", 1, null);
        ContentValues dup = new ContentValues();
        dup.put("selections_channel_id", "777");
        dup.put("selections_episode_id", "e1");
        dup.put("selections_rank", 2);
        dup.put("selections_uuid", "other");
        // A second row for the same channel and episode with another rank and uuid, so the count
        // below is 2 before migrating.
        mContext.getContentResolver().insert(ApiContract.Selections.getSelectionsUri(), dup);
        assertEquals(2, count("selections_channel_id=? AND selections_episode_id=?", "777", "e1"));
        File file = mTmp.newFile("e2.mp3");
        // 1234 zero bytes give the size migration a known value to check.
        Files.write(file.toPath(), new byte[1234]);
        ContentValues downloaded = new ContentValues();
        downloaded.put("episode_state_id", 3);
        downloaded.put("episode_local_url", file.getPath());
        // Marks e2 with a state and a local path that points at the file.
        mContext.getContentResolver().update(ApiContract.Episodes.getEpisodeUri("e2"), downloaded, null, null);

        List<Intent> migrations = update();
        List<String> actions = new ArrayList<>();
        for (Intent intent : migrations) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("ACTION_REMOVE_DUPLICATE_SELECTIONS")
                && actions.contains("ACTION_MIGRATE_DOWNLOADED_FILE_SIZE"));
        // The service is created once and gets one startCommand per migration, with start ids 1,
        // 2, and so on.
        ServiceController<MigrationIntentService> service = Robolectric.buildService(MigrationIntentService.class).create();
        int startId = 1;
        for (Intent intent : migrations) {
            service.withIntent(intent).startCommand(0, startId++);
        }
        // Waits for the service's background work before destroy, so the provider shows every
        // migration's effect.
        TestEnv.idleService(MigrationIntentService.class);
        service.destroy();

        // The duplicates are reduced to a single row.
        assertEquals(1, count("selections_channel_id=? AND selections_episode_id=?", "777", "e1"));
        Cursor c = mContext.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_local_file_size"}, "episode_id=?", new String[]{"e2"}, null);
        assertTrue(c.moveToFirst());
        // The size is read from the file on disk: 1234 bytes.
        assertEquals(1234, c.getLong(0));
        c.close();

        assertEquals("a second update finds nothing left to migrate", 0, update().size());
    }
}
