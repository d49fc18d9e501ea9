/*
 * Binds the dialog fragment's layout views to its fields and sends checkbox and container events
 * to its handler methods. bind must run on the inflated layout root, passed as source, before the
 * fragment touches any of these fields. unbind nulls the five view fields once the fragment's view
 * is gone. The listeners stay on the views themselves.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class WhatsNextDialogFragment$$ViewBinder<T extends WhatsNextDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the field in that error message.
    view = finder.findRequiredView(source, R.id.dialog_whats_next_item, "field 'mNextEpisodeItem'");
    target.mNextEpisodeItem = view;
    view = finder.findRequiredView(source, R.id.dialog_whats_next_options_container, "field 'mOptionsContainer'");
    target.mOptionsContainer = finder.castView(view, R.id.dialog_whats_next_options_container, "field 'mOptionsContainer'");
    view = finder.findRequiredView(source, R.id.more_options_title, "field 'mMoreOptionsTitle'");
    target.mMoreOptionsTitle = view;
    // This checkbox backs both a field and a listener, so the description names both.
    view = finder.findRequiredView(source, R.id.dialog_whats_next_wait_until_current_episode_end, "field 'mWaitUntilCurrentEpisodeEnd' and method 'waitUntilEndChanged'");
    target.mWaitUntilCurrentEpisodeEnd = finder.castView(view, R.id.dialog_whats_next_wait_until_current_episode_end, "field 'mWaitUntilCurrentEpisodeEnd'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.waitUntilEndChanged(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_whats_next_continuous_play_mode_checkbox, "field 'mContinuousPlayModeCheckbox' and method 'continuousPlayModeChanged'");
    target.mContinuousPlayModeCheckbox = finder.castView(view, R.id.dialog_whats_next_continuous_play_mode_checkbox, "field 'mContinuousPlayModeCheckbox'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.continuousPlayModeChanged(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_whats_next_continuous_play_mode_container, "method 'continuousPlayModeClick'");
    // The debouncing listener drops quick repeat clicks, so a double tap on the row toggles its
    // checkbox once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continuousPlayModeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_whats_next_wait_until_current_episode_end_container, "method 'waitUntilEndContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.waitUntilEndContainerClick();
      }
    });
  }

  /**
   * Only field references are cleared here; the listeners set in bind are left on the views.
   */
  @Override public void unbind(T target) {
    target.mNextEpisodeItem = null;
    target.mOptionsContainer = null;
    target.mMoreOptionsTitle = null;
    target.mWaitUntilCurrentEpisodeEnd = null;
    target.mContinuousPlayModeCheckbox = null;
  }
}
