/*
 * Butter Knife binder for LoginPromptDialogFragment. bind looks up the two signup views into the
 * fragment's fields and attaches click listeners that call signUp, guest and signInGoogle. unbind
 * clears only the two view fields.
 */
package fm.player.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

// Generated code from Butter Knife. Do not modify!
public class LoginPromptDialogFragment$$ViewBinder<T extends LoginPromptDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binding fails when an id is missing from the inflated layout, and the error names the field
    // or method from the description string.
    view = finder.findRequiredView(source, R.id.signup_title, "field 'mSignupTitle'");
    target.mSignupTitle = view;
    view = finder.findRequiredView(source, R.id.signup_description, "field 'mSignupDescription'");
    target.mSignupDescription = view;
    view = finder.findRequiredView(source, R.id.sign_up, "method 'signUp'");
    // The debouncing listener drops rapid repeated taps, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    view = finder.findRequiredView(source, R.id.guest, "method 'guest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guest();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in_google, "method 'signInGoogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInGoogle();
      }
    });
  }

  /**
   * The click listeners stay attached to their views; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.mSignupTitle = null;
    target.mSignupDescription = null;
  }
}
