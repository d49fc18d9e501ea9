/*
 * Shows the settings tab: it inflates the layout, binds views and handlers through ButterKnife,
 * then themes the root and sets the profile image, the downloaded-only switch and the experimental
 * row from stored preferences. Each resume checks the login state again to show or hide the
 * sign-in row. Most row clicks log an analytics event and start a settings screen. Holding the
 * about row for about five seconds shows a toast countdown and, if the row is still pressed at the
 * end, stores a flag that makes the experimental row visible now and on later visits.
 */
package fm.player.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.importing.ImportActivity;
import fm.player.login.LoginActivity;
import fm.player.premium.BillingActivity;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.about.AboutSettingsActivity;
import fm.player.ui.settings.about.FaqHelpActivity;
import fm.player.ui.settings.connection.ConnectionSettingsActivity;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.ui.settings.downloads.DownloadSettingsActivity;
import fm.player.ui.settings.experimental.ExperimentalSettingsActivity;
import fm.player.ui.settings.notifications.NotificationsSettingsActivity;
import fm.player.ui.settings.playback.PlaybackSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.ThemeEditorActivity;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

public class MainScreenSettingsFragment extends Fragment {

    /**
     * These fields are filled by bind during onCreateView and are null before it.
     */
    @Bind(R.id.settings_tab_profile_image) CircleImageView mProfileImage;
    @Bind(R.id.settings_tab_navigation_title) TextView mNavigationTitle;
    @Bind(R.id.settings_tab_navigation_version) TextView mNavigationVersion;
    @Bind(R.id.settings_tab_navigation_drawer_downloaded_only) SwitchCompat mDownloadedOnly;
    @Bind(R.id.sign_in) View mLogin;
    @Bind(R.id.experimental) View mExperimental;
    @Bind(R.id.experimental_divider) View mExperimentalDivider;
    @Bind(R.id.about) View mAbout;

    /**
     * Set only by a long press on about; onPause cancels it so the countdown does not keep ticking
     * while the screen is paused.
     */
    CountDownTimer mExperimentalSettingsCountDownTimer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_screen_settings_tab, null);
        // Binding before returning the view means every field is ready by the time onViewCreated
        // runs afterViews.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterViews(view);
    }

    private void afterViews(View rootView) {

        rootView.setBackgroundColor(ActiveTheme.getBackgroundColor(getContext()));

        // The version text is hidden here, and nothing in this class shows it again.
        mNavigationVersion.setVisibility(View.GONE);

        setupGooglePlusImages();
        updateDownloadedOnlyUi();

        // The long-press countdown writes this same key, so once unlocked the experimental row
        // stays visible on each later visit.
        SharedPreferences prefs = App.getSharedPreferences(getContext());
        boolean displayExperimentalSettings = prefs.getBoolean("PREF_DISPLAY_EXPERIMENTAL_SETTINGS", false);
        mExperimental.setVisibility(displayExperimentalSettings ? View.VISIBLE : View.GONE);
        mExperimentalDivider.setVisibility(displayExperimentalSettings ? View.VISIBLE : View.GONE);


        // While screenshots are being taken, the row is hidden whatever the preference says.
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            mExperimental.setVisibility(View.GONE);
            mExperimentalDivider.setVisibility(View.GONE);
        }
    }

    @Override public void onPause() {
        if (mExperimentalSettingsCountDownTimer != null) {
            mExperimentalSettingsCountDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadSettings runs on every resume, not only at creation, so the sign-in row follows
        // login changes made on other screens.
        loadSettings();
    }

    protected void loadSettings() {
        // the sign-in row is hidden for logged-in types 1 and 2
        if (Settings.getInstance(getContext()).getLoggedInType() == 1
                || Settings.getInstance(getContext()).getLoggedInType() == 2) {
            mLogin.setVisibility(View.GONE);
        }
        else {
            mLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setupGooglePlusImages() {
        // The image is shown only when profile info is stored and its URL is non-null; both other
        // cases hide it.
        if (PrefUtils.hasPlusInfo(getContext())) {
            String imageUrl = PrefUtils.getPlusProfileImage(getContext());
            if (imageUrl != null) {
                mProfileImage.setVisibility(View.VISIBLE);
                ImageFetcher.getInstance(getContext()).loadImageNotModified(imageUrl, mProfileImage);
            }
            else {
                mProfileImage.setVisibility(View.GONE);
            }
        }
        else {
            mProfileImage.setVisibility(View.GONE);
        }
    }

    private void updateDownloadedOnlyUi() {
        // setChecked fires the bound listener only when the value differs from the switch's
        // current state, so this first call after binding may run navigationDownloadOnly once,
        // which writes back the same value.
        mDownloadedOnly.setChecked(PrefUtils.isShowDownloadedOnly(getContext()));

        // The switch is greyed and locked only when the show-downloaded-only-on-mobile setting is
        // on and the device is on mobile; with the setting on but the device off mobile, it stays
        // enabled.
        boolean disable = Settings.getInstance(getContext()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getContext());

        if (disable) {
            mDownloadedOnly.setEnabled(false);
            mDownloadedOnly.setTextColor(ActiveTheme.getBodyText3Color(getContext()));
        }
        else {
            mDownloadedOnly.setEnabled(true);
            mDownloadedOnly.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
        }
    }

    //////////////////////////////////////////////////
    // BUTTONS
    //////////////////////////////////////////////////

    @OnCheckedChanged(R.id.settings_tab_navigation_drawer_downloaded_only)
    void navigationDownloadOnly(boolean visible) {
        // The value is saved first because updateDownloadedOnlyUi reads it back. Its setChecked
        // then matches the switch, so no listener fires and there is no loop. The posted event
        // tells subscribers that the filter changed.
        PrefUtils.setShowDownloadedOnly(getContext(), visible);
        updateDownloadedOnlyUi();

        EventBus.getDefault().post(new Events.DownloadedOnlyChangedEvent());
    }

    @OnClick(R.id.sign_in)
    void signIn() {
        AnalyticsUtils.openLoginPage(getContext(), "Settings");
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    @OnClick(R.id.display_settings)
    void displaySettings() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - Display settings");
        startActivity(new Intent(getContext(), DisplaySettingsActivity.class));
    }

    @OnClick(R.id.connection)
    void connection() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - Connection");
        startActivity(new Intent(getContext(), ConnectionSettingsActivity.class));
    }

    @OnClick(R.id.downloads)
    void downloads() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - Downloads");
        startActivity(new Intent(getContext(), DownloadSettingsActivity.class));
    }

    @OnClick(R.id.playback)
    void playback() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - Playback");
        startActivity(new Intent(getContext(), PlaybackSettingsActivity.class));
    }

    @OnClick(R.id.update_alerts)
    void updateAlerts() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - Update alerts");
        startActivity(new Intent(getContext(), NotificationsSettingsActivity.class));
    }

    @OnClick(R.id.about)
    void about() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - About");
        startActivity(new Intent(getContext(), AboutSettingsActivity.class));
    }

    @OnLongClick(R.id.about)
    boolean aboutLongClick() {
        // Runs five seconds and ticks about once a second. onTick receives the milliseconds left;
        // values of 4000 or more show nothing, and lower ones show whole seconds, so 3998 shows 3.
        mExperimentalSettingsCountDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long tick) {
                Alog.v("", "countdown " + tick + " pressed: " + mAbout.isPressed());

                // Releasing the row cancels the timer, which stops later ticks and onFinish.
                if (!mAbout.isPressed()) {
                    cancel();
                }

                Toast toast = null;
                if (tick < 4000) {
                    toast = Toast.makeText(getContext(), ((tick / 1000) + ""), Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.show();
                    final Toast finalToast = toast;
                    // Each toast is cancelled after one second, so the next number replaces it
                    // instead of waiting in a queue.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalToast.cancel();
                        }
                    }, 1000);
                }
            }

            public void onFinish() {
                Alog.v("", "countdown onFinish");
                // The pressed state is checked again so that a release after the last tick does
                // not unlock the row.
                if (mAbout.isPressed()) {
                    // apply saves the flag in the background, and the rows are shown at once
                    // instead of waiting for the next afterViews.
                    App.getSharedPreferences(getContext()).edit().putBoolean("PREF_DISPLAY_EXPERIMENTAL_SETTINGS", true).apply();
                    mExperimental.setVisibility(View.VISIBLE);
                    mExperimentalDivider.setVisibility(View.VISIBLE);
                }
            }
        }.start();
        // Returning true consumes the long press, so lifting the finger does not also open the
        // about screen.
        return true;
    }

    @OnClick(R.id.experimental)
    void experimental() {
        AnalyticsUtils.openSettings(getContext(), "Settings", "Settings - Experimental");
        startActivity(new Intent(getContext(), ExperimentalSettingsActivity.class));
    }

    @OnClick(R.id.billing_subscriptions_row)
    void openBilling() {
        // This row logs no analytics event here; instead the source label is passed into the
        // billing intent.
        startActivity(BillingActivity.newIntent(getContext(), "Settings screen"));
    }

    @OnClick(R.id.settings_tab_import)
    void navigationDrawerImport() {
        // The screen is started through the host activity rather than the fragment, so this needs
        // the fragment to be attached when the click arrives.
        Intent intent = new Intent(getActivity(), ImportActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.settings_tab_help)
    void navigationDrawerHelp() {
        FaqHelpActivity.start(getActivity());
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.settings_header_container)
    void themeShortcut() {
        startActivity(ThemeEditorActivity.newIntent(getContext(), true));
    }
}
