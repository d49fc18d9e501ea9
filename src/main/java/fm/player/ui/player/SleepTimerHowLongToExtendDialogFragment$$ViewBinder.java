/*
 * Fills the dialog fragment's three view fields from the inflated layout by id and casts each to
 * its field type; a missing id makes findRequiredView fail with a message naming the field. unbind
 * sets the same fields back to null.
 */
package fm.player.ui.player;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class SleepTimerHowLongToExtendDialogFragment$$ViewBinder<T extends SleepTimerHowLongToExtendDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input, "field 'mInput'");
    target.mInput = finder.castView(view, R.id.input, "field 'mInput'");
    view = finder.findRequiredView(source, R.id.focus_holder, "field 'mFocusHolder'");
    target.mFocusHolder = finder.castView(view, R.id.focus_holder, "field 'mFocusHolder'");
    view = finder.findRequiredView(source, R.id.units, "field 'mUnits'");
    target.mUnits = finder.castView(view, R.id.units, "field 'mUnits'");
  }

  @Override public void unbind(T target) {
    target.mInput = null;
    target.mFocusHolder = null;
    target.mUnits = null;
  }
}
