/*
 * Wires the compression dialog's three description rows to the fragment. bind looks up each row by
 * id as a required view and attaches a debounced click listener that calls saveOff, saveLot or
 * saveLittle on the target, and each of those checks the matching radio button. No view is stored
 * in a field, so unbind has nothing to release.
 */
package fm.player.ui.settings.downloads;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class DownloadsCompressionDialogFragment$$ViewBinder<T extends DownloadsCompressionDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.series_compression_option_off_description, "method 'saveOff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveOff();
      }
    });
    view = finder.findRequiredView(source, R.id.series_compression_option_lot_description, "method 'saveLot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveLot();
      }
    });
    view = finder.findRequiredView(source, R.id.series_compression_option_little_description, "method 'saveLittle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveLittle();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
