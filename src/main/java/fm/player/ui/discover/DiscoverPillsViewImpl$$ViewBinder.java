/*
 * Wires the two row containers of DiscoverPillsViewImpl to their layout views by id when bound,
 * and clears both references when unbound.
 */
package fm.player.ui.discover;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import fm.player.R;

public class DiscoverPillsViewImpl$$ViewBinder<T extends fm.player.ui.discover.DiscoverPillsViewImpl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so both fields are
    // set once bind returns.
    view = finder.findRequiredView(source, R.id.content_various, "field 'mContentVarious'");
    target.mContentVarious = finder.castView(view, R.id.content_various, "field 'mContentVarious'");
    view = finder.findRequiredView(source, R.id.catalogue_channels, "field 'mCatalogueChannels'");
    target.mCatalogueChannels = finder.castView(view, R.id.catalogue_channels, "field 'mCatalogueChannels'");
  }

  @Override public void unbind(T target) {
    // After unbind both row fields are null, so any add, hide or getter call on the target would
    // then hit a null reference.
    target.mContentVarious = null;
    target.mCatalogueChannels = null;
  }
}
