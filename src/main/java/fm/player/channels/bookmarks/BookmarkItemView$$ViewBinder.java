/*
 * Binds the five child views of a BookmarkItemView to its fields by id and clears them again. bind
 * looks each view up through the Finder, throwing if a required id is missing, and casts it to the
 * field's type; unbind sets every bound field back to null.
 */
package fm.player.channels.bookmarks;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class BookmarkItemView$$ViewBinder<T extends BookmarkItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment, "field 'mComment'");
    target.mComment = finder.castView(view, R.id.comment, "field 'mComment'");
    view = finder.findRequiredView(source, R.id.start, "field 'mStart'");
    target.mStart = finder.castView(view, R.id.start, "field 'mStart'");
    view = finder.findRequiredView(source, R.id.finish, "field 'mFinish'");
    target.mFinish = finder.castView(view, R.id.finish, "field 'mFinish'");
    view = finder.findRequiredView(source, R.id.dash, "field 'mDash'");
    target.mDash = finder.castView(view, R.id.dash, "field 'mDash'");
    view = finder.findRequiredView(source, R.id.play_pause_button, "field 'mPlayPauseButton'");
    target.mPlayPauseButton = finder.castView(view, R.id.play_pause_button, "field 'mPlayPauseButton'");
  }

  @Override public void unbind(T target) {
    // Clearing each field releases the view references once the target is unbound.
    target.mComment = null;
    target.mStart = null;
    target.mFinish = null;
    target.mDash = null;
    target.mPlayPauseButton = null;
  }
}
