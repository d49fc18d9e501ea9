/*
 * Connects the tiles style dialog's layout to its fragment. bind looks up three radio buttons and
 * their three description texts by resource id and casts them into the fragment's fields. It gives
 * each radio button a click listener that calls regular, small or tiny. unbind nulls all six
 * fields.
 */
package fm.player.ui.settings.display;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SeriesTilesStyleDialogFragment$$ViewBinder<T extends SeriesTilesStyleDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view serves as both field and click target, so its description names both. The cast
    // checks that it is a RadioButton before the listener is attached.
    view = finder.findRequiredView(source, R.id.series_tiles_regular, "field 'mRegular' and method 'regular'");
    target.mRegular = (RadioButton) finder.castView(view, R.id.series_tiles_regular, "field 'mRegular'");
    // The debouncing listener filters out rapid repeat clicks before calling the fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.regular();
      }
    });
    // The description texts get no listener; the fragment fills them with column counts.
    view = finder.findRequiredView(source, R.id.series_tiles_regular_description, "field 'mRegularDesc'");
    target.mRegularDesc = (TextView) finder.castView(view, R.id.series_tiles_regular_description, "field 'mRegularDesc'");
    view = finder.findRequiredView(source, R.id.series_tiles_small, "field 'mSmall' and method 'small'");
    target.mSmall = (RadioButton) finder.castView(view, R.id.series_tiles_small, "field 'mSmall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.small();
      }
    });
    view = finder.findRequiredView(source, R.id.series_tiles_small_description, "field 'mSmallDesc'");
    target.mSmallDesc = (TextView) finder.castView(view, R.id.series_tiles_small_description, "field 'mSmallDesc'");
    view = finder.findRequiredView(source, R.id.series_tiles_tiny, "field 'mTiny' and method 'tiny'");
    target.mTiny = (RadioButton) finder.castView(view, R.id.series_tiles_tiny, "field 'mTiny'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tiny();
      }
    });
    view = finder.findRequiredView(source, R.id.series_tiles_tiny_description, "field 'mTinyDesc'");
    target.mTinyDesc = (TextView) finder.castView(view, R.id.series_tiles_tiny_description, "field 'mTinyDesc'");
  }

  /**
   * Clears every bound field so the fragment keeps no references to the dialog's views.
   */
  @Override public void unbind(T target) {
    target.mRegular = null;
    target.mRegularDesc = null;
    target.mSmall = null;
    target.mSmallDesc = null;
    target.mTiny = null;
    target.mTinyDesc = null;
  }
}
