/*
 * Copies the pager and loading views into the activity's fields by id when bound, failing through
 * ButterKnife if either view is absent, and clears both fields on unbind so the activity stops
 * holding them.
 */
package fm.player.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class EpisodeDetailActivity$$ViewBinder<T extends fm.player.ui.EpisodeDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'"), R.id.pager, "field 'mViewPager'");
    target.mLoading = (View) finder.findRequiredView(source, R.id.progress_bar_loading_activity, "field 'mLoading'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mLoading = null;
  }
}
