/*
 * Connects the three view fields of SeriesDetailAboutView to the views with matching ids in the
 * given source, and clears those fields again on unbind.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class SeriesDetailAboutView$$ViewBinder<T extends SeriesDetailAboutView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the field name, when an id is absent, so all three ids must
    // exist in the bound layout.
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.tags, "field 'mTags'");
    target.mTags = finder.castView(view, R.id.tags, "field 'mTags'");
    view = finder.findRequiredView(source, R.id.series_image_big, "field 'mSeriesImageBig'");
    target.mSeriesImageBig = finder.castView(view, R.id.series_image_big, "field 'mSeriesImageBig'");
  }

  /**
   * After unbind the fields are null, so the target must be bound again before anything touches
   * them.
   */
  @Override public void unbind(T target) {
    target.mDescription = null;
    target.mTags = null;
    target.mSeriesImageBig = null;
  }
}
