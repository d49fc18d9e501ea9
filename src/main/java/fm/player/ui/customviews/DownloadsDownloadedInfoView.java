/*
 * Shows the downloads screen header: four tab labels, a delete button, a stats line, per-tab empty
 * notices and a notice that played episodes are hidden. init inflates and binds the layout,
 * applies theme colors and fonts, selects the All tab, disables delete and makes the stats line
 * tappable only when the space saver feature is on. Callers switch the highlighted tab through the
 * public setters and push counts through the label setters and updateDownloadStats.
 * updateDownloadStats builds the stats text, remembers byte sizes for the space saver dialog
 * opened by tapping that text, and chooses which notices are visible. The tab indices are shared
 * by setActiveTab, showNoDownloadsInfo and the activeTab argument of updateDownloadStats.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.DownloadsSpaceSaverInfoDialogFragment;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.FileUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.Typefaces;

public class DownloadsDownloadedInfoView extends FrameLayout {

    private static final String TAG = DownloadsDownloadedInfoView.class.getSimpleName();

    /**
     * Tab indices 0 to 3. Callers of updateDownloadStats must pass one of these as activeTab; any
     * other value matches no switch case, so fonts and notices are left as they were.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_MANUAL = 1;
    private static final int TAB_SUBSCRIPTIONS = 2;
    private static final int TAB_PLAY_LATER = 3;

    /**
     * Read once in init. The click handlers check it again, so the dialog and toast stay off even
     * if the view somehow receives a click.
     */
    private boolean mFeatureSpaceSaver;
    /**
     * These start as white and a half-alpha white. They may be replaced by theme colors in init,
     * which must happen before the first setActiveTab call so that the default tab uses the final
     * colors.
     */
    private int mActiveTabColor;
    private int mInactiveTabColor;
    private Typeface mRobotoBold;
    private Typeface mRobotoRegular;

    @Bind(R.id.no_downloads_manual) TextView mNoDownloadsManual;
    @Bind(R.id.no_downloads_subscriptions) TextView mNoDownloadsSubscriptions;
    @Bind(R.id.no_downloads_play_later) LinearLayout mNoDownloadsPlayLater;
    @Bind(R.id.played_episodes_not_displayed_info) TextView mPlayedEpisodesNotDisplayedInfo;
    @Bind(R.id.expandable_header_title) TextView mText;
    @Bind(R.id.stats_row) LinearLayout mStatsRow;

    @Bind(R.id.tab_downloads_all) public FrameLayout mTabDownloadsAll;
    @Bind(R.id.tab_downloads_manual) public FrameLayout mTabDownloadsManual;
    @Bind(R.id.tab_downloads_subscriptions) public FrameLayout mTabDownloadsSubscriptions;
    @Bind(R.id.tab_downloads_play_later) public FrameLayout mTabDownloadsPlayLater;
    @Bind(R.id.tab_downloads_all_title) TextView mTabDownloadsAllTextView;
    @Bind(R.id.tab_downloads_manual_title) TextView mTabDownloadsManualTextView;
    @Bind(R.id.tab_downloads_subscriptions_title) TextView mTabDownloadsSubscriptionsTextView;
    @Bind(R.id.tab_downloads_play_later_tile) TextView mTabDownloadsPlayLaterTextView;
    @Bind(R.id.delete_downloads_button) public TextView mDeleteDownloadsButton;

    /**
     * Hold the last positive sizes seen by updateDownloadStats, starting at 0. A zero or negative
     * argument leaves the earlier value, so the dialog can show sizes from a previous update.
     */
    private long mStorageBytes;
    private long mStorageBytesOriginal;

    /**
     * Every constructor goes through init, so the layout and bindings exist whichever constructor
     * the inflater chooses.
     */
    public DownloadsDownloadedInfoView(Context context) {
        super(context);
        init(context);
    }

    public DownloadsDownloadedInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadsDownloadedInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21, so this path applies on
     * those devices.
     */
    public DownloadsDownloadedInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // Inflating with this view as root makes the layout's views its children. Binding has to
        // follow immediately, because every field used below is null until then.
        View v = LayoutInflater.from(context).inflate(R.layout.episode_item_downloaded_header, this);
        ButterKnife.bind(this, v);

        mActiveTabColor = getResources().getColor(R.color.white);
        // Inactive tabs get the active color with a 0.5 alpha factor, so they read as a dimmer
        // version of the selected tab.
        mInactiveTabColor = ColorUtils.adjustAlpha(mActiveTabColor, 0.5f);

        mRobotoRegular = Typefaces.get(context, "fonts/Roboto-Regular.ttf");
        mRobotoBold = Typefaces.get(context, "fonts/Roboto-Bold.ttf");

        View headerView = v.findViewById(R.id.downloads_header);
        // A theme setting of 7 only recolors the header background and keeps the white tab colors.
        // The new-UI branch is reached only for other themes.
        if (Settings.getInstance(getContext()).display().getTheme() == 7) {
            headerView.setBackgroundColor(ActiveTheme.getPrimaryDarkColor(getContext()));
        } else if (ABTesting.newUI(context)) {
            headerView.setBackgroundColor(Color.TRANSPARENT);
            // Reassigned here, before setActiveTabDownloadsAll below, so the initial tab styling
            // uses the theme accent and body colors.
            mActiveTabColor = ActiveTheme.getAccentColor(context);
            mInactiveTabColor = ActiveTheme.getBodyText2Color(context);

            int rightPadding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
            // Top and bottom padding are converted from 16 and 2 dp to pixels; the right padding
            // comes from a dimension resource and the left padding is 0.
            headerView.setPadding(0, UiUtils.dpToPx(context, 16), rightPadding, UiUtils.dpToPx(context, 2));
        }


        // Set first tab active by default
        setActiveTabDownloadsAll();

        // Delete stays disabled until a caller enables it with
        // setDeleteDownloadsButtonActive(true).
        setDeleteDownloadsButtonActive(false);

        mStatsRow.setBackgroundColor(ActiveTheme.getCardColor(getContext()));
        mPlayedEpisodesNotDisplayedInfo.setBackgroundColor(ActiveTheme.getCardColor(getContext()));

        mFeatureSpaceSaver = Features.spaceSaver(context);
        if (mFeatureSpaceSaver) {
            // Clickability, focus, the content description and the enabled state are set together,
            // so accessibility services only announce the stats line as a button when it actually
            // opens the dialog.
            mText.setClickable(true);
            mText.setFocusable(true);
            mText.setContentDescription(getResources().getString(R.string.downloads_show_space_saver_button_content_description));
            mText.setEnabled(true);
        } else {
            mText.setClickable(false);
            mText.setFocusable(false);
            mText.setContentDescription(null);
            mText.setEnabled(false);
        }
    }

    /**
     * The selected tab gets bold type and the active color, and the other three get regular type
     * and the inactive color. Each case sets all four labels, so the previous selection never
     * needs to be known.
     */
    private void setActiveTab(int tab) {
        switch (tab) {
            case TAB_ALL:
                mTabDownloadsAllTextView.setTypeface(mRobotoBold);
                mTabDownloadsManualTextView.setTypeface(mRobotoRegular);
                mTabDownloadsSubscriptionsTextView.setTypeface(mRobotoRegular);
                mTabDownloadsPlayLaterTextView.setTypeface(mRobotoRegular);

                mTabDownloadsAllTextView.setTextColor(mActiveTabColor);
                mTabDownloadsManualTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsSubscriptionsTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsPlayLaterTextView.setTextColor(mInactiveTabColor);
                break;
            case TAB_MANUAL:
                mTabDownloadsAllTextView.setTypeface(mRobotoRegular);
                mTabDownloadsManualTextView.setTypeface(mRobotoBold);
                mTabDownloadsSubscriptionsTextView.setTypeface(mRobotoRegular);
                mTabDownloadsPlayLaterTextView.setTypeface(mRobotoRegular);

                mTabDownloadsAllTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsManualTextView.setTextColor(mActiveTabColor);
                mTabDownloadsSubscriptionsTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsPlayLaterTextView.setTextColor(mInactiveTabColor);
                break;
            case TAB_SUBSCRIPTIONS:
                mTabDownloadsAllTextView.setTypeface(mRobotoRegular);
                mTabDownloadsManualTextView.setTypeface(mRobotoRegular);
                mTabDownloadsSubscriptionsTextView.setTypeface(mRobotoBold);
                mTabDownloadsPlayLaterTextView.setTypeface(mRobotoRegular);

                mTabDownloadsAllTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsManualTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsSubscriptionsTextView.setTextColor(mActiveTabColor);
                mTabDownloadsPlayLaterTextView.setTextColor(mInactiveTabColor);
                break;
            case TAB_PLAY_LATER:
                mTabDownloadsAllTextView.setTypeface(mRobotoRegular);
                mTabDownloadsManualTextView.setTypeface(mRobotoRegular);
                mTabDownloadsSubscriptionsTextView.setTypeface(mRobotoRegular);
                mTabDownloadsPlayLaterTextView.setTypeface(mRobotoBold);

                mTabDownloadsAllTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsManualTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsSubscriptionsTextView.setTextColor(mInactiveTabColor);
                mTabDownloadsPlayLaterTextView.setTextColor(mActiveTabColor);
                break;
        }
    }

    /**
     * A positive count shows the notice, with the plural form picked by the count (one versus
     * many) and the episode_count placeholder filled. Zero or a negative count hides it.
     */
    private void setPlayedEpisodesNotDisplayedInfo(int playedEpisodesNotDisplayedCount) {
        if (playedEpisodesNotDisplayedCount > 0) {
            mPlayedEpisodesNotDisplayedInfo.setVisibility(VISIBLE);
            String text = Phrase.from(getContext().getResources()
                    .getQuantityString(R.plurals.downloads_played_episodes_not_displayed_info, playedEpisodesNotDisplayedCount))
                    .put("episode_count", playedEpisodesNotDisplayedCount)
                    .format().toString();
            mPlayedEpisodesNotDisplayedInfo.setText(text);
        } else {
            mPlayedEpisodesNotDisplayedInfo.setVisibility(GONE);
        }
    }

    /**
     * At most one notice, the one matching activeTab, can be visible, and the other two are always
     * forced to GONE. For TAB_ALL the show flag is ignored and all three are hidden.
     */
    private void showNoDownloadsInfo(int activeTab, boolean show) {
        switch (activeTab) {
            case TAB_ALL:
                mNoDownloadsManual.setVisibility(GONE);
                mNoDownloadsSubscriptions.setVisibility(GONE);
                mNoDownloadsPlayLater.setVisibility(GONE);
                break;
            case TAB_MANUAL:
                mNoDownloadsManual.setVisibility(show ? VISIBLE : GONE);
                mNoDownloadsSubscriptions.setVisibility(GONE);
                mNoDownloadsPlayLater.setVisibility(GONE);
                break;
            case TAB_SUBSCRIPTIONS:
                mNoDownloadsManual.setVisibility(GONE);
                mNoDownloadsSubscriptions.setVisibility(show ? VISIBLE : GONE);
                mNoDownloadsPlayLater.setVisibility(GONE);
                break;
            case TAB_PLAY_LATER:
                mNoDownloadsManual.setVisibility(GONE);
                mNoDownloadsSubscriptions.setVisibility(GONE);
                mNoDownloadsPlayLater.setVisibility(show ? VISIBLE : GONE);
                break;
        }
    }

    private void showNoDownloadsManual(boolean show) {
        showNoDownloadsInfo(TAB_MANUAL, show);
    }

    private void showNoDownloadsSubscriptions(boolean show) {
        showNoDownloadsInfo(TAB_SUBSCRIPTIONS, show);
    }

    private void showNoDownloadsPlayLater(boolean show) {
        showNoDownloadsInfo(TAB_PLAY_LATER, show);
    }

    public void setActiveTabDownloadsAll() {
        setActiveTab(TAB_ALL);
    }

    public void setActiveTabDownloadsManual() {
        setActiveTab(TAB_MANUAL);
    }

    public void setActiveTabDownloadsSubscriptions() {
        setActiveTab(TAB_SUBSCRIPTIONS);
    }

    public void setActiveTabDownloadsPlayLater() {
        setActiveTab(TAB_PLAY_LATER);
    }

    public void setDeleteDownloadsButtonActive(boolean active) {
        mDeleteDownloadsButton.setEnabled(active);
    }

    /**
     * The count goes into the downloaded_episodes_count placeholder as given, and the whole label
     * is upper-cased.
     */
    public void setDownloadsTabLabelManual(int downloadedEpisodesCount) {
        String downloadsTabLabel = Phrase.from(getContext(), R.string.downloads_tab_manual)
                .put("downloaded_episodes_count", downloadedEpisodesCount)
                .format().toString();
        mTabDownloadsManualTextView.setText(downloadsTabLabel.toUpperCase());
    }

    public void setDownloadsTabLabelSubscriptions(int downloadedEpisodesCount) {
        // Negative counts are clamped to 0 before formatting, so the label never shows a negative
        // number.
        if (downloadedEpisodesCount < 0) {
            downloadedEpisodesCount = 0;
        }
        String downloadsTabLabel = Phrase.from(getContext(), R.string.downloads_tab_subscriptions)
                .put("downloaded_episodes_count", downloadedEpisodesCount)
                .format().toString();
        mTabDownloadsSubscriptionsTextView.setText(downloadsTabLabel.toUpperCase());
    }

    public void setDownloadsTabLabelPlayLater(int downloadedEpisodesCount) {
        // Clamped the same way as the subscriptions label.
        if (downloadedEpisodesCount < 0) {
            downloadedEpisodesCount = 0;
        }
        String downloadsTabLabel = Phrase.from(getContext(), R.string.downloads_tab_play_later)
                .put("downloaded_episodes_count", downloadedEpisodesCount)
                .format().toString();
        mTabDownloadsPlayLaterTextView.setText(downloadsTabLabel.toUpperCase());
    }

    /**
     * The dialog receives the last remembered sizes. The view's context must be a
     * FragmentActivity, or the cast below throws.
     */
    @OnClick(R.id.expandable_header_title)
    void showSpaceSaverInfo() {
        if (mFeatureSpaceSaver) {
            DialogFragmentUtils.showDialog(
                    DownloadsSpaceSaverInfoDialogFragment.newInstance(mStorageBytes, mStorageBytesOriginal),
                    "DownloadsSpaceSaverInfoDialogFragment",
                    (FragmentActivity) getContext());
        }
    }

    @OnLongClick(R.id.expandable_header_title)
    boolean showSpaceSaverInfoContentDescription() {
        if (mFeatureSpaceSaver) {
            UiUtils.showToast(getContext(), R.string.downloads_show_space_saver_button_content_description,
                    Toast.LENGTH_SHORT);
        }
        // Returns true even when the feature is off, so the long press is always consumed.
        return true;
    }

    @OnLongClick(R.id.delete_downloads_button)
    boolean deleteButtonContentDescription() {
        UiUtils.showContentDescriptionToast(getContext(), R.string.downloads_delete_episodes_content_description);
        // Always returns true, so a long press never also triggers a normal click on the delete
        // button.
        return true;
    }

    /**
     * Will update stats view
     *
     * @param episodesCount Number of downloaded episodes, if 0 (no downloaded episodes) stats view will be hidden
     * @param storageBytes Size of downloaded episodes on storage
     * @param originalFileSizeBytes Original size of downloaded episodes files, used for showing savings from space saver in Info popup
     * @param durationSeconds Total duration of downloaded episodes
     * @param activeTab Current active tab which is visible
     * @param tabAllEpisodesCount Number of played episodes that are not displayed in downloads
     */
    public void updateDownloadStats(int episodesCount, long storageBytes, long originalFileSizeBytes, int durationSeconds, int activeTab, int tabAllEpisodesCount) {

        // When played episodes are shown, this notice is not touched and keeps whatever visibility
        // an earlier call gave it.
        if (!Settings.getInstance(getContext()).getShowPlayedEpisodes()) {
            // If user decided in settings not to show played episodes in downloads, show them not shown info
            setPlayedEpisodesNotDisplayedInfo(tabAllEpisodesCount);
        }

        String episodesCountText = "";
        // The stats text is rebuilt only when there are episodes or a tab other than All is
        // active. On All with zero episodes, mText keeps its old text, but the stats row is hidden
        // further down.
        if (episodesCount > 0 || activeTab != TAB_ALL) {
            if (activeTab != TAB_ALL) {
                // Add episodes count, except on tab ALL
                episodesCountText = Phrase.from(getContext().getResources()
                        .getQuantityString(R.plurals.download_info_downloaded_episodes_stats, episodesCount))
                        .put("count", episodesCount)
                        .format().toString();
            }

            String sizeText = "";
            // Zero sizes and durations are left out of the text entirely rather than shown as
            // zero.
            if (storageBytes > 0) {
                sizeText = FileUtils.humanReadableByteCount(storageBytes);

                // Remember storage space info
                mStorageBytes = storageBytes;
            }

            if (originalFileSizeBytes > 0) {
                // Remember original file size
                mStorageBytesOriginal = originalFileSizeBytes;
            }

            String durationText = "";
            if (durationSeconds > 0) {
                durationText = DateTimeUtils.secondsToDurationMinutesHoursDays(getContext(), durationSeconds);
            }

            String text = "";
            String separator = "";
            // The leading separator appears only on a tab other than All when a size or duration
            // follows, so it joins the episode count to the rest. On All the count is empty, so
            // the text starts directly with the size.
            if (activeTab != TAB_ALL && (!TextUtils.isEmpty(sizeText) || !TextUtils.isEmpty(durationText))) {
                separator += " · ";
            }
            text += separator;
            if (!TextUtils.isEmpty(sizeText)) {
                text += sizeText;
            }
            separator = "";
            // The middle separator is added only when both parts are present. For example, a size
            // of "1.2 MB" with no duration gives just "1.2 MB".
            if (!TextUtils.isEmpty(sizeText) && !TextUtils.isEmpty(durationText)) {
                separator += " · ";
            }
            text += separator;
            if (!TextUtils.isEmpty(durationText)) {
                text += durationText;
            }

            // Set text to stats header view
            String statsText = episodesCountText + " " + text;
            mText.setText(statsText.trim());
        }

        // The stats row visibility depends only on the count, on every tab.
        mStatsRow.setVisibility(episodesCount > 0 ? VISIBLE : GONE);

        switch (activeTab) {
            case TAB_ALL:
                showNoDownloadsManual(false);
                showNoDownloadsSubscriptions(false);
                showNoDownloadsPlayLater(false);
                break;
            case TAB_MANUAL:
                // The empty notice appears only when there are no episodes and the played-hidden
                // notice is not visible, so the two messages never show together. This relies on
                // the notice having been updated at the top of this method.
                boolean showNoDownloadsManual = (episodesCount <= 0 && mPlayedEpisodesNotDisplayedInfo.getVisibility() != VISIBLE);
                showNoDownloadsManual(showNoDownloadsManual);
                break;
            case TAB_SUBSCRIPTIONS:
                boolean showNoDownloadsSubscriptions = (episodesCount <= 0 && mPlayedEpisodesNotDisplayedInfo.getVisibility() != VISIBLE);
                showNoDownloadsSubscriptions(showNoDownloadsSubscriptions);
                break;
            case TAB_PLAY_LATER:
                boolean showNoDownloadsPlayLater = (episodesCount <= 0 && mPlayedEpisodesNotDisplayedInfo.getVisibility() != VISIBLE);
                showNoDownloadsPlayLater(showNoDownloadsPlayLater);
                break;
        }
    }
}
