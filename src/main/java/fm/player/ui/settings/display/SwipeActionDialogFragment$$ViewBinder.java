/*
 * Connects the swipe action dialog's layout to its fragment. bind looks up three radio buttons,
 * each also wired to a fragment click method, and two description texts, casting each into its
 * field. unbind nulls all five fields.
 */
package fm.player.ui.settings.display;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SwipeActionDialogFragment$$ViewBinder<T extends SwipeActionDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view fills the field and receives the listener, so the description names both.
    // Whichever layout is inflated, for left or right swipes, must contain all five ids or the
    // lookup fails.
    view = finder.findRequiredView(source, R.id.play_later, "field 'mPlayLater' and method 'updateSettingsPlayLater'");
    target.mPlayLater = (RadioButton) finder.castView(view, R.id.play_later, "field 'mPlayLater'");
    // Every listener leads to the fragment's saveSettings, which reads which button is checked.
    // The debouncing listener filters out rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsPlayLater();
      }
    });
    view = finder.findRequiredView(source, R.id.mark_played, "field 'mMarkPlayed' and method 'updateSettingsMarkPlayed'");
    target.mMarkPlayed = (RadioButton) finder.castView(view, R.id.mark_played, "field 'mMarkPlayed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsMarkPlayed();
      }
    });
    view = finder.findRequiredView(source, R.id.none, "field 'mNone' and method 'updateSettingsNone'");
    target.mNone = (RadioButton) finder.castView(view, R.id.none, "field 'mNone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsNone();
      }
    });
    // The description texts only display text and get no listener.
    view = finder.findRequiredView(source, R.id.play_later_description, "field 'mPlayLaterDescription'");
    target.mPlayLaterDescription = (TextView) finder.castView(view, R.id.play_later_description, "field 'mPlayLaterDescription'");
    view = finder.findRequiredView(source, R.id.mark_played_description, "field 'mMarkPlayedDescription'");
    target.mMarkPlayedDescription = (TextView) finder.castView(view, R.id.mark_played_description, "field 'mMarkPlayedDescription'");
  }

  @Override public void unbind(T target) {
    target.mPlayLater = null;
    target.mMarkPlayed = null;
    target.mNone = null;
    target.mPlayLaterDescription = null;
    target.mMarkPlayedDescription = null;
  }
}
