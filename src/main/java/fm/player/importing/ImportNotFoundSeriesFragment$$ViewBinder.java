/*
 * Binds the not-found import fragment's annotated view fields from a layout source and connects
 * two buttons to fragment methods. bind looks up each field by id through the ButterKnife finder,
 * casting it to the field's type, and unbind sets the same fields back to null.
 */
package fm.player.importing;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Each findRequiredView call passes a description string that names the field, or the field and
 * the method, for the error raised when a view with that id is missing from the source.
 */
public class ImportNotFoundSeriesFragment$$ViewBinder<T extends fm.player.importing.ImportNotFoundSeriesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mProgressContainer = (android.view.View) finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    target.mList = (android.widget.ListView) finder.castView((View) finder.findRequiredView(source, android.R.id.list, "field 'mList'"), android.R.id.list, "field 'mList'");
    target.mEmpty = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'"), android.R.id.empty, "field 'mEmpty'");
    target.mSuggestionContainer = (android.view.View) finder.findRequiredView(source, R.id.suggestion, "field 'mSuggestionContainer'");
    View view;
    // The add-to-server view is looked up once and used twice: it is cast into mAddToServer, and
    // its click listener calls addFeedsToServer.
    view = (View) finder.findRequiredView(source, R.id.add_to_server, "field 'mAddToServer' and method 'addFeedsToServer'");
    target.mAddToServer = (android.widget.Button) finder.castView(view, R.id.add_to_server, "field 'mAddToServer'");
    // Butter Knife's debouncing listener forwards a click to doClick but drops further clicks that
    // arrive before it re-enables, so a quick double tap calls addFeedsToServer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.addFeedsToServer();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.suggest, "field 'mSuggest' and method 'suggest'");
    target.mSuggest = (android.widget.Button) finder.castView(view, R.id.suggest, "field 'mSuggest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.suggest();
      }
    });
    target.mAddingProgress = (android.view.View) finder.findRequiredView(source, R.id.adding_progress, "field 'mAddingProgress'");
    target.mMessage = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.message, "field 'mMessage'"), R.id.message, "field 'mMessage'");
  }

  /**
   * unbind nulls every field set in bind. The click listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.mProgressContainer = null;
    target.mList = null;
    target.mEmpty = null;
    target.mSuggestionContainer = null;
    target.mAddToServer = null;
    target.mSuggest = null;
    target.mAddingProgress = null;
    target.mMessage = null;
  }
}
