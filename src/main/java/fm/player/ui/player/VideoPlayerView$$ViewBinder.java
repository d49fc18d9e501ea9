/*
 * Fills the video view's texture and aspect frame fields by id, failing with a message naming the
 * field if one is missing; unbind sets both fields back to null.
 */
package fm.player.ui.player;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class VideoPlayerView$$ViewBinder<T extends VideoPlayerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.surfaceView, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.surfaceView, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.aspect_frame, "field 'mAspectFrame'");
    target.mAspectFrame = finder.castView(view, R.id.aspect_frame, "field 'mAspectFrame'");
  }

  @Override public void unbind(T target) {
    target.mSurfaceView = null;
    target.mAspectFrame = null;
  }
}
