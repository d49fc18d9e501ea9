/*
 * Binds a list of episodes to a RecyclerView, optionally with one header view at adapter position
 * 0 that shifts every episode index by one. When the swipe setting is on, each episode row is
 * wrapped in a SwipeViewGroup. A swipe toggles either play-later or played state, depending on the
 * left and right swipe settings, and offers an undo snackbar. Episode ids in mid-swipe are tracked
 * in a shared map, and customNotifyDataSetChanged refreshes only while that map is empty, so a
 * refresh never rebuilds a row being dragged. setRecyclerView and setEpisodes must be called
 * before rows are bound, because snackbars and swipe listeners use the RecyclerView.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import fm.player.R;
import fm.player.data.io.models.Episode;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.EpisodeItemView;
import fm.player.ui.swipeitem.OnSwipeTouchListener;
import fm.player.ui.swipeitem.SwipeUtils;
import fm.player.ui.swipeitem.SwipeViewBackground;
import fm.player.ui.swipeitem.SwipeViewGroup;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = EpisodesRecyclerAdapter.class.getSimpleName();
    /**
     * Item rows use type 1; type 0 is returned only for position 0 when a header view is set.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 0;
    /**
     * Anchors every snackbar and is handed to each swipe listener; it stays null until
     * setRecyclerView is called.
     */
    private RecyclerView mRecyclerView;
    /**
     * Assigned only in onCreateViewHolder, so binding and the swipe actions depend on at least one
     * holder having been created first.
     */
    private Context mContext;
    /**
     * Held by reference from setEpisodes, so the played and playLater flags flipped by swipe
     * actions change the caller's Episode objects too.
     */
    private ArrayList<Episode> mEpisodes;
    private boolean mHidePlayLaterToast;
    private boolean mDisableOpeningEpisodeDetail;
    private boolean mShowEpisodesDivider;
    private boolean mShowSwipeTutorial;
    /**
     * Kept as fields so that the first real swipe, in onSwipingStarted, can find and cancel the
     * tutorial animations.
     */
    private Animation mSwipeRightAnimation;
    private Animation mSlideBackAnimation;
    int mSlideBackCounter = 0;
    int mSwipeCounter = 0;
    /**
     * Ids of episodes whose row is being swiped, added when swiping or an action starts and
     * removed on action or cancel; while it has any entry, customNotifyDataSetChanged does
     * nothing.
     */
    private HashMap<String, Boolean> mEpisodesInSwipingState = new HashMap<>(1);
    /**
     * When non-null, this view fills adapter position 0 and raises getItemCount by one.
     */
    private View mHeaderView;
    private boolean mOnboadingStyle;
    private String mViewName;

    /**
     * The root view is either the bare EpisodeItemView, or a SwipeViewGroup wrapping it;
     * swipeViewGroup is null in the first case, and binding uses that null to skip all swipe
     * setup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public EpisodeItemView episodeItemView;
        public SwipeViewGroup swipeViewGroup;
        public ViewHolder(View v) {
            super(v);
            view = v;
            // When the root is a SwipeViewGroup, the episode view is its content and is found by
            // the R.id.episode id.
            episodeItemView = v instanceof EpisodeItemView ? (EpisodeItemView) v : (EpisodeItemView) v.findViewById(R.id.episode);
            swipeViewGroup = v instanceof SwipeViewGroup ? (SwipeViewGroup) v : null;
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public void setOnboardingStyle(boolean onboardingStyle) {
        mOnboadingStyle = onboardingStyle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if(viewType == VIEW_TYPE_HEADER) {
            // Every header holder wraps the same single header view instance.
            return new HeaderViewHolder(mHeaderView);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.episode_item, parent, false);
        // INVISIBLE rather than GONE keeps the divider's space, so rows keep one height whether or
        // not dividers are shown.
        if(mShowEpisodesDivider) {
            ((EpisodeItemView)view).episodeDivider.setVisibility(View.VISIBLE);
        } else {
            ((EpisodeItemView)view).episodeDivider.setVisibility(View.INVISIBLE);
        }
        // The setting is read when the holder is created, so holders made while swiping was off
        // keep no swipe group even if the setting is later turned on.
        boolean showSwipeItems = Settings.getInstance(mContext).getSwipeEpisodeEnabled();
        EpisodeItemView episodeItemView = (EpisodeItemView) view.findViewById(R.id.episode);

        if(showSwipeItems) {
            // prepare swipe item: left background at -1, right background at 1
            SwipeViewGroup swipeViewGroup = new SwipeViewGroup(mContext);
            swipeViewGroup.setTag("swipeViewGroup");

            SwipeViewBackground swipeLeftView = SwipeUtils.getSwipeViewBackgrounds(mContext, true);
            // Both backgrounds start hidden; SwipeViewGroup shows one of them only while a swipe
            // or the tutorial moves the content.
            swipeLeftView.setVisibility(View.GONE);
            swipeViewGroup.addBackground(swipeLeftView, -1, 0);

            SwipeViewBackground swipeRightView = SwipeUtils.getSwipeViewBackgrounds(mContext, false);
            swipeRightView.setVisibility(View.GONE);
            swipeViewGroup.addBackground(swipeRightView, 1, 0);

            // The episode view becomes the group's content, and the group replaces it as the
            // holder's root view.
            swipeViewGroup.setContentView(episodeItemView);
            view = swipeViewGroup;
        }

        return new ViewHolder(view);
    }

    /**
     * Plays a one-off hint: the item slides right by twice the episode image size over 3000 ms,
     * with the right background (index 1) shown, then slides back over 600 ms. For example, a 56
     * px image gives a 112 px slide. The end listener then resets the translation and calls
     * showBackground(0).
     */
    private void swipeTutorialAnimation(final EpisodeItemView episodeItemView, final SwipeViewGroup swipeViewGroup) {
        int metric = mContext.getResources().getDimensionPixelSize(R.dimen.episode_item_image_size) * 2;
        mSwipeRightAnimation = new TranslateAnimation(0, metric, 0, 0);
        mSlideBackAnimation = new TranslateAnimation(metric, 0, 0, 0);
        mSwipeRightAnimation.setDuration(3000);
        mSwipeRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                swipeViewGroup.showBackground(1, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the slide-back so the two animations run as one sequence.
                episodeItemView.startAnimation(mSlideBackAnimation);
            }
        });
        mSlideBackAnimation.setDuration(600);
        mSlideBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears any leftover translation so the row rests at its normal position after
                // the hint.
                episodeItemView.setTranslationX(0);
                swipeViewGroup.showBackground(0, false);
            }
        });


        episodeItemView.startAnimation(mSwipeRightAnimation);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header holders have nothing to bind.
        if (!(holder instanceof ViewHolder)) {
            return;
        }

        Episode episode;
        // With a header, adapter position 3 maps to mEpisodes index 2.
        if(mHeaderView != null) {
            episode = mEpisodes.get(position - 1);
        } else {
            episode = mEpisodes.get(position);
        }

        Settings settings = Settings.getInstance(mContext);
        EpisodeItemView episodeItemView = ((ViewHolder)holder).episodeItemView;
        // A played episode is hidden only when both the global show-played setting and the
        // temporary preference are off; it is hidden rather than removed so adapter positions
        // still match mEpisodes.
        if (episode.played &&
                !settings.getShowPlayedEpisodes() &&
                !PrefUtils.getShowPlayedEpisodesTemp(mContext)) {
            episodeItemView.setVisibility(View.GONE);
        } else {
            episodeItemView.setVisibility(View.VISIBLE);
        }
        episodeItemView.bindEpisode(episode);
        episodeItemView.setBackgroundColor(ActiveTheme.getCardColor(mContext));

        // Onboarding rows hide playback controls, status and the overflow menu, and give timeAgo
        // an 8 dp left padding to replace them.
        if(mOnboadingStyle) {
            episodeItemView.playPauseProgressButton.setVisibility(View.GONE);
            episodeItemView.duration.setVisibility(View.GONE);
            episodeItemView.status.setVisibility(View.GONE);
            episodeItemView.statusIcon.setVisibility(View.GONE);
            episodeItemView.actionButtonOverflowMenu.setVisibility(View.GONE);
            episodeItemView.timeAgo.setPadding(UiUtils.dpToPx(mContext, 8), 0, 0, 0);
        }
        // Removing the click and long-click listeners is what stops the row from opening the
        // episode detail.
        if(mDisableOpeningEpisodeDetail) {
            episodeItemView.episodeClickContainer.setOnClickListener(null);
            episodeItemView.episodeClickContainer.setOnLongClickListener(null);
        }

        // Swipe items
        final SwipeViewGroup swipeViewGroup = ((ViewHolder)holder).swipeViewGroup;
        if(swipeViewGroup != null) {
            if (episode.played &&
                    !settings.getShowPlayedEpisodes() &&
                    !PrefUtils.getShowPlayedEpisodesTemp(mContext)) {
                // The group is hidden along with the item, or its swipe backgrounds would still
                // take up space for a hidden played episode.
                swipeViewGroup.hideChildrenViews();
            } else {
                swipeViewGroup.showChildrenViews();
            }

            boolean showSwipeItems = settings.getSwipeEpisodeEnabled();
            if(showSwipeItems) {
                // show tutorial
                if(mShowSwipeTutorial && position == 0) {
                    swipeTutorialAnimation(episodeItemView, swipeViewGroup);
                }
                SwipeUtils.changeSwipeItemBackground(mContext, swipeViewGroup, episode.playLater, episode.played);


                // install swipe listener
                // directions: 1/2 right, -1/-2 left; actions: 2 play later add/remove, 1 mark played/unplayed
                OnSwipeTouchListener listener = new OnSwipeTouchListener(mContext, mRecyclerView, swipeViewGroup, new OnSwipeTouchListener.ActionCallbacks() {
                    @Override
                    public boolean hasActions() {
                        return true;
                    }

                    @Override
                    public boolean onPreAction(int direction) {
                        boolean shouldDismiss = SwipeUtils.shouldDismiss(mContext, direction);
                        return shouldDismiss;
                    }

                    @Override
                    public void onAction(int direction, SwipeViewGroup swipeViewGroup) {
                        // The id is removed before the action runs because each action ends in
                        // customNotifyDataSetChanged, which refreshes only once no episode is left
                        // in swiping state.
                        mEpisodesInSwipingState.remove(episode.id);
                        switch (direction) {
                            case 1:
                            case 2:
                                int swipeActionRight = settings.getSwipeActionRight();
                                // A setting value of 2 toggles play-later and 1 toggles played;
                                // any other value does nothing for that direction.
                                if(swipeActionRight == 2) {
                                    swipeActionPlayLaterAddRemove(episode);
                                } else if(swipeActionRight == 1) {
                                    swipeActionMarkPlayedUnplayed(episode);
                                }
                                break;
                            case -1:
                            case -2:
                                int swipeActionLeft = settings.getSwipeActionLeft();
                                if(swipeActionLeft == 2) {
                                    swipeActionPlayLaterAddRemove(episode);
                                } else if(swipeActionLeft == 1) {
                                    swipeActionMarkPlayedUnplayed(episode);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onActionStarted(int direction, SwipeViewGroup swipeViewGroup) {
                        // Updates only the row's look to the toggled state; the Episode model
                        // stays unchanged until onAction commits it.
                        mEpisodesInSwipingState.put(episode.id, true);
                        switch (direction) {
                            case 1:
                            case 2:
                                int swipeActionRight = settings.getSwipeActionRight();
                                if (swipeActionRight == 2) {
                                    episodeItemView.setInPlayLater(!episode.playLater);
                                } else if (swipeActionRight == 1) {
                                    episodeItemView.updateState(episode.id, !episode.played, episode.stateId, episode.errorReason);
                                }
                                break;
                            case -1:
                            case -2:
                                int swipeActionLeft = settings.getSwipeActionLeft();
                                if (swipeActionLeft == 2) {
                                    episodeItemView.setInPlayLater(!episode.playLater);
                                } else if (swipeActionLeft == 1) {
                                    episodeItemView.updateState(episode.id, !episode.played, episode.stateId, episode.errorReason);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onSwipingStarted(int direction, SwipeViewGroup swipeViewGroup) {
                        // tutorial finished - cancel animation
                        if(mShowSwipeTutorial) {
                            // The first real swipe ends the tutorial for this adapter; listeners
                            // are cleared before cancel so the end callbacks cannot start the
                            // slide-back or reset the background.
                            mShowSwipeTutorial = false;

                            if (mSwipeRightAnimation != null) {
                                mSwipeRightAnimation.setAnimationListener(null);
                                mSwipeRightAnimation.cancel();
                            }
                            if (mSlideBackAnimation != null) {
                                mSlideBackAnimation.setAnimationListener(null);
                                mSlideBackAnimation.cancel();
                            }
                        }
                        mEpisodesInSwipingState.put(episode.id, true);
                    }

                    @Override
                    public void onSwipingCanceled(int direction, SwipeViewGroup swipeViewGroup) {
                        // A cancelled swipe leaves the swiping state, so refreshes work again.
                        mEpisodesInSwipingState.remove(episode.id);
                    }
                }, position);
                ((ViewHolder) holder).view.setOnTouchListener(listener);
                // The listener is both the root view's touch listener and registered on the group,
                // so the group can drive it too.
                swipeViewGroup.setSwipeTouchListener(listener);
            }
        }
    }

    /**
     * Persists the opposite play-later state through EpisodeUtils, with source "Swipe <view name>"
     * or just "Swipe", then flips the model flag. Unless mHidePlayLaterToast is set, it shows a
     * snackbar whose undo reverses both with source "Swipe undo" and refreshes again. A duration
     * of 0 is Snackbar.LENGTH_LONG.
     */
    private void swipeActionPlayLaterAddRemove(final Episode episode) {
        final Resources res = mContext.getResources();
        if (episode.playLater) {
            EpisodeUtils.removePlayLater(mContext, episode.id, mViewName != null ? "Swipe "+mViewName : "Swipe", episode.series.id);

            episode.playLater = false;
            if(!mHidePlayLaterToast) {
                // show undo toast
                Snackbar s = Snackbar.make(mRecyclerView, res.getString(R.string.snackbar_removed_from_play_later), 0);
                TextView t = (TextView) s.getView().findViewById(
                        R.id.snackbar_text);
                // Forces the snackbar message text to white, whatever the theme colours are.
                t.setTextColor(Color.WHITE);

                s.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                        .setAction(R.string.snackbar_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EpisodeUtils.addPlayLater(mContext, episode.id, "Swipe undo", episode.series.id);
                                episode.playLater = true;
                                customNotifyDataSetChanged();
                            }
                        })
                        .show();
            }
        } else {
            EpisodeUtils.addPlayLater(mContext, episode, mViewName != null ? "Swipe "+mViewName : "Swipe", episode.series.id);

            episode.playLater = true;
            if(!mHidePlayLaterToast) {
                // show undo toast
                Snackbar s = Snackbar.make(mRecyclerView, res.getString(R.string.snackbar_added_to_play_later), 0);
                TextView t = (TextView) s.getView().findViewById(
                        R.id.snackbar_text);
                t.setTextColor(Color.WHITE);

                s.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                        .setAction(R.string.snackbar_undo, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EpisodeUtils.removePlayLater(mContext, episode.id, "Swipe undo", episode.series.id);
                                episode.playLater = false;
                                customNotifyDataSetChanged();
                            }
                        })
                        .show();
            }
        }
        // Runs after either branch; it is skipped while another episode is still in swiping state.
        customNotifyDataSetChanged();
    }

    /**
     * Toggles the played state the same way as the play-later action, but always shows its undo
     * snackbar, because mHidePlayLaterToast does not apply here.
     */
    private void swipeActionMarkPlayedUnplayed(final Episode episode) {
        Alog.v(TAG,"swipe swipeActionMarkPlayedUnplayed");
        final Resources res = mContext.getResources();
        if (episode.played) {
            EpisodeUtils.markPlayed(mContext, episode.id, false, episode.series.id);
            episode.played = false;
            // show undo toast
            Snackbar s = Snackbar.make(mRecyclerView, res.getString(R.string.snackbar_marked_as_unplayed), 0);
            TextView t = (TextView) s.getView().findViewById(
                    R.id.snackbar_text);
            t.setTextColor(Color.WHITE);

            s.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                    .setAction(R.string.snackbar_undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EpisodeUtils.markPlayed(mContext, episode.id, true, episode.series.id);
                            episode.played = true;
                            customNotifyDataSetChanged();
                        }
                    })
                    .show();
        } else {
            EpisodeUtils.markPlayed(mContext, episode.id, true, episode.series.id);
            episode.played = true;

            // show undo toast
            Snackbar s = Snackbar.make(mRecyclerView, res.getString(R.string.snackbar_marked_as_played), 0);
            TextView t = (TextView) s.getView().findViewById(R.id.snackbar_text);
            t.setTextColor(Color.WHITE);

            s.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                    .setAction(R.string.snackbar_undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EpisodeUtils.markPlayed(mContext, episode.id, false, episode.series.id);
                            episode.played = false;
                            customNotifyDataSetChanged();
                        }
                    })
                    .show();
        }
        customNotifyDataSetChanged();
    }

    /**
     * Refreshes only while no row is mid-swipe; a request made during a swipe is dropped, not
     * queued.
     */
    public void customNotifyDataSetChanged() {
        if (mEpisodesInSwipingState.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // With no episode list there are no rows at all, and the header is not shown either.
        if (mEpisodes != null) {
            if(mHeaderView == null) {
                return mEpisodes.size();
            }
            return mEpisodes.size() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0 && mHeaderView != null) return VIEW_TYPE_HEADER;
        return VIEW_TYPE_ITEM;
    }

    public void setViewName(String viewName) {
        mViewName = viewName;
    }

    /**
     * Does not notify the adapter; the caller must trigger a refresh after replacing the list.
     */
    public void setEpisodes(ArrayList<Episode> episodes) {
        mEpisodes = episodes;
    }

    /**
     * Turning off child clipping lets swiped or animated rows draw beyond their bounds; returns
     * this so calls can be chained.
     */
    public EpisodesRecyclerAdapter setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        if(mRecyclerView != null) {
            mRecyclerView.setClipChildren(false);
        }
        return this;
    }

    public void setDisableOpeningEpisodeDetail(boolean disableOpen) {
        mDisableOpeningEpisodeDetail = disableOpen;
    }

    public void setShowEpisodesDivider(boolean showEpisodesDivider) {
        mShowEpisodesDivider = showEpisodesDivider;
    }

    public void setShowSwipeTutorial(boolean showSwipeTutorial) {
        mShowSwipeTutorial = showSwipeTutorial;
    }

    /**
     * Set this before rows are created, because it changes the item count and shifts every episode
     * position by one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * Affects only the play-later snackbars; the played and unplayed snackbars always appear.
     */
    public void setHidePlayLaterToast(boolean hidePlayLaterToast) {
        mHidePlayLaterToast = hidePlayLaterToast;
    }
}
