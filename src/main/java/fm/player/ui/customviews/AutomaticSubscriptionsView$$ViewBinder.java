/*
 * Wires an AutomaticSubscriptionsView's views to its fields and click handlers, and clears those
 * fields again on unbind. bind looks up each id inside source through the finder and casts the
 * view where the field is narrower than View. For each of the three buttons it attaches a
 * debouncing click listener that forwards to a package-private method on the target. unbind only
 * nulls the six fields and leaves the listeners attached to the views.
 */
package fm.player.ui.customviews;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class AutomaticSubscriptionsView$$ViewBinder<T extends AutomaticSubscriptionsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every id used here must exist in the inflated card layout.
    view = finder.findRequiredView(source, R.id.subscriptions_automatic_keep_container, "field 'mKeepContainer'");
    target.mKeepContainer = view;
    view = finder.findRequiredView(source, R.id.subscriptions_automatic_downloads_container, "field 'mDownloadingContainer'");
    target.mDownloadingContainer = view;
    view = finder.findRequiredView(source, R.id.subscriptions_automatic_keep_no, "field 'mKeepDismiss' and method 'keepNo'");
    target.mKeepDismiss = finder.castView(view, R.id.subscriptions_automatic_keep_no, "field 'mKeepDismiss'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.keepNo();
      }
    });
    view = finder.findRequiredView(source, R.id.subscriptions_automatic_allow_downloading_no, "field 'mDownloadsDismiss' and method 'downloadingNo'");
    target.mDownloadsDismiss = finder.castView(view, R.id.subscriptions_automatic_allow_downloading_no, "field 'mDownloadsDismiss'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.downloadingNo();
      }
    });
    view = finder.findRequiredView(source, R.id.subscriptions_automatic_got_it, "field 'mGotIt' and method 'gotIt'");
    target.mGotIt = finder.castView(view, R.id.subscriptions_automatic_got_it, "field 'mGotIt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotIt();
      }
    });
    view = finder.findRequiredView(source, R.id.download_info_message, "field 'mDownloadInfoMessage'");
    target.mDownloadInfoMessage = finder.castView(view, R.id.download_info_message, "field 'mDownloadInfoMessage'");
  }

  /**
   * After this the target's view fields are null, so its handlers, which read those fields, must
   * not run until bind is called again.
   */
  @Override public void unbind(T target) {
    target.mKeepContainer = null;
    target.mDownloadingContainer = null;
    target.mKeepDismiss = null;
    target.mDownloadsDismiss = null;
    target.mGotIt = null;
    target.mDownloadInfoMessage = null;
  }
}
