/*
 * Serves as the shared base for the player screen views: it keeps the presenter and controller
 * references, turns seek-bar drags into controller calls and builds the overflow menu whose items
 * call back into the presenter. Both seek listeners share the mIsSeekingManually flag and call
 * mController without a null check, so setController must have run before the user touches a bar,
 * and the menu handler likewise needs setPresenter first. Many PlayerView methods are left as
 * empty defaults here, so a subclass only writes code for the updates it shows.
 */
package fm.player.ui.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import fm.player.R;
import fm.player.premium.Features;
import fm.player.ui.drawable.RewindForwardDrawable;
import fm.player.utils.Alog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public abstract class PlayerViewAbstract extends RelativeLayout implements PlayerView {

    /** Log tag */
    private static final String TAG = PlayerViewAbstract.class.getSimpleName();

    /**
     * Both are used without null checks by the seek listeners and the overflow menu, so they must
     * be set through setPresenter and setController before any user interaction.
     */
    PlayerPresenter mPresenter;
    PlayerController mController;
    /**
     * These may stay null; setRewindDuration and setForwardDuration then do nothing.
     */
    protected RewindForwardDrawable mRewindDrawable;
    protected RewindForwardDrawable mForwardDrawable;

    Handler mHandler = new Handler();
    /**
     * Set on touch start and cleared on touch stop by either listener below, so one flag covers
     * both seek bar types.
     */
    boolean mIsSeekingManually;
    static final float SPEED_FADED = 0.4f;
    
    /**
     * During a drag each user change only updates the seek-to time in the controller, and the real
     * seek is sent once on release. After release, the first update that is not from a drag is
     * compared with the released value and, if they differ, the bar is put back to it. Example:
     * released at 5000, then an update of 3000 arrives, so the bar is reset to 5000.
     */
    DiscreteSeekBar.c progressBarListener = new DiscreteSeekBar.c() {
        private boolean hasMoveManualy = false;
        private int mProgressOnStop;

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
            if (mIsSeekingManually && fromUser) {
                mController.setSeekToTime(progress);
            } else {
                // Only the first update after a release is checked; the flag is cleared whether or
                // not a correction was made.
                if (mProgressOnStop != progress && hasMoveManualy) {
                    Alog.v(TAG, "Seek bar Correction needed detected onStop = " + mProgressOnStop);
                    seekBar.setProgress(mProgressOnStop);
                }
                hasMoveManualy = false;
            }
            Alog.v(TAG, "Seek bar on progress changed" + progress);
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            mIsSeekingManually = true;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            mIsSeekingManually = false;
            // The seek is sent once, with the final position, and the same value is kept for the
            // correction check in onProgressChanged.
            mController.seekTo(seekBar.getProgress());
            hasMoveManualy = true;
            mProgressOnStop = seekBar.getProgress();
            Alog.v(TAG, "Seek bar on stop tracking touch : " + seekBar.getProgress());
        }
    };


    /**
     * Same logic as progressBarListener, for the framework SeekBar; the two keep separate
     * correction state but share mIsSeekingManually.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean hasMoveManualy = false;
        private int mProgressOnStop;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mIsSeekingManually && fromUser) {
                mController.setSeekToTime(progress);
            } else {
                if (mProgressOnStop != progress && hasMoveManualy) {
                    Alog.v(TAG, "Seek bar Correction needed detected onStop = " + mProgressOnStop);
                    seekBar.setProgress(mProgressOnStop);
                }
                hasMoveManualy = false;
            }
            Alog.v(TAG, "Seek bar on progress changed" + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsSeekingManually = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsSeekingManually = false;
            mController.seekTo(seekBar.getProgress());
            hasMoveManualy = true;
            mProgressOnStop = seekBar.getProgress();
            Alog.v(TAG, "Seek bar on stop tracking touch : " + seekBar.getProgress());
        }
    };

    public PlayerViewAbstract(Context context) {
        super(context);
    }

    public PlayerViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void setPresenter(PlayerPresenter presenter) {
        mPresenter = presenter;
    }

    public void setController(PlayerController playerController) {
        mController = playerController;
    }

    @Override
    public void setRewindDuration(int rewindDuration) {
        if (mRewindDrawable != null) {
            mRewindDrawable.setDuration(rewindDuration);
        }
    }

    @Override
    public void setForwardDuration(int forwardDuration) {
        if (mForwardDrawable != null) {
            mForwardDrawable.setDuration(forwardDuration);
        }
    }

    abstract void actionSleep();

    /**
     * Builds the menu but does not show it, so the caller must call show(). The bookmark item is
     * visible only when Features.bookmarks allows it for this context.
     */
    PopupMenu getOverflowMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.fullscreen_player, popupMenu.getMenu());
        MenuItem bookmarkMenuItem = popupMenu.getMenu().findItem(R.id.fullscreen_player_menu_bookmark);
        bookmarkMenuItem.setVisible(Features.bookmarks(getContext()));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.fullscreen_player_menu_playback_settings:
                        mPresenter.openPlaybackSettings();
                        return true;
                    case R.id.fullscreen_player_menu_stop:
                        mPresenter.stopEpisode();
                        return true;
                    case R.id.fullscreen_player_menu_share:
                        mPresenter.share();
                        return true;
                    case R.id.fullscreen_player_menu_bookmark:
                        mPresenter.bookmark();
                        return true;
                }
                // Any item id other than the four handled above is reported as not handled.
                return false;
            }
        });
        return popupMenu;
    }

    /**
     * The empty methods from here on make the view ignore these updates unless a subclass
     * overrides them.
     */
    @Override
    public void setIsSubscribed(boolean subscribed) {
        // subclass should override this
    }

    @Override
    public void setSeriesColor(String colorTransparent, String colorDark, String colorPrimaryDark) {
    }

    public void setIsGenericPlayer(boolean isGenericPlayer) {

    }

    @Override
    public void setPlayLater(boolean playLater) {
        // subclasses should override this
    }

    @Override
    public void setMarkedPlayed(boolean markedPlayed) {
    }

    @Override
    public void setSleepTimerSettings(int sleepTimerShakeToExtend, int sleepTimerHowLongToExtend) {

    }

    @Override
    public void setViewPagerToCurrentlyPlayingEpisode(boolean playlistChanged, boolean playlistContentChanged) {

    }

    @Override
    public void setUseSeriesAudioSettings(boolean useSeriesAudioSettings) {
    }


}
