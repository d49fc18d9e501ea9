/*
 * Records app usage events by filling a Bundle with string and int parameters and passing it, with
 * an event name, to the a method of the object that fba returns. Each public method covers one
 * event, and most of them add the current hour from hourOfDay. Free text usually passes through
 * checkValueLenght first, which caps its length. fba also opens a private SharedPreferences file
 * on its first call; onboardingDisplayed reads and writes a flag there so that its event is sent
 * only while the flag is unset. setUserProperties and setUserPropertySubscriptionsCount instead
 * call a two-string overload of a to set named values.
 */
package fm.player.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.measurement.internal.aj;
import com.google.firebase.a.a_2;

import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;

import java.util.Calendar;

public class FA {

    private static final String TAG = "FA";

    /**
     * Key in sSharedPreferences whose true value means onboarding_displayed has already been sent.
     */
    private static final String PREF_ONBOARDING_DISPLAYED = "PREF_ONBOARDING_DISPLAYED";

    /**
     * Null until the first fba call sets it. It is then reused for the rest of the process by fba
     * and onboardingDisplayed.
     */
    static SharedPreferences sSharedPreferences;

    public static void crash(Context context) {
        fba(context).a("crash", (Bundle) null);
    }

    /**
     * The preferences file is opened only on the first call, and its name is the package name of
     * the context given then plus "_firebase_analytics". Later calls reuse it whatever context
     * they pass. The returned object is read again from aj.a(context) on every call and is not
     * cached here.
     */
    public static a_2 fba(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = context.getSharedPreferences(context.getPackageName() + "_firebase_analytics", Context.MODE_PRIVATE);
        }

        return aj.a(context).g_3;

    }

    /**
     * Returns 0 to 23 from a Calendar in the device's default time zone, so 14:30 local time gives
     * 14. The value is also logged at verbose level.
     */
    private static int hourOfDay() {
        Alog.v(TAG, "hourOfDay: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    // new episodes notification was posted
    public static void newEpisodesNotificationPosted(Context context) {
        fba(context).a("new_episode_notification_posted", (Bundle) null);
    }

    // user did some action on newEpisodeNotification
    public static void newEpisodesNotificationAction(Context context, String category) {
        Bundle bundle = new Bundle();
        // The category is capped by checkValueLenght, so a 40-character category is sent as its
        // first 34 characters.
        bundle.putString("item_category", checkValueLenght(category));
        fba(context).a("new_episode_notification_action", bundle);
    }

    public static void remindOnboardingNotificationPosted(Context context) {
        Bundle bundle = new Bundle();
        fba(context).a("remind_onboarding_posted", bundle);
    }

    public static void remindOnboardingNotificationClicked(Context context) {
        Bundle bundle = new Bundle();
        fba(context).a("remind_onboarding_clicked", bundle);
    }


    /**
     * seconds goes under "value" as an int. isStreamed true gives "stream" and false gives
     * "offline". Only episodeName is length-checked; both ids are sent as given.
     */
    public static void recordPlayTime(Context context, int seconds, String episodeId, String episodeName, boolean isStreamed, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", episodeId);
        bundle.putString("series_id", seriesId);
        bundle.putString("item_name", checkValueLenght(episodeName));
        bundle.putString("item_category", isStreamed ? "stream" : "offline");
        bundle.putInt("value", seconds);
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("played_time_in_seconds", bundle);
    }

    /**
     * Uses the same keys as recordPlayTime but has no "value" entry, so only the event name tells
     * a first play apart.
     */
    public static void recordPlayFirstTime(Context context, String episodeId, String episodeName, boolean isStreamed, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString("series_id", seriesId);
        bundle.putString("item_id", episodeId);
        bundle.putString("item_name", checkValueLenght(episodeName));
        bundle.putString("item_category", isStreamed ? "stream" : "offline");
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("play_episode_first_time", bundle);
    }

    /**
     * item_name carries itemId again rather than a title. Only itemCategory is length-checked.
     */
    public static void manualDownload(Context context, String itemId, String itemCategory,  String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("series_id", seriesId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("manual_download", bundle);
    }

    /**
     * itemSize is stored as a long under "value" exactly as passed, with no unit conversion here.
     * itemName goes unchecked under item_category, while item_name repeats itemId.
     */
    public static void downloadCompleted(Context context, String itemId, long itemSize, String itemName, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("series_id", seriesId);
        bundle.putString("item_name", itemId);
        bundle.putLong("value", itemSize);
        bundle.putString("item_category", itemName);
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("download_completed_MB", bundle);
    }

    /**
     * Same keys and checks as manualDownload; only the event name differs.
     */
    public static void manualDelete(Context context, String itemId, String itemCategory, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("series_id", seriesId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("manual_delete", bundle);
    }

    /**
     * itemCategory is capped, while itemId and seriesId are sent as passed.
     */
    public static void playLaterAdd(Context context, String itemId, String itemCategory, String seriesId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("series_id", seriesId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("play_later_add", bundle);
    }    public static void playLaterRemove(Context context, String itemId, String itemCategory, String seriesId) {
        // Mirrors playLaterAdd key for key; only the event name differs.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("series_id", seriesId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("play_later_remove", bundle);
    }
    /**
     * The batch variants take no series id, so their bundles have no series_id key.
     */
    public static void playLaterBatchAdd(Context context, String itemId, String itemCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("play_later_batch_add", bundle);
    }    public static void playLaterBatchRemove(Context context, String itemId, String itemCategory) {
        // Same bundle as playLaterBatchAdd under the removal event name.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("play_later_batch_remove", bundle);
    }

    /**
     * Only itemCategory is length-checked; itemId fills both item_id and item_name.
     */
    public static void subscribe(Context context, String itemId, String itemCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("subscribe", bundle);
    }

    /**
     * Mirrors subscribe under the un_subscribe event name.
     */
    public static void unSubscribe(Context context, String itemId, String itemCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemId);
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("un_subscribe", bundle);
    }

    /**
     * No category entry; the id is sent unchecked as both item_id and item_name.
     */
    public static void viewSeriesDetail(Context context, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemId);
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("view_series_detail", bundle);
    }

    public static void viewEpisodeDetail(Context context, String episodeId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", episodeId);
        bundle.putString("item_name", episodeId);
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("view_episode_detail", bundle);
    }

    /**
     * The term is stored under search_term. A 50-character term is cut to its first 34 characters.
     */
    public static void search(Context context, String term) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", checkValueLenght(term));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("search", bundle);
    }

    public static void introTourGetStarted(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("intro_tour_get_started", bundle);
    }

    /**
     * Unlike search, the term goes under item_name, so the two events keep it in different keys.
     */
    public static void emptySearch(Context context, String term) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", checkValueLenght(term));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("empty_search", bundle);
    }

    /**
     * The page index becomes a string category, so page 2 is sent as "2".
     */
    public static void introTourSkip(Context context, int currentPage) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", String.valueOf(currentPage));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("intro_tour_skip", bundle);
    }

    public static void seriesDetailSwipe(Context context) {
        // A null bundle means the event carries no parameters, not even hour_of_day.
        fba(context).a("series_detail_swipe", (Bundle) null);
    }


    public static void episodeDetailSwipe(Context context) {
        fba(context).a("episode_detail_swipe", (Bundle) null);
    }

    /**
     * Both the id and the title are length-checked, unlike most other events where ids pass
     * through unchanged.
     */
    public static void seriesMatchesApp(Context context, String seriesId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(seriesId));
        bundle.putString("item_name", checkValueLenght(title));
        fba(context).a("series_matches_app", bundle);
    }

    public static void channelMatchesApp(Context context, String channelId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(channelId));
        bundle.putString("item_name", checkValueLenght(title));
        fba(context).a("channel_matches_app", bundle);
    }

    public static void openEpisodeDetailScreen(Context context) {
        fba(context).a("open_episode_detail_screen", (Bundle) null);
    }

    public static void openSeriesDetailScreen(Context context) {
        fba(context).a("open_series_detail_screen", (Bundle) null);
    }

    /**
     * source is recorded as the category, capped to 34 characters when longer than 36.
     */
    public static void billingScreenOpened(Context context, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", checkValueLenght(source));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("billing_screen_opened", bundle);
    }

    /**
     * productName goes under item_id and productCategory under item_category, both length-checked.
     */
    public static void subscriptionPurchased(Context context, String productCategory, String productName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(productName));
        bundle.putString("item_category", checkValueLenght(productCategory));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("subscription_purchased", bundle);
    }

    public static void appVisited(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("app_visited", bundle);
    }

    /**
     * The network state is checked in order: offline first, then WiFi, then mobile. A device that
     * is online but matches neither WiFi nor mobile stays "unknown".
     */
    public static void onboardingDisplayed(Context context) {
        String connectedFormat = "unknown";
        if (!DeviceAndNetworkUtils.isOnline(context)) {
            connectedFormat = "offline";
        } else if (DeviceAndNetworkUtils.isOnWIFI(context)) {
            connectedFormat = "WiFi";
        } else if (DeviceAndNetworkUtils.isOnMobile(context)) {
            connectedFormat = "3g";
        }

        // track onboarding display only once
        if (sSharedPreferences.getBoolean(PREF_ONBOARDING_DISPLAYED, false)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("item_category", connectedFormat);
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("onboarding_displayed", bundle);
        // The flag is written only after the event is logged, and apply stores it asynchronously.
        sSharedPreferences.edit().putBoolean(PREF_ONBOARDING_DISPLAYED, true).apply();
    }

    /**
     * Only logged-in users get the id, created-at and tourist properties. language, beta_user,
     * app_is_translated and experiment are set on every call.
     */
    public static void setUserProperties(Context context) {

        if (Settings.getInstance(context).isLoggedIn()) {
            a_2 analytics = fba(context);
            String userId = Settings.getInstance(context).getUserId();
            // "_id" is set through the internal "app" origin
            analytics.a.f.a("app", "_id", userId);
            // Both values are turned into strings, so the boolean tourist flag is sent as "true"
            // or "false".
            fba(context).a("user_created_at", String.valueOf(Settings.getInstance(context).getUserCreatedAt()));
            fba(context).a("tourist", String.valueOf(Settings.getInstance(context).isLoggedInAsTourist()));
        }
        // String.valueOf turns a null language into the text "null" rather than passing null.
        fba(context).a("language", String.valueOf(LocaleHelper.getLanguage()));
        fba(context).a("beta_user", "false");
        fba(context).a("app_is_translated", Boolean.toString(LanguagesHelper.isCurrentLanguageSupported()));
        fba(context).a("experiment", ABTesting.getExperimentName(context));
    }

    /**
     * The count is set as a decimal string property, so 12 becomes "12", and it is not an event.
     */
    public static void setUserPropertySubscriptionsCount(Context context, int count) {
        fba(context).a("subscriptions_count", String.valueOf(count));
    }

    public static void onboardingLoginPromptPassed(Context context) {
        fba(context).a("onboard_login_prompt_passed", (Bundle) null);
    }

    public static void onboardingLoginPrompt(Context context) {
        fba(context).a("onboard_login_prompt", (Bundle) null);
    }

    public static void onboardingPassedLogin(Context context) {
        fba(context).a("onboarding_passed_login", (Bundle) null);
    }

    public static void onboardingPassedTourist(Context context) {
        fba(context).a("onboarding_passed_tourist", (Bundle) null);
    }

    public static void onboardingChannelSelected(Context context) {
        fba(context).a("onboarding_channel_selected", (Bundle) null);
    }

    public static void onboardingChannelUnSelected(Context context) {
        fba(context).a("onboarding_channel_un_selected", (Bundle) null);
    }

    /**
     * The count is stored as an int under "value" rather than as a user property.
     */
    public static void onboardingSuggestionsSubscriptionsCount(Context context, int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", count);
        fba(context).a("onboard_subscriptions_count", bundle);
    }

    public static void touristSelectedChannelsCount(Context context, int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", count);
        fba(context).a("tourist_selected_channels_count", bundle);
    }

    public static void touristSelectedSubchannelsCount(Context context, int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", count);
        // Logged as selected_subchannels_count, without the tourist prefix that the method name
        // has.
        fba(context).a("selected_subchannels_count", bundle);
    }

    public static void onboardingPassed(Context context, String category) {
        Bundle bundle = new Bundle();
        // category is stored without checkValueLenght, unlike onboardingSkip.
        bundle.putString("item_category", category);
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("onboarding_passed", bundle);
    }

    public static void onboardingSuggestionsMore(Context context) {
        fba(context).a("onboard_subscriptions_more", (Bundle) null);
    }

    public static void onboardingSkip(Context context, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", checkValueLenght(category));
        bundle.putInt("hour_of_day", hourOfDay());
        fba(context).a("onboarding_skip", bundle);
    }

    /**
     * askRateCount is both appended to the event name and stored as "value". A count of 3 gives
     * "ask_rate_dismiss_v5_ac3", so each count produces a separate event name.
     */
    public static void askRateDismiss(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_dismiss_v5_ac" + askRateCount, bundle);
    }

    /**
     * Same bundle as askRateDismiss; the name becomes "ask_rate_back_v5_ac" followed by the count.
     */
    public static void askRateBackButton(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_back_v5_ac" + askRateCount, bundle);
    }

    /**
     * Event name is "ask_rate_yes_v5_ac" plus the count; for example, a count of 1 gives
     * "ask_rate_yes_v5_ac1".
     */
    public static void askRateYes(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_yes_v5_ac" + askRateCount, bundle);
    }

    public static void askRateNo(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_no_v5_ac" + askRateCount, bundle);
    }

    public static void askRateAlreadyRated(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_already_rated_v5_ac" + askRateCount, bundle);
    }

    /**
     * The follow-up variants share this bundle layout and differ only in the event name prefix
     * before the count.
     */
    public static void askRateFollowUpDismiss(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_follow_up_dismiss_v5_ac" + askRateCount, bundle);
    }

    public static void askRateFollowUpHelp(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_follow_up_help_v5_ac" + askRateCount, bundle);
    }

    public static void askRateFollowUpSupport(Context context, String itemId, String itemCategory, int askRateCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", checkValueLenght(itemId));
        bundle.putString("item_category", checkValueLenght(itemCategory));
        bundle.putInt("value", askRateCount);
        fba(context).a("ask_rate_follow_up_support_v5_ac" + askRateCount, bundle);
    }

    public static void automaticSubscriptionsClear(Context context) {
        fba(context).a("automatic_subscriptions_cleared", (Bundle) null);
    }

    /**
     * null and values of up to 36 characters are returned unchanged. A longer value is logged in
     * full as a warning and cut to its first 34 characters, so a 37-character value also comes
     * back as 34 characters.
     */
    public static String checkValueLenght(String value) {
        if (value != null && value.length() > 36) {
            Alog.w(TAG, "Value too long: " + value);
            return value.substring(0, 34);
        } else {
            return value;
        }
    }

}
