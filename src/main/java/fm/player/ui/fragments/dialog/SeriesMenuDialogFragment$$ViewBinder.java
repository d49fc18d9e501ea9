/*
 * Wires the series menu dialog's inflated layout to its fragment. bind looks up each required view
 * by id, stores the title, subscribe, unsubscribe and share views in the fragment's fields, and
 * routes clicks on the four action views to the matching fragment methods. unbind clears the
 * stored fields so the fragment no longer holds the views.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SeriesMenuDialogFragment$$ViewBinder<T extends fm.player.ui.fragments.dialog.SeriesMenuDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.series_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.series_title, "field 'mTitle'");
    // The description names both the field and the click method, so a missing view reports what it
    // was needed for; the same view object then also receives the listener below.
    view = finder.findRequiredView(source, R.id.action_subscribe, "field 'mSubscribe' and method 'subscribe'");
    target.mSubscribe = finder.castView(view, R.id.action_subscribe, "field 'mSubscribe'");
    // DebouncingOnClickListener filters out rapid repeat taps, so a quick double tap does not call
    // subscribe twice before the dialog closes.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.subscribe();
        }
      });
    view = finder.findRequiredView(source, R.id.action_unsubscribe, "field 'mUnsubscribe' and method 'unsubscribe'");
    target.mUnsubscribe = finder.castView(view, R.id.action_unsubscribe, "field 'mUnsubscribe'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.unsubscribe();
        }
      });
    view = finder.findRequiredView(source, R.id.action_share, "field 'mShare' and method 'share'");
    target.mShare = finder.castView(view, R.id.action_share, "field 'mShare'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.share();
        }
      });
    // This view gets only a click listener and no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.action_open_series, "method 'openSeries'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openSeries();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mSubscribe = null;
    target.mUnsubscribe = null;
    target.mShare = null;
  }
}
