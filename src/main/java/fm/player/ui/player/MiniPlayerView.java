/*
 * A mini player bar that shows the playlist as a horizontal ViewPager, one page per episode, and
 * forwards player updates to the page currently shown. setPlaylistEpisodes installs a new
 * MiniPlayerAdapter and a page listener. current() finds the shown page by the tag the adapter
 * gave it, and setters that touch page views go through it, doing nothing while it returns null. A
 * swipe by the user pauses playback and makes the episode swiped to the presenter's selection;
 * many setters from the player view contract are empty here.
 */
package fm.player.ui.player;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class MiniPlayerView extends PlayerViewAbstract {
    private static final String TAG = "MiniPlayerView";

    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * Null until setPlaylistEpisodes first runs, and replaced on each later call.
     */
    private MiniPlayerAdapter mMiniPlayerAdapter;
    /**
     * True from a drag turning into a settle until that settle ends, so onPageSelected can tell a
     * swipe from a programmatic page change.
     */
    private boolean mUserScrollChange;
    /**
     * The last scroll state the listener saw: 0 idle, 1 dragging, 2 settling, matching ViewPager's
     * scroll state constants.
     */
    private int mPreviousState;

    public MiniPlayerView(Context context) {
        super(context);
    }

    public MiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        isInEditMode();

        // The pager height is written into its layout params before first layout, using the
        // dimension of the active UI variant.
        if (ABTesting.newUI(getContext())) {
            mViewPager.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.mini_player_height_new_ui);
        } else {
            mViewPager.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.mini_player_height);
        }

    }

    public void afterViews() {

    }

    /**
     * Swaps the page's progress bar for the buffering indicator and starts its animation;
     * hideBuffering reverses each step. Nothing happens when no page is shown.
     */
    private void showBuffering() {
        if (current() != null) {
            current().mMiniBuffer.setVisibility(View.VISIBLE);
        }
        if (current() != null) {
            current().mMiniBufferAnimation.start();
        }
        if (current() != null) {
            current().mMiniProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideBuffering() {
        if (current() != null) {
            current().mMiniBuffer.setVisibility(View.GONE);
        }
        if (current() != null) {
            current().mMiniBufferAnimation.stop();
        }
        if (current() != null) {
            current().mMiniProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void actionSleep() {
        // Toggles the sleep controls: if the sleep container is visible it is hidden and the title
        // returns, otherwise the sleep container shows and the title hides. The speed container is
        // hidden in both cases.
        if (current() != null && current().mMiniSleepContainer.getVisibility() == View.VISIBLE) {
            if (current() != null) {
                current().mMiniSleepContainer.setVisibility(View.GONE);
            }
            if (current() != null) {
                current().mMiniSpeedContainer.setVisibility(View.GONE);
            }
            if (current() != null) {
                current().mMiniTitleContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (current() != null) {
                current().mMiniSleepContainer.setVisibility(View.VISIBLE);
            }
            if (current() != null) {
                current().mMiniSpeedContainer.setVisibility(View.GONE);
            }
            if (current() != null) {
                current().mMiniTitleContainer.setVisibility(View.GONE);
            }
        }
    }

    //////////////// setters ///////////////////////

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void setProgressTime(int position, String positionStr, String duration, float speed, int maxPosition) {
    }

    @Override
    public void updatePlaylistItemPosition(EpisodeHelper episodeHelper) {
        // Jumps without animation and only when the episode sits on a different page; such a jump
        // is not a drag, so onPageSelected does not pause playback.
        int pos = mMiniPlayerAdapter.indexOfEpisode(episodeHelper);
        if (mViewPager.getCurrentItem() != pos) {
            Alog.v(TAG, "updatePlaylistItemPosition: ");
            mViewPager.setCurrentItem(pos, false);
        }
    }

    @Override
    public void setPlaylistTitle(String title) {
    }

    @Override
    public void setAudioEffects(boolean boost, boolean silence, boolean reduce) {

    }

    @Override
    public void setStatePreparing(boolean animate, boolean showLargeProgressBar) {
    }

    @Override
    public void setStatePlaying() {
    }

    @Override
    public void setStatePaused() {
    }

    @Override
    public void setStateFinished() {
    }

    @Override
    public void setStateNotPrepared() {
    }

    @Override
    public void setEpisodeTitle(String title) {
        if (current() != null)
            current().mMiniTitle.setText(title);

    }

    @Override
    public void setSeriesTitle(String title) {
        if (current() != null && current().mMiniSeriesTitle != null && current() != null)
            current().mMiniSeriesTitle.setText(title);

    }

    @Override
    public void setCurrentTime(String time) {
    }

    @Override
    public void setBufferProgress(int p) {
    }

    @Override
    public void loadImage(String seriesId, String seriesUrl, String imageUrlBase, String suffix, String episodeUrl) {

    }

    @Override
    public void resetMiniImage() {

    }

    @Override
    public void setMiniImageText(String text) {
        if (current() != null)
            current().mMiniImage.setPlaceholderText(text);
    }

    @Override
    public void setSleepTextAndTime(int stringRes, int seconds) {
        // Sets the label from a string resource and the remaining time as seconds formatted by
        // PlayerStringUtils.
        if (current() != null && current().mMiniTextViewSleepTime != null) {
            if (current() != null) {
                current().mMiniTextViewSleep.setText(stringRes);
            }
            if (current() != null) {
                current().mMiniTextViewSleepTime.setText(PlayerStringUtils.sleepTimeToString(getContext(), seconds));
            }
        }
    }

    @Override
    public void setSpeedAvailable(boolean speedPreferenceEnabled, boolean selectedEpisode, boolean smartSpeedActive, boolean enabledForSeries) {
        if (current() != null && current().mMiniTitleContainer != null) {
            // Only a disabled speed preference changes the view, by showing the title; the other
            // flags are not read here.
            if (!speedPreferenceEnabled && current() != null) {
                current().mMiniTitleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setSpeedProgress(float speed) {

    }


    @Override
    public void setNextContainerVisibility(boolean b) {
    }

    @Override
    public void setPlaylistEpisodes(ArrayList<EpisodeHelper> episodes, EpisodeHelper selectedEpisode, boolean audioEffects) {
        Alog.v(TAG, "setPlaylistEpisodes: new MiniPlayerAdapter");
        // Position of the selected episode in the new list, or -1 if it is absent.
        int pos = episodes.indexOf(selectedEpisode);
        mMiniPlayerAdapter = new MiniPlayerAdapter(getContext(), episodes, mPresenter);
        // A fresh adapter starts with an empty recycled stack, so every page is inflated again
        // after each call.
        mViewPager.setAdapter(mMiniPlayerAdapter);
        mViewPager.setCurrentItem(pos);
        // Lets pages draw outside their own bounds and keeps two pages on each side of the current
        // one alive, so nearby pages keep their views.
        mViewPager.setClipChildren(false);
        mViewPager.setOffscreenPageLimit(2);

        // Removing older listeners before adding this one keeps repeated calls from stacking
        // listeners that would each handle the same page change.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // dragging (1) -> settling (2) is a user swipe, settling (2) -> idle (0) ends it
                if (mPreviousState == 1 && state == 2) {
                    mUserScrollChange = true;
                } else if (mPreviousState == 2 && state == 0) {
                    mUserScrollChange = false;
                }
                mPreviousState = state;
            }

            @Override
            public void onPageSelected(int position) {
                Alog.v(TAG, "miniviewpager onPageSelected: position: " + position + " user scroll change: " + mUserScrollChange);

                // A swipe pauses the current episode before the new one becomes the selection.
                if (mUserScrollChange) {
                    mPresenter.pause();
                } else {
                    // Resetting to idle after a programmatic change keeps a stale dragging state
                    // from being read as the start of a later swipe.
                    mPreviousState = 0;
                }

                // The pager's current item equals position here; the episode on that page becomes
                // the presenter's selection whether or not the user swiped.
                EpisodeHelper episodeHelper = mMiniPlayerAdapter.getEpisode(mViewPager.getCurrentItem());
                mPresenter.setSelectedEpisodeHelper(episodeHelper);

            }
        });
    }

    @Override
    public void setSleepTimerActive(boolean active) {
        Alog.v(TAG, "setSleepTimerActive: " + active + " current==null: " + (current() == null));
        if (current() != null) {
            // The sleep timer icon shows on the current page only while the timer is active.
            current().mSleepTimerIcon.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void setSleepTimerProgress(int seconds) {
        // Writes the progress as given in seconds; at zero the remaining time text is also
        // cleared.
        if (current() != null && current().mMiniSleepBar != null) {
            if (current() != null) {
                current().mMiniSleepBar.setProgress(seconds);
            }

        }
        if (seconds == 0) {
            if (current() != null && current().mMiniSleepBar != null) {
                if (current() != null) {
                    current().mMiniTextViewSleepTime.setText(null);
                }

            }
        }
    }

    @Override
    public void setSleepTimerText(int button) {
        if (current() != null && current().mMiniSleepBar != null) {
            if (current() != null) {
                current().mMiniTextViewSleep.setText(button);
            }

        }
    }


    @Override
    public void toggleSpeed() {

    }

    @Override
    public void hideSpeedController() {
        if (current() != null && current().mMiniSpeedContainer != null) {
            if (current() != null) {
                // INVISIBLE rather than GONE keeps the speed container's space in the layout while
                // the title is shown.
                current().mMiniSpeedContainer.setVisibility(View.INVISIBLE);
            }
        }
        if (current() != null && current().mMiniTitleContainer != null) {
            if (current() != null) {
                current().mMiniTitleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideSleepController() {
        // Returns the page to the title-only layout, the same end state as the hiding branch of
        // actionSleep.
        if (current() != null) {
            if (current().mMiniSleepContainer != null) {
                if (current() != null) {
                    current().mMiniSleepContainer.setVisibility(View.GONE);
                }

                if (current() != null) {
                    current().mMiniSpeedContainer.setVisibility(View.GONE);
                }

                if (current() != null) {
                    current().mMiniTitleContainer.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void showPlaying(boolean playing) {
    }

    @Override
    public void showPlayingDownloaded(boolean b) {

    }

    @Override
    public void setSeriesColor(String episodeId, String color1, String color2) {
        super.setSeriesColor(episodeId, color1, color2);
    }

    @Override
    public void resetSleepAction() {
        if (current() != null)
            current().mSleepTimerIcon.setVisibility(View.GONE);

    }

    @Override
    public void showChromecasting(boolean b, String title) {

    }

    /**
     * Moves the pager to the episode PlaybackService reports and tells the presenter. This happens
     * only once an adapter is set, the service has an episode, and that episode is on a different
     * page.
     */
    public void setViewPagerToCurrentlyPlayingEpisode(boolean animate) {
        if (mMiniPlayerAdapter != null && mViewPager != null) {
            EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(getContext());
            if (episodeHelper != null) {
                int pos = mViewPager.getCurrentItem();
                int posCurrent = mMiniPlayerAdapter.indexOfEpisode(episodeHelper);
                if (pos != posCurrent) {
                    mViewPager.setCurrentItem(posCurrent, animate);
                    mPresenter.setSelectedEpisodeHelper(episodeHelper);
                }
            }
        }
    }

    @Override
    public VideoPlayerView getVideoView() {
        return null;
    }

    @Override
    public void showVideo(boolean videoExists, String title) {

    }


    @Override
    public void showHideRemainingSleepTime(boolean show) {
        if (current() != null) {
            current().mSleepTimerIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateSleepRemainingTime(int seconds) {
        // Shows the sleep icon first, so the remaining time appears even if the icon was hidden
        // before.
        showHideRemainingSleepTime(true);
        if (current() != null && current().mMiniTextViewSleepTime != null) {
            if (current() != null) {
                current().mMiniTextViewSleepTime.setText(PlayerStringUtils.sleepTimeToString(getContext(), seconds));
            }

        }
    }

    /**
     * Matches the tag createTag gave the page at the current item; returns null when no adapter is
     * set or that page has no view yet, which is why callers check it.
     */
    private MiniPlayerViewItem current() {
        return (MiniPlayerViewItem) mViewPager.findViewWithTag(MiniPlayerAdapter.createTag(mViewPager.getCurrentItem()));
    }

}
