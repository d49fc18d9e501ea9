/*
 * Assigns ChannelListItemViewImpl's title and photo fields from views looked up by id, passing a
 * field description that names the field if a lookup or cast fails; unbind nulls both fields.
 */
package fm.player.catalogue2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class ChannelListItemViewImpl$$ViewBinder<T extends ChannelListItemViewImpl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.channel_title, "field 'mChannelTitle'");
    target.mChannelTitle = finder.castView(view, R.id.channel_title, "field 'mChannelTitle'");
    view = finder.findRequiredView(source, R.id.channel_photo, "field 'mChannelPhoto'");
    target.mChannelPhoto = finder.castView(view, R.id.channel_photo, "field 'mChannelPhoto'");
  }

  /**
   * Clearing the fields drops the target's references to its child views.
   */
  @Override public void unbind(final T target) {
    target.mChannelTitle = null;
    target.mChannelPhoto = null;
  }
}
