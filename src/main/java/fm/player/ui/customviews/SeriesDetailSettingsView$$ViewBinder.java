/*
 * Wires the inflated settings layout into a SeriesDetailSettingsView. bind looks up each view by
 * id and stores it in the matching target field, casting where the field type is narrower than
 * View. It also attaches click listeners that forward to the target's handler methods, and finally
 * copies four string resources into the target. unbind clears the view fields again so the target
 * no longer holds the views; the string fields and the listeners already set on the views are left
 * in place. bind must run before the target uses any of these fields.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * The type bound T lets one binder serve SeriesDetailSettingsView and any subclass, with each
 * handler called on the concrete target.
 */
public class SeriesDetailSettingsView$$ViewBinder<T extends SeriesDetailSettingsView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root the views are searched in, and finder decides how that root is searched and
   * where its Context comes from. Each required lookup throws, naming the field or method, if its
   * id is absent, so a layout missing any of these ids cannot be bound at all.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument only describes the binding, for the error message raised when the lookup
    // or cast fails.
    view = finder.findRequiredView(source, R.id.notifications_on_off, "field 'mNotificationsOnOff'");
    target.mNotificationsOnOff = finder.castView(view, R.id.notifications_on_off, "field 'mNotificationsOnOff'");
    view = finder.findRequiredView(source, R.id.notifications_on_off_value, "field 'mNotificationsOnOffValue'");
    target.mNotificationsOnOffValue = finder.castView(view, R.id.notifications_on_off_value, "field 'mNotificationsOnOffValue'");
    view = finder.findRequiredView(source, R.id.series_downloads_limit_row, "field 'mDownloadLimitRow' and method 'openDownloadLimitSetting'");
    // Plain View fields need no cast, so the found view is assigned directly.
    target.mDownloadLimitRow = view;
    // The debouncing listener ignores clicks that follow too closely on the previous one, so a
    // fast double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openDownloadLimitSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.series_downloads_divider, "field 'mDownloadDivider'");
    target.mDownloadDivider = view;
    view = finder.findRequiredView(source, R.id.series_downloads_order_row, "field 'mDownloadOrderRow' and method 'openDownloadOrderSetting'");
    target.mDownloadOrderRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openDownloadOrderSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.series_downloads_limit_title, "field 'mSeriesDownloadLimitTitle'");
    target.mSeriesDownloadLimitTitle = finder.castView(view, R.id.series_downloads_limit_title, "field 'mSeriesDownloadLimitTitle'");
    view = finder.findRequiredView(source, R.id.series_downloads_limit_value, "field 'mSeriesDownloadLimitValue'");
    target.mSeriesDownloadLimitValue = finder.castView(view, R.id.series_downloads_limit_value, "field 'mSeriesDownloadLimitValue'");
    view = finder.findRequiredView(source, R.id.series_downloads_order_value, "field 'mSeriesDownloadOrderValue'");
    target.mSeriesDownloadOrderValue = finder.castView(view, R.id.series_downloads_order_value, "field 'mSeriesDownloadOrderValue'");
    view = finder.findRequiredView(source, R.id.per_series_downloads_disabled, "field 'mPerSeriesDownloadsDisabled' and method 'openDownloadSettings'");
    target.mPerSeriesDownloadsDisabled = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openDownloadSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.episodes_sort_order_value, "field 'mEpisodesSortOrderValue'");
    target.mEpisodesSortOrderValue = finder.castView(view, R.id.episodes_sort_order_value, "field 'mEpisodesSortOrderValue'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.series_downloads_divider_top, "field 'mDownloadsSectionDividerTop'");
    target.mDownloadsSectionDividerTop = view;
    view = finder.findRequiredView(source, R.id.series_display_and_notifications_divider_top, "field 'mDisplayNotificationSectionDividerTop'");
    target.mDisplayNotificationSectionDividerTop = view;
    view = finder.findRequiredView(source, R.id.rank_row_divider, "field 'mRankRowDivider'");
    target.mRankRowDivider = view;
    view = finder.findRequiredView(source, R.id.rank_row, "field 'mRankRow' and method 'rankDialog'");
    target.mRankRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rankDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.rank_value, "field 'mRankValue'");
    target.mRankValue = finder.castView(view, R.id.rank_value, "field 'mRankValue'");
    // These two rows are bound only for their clicks; the target has no field for them, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.notifications_on_off_container, "method 'notificationsOnOffClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.notificationsOnOffClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.episodes_sort_order_row, "method 'showSortOrderDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSortOrderDialog();
      }
    });
    // Strings are read from the source's Context only after every view lookup has succeeded; a
    // failed lookup above aborts before these fields are set.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mStringOn = res.getString(R.string.checkbox_value_on);
    target.mStringOff = res.getString(R.string.checkbox_value_off);
    target.mDisplayAndNotificationsTitle = res.getString(R.string.settings_series_display_and_notifications);
    target.mDisplayTitle = res.getString(R.string.settings_series_display);
  }

  /**
   * Nulls the sixteen view fields; mStringOn, mStringOff and the two title strings keep their
   * values after unbinding.
   */
  @Override public void unbind(T target) {
    target.mNotificationsOnOff = null;
    target.mNotificationsOnOffValue = null;
    target.mDownloadLimitRow = null;
    target.mDownloadDivider = null;
    target.mDownloadOrderRow = null;
    target.mSeriesDownloadLimitTitle = null;
    target.mSeriesDownloadLimitValue = null;
    target.mSeriesDownloadOrderValue = null;
    target.mPerSeriesDownloadsDisabled = null;
    target.mEpisodesSortOrderValue = null;
    target.mContainer = null;
    target.mDownloadsSectionDividerTop = null;
    target.mDisplayNotificationSectionDividerTop = null;
    target.mRankRowDivider = null;
    target.mRankRow = null;
    target.mRankValue = null;
  }
}
