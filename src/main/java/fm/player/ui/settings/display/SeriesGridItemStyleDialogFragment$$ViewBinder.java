/*
 * Connects the grid item style dialog's layout to its fragment. bind looks up four switches by
 * resource id and casts them into the fragment's switch fields. It also attaches click listeners
 * to four row views, each calling the matching fragment method. unbind clears only the switch
 * fields, and the row listeners stay on the views.
 */
package fm.player.ui.settings.display;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SeriesGridItemStyleDialogFragment$$ViewBinder<T extends SeriesGridItemStyleDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a description naming the field or method, so a missing view can be
    // reported by name. The cast then checks that the view is a SwitchCompat.
    view = finder.findRequiredView(source, R.id.episodes_count_switch, "field 'mEpisodesCountSwitch'");
    target.mEpisodesCountSwitch = (SwitchCompat) finder.castView(view, R.id.episodes_count_switch, "field 'mEpisodesCountSwitch'");
    view = finder.findRequiredView(source, R.id.menu_switch, "field 'mMenuSwitch'");
    target.mMenuSwitch = (SwitchCompat) finder.castView(view, R.id.menu_switch, "field 'mMenuSwitch'");
    view = finder.findRequiredView(source, R.id.time_swich, "field 'mTimeSwitch'");
    target.mTimeSwitch = (SwitchCompat) finder.castView(view, R.id.time_swich, "field 'mTimeSwitch'");
    view = finder.findRequiredView(source, R.id.title_switch, "field 'mTitleSwitch'");
    target.mTitleSwitch = (SwitchCompat) finder.castView(view, R.id.title_switch, "field 'mTitleSwitch'");
    // The rows get the listeners, not the switches. Each handler only toggles its switch, and the
    // DebouncingOnClickListener filters out rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.episodes_count_row, "method 'episodesCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.episodesCount();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_row, "method 'menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu();
      }
    });
    view = finder.findRequiredView(source, R.id.time_row, "method 'time'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.time();
      }
    });
    view = finder.findRequiredView(source, R.id.title_row, "method 'title'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.title();
      }
    });
  }

  @Override public void unbind(T target) {
    // Nulling the fields lets the fragment drop its references to the dialog's views.
    target.mEpisodesCountSwitch = null;
    target.mMenuSwitch = null;
    target.mTimeSwitch = null;
    target.mTitleSwitch = null;
  }
}
