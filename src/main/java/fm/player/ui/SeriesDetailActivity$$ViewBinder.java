/*
 * Attaches the series detail screen's views to its fields and click handlers. bind looks up each
 * view by id in the given source and stops with an error when one is missing. It converts the
 * pager view to ViewPager and gives the two edge areas debounced click listeners that call the
 * activity's empty handlers. unbind clears only the two view fields, and the listeners stay on
 * their views.
 */
package fm.player.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SeriesDetailActivity$$ViewBinder<T extends fm.player.ui.SeriesDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar_loading_activity, "field 'mProgressBarLoading'");
    target.mProgressBarLoading = view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    // castView converts the found view to ViewPager before the field is set, and it uses the same
    // description text as the lookup.
    target.mViewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.left_ignore_touch_area, "method 'ignoreLeftTouch'");
    // DebouncingOnClickListener passes at most one click through in a short window, so fast
    // repeated taps on an edge area call the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.ignoreLeftTouch();
        }
      });
    view = finder.findRequiredView(source, R.id.right_ignore_touch_area, "method 'ignoreRightTouch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.ignoreRightTouch();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mProgressBarLoading = null;
    target.mViewPager = null;
  }
}
