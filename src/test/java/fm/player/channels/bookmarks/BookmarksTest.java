/*
 * Drives the bookmarks dialog under Robolectric for a freshly signed-up user, then checks what
 * reaches the local selections table and the test server. Each test opens BookmarksDialogFragment
 * through open or show, edits a field by clicking its row and typing, and presses the positive
 * button. It then runs the PlaylistsIntentService intents that the app started and polls with
 * mDriver.until until the database or the server shows the change. setUp must leave a bookmarks
 * channel id in Settings, because savedSegments filters on it and onServer builds its URL from it.
 */
package fm.player.channels.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.channels.playlists.PlaylistsIntentService;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Selection;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackDriver;
import fm.player.ui.Screen;
import fm.player.ui.utils.SeriesUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bookmarks: the user bookmarks the playing position in the bookmarks dialog, adds a comment,
 * and the bookmark lands in the bookmarks channel.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private Context mContext;
    private PlaybackDriver mDriver;
    /**
     * The dialog under test. view and positive always act on this field, so show and the list test
     * reassign it before they touch the new dialog.
     */
    private BookmarksDialogFragment mDialog;
    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // Settings is reset both here and in tearDown, so one test's user and channel ids never
        // carry into the next.
        Settings.reset();
        PlaybackDriver.online(mContext);
        PlaybackDriver.storeSeries(mContext);
        mDriver = new PlaybackDriver();
        mActivity = Robolectric.setupActivity(FragmentActivity.class);
        // The nanoTime suffix gives every run a new address, so each test signs up a user of its
        // own.
        mDriver.signUp(mActivity, "ann" + System.nanoTime() + "@example.org");
        // Refreshing the user must come before the assertion, because the bookmarks channel id
        // checked here is what savedSegments and onServer read.
        new PlayerFmApiImpl(mContext).updateUserApi(1);
        assertNotNull(Settings.getInstance(mContext).getUserBookmarksChannelId());
    }

    @After
    public void tearDown() {
        mDriver.destroy();
        Settings.reset();
    }

    private void open(int startSeconds) throws Exception {
        // Episode "101" of series "s1" with a duration of 600 seconds, opened with the flag true,
        // which the list test contrasts with false and -1 (a list with no start row).
        show(BookmarksDialogFragment.newInstance("101", "Episode 101", 600, "s1", true, startSeconds));
    }

    private void show(BookmarksDialogFragment dialog) throws Exception {
        mDialog = dialog;
        mDialog.show(mActivity.getSupportFragmentManager(), "BookmarksDialogFragment");
        // Showing is asynchronous, so the helper waits for the info container to be visible before
        // going on.
        mDriver.until(() -> view(R.id.info_container).getVisibility() == View.VISIBLE);
        // Opening in the flag-true mode already stores a bookmark (the list test finds saved
        // segments after open alone), so the service runs here to write it.
        runPlaylistsService();
    }

    private View view(int id) {
        // Idling the main looper first applies pending posts such as visibility changes before the
        // lookup. The method returns null once the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        return mDialog.getDialog() == null ? null : mDialog.getDialog().findViewById(id);
    }

    private void positive() {
        ((MaterialDialog) mDialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling after the click lets the handlers that the click posted run before the caller
        // asserts on the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runPlaylistsService() {
        mDriver.deliver();
        // others holds the intents that the driver captured. Only those addressed to
        // PlaylistsIntentService are run, synchronously, through TestEnv.runService.
        for (Intent intent : mDriver.others) {
            if (intent.getComponent().getClassName().equals(PlaylistsIntentService.class.getName())) {
                TestEnv.runService(PlaylistsIntentService.class, intent);
            }
        }
        // Clearing the list makes sure that a later call never runs the same intent a second time.
        mDriver.others.clear();
    }

    private String savedSegments() {
        return savedSegments("101");
    }

    private String savedSegments(String episodeId) {
        // Reads the segments JSON of the episode's selection in the user's bookmarks channel. Only
        // the first row is read, and the method returns null when there is no row yet.
        Cursor cursor = mContext.getContentResolver().query(ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_segments_json"}, "selections_episode_id=? AND selections_channel_id=?",
                new String[]{episodeId, Settings.getInstance(mContext).getUserBookmarksChannelId()}, null);
        String json = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return json;
    }

    @Test
    public void bookmarkWithCommentIsSaved() throws Exception {
        open(95);
        // The start is shown as minutes and seconds: 95 = 1 × 60 + 35, so it reads "01:35".
        assertEquals("01:35", ((TextView) view(R.id.start_value)).getText().toString());

        view(R.id.comment_row).performClick();
        ((EditText) view(R.id.comment)).setText("Best part");
        positive();
        runPlaylistsService();
        // The write goes through the service and the provider, so the test polls until the comment
        // appears rather than reading the table once.
        mDriver.until(() -> savedSegments() != null && savedSegments().contains("Best part"));
        assertTrue(savedSegments().contains("95"));
        assertEquals("Best part", ((TextView) view(R.id.comment_value)).getText().toString());
    }

    @Test
    public void finishBeforeStartIsRefused() throws Exception {
        open(95);
        // With the start at 95, the finish typed here as 100 must be refused. The error text shows
        // the start-before-finish warning, and the edit container stays open so the value can be
        // corrected.
        view(R.id.finish_row).performClick();
        ((EditText) view(R.id.finish_input).findViewById(R.id.input)).setText("100");
        positive();
        assertEquals(View.VISIBLE, view(R.id.error_text).getVisibility());
        assertEquals(mContext.getString(R.string.bookmarks_start_before_finish_warning),
                ((TextView) view(R.id.error_text)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.edit_container).getVisibility());
    }

    @Test
    public void startAfterTheSavedFinishIsRefused() throws Exception {
        open(95);
        // The first press sets a finish of 200. The second press, with a start of 300, is checked
        // against that finish and refused.
        view(R.id.finish_row).performClick();
        ((EditText) view(R.id.finish_input).findViewById(R.id.input)).setText("200");
        positive();
        view(R.id.start_row).performClick();
        ((EditText) view(R.id.start_input).findViewById(R.id.input)).setText("300");
        positive();
        assertEquals(mContext.getString(R.string.bookmarks_start_before_finish_warning),
                ((TextView) view(R.id.error_text)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.edit_container).getVisibility());
    }

    @Test
    public void listShowsNoBookmarkRowsAndNewBookmarkIsSavedAndDeleted() throws Exception {
        open(95);
        // This first bookmark must be stored before the dialog is reopened, so that the list holds
        // one entry and the later counts of 2 and then 1 hold.
        mDriver.until(() -> savedSegments() != null);
        mDialog.dismiss();
        // Reopened with false and -1, the dialog shows the bookmarks list. Neither the start row
        // nor its input may be shown.
        mDialog = BookmarksDialogFragment.newInstance("101", "Episode 101", 600, "s1", false, -1);
        mDialog.show(mActivity.getSupportFragmentManager(), "BookmarksDialogFragment");
        mDriver.until(() -> view(R.id.bookmarks).isShown());
        assertFalse(view(R.id.start_row).isShown() || view(R.id.start_input).isShown());

        positive();
        runPlaylistsService();
        // In list mode, the positive button adds a second bookmark for the same episode, so the
        // segment count goes from 1 to 2.
        mDriver.until(() -> Selection.jsonToSegments(savedSegments()).size() == 2);
        // Clicking the view with the Delete text removes one bookmark, and after the service runs
        // the count drops back to 1.
        Screen.click(mDialog.getDialog().getWindow().getDecorView(), mContext.getString(R.string.delete));
        runPlaylistsService();
        mDriver.until(() -> Selection.jsonToSegments(savedSegments()).size() == 1);
    }

    /** The user's bookmarks channel as the server holds it. */
    private String onServer() throws Exception {
        Settings settings = Settings.getInstance(mContext);
        // The URL is the server's user id path followed by the bookmarks channel id with .json,
        // the same layout that the playlist test in this suite reads.
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().url() + "/" + settings.getUserId() + "/"
                + settings.getUserBookmarksChannelId() + ".json").openConnection();
        // The session cookie makes the request as the signed-in user.
        c.setRequestProperty("Cookie", "pfm-session=" + settings.getLoggedInSessionValue());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void bookmarksAndTheirRemovalReachTheServer() throws Exception {
        // Series 1001 is fetched from the server and stored, so that the dialog can be opened for
        // its episode 5002.
        SeriesUtils.insertSeriesIntoDb(mContext, new PlayerFmApiImpl(mContext).getSeries("1001", false));
        // Two bookmarks, at 754 and 1321 seconds, both within the 1480-second duration. Each is
        // stored just by showing the dialog, then the dialog is dismissed and the service is run.
        for (int start : new int[]{754, 1321}) {
            show(BookmarksDialogFragment.newInstance("5002", "Testing without tears", 1480, "1001", true, start));
            mDialog.dismiss();
            runPlaylistsService();
        }
        // The server must list the episode and both start values before the test goes on to delete
        // one of them.
        mDriver.until(() -> onServer().contains("\"5002\"") && onServer().contains("\"start\":754") && onServer().contains("\"start\":1321"));

        // The detail view is built from the locally saved segments at index 0. The final check
        // shows that this index is the 754 bookmark, because only that one disappears from the
        // server while 1321 stays.
        show(BookmarksDialogFragment.newInstanceDetail("5002", "Testing without tears", 1480, "1001",
                Selection.jsonToSegments(savedSegments("5002")), 0));
        view(R.id.delete).performClick();
        runPlaylistsService();
        mDriver.until(() -> !onServer().contains("\"start\":754") && onServer().contains("\"start\":1321"));
    }
}
