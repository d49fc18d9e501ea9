/*
 * Binds a SeriesItemView's fields to the child views found by id in source, and clears them again
 * in unbind. Views fetched with findRequiredView must exist. status, episodesCount, shadow and
 * mTitle come from findOptionalView and can stay null, which is why SeriesItemView guards status,
 * episodesCount and mTitle with null checks.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class SeriesItemView$$ViewBinder<T extends fm.player.ui.customviews.SeriesItemView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // series_item, menu, menu_icon and image_wrapper are required, so a layout missing any of them
    // makes bind fail.
    view = finder.findRequiredView(source, R.id.series_item, "field 'mSeriesItem'");
    target.mSeriesItem = view;
    view = finder.findOptionalView(source, R.id.status, null);
    target.status = finder.castView(view, R.id.status, "field 'status'");
    view = finder.findOptionalView(source, R.id.episodes_count, null);
    target.episodesCount = finder.castView(view, R.id.episodes_count, "field 'episodesCount'");
    view = finder.findOptionalView(source, R.id.shadow, null);
    target.shadow = view;
    view = finder.findRequiredView(source, R.id.menu, "field 'menu'");
    target.menu = view;
    view = finder.findRequiredView(source, R.id.menu_icon, "field 'menuIcon'");
    target.menuIcon = finder.castView(view, R.id.menu_icon, "field 'menuIcon'");
    // The image_wrapper view fills the image field, cast to that field's declared type.
    view = finder.findRequiredView(source, R.id.image_wrapper, "field 'image'");
    target.image = finder.castView(view, R.id.image_wrapper, "field 'image'");
    view = finder.findOptionalView(source, R.id.title, null);
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field releases the target's references to the view tree after unbind.
    target.mSeriesItem = null;
    target.status = null;
    target.episodesCount = null;
    target.shadow = null;
    target.menu = null;
    target.menuIcon = null;
    target.image = null;
    target.mTitle = null;
  }
}
