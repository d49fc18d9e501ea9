/*
 * Shows the display preferences screen and keeps its widgets in step with the stored Settings.
 * onCreate inflates the layout, binds views and handlers through Butter Knife and hides two rows.
 * onResume calls loadSettings, which copies stored values into the switches and summary labels.
 * onPause calls saveSettings, which writes the switches back, saves and posts a
 * DisplaySettingsChanged event. Tapping a toggle row only flips its switch, so the change is
 * stored at the next saveSettings, while rows that open a dialog or another screen call
 * saveSettings first; the new UI switch instead is stored at once in PrefUtils and restarts
 * MainActivity.
 */
package fm.player.ui.settings.display;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.MainActivity;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.ThemeEditorActivity;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsActivity extends SettingsBaseActivity {

    private static final String TAG = DisplaySettingsActivity.class.getSimpleName();

    @Bind(R.id.section_general)
    View mSectionGeneral;
    /**
     * Hidden in afterViews, and its switch mirrors PrefUtils.isUseNewUi rather than Settings.
     */
    @Bind(R.id.new_ui_row)
    View mNewUiRow;
    @Bind(R.id.new_ui_divider)
    View mNewUiDivider;
    @Bind(R.id.new_ui_switch)
    SwitchCompat mNewUiSwitch;
    @Bind(R.id.theme_row)
    View mThemeRow;
    @Bind(R.id.theme_current)
    TextView mCurrentTheme;
    @Bind(R.id.notification_theme_row)
    View mNotificationThemeRow;
    @Bind(R.id.notification_theme_row_divider)
    View mNotificationThemeRowDivider;
    /**
     * Its row is shown only for themes 2, 3 and 7, through showNotificationThemeSection.
     */
    @Bind(R.id.notification_theme_switch)
    SwitchCompat mNotificationThemeCheckBox;
    @Bind(R.id.series_tiles_style_current)
    TextView mSeriesTilesCurrent;
    @Bind(R.id.series_grid_item_style_divider)
    View mSeriesGridStyleDivider;
    /**
     * Hidden in afterViews together with its divider, so its click handler normally cannot be
     * reached.
     */
    @Bind(R.id.series_grid_item_style_row)
    View mSeriesGridStyleRow;
    @Bind(R.id.series_grid_item_style_current)
    TextView mSeriesGridStyleCurrent;
    @Bind(R.id.show_lockscreen_art)
    SwitchCompat mShowLockScreenArtCheckBox;
    @Bind(R.id.show_played_episodes)
    SwitchCompat mShowPlayedEpisodesCheckbox;
    @Bind(R.id.show_downloaded_only_episodes_on_3g_4g)
    SwitchCompat mShowDownloadedOnlyEpisodesOn3G4GCheckbox;
    @Bind(R.id.swipe_divider)
    View mSwipeDivider;
    /**
     * Summary text for the stored left swipe action, rebuilt by loadSettings on each resume.
     */
    @Bind(R.id.current_setting_swipe_action_left)
    TextView mSwipeActionLeftSetting;
    @Bind(R.id.current_setting_swipe_action_right)
    TextView mSwipeActionRightSetting;
    @Bind(R.id.show_series_settings_after_subscribing)
    SwitchCompat mShowSeriesSettingsDialog;
    @Bind(R.id.show_series_settings_after_subscribing_row)
    View mShowSeriesSettingsDialogContainer;
    @Bind(R.id.show_series_settings_after_subscribing_divider)
    View mShowSeriesSettingsDialogDivider;

    /**
     * Must run after ButterKnife.bind, since the fields are null until then. The rows and dividers
     * are set GONE only here, and loadSettings never changes them back, so they stay hidden for
     * the life of the activity.
     */
    private void afterViews() {
        // Hide rows that are not offered here
        mSeriesGridStyleRow.setVisibility(View.GONE);
        mSeriesGridStyleDivider.setVisibility(View.GONE);

        mNewUiRow.setVisibility(View.GONE);
        mNewUiDivider.setVisibility(View.GONE);
    }

    /**
     * Copies every switch state except the new UI switch into the shared Settings instance and
     * writes it with save(). Swipe actions, theme and tile styles are not written here, so those
     * values in Settings are left as they are.
     */
    private void saveSettings() {
        Settings settings = Settings.getInstance(this);

        settings.setShowPlayedEpisodes(mShowPlayedEpisodesCheckbox.isChecked());
        settings.setNotificationThemeDark(mNotificationThemeCheckBox.isChecked());
        // The played-episodes value is also stored through PrefUtils as a separate temporary
        // preference, outside the Settings object and its save().
        PrefUtils.setShowPlayedEpisodesTemp(this, mShowPlayedEpisodesCheckbox.isChecked());
        settings.setShowDownloadedOnlyWhileOn3G4G(mShowDownloadedOnlyEpisodesOn3G4GCheckbox.isChecked());
        settings.display().setShowLockcreenArt(mShowLockScreenArtCheckBox.isChecked());
        settings.setShowSeriesSettingsDialog(mShowSeriesSettingsDialog.isChecked());
        settings.save();

        // The event is posted only after save(), so a subscriber that reads Settings when it
        // arrives sees the values just written.
        EventBus.getDefault().post(new Events.DisplaySettingsChanged());
    }

    /**
     * Shows or hides the row and its divider together, so the divider never appears without its
     * row.
     */
    private void showNotificationThemeSection(boolean isShow) {
        mNotificationThemeRow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mNotificationThemeRowDivider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadSettings() {
        // Runs on every onResume, so values changed while this screen was paused are shown on
        // return.
        Settings settings = Settings.getInstance(DisplaySettingsActivity.this);

        mShowLockScreenArtCheckBox.setChecked(settings.display().isShowLockcreenArt());
        mShowPlayedEpisodesCheckbox.setChecked(settings.getShowPlayedEpisodes());
        mShowDownloadedOnlyEpisodesOn3G4GCheckbox.setChecked(settings.isShowDownloadedOnlyWhileOn3G4G());
        mNotificationThemeCheckBox.setChecked(settings.isNotificationThemeDark());

        String left = null;
        // Maps the stored code to a label: 1 is mark played, 2 is play later, and 0 or any other
        // value shows none. For example, a stored 5 falls through to default and shows none.
        int swipeActionLeft = settings.getSwipeActionLeft();
        switch (swipeActionLeft) {
            case 1: {
                left = this.getString(R.string.display_settings_mark_played);
                break;
            }
            case 2: {
                left = getString(R.string.display_settings_play_later);
                break;
            }
            case 0: {
                left = getString(R.string.option_none);
                break;
            }
            default: {
               left = getString(R.string.option_none);
            }
        }
        mSwipeActionLeftSetting.setText(left);

        String right = null;
        // Uses the same mapping as the left side, read from the right swipe setting.
        int swipeActionRight = settings.getSwipeActionRight();
        switch (swipeActionRight) {
            case 1: {
                right = this.getString(R.string.display_settings_mark_played);
                break;
            }
            case 2: {
                right = getString(R.string.display_settings_play_later);
                break;
            }
            case 0: {
                right = getString(R.string.option_none);
                break;
            }
            default: {
                right = getString(R.string.option_none);
            }
        }
        mSwipeActionRightSetting.setText(right);

        // Codes 2, 3 and 7 show the notification theme row, while 1, 4, 5 and 6 hide it. Code 7
        // takes its name from ActiveTheme instead of a fixed string. With no default, any other
        // code leaves both the label and the row visibility as they were.
        switch (settings.display().getTheme()) {
            case 1: {
                mCurrentTheme.setText(R.string.settings_theme_classic);
                showNotificationThemeSection(false);
                break;
            }
            case 2: {
                mCurrentTheme.setText(R.string.settings_theme_dark);
                showNotificationThemeSection(true);
                break;
            }
            case 3: {
                mCurrentTheme.setText(R.string.settings_theme_amoled);
                showNotificationThemeSection(true);
                break;
            }
            case 4: {
                mCurrentTheme.setText(R.string.settings_theme_green);
                showNotificationThemeSection(false);
                break;
            }
            case 5: {
                mCurrentTheme.setText(R.string.settings_theme_purple);
                showNotificationThemeSection(false);
                break;
            }
            case 6: {
                mCurrentTheme.setText(R.string.settings_theme_red);
                showNotificationThemeSection(false);
                break;
            }
            case 7: {
                mCurrentTheme.setText(ActiveTheme.getLocalisedName(this));
                showNotificationThemeSection(true);
                break;
            }
        }

        String seriesTilesIndicatorText = null;
        // Each style joins its name, a dash and a description whose count placeholder Phrase fills
        // from an integer resource. If series_columns_small resolved to 4, case 1 would read the
        // small name, a dash, then the description with 4 in place of count. Any style other than
        // 0, 1 or 2 leaves the text null, which TextView shows as empty.
        switch (settings.display().getSeriesTilesStyle()) {
            case 0: {
                seriesTilesIndicatorText = getString(R.string.settings_display_series_tiles_regular)
                        + " - " + Phrase.from(this, R.string.settings_display_series_tiles_description)
                        .put("count", getResources().getInteger(R.integer.series_columns_regular)).format();
                break;
            }
            case 1: {
                seriesTilesIndicatorText = getString(R.string.settings_display_series_tiles_small)
                        + " - " + Phrase.from(this, R.string.settings_display_series_tiles_description)
                        .put("count", getResources().getInteger(R.integer.series_columns_small)).format();
                break;
            }
            case 2: {
                seriesTilesIndicatorText = getString(R.string.settings_display_series_tiles_tiny)
                        + " - " + Phrase.from(this, R.string.settings_display_series_tiles_description)
                        .put("count", getResources().getInteger(R.integer.series_columns_tiny)).format();
                break;
            }
        }
        mSeriesTilesCurrent.setText(seriesTilesIndicatorText);

        mShowSeriesSettingsDialog.setChecked(settings.isShowSeriesSettingsDialog());

        // Collects one label per enabled grid item feature in a fixed order: episodes count, menu,
        // time, title. With only menu and title enabled, the list holds those two, and StringUtils
        // joins them into list_of_features. With none enabled, the none string is shown instead.
        List<String> seriesTilesStyleList = new ArrayList<>();
        if (settings.display().hasSeriesGridItemStyleEpisodesCount()) {
            seriesTilesStyleList.add(getResources().getString(R.string.settings_display_series_grid_item_style_desc_episodes_count));
        }
        if (settings.display().hasSeriesGridItemStyleMenu()) {
            seriesTilesStyleList.add(getResources().getString(R.string.settings_display_series_grid_item_style_desc_menu));
        }
        if (settings.display().hasSeriesGridItemStyleTime()) {
            seriesTilesStyleList.add(getResources().getString(R.string.settings_display_series_grid_item_style_desc_time));
        }
        if (settings.display().hasSeriesGridItemStyleTitle()) {
            seriesTilesStyleList.add(getResources().getString(R.string.settings_display_series_grid_item_style_desc_title));
        }
        if (seriesTilesStyleList.isEmpty()) {
            mSeriesGridStyleCurrent.setText(R.string.settings_display_series_grid_item_style_none);
        } else {
            mSeriesGridStyleCurrent.setText(Phrase.from(this, R.string.settings_display_series_grid_item_style_desc).put("list_of_features",
                    StringUtils.arrayToCommaSeparetedString(seriesTilesStyleList)).format());
        }

        // This switch reads PrefUtils, not Settings, matching where switchUI stores it.
        mNewUiSwitch.setChecked(PrefUtils.isUseNewUi(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bind needs the content view set first, and afterViews needs the fields that bind fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_display);
        ButterKnife.bind(this);

        afterViews();
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause stores the switch states whenever the screen leaves the
        // foreground, including when a handler below starts another activity.
        saveSettings();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // loadSettings runs on every resume, not just after onCreate, so all summaries are rebuilt
        // from Settings each time the screen returns.
        super.onResume();

        loadSettings();
    }

    @OnClick(R.id.theme_row)
    void openTheme() {
        // Saves first so Settings match the screen before ThemeEditorActivity starts. The summary
        // picks up any change in onResume when the user comes back.
        saveSettings();
        startActivity(ThemeEditorActivity.newIntent(this, false));
    }

    @OnClick(R.id.new_ui_row)
    void switchUI() {
        // Flips the switch in code because the tap lands on the row, not the switch. The new value
        // is stored at once rather than in saveSettings, and then MainActivity is started through
        // its restart intent. The row is hidden in afterViews, so this runs only if it is shown
        // again.
        boolean useNewUi = !mNewUiSwitch.isChecked();
        mNewUiSwitch.setChecked(useNewUi);
        PrefUtils.setUseNewUi(this, useNewUi);

        startActivity(MainActivity.newInstanceRestart(DisplaySettingsActivity.this));
    }

    @OnClick(R.id.notification_theme_row)
    void switchNotificationTheme() {
        // Only the switch changes here; the value reaches Settings at the next saveSettings, for
        // example on pause or before a dialog opens.
        mNotificationThemeCheckBox.setChecked(!mNotificationThemeCheckBox.isChecked());
    }

    @OnClick(R.id.series_tiles_style_row)
    void openSeriesTilesStyle() {
        // Writes pending switch states before the dialog opens. Showing a DialogFragment does not
        // pause this activity, so onPause would not save them at this point.
        saveSettings();

        SeriesTilesStyleDialogFragment seriesTilesStyleDialogFragment = SeriesTilesStyleDialogFragment.newInstance();
        seriesTilesStyleDialogFragment.show(getSupportFragmentManager(), "SeriesTilesStyleDialogFragment");
    }

    @OnClick(R.id.series_grid_item_style_row)
    void openSeriesGridItemStyle() {
        // Same save-then-show order as the tile style dialog, although this row is hidden in
        // afterViews.
        saveSettings();

        SeriesGridItemStyleDialogFragment seriesGridItemStyleDialogFragment = SeriesGridItemStyleDialogFragment.newInstance();
        seriesGridItemStyleDialogFragment.show(getSupportFragmentManager(), "SeriesGridItemStyleDialogFragment");
    }

    @OnClick(R.id.show_lockscreen_art_row)
    void showLockscreenArtClicked() {
        // Same pattern as the notification theme row: flip now, store at the next saveSettings.
        mShowLockScreenArtCheckBox.setChecked(!mShowLockScreenArtCheckBox.isChecked());
    }

    @OnClick(R.id.show_played_episodes_row)
    void showPlayedEpisodesClicked() {
        // Both the Settings value and the PrefUtils temporary copy come from this switch when
        // saveSettings runs.
        mShowPlayedEpisodesCheckbox.setChecked(!mShowPlayedEpisodesCheckbox.isChecked());
    }

    @OnClick(R.id.show_downloaded_only_episodes_on_3g_4g_row)
    void showDownloadedOnlyOn3g4gClicked() {
        mShowDownloadedOnlyEpisodesOn3G4GCheckbox.setChecked(!mShowDownloadedOnlyEpisodesOn3G4GCheckbox.isChecked());
    }

    @OnClick(R.id.swipe_action_left_row)
    void swipeActionLeftDialog() {
        saveSettings();

        // The left handler passes true and the right handler passes false; both dialogs are shown
        // under the same fragment tag.
        DialogFragment fragment = SwipeActionDialogFragment.newInstance(true);
        fragment.show(getSupportFragmentManager(), "SwipeActionDialogFragment");
    }

    @OnClick(R.id.swipe_action_right_row)
    void swipeActionRightDialog() {
        saveSettings();

        DialogFragment fragment = SwipeActionDialogFragment.newInstance(false);
        fragment.show(getSupportFragmentManager(), "SwipeActionDialogFragment");
    }

    @OnClick(R.id.show_series_settings_after_subscribing_row)
    void setShowSeriesSettingsDialogAfterSubscribing() {
        // Flips only the switch; saveSettings later copies it into setShowSeriesSettingsDialog.
        mShowSeriesSettingsDialog.setChecked(!mShowSeriesSettingsDialog.isChecked());
    }

}
