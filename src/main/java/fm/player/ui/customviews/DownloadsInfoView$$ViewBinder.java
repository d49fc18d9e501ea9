/*
 * Connects a DownloadsInfoView to the views in its inflated layout. bind looks up each required
 * view by id, stores it in the view's field, and routes clicks and touches to the view's handler
 * methods. unbind sets the stored view fields back to null.
 */
package fm.player.ui.customviews;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class DownloadsInfoView$$ViewBinder<T extends fm.player.ui.customviews.DownloadsInfoView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind if the id is missing from the layout, and the quoted text
    // names the field or method in that error. castView then converts the found View to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.queued, "field 'mQueued'");
    target.mQueued = finder.castView(view, R.id.queued, "field 'mQueued'");
    view = finder.findRequiredView(source, R.id.queued_container, "field 'mQueuedContainer' and method 'queued'");
    target.mQueuedContainer = view;
    // ButterKnife's DebouncingOnClickListener drops a repeat click that arrives before the first
    // one has been handled, so a double tap calls queued() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queued();
      }
    });
    view = finder.findRequiredView(source, R.id.episode_downloading_container, "field 'mDownloadingContainer'");
    target.mDownloadingContainer = view;
    view = finder.findRequiredView(source, R.id.download_errors_container, "field 'mDownloadErrorsContainer'");
    target.mDownloadErrorsContainer = view;
    view = finder.findRequiredView(source, R.id.error_text, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.error_text, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.swipe_view_group, "field 'mSwipeViewGroup'");
    target.mSwipeViewGroup = finder.castView(view, R.id.swipe_view_group, "field 'mSwipeViewGroup'");
    view = finder.findRequiredView(source, R.id.retry_all, "method 'retryFailedDownloads'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryFailedDownloads();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_all_with_error, "method 'deleteAllEpisodesWithError'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteAllEpisodesWithError();
      }
    });
    view = finder.findRequiredView(source, R.id.downloading_container_header, "method 'doNothing'");
    // The touch result is passed straight back from doNothing(), so whether the header consumes
    // the touch depends only on that method.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.doNothing();
      }
    });
  }

  /**
   * Only the field references are cleared here; the listeners set in bind are not removed from the
   * views.
   */
  @Override
  public void unbind(T target) {
    target.mQueued = null;
    target.mQueuedContainer = null;
    target.mDownloadingContainer = null;
    target.mDownloadErrorsContainer = null;
    target.mErrorText = null;
    target.mSwipeViewGroup = null;
  }
}
