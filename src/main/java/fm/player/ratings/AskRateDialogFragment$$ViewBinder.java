/*
 * Wires the views of the ask-rate layout into an AskRateDialogFragment. bind looks up each view by
 * id in source, stores it in the matching target field, and attaches click listeners that forward
 * to the fragment's handler methods. unbind clears the fields again. bind must run after the
 * layout is inflated and before the fragment touches these fields, as
 * AskRateDialogFragment.onCreateDialog does through ButterKnife.bind.
 */
package fm.player.ratings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class AskRateDialogFragment$$ViewBinder<T extends AskRateDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field or method from its description string
   * when the id is missing from source. Every id here must therefore exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view variable is reused for each lookup. The description strings only feed
    // error messages.
    view = finder.findRequiredView(source, R.id.rate_container, "field 'mRateContainer'");
    target.mRateContainer = view;
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    // castView casts the found view to the field's declared type, here ImageView.
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.rate_yes, "field 'mRateYes' and method 'rateYes'");
    target.mRateYes = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap doesn't call rateYes twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rateYes();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_yes_star, "field 'mRateYesStar'");
    target.mRateYesStar = view;
    view = finder.findRequiredView(source, R.id.rate_yes_text, "field 'mRateYesText'");
    target.mRateYesText = finder.castView(view, R.id.rate_yes_text, "field 'mRateYesText'");
    view = finder.findRequiredView(source, R.id.rate_no, "field 'mRateNo' and method 'rateNo'");
    // The field gets the TextView cast, and the listener is set on the same underlying view.
    target.mRateNo = finder.castView(view, R.id.rate_no, "field 'mRateNo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rateNo();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_already_rated, "field 'mRateAlreadyRated' and method 'rateAlready'");
    target.mRateAlreadyRated = finder.castView(view, R.id.rate_already_rated, "field 'mRateAlreadyRated'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rateAlready();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_already_rated_divider, "field 'mRateAlreadyRatedDivider'");
    target.mRateAlreadyRatedDivider = view;
    view = finder.findRequiredView(source, R.id.rate_no_follow_up_container, "field 'mFollowUpContainer'");
    target.mFollowUpContainer = view;
    view = finder.findRequiredView(source, R.id.custom_buttons_divider, "field 'mCustomButtonsDivider'");
    target.mCustomButtonsDivider = view;
    view = finder.findRequiredView(source, R.id.custom_buttons_container, "field 'mCustomButtonsContainer'");
    target.mCustomButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.standard_buttons_container, "field 'mStandardButtonsContainer'");
    target.mStandardButtonsContainer = view;
    // The standard yes and no buttons have no field. They only share the rateYes and rateNo
    // handlers with the custom buttons.
    view = finder.findRequiredView(source, R.id.rate_yes_standard, "method 'rateYes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rateYes();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_no_standard, "method 'rateNo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rateNo();
      }
    });
    // The three follow-up buttons are likewise bound only for their click handlers.
    view = finder.findRequiredView(source, R.id.rate_no_follow_up_help, "method 'followUpHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.followUpHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_no_follow_up_support, "method 'followUpSupport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.followUpSupport();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_no_follow_up_cancel, "method 'followUpCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.followUpCancel();
      }
    });
  }

  /**
   * Only the fields are cleared. The listeners stay on the views and still hold target.
   */
  @Override public void unbind(T target) {
    target.mRateContainer = null;
    target.mLogo = null;
    target.mRateYes = null;
    target.mRateYesStar = null;
    target.mRateYesText = null;
    target.mRateNo = null;
    target.mRateAlreadyRated = null;
    target.mRateAlreadyRatedDivider = null;
    target.mFollowUpContainer = null;
    target.mCustomButtonsDivider = null;
    target.mCustomButtonsContainer = null;
    target.mStandardButtonsContainer = null;
  }
}
