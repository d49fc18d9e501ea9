/*
 * Binds a DownloadsQueuedInfoView to its views: bind finds each required view by id in source,
 * stores it in the target's field and wires the title's click to queued. unbind sets the fields
 * back to null.
 */
package fm.player.ui.customviews;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Fills the header's title and divider from episode_item_queued_header; a click on the title
 * goes to queued, which shows or hides the queued items.
 */
public class DownloadsQueuedInfoView$$ViewBinder<T extends fm.player.ui.customviews.DownloadsQueuedInfoView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expandable_header_title, "field 'mText' and method 'queued'");
    target.mText = finder.castView(view, R.id.expandable_header_title, "field 'mText'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls queued
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.queued();
      }
    });
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
  }

  @Override public void unbind(T target) {
    target.mText = null;
    target.mDivider = null;
  }
}
