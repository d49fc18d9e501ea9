/*
 * Connects the channel_title view of a SearchChannelItem to its mChannelTitle field with
 * ButterKnife. bind fails if the view is missing, and the string names the field in that error.
 * unbind clears the field again.
 */
package fm.player.catalogue2.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class SearchChannelItem$$ViewBinder<T extends fm.player.catalogue2.search.SearchChannelItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.channel_title, "field 'mChannelTitle'");
    target.mChannelTitle = (TextView) finder.castView(view, R.id.channel_title, "field 'mChannelTitle'");
  }

  @Override public void unbind(T target) {
    target.mChannelTitle = null;
  }
}
