/*
 * Connects the view fields and click handlers of DisplaySettingsActivity to its inflated layout.
 * bind looks up each id in the given source through the Finder and stores the view in the matching
 * package-visible field of the target. Where the field is typed more narrowly than View, it casts
 * the view with castView. For each row that has a handler, it installs a debouncing listener that
 * calls the target's method. unbind later clears every field that bind set, so bind must run once
 * the layout exists and before any field is read.
 */
package fm.player.ui.settings.display;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class DisplaySettingsActivity$$ViewBinder<T extends DisplaySettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, which fails with the quoted description, naming the field
   * and/or method, when the id is absent from source. A layout missing any of these ids therefore
   * stops binding at that id and leaves every later field unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each view is stored or given its listener before
    // the next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, fm.player.R.id.section_general, "field 'mSectionGeneral'");
    target.mSectionGeneral = view;
    view = finder.findRequiredView(source, fm.player.R.id.new_ui_row, "field 'mNewUiRow' and method 'switchUI'");
    target.mNewUiRow = view;
    // The listener captures target rather than view, so the click reaches the activity's method.
    // DebouncingOnClickListener lets one click through and ignores further clicks until it
    // re-enables itself on a later pass of the main thread, so a quick double tap runs switchUI
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchUI();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.new_ui_divider, "field 'mNewUiDivider'");
    target.mNewUiDivider = view;
    view = finder.findRequiredView(source, fm.player.R.id.new_ui_switch, "field 'mNewUiSwitch'");
    // castView checks the found view against the field's declared type, a SwitchCompat here, and
    // fails with the same description if the layout holds a different widget under this id.
    target.mNewUiSwitch = finder.castView(view, fm.player.R.id.new_ui_switch, "field 'mNewUiSwitch'");
    view = finder.findRequiredView(source, fm.player.R.id.theme_row, "field 'mThemeRow' and method 'openTheme'");
    target.mThemeRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openTheme();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.theme_current, "field 'mCurrentTheme'");
    // The summary label is cast to TextView so the activity can call setText on it directly.
    target.mCurrentTheme = finder.castView(view, fm.player.R.id.theme_current, "field 'mCurrentTheme'");
    view = finder.findRequiredView(source, fm.player.R.id.notification_theme_row, "field 'mNotificationThemeRow' and method 'switchNotificationTheme'");
    target.mNotificationThemeRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchNotificationTheme();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.notification_theme_row_divider, "field 'mNotificationThemeRowDivider'");
    target.mNotificationThemeRowDivider = view;
    view = finder.findRequiredView(source, fm.player.R.id.notification_theme_switch, "field 'mNotificationThemeCheckBox'");
    target.mNotificationThemeCheckBox = finder.castView(view, fm.player.R.id.notification_theme_switch, "field 'mNotificationThemeCheckBox'");
    view = finder.findRequiredView(source, fm.player.R.id.series_tiles_style_current, "field 'mSeriesTilesCurrent'");
    target.mSeriesTilesCurrent = finder.castView(view, fm.player.R.id.series_tiles_style_current, "field 'mSeriesTilesCurrent'");
    view = finder.findRequiredView(source, fm.player.R.id.series_grid_item_style_divider, "field 'mSeriesGridStyleDivider'");
    target.mSeriesGridStyleDivider = view;
    // This row gets both a field and a handler. The activity hides it right after binding, so its
    // listener can only fire if the row is made visible again.
    view = finder.findRequiredView(source, fm.player.R.id.series_grid_item_style_row, "field 'mSeriesGridStyleRow' and method 'openSeriesGridItemStyle'");
    target.mSeriesGridStyleRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSeriesGridItemStyle();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.series_grid_item_style_current, "field 'mSeriesGridStyleCurrent'");
    target.mSeriesGridStyleCurrent = finder.castView(view, fm.player.R.id.series_grid_item_style_current, "field 'mSeriesGridStyleCurrent'");
    view = finder.findRequiredView(source, fm.player.R.id.show_lockscreen_art, "field 'mShowLockScreenArtCheckBox'");
    target.mShowLockScreenArtCheckBox = finder.castView(view, fm.player.R.id.show_lockscreen_art, "field 'mShowLockScreenArtCheckBox'");
    view = finder.findRequiredView(source, fm.player.R.id.show_played_episodes, "field 'mShowPlayedEpisodesCheckbox'");
    target.mShowPlayedEpisodesCheckbox = finder.castView(view, fm.player.R.id.show_played_episodes, "field 'mShowPlayedEpisodesCheckbox'");
    view = finder.findRequiredView(source, fm.player.R.id.show_downloaded_only_episodes_on_3g_4g, "field 'mShowDownloadedOnlyEpisodesOn3G4GCheckbox'");
    target.mShowDownloadedOnlyEpisodesOn3G4GCheckbox = finder.castView(view, fm.player.R.id.show_downloaded_only_episodes_on_3g_4g, "field 'mShowDownloadedOnlyEpisodesOn3G4GCheckbox'");
    view = finder.findRequiredView(source, fm.player.R.id.swipe_divider, "field 'mSwipeDivider'");
    target.mSwipeDivider = view;
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_swipe_action_left, "field 'mSwipeActionLeftSetting'");
    target.mSwipeActionLeftSetting = finder.castView(view, fm.player.R.id.current_setting_swipe_action_left, "field 'mSwipeActionLeftSetting'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_swipe_action_right, "field 'mSwipeActionRightSetting'");
    target.mSwipeActionRightSetting = finder.castView(view, fm.player.R.id.current_setting_swipe_action_right, "field 'mSwipeActionRightSetting'");
    view = finder.findRequiredView(source, fm.player.R.id.show_series_settings_after_subscribing, "field 'mShowSeriesSettingsDialog'");
    target.mShowSeriesSettingsDialog = finder.castView(view, fm.player.R.id.show_series_settings_after_subscribing, "field 'mShowSeriesSettingsDialog'");
    view = finder.findRequiredView(source, fm.player.R.id.show_series_settings_after_subscribing_row, "field 'mShowSeriesSettingsDialogContainer' and method 'setShowSeriesSettingsDialogAfterSubscribing'");
    target.mShowSeriesSettingsDialogContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setShowSeriesSettingsDialogAfterSubscribing();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.show_series_settings_after_subscribing_divider, "field 'mShowSeriesSettingsDialogDivider'");
    target.mShowSeriesSettingsDialogDivider = view;
    // From here on, rows are bound only for their click handlers. No field holds them, so unbind
    // has nothing to clear for them and their listeners stay attached to the views.
    view = finder.findRequiredView(source, fm.player.R.id.series_tiles_style_row, "method 'openSeriesTilesStyle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSeriesTilesStyle();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.show_lockscreen_art_row, "method 'showLockscreenArtClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showLockscreenArtClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.show_played_episodes_row, "method 'showPlayedEpisodesClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPlayedEpisodesClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.show_downloaded_only_episodes_on_3g_4g_row, "method 'showDownloadedOnlyOn3g4gClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showDownloadedOnlyOn3g4gClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.swipe_action_left_row, "method 'swipeActionLeftDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.swipeActionLeftDialog();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.swipe_action_right_row, "method 'swipeActionRightDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.swipeActionRightDialog();
      }
    });
  }

  /**
   * Sets each of the 22 fields assigned in bind back to null, so the target stops holding the
   * views. The click listeners installed by bind are not removed and still reference target.
   */
  @Override public void unbind(T target) {
    target.mSectionGeneral = null;
    target.mNewUiRow = null;
    target.mNewUiDivider = null;
    target.mNewUiSwitch = null;
    target.mThemeRow = null;
    target.mCurrentTheme = null;
    target.mNotificationThemeRow = null;
    target.mNotificationThemeRowDivider = null;
    target.mNotificationThemeCheckBox = null;
    target.mSeriesTilesCurrent = null;
    target.mSeriesGridStyleDivider = null;
    target.mSeriesGridStyleRow = null;
    target.mSeriesGridStyleCurrent = null;
    target.mShowLockScreenArtCheckBox = null;
    target.mShowPlayedEpisodesCheckbox = null;
    target.mShowDownloadedOnlyEpisodesOn3G4GCheckbox = null;
    target.mSwipeDivider = null;
    target.mSwipeActionLeftSetting = null;
    target.mSwipeActionRightSetting = null;
    target.mShowSeriesSettingsDialog = null;
    target.mShowSeriesSettingsDialogContainer = null;
    target.mShowSeriesSettingsDialogDivider = null;
  }
}
