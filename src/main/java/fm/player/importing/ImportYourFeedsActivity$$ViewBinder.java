/*
 * Binds the import activity's pager and sliding-tab fields from its layout, failing with the field
 * name if a view is missing, and nulls both fields on unbind.
 */
package fm.player.importing;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class ImportYourFeedsActivity$$ViewBinder<T extends fm.player.importing.ImportYourFeedsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mPager = (android.support.v4.view.ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mPager'"), R.id.pager, "field 'mPager'");
    target.mSlidingTabLayout = (fm.player.ui.customviews.SlidingTabLayout) finder.castView((View) finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'"), R.id.sliding_tabs, "field 'mSlidingTabLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mPager = null;
    target.mSlidingTabLayout = null;
  }
}
