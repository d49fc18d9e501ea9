/*
 * Connects a BillingActivity to its layout. Each of nine fields is looked up by resource id, cast
 * to the field's declared type where that is TextView or AppCompatButton, and assigned directly
 * into the activity's package-visible fields. The two subscribe buttons also get click listeners
 * that call back into the activity's subscribe methods. unbind clears the same nine fields so the
 * activity stops referencing the views.
 */
package fm.player.premium;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class BillingActivity$$ViewBinder<T extends BillingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent from the layout. The
    // quoted text names the field in that error, so keep it in step if a field is renamed.
    view = finder.findRequiredView(source, R.id.gold_button_container, "field 'mGoldButtonContainer'");
    target.mGoldButtonContainer = view;
    view = finder.findRequiredView(source, R.id.gold_plan_price, "field 'mGoldPlanPrice'");
    target.mGoldPlanPrice = finder.castView(view, R.id.gold_plan_price, "field 'mGoldPlanPrice'");
    view = finder.findRequiredView(source, R.id.subscribe_gold_plan_yearly, "field 'mSubscribeGoldPlanYearly' and method 'subscribeGoldPlanYearly'");
    target.mSubscribeGoldPlanYearly = finder.castView(view, R.id.subscribe_gold_plan_yearly, "field 'mSubscribeGoldPlanYearly'");
    // The debouncing listener drops a tap that arrives before the previous one has been handled,
    // so a quick double tap starts a single purchase request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.subscribeGoldPlanYearly();
      }
    });
    view = finder.findRequiredView(source, R.id.gold_active, "field 'mGoldActive'");
    target.mGoldActive = view;
    view = finder.findRequiredView(source, R.id.gold_divider, "field 'mGoldDivider'");
    target.mGoldDivider = view;
    view = finder.findRequiredView(source, R.id.platinum_button_container, "field 'mPlatinumButtonContainer'");
    target.mPlatinumButtonContainer = view;
    view = finder.findRequiredView(source, R.id.platinum_plan_price, "field 'mPlatinumPlanPrice'");
    target.mPlatinumPlanPrice = finder.castView(view, R.id.platinum_plan_price, "field 'mPlatinumPlanPrice'");
    view = finder.findRequiredView(source, R.id.subscribe_platinum_plan_yearly, "field 'mSubscribePlatinumPlanYearly' and method 'subscribePlatinumPlanYearly'");
    target.mSubscribePlatinumPlanYearly = finder.castView(view, R.id.subscribe_platinum_plan_yearly, "field 'mSubscribePlatinumPlanYearly'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.subscribePlatinumPlanYearly();
      }
    });
    view = finder.findRequiredView(source, R.id.platinum_active, "field 'mPlatinumActive'");
    target.mPlatinumActive = view;
  }

  /**
   * Must null exactly the fields that bind assigned. A field added to bind but left out here keeps
   * its view referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.mGoldButtonContainer = null;
    target.mGoldPlanPrice = null;
    target.mSubscribeGoldPlanYearly = null;
    target.mGoldActive = null;
    target.mGoldDivider = null;
    target.mPlatinumButtonContainer = null;
    target.mPlatinumPlanPrice = null;
    target.mSubscribePlatinumPlanYearly = null;
    target.mPlatinumActive = null;
  }
}
