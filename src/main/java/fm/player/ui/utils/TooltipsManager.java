/*
 * Shows one-time help tooltips anchored to views and limits how often they appear. A single
 * instance keeps its state in a private SharedPreferences file: one entry per dismissed tooltip,
 * plus the id and time of the last tooltip shown. showTooltip runs a chain of checks (already
 * dismissed, another tooltip active, shown within five minutes, anchor missing or detached, same
 * tooltip pending) before it builds the tooltip. mActiveTooltipId is set before the tooltip is
 * shown and cleared by the tooltip callbacks or when the anchor detaches from its window. Closing
 * a tooltip saves it as dismissed, so it is never shown again.
 */
package fm.player.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import fm.player.R;
import fm.player.utils.PrefUtils;
import fm.player.utils.StringUtils;

import it.sephiroth.android.library.tooltip.b;

public class TooltipsManager {

    /**
     * Five minutes in milliseconds, 300000.
     */
    private static final int MINUTES_5 = 5 * 60 * 1000;
    private static final String KEY_LAST_TIME_TOOLTIP_DISOPLAYED = "KEY_LAST_TIME_TOOLTIP_DISOPLAYED";
    private static final String KEY_LAST_TOOLTIP_ID = "KEY_LAST_TOOLTIP_ID";
    private static final String TAG = "TooltipsManager";
    private static final int TOOLTIP_SEARCH_CHANGE_LANGUAGE = 1;
    private static final int TOOLTIP_SERIES_EPISODES_TOGGL = 0;
    private static final int TOOLTIP_PLAY_LATER_LONG_HOLD = 2;
    private static final int TOOLTIP_SWIPE_EPISODE = 3;
    /**
     * Lazily created in getInstance without synchronization, so it is expected to be used from one
     * thread.
     */
    static TooltipsManager sInstance;
    Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mApplicationContext;
    private SharedPreferences mPreferences;
    /**
     * Id of the tooltip currently shown or pending, or -1 when there is none.
     */
    private int mActiveTooltipId = -1;

    private TooltipsManager(Context context) {
        mApplicationContext = context;
        mPreferences = mApplicationContext.getSharedPreferences(mApplicationContext.getPackageName() + "_tooltips", Context.MODE_PRIVATE);
    }

    public static TooltipsManager getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context so that the singleton does not keep an activity alive.
            sInstance = new TooltipsManager(context.getApplicationContext());
        }
        return sInstance;
    }


    private void saveTooltipDismissed(int tooltipId) {
        // The id is stored under its own string as key, so a lookup that returns the same id means
        // dismissed, and the default -1 never matches a real id.
        mPreferences.edit().putInt(String.valueOf(tooltipId), tooltipId).apply();
    }

    private void showTooltip(final View anchor, int tooltipId, int descriptionRes) {
        showTooltip(anchor, tooltipId, mApplicationContext.getResources().getString(descriptionRes), R.layout.tooltip);
    }

    private void showTooltip(final View anchor, final int tooltipId, final CharSequence description, int layout) {

        if (tooltipId == mPreferences.getInt(String.valueOf(tooltipId), -1)) {
            return;
        }

        int lastTooltip = mPreferences.getInt(KEY_LAST_TOOLTIP_ID, -1);
        // While the last recorded tooltip is still active, any other tooltip is refused.
        if (mActiveTooltipId != -1 && mActiveTooltipId == lastTooltip) {
            if (lastTooltip != tooltipId) {
                return;
            }
        }

        long lastTimeDisplayed = mPreferences.getLong(KEY_LAST_TIME_TOOLTIP_DISOPLAYED, 0);
        long now = System.currentTimeMillis();
        // Within five minutes of the last display only that same tooltip may show; for example, a
        // request 2 minutes after tooltip 1 for tooltip 3 is dropped.
        if (now - lastTimeDisplayed < MINUTES_5 && lastTooltip != tooltipId) { // don't show another tooltip within 5 minutes of the last one
            return;
        }

        if (anchor == null) {
            return;
        }


        if (mActiveTooltipId == tooltipId) {
            return; // tooltip already active or pending to be active
        }

        // Anchors before API 18, or anchors not attached to a window, get no tooltip at all,
        // because the detach listener needs both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && ViewCompat.isAttachedToWindow(anchor) == true) {

            anchor.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {

                }

                @Override
                public void onWindowDetached() {
                    mActiveTooltipId = -1;
                    b.a(anchor.getContext(), tooltipId);
                }
            });
        } else {
            return;
        }
        // Marked active before building, so a repeat request arriving meanwhile stops at the
        // same-id check.
        mActiveTooltipId = tooltipId;


        int[] coordinates = new int[2];
        anchor.getLocationInWindow(coordinates);
        // Window position plus the anchor's current translation, so an anchor moved by animation
        // still places the point correctly.
        Point point = new Point((int) (coordinates[0] + anchor.getTranslationX()), (int) (coordinates[1] + anchor.getTranslationY()));

        b.b_2 builder = new b.b_2();
        b.e position = b.e.BOTTOM;
        builder.a();
        builder.d = null;
        builder.j = new Point(point);
        builder.e_3 = position;

        b.b_2 toolTip = builder.a(new b.d().a().b())
                .a(description)
                .a(layout)
                .c()
                .b()
                .a(new b.c() {
                    @Override
                    public void onTooltipShown(b.f f) {
                    }

                    @Override
                    public void onTooltipHidden(b.f f) {
                        mActiveTooltipId = -1;
                    }

                    @Override
                    public void onTooltipClose(b.f f, boolean self, boolean byUser) {
                        mActiveTooltipId = -1;
                        // Only a close records a dismissal; hidden or failed tooltips may appear
                        // again later.
                        saveTooltipDismissed(tooltipId);
                    }

                    @Override
                    public void onTooltipFailed(b.f view) {
                        mActiveTooltipId = -1;
                    }

                });
        toolTip.a(anchor, b.e.BOTTOM);
        b.a(anchor.getContext(), toolTip.d()).a();

        // The id and time are recorded after the show call and feed the five-minute and
        // active-tooltip checks of the next request.
        mPreferences.edit()
                .putInt(KEY_LAST_TOOLTIP_ID, tooltipId)
                .putLong(KEY_LAST_TIME_TOOLTIP_DISOPLAYED, System.currentTimeMillis())
                .apply();
    }

    private void showTooltipDelayed(final View anchor, final int tooltipId, final int descriptionRes) {
        // Runs on the main looper one second later; every check in showTooltip is done then, not
        // at the time of the request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTooltip(anchor, tooltipId, descriptionRes);
            }
        }, 1000);
    }

    /**
     * True only if the tooltip was saved as dismissed; a tooltip that was shown but not closed
     * still counts as not displayed.
     */
    private boolean wasTooltipDisplayed(int tooltipId) {
        if (tooltipId == mPreferences.getInt(String.valueOf(tooltipId), -1)) {
            return true;
        }
        return false;
    }

    public void dismissSeriesToggleTooltip(Context context) {
        b.a(context, TOOLTIP_SERIES_EPISODES_TOGGL);
        saveTooltipDismissed(TOOLTIP_SERIES_EPISODES_TOGGL);
    }

    public void showSearchChangeLanguageTooltip(View view) {
        showTooltip(view, TOOLTIP_SEARCH_CHANGE_LANGUAGE, R.string.tooltip_search_change_language);
    }

    public void showSeriesToggleTooltip(View anchorView) {
        // Needs more than three launches, so the tooltip starts appearing on the fourth launch.
        if (PrefUtils.getLaunchesCount(mApplicationContext) <= 3 || wasTooltipDisplayed(TOOLTIP_SERIES_EPISODES_TOGGL)) {
            return;
        }
        if (!PrefUtils.isSubscriptionsGroupBySeries(mApplicationContext)) {
            // When subscriptions are not grouped by series, the tooltip is marked dismissed for
            // good and not just skipped this time.
            saveTooltipDismissed(TOOLTIP_SERIES_EPISODES_TOGGL);
            return;
        }

        showTooltipDelayed(anchorView, TOOLTIP_SERIES_EPISODES_TOGGL, R.string.tooltip_toggle_series_episodes);
    }

    public void showPlayLaterLongHoldTooltip(View anchorView) {
        showTooltip(anchorView, TOOLTIP_PLAY_LATER_LONG_HOLD, R.string.tooltip_play_later_long_hold);
    }

    public void showSwipeEpisodeTooltip(final View anchorView) {


        final CharSequence msg = mApplicationContext.getResources().getText(R.string.swipe_tooltip_text);
        RelativeSizeSpan largeSpanRight = new RelativeSizeSpan(1.5f);
        RelativeSizeSpan largeSpanLeft = new RelativeSizeSpan(1.5f);

        // Tokens and span groups are matched by array position, and each token gets its own span
        // object, both at 1.5 times the text size.
        CharSequence msgWithSpans = StringUtils.setMultiSpansBetweenTokens(msg,
                new String[]{"[token-arrow-right]", "[token-arrow-left]"},
                new CharacterStyle[][]{{largeSpanRight}, {largeSpanLeft}});

        showTooltip(anchorView, TOOLTIP_SWIPE_EPISODE, msgWithSpans, R.layout.tooltip_wide);
    }

}
