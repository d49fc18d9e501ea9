/*
 * Shows one of five catalogue lists (episodes, series, subscribed series, trending series or
 * topics) in a RecyclerView, with an optional header view first and an optional footer view last.
 * The list shown is not held by the adapter. It is read from the stored catalogue list style
 * preference on every count, type and id lookup, and showList writes that preference and rebinds
 * everything. Episode rows can be wrapped in a swipe container whose callbacks toggle play-later
 * or played state at once, persist the change through EpisodeUtils, refresh the row and offer an
 * undo snackbar. Latest toggled states are kept per episode id for callers to read back.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.player.R;
import fm.player.catalogue2.search.SearchChannelItem;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.EpisodeItemView;
import fm.player.ui.customviews.SearchSeriesItem;
import fm.player.ui.swipeitem.OnSwipeTouchListener;
import fm.player.ui.swipeitem.SwipeUtils;
import fm.player.ui.swipeitem.SwipeViewBackground;
import fm.player.ui.swipeitem.SwipeViewGroup;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

class EpisodesSeriesTopicsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only as the log tag for verbose logging in this adapter.
     */
    private static final String TAG = EpisodesSeriesTopicsRecyclerAdapter.class.getSimpleName();

    /**
     * When non-null, takes adapter position 0 and shifts every data item down by one.
     */
    private View mHeaderView;
    /**
     * When non-null, takes the last adapter position, so the count of data items is getItemCount
     * minus the header and footer slots.
     */
    private View mFooterView;
    /**
     * Only the list matching the current style preference is counted and bound; a null list counts
     * as zero items.
     */
    private ArrayList<Episode> mEpisodes;
    private ArrayList<Series> mSeries;
    private ArrayList<Series> mTrendingSeries;
    private ArrayList<Series> mSubscribedSeries;
    private ArrayList<CatalogueChannel> mTopics;
    /**
     * Episode ids that are in the middle of a swipe gesture or action; the Boolean value is always
     * true, only key presence is read by isSwipingInProgress.
     */
    private HashMap<String, Boolean> mEpisodesInSwipingState;
    /**
     * Last play-later value chosen by swipe or undo, keyed by episode id, so the toggled state
     * survives a row being recycled.
     */
    private HashMap<String, Boolean> mPlayLaterLatestStates;
    /**
     * Last played value chosen by swipe or undo, keyed by episode id, mirroring the play-later
     * map.
     */
    private HashMap<String, Boolean> mMarkPlayedLatestStates;
    private Context mContext;
    /**
     * Given to every swipe touch listener and used as the anchor for every undo snackbar, so it is
     * set through setRecyclerView before episode rows are bound or swiped.
     */
    private RecyclerView mRecyclerView;

    /**
     * Values stored in the list style preference; showList maps any other input to LIST_SERIES.
     */
    public static final int LIST_EPISODES = 1;
    public static final int LIST_SERIES = 2;
    public static final int LIST_TOPICS = 3;
    public static final int LIST_SUBSCRIBED_SERIES = 4;
    public static final int LIST_TRENDING_SERIES = 5;

    /**
     * Header and footer get their own types so they never share a holder with data rows; types 1
     * to 5 line up with the LIST_ constants.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_EPISODE = 1;
    private static final int VIEW_TYPE_SERIES = 2;
    private static final int VIEW_TYPE_CHANNEL = 3;
    private static final int VIEW_TYPE_SUBSCRIBED_SERIES = 4;
    private static final int VIEW_TYPE_TRENDING_SERIES = 5;
    private static final int VIEW_TYPE_FOOTER = 6;


    /**
     * Holds either a bare EpisodeItemView root or a SwipeViewGroup root that wraps one, depending
     * on whether swiping was on when the holder was made.
     */
    @SuppressWarnings("WeakerAccess")
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public EpisodeItemView episodeItemView;
        public SwipeViewGroup swipeViewGroup;

        public EpisodeViewHolder(View v) {
            super(v);
            view = v;
            // A bare root is itself the item view; a wrapped root is searched for the child with
            // the episode id.
            episodeItemView = (v instanceof EpisodeItemView) ? (EpisodeItemView)v : (EpisodeItemView)v.findViewById(R.id.episode);
            // Stays null for unwrapped rows, which is how binding later skips all swipe setup.
            swipeViewGroup = (v instanceof SwipeViewGroup) ? (SwipeViewGroup)v : null;
        }
    }

    /**
     * The three series holders are identical in content but are distinct classes, because
     * onBindViewHolder picks the backing list by holder class.
     */
    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        public SearchSeriesItem seriesItem;

        public SeriesViewHolder(SearchSeriesItem v) {
            super(v);
            seriesItem = v;
        }
    }

    public static class TrendingSeriesViewHolder extends RecyclerView.ViewHolder {
        public SearchSeriesItem seriesItem;

        public TrendingSeriesViewHolder(SearchSeriesItem v) {
            super(v);
            seriesItem = v;
        }
    }

    public static class SubscribedSeriesViewHolder extends RecyclerView.ViewHolder {
        public SearchSeriesItem seriesItem;

        public SubscribedSeriesViewHolder(SearchSeriesItem v) {
            super(v);
            seriesItem = v;
        }
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public SearchChannelItem mSearchChannelListItemView;

        public ChannelViewHolder(SearchChannelItem v) {
            super(v);
            mSearchChannelListItemView = v;
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
            // The header and footer are single view instances supplied by the caller, so their
            // holders are kept out of recycling and never rebound.
            setIsRecyclable(false);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
            setIsRecyclable(false);
        }
    }

    /**
     * The swipe-state map starts tiny because usually only one row is swiped at a time; the state
     * maps grow as needed.
     */
    public EpisodesSeriesTopicsRecyclerAdapter(Context context) {
        mContext = context;
        mEpisodesInSwipingState = new HashMap<>(1);
        mPlayLaterLatestStates = new HashMap<>(10);
        mMarkPlayedLatestStates = new HashMap<>(10);
        // Stable ids let RecyclerView match rows across notify calls; getItemId derives them from
        // item ids, not from positions.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // Worked example: header and footer present with 10 series in series style gives 1 + 1 +
        // 10 = 12.
        int count = 0;
        if(mHeaderView != null) {
            count++;
        }

        if(mFooterView != null) {
            count++;
        }

        // The preference is re-read on each branch, so a style change between calls is seen at
        // once; any unknown stored value falls to the episodes branch.
        if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_SERIES) {
            count = (mSeries != null) ? count + mSeries.size() : count;
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_TOPICS) {
            count = (mTopics != null) ? count + mTopics.size() : count;
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_SUBSCRIBED_SERIES) {
            count = (mSubscribedSeries != null) ? count + mSubscribedSeries.size() : count;
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_TRENDING_SERIES) {
            count = (mTrendingSeries != null) ? count + mTrendingSeries.size() : count;
        } else {
            count = (mEpisodes != null) ? count + mEpisodes.size() : count;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only header, footer, the three series types and channel are matched explicitly; every
        // other type builds an episode row.
        Alog.v(TAG, "onCreateViewHolder: viewType: " + viewType);

        if (viewType == VIEW_TYPE_HEADER) {
            // Returns a holder around the same caller-owned view each time, which works because
            // that holder is never recycled.
            return new HeaderViewHolder(mHeaderView);
        }

        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterViewHolder(mFooterView);
        }

        if (viewType == VIEW_TYPE_SERIES) {
            // Series rows are built in code rather than inflated; the background is cleared so the
            // list background shows through.
            SearchSeriesItem view = new SearchSeriesItem(mContext, "", "Catalogue series view", null);
            // setBackground exists from API 16; older devices get a transparent colour instead,
            // which has the same visual result.
            if(Build.VERSION.SDK_INT >= 16) {
                view.getView().setBackground(null);
            } else {
                view.getView().setBackgroundColor(Color.TRANSPARENT);
            }

            return new SeriesViewHolder(view);
        }

        if (viewType == VIEW_TYPE_CHANNEL) {
            // Inflated without a parent, so layout params come from RecyclerView when the row is
            // attached.
            SearchChannelItem searchChannelListItemView = (SearchChannelItem) LayoutInflater.from(mContext).inflate(R.layout.search_channel_item, null, false);
            return new ChannelViewHolder(searchChannelListItemView);
        }

        if (viewType == VIEW_TYPE_SUBSCRIBED_SERIES) {
            SearchSeriesItem view = new SearchSeriesItem(mContext, "", "Catalogue series view", null);
            if(Build.VERSION.SDK_INT >= 16) {
                view.getView().setBackground(null);
            } else {
                view.getView().setBackgroundColor(Color.TRANSPARENT);
            }

            return new SubscribedSeriesViewHolder(view);
        }

        if (viewType == VIEW_TYPE_TRENDING_SERIES) {
            SearchSeriesItem view = new SearchSeriesItem(mContext, "", "Catalogue series view", null);
            if(Build.VERSION.SDK_INT >= 16) {
                view.getView().setBackground(null);
            } else {
                view.getView().setBackgroundColor(Color.TRANSPARENT);
            }

            return new TrendingSeriesViewHolder(view);
        }

        // The episode layout root is cast straight to EpisodeItemView, so the layout must keep
        // that view as its root.
        View view = LayoutInflater.from(mContext).inflate(R.layout.episode_item, null, false);
        // show only the full-width item divider
        ((EpisodeItemView)view).episodeDivider.setVisibility(View.INVISIBLE);
        ((EpisodeItemView)view).episodeDividerFull.setVisibility(View.VISIBLE);
        SwipeViewGroup swipeViewGroup = null;

        // Read once per holder creation; holders made while swiping was off stay unwrapped even if
        // the setting is turned on later.
        final boolean swipeEpisodeEnabled = Settings.getInstance(mContext).getSwipeEpisodeEnabled();
        // Looked up by id so the same EpisodeItemView can become the content of the swipe
        // container below.
        EpisodeItemView episodeItemView = (EpisodeItemView) view.findViewById(R.id.episode);

        // Wrapping replaces the row root, so the holder's view becomes the SwipeViewGroup while
        // episodeItemView still points at the inner item.
        if(swipeEpisodeEnabled) {
            // top of item for swiping
            swipeViewGroup = new SwipeViewGroup(mContext);
            // The tag lets other code find the swipe container by tag lookup.
            swipeViewGroup.setTag("swipeViewGroup");

            // left background
            SwipeViewBackground backgroundStartToEnd = SwipeUtils.getSwipeViewBackgrounds(mContext, true);
            // Both backgrounds start hidden; at bind time SwipeUtils updates them from the
            // episode's play-later and played flags.
            backgroundStartToEnd.setVisibility(View.GONE);

            swipeViewGroup.addBackground(backgroundStartToEnd, -1, 0);

            // right background
            SwipeViewBackground backgroundEndToStart = SwipeUtils.getSwipeViewBackgrounds(mContext, false);
            backgroundEndToStart.setVisibility(View.GONE);

            swipeViewGroup.addBackground(backgroundEndToStart, 1, 0);

            // content view
            swipeViewGroup.setContentView(episodeItemView);

            // From here the holder root is the wrapper, which makes EpisodeViewHolder set its
            // swipeViewGroup field.
            view = swipeViewGroup;
        }

        return new EpisodeViewHolder(view);
    }

    /**
     * Dispatches by holder class and returns after each branch; header and footer holders match no
     * branch and bind nothing.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof SeriesViewHolder) {
            // Data index is position minus one when a header occupies slot 0; e.g. position 3 with
            // a header reads mSeries index 2.
            Series series = (mHeaderView != null) ? mSeries.get(position - 1) : mSeries.get(position);

            ((SeriesViewHolder)holder).seriesItem.bind(series, Settings.getInstance(((SeriesViewHolder)holder).seriesItem.getContext()), new ArrayList<>());
            return;
        }

        if(holder instanceof ChannelViewHolder) {
            CatalogueChannel catalogueChannel = (mHeaderView != null) ? mTopics.get(position - 1) : mTopics.get(position);
            ((ChannelViewHolder)holder).mSearchChannelListItemView.bindChannel(catalogueChannel);
            return;
        }

        if(holder instanceof SubscribedSeriesViewHolder) {
            Series series = (mHeaderView != null) ? mSubscribedSeries.get(position - 1) : mSubscribedSeries.get(position);

            ((SubscribedSeriesViewHolder)holder).seriesItem.bind(series, Settings.getInstance(((SubscribedSeriesViewHolder)holder).seriesItem.getContext()), new ArrayList<>());
            return;
        }

        if(holder instanceof TrendingSeriesViewHolder) {
            Series series = (mHeaderView != null) ? mTrendingSeries.get(position - 1) : mTrendingSeries.get(position);

            ((TrendingSeriesViewHolder)holder).seriesItem.bind(series, Settings.getInstance(((TrendingSeriesViewHolder)holder).seriesItem.getContext()), new ArrayList<>());
            return;
        }

        if(holder instanceof EpisodeViewHolder) {

            // Same header offset as the other lists; the Episode object is captured final so swipe
            // and undo callbacks change this very instance.
            final Episode episode = (mHeaderView != null) ? mEpisodes.get(position - 1) : mEpisodes.get(position);
            final Settings settings = Settings.getInstance(mContext);
            final EpisodeItemView episodeItemView = ((EpisodeViewHolder)holder).episodeItemView;

            // A played episode is hidden when neither the permanent setting nor the temporary
            // preference allows showing played episodes; the row keeps its slot in the count.
            if (episode.played && !settings.getShowPlayedEpisodes() && !PrefUtils.getShowPlayedEpisodesTemp(mContext)){
                episodeItemView.setVisibility(View.GONE);
            } else {
                episodeItemView.setVisibility(View.VISIBLE);
            }

            // Bound even when hidden, so the view already holds current data if the visibility
            // rule later changes.
            episodeItemView.bindEpisode(episode);
            episodeItemView.setBackgroundColor(ActiveTheme.getCardColor(mContext));

            final SwipeViewGroup swipeViewGroup = ((EpisodeViewHolder)holder).swipeViewGroup;
            if(swipeViewGroup != null) {

                // The wrapper's children follow the same hide rule, otherwise the swipe
                // backgrounds could still show for a hidden episode.
                if (episode.played && !settings.getShowPlayedEpisodes() && !PrefUtils.getShowPlayedEpisodesTemp(mContext)){
                    swipeViewGroup.hideChildrenViews();
                } else {
                    swipeViewGroup.showChildrenViews();
                }

                // Checked again at bind time, so a wrapped holder gets no new touch listener once
                // swiping is turned off; an earlier listener set on the recycled view is not
                // removed here.
                if(settings.getSwipeEpisodeEnabled()) {
                    // Backgrounds are refreshed on each bind because a recycled row may have shown
                    // another episode.
                    SwipeUtils.changeSwipeItemBackground(mContext, swipeViewGroup, episode.playLater, episode.played);

                    // swipe touch listener for the item
                    final OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(
                            mContext,
                            mRecyclerView, 
                            swipeViewGroup, 
                            new OnSwipeTouchListener.ActionCallbacks() {
                                @Override
                                public boolean hasActions() {
                                    return true;
                                }

                                @Override
                                public void onSwipingStarted(int swipeDir, SwipeViewGroup viewGroup) {
                                    // Marks the episode as being swiped so isSwipingInProgress
                                    // returns true until the swipe is canceled or its action
                                    // completes.
                                    mEpisodesInSwipingState.put(episode.id, true);
                                }

                                @Override
                                public void onSwipingCanceled(int swipeDir, SwipeViewGroup viewGroup) {
                                    // A canceled swipe clears the mark without any state change.
                                    mEpisodesInSwipingState.remove(episode.id);
                                }

                                @Override
                                public void onActionStarted(int swipeDir, SwipeViewGroup viewGroup) {
                                    // Re-marks the episode in case the action starts without a
                                    // prior swiping-started call; onAction clears it.
                                    mEpisodesInSwipingState.put(episode.id, true);

                                    // Directions 1 and 2 use the right-swipe setting and -1 and -2
                                    // the left-swipe setting; any other value changes nothing.
                                    switch (swipeDir) {
                                        case 1:
                                        case 2: {
                                            final int action = settings.getSwipeActionRight();
                                            // Action 2 toggles play-later and action 1 toggles
                                            // played, matching the methods onAction calls for the
                                            // same values.
                                            if (action == 2) {
                                                // The view flips at once while the model still holds
                                                // the old value; e.g. playLater false shows the item
                                                // as in play later and records true, then onAction
                                                // persists true.
                                                episodeItemView.setInPlayLater(!episode.playLater);

                                                // remember state of play later to know latest status when recycled view
                                                mPlayLaterLatestStates.put(episode.id, !episode.playLater);
                                            } else if (action == 1) {

                                                // Only the view is updated here; the stored played
                                                // flag changes later in
                                                // swipeActionMarkPlayedUnplayed.
                                                episodeItemView.updateState(episode.id, !episode.played, episode.stateId, episode.errorReason);

                                                // remember state of mark played to know latest status when recycled view
                                                mMarkPlayedLatestStates.put(episode.id, !episode.played);
                                            }
                                            break;
                                        }
                                        case -2:
                                        case -1: {
                                            // Mirrors the right-swipe branch, reading the action
                                            // chosen for left swipes instead.
                                            final int action = settings.getSwipeActionLeft();
                                            if (action == 2) {
                                                episodeItemView.setInPlayLater(!episode.playLater);

                                                // remember state of play later to know latest status when recycled view
                                                mPlayLaterLatestStates.put(episode.id, !episode.playLater);
                                            } else if (action == 1) {

                                                episodeItemView.updateState(episode.id, !episode.played, episode.stateId, episode.errorReason);

                                                // remember state of mark played to know latest status when recycled view
                                                mMarkPlayedLatestStates.put(episode.id, !episode.played);
                                            }

                                            break;
                                        }
                                    }
                                }

                                @Override
                                public boolean onPreAction(int swipeDir) {
                                    // Lets SwipeUtils decide from the direction whether the row
                                    // should be dismissed before the action runs.
                                    return SwipeUtils.shouldDismiss(mContext, swipeDir);
                                }

                                @Override
                                public void onAction(int swipeDir, SwipeViewGroup viewGroup) {
                                    // The gesture is complete, so the episode no longer counts as
                                    // swiping even if no action matches below.
                                    mEpisodesInSwipingState.remove(episode.id);

                                    switch (swipeDir) {
                                        case 1:
                                        case 2: {
                                            final int action = settings.getSwipeActionRight();
                                            if (action == 2) {
                                                // The adapter position is read now rather than using
                                                // the bound position, because items may have moved
                                                // since this row was bound.
                                                swipeActionPlayLaterAddRemove(episode, holder.getAdapterPosition());
                                            } else if (action == 1) {
                                                swipeActionMarkPlayedUnplayed(episode, holder.getAdapterPosition());
                                            }
                                            break;
                                        }
                                        case -2:
                                        case -1: {
                                            final int action = settings.getSwipeActionLeft();
                                            if (action == 2) {
                                                swipeActionPlayLaterAddRemove(episode, holder.getAdapterPosition());
                                            } else if (action == 1) {
                                                swipeActionMarkPlayedUnplayed(episode, holder.getAdapterPosition());
                                            }
                                            break;
                                        }
                                    }
                                }
                            },
                            position
                    );

                    ((EpisodeViewHolder) holder).view.setOnTouchListener(onSwipeTouchListener);
                    // The same listener is set on the row root and registered with the wrapper so
                    // both share one gesture state.
                    swipeViewGroup.setSwipeTouchListener(onSwipeTouchListener);
                }
            }

            return;
        }
    }

    /**
     * Header and footer checks run before the style lookup, so they win even when the active list
     * is empty or null.
     */
    @Override
    public int getItemViewType(int position) {
        // header
        if(position == 0 && mHeaderView != null) {
            return VIEW_TYPE_HEADER;
        }

        // footer
        if(position == getItemCount() - 1 && mFooterView != null) {
            return VIEW_TYPE_FOOTER;
        }

        // series or episodes
        int viewType = VIEW_TYPE_SERIES;

        if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_SERIES) {
            viewType = VIEW_TYPE_SERIES;
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_SUBSCRIBED_SERIES) {
            viewType = VIEW_TYPE_SUBSCRIBED_SERIES;
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_TRENDING_SERIES) {
            viewType = VIEW_TYPE_TRENDING_SERIES;
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_TOPICS) {
            viewType = VIEW_TYPE_CHANNEL;
        } else {
            viewType = VIEW_TYPE_EPISODE;
        }

        return viewType;
    }

    @Override
    public long getItemId(int position) {
        // Header and footer get fixed ids from hashing constant strings, so they keep the same id
        // across data changes.
        if(position == 0 && mHeaderView != null) {
            return ("header").hashCode();
        }

        if(position == getItemCount() - 1 && mFooterView != null) {
            return ("footer").hashCode();
        }

        if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_SERIES) {
            Series series = (mHeaderView != null) ? mSeries.get(position - 1) : mSeries.get(position);
            // The prefix keeps ids of different list kinds apart; e.g. a series with id 42 gives
            // the hash of "s42", while the same id in subscribed style hashes "ss42".
            return ("s"+series.id).hashCode();
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_SUBSCRIBED_SERIES) {
            Series series = (mHeaderView != null) ? mSubscribedSeries.get(position - 1) : mSubscribedSeries.get(position);
            return ("ss"+series.id).hashCode();
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_TRENDING_SERIES) {
            Series series = (mHeaderView != null) ? mTrendingSeries.get(position - 1) : mTrendingSeries.get(position);
            return ("ts"+series.id).hashCode();
        } else if (PrefUtils.getPrefCatalogueChannelListStyle(mContext) == LIST_TOPICS) {
            CatalogueChannel catalogueChannel = (mHeaderView != null) ? mTopics.get(position - 1) : mTopics.get(position);
            // Topic ids come from the wrapped channel's id rather than the CatalogueChannel object
            // itself.
            return ("ch"+catalogueChannel.channel.id).hashCode();
        } else {
            Episode episode = (mHeaderView != null) ? mEpisodes.get(position - 1) : mEpisodes.get(position);
            return ("e"+episode.id).hashCode();
        }
    }

    /**
     * Flips the episode's played flag, persists it, refreshes the row at the given adapter
     * position and shows a snackbar whose undo reverses both store and model.
     */
    private void swipeActionMarkPlayedUnplayed(final Episode episode, final int position) {
        Alog.v(TAG, "swipe swipeActionMarkPlayedUnplayed");
        final Resources res = mContext.getResources();
        Snackbar snackbar;
        // Branches on the model value, which onActionStarted left unchanged, so this is still the
        // state from before the swipe.
        if (episode.played) {
            EpisodeUtils.markPlayed(mContext, episode.id, false, episode.series.id);
            episode.played = false;
            // The row is refreshed right after persisting so the bound view matches the new model
            // value.
            notifyItemChanged(position);
            // A duration of 0 is Snackbar's long duration; the message text is forced white and
            // the undo action uses the theme accent colour.
            snackbar = Snackbar.make(mRecyclerView,
                    res.getString(R.string.snackbar_marked_as_unplayed),
                    0);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext)).setAction(R.string.snackbar_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo restores the store and the model, and records the restored value so a
                    // recycled view shows it.
                    EpisodeUtils.markPlayed(mContext, episode.id, true, episode.series.id);
                    episode.played = true;
                    // The latest-state map is written only on undo here, because the swipe path
                    // already recorded the toggled value in onActionStarted.
                    mMarkPlayedLatestStates.put(episode.id, true);

                    // update episode item view
                    notifyItemChanged(position);
                }
            }).show();
        } else {
            EpisodeUtils.markPlayed(mContext, episode.id, true, episode.series.id);
            episode.played = true;
            // Same order as the unplayed branch: persist, update the model, then refresh the row
            // before the snackbar appears.
            notifyItemChanged(position);
            snackbar = Snackbar.make(mRecyclerView,
                    res.getString(R.string.snackbar_marked_as_played),
                    0);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext)).setAction(R.string.snackbar_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EpisodeUtils.markPlayed(mContext, episode.id, false, episode.series.id);
                    episode.played = false;
                    // Records the restored unplayed state for callers that read back the latest
                    // states.
                    mMarkPlayedLatestStates.put(episode.id, false);

                    // update episode item view
                    notifyItemChanged(position);
                }
            }).show();
        }
    }

    /**
     * Play-later counterpart of the played toggle: persist through EpisodeUtils, flip the model,
     * refresh the row at the given position, then offer undo.
     */
    private void swipeActionPlayLaterAddRemove(final Episode episode, final int position) {
        final Snackbar snackbar;
        Resources res = mContext.getResources();

        // Reads the pre-swipe value; the view was already flipped in onActionStarted, and this
        // call makes the store and model agree with it.
        if (episode.playLater) {
            // The "Swipe" label is passed through to EpisodeUtils along with the episode and
            // series ids; undo passes "Swipe undo".
            EpisodeUtils.removePlayLater(mContext, episode.id, "Swipe", episode.series.id);
            episode.playLater = false;
            // update episode item view
            notifyItemChanged(position);
            snackbar = Snackbar.make(mRecyclerView,
                    res.getString(R.string.snackbar_removed_from_play_later),
                    0);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext)).setAction(R.string.snackbar_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EpisodeUtils.addPlayLater(mContext, episode.id, "Swipe undo", episode.series.id);
                    episode.playLater = true;
                    // Undo re-adds the episode and records true so a recycled row shows the
                    // restored state.
                    mPlayLaterLatestStates.put(episode.id, true);

                    // update episode item view
                    notifyItemChanged(position);
                }
            }).show();
        } else {
            // The add branch passes the whole Episode to EpisodeUtils, while removals and undo
            // pass only its id.
            EpisodeUtils.addPlayLater(mContext, episode, "Swipe", episode.series.id);
            episode.playLater = true;
            // update episode item view
            notifyItemChanged(position);
            snackbar = Snackbar.make(mRecyclerView,
                    res.getString(R.string.snackbar_added_to_play_later),
                    0);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext)).setAction(R.string.snackbar_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EpisodeUtils.removePlayLater(mContext, episode.id, "Swipe undo", episode.series.id);
                    episode.playLater = false;
                    // Records the restored false value, keeping the latest-state map in line with
                    // the model after undo.
                    mPlayLaterLatestStates.put(episode.id, false);

                    // update episode item view
                    notifyItemChanged(position);
                }
            }).show();
        }
    }

    /*
     * It is important for caller to add this view into view tree and not use it elsewhere
     */
    public void setHeaderView(View headerView) {
        // Only stores the view; adapter positions shift by one from the next count or bind, and no
        // notify call is made here.
        mHeaderView = headerView;
    }

    /*
     * It is important for caller to add this view into view tree and not use it elsewhere
     */
    public void setFooterView(View footerView) {
        // Like the header, the new footer shows only after a later refresh of the adapter.
        mFooterView = footerView;
    }
    /*
     * set list of series or episodes, you can set both, correct one will be chosen based on currently set LIST style
     */
    public void setSeries(ArrayList<Series> series) {
        // The list reference is kept as given, and nothing is shown until the next notify call or
        // showList.
        mSeries = series;
    }

    public void setSubscribedSeries(ArrayList<Series> series) {
        mSubscribedSeries = series;
    }

    public void setTrendingSeries(ArrayList<Series> series) {
        mTrendingSeries = series;
    }

    public void setEpisodes(ArrayList<Episode> episodes) {
        mEpisodes = episodes;
    }

    public void setTopics(ArrayList<CatalogueChannel> topics) {
        mTopics = topics;
    }

    /*
     * Set LIST style to show, possible inputs are the LIST_* constants, anything else falls back to LIST_SERIES
     */
    public void showList(int style) {
        // The style goes to preferences, not a field, so every count, type and id lookup
        // afterwards reads the new value.
        switch (style) {
            case LIST_EPISODES:
                PrefUtils.setPrefCatalogueChannelListStyle(mContext, LIST_EPISODES);
                break;
            case LIST_SERIES:
                PrefUtils.setPrefCatalogueChannelListStyle(mContext, LIST_SERIES);
                break;
            case LIST_SUBSCRIBED_SERIES:
                PrefUtils.setPrefCatalogueChannelListStyle(mContext, LIST_SUBSCRIBED_SERIES);
                break;
            case LIST_TRENDING_SERIES:
                PrefUtils.setPrefCatalogueChannelListStyle(mContext, LIST_TRENDING_SERIES);
                break;
            case LIST_TOPICS:
                PrefUtils.setPrefCatalogueChannelListStyle(mContext, LIST_TOPICS);
                break;
            default:
                // Unknown styles are stored as LIST_SERIES, so the list never stays on an
                // unrecognised value after this call.
                PrefUtils.setPrefCatalogueChannelListStyle(mContext, LIST_SERIES);
        }
        // A full refresh is needed because item count, view types and ids all change with the
        // style.
        notifyDataSetChanged();
    }

    /*
     * Mapping of episodes latest state, key is episode id, value is boolean of a state
     */
    public HashMap<String, Boolean> getPlayLaterLatestStates() {
        // Returns the live map, so callers see later swipe and undo entries and any change they
        // make is seen by the adapter.
        return mPlayLaterLatestStates;
    }

    /*
     * Mapping of episodes latest state, key is episode id, value is boolean of a state
     */
    public HashMap<String, Boolean> getMarkPlayedLatestStates() {
        return mMarkPlayedLatestStates;
    }

    public boolean isSwipingInProgress() {
        // True while any episode has started swiping and not yet been canceled or finished its
        // action.
        return !mEpisodesInSwipingState.isEmpty();
    }

    public EpisodesSeriesTopicsRecyclerAdapter setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Children may draw outside their bounds, so swiped content and its backgrounds are not
        // cut off at row edges.
        mRecyclerView.setClipChildren(false); // do not clip children views
        return this;
    }
}
