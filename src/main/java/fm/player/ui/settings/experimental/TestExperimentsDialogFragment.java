/*
 * Shows a dialog for picking an A/B experiment to test. Clicking one of three options stores its
 * id (0, 4 or 12) with ABTesting and clears the app-intro flag. It then signs the user out into a
 * fixed demo account, wipes personal data in a background task and restarts MainActivity.
 * onCreateDialog sets mContext and binds the views with ButterKnife, and onResume then checks the
 * stored option. mSelection is shared by the click handlers, loadSettings and saveSettings, so
 * each handler sets it before saving.
 */
package fm.player.ui.settings.experimental;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadEpisodesHelper;
import fm.player.login.LoginUtils;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.MainActivity;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;

public class TestExperimentsDialogFragment extends DialogFragment {
    private static final String TAG = "TestExperimentsDialogFragment";
    private Context mContext;
    /**
     * Id of the chosen experiment; it is set by loadSettings or a click handler and read by
     * saveSettings.
     */
    private int mSelection;

    @Bind(R.id.experiment_base)
    RadioButton mExperimentBase;

    @Bind(R.id.experiment_intro_tour_dragon)
    RadioButton mExperimentIntroTourDragon;

    @Bind(R.id.experiment_advanced_audio_tooltip)
    RadioButton mExperimentAdvancedAudioTooltip;

    /**
     * All three handlers follow the same steps and differ only in the id. The choice is stored
     * before the sign-out and the data wipe begin.
     */
    @OnClick(R.id.experiment_advanced_audio_tooltip)
    void experiment_advanced_audio_tooltip() {
        mSelection = 12;
        PrefUtils.setPassedAppintro(mContext, false);
        saveSettings();
        logoutExperimentsTest(getActivity(), mSelection);
    }

    @OnClick(R.id.experiment_intro_tour_dragon)
    void introTourDragon() {
        mSelection = 4;
        PrefUtils.setPassedAppintro(mContext, false);
        saveSettings();
        logoutExperimentsTest(getActivity(), mSelection);
    }

    @OnClick(R.id.experiment_base)
    void base() {
        mSelection = 0;
        PrefUtils.setPassedAppintro(mContext, false);
        saveSettings();
        logoutExperimentsTest(getActivity(), mSelection);
    }

    /**
     * Any id other than 0, 4 or 12 checks the base option. For example, a stored 7 checks base
     * while mSelection keeps 7.
     */
    private void loadSettings() {
        mSelection = ABTesting.loadExperimentToTest(mContext);

        switch (mSelection) {
            case 0:
                mExperimentBase.setChecked(true);
                break;
            case 4:
                mExperimentIntroTourDragon.setChecked(true);
                break;
            case 12:
                mExperimentAdvancedAudioTooltip.setChecked(true);
                break;
            default:
                mExperimentBase.setChecked(true);
        }
    }

    /**
     * Replaces the current login with the demo account (type 0, name "demo_user", no session, id
     * "682") and saves it. It stops streaming playback when force-offline is on, resets
     * onboarding, and then starts the background wipe.
     */
    private void logoutExperimentsTest(Context context, int abTestingExperiment) {
        final int loginType = Settings.getInstance(context).getLoggedInType();
        // 2: logged in with Google+
        if (loginType == 2) {
            LoginUtils.googlePlusLogout((((App) getActivity().getApplication()).getGoogleApiClient()));
        }

        // The current user id is recorded as the previous one before it is overwritten.
        PrefUtils.setPreviousUserId(context, Settings.getInstance(context).getUserId());
        Settings.getInstance(context).setLoginType(0);
        Settings.getInstance(context).setUserName("demo_user");
        Settings.getInstance(context).setLoggedInSessionValue(null, null);
        Settings.getInstance(context).setUserId("682");
        Settings.getInstance(context).save();

        if (Settings.getInstance(context).isForceOffline() && PlaybackService.isStreaming()) {
            PlaybackHelper.getInstance(context).stop();
            App.getApp().showToast(getResources().getString(R.string.settings_force_offline_enabled_message));
        }

        PrefUtils.resetPassedOnboard(context);

        // The wipe and restart run after the demo account has been saved.
        new LogoutAsyncTask(context, abTestingExperiment).execute();
    }

    private void saveSettings() {
        ABTesting.saveExperimentToTest(mContext, mSelection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateDialog, so the ButterKnife-bound buttons exist when they are checked
        // here.
        loadSettings();
    }

    private void afterViews() {

    }

    public static TestExperimentsDialogFragment newInstance() {
        return new TestExperimentsDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_test_experiments, null);

        builder.customView(root, false);

        // Binding must follow inflation and come before onResume calls loadSettings, which uses
        // the bound buttons.
        ButterKnife.bind(this, root);

        builder.c();
        builder.title("Choose experiment to test");
        builder.negativeText("Cancel");

        afterViews();

        return builder.build();
    }

    /**
     * An inner class, so onPostExecute can reach the fragment's getActivity and startActivity.
     */
    class LogoutAsyncTask extends ParallelAsyncTask<Void, Void, Void> {

        private Context mContext;
        private int mABTestingExperiment;

        public LogoutAsyncTask(Context context, int abTestingExperiment) {
            // The application context is kept for the background work.
            mContext = context.getApplicationContext();
            mABTestingExperiment = abTestingExperiment;
        }

        /**
         * Stops services, resets the two dismiss flags, deletes user data, clears
         * PREF_IS_INITIALIZED and cancels downloads, in that order.
         */
        private void deleteAllPersonalData(Context context, int abTestingExperiment) {
            ServiceHelper.getInstance(context).stopServices();

            PrefUtils.resetDismissKeepSubscriptions(context);
            PrefUtils.resetDismissAllowDownloading(context);

            Settings.getInstance(context).deleteUserData();

            SharedPreferences prefs = App.getSharedPreferences(context);
            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putBoolean("PREF_IS_INITIALIZED", false);
            prefsEdit.apply();

            DownloadEpisodesHelper downloadEpisodesHelper = new DownloadEpisodesHelper(context);
            downloadEpisodesHelper.cancelDownloads();
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteAllPersonalData(mContext, mABTestingExperiment);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The restart happens only while the fragment still has an activity; if it has been
            // detached, no activity is started.
            if (getActivity() != null) {
                Intent logoutIntent = MainActivity.newInstanceRestart(mContext);
                startActivity(logoutIntent);
                return;
            }
        }

    }
}
