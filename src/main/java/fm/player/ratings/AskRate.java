/*
 * Decides, away from the UI thread, whether to show the rating prompt, and shows it when allowed.
 * askRate starts a CanAskRateTask. Its background step runs canAskRate, which checks local
 * conditions, loads the user from the API and may move the server-side next review time. Its
 * UI-thread step then raises the shared asked count and calls showDialog. AskRateDialogFragment
 * writes the local next-review preference that canAskRate reads.
 */
package fm.player.ratings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;

import fm.player.App;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.User;
import fm.player.data.settings.Settings;
import fm.player.ui.BaseActivity;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ParallelAsyncTask;

public class AskRate {

    private static final String TAG = AskRate.class.getSimpleName();

    /**
     * Task from the latest askRate call. Each call replaces it, so cancel only reaches the newest
     * one.
     */
    private CanAskRateTask mCanAskRateTask;

    /**
     * One of the AskRateDialogFragment VARIANT_ constants; showDialog uses it to pick a factory.
     */
    private int askRateVariant;

    public AskRate(int askRateVariant) {
        this.askRateVariant = askRateVariant;
    }

    /**
     * Blocking, because it reads preferences and calls the API. Returns true only when every local
     * check passes, the user loads, no local next-review time is stored, the server time is empty
     * or past, and the server accepts a new 5-day time.
     */
    private boolean canAskRate(BaseActivity context) {
        Alog.v(TAG, "Can ask rate called");

        SharedPreferences sp = App.getSharedPreferences(context);

        int askRateAskedCount = sp.getInt("PREF_APP_RATE_ASKED_COUNT_COUNT", 0);

        // Allows at most three prompts, since the count rises each time the dialog is shown.
        // isGooglePlayServicesAvailable must return 0, the success code.
        if (Settings.getInstance(context).isLoggedIn() &&
                askRateAskedCount < 3 &&
                DeviceAndNetworkUtils.isOnline(context) &&
                !DeviceAndNetworkUtils.isPowerSaveMode(context) &&
                Settings.getInstance(context).display().isShowLockcreenArt() &&
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0 &&
                AskRateQualifier.canAskQualifier1(context)) {

            PlayerFmApi api = new PlayerFmApiImpl(context);
            User user = api.getUser(Settings.getInstance(context).getUserId());

            if (user != null) {
                Alog.v(TAG, "nextAndroidReviewAfter: " + user.nextAndroidReviewAfter);

                // Review times are epoch seconds. A positive local value is set a year ahead when
                // the user rates or says already rated, and this path never returns true.
                long nextReviewAfter = sp.getLong("PREF_APP_RATED_NEXT_REVIEW_AFTER", 0);
                if (nextReviewAfter > 0) {
                    // If the server is already at or past the local time, the answer is no.
                    // Otherwise the local time is pushed to the server, and control falls through
                    // to the final false.
                    if (!TextUtils.isEmpty(user.nextAndroidReviewAfter) && Long.valueOf(user.nextAndroidReviewAfter) >= nextReviewAfter) {
                        return false;
                    } else {
                        // update next_android_review_after
                        api.updateNextAndroidReviewAfter(nextReviewAfter);
                    }

                } else if (!TextUtils.isEmpty(user.nextAndroidReviewAfter) && Long.valueOf(user.nextAndroidReviewAfter) >= (System.currentTimeMillis() / 1000)) {
                    // The server time is still in the future, e.g. server 1,200,000 with now at
                    // 1,000,000 s.
                    return false;
                } else {
                    // Set next_android_review for 5 days and ask
                    boolean result = api.updateNextAndroidReviewAfter((System.currentTimeMillis() / 1000) + 5*24*60*60);
                    // Empty or past server time: the next ask is booked 432,000 s (5 days) ahead,
                    // e.g. now 1,000,000 gives 1,432,000. The prompt is shown only if that write
                    // succeeded.
                    Alog.v(TAG, "update result: " + result);
                    return result;
                }
            }

        }

        return false;
    }

    private void showDialog(BaseActivity context, int askRateVariant) {
        FragmentManager fm = context.getSupportFragmentManager();

        // don't show the dialog if it is already shown
        if (fm.findFragmentByTag("ask_rate") != null) {
            return;
        }

        // After-play is the fallback for any value the switch doesn't match.
        AskRateDialogFragment df = AskRateDialogFragment.newInstanceVariantAfterPlay();

        switch (askRateVariant) {
            case AskRateDialogFragment.VARIANT_AFTER_PLAY:
                df = AskRateDialogFragment.newInstanceVariantAfterPlay();
                break;
            case AskRateDialogFragment.VARIANT_AFTER_SUBSCRIPTION:
                df = AskRateDialogFragment.newInstanceVariantAfterSubscription();
                break;
            case AskRateDialogFragment.VARIANT_AFTER_APP_OPENED:
                df = AskRateDialogFragment.newInstanceVariantAfterAppOpened();
                break;
        }

        // The tag must match the findFragmentByTag lookup above, or a second dialog could be
        // stacked.
        DialogFragmentUtils.showDialog(df, "ask_rate", context);
    }

    public void askRate(BaseActivity context) {
        mCanAskRateTask = new CanAskRateTask(context, askRateVariant);
        mCanAskRateTask.execute();
    }

    public void cancel() {
        if(mCanAskRateTask != null) {
            mCanAskRateTask.cancel(false);
        }
    }

    /**
     * Where the rate dialog was started from and its style, used for analytics
     */
    public static class AskRateVariant {

        /**
         * Application context, so holding this object doesn't keep the hosting activity alive.
         */
        private Context context;

        private String startedFrom;

        private String style;

        public AskRateVariant(Context context, String startedFrom) {
            this.context = context.getApplicationContext();
            this.startedFrom = startedFrom;
        }

        /**
         * Joins with a space, so style v9 gives the category followed by " v9". Before setStyle it
         * ends in "null".
         */
        public String getAnalyticsCategory() {
            return AnalyticsConstants.CATEGORY_ASK_RATE + " " + style;
        }

        /**
         * Read live from the key that AskRate raises before showing the dialog, so the first
         * prompt reports 1.
         */
        public int getAskedCount() {
            SharedPreferences sp = App.getSharedPreferences(context);
            return sp.getInt("PREF_APP_RATE_ASKED_COUNT_COUNT", 0);
        }

        public String getStartedFrom() {
            return startedFrom;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" style: " + style);
            sb.append(" started from: " + startedFrom);
            return sb.toString();
        }
    }

    /**
     * Inner class so it can call the enclosing canAskRate and showDialog. It holds the activity
     * for its whole run.
     */
    class CanAskRateTask extends ParallelAsyncTask<Void, Void, Boolean> {

        BaseActivity context;
        int askRateVariant;

        public CanAskRateTask(BaseActivity context, int askRateVariant) {
            this.context = context;
            this.askRateVariant = askRateVariant;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean canAskRate = canAskRate(context);
            return canAskRate;
        }

        @Override
        protected void onPostExecute(Boolean canAskRate) {
            if (canAskRate) {
                SharedPreferences sp = App.getSharedPreferences(context);

                // Update asked count
                int askedCount = sp.getInt("PREF_APP_RATE_ASKED_COUNT_COUNT", 0) + 1;
                // Counted before showDialog, so the count rises even when an existing dialog makes
                // showDialog return early.
                sp.edit().putInt("PREF_APP_RATE_ASKED_COUNT_COUNT", askedCount).apply();

                showDialog(context, askRateVariant);
            }
        }
    }
}
