/*
 * Shows and edits the connection and account settings. onCreate binds the views, loadSettings
 * fills them from the Settings singleton, and onPause writes the force-offline switch back,
 * reschedules sync and triggers episode downloads. Row clicks either flip state in place or open
 * dialog fragments, and the update dialogs are preceded by saveSettings so that Settings holds the
 * current switch state. Account actions go to the server or to system services: profile visibility
 * through UpdateUserProfileTask, export through DownloadManager with the session cookie, and
 * sign-out by resetting the login fields and then running LogoutAsyncTask, which wipes user data
 * off the main thread and restarts MainActivity.
 */
package fm.player.ui.settings.connection;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadEpisodesHelper;
import fm.player.login.LoginActivity;
import fm.player.login.LoginUtils;
import fm.player.permissions.PermissionUtil;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.MainActivity;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.settings.SettingsMainActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.DialogUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ConnectionSettingsActivity extends SettingsBaseActivity {

    private static final String TAG = ConnectionSettingsActivity.class.getSimpleName();

    /**
     * Used to turn stored 24-hour sync times into 12-hour text. For example, "18:30" parsed with
     * FORMAT_24 and formatted with FORMAT_12 gives "06:30 PM" in an English locale.
     */
    private static final String FORMAT_12 = "hh:mm a";

    private static final String FORMAT_24 = "HH:mm";


    /**
     * These fields are assigned by the view binder in onCreate. The switch is read back into
     * Settings only by saveSettings, so flipping it has no effect on Settings until that runs.
     */
    @Bind(R.id.force_offline) SwitchCompat mTbtnForceOffline;

    @Bind(R.id.auto_update_interval_row) ViewGroup mAutoUpdateIntervalRow;
    @Bind(R.id.auto_update_row) ViewGroup mAutoUpdateRow;
    @Bind(R.id.current_setting_when_to_update) TextView mWhenToUpdate;
    @Bind(R.id.current_setting_how_often_to_update) TextView mHowOftenToUpdate;
    @Bind(R.id.play_later_opt_in_row) View mPlayLaterOptInRow;
    @Bind(R.id.play_later_opt_in_divider) View mPlayLaterOptInDivider;

    @Bind(R.id.sign_in) View mSignIn;
    @Bind(R.id.account_container) View mAccountContainer;
    @Bind(R.id.username_label)TextView mUserNameLabel;
    @Bind(R.id.profile_public) SwitchCompat mProfilePublic;
    @Bind(R.id.change_username) TextView mChangeUsername;
    @Bind(R.id.profile_visibility_desc) TextView mProfileVisibilityDesc;
    @Bind(R.id.export_subscriptions_desc) TextView mExportSubscriptionsDescription;


    /**
     * Set by logout and kept so that onPause can dismiss the task's progress dialog. It stays null
     * until the first sign-out.
     */
    LogoutAsyncTask mLogoutTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before binding, because the binder requires every bound id to
        // exist in the inflated view tree.
        setContentView(R.layout.activity_settings_connection);

        ButterKnife.bind(this);

        afterViews();
    }

    /**
     * Runs once after binding and uses the same visibility rule as updatePlayLaterOptInRow, so the
     * row and its divider always appear or hide together.
     */
    protected void afterViews() {

        // Hide the play later opt-in row once the user has opted in
        mPlayLaterOptInRow.setVisibility(PrefUtils.isPlayLaterOptInEnabled(this) ? View.GONE : View.VISIBLE);
        mPlayLaterOptInDivider.setVisibility(PrefUtils.isPlayLaterOptInEnabled(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is checked on every resume rather than once in onCreate. After returning from
        // LoginActivity, the account block and sign-in button therefore reflect the new login
        // state.
        boolean loggedInAsTourist = Settings.getInstance(this).isLoggedInAsTourist();
        mAccountContainer.setVisibility(loggedInAsTourist? View.GONE : View.VISIBLE);
        mSignIn.setVisibility(loggedInAsTourist? View.VISIBLE : View.GONE);
    }


    /**
     * The switch state is saved before scheduleSync and downloadEpisodes run, so both use the new
     * force-offline value.
     */
    @Override
    protected void onPause() {

        // Saving data
        saveSettings();

        // schedule sync based on new settings
        ServiceHelper.getInstance(this).scheduleSync("connection settings");

        ServiceHelper.getInstance(this).downloadEpisodes("Connection settings activity onpause");

        // The progress dialog belongs to this activity's window, so it is closed on pause even if
        // the logout task is still running.
        if (mLogoutTask != null) {
            mLogoutTask.dismiss();
        }

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button always restarts the main settings screen and finishes this one,
                // and returns true so the base class does not also handle it.
                startActivity(new Intent(this, SettingsMainActivity.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadSettings() {

        mTbtnForceOffline.setChecked(Settings.getInstance(this).isForceOffline());

        String whenToUpdateOption;
        // Maps the stored mode to a label: 0 and any unknown value show manual only, 1 shows
        // Wi-Fi, and 2 shows Wi-Fi and mobile data.
        switch(Settings.getInstance(this).getAutoUpdate()) {
        case 0:
            whenToUpdateOption = getString(R.string.option_manual_only);
            break;
        case 1:
            whenToUpdateOption = getString(R.string.option_wifi);
            break;
        case 2:
            whenToUpdateOption = getString(R.string.option_wifi_3g);
            break;
        default:
            whenToUpdateOption = getString(R.string.option_manual_only);
        }
        mWhenToUpdate.setText(whenToUpdateOption);


        long updateInterval = Settings.getInstance(this).getUpdateInterval();

        // A zero interval switches the text to the list of scheduled sync times instead of a fixed
        // period.
        if (updateInterval == 0) {
            setHowOftenToUpdateSyncScheduleDescription();
        } else {

            String howOftenToUpdateOption;
            // Intervals are compared in milliseconds: 3,600,000 for 1 hour, 14,400,000 for 4 hours
            // and 86,400,000 for 24 hours. Any other non-zero value is shown as 4 hours.
            if (updateInterval == 60 * 60 * 1000) {
                howOftenToUpdateOption = getString(R.string.option_1hour);
            } else if (updateInterval == 4 * 60 * 60 * 1000) {
                howOftenToUpdateOption = getString(R.string.option_4hours);
            } else if (updateInterval == 24 * 60 * 60 * 1000) {
                howOftenToUpdateOption = getString(R.string.option_24hours);
            } else {
                // 4 hours is a default
                howOftenToUpdateOption = getString(R.string.option_4hours);
            }

            mHowOftenToUpdate.setText(howOftenToUpdateOption);
        }

        mProfilePublic.setChecked(Settings.getInstance(this).isUserProfilePublic());
        // The username is substituted into the "username" placeholder. The profile, subscriptions
        // and OPML URLs below are all built from the same stored username.
        mUserNameLabel.setText(Phrase.from(this, R.string.settings_logged_in_as).put("username", Settings.getInstance(this).getUserName()).format());
        mChangeUsername.setText(
                StringUtils.setSpanBetweenTokens(
                        Phrase.from(this, R.string.settings_account_username_desc)
                                .put("url", "https://player.fm/" + Settings.getInstance(this).getUserName() + "/subs")
                                .format(),
                        "[token-color]",
                        new ForegroundColorSpan(ActiveTheme.getAccentColor(this))
                )
        );
        mProfileVisibilityDesc.setText(
                Phrase.from(this, R.string.settings_account_subscriptions_public_description)
                        .put("url", "https://player.fm/" + Settings.getInstance(this).getUserName())
                        .format()
        );


        // The formatted text is parsed as HTML so that links in the string resource become spans.
        // LinkMovementMethod makes those spans tappable, and Linkify scans the text for further
        // links using the given mask. Link colour follows the theme accent.
        mExportSubscriptionsDescription.setText(
                Html.fromHtml(
                        Phrase.from(this, R.string.settings_account_export_subscriptions_description)
                                .put("url", "https://player.fm/" + Settings.getInstance(this).getUserName() + "/subs.opml")
                                .format()
                                .toString()
                )
        );
        mExportSubscriptionsDescription.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(mExportSubscriptionsDescription, 15);
        mExportSubscriptionsDescription.setLinkTextColor(ActiveTheme.getAccentColor(this));
    }

    /**
     * Persists only the force-offline switch, but save() writes every pending Settings change.
     * This is why logout calls it after resetting the login fields.
     */
    private void saveSettings() {

        Settings.getInstance(this).setForceOffline(mTbtnForceOffline.isChecked());

        Settings.getInstance(this).save();



        // Turning force-offline on while a stream is playing stops playback immediately and tells
        // the user why. Local playback is left running.
        if (Settings.getInstance(this).isForceOffline() && PlaybackService.isStreaming()) {
            PlaybackHelper.getInstance(this).stop();
            App.getApp().showToast(getResources().getString(R.string.settings_force_offline_enabled_message));
        }
    }

    @OnClick(R.id.opt_in_button)
    void showSyncPlayLaterConfirmDialog() {

        DialogFragment dialog = SyncPlayLaterConfirmDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), SyncPlayLaterConfirmDialogFragment.class.getSimpleName());
    }

    public void updatePlayLaterOptInRow() {

        // Hide the play later opt-in row once the user has opted in
        mPlayLaterOptInRow.setVisibility(PrefUtils.isPlayLaterOptInEnabled(this) ? View.GONE : View.VISIBLE);
        mPlayLaterOptInDivider.setVisibility(PrefUtils.isPlayLaterOptInEnabled(this) ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.force_offline_row)
    void forceOfflineClicked() {
        // Only flips the switch. The value reaches Settings at the next saveSettings, which runs
        // on pause or before an update dialog opens.
        mTbtnForceOffline.setChecked(!mTbtnForceOffline.isChecked());
    }

    @OnClick(R.id.auto_update_row)
    void whenToUpdate() {
        // Writes the current switch state into Settings and saves it before the dialog opens.
        saveSettings();
        DialogFragment dialog = WhenToUpdateDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), WhenToUpdateDialogFragment.class.getSimpleName() );
    }

    @OnClick(R.id.auto_update_interval_row)
    void howOftenToUpdate() {
        saveSettings();
        DialogFragment dialog = HowOftenToUpdateDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), HowOftenToUpdateDialogFragment.class.getSimpleName() );
    }

    /**
     * Builds text from the stored sync times, showing at most two and summarising the rest as a
     * count. For example, times [18:00, 07:30, 12:00, 21:15] sort to 07:30, 12:00, 18:00, 21:15.
     * The text lists "07:30, 12:00", and additionalSyncTimes is 4 − 2 = 2, which goes into the
     * plural "additional" string. A null or empty list gives an empty time list in the
     * description.
     */
    private void setHowOftenToUpdateSyncScheduleDescription() {

        int totalSyncTimes = 0;
        final int showTimesCount = 2;
        // select the time format
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        SimpleDateFormat sdv = new SimpleDateFormat(FORMAT_24);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_12);

        String times = "";

        final ArrayList<String> syncTimes = Settings.getInstance(this).connections().getSyncScheduleTimes();
        if (syncTimes != null) {

            // Sorting compares strings, which matches clock order for zero-padded HH:mm values
            // such as "07:30" and "12:00". The list returned by Settings is sorted in place.
            Collections.sort(syncTimes, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            totalSyncTimes = syncTimes.size();
            for (int i = 0, j = syncTimes.size(); i < j; i++) {

                if (i < showTimesCount) {
                    times += i > 0 ? ", " : "";
                    String time = syncTimes.get(i);
                    // Conversion happens only when the device uses 12-hour time. The stored value
                    // is always parsed as HH:mm.
                    if (!is24HourFormat) {
                        try {
                            Date date = sdv.parse(time);
                            time = sdf.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    times += time;
                }
            }
        }

        // This value is negative when there are fewer than two times, but it is only used inside
        // the branch below, where it is at least 1.
        final int additionalSyncTimes = totalSyncTimes - showTimesCount;
        if (totalSyncTimes > showTimesCount) {
            String additionalString = Phrase.from(getResources().getQuantityString(R.plurals.setting_how_often_to_update_option_set_sync_times_description_additional, additionalSyncTimes))
                    .put("count", additionalSyncTimes)
                    .format()
                    .toString();
            times = times + ", " + additionalString;
        }
        String howOftenToUpdateOption = Phrase.from(getResources().getString(R.string.setting_how_often_to_update_option_set_sync_times_description))
                .put("sync_times", times)
                .format()
                .toString();

        mHowOftenToUpdate.setText(howOftenToUpdateOption);
    }


    @OnClick(R.id.profile_public_row)
    void changeProfileVisibility() {

        final String userName = Settings.getInstance(this).getUserName();

        // Sends the opposite of the switch's current state, because the row click does not toggle
        // the switch by itself.
        updateUserProfile(userName, !mProfilePublic.isChecked());
    }

    private void updateUserProfile(String userName, boolean isProfilePublic) {

        // When offline, the method returns before touching the switch, so the visible state still
        // matches the stored one and no request is sent.
        if (!DeviceAndNetworkUtils.isOnlineShowToast(this)) {
            return;
        }

        // The switch is flipped before the server call, so the user sees the change without
        // waiting for the request.
        mProfilePublic.setChecked(isProfilePublic);

        // The new visibility is sent together with the stored email and mail-digest flag from
        // Settings.
        new UpdateUserProfileTask(this, null, userName, isProfilePublic, Settings.getInstance(this).getUserEmail(), Settings.getInstance(this).isUserMailDigest(), null).execute();
    }

    @OnClick(R.id.change_username)
    void changeUsername() {

        DialogFragment dialog = ChangeUsernameDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), ChangeUsernameDialogFragment.class.getSimpleName());
    }

    @OnClick(R.id.sign_in)
    void signIn() {
        AnalyticsUtils.openLoginPage(this, "Settings");
        startActivity(new Intent(this, LoginActivity.class));
    }

    @OnClick(R.id.sign_out)
    void signOut() {
        logoutWarning();
    }

    @OnClick(R.id.export_subscriptions_button)
    void exportSubscriptions() {

        // Without write permission, the code asks for it instead. onRequestPermissionsResult then
        // re-enters this method once permission is held.
        if (PermissionUtil.hasWriteExternalStoragePermission(this)) {

            final String subscriptionsExportUrl = "https://player.fm/" + Settings.getInstance(this).getUserName() + "/subs.opml";
            final String fileName = Settings.getInstance(this).getUserName() + "-subs.opml";

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(subscriptionsExportUrl));

            // The file goes to the public Downloads folder as "<username>-subs.opml", the same
            // path shown in the toast below.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setAllowedOverMetered(true);

            // The session value is sent as the pfm-session cookie so the request is made as the
            // logged-in user. With no session, the request is sent without the cookie.
            String sessionKey = Settings.getInstance(this).getLoggedInSessionValue();
            if (sessionKey != null) {
                request.addRequestHeader("Cookie", "pfm-session" + "=" + sessionKey);
            }

            dm.enqueue(request);

            App app = getApp();
            if (app != null) {
                // The toast builds the destination path itself from the Downloads directory and
                // fileName, matching where the request was told to save.
                final String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
                String toastMessage = Phrase.from(getString(R.string.settings_account_export_subscriptions_exporting_message))
                        .put("folder_path", filePath)
                        .format()
                        .toString();
                app.showToast(toastMessage, true);
            }
        } else {
            PermissionUtil.requestWriteExternalStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission is re-checked rather than read from grantResults, and export is retried only
        // when it is now held.
        if (PermissionUtil.hasWriteExternalStoragePermission(this)) {
            exportSubscriptions();
        }
    }

    private void logoutWarning() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.settings_account_logout_warning);
        builder.positiveText(R.string.ok).negativeText(R.string.cancel);

        // Only the positive button triggers logout. Cancel just closes the dialog.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                logout();
            }
        });

        final int color = ActiveTheme.getAccentColor(this);
        builder.positiveColor(color).negativeColor(color).i(color);

        builder.show();
    }

    private void logout() {

        AnalyticsUtils.loggedOut(this);

        // A login type of 2 is the only case that also signs out through the app's Google API
        // client, and only when the App instance is available.
        if (Settings.getInstance(this).getLoggedInType() == 2) {
            App app = getApp();
            if (app != null) {
                LoginUtils.googlePlusLogout(app.getGoogleApiClient());
            }
        }

        // Remember the ID of the user logging out
        PrefUtils.setPreviousUserId(this, Settings.getInstance(this).getUserId());

        // The login type, username, session and user id are replaced with fixed fallback values,
        // then saveSettings persists them through Settings.save().
        Settings.getInstance(ConnectionSettingsActivity.this).setLoginType(0);
        Settings.getInstance(ConnectionSettingsActivity.this).setUserName("demolistener");
        Settings.getInstance(ConnectionSettingsActivity.this).setLoggedInSessionValue(null, null);
        Settings.getInstance(ConnectionSettingsActivity.this).setUserId("682");
        saveSettings();

        PrefUtils.resetPassedOnboard(ConnectionSettingsActivity.this);

        // Delete all personal data
        mLogoutTask = new LogoutAsyncTask(this);
        // The task is stored in a field so that onPause can close its progress dialog.
        mLogoutTask.execute();
    }

    /**
     * Shows a progress dialog on the main thread, deletes user data in the background, then
     * dismisses the dialog and restarts MainActivity.
     */
    class LogoutAsyncTask extends ParallelAsyncTask<Void, Void, Void> {

        private MaterialDialog mAuthenticatingDialog;

        private Context mContext;

        public LogoutAsyncTask(Context context) {

            // Stores the application context, which is used both for background deletion and to
            // build the restart intent.
            mContext = context.getApplicationContext();
        }

        /**
         * Does nothing if onPreExecute has not yet created the dialog.
         */
        public void dismiss() {
            if (mAuthenticatingDialog != null) {
                mAuthenticatingDialog.dismiss();
            }
        }

        /**
         * Services are stopped first. Then the dismissal preferences are reset, Settings user data
         * is deleted, PREF_IS_INITIALIZED is set to false, and pending episode downloads are
         * cancelled.
         */
        private void deleteAllPersonalData(Context context) {
            Alog.v(TAG, "Delete all personal data");

            Alog.v(TAG, "Delete all personal data stop services");
            ServiceHelper.getInstance(context).stopServices();

            PrefUtils.resetDismissKeepSubscriptions(context);

            PrefUtils.resetDismissAllowDownloading(context);

            Settings.getInstance(context).deleteUserData();

            SharedPreferences.Editor editor = App.getSharedPreferences(context).edit();
            editor.putBoolean("PREF_IS_INITIALIZED", false);
            // apply() writes the flag asynchronously. The in-memory SharedPreferences value is
            // false as soon as this line runs.
            editor.apply();

            Alog.v(TAG, "Delete all personal data cancelDownloads");
            DownloadEpisodesHelper ds = new DownloadEpisodesHelper(context);
            ds.cancelDownloads();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is attached to the activity rather than mContext, so it needs a
            // window-backed context and is shown before background work starts.
            mAuthenticatingDialog = DialogUtils.showIndeterminateProgressDialog(ConnectionSettingsActivity.this, getResources().getString(R.string.syncing_logout));
        }

        @Override
        protected Void doInBackground(Void... voids) {

            deleteAllPersonalData(mContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Alog.addLogMessage(TAG, "logout sync source");
            if (mAuthenticatingDialog != null) {
                mAuthenticatingDialog.dismiss();
            }

            // Starts MainActivity through its restart intent after deletion has finished, since
            // onPostExecute runs only after doInBackground returns.
            startActivity(MainActivity.newInstanceRestart(mContext));
        }
    }
}
