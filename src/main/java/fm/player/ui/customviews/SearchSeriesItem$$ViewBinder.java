/*
 * Connects a SearchSeriesItem to its inflated layout. bind looks up each view by id in source,
 * stores it in the matching field, and attaches click and long-click listeners that call the
 * item's package-private handlers. unbind clears those fields again. Required lookups must
 * succeed, while optional lookups can leave a field null, so code that uses those fields has to
 * handle null.
 */
package fm.player.ui.customviews;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SearchSeriesItem$$ViewBinder<T extends SearchSeriesItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description in its message when the id is missing from
    // source; findOptionalView returns null instead, and the later cast leaves the field null.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findOptionalView(source, R.id.series_feed, null);
    target.mSeriesFeed = finder.castView(view, R.id.series_feed, "field 'mSeriesFeed'");
    view = finder.findOptionalView(source, R.id.subscribers_count, null);
    target.mSubscribers = finder.castView(view, R.id.subscribers_count, "field 'mSubscribers'");
    view = finder.findOptionalView(source, R.id.time_ago, null);
    target.mTimeAgo = finder.castView(view, R.id.time_ago, "field 'mTimeAgo'");
    view = finder.findOptionalView(source, R.id.average_duration_and_release_interval, null);
    target.mAverageDurationAndReleaseInterval = finder.castView(view, R.id.average_duration_and_release_interval, "field 'mAverageDurationAndReleaseInterval'");
    // This one view carries both the field and two handlers, so the click and long-click listeners
    // below are attached to the same button.
    view = finder.findRequiredView(source, R.id.subscribe_unsubscribe, "field 'mSubscribeUnsubscribe', method 'subscribeUnsubscribe', and method 'subscribeLongAction'");
    target.mSubscribeUnsubscribe = finder.castView(view, R.id.subscribe_unsubscribe, "field 'mSubscribeUnsubscribe'");
    // DebouncingOnClickListener drops a repeated click that arrives before its reset, so a quick
    // double tap runs the subscribe toggle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.subscribeUnsubscribe();
      }
    });
    // The handler's result is returned directly; subscribeLongAction always returns true, so the
    // long press is consumed and no click fires after it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.subscribeLongAction();
      }
    });
    view = finder.findRequiredView(source, R.id.icon_series, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.icon_series, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.item, "field 'mItem' and method 'openSeries'");
    // The root item is kept as a plain View, so no cast is needed.
    target.mItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSeries();
      }
    });
    view = finder.findRequiredView(source, R.id.series_description, "field 'mSeriesDescription' and method 'openSeriesWithDescription'");
    target.mSeriesDescription = finder.castView(view, R.id.series_description, "field 'mSeriesDescription'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSeriesWithDescription();
      }
    });
    view = finder.findOptionalView(source, R.id.subscribe_unsubscribe_checkbox, null);
    target.mSubscribeUnsibscribeCheckBox = finder.castView(view, R.id.subscribe_unsubscribe_checkbox, "field 'mSubscribeUnsibscribeCheckBox'");
    view = finder.findOptionalView(source, R.id.subscribe_unsubscribe_checkbox_container, null);
    target.mSubscribeUnsibscribeCheckBoxContainer = view;
    // Only this optional view receives a listener, so it alone needs a null check; the other
    // optional views are only assigned.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.subscribeUnsubscribeCheckbox();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.tag, null);
    target.mTag = finder.castView(view, R.id.tag, "field 'mTag'");
  }

  /**
   * Sets every field filled by bind back to null, optional ones included; the listeners stay
   * attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mSeriesFeed = null;
    target.mSubscribers = null;
    target.mTimeAgo = null;
    target.mAverageDurationAndReleaseInterval = null;
    target.mSubscribeUnsubscribe = null;
    target.mIcon = null;
    target.mItem = null;
    target.mSeriesDescription = null;
    target.mSubscribeUnsibscribeCheckBox = null;
    target.mSubscribeUnsibscribeCheckBoxContainer = null;
    target.mTag = null;
  }
}
