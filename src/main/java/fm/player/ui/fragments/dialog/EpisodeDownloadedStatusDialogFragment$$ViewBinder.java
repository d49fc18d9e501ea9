/*
 * Wires the downloaded-status dialog's layout to its fragment. bind looks up the path and
 * downloaded-time text views and stores them in the target's fields, then routes taps on the
 * delete and re-download views to the target's methods through debouncing listeners. unbind clears
 * only the two view fields; the click listeners stay on the views.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class EpisodeDownloadedStatusDialogFragment$$ViewBinder<T extends fm.player.ui.fragments.dialog.EpisodeDownloadedStatusDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.episode_path, "field 'mEpisodePath'");
    target.mEpisodePath = finder.castView(view, R.id.episode_path, "field 'mEpisodePath'");
    view = finder.findRequiredView(source, R.id.episode_downloaded_time, "field 'mEpisodeDownloadedTime'");
    target.mEpisodeDownloadedTime = finder.castView(view, R.id.episode_downloaded_time, "field 'mEpisodeDownloadedTime'");
    view = finder.findRequiredView(source, R.id.delete_this_episode, "method 'deleteEpisode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteEpisode();
      }
    });
    view = finder.findRequiredView(source, R.id.redownload, "method 'reDownloadEpisode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reDownloadEpisode();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEpisodePath = null;
    target.mEpisodeDownloadedTime = null;
  }
}
