/*
 * Binds the downloads header's child views to fields of the target view by resource id, and
 * attaches the click and long-click handlers that call the target's methods. bind walks the ids in
 * a fixed order: it looks up each view under source, casts it to the field's declared type and
 * stores it on target. It must run after the header layout has been inflated into source. unbind
 * later clears the same field references.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class DownloadsDownloadedInfoView$$ViewBinder<T extends fm.player.ui.customviews.DownloadsDownloadedInfoView> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local variable is reused for every lookup, so each listener must be attached right
   * after its own lookup and before the variable is overwritten by the next one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source. The quoted text names the field so
    // that the failure message says which binding broke.
    view = finder.findRequiredView(source, R.id.tab_downloads_all, "field 'mTabDownloadsAll'");
    target.mTabDownloadsAll = finder.castView(view, R.id.tab_downloads_all, "field 'mTabDownloadsAll'");
    view = finder.findRequiredView(source, R.id.tab_downloads_manual, "field 'mTabDownloadsManual'");
    target.mTabDownloadsManual = finder.castView(view, R.id.tab_downloads_manual, "field 'mTabDownloadsManual'");
    view = finder.findRequiredView(source, R.id.tab_downloads_subscriptions, "field 'mTabDownloadsSubscriptions'");
    target.mTabDownloadsSubscriptions = finder.castView(view, R.id.tab_downloads_subscriptions, "field 'mTabDownloadsSubscriptions'");
    view = finder.findRequiredView(source, R.id.tab_downloads_play_later, "field 'mTabDownloadsPlayLater'");
    target.mTabDownloadsPlayLater = finder.castView(view, R.id.tab_downloads_play_later, "field 'mTabDownloadsPlayLater'");
    // The description names both the field and the method because this view also gets a long-click
    // listener below.
    view = finder.findRequiredView(source, R.id.delete_downloads_button, "field 'mDeleteDownloadsButton' and method 'deleteButtonContentDescription'");
    target.mDeleteDownloadsButton = finder.castView(view, R.id.delete_downloads_button, "field 'mDeleteDownloadsButton'");
    // Returning the target's result tells Android whether the long press was consumed. A true
    // result stops a normal click from also firing.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.deleteButtonContentDescription();
      }
    });
    // This one view carries both a field binding and two handlers, so both listeners below are
    // attached to it.
    view = finder.findRequiredView(source, R.id.expandable_header_title, "field 'mText', method 'showSpaceSaverInfo', and method 'showSpaceSaverInfoContentDescription'");
    target.mText = finder.castView(view, R.id.expandable_header_title, "field 'mText'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps open
    // the space saver info only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showSpaceSaverInfo();
        }
      });
    // The long press on the same header text shows the button's description instead of opening the
    // dialog.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.showSpaceSaverInfoContentDescription();
      }
    });
    // The three empty-state views are looked up but get no listeners, because their visibility is
    // driven only by the target's own code.
    view = finder.findRequiredView(source, R.id.no_downloads_manual, "field 'mNoDownloadsManual'");
    target.mNoDownloadsManual = finder.castView(view, R.id.no_downloads_manual, "field 'mNoDownloadsManual'");
    view = finder.findRequiredView(source, R.id.no_downloads_subscriptions, "field 'mNoDownloadsSubscriptions'");
    target.mNoDownloadsSubscriptions = finder.castView(view, R.id.no_downloads_subscriptions, "field 'mNoDownloadsSubscriptions'");
    view = finder.findRequiredView(source, R.id.no_downloads_play_later, "field 'mNoDownloadsPlayLater'");
    target.mNoDownloadsPlayLater = finder.castView(view, R.id.no_downloads_play_later, "field 'mNoDownloadsPlayLater'");
    view = finder.findRequiredView(source, R.id.played_episodes_not_displayed_info, "field 'mPlayedEpisodesNotDisplayedInfo'");
    target.mPlayedEpisodesNotDisplayedInfo = finder.castView(view, R.id.played_episodes_not_displayed_info, "field 'mPlayedEpisodesNotDisplayedInfo'");
    view = finder.findRequiredView(source, R.id.stats_row, "field 'mStatsRow'");
    target.mStatsRow = finder.castView(view, R.id.stats_row, "field 'mStatsRow'");
    view = finder.findRequiredView(source, R.id.tab_downloads_all_title, "field 'mTabDownloadsAllTextView'");
    target.mTabDownloadsAllTextView = finder.castView(view, R.id.tab_downloads_all_title, "field 'mTabDownloadsAllTextView'");
    view = finder.findRequiredView(source, R.id.tab_downloads_manual_title, "field 'mTabDownloadsManualTextView'");
    target.mTabDownloadsManualTextView = finder.castView(view, R.id.tab_downloads_manual_title, "field 'mTabDownloadsManualTextView'");
    view = finder.findRequiredView(source, R.id.tab_downloads_subscriptions_title, "field 'mTabDownloadsSubscriptionsTextView'");
    target.mTabDownloadsSubscriptionsTextView = finder.castView(view, R.id.tab_downloads_subscriptions_title, "field 'mTabDownloadsSubscriptionsTextView'");
    view = finder.findRequiredView(source, R.id.tab_downloads_play_later_tile, "field 'mTabDownloadsPlayLaterTextView'");
    target.mTabDownloadsPlayLaterTextView = finder.castView(view, R.id.tab_downloads_play_later_tile, "field 'mTabDownloadsPlayLaterTextView'");
  }

  /**
   * Clears only the fifteen field references set in bind. The target must not touch these fields
   * after this call until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mTabDownloadsAll = null;
    target.mTabDownloadsManual = null;
    target.mTabDownloadsSubscriptions = null;
    target.mTabDownloadsPlayLater = null;
    target.mDeleteDownloadsButton = null;
    target.mText = null;
    target.mNoDownloadsManual = null;
    target.mNoDownloadsSubscriptions = null;
    target.mNoDownloadsPlayLater = null;
    target.mPlayedEpisodesNotDisplayedInfo = null;
    target.mStatsRow = null;
    target.mTabDownloadsAllTextView = null;
    target.mTabDownloadsManualTextView = null;
    target.mTabDownloadsSubscriptionsTextView = null;
    target.mTabDownloadsPlayLaterTextView = null;
  }
}
