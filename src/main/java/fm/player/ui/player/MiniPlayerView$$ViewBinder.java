/*
 * Finds the required view_pager child in the source and assigns it to MiniPlayerView.mViewPager,
 * which unbind sets back to null.
 */
package fm.player.ui.player;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class MiniPlayerView$$ViewBinder<T extends fm.player.ui.player.MiniPlayerView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
  }
}
