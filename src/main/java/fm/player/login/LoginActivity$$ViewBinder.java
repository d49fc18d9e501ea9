/*
 * Connects LoginActivity's annotated fields to the views of its inflated layout, and routes clicks
 * on four of those views to the activity's handler methods. bind looks up each view by id through
 * the Finder, casts it to the field's declared type and stores it on the target. unbind nulls the
 * same thirteen fields. bind must run after the layout has been set, because every lookup here is
 * a required one.
 */
package fm.player.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.common.SignInButton;

import fm.player.R;

/**
 * The generic bound T lets one binder serve LoginActivity and its subclasses. Fields and handler
 * methods are reached directly from this class, so the Java access rules mean none of them can be
 * private.
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the layout, so a layout missing any of these
   * views stops binding at that point. The quoted descriptions name the field or method in that
   * failure and in any failed cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_container, "field 'mToolbarContainer'");
    target.mToolbarContainer = finder.castView(view, R.id.toolbar_container, "field 'mToolbarContainer'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    // mHeader is declared as plain View, so it needs no cast.
    target.mHeader = view;
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.tilEmail, "field 'mTilEmail'");
    target.mTilEmail = finder.castView(view, R.id.tilEmail, "field 'mTilEmail'");
    view = finder.findRequiredView(source, R.id.email_username, "field 'mEmailUsername' and method 'emailClicked'");
    target.mEmailUsername = finder.castView(view, R.id.email_username, "field 'mEmailUsername'");
    // The listener goes on the view after the field is stored. DebouncingOnClickListener ignores a
    // click that arrives before it has re-enabled after passing one on, so a rapid double tap
    // calls emailClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.emailClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tilPassword, "field 'mTilPassword'");
    target.mTilPassword = finder.castView(view, R.id.tilPassword, "field 'mTilPassword'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.new_user, "field 'mNewUser'");
    target.mNewUser = finder.castView(view, R.id.new_user, "field 'mNewUser'");
    view = finder.findRequiredView(source, R.id.existing_user, "field 'mExistingUser'");
    target.mExistingUser = finder.castView(view, R.id.existing_user, "field 'mExistingUser'");
    view = finder.findRequiredView(source, R.id.signin, "field 'mSignin' and method 'signInClassic'");
    target.mSignin = finder.castView(view, R.id.signin, "field 'mSignin'");
    // Same pattern as the email field: a click on the sign-in button reaches signInClassic, which
    // picks sign-up or login from the radio buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.signInClassic();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password, "field 'mForgotPassword' and method 'forgotPassword'");
    target.mForgotPassword = finder.castView(view, R.id.forgot_password, "field 'mForgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.forgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.terms_privacy, "field 'mTermsPrivacy'");
    target.mTermsPrivacy = finder.castView(view, R.id.terms_privacy, "field 'mTermsPrivacy'");
    view = finder.findRequiredView(source, R.id.sign_in_google, "field 'mSignInButton' and method 'signInGoogle'");
    target.mSignInButton = finder.castView(view, R.id.sign_in_google, "field 'mSignInButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.signInGoogle();
      }
    });
  }

  /**
   * Clears exactly the fields that bind set. The click listeners attached in bind are not removed
   * here and keep their reference to target.
   */
  @Override public void unbind(T target) {
    target.mToolbarContainer = null;
    target.mHeader = null;
    target.mDescription = null;
    target.mTilEmail = null;
    target.mEmailUsername = null;
    target.mTilPassword = null;
    target.mPassword = null;
    target.mNewUser = null;
    target.mExistingUser = null;
    target.mSignin = null;
    target.mForgotPassword = null;
    target.mTermsPrivacy = null;
    target.mSignInButton = null;
  }
}
