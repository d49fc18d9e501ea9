/*
 * Finds the required input and value views by id in source, casts them into the target's mInput
 * and mValue, and unbind sets both back to null; findRequiredView fails for a missing id with the
 * field named in its message.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class InputTimeView$$ViewBinder<T extends fm.player.ui.customviews.InputTimeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input, "field 'mInput'");
    target.mInput = (EditText) finder.castView(view, R.id.input, "field 'mInput'");
    view = finder.findRequiredView(source, R.id.value, "field 'mValue'");
    target.mValue = (TextView) finder.castView(view, R.id.value, "field 'mValue'");
  }

  @Override public void unbind(T target) {
    target.mInput = null;
    target.mValue = null;
  }
}
