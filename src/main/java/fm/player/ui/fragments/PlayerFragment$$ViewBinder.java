/*
 * Wires the two player views of a PlayerFragment from its inflated layout into the fragment's
 * fields, and clears them again on unbind.
 */
package fm.player.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;
import fm.player.ui.player.FullscreenPlayerView;
import fm.player.ui.player.MiniPlayerView;

// Generated code from Butter Knife. Do not modify!
public class PlayerFragment$$ViewBinder<T extends fm.player.ui.fragments.PlayerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to its field's type; the quoted field name only labels
   * the error raised when a required view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mini_player, "field 'mMiniPlayer'");
    target.mMiniPlayer = finder.castView(view, R.id.mini_player, "field 'mMiniPlayer'");
    view = finder.findRequiredView(source, R.id.fullscreen_player, "field 'mFullscreenPlayer'");
    target.mFullscreenPlayer = finder.castView(view, R.id.fullscreen_player, "field 'mFullscreenPlayer'");
  }

  /**
   * Drops both view references so the fragment holds none after its view is destroyed.
   */
  @Override public void unbind(T target) {
    target.mMiniPlayer = null;
    target.mFullscreenPlayer = null;
  }
}
