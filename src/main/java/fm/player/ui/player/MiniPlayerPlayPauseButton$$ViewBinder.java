/*
 * Binds the play and pause drawables of a MiniPlayerPlayPauseButton by loading them from the
 * resources of the finder's context and assigning them to the button's fields; unbind leaves both
 * fields as they are.
 */
package fm.player.ui.player;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import fm.player.R;

public class MiniPlayerPlayPauseButton$$ViewBinder<T extends fm.player.ui.player.MiniPlayerPlayPauseButton> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mPlayIcon = res.getDrawable(R.drawable.ic_concise_player_play_2);
    target.mPauseIcon = res.getDrawable(R.drawable.ic_concise_player_pause_2);
  }

  @Override
  public void unbind(T target) {
  }
}
