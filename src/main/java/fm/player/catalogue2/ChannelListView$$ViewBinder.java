/*
 * Binds the three child views of a ChannelListView to its fields by resource id and clears them on
 * unbind; findRequiredView fails with the given field label if an id is missing from the layout.
 */
package fm.player.catalogue2;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import fm.player.R;

public class ChannelListView$$ViewBinder<T extends fm.player.catalogue2.ChannelListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.channels_list_view, "field 'mListView'");
    // Only the list needs its concrete ListView type, so its view also passes through castView
    // with the same id and label.
    target.mListView = (ListView) finder.castView(view, R.id.channels_list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mEmpty = null;
    target.mLoading = null;
    target.mListView = null;
  }
}
