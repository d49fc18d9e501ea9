/*
 * Builds and shows a one-time "what's new" dialog. The changelog HTML is read from assets, wrapped
 * in a themed page and shown in a WebView, and an optional share box is added under it. Shared
 * preferences record the last changelog version shown, so the dialog is skipped once that version
 * is stored. A handler posted from the page-load callback hides the spinner later, and the OK and
 * cancel paths clear it. The two URL helpers map the current language to the same localized
 * history file name, one as an asset-relative path and one as an android_asset URL.
 */
package fm.player.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.GAUtils;
import fm.player.common.LocaleHelper;
import fm.player.data.settings.Settings;
import fm.player.ratings.AskRateDialogFragment;
import fm.player.ui.themes.ActiveTheme;

import java.util.Locale;

public class VersionUtils {

    private static final String TAG = "VersionUtils";

    /**
     * 7 days × 24 h × 3600 s = 604800. It is compared with the age of the last recorded crash, in
     * seconds.
     */
    private static final int ONE_WEEK_IN_SECONDS = 604800;

    /**
     * Asset-relative path for FileUtils. A listed language such as "de" gives
     * "docs/history/history_de.html", and any other language, including "en", falls back to
     * "docs/history/history.html".
     */
    private static String getChanelogAssetsFileUrl() {
        String language = LocaleHelper.getLanguage();

        // languages that have their own localized history file

        if (language.equals("de") || language.equals("es") || language.equals("fr") || language.equals("ja")
                || language.equals("pt") || language.equals("ru") || language.equals("uk") || language.equals("vi")
                || language.equals("ar") || language.equals("tr") || language.equals("ro") || language.equals("pl")
                || language.equals("nl") || language.equals("id")) {

            if (language.equals("zh")) {
                // traditional chinese for Taiwan and Hong Kong, simplified otherwise
                String country = Locale.getDefault().getCountry();
                if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country))
                    language = "zh_TW";
                else
                    language = "zh_CN";
            }
            return "docs/history/history_" + language +".html";

        } else {
            return "docs/history/history.html";
        }
    }

    public static String getChanelogFileUrl() {
        String language = LocaleHelper.getLanguage();

        // languages that have their own localized history file

        if (language.equals("de") || language.equals("es") || language.equals("fr") || language.equals("ja")
                || language.equals("pt") || language.equals("ru") || language.equals("uk") || language.equals("vi")
                || language.equals("ar") || language.equals("tr") || language.equals("ro") || language.equals("pl")
                || language.equals("nl") || language.equals("id")) {

            if (language.equals("zh")) {
                // traditional chinese for Taiwan and Hong Kong, simplified otherwise
                String country = Locale.getDefault().getCountry();
                if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country))
                    language = "zh_TW";
                else
                    language = "zh_CN";
            }
            return "file:///android_asset/docs/history/history_" + language +".html";

        } else {
            return "file:///android_asset/docs/history/history.html";
        }
    }

    /**
     * Returns true only when the dialog was built and shown. Every early exit returns false
     * without touching preferences, so a later call can still show it.
     */
    public static boolean showWhatsNew(final Context context) {
        if (!Settings.getInstance(context).notifications().isShowWhatsNew()) {
            Alog.v(TAG, "showWhatsNew: disabled");
            return false;
        }

        String changelogVersion = "3.7.4.0";
        if (TextUtils.isEmpty(changelogVersion)) {
            Alog.v(TAG, "showWhatsNew: no changelog");
            return false;
        }

        final Handler handler = new Handler();

        // An empty default means no changelog has been recorded as shown yet.
        String lastVerionInfoShowed = App.getSharedPreferences(context).getString("PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED", "");
        Alog.v(TAG, "changelogVersion: " + changelogVersion + " lastVerionInfoShowed: " + lastVerionInfoShowed + " appwas updated: " + PrefUtils.isAppWasUpdated(context));
        // An install that has not been updated and has never recorded a shown changelog gets no
        // dialog.
        if (!PrefUtils.isAppWasUpdated(context) && TextUtils.isEmpty(lastVerionInfoShowed)) {
            Alog.v(TAG, "showWhatsNew: app was not updated yet and lastVerionInfoShowed is empty, return");
            return false;
        }

        // A recorded version equal to the current one means this changelog was already
        // acknowledged. Outside English it is skipped regardless.
        if (lastVerionInfoShowed.equals(changelogVersion)) {
            // do not show twice
            return false;
        } else if (!"en".equals(LocaleHelper.getLanguage())) {
            // only shown in english
            return false;
        }

        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_whats_new, null);

        dialogBuilder.title(R.string.whats_new_title);

        final WebView messageView = (WebView) contentView.findViewById(R.id.message);
        final View progress = contentView.findViewById(R.id.progress);
        // The spinner is visible and the WebView is hidden until onPageFinished swaps them.
        progress.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);

        final String chanelogAssetsFileUrl = getChanelogAssetsFileUrl();

        // A missing or unreadable asset returns false before any dialog exists, so nothing is
        // recorded and the next call retries.
        String msg = null;
        try {
            msg = FileUtils.getStringFromAssetsFile(context, chanelogAssetsFileUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // add theme class to the html element
        String cssClass = "";
        int theme = Settings.getInstance(context).display().getTheme();
        // Theme 2 maps to dark, 1/4/5/6 to light and 3 to black. Any other value leaves cssClass
        // empty, so the html tag gets no class and doc.css falls back to its unclassed rules.
        switch (theme) {
            case 2:
                cssClass = "class='theme-dark'";
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                cssClass = "class='theme-light'";
                break;
            case 3:
                cssClass = "class='theme-black'";
                break;
        }
          // The asset holds only a body fragment, so it is wrapped into a full document whose
          // stylesheet link is relative.
          msg = "<!DOCTYPE html>" +
                  "<html "+ cssClass + ">" +
                  "<head>" +
                  "<link href='doc.css' rel='stylesheet' type='text/css; charset=utf-8'/>" +
                  "</head>" +
                  "<body>" +
                  msg +
                  "</body>" +
                  "</html>";

        messageView.getSettings().setDefaultTextEncodingName("utf-8");

        messageView.loadDataWithBaseURL("file:///android_asset/docs/history/", msg, "text/html", "UTF-8", "");
        messageView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                messageView.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                }, 1200);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any non-null link opens through ACTION_VIEW in another app, and returning true
                // stops the WebView from navigating inside the dialog. Failures such as no
                // matching activity are RuntimeExceptions and are swallowed. A null URL takes the
                // default handling.
                if (url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(i);
                    } catch (RuntimeException e) {
                        // No app can open this link, or the platform refuses to share the URI.
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        final View review = contentView.findViewById(R.id.review);

        // review only when last crash is older than one week
        long lastCrash = App.getSharedPreferences(context).getLong("PREF_LAST_APP_CRASH", 0);
        // Worked cases: lastCrash 0 (never recorded) gives about now/1000 seconds, far above
        // 604800, so it is allowed. A crash 3 days ago gives 259200, below 604800, so it is not
        // allowed.
        boolean showReviewAfterCrachAllowed = ((System.currentTimeMillis() - (long)(lastCrash)) / (long)1000) > ONE_WEEK_IN_SECONDS;

        // when app was rated from crash, respect review next after
        long reviewNextAfter = App.getSharedPreferences(context).getLong("PREF_APP_RATED_NEXT_REVIEW_AFTER", 0);
        if (showReviewAfterCrachAllowed
                && reviewNextAfter == 0
                && DeviceAndNetworkUtils.isOnline(context)
                && !PrefUtils.isChangelogReviewClosed(context)) {
        }

        // review is hidden by default
        review.setVisibility(View.GONE);
        // This rate listener survives only when the share block does not run, and then the box
        // stays hidden, so it is not reachable by tapping.
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review.setVisibility(View.GONE);
                PrefUtils.setChangelogReviewClosed(context);
                GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_ASK_RATE + "Changelog", "Rate", "Rate from changelog pressed");
                AskRateDialogFragment.openRate(context);
            }
        });

        // The close button records the rate-closed flag whether the box currently shows rate or
        // share text.
        View closeReviewButton = contentView.findViewById(R.id.close_review);
        closeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review.setVisibility(View.GONE);
                GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_ASK_RATE + "Changelog", "Close", "Rate from changelog closed");
                PrefUtils.setChangelogReviewClosed(context);
            }
        });

        // reuse the review box as a share button
        if (showReviewAfterCrachAllowed
                && DeviceAndNetworkUtils.isOnline(context)
                && !PrefUtils.isChangelogShareClosed(context)) {

            review.setVisibility(View.VISIBLE);

            ((TextView)review.findViewById(R.id.review_title)).setText(R.string.changelog_share);
            ((TextView)review.findViewById(R.id.rate_button)).setText(R.string.context_share);

            // This replaces the rate listener set above, so a tap shares instead of rating and
            // records the share-closed flag.
            review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    review.setVisibility(View.GONE);
                    PrefUtils.setChangelogShareClosed(context);
                    GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_SHARE + "Changelog", "Share", "Share app with friends from changelog");
                    ShareUtils.shareApp(context);
                }
            });
        }

        // The checkbox is read only when OK is pressed.
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.dont_show_again);

        dialogBuilder.customView(contentView, false);

        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // A checked box turns the dialog off permanently through Settings. Unchecked, only
                // the version record below stops a repeat.
                if (checkBox.isChecked()) {
                    Settings.getInstance(context).notifications().setShowWhatsNew(false);
                    Settings.getInstance(context).save();
                }

                SharedPreferences.Editor settings = App.getSharedPreferences(context).edit();
                // This must stay equal to changelogVersion above, or the "do not show twice"
                // comparison never matches and the dialog returns on every call.
                settings.putString("PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED", "3.7.4.0");
                settings.apply();

                // Drops the pending spinner-hide runnable so it does not run after the dialog is
                // gone.
                handler.removeCallbacksAndMessages(null);
            }
        });
        dialogBuilder.cancelable(false).a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // remove pending runnable from message handler
                handler.removeCallbacksAndMessages(null);
            }
        });

        // The theme accent color is applied to the dialog's button text.
        int highlightTextColor = ActiveTheme.getAccentColor(context);

        dialogBuilder.positiveColor(highlightTextColor)
                .negativeColor(highlightTextColor)
                .i(highlightTextColor);

        MaterialDialog logDialog = dialogBuilder.build();

        logDialog.show();
        return true;
    }
}
