/*
 * Connects a DownloadSettingsActivity to its layout. bind looks up each view by resource id in the
 * given source, stores it in the matching package-visible field of the target, and attaches click
 * listeners that forward to the target's handler methods. unbind nulls those fields again. Every
 * lookup goes through findRequiredView, so a missing id stops binding with an error that quotes
 * the field or method description string. Views typed as plain View are stored directly, and the
 * rest go through castView to the field's declared type. Eight rows get only a listener and no
 * field, so unbind has nothing to clear for them.
 */
package fm.player.ui.settings.downloads;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The type bound T must be the activity or a subclass of it, so every field and handler used below
 * is reachable on target.
 */
public class DownloadSettingsActivity$$ViewBinder<T extends fm.player.ui.settings.downloads.DownloadSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Binding runs top to bottom in one pass. If a required view is missing, the fields assigned
   * before it stay set and the rest stay untouched. target is final so the anonymous listeners can
   * capture it.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One holder is reused for every lookup. It is reassigned before each field assignment or
    // listener attachment, so each listener goes onto the view found just above it.
    View view;
    // The third argument is only text for the error raised when the id is missing. It names the
    // field so the failure points to it.
    view = finder.findRequiredView(source, fm.player.R.id.download_add_to_media_store, "field 'mTbtnDownloadAddToMediaStore'");
    // castView checks the found view against the declared field type, here the SwitchCompat in the
    // activity. It fails with the same description if the layout uses another widget class.
    target.mTbtnDownloadAddToMediaStore = finder.castView(view, fm.player.R.id.download_add_to_media_store, "field 'mTbtnDownloadAddToMediaStore'");
    view = finder.findRequiredView(source, fm.player.R.id.downloads_custom_folder_path, "field 'mDownloadsCustomFolderPath'");
    target.mDownloadsCustomFolderPath = finder.castView(view, fm.player.R.id.downloads_custom_folder_path, "field 'mDownloadsCustomFolderPath'");
    view = finder.findRequiredView(source, fm.player.R.id.keep_offline_your_channel_label, "field 'mKeepOfflineYourChannelLabel'");
    target.mKeepOfflineYourChannelLabel = finder.castView(view, fm.player.R.id.keep_offline_your_channel_label, "field 'mKeepOfflineYourChannelLabel'");
    view = finder.findRequiredView(source, fm.player.R.id.settings_play_later, "field 'mPlayLaterContainer'");
    // The container field is declared as View, so no cast step is needed.
    target.mPlayLaterContainer = view;
    view = finder.findRequiredView(source, fm.player.R.id.keep_offline_play_later_label, "field 'mKeepOfflinePlayLaterLabel'");
    target.mKeepOfflinePlayLaterLabel = finder.castView(view, fm.player.R.id.keep_offline_play_later_label, "field 'mKeepOfflinePlayLaterLabel'");
    view = finder.findRequiredView(source, fm.player.R.id.download_add_to_media_store_label, "field 'mTbtnDownloadAddToMediaStoreLabel'");
    target.mTbtnDownloadAddToMediaStoreLabel = finder.castView(view, fm.player.R.id.download_add_to_media_store_label, "field 'mTbtnDownloadAddToMediaStoreLabel'");
    view = finder.findRequiredView(source, fm.player.R.id.download_add_to_media_store_description, "field 'mTbtnDownloadAddToMediaStoreDescription'");
    target.mTbtnDownloadAddToMediaStoreDescription = finder.castView(view, fm.player.R.id.download_add_to_media_store_description, "field 'mTbtnDownloadAddToMediaStoreDescription'");
    // One lookup serves both a field and a click handler, which is why the description mentions
    // both the field and the method.
    view = finder.findRequiredView(source, fm.player.R.id.recent_episodes_limit_row, "field 'mRowKeepOfflineYourChannel' and method 'episodesDownloadLimitDialog'");
    target.mRowKeepOfflineYourChannel = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the view's
    // next posted message, so a quick double tap calls the handler once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // The view parameter is ignored. The handler takes no arguments and reads what it needs
        // from the activity itself.
        target.episodesDownloadLimitDialog();
      }
    });
    // The per-series container and the your-channel row are the two views whose visibility the
    // activity later saves as the download mode flags.
    view = finder.findRequiredView(source, fm.player.R.id.container_per_series, "field 'mContainerPerSeries'");
    target.mContainerPerSeries = view;
    view = finder.findRequiredView(source, fm.player.R.id.per_series_overrides_container, "field 'mPerSeriesOverridesContainer'");
    target.mPerSeriesOverridesContainer = finder.castView(view, fm.player.R.id.per_series_overrides_container, "field 'mPerSeriesOverridesContainer'");
    view = finder.findRequiredView(source, fm.player.R.id.row_per_series_override, "field 'mRowPerSeriesOverride'");
    target.mRowPerSeriesOverride = view;
    view = finder.findRequiredView(source, fm.player.R.id.row_keep_offline_per_series, "field 'mRowKeepOfflinePerSeries'");
    target.mRowKeepOfflinePerSeries = view;
    // The two mode switch links are kept as fields too, because the activity shows and hides them
    // when the mode changes.
    view = finder.findRequiredView(source, fm.player.R.id.switch_to_per_list, "field 'mSwitchToPerList' and method 'switchToPerList'");
    target.mSwitchToPerList = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.switchToPerList();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.switch_to_per_series, "field 'mSwitchToPerSeries' and method 'switchToPerSeries'");
    target.mSwitchToPerSeries = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.switchToPerSeries();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.keep_offline_your_channel_divider, "field 'mKeepOfflineYourChannelDivider'");
    target.mKeepOfflineYourChannelDivider = view;
    // Both the auto-remove and auto-delete switches are bound as fields, because the activity
    // reads their checked state when saving and toggles them from their row clicks.
    view = finder.findRequiredView(source, fm.player.R.id.auto_remove_played_play_later, "field 'mTbtnAutoRemovePlayedPlayLaterEpisodes'");
    target.mTbtnAutoRemovePlayedPlayLaterEpisodes = finder.castView(view, fm.player.R.id.auto_remove_played_play_later, "field 'mTbtnAutoRemovePlayedPlayLaterEpisodes'");
    view = finder.findRequiredView(source, fm.player.R.id.auto_delete_played, "field 'mTbtnAutoDeletePlayedEpisodes'");
    target.mTbtnAutoDeletePlayedEpisodes = finder.castView(view, fm.player.R.id.auto_delete_played, "field 'mTbtnAutoDeletePlayedEpisodes'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_auto_download_subscriptions, "field 'mAutoDownloadSubscriptions'");
    target.mAutoDownloadSubscriptions = finder.castView(view, fm.player.R.id.current_setting_auto_download_subscriptions, "field 'mAutoDownloadSubscriptions'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_series_download_limit, "field 'mSeriesDownloadLimit'");
    target.mSeriesDownloadLimit = finder.castView(view, fm.player.R.id.current_setting_series_download_limit, "field 'mSeriesDownloadLimit'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_recent_episodes_limit, "field 'mRecentEpisodesLimit'");
    target.mRecentEpisodesLimit = finder.castView(view, fm.player.R.id.current_setting_recent_episodes_limit, "field 'mRecentEpisodesLimit'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_auto_download_play_later, "field 'mAutoDownloadPlayLater'");
    target.mAutoDownloadPlayLater = finder.castView(view, fm.player.R.id.current_setting_auto_download_play_later, "field 'mAutoDownloadPlayLater'");
    view = finder.findRequiredView(source, fm.player.R.id.current_setting_keep_offline_play_later, "field 'mKeepOfflinePlayLater'");
    target.mKeepOfflinePlayLater = finder.castView(view, fm.player.R.id.current_setting_keep_offline_play_later, "field 'mKeepOfflinePlayLater'");
    view = finder.findRequiredView(source, fm.player.R.id.downloads_compression_divider, "field 'mDownloadsCompressionDivider'");
    target.mDownloadsCompressionDivider = view;
    // The compression row is cast to LinearLayout for its field and also gets a click handler.
    // Both steps must use the same view, so the listener is attached before view is reassigned.
    view = finder.findRequiredView(source, fm.player.R.id.downloads_compression, "field 'mDownloadsCompression' and method 'downloadsCompressionClicked'");
    target.mDownloadsCompression = finder.castView(view, fm.player.R.id.downloads_compression, "field 'mDownloadsCompression'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.downloadsCompressionClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.downloads_compression_value, "field 'mDownloadsCompressionValue'");
    target.mDownloadsCompressionValue = finder.castView(view, fm.player.R.id.downloads_compression_value, "field 'mDownloadsCompressionValue'");
    view = finder.findRequiredView(source, fm.player.R.id.networks_settings_section_title, "field 'mNetworksSettingsTile'");
    target.mNetworksSettingsTile = finder.castView(view, fm.player.R.id.networks_settings_section_title, "field 'mNetworksSettingsTile'");
    view = finder.findRequiredView(source, fm.player.R.id.power_downloading_wifi_row, "field 'mPowerDownloadingRow' and method 'powerDownloadingWifiRowClicked'");
    target.mPowerDownloadingRow = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.powerDownloadingWifiRowClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.power_downloading_wifi_value, "field 'mPowerDownloadingValue'");
    target.mPowerDownloadingValue = finder.castView(view, fm.player.R.id.power_downloading_wifi_value, "field 'mPowerDownloadingValue'");
    view = finder.findRequiredView(source, fm.player.R.id.power_downloading_parallel_count_divider, "field 'mPowerDownloadingParallelCountDivider'");
    target.mPowerDownloadingParallelCountDivider = view;
    view = finder.findRequiredView(source, fm.player.R.id.power_downloading_parallel_count_row, "field 'mPowerDownloadingParallelCountRow' and method 'powerDownloadingParallelCountRowClicked'");
    target.mPowerDownloadingParallelCountRow = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.powerDownloadingParallelCountRowClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.power_downloading_parallel_count_desc, "field 'mPowerDownloadingParallelCountDesc'");
    target.mPowerDownloadingParallelCountDesc = finder.castView(view, fm.player.R.id.power_downloading_parallel_count_desc, "field 'mPowerDownloadingParallelCountDesc'");
    // From here on, rows are looked up only to attach listeners. No field stores them, so the
    // description names only the method.
    view = finder.findRequiredView(source, fm.player.R.id.downloads_custom_folder, "method 'downloadsLocationCustom'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.downloadsLocationCustom();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.auto_download_subscriptions_row, "method 'autoDownloadSubscriptionsDialog'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.autoDownloadSubscriptionsDialog();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.series_downloads_limit_row, "method 'seriesDownloadLimitDialog'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.seriesDownloadLimitDialog();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.auto_download_play_later_row, "method 'autoDownloadPlayLaterDialog'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.autoDownloadPlayLaterDialog();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.row_keep_offline_play_later, "method 'episodeDownloadLimitPlayLaterDialog'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.episodeDownloadLimitPlayLaterDialog();
      }
    });
    // This row's handler flips the switch bound from auto_remove_played_play_later. That field is
    // assigned earlier in bind, so it is set before any click can reach the handler.
    view = finder.findRequiredView(source, fm.player.R.id.auto_remove_played_play_later_row, "method 'autoRemovePlayedPlayLaterClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.autoRemovePlayedPlayLaterClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.auto_delete_played_row, "method 'autoDeletePlayedClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.autoDeletePlayedClicked();
      }
    });
    view = finder.findRequiredView(source, fm.player.R.id.download_add_to_media_store_row, "method 'downloadAddToMediaStoreClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.downloadAddToMediaStoreClicked();
      }
    });
  }

  /**
   * Clears every field that bind set, so the activity no longer references the views. The click
   * listeners set in bind stay on the views and still hold target.
   */
  @Override public void unbind(T target) {
    target.mTbtnDownloadAddToMediaStore = null;
    target.mDownloadsCustomFolderPath = null;
    target.mKeepOfflineYourChannelLabel = null;
    target.mPlayLaterContainer = null;
    target.mKeepOfflinePlayLaterLabel = null;
    target.mTbtnDownloadAddToMediaStoreLabel = null;
    target.mTbtnDownloadAddToMediaStoreDescription = null;
    target.mRowKeepOfflineYourChannel = null;
    target.mContainerPerSeries = null;
    target.mPerSeriesOverridesContainer = null;
    target.mRowPerSeriesOverride = null;
    target.mRowKeepOfflinePerSeries = null;
    target.mSwitchToPerList = null;
    target.mSwitchToPerSeries = null;
    target.mKeepOfflineYourChannelDivider = null;
    target.mTbtnAutoRemovePlayedPlayLaterEpisodes = null;
    target.mTbtnAutoDeletePlayedEpisodes = null;
    target.mAutoDownloadSubscriptions = null;
    target.mSeriesDownloadLimit = null;
    target.mRecentEpisodesLimit = null;
    target.mAutoDownloadPlayLater = null;
    target.mKeepOfflinePlayLater = null;
    target.mDownloadsCompressionDivider = null;
    target.mDownloadsCompression = null;
    target.mDownloadsCompressionValue = null;
    target.mNetworksSettingsTile = null;
    target.mPowerDownloadingRow = null;
    target.mPowerDownloadingValue = null;
    target.mPowerDownloadingParallelCountDivider = null;
    target.mPowerDownloadingParallelCountRow = null;
    target.mPowerDownloadingParallelCountDesc = null;
  }
}
