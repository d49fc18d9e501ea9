/*
 * Shows and edits one series' settings: notifications on or off, per-series download limit and
 * order, episode sort order and rank. The constructor inflates and binds the layout; the host then
 * supplies the activity, the series id and the current values through the setters, which render
 * texts and visibility. Row clicks open dialog fragments through the weakly held activity, or
 * start the download settings screen. Only the notification checkbox writes back directly, through
 * the listener setNotificationsEnabled installs. setActivity must precede any row click because
 * the handlers dereference mActivity, and setSeriesId should precede setIsSubscribed, which
 * refreshes the sort order text only when an id is set.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.R;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.settings.Settings;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.SeriesRankDialogFragment;
import fm.player.ui.fragments.dialog.SortOrderEpisodesDialogFragment;
import fm.player.ui.settings.downloads.DownloadSettingsActivity;
import fm.player.ui.settings.downloads.SeriesDownloadLimitDialogFragment;
import fm.player.ui.settings.downloads.SeriesDownloadOrderDialogFragment;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SeriesDetailSettingsView extends FrameLayout {

    private static final String TAG = "SeriesDetailSettingsView";

    /**
     * Shown or hidden as a whole by setIsSubscribed through displayOnlySortOrder.
     */
    @Bind(R.id.container) LinearLayout mContainer;

    @Bind(R.id.notifications_on_off) CheckBox mNotificationsOnOff;
    @Bind(R.id.notifications_on_off_value) TextView mNotificationsOnOffValue;

    @Bind(R.id.series_downloads_limit_row) View mDownloadLimitRow;
    @Bind(R.id.series_downloads_divider) View mDownloadDivider;
    @Bind(R.id.series_downloads_order_row) View mDownloadOrderRow;
    @Bind(R.id.series_downloads_limit_title) TextView mSeriesDownloadLimitTitle;
    @Bind(R.id.series_downloads_limit_value) TextView mSeriesDownloadLimitValue;
    @Bind(R.id.series_downloads_order_value) TextView mSeriesDownloadOrderValue;
    @Bind(R.id.per_series_downloads_disabled) View mPerSeriesDownloadsDisabled;

    @Bind(R.id.episodes_sort_order_value) TextView mEpisodesSortOrderValue;

    @Bind(R.id.series_downloads_divider_top) View mDownloadsSectionDividerTop;
    @Bind(R.id.series_display_and_notifications_divider_top) View mDisplayNotificationSectionDividerTop;

    @Bind(R.id.rank_row_divider) View mRankRowDivider;
    @Bind(R.id.rank_row) View mRankRow;
    @Bind(R.id.rank_value) TextView mRankValue;

    /**
     * Filled from resources by the binder and used as the label beside the notifications checkbox.
     */
    @BindString(R.string.checkbox_value_on) String mStringOn;
    @BindString(R.string.checkbox_value_off) String mStringOff;
    @BindString(R.string.settings_series_display_and_notifications) String mDisplayAndNotificationsTitle;
    @BindString(R.string.settings_series_display) String mDisplayTitle;

    /**
     * A weak reference does not keep the activity alive, so get() can return null; that result is
     * passed straight to DialogFragmentUtils.showDialog.
     */
    private WeakReference<FragmentActivity> mActivity;
    private String mSeriesId;

    private String mSeriesTitle;
    private boolean mIsSubscribed;

    private int mColor = Color.WHITE;
    /**
     * Stays -1 until setDownloadSettings runs; a negative limit is rendered as the global
     * per-series value.
     */
    private int mDownloadLimit = -1;
    private int mDownloadOrder = -1;
    private int mRank;

    private float mSpeed;
    private boolean mVolumeBoost;
    private boolean mSkipSilence;
    private boolean mReduceNoise;

    public SeriesDetailSettingsView(Context context) {
        this(context, null);
    }

    public SeriesDetailSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeriesDetailSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * true makes the container VISIBLE, false makes it GONE so it takes no layout space.
     */
    private void displayOnlySortOrder(boolean enable) {
        mContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * For an unsubscribed series a temporary order from preferences overrides the stored one when
     * it is zero or more. Orders 1 to 8 map to array entries 0 to 7, e.g. order 3 gives entry 2;
     * any other value, including a temporary 0, falls back to entry 0. Order 8 needs the array to
     * hold at least eight entries.
     */
    public static String getTitleForSortOrder(Context context, String seriesId, boolean isSubscribed) {
        int sortOrder = SeriesSortOrderPreferences.getSortOrder(context, seriesId);

        if (!isSubscribed) {
            int tempOrder = PrefUtils.getPrefNotSubscribedSeriesSortOrderTemp(context);
            if (tempOrder >= 0)
                sortOrder = tempOrder;
        }

        int index = 0;
        switch (sortOrder) {
            case 1: index = 0; break;
            case 2: index = 1; break;
            case 3: index = 2; break;
            case 4: index = 3; break;
            case 5: index = 4; break;
            case 6: index = 5; break;
            case 7: index = 6; break;
            case 8: index = 7; break;
        }

        return context.getResources().getStringArray(R.array.menu_sort_order_items)[index];
    }

    /**
     * Inflating with this as root attaches the layout to the view, and the binder searches that
     * tree; binding must come before setBrandColor, which reads mNotificationsOnOff. The rank row
     * starts hidden, and nothing in this class shows it again.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ButterKnife.bind(this, inflater.inflate(R.layout.view_series_detail_settings, this));

        setBrandColor(ActiveTheme.getAccentColor(getContext()));

        // The frame itself takes no taps; clicks are handled only by the child rows that have
        // listeners.
        this.setClickable(false);

        mRankRow.setVisibility(View.GONE);
        mRankRowDivider.setVisibility(View.GONE);
    }

    /**
     * For an unsubscribed series the title is shown inside the temporary-order warning,
     * substituted for order_value. The plain title is returned in both cases, without the warning.
     */
    public String loadSortOrderSettings(String seriesId) {
        String s = getTitleForSortOrder(getContext(), seriesId, mIsSubscribed);

        if (!mIsSubscribed) {
            Phrase phrase = Phrase.from(this, R.string.settings_series_episodes_sort_order_temporary_warning).put("order_value", s);
            mEpisodesSortOrderValue.setText(phrase.format().toString());
        } else {
            mEpisodesSortOrderValue.setText(s);
        }

        return s;
    }

    /**
     * Toggling the checkbox also fires the listener from setNotificationsEnabled, if attached,
     * which saves the new state for mSeriesId; the label is set from the new checked state.
     */
    @OnClick(R.id.notifications_on_off_container)
    void notificationsOnOffClicked() {
        mNotificationsOnOff.setChecked(!mNotificationsOnOff.isChecked());
        mNotificationsOnOffValue.setText(mNotificationsOnOff.isChecked() ? mStringOn : mStringOff);
    }

    @OnClick(R.id.series_downloads_limit_row)
    void openDownloadLimitSetting() {
        // Hands the dialog the series id, the current limit (-1 if none was set) and the brand
        // colour.
        DialogFragmentUtils.showDialog(SeriesDownloadLimitDialogFragment.newInstance(mSeriesId, mDownloadLimit, mColor), "SeriesDownloadLimitDialogFragment", mActivity.get());
    }

    @OnClick(R.id.series_downloads_order_row)
    void openDownloadOrderSetting() {
        DialogFragmentUtils.showDialog(SeriesDownloadOrderDialogFragment.newInstance(mSeriesId, mDownloadOrder, mColor), "SeriesDownloadOrderDialogFragment", mActivity.get());
    }

    @OnClick(R.id.per_series_downloads_disabled)
    void openDownloadSettings() {
        Intent i = new Intent(getContext(), DownloadSettingsActivity.class);
        getContext().startActivity(i);
    }

    @OnClick(R.id.episodes_sort_order_row)
    void showSortOrderDialog() {
        DialogFragmentUtils.showDialog(SortOrderEpisodesDialogFragment.newInstance(mSeriesId, mIsSubscribed), "SortOrderDialogFragment", mActivity.get());
    }

    @OnClick(R.id.rank_row)
    void rankDialog() {
        DialogFragmentUtils.showDialog(SeriesRankDialogFragment.newInstance(mSeriesId, mRank), "SeriesRankDialogFragment", mActivity.get());
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<FragmentActivity>(activity);
    }

    /**
     * With useGivenValues false, the four values come from the global playback preferences and the
     * given arguments are ignored; otherwise the arguments are stored as passed.
     */
    public void setAudioSettings(boolean useGivenValues, float speed, boolean volumeBoost, boolean skipSilence, boolean reduceNoise) {
        if (!useGivenValues) {
            mSpeed = PrefUtils.getPlaybackSpeedUserPreferred(getContext());
            mVolumeBoost = PrefUtils.isVolumeBoost(getContext());
            mSkipSilence = PrefUtils.isSilenceSkip(getContext());
            mReduceNoise = PrefUtils.isNoiseReduction(getContext());
        } else {
            mSpeed = speed;
            mVolumeBoost = volumeBoost;
            mSkipSilence = skipSilence;
            mReduceNoise = reduceNoise;

            ArrayList<String> values = new ArrayList<>();
            if (mSpeed > 0) {
                values.add(PlayerStringUtils.speedToString(mSpeed));
            }

            if (mVolumeBoost) {
                values.add(getContext().getResources().getString(R.string.settings_per_series_audio_effects_booset_volume));
            }

            if (mSkipSilence) {
                values.add(getContext().getResources().getString(R.string.settings_per_series_audio_effects_remove_silence));
            }

            if (mReduceNoise) {
                values.add(getContext().getResources().getString(R.string.settings_per_series_audio_effects_reduce_noise));
            }

        }
    }

    /**
     * Stores the colour for the dialogs opened later and tints the checkbox's compound drawables
     * with it; init calls this with the theme accent colour.
     */
    public void setBrandColor(int color) {
        mColor = color;
        Drawable[] compoundDrawables = mNotificationsOnOff.getCompoundDrawables();
        ImageUtils.tintCompoundDrawables(compoundDrawables, color);
    }


    /**
     * The listener is removed first so the programmatic setChecked below does not save the same
     * value back through SeriesUtils. The update is posted to a Handler on the calling thread's
     * looper, so that thread must have a Looper, and the update runs after the current work
     * finishes. The listener is reattached only then, after which every change, such as a tap,
     * saves the setting for mSeriesId.
     */
    public void setNotificationsEnabled(final boolean enabled) {

        mNotificationsOnOff.setOnCheckedChangeListener(null);

        Alog.v(TAG, "setNotificationsEnabled: " + enabled);

        new Handler().post(new Runnable() {
            public void run() {
                mNotificationsOnOff.setChecked(enabled);
                mNotificationsOnOffValue.setText(mNotificationsOnOff.isChecked() ? mStringOn : mStringOff);

                mNotificationsOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SeriesUtils.setSeriesNotifications(getContext(), mSeriesId, isChecked);
                    }
                });
            }
        });
    }

    /**
     * A negative limit shows the global keep-offline count through the value placeholder: limit -1
     * with a global value of 5 shows the global text filled with 5, while limit 3 shows "3". When
     * per-series downloads are disabled in Settings, the limit row, divider and order row are
     * hidden and the row linking to download settings is shown instead. Orders 0 to 3 pick a
     * label; any other order leaves the previous text in place.
     */
    public void setDownloadSettings(int limit, int order) {
        Alog.v(TAG, "setDownloadSettings: " + limit + " seriesid: " + mSeriesId);

        mDownloadLimit = limit;
        mDownloadOrder = order;

        if (limit >= 0) {
            mSeriesDownloadLimitValue.setText(String.valueOf(limit));
        } else {
            Phrase sub = Phrase.from(SeriesDetailSettingsView.this, R.string.series_detail_settings_download_limit_value_global);
            sub.put("value", Settings.getInstance(getContext()).getKeepOfflineSubscriptionsPerSeries());
            mSeriesDownloadLimitValue.setText(sub.format());
        }

        boolean downloadPerSeriesEnabled = Settings.getInstance(getContext()).isDownloadPerSeriesEnabled();

        mDownloadLimitRow.setVisibility(downloadPerSeriesEnabled ? View.VISIBLE : View.GONE);
        mDownloadDivider.setVisibility(downloadPerSeriesEnabled ? View.VISIBLE : View.GONE);
        mDownloadOrderRow.setVisibility(downloadPerSeriesEnabled ? View.VISIBLE : View.GONE);
        mPerSeriesDownloadsDisabled.setVisibility(downloadPerSeriesEnabled ? View.GONE : View.VISIBLE);

        switch (mDownloadOrder) {
            case 0: mSeriesDownloadOrderValue.setText(R.string.series_download_order_option_newest); break;
            case 1: mSeriesDownloadOrderValue.setText(R.string.series_download_order_option_newest_unplayed); break;
            case 2: mSeriesDownloadOrderValue.setText(R.string.series_download_order_option_oldest); break;
            case 3: mSeriesDownloadOrderValue.setText(R.string.series_download_order_option_oldest_unplayed); break;
        }

    }

    /**
     * Shows the container for subscribed series and hides it otherwise. It then refreshes the sort
     * order text so the temporary-order warning matches the new state; the refresh is skipped
     * while no series id is set.
     */
    public void setIsSubscribed(boolean isSubcribed) {
        mIsSubscribed = isSubcribed;
        displayOnlySortOrder(isSubcribed);
        if (mSeriesId != null)
            loadSortOrderSettings(mSeriesId);
    }

    /**
     * Ranks 1 to 5 pick their own label; any other value, e.g. 0, shows the rank 1 label while
     * mRank keeps the raw value that is passed to the rank dialog.
     */
    public void setRank(int rank) {
        mRank = rank;
        switch (mRank) {
            case 1: mRankValue.setText(R.string.series_rank_1); break;
            case 2: mRankValue.setText(R.string.series_rank_2); break;
            case 3: mRankValue.setText(R.string.series_rank_3); break;
            case 4: mRankValue.setText(R.string.series_rank_4); break;
            case 5: mRankValue.setText(R.string.series_rank_5); break;
            default: mRankValue.setText(R.string.series_rank_1); break;
        }
    }

    public void setSeriesId(String seriesId) {
        mSeriesId = seriesId;
    }

    public void setSeriesTitle(String seriesTitle) {
        mSeriesTitle = seriesTitle;
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space, so toggling it does not shift the rows
     * below.
     */
    public void updateCategoriesDividerForSeriesSettingsDialog(boolean enabled) {
        mDisplayNotificationSectionDividerTop.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

}
