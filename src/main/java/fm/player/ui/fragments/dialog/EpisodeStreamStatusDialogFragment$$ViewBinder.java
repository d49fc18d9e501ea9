/*
 * Hooks the stream-status dialog's download-now view to the fragment's downloadNow through a
 * debouncing listener, so taps after the first in the same frame are ignored. Nothing is stored on
 * the fragment, so unbind is empty.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class EpisodeStreamStatusDialogFragment$$ViewBinder<T extends fm.player.ui.fragments.dialog.EpisodeStreamStatusDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_now, "method 'downloadNow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadNow();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
