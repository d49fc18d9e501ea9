/*
 * Shows a screen where the user describes a problem, previews the device details, settings and log
 * lines that could be attached, and sends them as a multi-attachment mail intent through a
 * chooser. onResume restores a recent draft and starts a task that fills the settings and logs
 * lists. onPause cancels the tasks, re-enables the controls and stores the draft. send passes the
 * text to sendSyncLogs, which builds the intent off the main thread, optionally attaching a log
 * file copy and a stripped database copy from exportDB. It then opens the chooser and finishes.
 */
package fm.player.ui.settings.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.BaseActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.LogsHandler;
import fm.player.utils.PrefUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ReportProblemActivity extends BaseActivity {
    /**
     * Intent extra key shared by newIntent and onCreate for prefilled problem text.
     */
    private static final String ARG_TEXT = "ARG_TEXT";

    @Bind(R.id.toolbar_container)
    View mToolbarContainer;

    @Bind(R.id.problem_description)
    EditText mProblemDescription;

    @Bind(R.id.logs_list)
    ListView mLogs;

    @Bind(R.id.settings_list)
    ListView mSettings;

    @Bind(R.id.include_logs)
    CheckBox mIncludeLogs;

    @Bind(R.id.include_db)
    CheckBox mIncludeDB;

    @Bind(R.id.include_settings)
    CheckBox mIncludeSettings;

    @Bind(R.id.send)
    Button mSend;

    @Bind(R.id.progressBar)
    ProgressBar mProgress;

    @Bind(R.id.progressBar2)
    ProgressBar mProgressLoadingLogs;

    @Bind(R.id.view_container)
    View mViewContainer;

    AsyncTask sendLogsTask;
    AsyncTask loadLogsTask;

    boolean mIsSending;

    /**
     * Opens the screen with the description prefilled. onCreate copies a non-null text into the
     * field, which also keeps onResume from replacing it with a saved draft.
     */
    public static Intent newIntent(Context context, String text) {
        Intent intent = new Intent(context, ReportProblemActivity.class);
        intent.putExtra(ARG_TEXT, text);
        intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", true);
        return intent;
    }

    /**
     * Opens the screen with no extras, so the field starts empty and onResume may restore the
     * saved draft.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ReportProblemActivity.class);
    }

    /**
     * Asks for confirmation before wiping the description. Only the positive button clears it, and
     * the accent colour of the active theme is applied to both buttons.
     */
    @OnClick(R.id.clear_text)
    void clearText() {
        int accentColor;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.report_problem_clear_text_ask_confirm);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                mProblemDescription.setText("");
            }
        });
        builder.positiveColor(accentColor = ActiveTheme.getAccentColor(this));
        builder.negativeColor(accentColor);
        builder.i(accentColor);
        builder.show();
    }

    /**
     * TextUtils.isEmpty treats a null Editable and a zero-length one the same, so both are sent as
     * an empty string.
     */
    @OnClick(R.id.send)
    void send() {
        if (TextUtils.isEmpty(mProblemDescription.getText())) {
            sendSyncLogs("");
        } else {
            sendSyncLogs(mProblemDescription.getText().toString());
        }
    }

    @Override
    protected boolean isHideKeyboardOnResume() {
        return false;
    }

    void sendSyncLogs(final String problemDescription) {

        if (mIsSending) {
            // onPostExecute, or onPause when it cancels the task, clears mIsSending and re-enables
            // the controls, so a second tap on send while a report is being built does nothing.
            return;
        }

        // Every input is locked while the task runs, so the report matches the choices shown on
        // screen.
        mSend.setEnabled(false);
        mIncludeLogs.setEnabled(false);
        mIncludeSettings.setEnabled(false);
        mIncludeDB.setEnabled(false);
        mProblemDescription.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);

        final boolean includeLogs = mIncludeLogs.isChecked();
        final boolean includeDB = mIncludeDB.isChecked();
        final boolean includeSettings = mIncludeSettings.isChecked();

        mIsSending = true;
        sendLogsTask = new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... voids) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@reports.example"});
                String descriptionPrefix = "";
                if (!TextUtils.isEmpty(problemDescription)) {
                    // The subject starts with at most 100 characters of the description. A
                    // 250-character text gives its first 100, a 30-character text is used whole,
                    // and an empty one leaves the subject starting with the separator.
                    int length = problemDescription.length() <= 100 ? problemDescription.length() : 100;
                    descriptionPrefix = problemDescription.substring(0, length);
                }
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, descriptionPrefix + " - Player FM report from " + Settings.getInstance(ReportProblemActivity.this).getUserName());
                emailIntent.setType("message/rfc822");

                String body = problemDescription;
                body += "\n";
                body += "\n";
                body += "#AndroidGroup";
                body += "\n";
                body += "Device model: " + Build.MANUFACTURER + " " + Build.MODEL + " os version: " + Build.VERSION.RELEASE;
                body += "\n";
                body += "app version: " + DeviceAndNetworkUtils.getVersionName(ReportProblemActivity.this);
                body += "\n";
                body += "code: " + DeviceAndNetworkUtils.getVersionCode(ReportProblemActivity.this);
                body += "\n";
                body += "username: " + Settings.getInstance(ReportProblemActivity.this).getUserName() + " id: " + Settings.getInstance(ReportProblemActivity.this).getUserId();
                body += "\n";
                body += "Custom player enabled: " + Settings.getInstance(ReportProblemActivity.this).playback().getCurrentSpeedSettingText();
                body += "\n";
                body += "Locale: " + Locale.getDefault();
                body += "\n";


                // When no membership is stored, the plan is reported as free.
                body += "Plan: " + (Settings.getInstance(ReportProblemActivity.this).getUserMembership() != null ? Settings.getInstance(ReportProblemActivity.this).getUserMembership().plan.fullName : "free");
                body += "\n";
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                body += "Display: " + dm.toString();
                body += "\n";


                ArrayList<Uri> uris = new ArrayList<>();
                // The settings text is prepended to the log file copy, so it only reaches the
                // report when logs are also checked; with settings alone, nothing about settings
                // is attached.
                if (includeLogs) {
                    File logs = LogsHandler.getInstance().getLogsFileCopy();
                    if (includeSettings) {
                        FileUtils.writeToBeginningOfFile(logs, body + "\nSettings:\n" + Settings.getInstance(ReportProblemActivity.this).toString() + "\n");
                    }
                    // getUriForFile only accepts this authority if it matches a FileProvider
                    // declared for the app. The read-permission flag set below lets the receiving
                    // app open these content URIs.
                    uris.add(FileProvider.getUriForFile(ReportProblemActivity.this, "fm.player.fileprovider", logs));
                }
                if (includeDB) {
                    // A database export failure is printed, and the report is sent without the
                    // database instead of failing the whole task.
                    try {
                        File db = exportDB();
                        if (db != null) {
                            uris.add(FileProvider.getUriForFile(ReportProblemActivity.this, "fm.player.fileprovider", db));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!uris.isEmpty()) {
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return emailIntent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);

                // Runs on the main thread only when the task was not cancelled, so after onPause
                // cancels the task, this reset and the chooser never happen.
                mIsSending = false;

                mSend.setEnabled(true);
                mIncludeLogs.setEnabled(true);
                mIncludeSettings.setEnabled(true);
                mIncludeDB.setEnabled(true);
                mProblemDescription.setEnabled(true);
                mProgress.setVisibility(View.GONE);
                // The chooser gets an empty title, and the activity finishes right after launching
                // it.
                startActivity(Intent.createChooser(intent, ""));
                finish();
            }
        }.execute();
    }

    /**
     * Copies the app's database file into the app's external files directory and blanks the
     * episode and series description, JSON and tag columns in that copy, leaving the live database
     * untouched. It returns the copy's File. Any exception is logged and swallowed; the result is
     * null only if one is thrown before the copy's path is set.
     */
    private File exportDB() {
        File sd = null;
        File exportDbFileAnonymous = null;
        try {
            File data = Environment.getDataDirectory();

            String currentDBPath = "//data//" + getPackageName() + "//databases//"
                    + "apidata.db";
            String backupDBPath = "playerfm_exported.db";
            File currentDB = new File(data, currentDBPath);
            sd = getApplicationContext().getExternalFilesDir(null);
            File backupDB = new File(sd, backupDBPath);
            // the copy is still returned if copying or cleaning it fails
            exportDbFileAnonymous = backupDB;

            // If the source file is absent, no copy is made, but the code still goes on to open
            // whatever is at the copy path.
            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
            String db = backupDB.getAbsolutePath();
            Alog.v("Report problem ", "length before deletion: " + backupDB.length());
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(db,
                    null, SQLiteDatabase.OPEN_READWRITE);

            // The WHERE 1=1 clauses update every row; these statements run only on the copy opened
            // above.
            sqLiteDatabase.execSQL("UPDATE episodes SET episode_description = '' WHERE 1=1 ");
            sqLiteDatabase.execSQL("UPDATE episodes SET episode_as_json = '' WHERE 1=1 ");
            sqLiteDatabase.execSQL("UPDATE series SET series_description = '' WHERE 1=1 ");
            sqLiteDatabase.execSQL("UPDATE series SET series_tags_json = '' WHERE 1=1 ");

            sqLiteDatabase.close();
            exportDbFileAnonymous = new File(getApplicationContext().getExternalFilesDir(null), backupDBPath);
            Alog.v("Report problem ", "length after deletion: " + exportDbFileAnonymous.length());
        } catch (Exception e) {
            Alog.e("Report problem ", "failed to export db");
        }


        return exportDbFileAnonymous;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);

        // The logs list gets an empty adapter before ButterKnife.bind, which then assigns every
        // bound field, mLogs included, from the same layout.
        mLogs = (ListView) findViewById(R.id.logs_list);
        mLogs.setAdapter(new LogsAdapter(this, new ArrayList<String>()));

        ButterKnife.bind(this);

        // From Lollipop on, the toolbar container and the overlay container are padded by the
        // status bar height, and the toolbar stops fitting system windows, so content starts below
        // the status bar.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mToolbarContainer.setPadding(0, UiUtils.getStatusBarHeight(this), 0, 0);
            mActionBarToolbar.setFitsSystemWindows(false);
            mViewContainer.setPadding(0, UiUtils.getStatusBarHeight(this), 0, 0);
        }


        if (getIntent().getStringExtra(ARG_TEXT) != null) {
            mProblemDescription.setText(getIntent().getStringExtra(ARG_TEXT));
        }

    }

    /**
     * While the overlay with the logs or settings list is visible, back closes the overlay instead
     * of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mViewContainer.getVisibility() == View.VISIBLE) {
            viewContainerUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The draft is saved to preferences on every pause, whether or not a task was running, so the
     * finish after a send also stores it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sendLogsTask != null) {
            sendLogsTask.cancel(true);
            sendLogsTask = null;
            mIsSending = false;
            mSend.setEnabled(true);
            mIncludeLogs.setEnabled(true);
            mIncludeSettings.setEnabled(true);
            mIncludeDB.setEnabled(true);
            mProblemDescription.setEnabled(true);
            mProgress.setVisibility(View.GONE);
        }
        if (loadLogsTask != null) {
            loadLogsTask.cancel(true);
            loadLogsTask = null;
            mProgressLoadingLogs.setVisibility(View.GONE);
        }
        PrefUtils.setReportProblemText(this, mProblemDescription.getText() != null ? mProblemDescription.getText().toString() : null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Alog.saveLogs(this);
        loadLogs();

        // restore the text saved within the last 15 minutes, otherwise drop it
        if (TextUtils.isEmpty(mProblemDescription.getText())) {
            long reportProblemTime = PrefUtils.getReportProblemTime(this);
            // If the stored time is ten minutes old, the difference is 600000 ms, within 900000,
            // so the text is restored. At twenty minutes it is 1200000 ms and the stored text is
            // cleared. A field already filled, for example from ARG_TEXT, skips this check.
            if ((900000L >= System.currentTimeMillis() - reportProblemTime)) {
                mProblemDescription.setText(PrefUtils.getReportProblemText(this));
            } else {
                PrefUtils.setReportProblemText(this, null);
            }
        }
    }

    /**
     * The three keys written here must be spelled exactly the same in onRestoreInstanceState,
     * including "visibile", or the overlay state is lost when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("view_container_visibile", mViewContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean("logs_visibile", mLogs.getVisibility() == View.VISIBLE);
        outState.putBoolean("settings_visibile", mSettings.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as false, so any view not saved as visible comes back hidden.
        mViewContainer.setVisibility(savedInstanceState.getBoolean("view_container_visibile") ? View.VISIBLE : View.GONE);
        mLogs.setVisibility(savedInstanceState.getBoolean("logs_visibile") ? View.VISIBLE : View.GONE);
        mSettings.setVisibility(savedInstanceState.getBoolean("settings_visibile") ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.view_logs)
    void viewLogs() {
        mViewContainer.setVisibility(View.VISIBLE);
        mLogs.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.view_settings)
    void viewSettings() {
        mViewContainer.setVisibility(View.VISIBLE);
        mSettings.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.view_container_up)
    void viewContainerUp() {
        mViewContainer.setVisibility(View.GONE);
        mSettings.setVisibility(View.GONE);
        mLogs.setVisibility(View.GONE);
    }

    /**
     * Builds a list whose first entry is one string holding the device details and the settings
     * dump, followed by one entry per line of the log file copy. onPostExecute then shows entry 0
     * in the settings list and the rest in the logs list.
     */
    private void loadLogs() {
        mProgressLoadingLogs.setVisibility(View.VISIBLE);
        loadLogsTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                Context context = getApplicationContext();
                Alog.v("", "load logs query");
                String logLine = "";

                logLine += "\n";

                logLine += "Device model: " + Build.MANUFACTURER + " " + Build.MODEL + " os version: " + Build.VERSION.RELEASE;
                logLine += "\n";
                logLine += "app version: " + DeviceAndNetworkUtils.getVersionName(ReportProblemActivity.this);
                logLine += "\n";
                logLine += "code: " + DeviceAndNetworkUtils.getVersionCode(ReportProblemActivity.this);
                logLine += "\n";
                logLine += "username: " + Settings.getInstance(context).getUserName() + " id: " + Settings.getInstance(context).getUserId();
                logLine += "\n";
                logLine += "Custom player enabled: " + Settings.getInstance(context).playback().getCurrentSpeedSettingText();
                logLine += "\n";
                logLine += "Locale: " + Locale.getDefault();
                logLine += "\n";

                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                logLine += "Display: " + dm.toString();
                logLine += "\n";

                logLine += "\nSettings:\n" + Settings.getInstance(ReportProblemActivity.this).toString() + "\n";

                ArrayList<String> logs = new ArrayList<>();
                logs.add(logLine);

                Alog.v("", "load logs build");
                // For a log file of 40 lines, the list holds 41 entries: the header at index 0 and
                // the lines at indexes 1 to 40.
                logs.addAll(FileUtils.fileToLinesList(LogsHandler.getInstance().getLogsFileCopy()));

                return logs;
            }

            @Override
            protected void onCancelled(ArrayList<String> strings) {
                super.onCancelled(strings);
            }

            @Override
            protected void onPostExecute(ArrayList<String> logs) {
                super.onPostExecute(logs);

                // The views are only updated while mLogs is non-null. Both adapters get subList
                // views of the one result list, and a log file with no lines leaves the logs list
                // with zero rows.
                if (mLogs != null) {
                    mProgressLoadingLogs.setVisibility(View.GONE);
                    mSettings.setAdapter(new LogsAdapter(getBaseContext(), logs.subList(0, 1)));
                    mLogs.setAdapter(new LogsAdapter(getBaseContext(), logs.subList(1, logs.size())));
                    Alog.v("", "load logs setDuration");
                }
            }
        };

        loadLogsTask.execute();
    }

    /**
     * Shows each string in the list_item_logs layout, with http and https links made clickable.
     */
    private static class LogsAdapter extends ArrayAdapter<String> {
        /**
         * The match runs from the scheme to the end of the line, since .+ stops only at a line
         * terminator, so any text after a URL on the same line becomes part of the link.
         */
        static Pattern sPattern = Pattern.compile("(http|https)://.+");

        public LogsAdapter(Context context, List<String> logs) {
            super(context, R.layout.list_item_logs, android.R.id.text1, logs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            // Links are added on every call because super.getView sets the row text again, which
            // replaces earlier spans. LinkMovementMethod is what makes taps on those spans open
            // them.
            Linkify.addLinks(textView, sPattern, null);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return textView;
        }

        /**
         * Never reporting empty keeps a ListView's empty view hidden, even while the list has no
         * rows.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Rows cannot be clicked or selected as items, while links inside them still respond
         * through the movement method.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
