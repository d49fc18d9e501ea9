/*
 * Connects the bookmarks dialog layout to a BookmarksDialogFragment. bind looks up each view by id
 * in source, casts it where the field has a narrower type than View, and stores it in the target's
 * package-visible field. It also attaches click listeners to four views that call the fragment's
 * edit and delete methods. unbind clears only the stored fields, so a target must be bound again
 * before those fields are read.
 */
package fm.player.channels.bookmarks;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class BookmarksDialogFragment$$ViewBinder<T extends fm.player.channels.bookmarks.BookmarksDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error that quotes the given field or method description when
   * the id is absent from source, so every id used here must exist in the inflated layout. The
   * single local view is reused for each lookup in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, fm.player.R.id.bookmarks, "field 'mBookmarksView'");
    target.mBookmarksView = finder.castView(view, fm.player.R.id.bookmarks, "field 'mBookmarksView'");
    view = finder.findRequiredView(source, fm.player.R.id.info_container, "field 'mInfoContainer'");
    // info_container is stored as a plain View, so no cast is needed.
    target.mInfoContainer = view;
    view = finder.findRequiredView(source, fm.player.R.id.start_value, "field 'mStartValue'");
    target.mStartValue = finder.castView(view, fm.player.R.id.start_value, "field 'mStartValue'");
    // finish_row is both stored and clickable, which is why its description names the field and
    // the editFinish method together.
    view = finder.findRequiredView(source, fm.player.R.id.finish_row, "field 'mFinishRow' and method 'editFinish'");
    target.mFinishRow = view;
    // DebouncingOnClickListener forwards to doClick and suppresses rapid repeat clicks, so a
    // double tap on the row runs editFinish once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.editFinish();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.finish_value, "field 'mFinishValue'");
    target.mFinishValue = finder.castView(view, fm.player.R.id.finish_value, "field 'mFinishValue'");
    view = finder.findRequiredView(source, fm.player.R.id.comment_value, "field 'mCommentValue'");
    target.mCommentValue = finder.castView(view, fm.player.R.id.comment_value, "field 'mCommentValue'");
    view = finder.findRequiredView(source, fm.player.R.id.edit_container, "field 'mEditContainer'");
    target.mEditContainer = view;
    view = finder.findRequiredView(source, fm.player.R.id.start_input, "field 'mStartInput'");
    target.mStartInput = finder.castView(view, fm.player.R.id.start_input, "field 'mStartInput'");
    view = finder.findRequiredView(source, fm.player.R.id.finish_input, "field 'mFinishInput'");
    target.mFinishInput = finder.castView(view, fm.player.R.id.finish_input, "field 'mFinishInput'");
    view = finder.findRequiredView(source, fm.player.R.id.comment, "field 'mCommentInput'");
    target.mCommentInput = finder.castView(view, fm.player.R.id.comment, "field 'mCommentInput'");
    view = finder.findRequiredView(source, fm.player.R.id.error_text, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, fm.player.R.id.error_text, "field 'mErrorText'");
    // start_row, comment_row and delete are looked up only to attach listeners. The fragment keeps
    // no field for them, so unbind has nothing to clear for these three.
    view = finder.findRequiredView(source, fm.player.R.id.start_row, "method 'editStart'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.editStart();
        }
      });
    // Calls editCommment exactly as it is spelled on the fragment, so renaming that method means
    // changing this call too.
    view = finder.findRequiredView(source, fm.player.R.id.comment_row, "method 'editCommment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.editCommment();
        }
      });
    view = finder.findRequiredView(source, fm.player.R.id.delete, "method 'deleteBookmark'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.deleteBookmark();
        }
      });
  }

  /**
   * Nulls the same eleven fields that bind assigns, leaving the listeners on the views in place.
   */
  @Override public void unbind(T target) {
    target.mBookmarksView = null;
    target.mInfoContainer = null;
    target.mStartValue = null;
    target.mFinishRow = null;
    target.mFinishValue = null;
    target.mCommentValue = null;
    target.mEditContainer = null;
    target.mStartInput = null;
    target.mFinishInput = null;
    target.mCommentInput = null;
    target.mErrorText = null;
  }
}
