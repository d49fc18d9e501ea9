/*
 * prompt asks canAsk and, on yes, shows LoginPromptDialogFragment unless one tagged login_prompt
 * is already present, then stores the time, bumps the count in PrefUtils and logs an analytics
 * event. canAsk needs the device online and a tourist login; outside onboarding it also needs
 * fewer than eight earlier prompts and more than four days since the last one. The isUserType
 * methods split users into three groups by user id modulo 3, and LoginPromptDialogFragment reuses
 * them to pick its layout variant and analytics category.
 */
package fm.player.login;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import fm.player.analytics.FA;
import fm.player.data.settings.Settings;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.PrefUtils;

/**
 * LoginPrompt is responsible for prompting user to login. It decides if login prompt can be show and does that.
 */
public class LoginPrompt {

    /**
     * 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms.
     */
    private static final long FOUR_DAYS_MILLI_SECONDS = 4 * 24 * 60 * 60 * 1000L;

    /**
     * Compared with < against the stored count, so counts 0 through 7 pass and at most eight
     * prompts are shown outside onboarding.
     */
    private static final int MAX_TIMES_SHOW_LOGIN_PROMPT = 8;


    private FragmentActivity mActivity;

    public LoginPrompt(FragmentActivity activity) {
        mActivity = activity;
    }

    private boolean canAsk(Context context, boolean afterOnboarding) {
        if (DeviceAndNetworkUtils.isOnline(context) && Settings.getInstance(context).isLoggedInAsTourist()) {

            // After onboarding the count and time limits are skipped; the flag starts true, and
            // only the non-onboarding branch below can turn it on otherwise.
            boolean notPromptMaxTimes = afterOnboarding;

            // Example: a count of 3 with the last prompt 5 days ago passes, since 5 days is more
            // than 4; a count of 8 blocks the prompt whatever the time.
            if (!afterOnboarding &&
                    (PrefUtils.getLoginPromptCount(context) < MAX_TIMES_SHOW_LOGIN_PROMPT) &&
                    (System.currentTimeMillis() - PrefUtils.getLoginPromptLastTime(context) > FOUR_DAYS_MILLI_SECONDS)
                    ) {
                notPromptMaxTimes = true;
            }

            if (!notPromptMaxTimes) {
                return false;
            }

            // The three checks cover remainders 0, 1 and 2. In Java a negative user id gives a
            // remainder of -1 or -2, so it matches none of them and falls through to false.
            if (isUserType1(context)) {
                // show prompt always
                return true;
            } else if (isUserType2(context)) {
                // show prompt always
                return true;
            } else if (isUserType3(context)) {
                // show prompt always
                return true;
            }

        }
        return false;
    }

    public static boolean isUserType1(Context context) {
        // The stored id string is parsed again on every call, and each of the three type checks
        // does its own parse.
        int userId = NumberUtils.parseInt(Settings.getInstance(context).getUserId());
        // user id % 3
        if (userId % 3 == 0) {
            return true;
        }
        return false;
    }

    public static boolean isUserType2(Context context) {
        int userId = NumberUtils.parseInt(Settings.getInstance(context).getUserId());
        // user id % 3
        if (userId % 3 == 1) {
            return true;
        }
        return false;
    }

    public static boolean isUserType3(Context context) {
        int userId = NumberUtils.parseInt(Settings.getInstance(context).getUserId());
        // user id % 3
        if (userId % 3 == 2) {
            return true;
        }
        return false;
    }

    public void prompt(boolean afterOnboarding) {
        if (canAsk(mActivity, afterOnboarding)) {

            // The tag check keeps a second prompt from stacking on one already showing, and the
            // counters below move only when a dialog is actually shown.
            if (mActivity.getSupportFragmentManager().findFragmentByTag("login_prompt") == null) {
                LoginPromptDialogFragment loginPromptDialogFragment = LoginPromptDialogFragment.newInstance(afterOnboarding);
                DialogFragmentUtils.showDialog(loginPromptDialogFragment, "login_prompt", mActivity);

                // Time and count are recorded for after-onboarding prompts too, so these count
                // toward the eight-prompt limit in later non-onboarding checks.
                PrefUtils.setLoginPromptLastTime(mActivity, System.currentTimeMillis());
                PrefUtils.increaseLoginPromptCount(mActivity);

                FA.onboardingLoginPrompt(mActivity);
            }
        }
    }

}
