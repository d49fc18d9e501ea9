/*
 * Main settings screen. Each row logs an analytics event and opens a sub-settings screen. The
 * sign-in row is shown or hidden from the stored login type on every resume. The experimental row
 * appears only when a stored preference flag is set, and holding the about row through a
 * five-second countdown sets that flag. While screenshots are being taken, the experimental row is
 * hidden and a screenshot is taken.
 */
package fm.player.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.data.settings.Settings;
import fm.player.login.LoginActivity;
import fm.player.premium.BillingActivity;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.about.AboutSettingsActivity;
import fm.player.ui.settings.connection.ConnectionSettingsActivity;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.ui.settings.downloads.DownloadSettingsActivity;
import fm.player.ui.settings.experimental.ExperimentalSettingsActivity;
import fm.player.ui.settings.notifications.NotificationsSettingsActivity;
import fm.player.ui.settings.playback.PlaybackSettingsActivity;
import fm.player.utils.Alog;

public class SettingsMainActivity extends SettingsBaseActivity {

    @Bind(R.id.sign_in)
    View mLogin;

    @Bind(R.id.experimental)
    View mExperimental;

    @Bind(R.id.experimental_divider)
    View mExperimentalDivider;

    @Bind(R.id.about)
    View mAbout;

    /**
     * Countdown started by a long press on about; it is null until the first long press and is
     * replaced on each new one.
     */
    CountDownTimer mExperimentalSettingsCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        // Binding has to follow setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        setTitle(R.string.settings_title);

        // The preference defaults to false, so the experimental row and its divider stay hidden
        // until the about countdown has once completed.
        boolean isDisbledCrashlytics = App.getSharedPreferences(this).getBoolean("PREF_DISPLAY_EXPERIMENTAL_SETTINGS", false);

        mExperimental.setVisibility(isDisbledCrashlytics ? View.VISIBLE : View.GONE);
        mExperimentalDivider.setVisibility(isDisbledCrashlytics ? View.VISIBLE : View.GONE);

        // Screenshot mode overrides the stored flag and hides both views.
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            mExperimental.setVisibility(View.GONE);
            mExperimentalDivider.setVisibility(View.GONE);

            takeScreenshotForPlayStore(this);
        }
    }

    @Override
    protected void onPause() {
        // Stops a running countdown when the screen is paused, so onFinish cannot reveal the row
        // after leaving.
        if(mExperimentalSettingsCountDownTimer != null) {
            mExperimentalSettingsCountDownTimer.cancel();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume already calls loadSettings, so it runs a second time here.
        loadSettings();
    }

    @Override
    public void loadSettings() {
        // Login types 1 and 2 hide the sign-in row; any other value shows it.
        if (Settings.getInstance(this).getLoggedInType() == 1 || Settings.getInstance(this).getLoggedInType() == 2) {
            mLogin.setVisibility(View.GONE);
        } else {
            mLogin.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.connection)
    void connection() {
        // Each navigation handler logs its settings section name to analytics before starting its
        // screen.
        AnalyticsUtils.openSettings(this, "Settings", "Settings - Connection");
        startActivity(new Intent(this, ConnectionSettingsActivity.class));
    }

    @OnClick(R.id.playback)
    void playback() {
        AnalyticsUtils.openSettings(this, "Settings", "Settings - Playback");
        startActivity(new Intent(this, PlaybackSettingsActivity.class));
    }

    @OnClick(R.id.downloads)
    void downloads() {
        AnalyticsUtils.openSettings(this, "Settings", "Settings - Downloads");
        startActivity(new Intent(this, DownloadSettingsActivity.class));
    }

    @OnClick(R.id.update_alerts)
    void updateAlerts() {
        AnalyticsUtils.openSettings(this, "Settings", "Settings - Update alerts");
        startActivity(new Intent(this, NotificationsSettingsActivity.class));
    }

    @OnClick(R.id.display_settings)
    void displaySettings() {
        AnalyticsUtils.openSettings(this, "Settings", "Settings - Display settings");
        startActivity(new Intent(this, DisplaySettingsActivity.class));
    }

    @OnClick(R.id.experimental)
    void experimental() {
        AnalyticsUtils.openSettings(this, "Settings", "Settings - Experimental");
        startActivity(new Intent(this, ExperimentalSettingsActivity.class));
    }

    @OnClick(R.id.about)
    void about() {
        AnalyticsUtils.openSettings(this, "Settings", "Settings - About");
        startActivity(new Intent(this, AboutSettingsActivity.class));
    }

    @OnLongClick(R.id.about)
    boolean aboutLongClick() {
        // Holding "about" for the whole countdown reveals the experimental settings
        mExperimentalSettingsCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Alog.v("", "countdown " + millisUntilFinished + " pressed: " + mAbout.isPressed());

                // Releasing the button cancels later ticks and onFinish, but this tick still goes
                // on to the toast code below.
                if (!mAbout.isPressed()) {
                    cancel();
                }

                Toast toast = null;

                // Whole seconds left are shown by integer division, e.g. 2980 ms gives "2"; ticks
                // at 4000 ms or more show nothing.
                if (millisUntilFinished < 4000) {
                    toast = Toast.makeText(getBaseContext(), millisUntilFinished / 1000 + "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.show();
                    final Toast finalToast = toast;
                    // Each toast is cancelled after one second, so it is gone before the next
                    // tick's toast appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalToast.cancel();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFinish() {
                Alog.v("", "countdown onFinish");
                // The flag is saved only if about is still pressed when the five seconds end;
                // apply writes it asynchronously while the row is shown at once.
                if (mAbout.isPressed()) {
                    App.getSharedPreferences(getBaseContext()).edit().putBoolean("PREF_DISPLAY_EXPERIMENTAL_SETTINGS", true).apply();
                    mExperimental.setVisibility(View.VISIBLE);
                    mExperimentalDivider.setVisibility(View.VISIBLE);
                }
            }
        }.start();

        // Returning true consumes the long press, so Android does not also fire the normal click
        // that opens the about screen.
        return true;
    }


    @OnClick(R.id.sign_in)
    void signIn() {
        AnalyticsUtils.openLoginPage(this, "Settings");
        startActivity(new Intent(this, LoginActivity.class));
    }

    @OnClick(R.id.billing_subscriptions_row)
    void openBilling() {
        // Billing opens without the analytics call the other rows make; its source label is passed
        // to BillingActivity.newIntent.
        startActivity(BillingActivity.newIntent(this, "Settings screen"));
    }

}
