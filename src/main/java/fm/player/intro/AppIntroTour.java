/*
 * Runs the first-launch intro as a swipeable pager of three tour slides followed by the onboarding
 * slide at index 3. An A/B experiment check chooses between two layouts and slide sets. onCreate
 * builds the slides and defers installing a page listener that toggles buttons and indicators as
 * the user nears the last slide. onPageSelected locks swiping and records the intro as passed once
 * index 3 is reached. Skipping creates a tourist user through ServiceHelper, and the result
 * arrives as an EventBus event handled by onEventMainThread, which is registered only between
 * onResume and onPause.
 */
package fm.player.intro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.paolorotolo.appintro.AppIntro;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.analytics.FA;
import fm.player.common.LocaleHelper;
import fm.player.eventsbus.Events;
import fm.player.onboarding.OnboardingFragment;
import fm.player.onboarding.generated.OnboardingChannelsGenerated;
import fm.player.ui.MainActivity;
import fm.player.ui.utils.DialogUtils;
import fm.player.ui.utils.UiState;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.NotificationsUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.onboarding.ChannelOnboard;

import java.util.ArrayList;

public class AppIntroTour extends AppIntro {
    private static final String TAG = "AppIntroTour";
    /**
     * Progress dialog shown by skip while the tourist user is being created; it is dismissed when
     * the creation event arrives.
     */
    private MaterialDialog mSkipDialog;

    /**
     * Picks the dragon layout when the experiment is on; the dragon_* views used in onCreate, the
     * page listener and onPageSelected are looked up only under the same check.
     */
    @Override
    protected int getLayoutId() {
        if (ABTesting.experimentAppIntroDragon(this)) {
            return R.layout.app_intro_layout_dragon;
        }
        return super.getLayoutId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationsUtils.schedulePodcastOfTheDayNotification(this);

        // Both branches add four slides, so index 3 is the onboarding fragment in either case,
        // which is the index the page logic below relies on.
        if (ABTesting.experimentAppIntroDragon(this)) {

            addSlide(StepDragon.newInstance1(false));
            addSlide(StepDragon.newInstance2(false));
            addSlide(StepDragon.newInstance3(false));
            addSlide(OnboardingFragment.newInstance());

            // The get-started button starts hidden; its listener still marks the intro passed,
            // opens MainActivity and finishes this activity so Back does not return here.
            findViewById(R.id.dragon_get_started).setVisibility(View.GONE);

            findViewById(R.id.dragon_get_started).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FA.introTourGetStarted(getBaseContext());

                    PrefUtils.setPassedAppintro(getBaseContext());

                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                    finish();
                }
            });

            findViewById(R.id.dragon_show_me_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            });

            findViewById(R.id.dragon_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FA.introTourSkip(getApplicationContext(), pager.getCurrentItem());
                    skip();
                }
            });
        } else {
            addSlide(Step1.newInstance());
            addSlide(Step2.newInstance());
            addSlide(Step3.newInstance());
            addSlide(OnboardingFragment.newInstance());

            // The label is set even though the button is hidden; the instanceof check avoids a
            // ClassCastException when the skip view is not a TextView.
            showSkipButton(false);

            if (skipButton instanceof TextView) {
                ((TextView) skipButton).setText(R.string.intro_tour_skip);
            }
        }



        setColors();

        setSeparatorColor(Color.TRANSPARENT);

        // Posting runs the setup on a later main-thread pass, after onCreate returns; clearing the
        // pager's listeners drops any added earlier, so only this one reacts to scrolling, and it
        // forwards selections to onPageSelected.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                pager.clearOnPageChangeListeners();
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        Alog.v(TAG, "onPageScrolled: position: " + position + " position offset: " + positionOffset + " positionOffsetPixels: " + positionOffsetPixels);
                        // Counts as approaching the onboarding slide once past index 2, or more
                        // than 3 pixels into a drag from it. At position 2 with a 10 px offset the
                        // progress button and dragon controls hide and the indicator turns
                        // transparent; at 2 px they stay.
                        if (position > 2 || (position == 2 && positionOffsetPixels > 3)) {
                            setProgressButtonEnabled(false);
                            setIndicatorColor(0, 0);

                            if (ABTesting.experimentAppIntroDragon(getApplicationContext())) {
                                findViewById(R.id.dragon_show_me_more).setVisibility(View.GONE);
                                findViewById(R.id.dragon_skip).setVisibility(View.GONE);
                            }
                        } else {
                            setProgressButtonEnabled(true);
                            setColors();
                            if (ABTesting.experimentAppIntroDragon(getApplicationContext())) {
                                findViewById(R.id.dragon_show_me_more).setVisibility(View.VISIBLE);
                                findViewById(R.id.dragon_skip).setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        AppIntroTour.this.onPageSelected(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                    // A user who already reached the onboarding slide resumes on it without
                    // animation; everyone else starts at the first slide.
                    if (PrefUtils.isPassedAppintro(getApplicationContext())) {
                        pager.setCurrentItem(3, false);
                    } else {
                        pager.setCurrentItem(0, false);
                    }
                }
        });
    }

    /**
     * Dragon colours use the #AARRGGBB form, so the unselected indicator and the skip button share
     * the selected colour with partial alpha.
     */
    private void setColors() {
        if (ABTesting.experimentAppIntroDragon(this)) {
            setIndicatorColor(Color.parseColor("#2282ce"), Color.parseColor("#aa2282ce"));
            setColorSkipButton(Color.parseColor("#aa2282ce"));
        } else {
            setIndicatorColor(Color.WHITE, Color.LTGRAY);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // finishAffinity exists from API 16 and also closes activities below this one in the task
        // that share its affinity; older versions only finish this one.
        if (Build.VERSION.SDK_INT >= 16)
        {
            finishAffinity();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    /**
     * Reaching index 3 hides the dragon controls and disables the progress button. It also locks
     * swiping so the tour slides cannot be revisited, and stores the passed flag that onCreate
     * reads on the next launch to start at index 3.
     */
    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        if (mController != null) {
            mController.b(position);
        }


        if (ABTesting.experimentAppIntroDragon(this)) {
            findViewById(R.id.dragon_show_me_more).setVisibility(position == 3 ? View.GONE : View.VISIBLE);
            if (position == 3) {
                findViewById(R.id.dragon_skip).setVisibility(View.GONE);
            } else {
                findViewById(R.id.dragon_skip).setVisibility(View.VISIBLE);
            }
        }

        setProgressButtonEnabled(position != 3);
        setSwipeLock(position == 3);

        if (position == 3) {
            PrefUtils.setPassedAppintro(this);
        }
    }

    /**
     * The UiState count and the EventBus registration are paired with onResume, so the
     * tourist-creation event is handled only while this activity is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        UiState.decreaseUiCount();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiState.increaseUiCount();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        // Logs which slide the user skipped from before starting the tourist flow.
        FA.introTourSkip(getApplicationContext(), pager.getCurrentItem());

        skip();
    }

    /**
     * Offline, only a toast appears and the user stays in the tour. Online, the device language is
     * replaced with en when it has no generated onboarding channels. A progress dialog is shown
     * and a tourist user is requested with an empty channel list; the outcome arrives in
     * onEventMainThread.
     */
    private void skip() {

        if (DeviceAndNetworkUtils.isOnline(AppIntroTour.this)) {
            String language = LocaleHelper.getLanguage();
            if (!OnboardingChannelsGenerated.LANGUAGES.contains(language)) {
                language = "en";
            }

            mSkipDialog = DialogUtils.showIndeterminateProgressDialog(AppIntroTour.this, getResources().getString(R.string.loading));
            ServiceHelper.getInstance(AppIntroTour.this).createTourist(new ArrayList<ChannelOnboard>(), language);
        } else {
            Toast.makeText(AppIntroTour.this, R.string.alert_no_network_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results are ignored once the pager is at index 3 or beyond, which leaves the dialog alone.
     * Otherwise the dialog is dismissed; success marks the intro passed and replaces this activity
     * with MainActivity, while failure shows a toast and keeps the tour open.
     */
    public void onEventMainThread(Events.TouristUserCreationEvent event) {
        if(pager.getCurrentItem() < 3) {
            DialogUtils.dismiss(mSkipDialog);
            if (event.created) {
                PrefUtils.setPassedAppintro(AppIntroTour.this);
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
            } else {
                Toast.makeText(AppIntroTour.this, getResources().getString(R.string.onboarding_tourist_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
