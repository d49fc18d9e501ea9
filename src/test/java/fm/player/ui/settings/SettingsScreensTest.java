/*
 * Robolectric tests of the settings activities. The open helper clicks a row, takes the intent
 * Robolectric recorded for it and builds that activity, so nested screens can be reached one from
 * another. Settings changed by clicks are checked after Settings.reset, so they are read back from
 * storage, with waitForSave run first because Settings writes on its own thread. Other tests check
 * row visibility against stored state, the asset pages that WebActivity loads, dialog contents,
 * and a folder chosen through a documents provider that StorageDocuments answers for.
 */
package fm.player.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fm.player.App;
import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.ui.Screen;
import fm.player.ui.WebActivity;
import fm.player.ui.settings.about.AboutSettingsActivity;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.ui.settings.downloads.BrowseFoldersActivity;
import fm.player.ui.settings.downloads.DownloadSettingsActivity;
import fm.player.ui.settings.playback.PlaybackSettingsActivity;
import fm.player.utils.FileUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.VersionUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens open from the main settings screen, and a setting changed on a screen
 * is stored and read back by the code that uses it. About shows the licences and the version
 * history from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The Robolectric application, set up through TestEnv before each test.
     */
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    /** Clicks a row of the screen and starts the activity that it asks for, as Android would. */
    private Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        // Robolectric records started activities instead of running them; this takes the next one
        // off the queue, so repeated opens from the same screen each get their own intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // Runs work posted to the main looper while the new screen set itself up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void waitForSave() {
        // Runs the work posted by the clicks before waiting for the write.
        shadowOf(Looper.getMainLooper()).idle();
        // Settings writes on its own thread
        TestEnv.waitForSettingsSave(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everySettingsScreenOpensFromTheMainScreen() throws Exception {
        Activity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // Each of the seven rows must open a screen that is not finishing right after setup.
        int[] rows = {R.id.connection, R.id.playback, R.id.downloads, R.id.update_alerts, R.id.display_settings,
                R.id.experimental, R.id.about};
        for (int row : rows) {
            assertFalse(open(main, row).isFinishing());
        }
        Activity about = open(main, R.id.about);
        // Opens the report screen from the About screen, one level deeper.
        Activity report = open(about, R.id.report_problem);
        assertEquals(ReportProblemActivity.class, report.getClass());
        assertEquals(AboutSettingsActivity.class, about.getClass());
    }

    @Test
    public void playbackSettingChangedOnTheScreenIsReadBack() throws Exception {
        Activity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        PlaybackSettingsActivity playback = (PlaybackSettingsActivity) open(main, R.id.playback);
        // Read before the clicks; each row toggles its value, so both values must differ
        // afterwards.
        boolean autoNext = Settings.getInstance(mContext).isAutoNext();
        boolean forwardBack = Settings.getInstance(mContext).playback().isControlForwardBack();

        playback.findViewById(R.id.continuous_play_mode_row).performClick();
        // The first click's posted work runs before the second row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        playback.findViewById(R.id.control_forward_back_row).performClick();
        waitForSave();

        // Dropping the singleton makes the next reads come from storage, so only saved values
        // pass.
        Settings.reset();
        assertNotEquals(autoNext, Settings.getInstance(mContext).isAutoNext());
        assertNotEquals(forwardBack, Settings.getInstance(mContext).playback().isControlForwardBack());
    }

    @Test
    public void sleepTimerExtensionLeftEmptyKeepsTheStoredValue() throws Exception {
        // The stored value before the dialog; an empty input confirmed with OK must leave it
        // unchanged.
        int howLong = Settings.getInstance(mContext).playback().getSleepTimerHowLongToExtend();
        Activity playback = Robolectric.buildActivity(PlaybackSettingsActivity.class).setup().get();
        playback.findViewById(R.id.sleep_timer_how_long_to_extend_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("");

        Screen.click(dialog.getWindow().getDecorView(), "OK");

        assertEquals(howLong, Settings.getInstance(mContext).playback().getSleepTimerHowLongToExtend());
    }

    @Test
    public void mainScreenRowsFollowTheStoredState() throws Exception {
        ActivityController<SettingsMainActivity> controller = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        Activity main = controller.get();
        // With nothing stored, sign-in shows and the experimental row is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.experimental).getVisibility());

        Settings.getInstance(mContext).setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        // Pause and resume make the screen refresh, after which sign-in must follow the classic
        // login type.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.sign_in).getVisibility());

        // commit writes synchronously; a new activity is then built to read the flag.
        App.getSharedPreferences(mContext).edit().putBoolean("PREF_DISPLAY_EXPERIMENTAL_SETTINGS", true).commit();
        main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.experimental).getVisibility());
    }

    private static String loadedAsset(Activity web) throws Exception {
        // The URL the WebView last loaded; it must be an asset URL so the page's text can be read
        // back from the assets.
        String url = shadowOf((WebView) web.findViewById(R.id.webViewHtml)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        return FileUtils.getStringFromAssetsFile(web, url.substring("file:///android_asset/".length()));
    }

    @Test
    public void aboutShowsTheLicencesAndTheVersionHistory() throws Exception {
        Activity about = Robolectric.buildActivity(AboutSettingsActivity.class).setup().get();
        about.findViewById(R.id.legal_and_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView legal = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // The third item of the legal list opens the licences page.
        legal.performItemClick(legal.getAdapter().getView(2, null, legal), 2, 2);
        Intent licences = shadowOf(about).getNextStartedActivity();
        String page = loadedAsset(Robolectric.buildActivity(WebActivity.class, licences).setup().get());
        assertTrue(page.contains("Gson 2.8.5"));
        assertTrue(page.contains("Apache License, Version 2.0"));

        String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        // The version history page must contain the installed package's versionName.
        assertTrue(loadedAsset(open(about, R.id.version_history)).contains(version));

        // what's new after an update reads the same history file
        PrefUtils.setAppWasUpdated(mContext, true);
        // Must answer true once the update flag is set.
        assertTrue(VersionUtils.showWhatsNew(about));
    }

    @Test
    public void licenceLinkThatNoAppOpensLeavesThePageOpen() {
        // no app on this device opens the link, as Android finds none
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent licences = new Intent(mContext, WebActivity.class).putExtra("htmlFileUrl", "file:///android_asset/docs/licences.html");
        Activity page = Robolectric.buildActivity(WebActivity.class, licences).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webViewHtml);
        // True means the page's client took the link itself, and the page must still be open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.apache.org/licenses/LICENSE-2.0"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void playLaterAutoDownloadDialogDescribesTheWifiOptionAsWifi() {
        Activity downloads = Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();
        downloads.findViewById(R.id.auto_download_play_later_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView wifi = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wifi_description);
        // The Wi-Fi option's description must be the recommended-Wi-Fi text.
        assertEquals(mContext.getString(R.string.option_wifi_recommended_description), wifi.getText().toString());
    }

    /** The device's storage documents provider, answering for one writable folder. */
    public static class StorageDocuments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-row cursor over the caller's projection; columns not named below stay null.
            MatrixCursor row = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    // The answered document is a directory that allows creating files in it.
                    case DocumentsContract.Document.COLUMN_MIME_TYPE: values[i] = DocumentsContract.Document.MIME_TYPE_DIR; break;
                    case DocumentsContract.Document.COLUMN_FLAGS: values[i] = DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE; break;
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME: values[i] = "Podcasts"; break;
                }
            }
            row.addRow(values);
            return row;
        }
        /**
         * The picker flow only queries, so the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void folderPickedInTheDocumentTreePickerIsStoredAsItsPath() {
        // Registered under the external storage documents authority, so the tree URI below
        // resolves to this provider.
        Robolectric.buildContentProvider(StorageDocuments.class).create("com.android.externalstorage.documents");
        BrowseFoldersActivity browse = Robolectric.buildActivity(BrowseFoldersActivity.class).setup().get();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APodcasts");

        // The picker's result is delivered straight to the activity, as Android would on return.
        browse.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(tree));

        assertTrue(browse.isFinishing());
        // The tree's folder is stored as a file path under the external storage directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Podcasts").getPath(),
                Settings.getInstance(mContext).getDownloadsCustomPath());
    }
}
