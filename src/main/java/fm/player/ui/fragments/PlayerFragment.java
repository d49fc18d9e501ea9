/*
 * Hosts the player as one root view holding a collapsed mini player and a full-screen player, and
 * moves it between hidden, mini and full-screen states with slide and fade animations. A
 * PlayerPresenter made in onCreate is handed to both views in onViewCreated, so it exists before
 * any view is bound. The shared state is the visibility of the root and of the full-screen view:
 * isPlayerVisible and isFullscreen read it, and onSaveInstanceState stores it so afterViews can
 * restore it. Changes are reported to the host activity through OnPlayerFragmentListener and to
 * other components through EventBus, and the expanded state is also written to shared preferences.
 */
package fm.player.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.animations.AnimationsUtils;
import fm.player.ui.customviews.SwipeDetectFrameLayout;
import fm.player.ui.player.ExpandablePlayerView;
import fm.player.ui.player.FullscreenPlayerView;
import fm.player.ui.player.MiniPlayerView;
import fm.player.ui.player.PlayerPresenter;
import fm.player.utils.Alog;

public class PlayerFragment extends Fragment implements ExpandablePlayerView {
    private static final String TAG = PlayerFragment.class.getSimpleName();

    /**
     * Duration in milliseconds of the expand and collapse slides; the fades in both use half of
     * it, 150 ms.
     */
    private static final int ANIMATION_TIME = 300;
    /**
     * Duration in milliseconds of the mini player sliding in or out in showPlayer and hidePlayer.
     */
    private static final int MINI_PLAYER_ANIMATION_TIME = 200;

    @Bind(R.id.mini_player)
    MiniPlayerView mMiniPlayer;

    @Bind(R.id.fullscreen_player)
    FullscreenPlayerView mFullscreenPlayer;

    /**
     * Set while the animated hide runs, so another hidePlayer call before it ends does nothing.
     */
    boolean mHideAnimationRunning;

    /**
     * Status bar color seen before going full screen, put back by collapsePlayer; -1 until first
     * captured.
     */
    private int mBeforeFullscreenStatusBarColor = -1;

    /**
     * Captured in afterViews; null before the view exists, which the show and hide methods check
     * for.
     */
    private View mRootView;

    private Handler mHandler = new Handler();

    /**
     * Set in onAttach from the host activity.
     */
    private OnPlayerFragmentListener mListener;

    PlayerPresenter mPresenter;

    /**
     * The argument tells afterViews to ask the presenter to open the player when an episode
     * starts; it is consumed once.
     */
    public static PlayerFragment newInstance(boolean isAutoOpen) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("onEpisodeStart", isAutoOpen);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any view exists; the views are attached to it in onViewCreated.
        mPresenter = new PlayerPresenter(this);
        mPresenter.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls both player fields, which is why later methods check them for null.
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view gets the presenter both as presenter and as controller, and both are
        // registered with it before it is told the views are ready.
        mFullscreenPlayer.setPresenter(mPresenter);
        mFullscreenPlayer.setController(mPresenter);

        mMiniPlayer.setPresenter(mPresenter);
        mMiniPlayer.setController(mPresenter);

        mPresenter.addView(mFullscreenPlayer);
        mPresenter.addView(mMiniPlayer);

        mPresenter.onViewCreated();

        afterViews(savedInstanceState);
    }

    /**
     * Starts with the root hidden and the mini player showing, then restores full screen from
     * saved state, then handles the auto-open argument.
     */
    void afterViews(Bundle savedInstanceState) {

        mMiniPlayer.afterViews();
        mFullscreenPlayer.afterViews();

        mRootView = getView();
        if (mRootView != null) {
            // The root stays hidden until showPlayer or showFullscreen makes it visible.
            mRootView.setVisibility(View.GONE);
        }
        setGestureDetector();

        mFullscreenPlayer.setVisibility(View.GONE);
        mMiniPlayer.setVisibility(View.VISIBLE);

        // If the fragment is recreated while expanded, isFullscreen is true, so the full-screen
        // player is shown at once with a black status bar and no animation.
        if (savedInstanceState != null) {
            boolean isFullscreen = savedInstanceState.getBoolean("isFullscreen", false);
            mBeforeFullscreenStatusBarColor = savedInstanceState.getInt("beforeFullscreenStatusBarColor", -1);
            if (isFullscreen) {
                mRootView.setVisibility(View.VISIBLE);
                mFullscreenPlayer.setVisibility(View.VISIBLE);
                mMiniPlayer.setVisibility(View.GONE);
                setStatusBarColor(Color.BLACK);
                mPresenter.keepScreenOnRespectSettings();
            }
        }

        // Removing the flag keeps a recreated fragment, which gets the same arguments back, from
        // opening the player again.
        if (getArguments().getBoolean("onEpisodeStart")) {
            getArguments().remove("onEpisodeStart");
            mPresenter.openOnEpisodeStart();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    protected void setStatusBarColor(int statusBarColor) {
        // Only Lollipop and later can set the window's status bar color; Color.WHITE, which is -1,
        // is skipped, so the -1 default of mBeforeFullscreenStatusBarColor never reaches the
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarColor != Color.WHITE) {
            getActivity().getWindow().setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, or attaching fails with a message
            // naming it.
            mListener = (OnPlayerFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPlayerFragmentListener");
        }
    }


    public boolean canShowPlayer() {
        // False before onCreate has built the presenter.
        return (mPresenter != null && mPresenter.canShowPlayer());
    }


    @Override
    public void hidePlayer() {
        hidePlayer(true);
    }

    @Override
    public void hidePlayer(boolean animate) {
        // Acts only when the root is showing and no hide animation is running, so repeated calls
        // do nothing.
        if (mRootView != null && mRootView.getVisibility() != View.GONE && !mHideAnimationRunning) {
            Alog.v(TAG, "hidePlayer animate:" + animate);

            if (isFullscreen() && App.getCastManager(getActivity()) != null) {
                App.getCastManager(getActivity()).d();
            }

            // The full-screen player is dropped at once; only the mini player's slide down by its
            // own height is animated before the root is hidden.
            mFullscreenPlayer.setVisibility(View.GONE);
            mMiniPlayer.setVisibility(View.VISIBLE);

            if (animate) {
                mHideAnimationRunning = true;

                TranslateAnimation a = new TranslateAnimation(0, 0, 0, mMiniPlayer.getHeight());
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag is cleared before the isAdded check, so it never stays set
                        // after a detach.
                        mHideAnimationRunning = false;

                        if (!isAdded()) return;
                        mRootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                a.setFillEnabled(true);
                a.setDuration(MINI_PLAYER_ANIMATION_TIME);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                mRootView.startAnimation(a);
            } else {
                mRootView.setVisibility(View.GONE);
            }
            // Posted at once, before any hide animation has finished.
            EventBus.getDefault().post(new Events.PlayerFragmentVisibilityChangedEvent(false));
        }
    }


    @Override
    public boolean isFullscreen() {
        // A null view after unbinding counts as not full screen.
        return mFullscreenPlayer != null && mFullscreenPlayer.getVisibility() == View.VISIBLE;
    }


    @Override
    public boolean isPlayerVisible() {
        return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void collapsePlayer() {
        // Collapsing only applies from full screen.
        if (!isFullscreen()) return;

        boolean isVideo = false;

        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(getContext());
        if (episodeHelper != null) {
            isVideo = episodeHelper.isVideo();
        }

        if (isVideo) {
            mFullscreenPlayer.exitImmersive();
        }

        mPresenter.disableKeepScreenOn();

        EventBus.getDefault().post(new Events.FullscreenPlayerExpandedEvent(false));

        // The listener gets false as the collapse starts and true when its slide ends.
        mListener.onPlayerShowHide(false);

        // How far the root slides down so its top lands where the mini player sits; for example a
        // 1920-pixel content area and a 160-pixel mini player give 1760.
        int heightTo = getActivity().getWindow().findViewById(android.R.id.content).getHeight() - mMiniPlayer.getHeight();

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (!isAdded()) return;

                mListener.onPlayerShowHide(true);

                mFullscreenPlayer.setViewPagerToCurrentlyPlayingEpisode(false, true);
                mMiniPlayer.setViewPagerToCurrentlyPlayingEpisode(false);

                mFullscreenPlayer.setVisibility(View.GONE);
                mMiniPlayer.setVisibility(View.VISIBLE);

                // After the slide the root shrinks from MATCH_PARENT back to the mini player's
                // height.
                ViewGroup.LayoutParams params = mRootView.getLayoutParams();
                params.height = mMiniPlayer.getHeight();
                mRootView.setLayoutParams(params);

                if (App.getCastManager(getActivity()) != null) {
                    App.getCastManager(getActivity()).d();
                }

                mPresenter.hideSpeedController();
                mPresenter.hideSleepController();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The mini player must be visible before it can fade in over the moving root.
        mMiniPlayer.setVisibility(View.VISIBLE);

        TranslateAnimation a = new TranslateAnimation(0, 0, 0, heightTo);
        a.setAnimationListener(animationListener);
        a.setDuration(ANIMATION_TIME);
        a.setFillEnabled(true);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        mRootView.startAnimation(a);

        AnimationsUtils.fadeIn(mMiniPlayer, ANIMATION_TIME / 2);
        AnimationsUtils.fadeOut(mFullscreenPlayer, View.INVISIBLE, ANIMATION_TIME / 2, ANIMATION_TIME / 2);

        // Restores the color captured on expand; the -1 default is ignored by setStatusBarColor.
        setStatusBarColor(mBeforeFullscreenStatusBarColor);

        saveExpandCollapseState(false);
    }

    private void saveExpandCollapseState(boolean isFullscreen) {
        // Stored under PREF_PERMAPLAYER_EXPANDED; apply writes to disk asynchronously.
        SharedPreferences preferences = App.getSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PREF_PERMAPLAYER_EXPANDED", isFullscreen);
        editor.apply();
    }

    @Override
    public void showFullscreen(boolean isDraggedUp) {
        showFullscreen(isDraggedUp, true);
    }

    @Override
    public void showFullscreen(boolean isDraggedUp, boolean animate) {
        Alog.v(TAG, "showFullscreen drag: " + isDraggedUp + " animate: " + animate);
        // Runs before the guard, so the presenter updates even when already full screen or
        // detached.
        mPresenter.updateNext();

        if (this.isFullscreen() || !isAdded()) return;
        Alog.v(TAG, "showFullscreen execute ");

        mPresenter.keepScreenOnRespectSettings();

        AnalyticsUtils.expandPlayer(getActivity(), isDraggedUp);

        EventBus.getDefault().post(new Events.FullscreenPlayerExpandedEvent(true));

        mListener.onPlayerShowHide(false);

        // The root is shown and stretched to MATCH_PARENT before animating, so the slide spans the
        // whole content area.
        mRootView.setVisibility(View.VISIBLE);

        if (mFullscreenPlayer != null) {
            mFullscreenPlayer.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mRootView.setLayoutParams(params);

        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(getContext());
        final boolean isVideo = episodeHelper != null && episodeHelper.isVideo();

        final boolean isLandScape = getContext().getResources().getBoolean(R.bool.is_landscape);

        if (animate) {

            // The reverse of collapsePlayer: the root starts with its top where the mini player
            // sits and slides up to 0.
            int heightFrom = getActivity().getWindow().findViewById(android.R.id.content).getHeight() - mMiniPlayer.getHeight();
            int heightTo = 0;

            TranslateAnimation a = new TranslateAnimation(0, 0, heightFrom, heightTo);
            a.setDuration(ANIMATION_TIME);
            a.setFillEnabled(true);
            a.setInterpolator(new AccelerateDecelerateInterpolator());
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isAdded()) return;
                    mListener.onPlayerShowHide(true);

                    if (App.getCastManager(getActivity()) != null) {
                        App.getCastManager(getActivity()).c();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The current color is captured just before the bar turns black, so
                        // collapsePlayer can put it back.
                        mBeforeFullscreenStatusBarColor = getActivity().getWindow().getStatusBarColor();
                        setStatusBarColor(Color.BLACK);
                    }

                    // Immersive mode is entered only for video in landscape, once the slide has
                    // ended.
                    if (isVideo && isLandScape) {
                        mFullscreenPlayer.openImmersive();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRootView.startAnimation(a);
            AnimationsUtils.fadeOut(mMiniPlayer, View.INVISIBLE, ANIMATION_TIME / 2, 0);
            AnimationsUtils.fadeIn(mFullscreenPlayer, ANIMATION_TIME / 2);

        } else {
            // Without animation the views switch at once, and immersive mode follows straight away
            // under the same video and landscape rule.
            mMiniPlayer.setVisibility(View.INVISIBLE);
            mFullscreenPlayer.setVisibility(View.VISIBLE);

            if (isVideo && isLandScape) {
                mFullscreenPlayer.openImmersive();
            }
        }

        saveExpandCollapseState(true);

        // When the activity was started with the ARG_FULLSCREEN_PLAYER_SCREENSHOT_AUDIO_SETTINGS
        // extra set, the full-screen player also runs its speed action.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("ARG_FULLSCREEN_PLAYER_SCREENSHOT_AUDIO_SETTINGS")) {
                mFullscreenPlayer.actionSpeedForScreenshots();
                return;
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();

        // Drops any work queued on the handler and stops a running slide on the root.
        mHandler.removeCallbacksAndMessages(null);

        if (mRootView != null) {
            mRootView.clearAnimation();
        }

        // Both pagers go back to the playing episode; the null checks cover views already unbound.
        if (mFullscreenPlayer != null) {
            mFullscreenPlayer.setViewPagerToCurrentlyPlayingEpisode(false, true);
        }
        if (mMiniPlayer != null) {
            mMiniPlayer.setViewPagerToCurrentlyPlayingEpisode(false);
        }

    }


    private void setGestureDetector() {
        // The swiping row is optional in the layout; when present, a swipe down collapses from
        // full screen and a swipe up expands with isDraggedUp true.
        SwipeDetectFrameLayout layout = (SwipeDetectFrameLayout) getView().findViewById(R.id.enable_episode_swiping_row);
        if (layout != null) {
            layout.setSwipeListener(new SwipeDetectFrameLayout.SwipeDetectListener() {
                @Override
                public void onSwipeDown() {
                    if (isFullscreen()) {
                        collapsePlayer();
                    }
                }

                @Override
                public void onSwipeUp() {
                    if (!isFullscreen()) {
                        showFullscreen(true);
                    }

                }

            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in afterViews to restore the expanded state and the status bar color.
        boolean isFullscreen = mFullscreenPlayer.getVisibility() == View.VISIBLE;
        outState.putBoolean("isFullscreen", isFullscreen);
        outState.putInt("beforeFullscreenStatusBarColor", mBeforeFullscreenStatusBarColor);
    }

    @Override
    public void showPlayer() {
        showPlayer(true);
    }

    @Override
    public void showPlayer(boolean animate) {
        // Only a hidden root is shown; with animation the mini player slides up from its own
        // height to 0, otherwise the root just becomes visible.
        if (mRootView != null && mRootView.getVisibility() != View.VISIBLE) {
            mRootView.setVisibility(View.VISIBLE);

            if (animate) {
                TranslateAnimation a = new TranslateAnimation(0, 0, mMiniPlayer.getHeight(), 0);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!isAdded()) return;
                        mRootView.setVisibility(View.VISIBLE);

                        // After the slide, the root's height is fixed to the mini player's.
                        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
                        params.height = mMiniPlayer.getHeight();
                        mRootView.setLayoutParams(params);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                a.setFillEnabled(true);
                a.setDuration(MINI_PLAYER_ANIMATION_TIME);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                mRootView.startAnimation(a);
            }

        }
    }

    /**
     * Implemented by the host activity; onPlayerShowHide gets false when an expand or collapse
     * starts and true when its animation ends.
     */
    public interface OnPlayerFragmentListener {
        void onPlayerShowHide(boolean visibility);
    }

}
