/*
 * An image button that switches between a play and a pause icon and keeps its accessibility
 * description in step with that state. The icons are bound in onFinishInflate, and after that
 * setPlaying swaps the image and the description together.
 */
package fm.player.ui.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import butterknife.BindDrawable;
import butterknife.ButterKnife;

import fm.player.R;

public class MiniPlayerPlayPauseButton extends AppCompatImageButton {

    @BindDrawable(R.drawable.ic_concise_player_pause_2)
    Drawable mPauseIcon;

    @BindDrawable(R.drawable.ic_concise_player_play_2)
    Drawable mPlayIcon;

    private boolean mIsPlaying;

    public MiniPlayerPlayPauseButton(Context context) {
        super(context);
    }

    public MiniPlayerPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniPlayerPlayPauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The icons are loaded only here, so setPlaying needs a button that has gone through
        // inflation.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        setButtonContentDescription();
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean playing) {
        mIsPlaying = playing;

        // While playing, the pause icon is shown; while not playing, the play icon.
        if (mIsPlaying) {
            this.setImageDrawable(mPauseIcon);
        } else {
            this.setImageDrawable(mPlayIcon);
        }

        setButtonContentDescription();
    }

    private void setButtonContentDescription() {
        // Follows the same rule as the icon; before any setPlaying call mIsPlaying is false, so
        // the description starts as play.
        setContentDescription(getResources().getString(mIsPlaying ? R.string.content_description_pause : R.string.content_description_play));
    }

}
