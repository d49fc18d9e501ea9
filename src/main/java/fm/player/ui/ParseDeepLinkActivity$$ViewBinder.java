/*
 * Binds ParseDeepLinkActivity's progress bar, message text and retry button to its fields, and
 * makes the retry button call retry() on click; unbind clears all three fields. Every lookup is
 * required, so the layout must contain all three ids.
 */
package fm.player.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class ParseDeepLinkActivity$$ViewBinder<T extends ParseDeepLinkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mProgress = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar, "field 'mProgress'"), R.id.progress_bar, "field 'mProgress'");
    target.mMessage = finder.castView((View) finder.findRequiredView(source, R.id.text, "field 'mMessage'"), R.id.text, "field 'mMessage'");
    View view;
    // The retry view serves as both a field and a click source, so it is looked up once.
    view = (View) finder.findRequiredView(source, R.id.retry, "field 'mRetry' and method 'retry'");
    target.mRetry = finder.castView(view, R.id.retry, "field 'mRetry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.retry();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mProgress = null;
    target.mMessage = null;
    target.mRetry = null;
  }
}
