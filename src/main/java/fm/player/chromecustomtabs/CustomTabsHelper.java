/*
 * Picks a browser package that supports custom tabs, caches it for the process, and builds the
 * launch intent. When the activity is a BaseActivity, the intent uses its session. That session is
 * also how setChromeTabMayLaunchUrls passes its hints to the browser ahead of a launch.
 */
package fm.player.chromecustomtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.CustomTabsSession;

import fm.player.ui.BaseActivity;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens web pages in a browser's custom tab, through the custom tabs connection that
 * BaseActivity keeps.
 */
public class CustomTabsHelper {

    private static final String TAG = "CustomTabsHelper";

    /** The intent extra that tells the browser which service keeps the app alive meanwhile. */
    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /** The colour value that callers pass when the page has no colour of its own. */
    private static final int NO_COLOR = -1;

    /**
     * Cached across calls and activities. A null result is not kept, so the package query runs
     * again on every call until some browser qualifies.
     */
    private static String sPackageNameToUse;

    /**
     * The package of the browser to open custom tabs in: the default browser when it supports
     * them, else another one that does; null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        if (sPackageNameToUse != null) {
            return sPackageNameToUse;
        }
        PackageManager pm = context.getPackageManager();
        // Any plain web address serves here: all that is wanted is the list of activities that can
        // view web pages.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<>();
        // Flag 0 lists every matching activity, not only the default one, so fallback browsers are
        // included.
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        sPackageNameToUse = CustomTabsClient.getPackageName(context, browsers);
        return sPackageNameToUse;
    }

    /**
     * True when some installed browser supports custom tabs; it runs the package lookup and caches
     * the result.
     */
    public static boolean isPackageNameSupportCustomTabs(Context context) {
        return getPackageNameToUse(context) != null;
    }

    /**
     * Opens url in a custom tab with the toolbar in color (unless it is -1). With keepAlive the
     * browser binds KeepAliveService while the tab shows, so the app is still there on return.
     */
    public static void launchUrlInChromeCustomTabs(Activity activity, String url, int color, String episodeId, boolean keepAlive) {
        // Only a BaseActivity holds a session; any other activity launches without one.
        CustomTabsSession session = activity instanceof BaseActivity ? ((BaseActivity) activity).getSession() : null;
        CustomTabsIntent.Builder builder = session != null ? new CustomTabsIntent.Builder(session) : new CustomTabsIntent.Builder();
        // Without a colour, the browser keeps its own toolbar colour.
        if (color != NO_COLOR) {
            builder.setToolbarColor(color);
        }
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();

        // Pinning the package sends the url to the chosen custom-tabs browser. When none was
        // found, the intent stays unpinned and the system resolves it.
        String packageName = getPackageNameToUse(activity);
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        if (keepAlive) {
            // An explicit intent that names this app's KeepAliveService by class; the browser
            // receives it as an extra.
            Intent keepAliveIntent = new Intent().setClassName(activity.getPackageName(), KeepAliveService.class.getName());
            customTabsIntent.intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
        }
        Alog.addLogMessage(TAG, "open in custom tab: " + url + (episodeId != null ? " episode: " + episodeId : ""));
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

    /**
     * Tells the browser which urls may be opened next, the first as the likeliest, so that it
     * can load them ahead.
     */
    public static void setChromeTabMayLaunchUrls(Activity activity, List<String> urls) {
        // Hints need a BaseActivity session; nothing happens for a null or empty list or for
        // another activity.
        if (urls == null || urls.isEmpty() || !(activity instanceof BaseActivity)) {
            return;
        }
        CustomTabsSession session = ((BaseActivity) activity).getSession();
        if (session == null) {
            return;
        }
        List<Bundle> otherLikelyBundles = new ArrayList<>();
        // Starts at index 1 because the first url is passed separately. For [A, B, C] the call is
        // mayLaunchUrl(A, null, [B, C]); a single url gives an empty list.
        for (int i = 1; i < urls.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CustomTabsService.KEY_URL, Uri.parse(urls.get(i)));
            otherLikelyBundles.add(bundle);
        }
        session.mayLaunchUrl(Uri.parse(urls.get(0)), null, otherLikelyBundles);
    }
}
