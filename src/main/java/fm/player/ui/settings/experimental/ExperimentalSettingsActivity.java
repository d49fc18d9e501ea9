/*
 * Drives a developer-only settings screen. onResume copies stored settings into checkboxes and
 * reads a newline-separated hostname list from a text file in the public Downloads folder; onPause
 * writes the widgets back. Every edit of the hostname text rewrites that file and rebuilds a
 * spinner whose selection becomes the experimental hostname, but only while its checkbox is
 * checked. Click handlers start test actions such as screenshot runs, deliberate crashes, history
 * restore from a JSON backup, database export or share, a full reset and a locale override. The
 * heavier actions run their file or database work in background tasks and report through toasts.
 */
package fm.player.ui.settings.experimental;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.App;
import fm.player.R;
import fm.player.data.common.DataUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.handlers.SelectionsHandler;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.settings.Settings;
import fm.player.downloads.EpisodeToDownload;
import fm.player.downloads.downloadmanager.DownloadServiceHelper;
import fm.player.login.LoginActivity;
import fm.player.permissions.PermissionUtil;
import fm.player.premium.Features;
import fm.player.ratings.AskRateDialogFragment;
import fm.player.services.NotificationsService;
import fm.player.sync.SyncService;
import fm.player.ui.ListDownloadedFilesActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;
import fm.player.utils.ScreenshotsUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.ShareUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExperimentalSettingsActivity extends SettingsBaseActivity {

    /**
     * Tag passed to Alog for every log line written by this screen.
     */
    private static final String TAG = ExperimentalSettingsActivity.class.getSimpleName();

    /**
     * These fields are filled by the generated binder during ButterKnife.bind and set back to null
     * by its unbind.
     */
    @Bind(R.id.log_response_headers) CheckBox mLogResponseHeaders;
    @Bind(R.id.display_image_source) CheckBox mDisplayImageSource;
    @Bind(R.id.update_interval_3mins) CheckBox mExperimentalUpdateInterval;
    @Bind(R.id.use_experimantal_hostname) CheckBox mUseExperimentalHostname;
    @Bind(R.id.use_candidate) CheckBox mUseCandidate;
    @Bind(R.id.disable_shared_transitions) CheckBox mDisableSharedTransitions;
    @Bind(R.id.ask_rate) TextView mAskRate;
    @Bind(R.id.backup_text) TextView mBackupText;
    @Bind(R.id.hostname) EditText mExperimentalHostname;
    @Bind(R.id.experimental_settings) View mExperimentalSettings;
    @Bind(R.id.hostnames_spinner) Spinner mHostnamesSpinner;
    @Bind(R.id.file_path) TextView mFilePath;
    @Bind(R.id.user_agent) EditText mUserAgent;
    @Bind(R.id.ads_on) CheckBox mAdsOn;
    @Bind(R.id.new_ui) CheckBox mNewUi;
    @Bind(R.id.experimental_disable_gold) CheckBox mDisableGoldPlan;
    @Bind(R.id.change_locale) Button mChangeLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_experimental);
        // Binding has to come before afterViews, which immediately dereferences bound fields;
        // swapping the two calls would throw a NullPointerException.
        ButterKnife.bind(this);
        afterViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Settings are saved before calling super so that any exit from the foreground persists
        // the checkbox states and the hostname file.
        saveSettings();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the screen was hidden, including
        // edits to the hostname file made outside the app.
        loadSettings();
        // The hostname file, the screenshot folders and the database export all live on shared
        // external storage, which needs this permission.
        if(!PermissionUtil.hasWriteExternalStoragePermission(this)) {
            PermissionUtil.requestWriteExternalStoragePermission(this);
        }
    }

    protected void afterViews() {
        mUseExperimentalHostname.setVisibility(View.VISIBLE);
        mExperimentalHostname.setVisibility(View.VISIBLE);

        updateChangeLocaleText();

        findViewById(R.id.test_queries).setVisibility(View.GONE);

        // The watcher also fires on programmatic setText, so loading the file in readHostnames
        // writes the same text straight back and rebuilds the spinner.
        mExperimentalHostname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                saveHostnames();
            }
        });

        // Launch extras can start a screenshot run directly. Only the first true flag is acted on,
        // checked in the order phone, seven-inch, ten-inch.
        Bundle extrasCheck = getIntent().getExtras();
        if(extrasCheck != null) {
            if(extrasCheck.containsKey("TAKE_PHONE_SCREENSHOTS") && extrasCheck.getBoolean("TAKE_PHONE_SCREENSHOTS", false)) {
                takePlayStoreScreenshots();
            } else if(extrasCheck.containsKey("TAKE_SEVEN_INCH_SCREENSHOTS") && extrasCheck.getBoolean("TAKE_SEVEN_INCH_SCREENSHOTS", false)) {
                takePlayStoreSevenInchScreenshots();
            } else if(extrasCheck.containsKey("TAKE_TEN_INCH_SCREENSHOTS") && extrasCheck.getBoolean("TAKE_TEN_INCH_SCREENSHOTS", false)) {
                takePlayStoreTenInchScreenshots();
            }
        }

        // INVISIBLE keeps the ads checkbox's space in the layout. The new-UI toggle uses GONE on
        // tablets, so it takes no space there.
        mAdsOn.setVisibility(Features.adSettings(this) ? View.VISIBLE : View.INVISIBLE);
        mNewUi.setVisibility(getResources().getBoolean(R.bool.is_tablet) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void loadSettings() {
        Settings settings = Settings.getInstance(this);
        mExperimentalUpdateInterval.setChecked(settings.isEnabledExperimentalUpdateInterval());
        // The box is checked exactly when a hostname is stored, which mirrors saveSettings storing
        // null whenever the box is unchecked.
        mUseExperimentalHostname.setChecked(settings.getExperimentalHostname() != null);
        mDisplayImageSource.setChecked(settings.isExperimentalDisplayImageSource());
        mLogResponseHeaders.setChecked(settings.isLogResponseHeaders());
        mUserAgent.setText(settings.getExperimentalUserAgent());
        mUseCandidate.setChecked(settings.isExperimentalUseCandidate());
        mDisableSharedTransitions.setChecked(settings.isExperimentalDisableSharedTransitions());

        mAdsOn.setChecked(settings.display().isAdsOn());
        mDisableGoldPlan.setChecked(settings.isExperimentalDisableGoldPlan());
        mNewUi.setChecked(PrefUtils.isUseNewUi(this));

        // Same internal backup file that restoreHistory reads; when it is absent, the label is
        // hidden instead of showing a time.
        File backup = new File(getApplicationContext().getFilesDir(), "historybackup.json");
        if(backup.exists()) {
            Date date = new Date(backup.lastModified());
            mBackupText.setText("History backup created at: " + date.toString());
        } else {
            mBackupText.setVisibility(View.GONE);
        }

        // The hostname list is loaded last; hostnamesToSpinner then picks its selection by
        // matching the hostname that Settings holds.
        readHostnames();
    }

    private void saveSettings() {
        Settings settings = Settings.getInstance(this);
        // Saving from this screen always marks the experimental settings as shown.
        settings.setShowExperimentalSettings(true);
        settings.setEnabledExperimentalUpdateInterval(mExperimentalUpdateInterval.isChecked());
        // The selection is null only when the adapter is empty. Because split always yields at
        // least one entry, empty text gives a single "" item, which is what gets stored if the box
        // is checked.
        String hostname = mHostnamesSpinner.getSelectedItem() != null ? mHostnamesSpinner.getSelectedItem().toString() : null;
        hostname = mUseExperimentalHostname.isChecked() ? hostname : null;
        settings.setExperimentalHostname(hostname);
        settings.setExperimentalDisplayImageSource(mDisplayImageSource.isChecked());
        settings.setLogResponseHeaders(mLogResponseHeaders.isChecked());
        settings.setExperimentalUserAgent(mUserAgent.getText() != null ? mUserAgent.getText().toString() : null);
        settings.setExperimentalUseCandidate(mUseCandidate.isChecked());
        settings.setExperimentalDisableSharedTransitions(mDisableSharedTransitions.isChecked());
        settings.setExperimentalDisableGoldPlan(mDisableGoldPlan.isChecked());

        // The ads flag is written only when the feature is available, matching the visibility rule
        // in afterViews.
        if(Features.adSettings(this)) {
            Settings.getInstance(this).display().setAdsOn(mAdsOn.isChecked());
        }
        // save is called once, after all the setters above.
        Settings.getInstance(this).save();

        saveHostnames();
    }

    @OnClick(R.id.take_subscription_screenshots)
    void takeSubscriptionScreenshots() {
        ScreenshotsUtils.takeScreenshot(getWindow(), "experimental");
        startActivity(SeriesDetailActivity.createIntentTakeScreenshots(this));
    }

    @OnClick(R.id.take_play_store_phone_screenshots)
    void takePlayStoreScreenshots() {
        // The previous phone screenshot folder is deleted first, so files from an earlier run
        // don't mix with the new set; the seven- and ten-inch handlers do the same for their
        // folders.
        FileUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "PlayerFMScreenshots/phoneScreenshots"));
        TakeScreenshots.getInstance(this).takePhoneScreenshots(this);
    }

    @OnClick(R.id.take_play_store_seven_inch_screenshots)
    void takePlayStoreSevenInchScreenshots() {
        FileUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "PlayerFMScreenshots/sevenInchScreenshots"));
        TakeScreenshots.getInstance(this).takeSevenInchScreenshots(this);
    }

    @OnClick(R.id.take_play_store_ten_inch_screenshots)
    void takePlayStoreTenInchScreenshots() {
        FileUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), "PlayerFMScreenshots/tenInchScreenshots"));
        TakeScreenshots.getInstance(this).takeTenInchScreenshots(this);
    }

    @OnClick(R.id.force_exception)
    void forceException() {
        // The exception is uncaught on the main thread, so a click ends the process.
        throw new RuntimeException("Player FM TEST EXCEPTION");
    }

    @OnClick(R.id.send_sync_logs)
    void sendSyncLogs() {
        startActivity(ReportProblemActivity.newIntent(this));
    }

    @OnClick(R.id.test_exception)
    void testException() {
        throw new RuntimeException("This is TEST crash");
    }

    @OnClick(R.id.restore_history)
    void restoreHistory() {

        // The existence check on the UI thread lets a missing backup be reported at once. The
        // background task checks again before reading.
        File backup = new File(getApplicationContext().getFilesDir(), "historybackup.json");
        if(backup.exists()) {

            Toast.makeText(this, "Restoring history. Please wait...", Toast.LENGTH_SHORT).show();

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    File backup = new File(getApplicationContext().getFilesDir(), "historybackup.json");
                    if(backup.exists()) {
                        try {
                            String backupContent = FileUtils.getStringFromFile(backup.getAbsolutePath());
                            Alog.v(TAG, "doInBackground: history backup restored content: " + backupContent);

                            // The backup JSON is parsed into a Channel; SelectionsHandler turns
                            // its selections into content-provider operations that are applied as
                            // one batch under the "fm.player" authority.
                            Channel channel = Channel.fromJson(backupContent);
                            Alog.v(TAG, "doInBackground: history backup restore items count: " + channel.selections.size());

                            ArrayList<ContentProviderOperation> batch = new SelectionsHandler(getApplicationContext())
                                    .parse(channel);

                            try {
                                getContentResolver().applyBatch("fm.player", batch);
                            } catch (Exception e) {
                                Alog.addLogMessage(TAG, "Restoring history backup batch Error: " + e.getMessage());
                            }

                            // These notifications make observers of episodes, series, selections
                            // and channels re-query after the restore.
                            getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                            getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                            getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri() , null);
                            getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri() , null);

                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    Toast.makeText(ExperimentalSettingsActivity.this, "History restored ", Toast.LENGTH_LONG).show();
                }
            }.execute();


        } else {
            Toast.makeText(this, "No backup file", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.open_downloads)
    void openDownloads() {
        startActivity(new Intent(this, ListDownloadedFilesActivity.class));
    }

    @OnClick(R.id.test_queries)
    void testQueries() {
        // The count comes from a text field, so non-numeric input throws NumberFormatException on
        // the click. Each iteration starts its own thread, so N threads query at the same time.
        // The button is hidden by afterViews.
        int limit = Integer.parseInt(((EditText) findViewById(R.id.test_queries_count)).getText().toString());
        for(int i=0;i<limit;i++) {
            runTestQuery(i, testQueryRunnablePlayLater2);
        }
    }

    @OnClick(R.id.browser_login)
    void googleBrowserLogin() {
        startActivity(LoginActivity.newInstanceBrowserGoogleLogin(this));
    }

    @OnClick(R.id.ask_rate)
    void askRate() {
        DialogFragmentUtils.showDialog(AskRateDialogFragment.newInstanceTest(), "AskRateDialogFragment", this);
    }

    @OnClick(R.id.make_download_errors)
    void makeDownloadErrors() {
        new ParallelAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                ArrayList<EpisodeToDownload> episodesToDownload = DownloadServiceHelper.getAllEpisodesForDownload(ExperimentalSettingsActivity.this);
                // Errors are injected only when more than three episodes are queued. With five
                // queued, the first gets error 1 and the third gets error 2; with three or fewer,
                // nothing changes.
                if(episodesToDownload != null && episodesToDownload.size() > 3) {
                    DownloadServiceHelper.updateEpisodeError(ExperimentalSettingsActivity.this, episodesToDownload.get(0).episodeId, 1, "Test 1");
                    DownloadServiceHelper.updateEpisodeError(ExperimentalSettingsActivity.this, episodesToDownload.get(2).episodeId, 2, "Test 2");
                }

                return null;
            }
        }.execute();
    }

    @OnClick(R.id.test_notifications)
    void testNotifications() {
        startService(new Intent(this, NotificationsService.class));
    }

    @OnClick(R.id.reset_chromecast_intro)
    void resetChromecastIntro() {
        PrefUtils.resetChromecastIntroductionShown(this);
    }

    @OnClick(R.id.reset_application)
    void resetApplication() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

        TextView dialogTitle = (TextView) dialogView.findViewById(android.R.id.title);
        dialogTitle.setText(R.string.settings_experimental_reset);

        TextView dialogText = (TextView) dialogView.findViewById(R.id.message);
        dialogText.setText(R.string.settings_experimental_reset_warning);

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // This deletes the database, then clears the preferences with commit, which writes
                // synchronously so the clear is on disk before the process exits.
                getBaseContext().deleteDatabase("apidata.db");

                App.getSharedPreferences(getBaseContext()).edit().clear().commit();

                // The launcher intent is started before System.exit ends the process, so the app
                // comes back with no in-memory state, an empty database and cleared preferences.
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
                System.exit(0);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.setInverseBackgroundForced(true);
        builder.create().show();
    }

    @OnClick(R.id.delete_session)
    void deleteSession() {
        // Only the stored session is cleared; nothing restarts, and screens that are already open
        // keep whatever they loaded.
        Settings.getInstance(this).setLoggedInSessionValue(null, null);
        Settings.getInstance(this).save();
    }

    @OnClick(R.id.test_experiment)
    void showExperimentsDialog() {
        TestExperimentsDialogFragment.newInstance().show(getSupportFragmentManager(), "TestExperimentsDialogFragment");
    }

    /**
     * Starts sync with its user-changed flag set, then the notifications service, then an episode
     * download pass.
     */
    void startServices() {
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRAS_USER_CHANGED_SYNC", true);
        ServiceHelper.getInstance(this).startService(SyncService.class, "fm.player.ACTION_SYNCHRONIZE_APP", extras);
        startService(new Intent(this, NotificationsService.class));
        ServiceHelper.getInstance(this).downloadEpisodes("Sync service");
    }

    @OnClick(R.id.export_db)
    void exportDatabase() {

        // When permission is missing, it is requested and the export stops; the user has to tap
        // again after granting it.
        if(!PermissionUtil.hasWriteExternalStoragePermission(this)) {
            PermissionUtil.requestWriteExternalStoragePermission(this);
            return;
        }

        Toast.makeText(this, "Exporting database. Please wait...", Toast.LENGTH_SHORT).show();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                exportDB();
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The message is built from the same Downloads subfolder that exportDB writes to.
                Toast.makeText(ExperimentalSettingsActivity.this, "Export finished to: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PlayerFM_database", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    @OnClick(R.id.share_db)
    void shareDatabase() {

        if(!PermissionUtil.hasWriteExternalStoragePermission(this)) {
            PermissionUtil.requestWriteExternalStoragePermission(this);
            return;
        }

        Toast.makeText(this, "Sharing database. Please wait...", Toast.LENGTH_SHORT).show();

        new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... params) {
                // A null file means Downloads was not writable or the path setup threw; the copy
                // step itself never returns null.
                return exportDB();
            }
            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if(file != null) {
                    ShareUtils.shareFile(ExperimentalSettingsActivity.this, "Player FM android database", "Player FM android database", file);
                } else {
                    Toast.makeText(ExperimentalSettingsActivity.this, "Error sharing database ", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Copies the app database twice into Downloads/PlayerFM_database: a full copy that is
     * returned, and a second copy whose large text columns are blanked. Once the setup block
     * succeeds, the full-copy path is returned even if the source database did not exist or
     * copying failed.
     */
    private File exportDB() {
        File backupDB = null;
        File exportDir;
        File currentDB;
        try {
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File data = Environment.getDataDirectory();
            if(!downloads.canWrite()) {
                return null;
            }
            exportDir = new File(downloads, "PlayerFM_database");
            exportDir.mkdirs();
            // java.io.File collapses the doubled separators, so this resolves to the data
            // directory plus data/<package>/databases/apidata.db.
            currentDB = new File(data, "//data//" + getPackageName() + "//databases//" + "apidata.db");
            backupDB = new File(exportDir, "playerfm_exported.db");
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }

        try {
            // second copy gets its large text columns cleared below
            File strippedDB = new File(exportDir, "playerfm_exported_2.db");
            if(currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // transferFrom copies src.size() bytes into the destination starting at position
                // 0, so the output file is an exact byte copy.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                FileChannel src2 = new FileInputStream(currentDB).getChannel();
                FileChannel dst2 = new FileOutputStream(strippedDB).getChannel();
                dst2.transferFrom(src2, 0, src2.size());
                src2.close();
                dst2.close();
            }

            String strippedPath = strippedDB.getAbsolutePath();
            Alog.v("Report problem ", "length before deletion: " + backupDB.length());
            // A flags value of 0 opens the copy read-write, which the UPDATE statements below
            // need.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(strippedPath, null, 0);
            // WHERE 1=1 matches every row, so all descriptions and JSON blobs become empty
            // strings; the two log lines compare the full copy's size with the stripped copy's
            // size.
            db.execSQL("UPDATE episodes SET episode_description = '' WHERE 1=1 ");
            db.execSQL("UPDATE episodes SET episode_as_json = '' WHERE 1=1 ");
            db.execSQL("UPDATE series SET series_description = '' WHERE 1=1 ");
            db.execSQL("UPDATE series SET series_tags_json = '' WHERE 1=1 ");
            db.close();
            Alog.v("Report problem ", "length after deletion: " + strippedDB.length());
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return backupDB;
    }

    private void runTestQuery(int i, Runnable runnable) {
        // Each call starts a fresh thread, so callers in a loop run their runnables in parallel.
        new Thread(runnable).start();
    }

    /**
     * Times a single play-later id query and logs the elapsed milliseconds.
     */
    Runnable testQueryRunnablePlayLater = new Runnable() {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            QueryHelper.getPlayLaterEpisodeIds(getApplicationContext());
            long end = System.currentTimeMillis();

            Alog.w(TAG, "testQueries PlayLater: " + (end-start) + "ms");
        }
    };

    /**
     * Month-day and time down to milliseconds, with a fixed US locale so the output doesn't change
     * with the locale chosen on this screen.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * The start time doubles as a run id, so the start and end log lines of the parallel threads
     * can be paired. Rows are ordered by selections_rank descending, then by the play-later
     * channel's own sort order.
     */
    Runnable testQueryRunnablePlayLater2 = new Runnable() {
        @Override
        public void run() {
            long start = System.currentTimeMillis();

            Alog.w(TAG, "testQueries PlayLater2 start id: " + start);
            int sortOrder = DataUtils.getEpisodesSortOrderForChannel(getApplicationContext(), ApiContract.Channels.getPlayLaterUri());

            String orderBy = "selections_rank DESC, " + DataUtils.sortOrderToQueryParam(sortOrder);

            getContentResolver().query(ApiContract.Episodes.getPlayLaterEpisodesUri(),
                    EpisodesSeriesQuery.projectionEpisodes(),
                    null,
                    null,
                    orderBy);

            long end = System.currentTimeMillis();

            Alog.w(TAG, "testQueries PlayLater2 id: " + start
                    + ", end: " + (end-start) + "ms, "
                    + "started at: " + sdf.format(new Date(start))
                    + " , ended at: " + sdf.format(new Date(end)));
        }
    };

    /**
     * Overwrites hostnames.txt in Downloads with the given text; it is called from the text
     * watcher and onPause, so the error toast is shown on the UI thread.
     */
    private void writeToFile(String data) {

        FileOutputStream fos = null;
        try {

            File filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hostnames.txt");
            fos = new FileOutputStream(filePath);
            fos.write(data.getBytes());
        }
        catch(Exception ex) {
            Alog.e("Exception", "File write failed: " + ex.toString());
            Toast.makeText(this, "Error writing to file", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if(fos != null)
                    fos.close();
            } catch( Exception e ) {};
        }
    }

    private void readHostnames() {

        // This is the same file path that writeToFile overwrites.
        File filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hostnames.txt");

        mFilePath.setText("Hostnames are stored in file: " + filePath.getAbsolutePath() + " You can edit it there too");

        // The buffer is sized from the file length. A missing file has length 0, so the read
        // throws, the error toast appears, and the text becomes the empty string.
        int size = (int) filePath.length();
        byte[] bytes = new byte[size];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            fis.read(bytes);
        }
        catch( Exception ex ) {
            Toast.makeText(this, "Error reading hostnames", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch( Exception e ) {
                Toast.makeText(this, "Error reading hostnames", Toast.LENGTH_SHORT).show();
            }
        }

        // new String uses the platform default charset, the same one getBytes uses in writeToFile,
        // so text written and read back matches.
        String hostnames = new String(bytes);
        // setText fires the text watcher, which rewrites the file and rebuilds the spinner before
        // the call below rebuilds it again.
        mExperimentalHostname.setText(hostnames);
        hostnamesToSpinner();
    }

    void saveHostnames() {
        writeToFile(mExperimentalHostname.getText().toString());
        hostnamesToSpinner();
    }

    private void hostnamesToSpinner() {
        String currentHostname = Settings.getInstance(this).getExperimentalHostname();
        // Text such as "a\n b \nc" with stored hostname "b" gives entries a, b, c and selects
        // index 1. Trailing empty lines are dropped by split, and a null or unmatched stored value
        // leaves index 0.
        String entries[] = mExperimentalHostname.getText().toString().split("\n");
        int index = 0;
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].trim();
            if(entries[i].equals(currentHostname)) {
                index = i;
            }
        }
        ArrayAdapter hostnamesAdapter =
                new ArrayAdapter(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        entries);
        mHostnamesSpinner.setAdapter(hostnamesAdapter);
        mHostnamesSpinner.setSelection(index);
    }

    @OnClick(R.id.new_ui)
    void newUi() {
        // The checkbox has already toggled when this runs, so the new state is stored and the main
        // screen is restarted to apply it.
        boolean useNewDesign = mNewUi.isChecked();
        PrefUtils.setUseNewUi(this, useNewDesign);
        Alog.v(TAG, "newUi: " + useNewDesign);

        Intent intent = MainActivity.newInstanceRestart(this);
        startActivity(intent);
    }

    @OnClick(R.id.change_locale)
    void changeLocale() {

        PopupMenu popup = new PopupMenu(this, mChangeLocale);
        // The "Default" entry clears the override; every other title is parsed as a locale code.
        popup.getMenu().add("Default");

        popup.getMenu().add("ar_EG"); // Egypt
        popup.getMenu().add("de_DE"); // Germany
        popup.getMenu().add("el_GR"); // Greek
        popup.getMenu().add("en_US");
        popup.getMenu().add("es_419");
        popup.getMenu().add("fa_IR"); // Iranian
        popup.getMenu().add("fr_FR");
        popup.getMenu().add("hu_HU"); // Hungarian
        popup.getMenu().add("id_ID"); // Indonesian
        popup.getMenu().add("it_IT"); // Italian
        popup.getMenu().add("ja_JP");
        popup.getMenu().add("ko_KR");
        popup.getMenu().add("ms_MY");
        popup.getMenu().add("nl_NE"); // Dutch
        popup.getMenu().add("pl_PL"); // Polish
        popup.getMenu().add("pt_BR"); // Portuguese
        popup.getMenu().add("ro");    // Romanian
        popup.getMenu().add("ru_RU");
        popup.getMenu().add("sv_SE"); // Sweden
        popup.getMenu().add("th_TH"); // Thai
        popup.getMenu().add("tr_TR"); // Turkish
        popup.getMenu().add("uk_UA"); // Ukrainian
        popup.getMenu().add("vi_VI"); // Vietnamese
        popup.getMenu().add("zh_CN"); // Chinese Simplified

        popup.getMenu().add("zh_TW"); // Chinese Traditional
        popup.getMenu().add("zh_HK");

       popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                String langParam = item.getTitle().toString();
                if("Default".equalsIgnoreCase(langParam)) {
                    PrefUtils.setCustomLocale(getApplicationContext(), null);
                    updateChangeLocaleText();
                    return true;
                }

                // Splitting on "_" gives "es_419" as language "es" with region "419", while "ro"
                // has no underscore and becomes a language-only locale.
                String[] parts = langParam.split("_");
                Locale locale = null;
                if(parts.length > 1) {
                    locale = new Locale(parts[0], parts[1]);
                } else {
                    locale = new Locale(parts[0]);
                }

                // The override is stored, then applied to the JVM default and to both the
                // application and activity resources; views already on screen keep their old
                // strings until they are redrawn.
                PrefUtils.setCustomLocale(getApplicationContext(), locale.toString());
                Configuration config = new Configuration();
                config.locale = locale;
                Locale.setDefault(locale);
                getApplicationContext().getResources().updateConfiguration(config, null);
                getResources().updateConfiguration(config, null);
                updateChangeLocaleText();

                return true;
            }
        });

        popup.show();
    }

    private void updateChangeLocaleText() {

        // With no stored override the label reads Default; otherwise it shows the current JVM
        // default, which after a pick equals the chosen locale.
        String locale = TextUtils.isEmpty(PrefUtils.getCustomLocale(this)) ? "Default" : Locale.getDefault().toString();
        mChangeLocale.setText("Change locale: " + locale);
    }
}
