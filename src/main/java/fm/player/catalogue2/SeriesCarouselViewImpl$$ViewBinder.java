/*
 * Connects the series carousel's layout children to the target's fields by resource id, casting
 * each found view to the field's type. It also routes taps on the retry control to the target's
 * retry method through a debouncing listener. bind has to run before the target touches any bound
 * field; the carousel does this at the start of its onFinishInflate. unbind clears the nine stored
 * fields so the target stops holding its views.
 */
package fm.player.catalogue2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SeriesCarouselViewImpl$$ViewBinder<T extends SeriesCarouselViewImpl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each description string names the field or method and
    // goes into the error raised when a required id is missing from the layout.
    View view;
    view = finder.findRequiredView(source, R.id.carousel_series_container, "field 'mCarouselContainer'");
    target.mCarouselContainer = finder.castView(view, R.id.carousel_series_container, "field 'mCarouselContainer'");
    view = finder.findRequiredView(source, R.id.load_error_container, "field 'mLoadErrorContainer'");
    target.mLoadErrorContainer = finder.castView(view, R.id.load_error_container, "field 'mLoadErrorContainer'");
    view = finder.findRequiredView(source, R.id.error_container, "field 'mErrorContainer'");
    target.mErrorContainer = finder.castView(view, R.id.error_container, "field 'mErrorContainer'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.show_all_container, "field 'mMoreContainer'");
    target.mMoreContainer = finder.castView(view, R.id.show_all_container, "field 'mMoreContainer'");
    view = finder.findRequiredView(source, R.id.show_all_title, "field 'mCarouselTitle'");
    target.mCarouselTitle = finder.castView(view, R.id.show_all_title, "field 'mCarouselTitle'");
    view = finder.findRequiredView(source, R.id.more_button, "field 'mMoreButton'");
    target.mMoreButton = finder.castView(view, R.id.more_button, "field 'mMoreButton'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.show_all_title_container, "field 'mCarouselTitleContainer'");
    target.mCarouselTitleContainer = finder.castView(view, R.id.show_all_title_container, "field 'mCarouselTitleContainer'");
    // The retry view is not kept in a field. It is looked up only so the click listener can be
    // attached to it.
    view = finder.findRequiredView(source, R.id.error_retry, "method 'retry'");
    // The debouncing base class filters rapid repeat taps before doClick runs, so one burst of
    // taps leads to a single retry call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clickedView
        ) {
          target.retry();
        }
      });
  }

  /**
   * Only the stored fields are nulled here. The click listener set in bind stays attached to the
   * retry view.
   */
  @Override
  public void unbind(T target) {
    target.mCarouselContainer = null;
    target.mLoadErrorContainer = null;
    target.mErrorContainer = null;
    target.mLoading = null;
    target.mMoreContainer = null;
    target.mCarouselTitle = null;
    target.mMoreButton = null;
    target.mScrollView = null;
    target.mCarouselTitleContainer = null;
  }
}
