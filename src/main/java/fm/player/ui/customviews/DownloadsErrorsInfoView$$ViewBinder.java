/*
 * Binding code for DownloadsErrorsInfoView. It looks up the header's two titles, the divider and
 * the two action views in the inflated layout and stores them in the target's package-private
 * fields. It also sends clicks on the two actions to target.retry() and
 * target.deleteAllEpisodesWithError(). unbind clears the stored references again.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class DownloadsErrorsInfoView$$ViewBinder<T extends fm.player.ui.customviews.DownloadsErrorsInfoView> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the inflated layout. The description string only
    // labels that error.
    view = finder.findRequiredView(source, R.id.expandable_header_title, "field 'mText'");
    target.mText = finder.castView(view, R.id.expandable_header_title, "field 'mText'");
    view = finder.findRequiredView(source, R.id.expandable_header_title_2, "field 'mText2'");
    target.mText2 = finder.castView(view, R.id.expandable_header_title_2, "field 'mText2'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    // The divider is a plain View, so it is stored without a cast.
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.retry_all, "field 'mRetry' and method 'retry'");
    target.mRetry = finder.castView(view, R.id.retry_all, "field 'mRetry'");
    // The debouncing listener ignores taps that arrive before its pending re-enable runs, so a
    // quick double tap calls retry() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.retry();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_all_with_error, "field 'mDeleteAllWithError' and method 'deleteAllEpisodesWithError'");
    target.mDeleteAllWithError = finder.castView(view, R.id.delete_all_with_error, "field 'mDeleteAllWithError'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0) {
        target.deleteAllEpisodesWithError();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mText = null;
    target.mText2 = null;
    target.mDivider = null;
    target.mRetry = null;
    target.mDeleteAllWithError = null;
  }
}
