/*
 * Binds the channel settings screen's views from the source to the fields of a
 * ChannelSettingsActivity and forwards clicks on its rows to the activity's handler methods. bind
 * looks up each view by resource id, casts it when the field is typed narrower than View, and
 * stores it. Where a view has both a field and a handler, the same looked-up view gets the
 * listener. unbind later clears the stored fields so the activity stops holding them.
 */
package fm.player.ui.settings.connection;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * T is bounded by the activity type so that the activity's package-private fields and handler
 * methods can be reached directly from this class in the same package.
 */
public class ChannelSettingsActivity$$ViewBinder<T extends ChannelSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titles_container, "field 'mTitlesContainer'");
    target.mTitlesContainer = view;
    view = finder.findRequiredView(source, R.id.category_title, "field 'mCategoryTitle'");
    // castView checks the found view against the field's declared type (TextView here) before
    // assigning it, so a layout element of the wrong widget type is reported with the field name.
    target.mCategoryTitle = finder.castView(view, R.id.category_title, "field 'mCategoryTitle'");
    view = finder.findRequiredView(source, R.id.category_short_title, "field 'mCategoryShortTitle'");
    target.mCategoryShortTitle = finder.castView(view, R.id.category_short_title, "field 'mCategoryShortTitle'");
    view = finder.findRequiredView(source, R.id.profile_public, "field 'mProfilePublic'");
    target.mProfilePublic = finder.castView(view, R.id.profile_public, "field 'mProfilePublic'");
    // One description names both the field and the method because this single row view is stored
    // and also made clickable.
    view = finder.findRequiredView(source, R.id.profile_public_row, "field 'mProfilePublicRow' and method 'changeProfileVisibility'");
    target.mProfilePublicRow = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so a double tap does not start two
    // publicity updates that would flip the value back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeProfileVisibility();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_public_divider, "field 'mProfilePublicDivider'");
    target.mProfilePublicDivider = view;
    view = finder.findRequiredView(source, R.id.category_description_row, "field 'mCategoryDescriptionRow' and method 'categoryDescriptionRow'");
    target.mCategoryDescriptionRow = view;
    // Opens the description editor; the activity shows this row only for public channels.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.categoryDescriptionRow();
      }
    });
    view = finder.findRequiredView(source, R.id.category_description_divider, "field 'mCategoryDescriptionDivider'");
    target.mCategoryDescriptionDivider = view;
    view = finder.findRequiredView(source, R.id.category_description, "field 'mCategoryDescription'");
    target.mCategoryDescription = finder.castView(view, R.id.category_description, "field 'mCategoryDescription'");
    view = finder.findRequiredView(source, R.id.profile_visibility_desc, "field 'mProfileVisibilityDesc'");
    target.mProfileVisibilityDesc = finder.castView(view, R.id.profile_visibility_desc, "field 'mProfileVisibilityDesc'");
    view = finder.findRequiredView(source, R.id.export_subscriptions_container, "field 'mExportSubscriptionsContainer'");
    target.mExportSubscriptionsContainer = view;
    view = finder.findRequiredView(source, R.id.export_subscriptions_desc, "field 'mExportSubscriptionsDescription'");
    target.mExportSubscriptionsDescription = finder.castView(view, R.id.export_subscriptions_desc, "field 'mExportSubscriptionsDescription'");
    view = finder.findRequiredView(source, R.id.settings_container, "field 'mSettingsContainer'");
    target.mSettingsContainer = view;
    view = finder.findRequiredView(source, R.id.settings_download_container, "field 'mSettingsDownloadContainer'");
    target.mSettingsDownloadContainer = view;
    view = finder.findRequiredView(source, R.id.current_setting_auto_download_playlist, "field 'mDownloadConditionsValue'");
    target.mDownloadConditionsValue = finder.castView(view, R.id.current_setting_auto_download_playlist, "field 'mDownloadConditionsValue'");
    view = finder.findRequiredView(source, R.id.current_setting_keep_offline_playlist, "field 'mDownloadLimitValue'");
    target.mDownloadLimitValue = finder.castView(view, R.id.current_setting_keep_offline_playlist, "field 'mDownloadLimitValue'");
    // The whole row toggles the auto-remove switch, not just the switch widget, so the row needs
    // both the field (for visibility) and the handler.
    view = finder.findRequiredView(source, R.id.auto_remove_played_playlist_row, "field 'mAutoRemovePlayedRow' and method 'autoRemovePlayedPlayLaterClicked'");
    target.mAutoRemovePlayedRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.autoRemovePlayedPlayLaterClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.auto_remove_played_playlist, "field 'mAutoRemovePlayed'");
    target.mAutoRemovePlayed = finder.castView(view, R.id.auto_remove_played_playlist, "field 'mAutoRemovePlayed'");
    view = finder.findRequiredView(source, R.id.track_play_position, "field 'mTrackPlayPositionSwitch'");
    target.mTrackPlayPositionSwitch = finder.castView(view, R.id.track_play_position, "field 'mTrackPlayPositionSwitch'");
    // The share view is cast to TextView for the field, but the listener is set on the same uncast
    // view object.
    view = finder.findRequiredView(source, R.id.share, "field 'mShare' and method 'share'");
    target.mShare = finder.castView(view, R.id.share, "field 'mShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = finder.findRequiredView(source, R.id.share_divider, "field 'mShareDivider'");
    target.mShareDivider = view;
    // The delete label is changed by channel type in the activity, so it needs a typed field as
    // well as the click handler.
    view = finder.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'delete'");
    target.mDelete = finder.castView(view, R.id.delete, "field 'mDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    // This and the following rows are bound only for clicks and are kept in no field, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.category_title_row, "method 'categoryTitleRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.categoryTitleRow();
      }
    });
    view = finder.findRequiredView(source, R.id.category_short_title_row, "method 'categoryShortTitleRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.categoryShortTitleRow();
      }
    });
    view = finder.findRequiredView(source, R.id.export_subscriptions_button, "method 'exportSubscriptions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportSubscriptions();
      }
    });
    // Opens the download-conditions dialog; its current value is shown in
    // mDownloadConditionsValue, which is bound above.
    view = finder.findRequiredView(source, R.id.auto_download_playlist_row, "method 'autoDownloadPlayLaterDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.autoDownloadPlayLaterDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.row_keep_offline_playlist, "method 'episodeDownloadLimitPlayLaterDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.episodeDownloadLimitPlayLaterDialog();
      }
    });
    // The row toggles mTrackPlayPositionSwitch, which is bound above, instead of relying on the
    // switch's own touch area.
    view = finder.findRequiredView(source, R.id.track_play_position_row, "method 'trackPlayPositionRowClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trackPlayPositionRowClicked();
      }
    });
  }

  /**
   * Clears exactly the 22 fields that bind assigns, so any later access to them from the activity
   * sees null and not views from the old layout.
   */
  @Override
  public void unbind(T target) {
    target.mTitlesContainer = null;
    target.mCategoryTitle = null;
    target.mCategoryShortTitle = null;
    target.mProfilePublic = null;
    target.mProfilePublicRow = null;
    target.mProfilePublicDivider = null;
    target.mCategoryDescriptionRow = null;
    target.mCategoryDescriptionDivider = null;
    target.mCategoryDescription = null;
    target.mProfileVisibilityDesc = null;
    target.mExportSubscriptionsContainer = null;
    target.mExportSubscriptionsDescription = null;
    target.mSettingsContainer = null;
    target.mSettingsDownloadContainer = null;
    target.mDownloadConditionsValue = null;
    target.mDownloadLimitValue = null;
    target.mAutoRemovePlayedRow = null;
    target.mAutoRemovePlayed = null;
    target.mTrackPlayPositionSwitch = null;
    target.mShare = null;
    target.mShareDivider = null;
    target.mDelete = null;
  }
}
