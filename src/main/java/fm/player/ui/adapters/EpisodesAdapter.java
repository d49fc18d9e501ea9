/*
 * Turns rows of an episode cursor into list items with swipe actions, multi selection and drag
 * reordering, for plain, play-later, bookmarks, downloads, discover and series-detail lists.
 * bindView reads each row and overlays in-memory maps of download state, played, play later and a
 * delayed "thinking" state. User actions fill these maps at once, and entries are dropped once the
 * cursor agrees or swapCursor runs. A touch-down listener fills the shared mEpisodeHelper, which
 * the following click uses to play, pause or open details. drop computes new play-later ranks,
 * hands them to EpisodeUtils.playlistReorder and records row positions that getView honours until
 * the next cursor swap outside a reorder.
 */
package fm.player.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.channels.playlists.PlaylistReorderOperation;
import fm.player.data.common.ChannelUtils;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.Selection;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.premium.Features;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.customviews.DownloadsDownloadedInfoView;
import fm.player.ui.customviews.DownloadsErrorsInfoView;
import fm.player.ui.customviews.EpisodeItemView;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.display.SwipePromoDialog;
import fm.player.ui.swipeitem.OnSwipeTouchListener;
import fm.player.ui.swipeitem.SwipeUtils;
import fm.player.ui.swipeitem.SwipeViewBackground;
import fm.player.ui.swipeitem.SwipeViewGroup;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.NumberUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cursor adapter for episode lists with swipe actions, multi selection and drag reordering.
 */
public class EpisodesAdapter extends com.mobeta.android.dslv.b implements MultiColumnListAdapter.MultiColumnListAdapterSectionInterface {

    private static final String TAG = "EpisodesAdapter";
    /**
     * Separate log tag so the reorder trace (drop, swapCursor, notifyDataSetChanged,
     * updatePosition) can be filtered apart from the general adapter log.
     */
    private static final String TAG_REORDER = "EpisodesAdapter-reorder";

    /**
     * newView sets this tag on the SwipeViewGroup it builds, and bindView looks the group up with
     * findViewWithTag, because the group sits inside one or two LinearLayout wrappers rather than
     * being the row view itself.
     */
    final private String SWIPE_VIEW_GROUP_TAG = "SWIPE_VIEW_GROUP_TAG";

    private Context mContext;

    /**
     * When false, newView narrows the series icon container to the series detail margin and makes
     * it invisible. bindView then skips image loading, the icon content description, the icon
     * listeners and the selection check box.
     */
    private boolean mDisplayImage;

    /**
     * Only isEmpty reads this; while true the adapter never reports itself empty, even with no
     * rows.
     */
    private boolean mShowHeader;
    private boolean mIsDownloads;
    private boolean mIsDiscover ;
    /**
     * While true, swapCursor keeps mReorderPositions, so rows moved by drop stay where they were
     * dropped when a new cursor arrives mid-reorder.
     */
    private boolean mIsReorderInProgress;
    /**
     * Handed to every EpisodeItemView together with the selected card color. bindView also toggles
     * the play-later divider only on views that report reordering allowed.
     */
    private boolean mIsReorderingAllowed;

    /**
     * The channel id taken from this URI decides the bookmarks and play-later flags, and is passed
     * to reorder operations and the overflow menu. setChannelUri recomputes both flags.
     */
    private Uri mChannelUri;
    private boolean mIsBookmarks;
    private boolean mIsPlayLater;

    /**
     * On the series detail screen a click on the series icon outside multi select does nothing,
     * the play-later list filter is skipped, and analytics source labels read "Series detail view"
     * instead of "Episodes list view".
     */
    private boolean mSeriesDetailScreen;
    /**
     * Pixel width given to the icon container when images are hidden, so text keeps the same left
     * offset as on series detail.
     */
    private int mSeriesDetailMargin;

    /**
     * Current values come from setSwipeActionSettings; the previous values are copied from the
     * current ones in each newView call. bindView rebuilds a row's swipe backgrounds whenever the
     * two pairs differ. A value of 2 is replaced by 0 for local-file episodes before it reaches
     * the swipe listener.
     */
    private int mLeftSwipeAction, mLeftSwipeActionPrevious = -1;
    private int mRightSwipeAction, mRightSwipeActionPrevious = -1;

    /**
     * The selected color is derived in the constructor from the theme card color. It marks rows
     * chosen in multi select and is passed to each item view for reordering.
     */
    private int mCardBackgroundColor, mCardBackgroundSelectedColor;
    private FragmentActivity mFragmentActivity;
    private LayoutInflater mInflater;
    private EpisodesMultiSelectionAdapter mMultiSelectionAdapter;
    private Settings mSettings;

    private DownloadsDownloadedInfoView mDownloadsDownloadedInfoView;

    // downloads stats
    private int mDownloadedCount;
    /**
     * The download statistic fields below are stored by the setDownloadStats* setters and only
     * read back through the getters near the end of the class; the adapter itself does not compute
     * them.
     */
    private long mDownloadsStorageBytes;
    private int mDownloadsDurationSeconds;
    private long mDownloadsStorageBytesOriginal;
    private int mQueuedCount;
    private int mErrorsCount;
    private int mDownloadedPlayedCount;

    // downloads stats manual
    private int mDownloadedCountManual;
    private long mDownloadsStorageBytesManual;
    private int mDownloadsDurationSecondsManual;
    private long mDownloadsStorageBytesManualOriginal;
    private int mDownloadedPlayedCountManual;
    /**
     * bindView marks a row as a manual download when its id is in this list; a null or empty list
     * marks every row as not manual.
     */
    private ArrayList<String> mManualDownloadsEpisodesIdsList;

    // downloads stats play later
    private int mDownloadedCountPlayLater;
    private long mDownloadsStorageBytesPlayLater;
    private int mDownloadsDurationSecondsPlayLater;
    private long mDownloadsStorageBytesPlayLaterOriginal;
    private int mDownloadedPlayedCountPlayLater;
    private ArrayList<String> mPlayLaterDownloadsEpisodesIdsList;

    // downloads stats subscriptions
    private int mDownloadedCountSubscriptions;
    private long mDownloadsStorageBytesSubscriptions;
    private int mDownloadsDurationSecondsSubscriptions;
    private long mDownloadsStorageBytesSubscriptionsOriginal;
    private int mDownloadedPlayedCountSubscriptions;
    private ArrayList<String> mSubscriptionsDownloadsEpisodesIdsList;

    // downloads stats all
    private ArrayList<String> mAllDownloadsEpisodesIdsList;

    /**
     * Passed to the overflow menu opened from a row. Its callbacks write the in-memory override
     * maps so the row changes before the cursor reloads; onDownloadNowExecuted also routes into
     * onDownload.
     */
    private EpisodeActions mEpisodeActionsListener = new EpisodeActions() {

        // Marks one episode as the one downloading and every other overridden DOWNLOADING entry as
        // QUEUED_DOWNLOAD. Example: if B is overridden to DOWNLOADING and the user downloads A
        // while online, B becomes QUEUED_DOWNLOAD and A becomes DOWNLOADING in both the map and
        // the database. Offline, A is written as QUEUED_DOWNLOAD instead.
        @Override
        public void onDownload(String episodeId) {

            Alog.v(TAG, "onDownload: " + episodeId);

            if (mEpisodesState == null) {
                mEpisodesState = new HashMap<>();
            }

            // demote any other episode in state 2 to state 1
            for (Map.Entry<String, Integer> entry : mEpisodesState.entrySet()) {
                if (entry.getValue() == EpisodesTable.CONSTANT_STATE_DOWNLOADING) {
                    entry.setValue(EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);
                }
            }

            // Both the override map and the database get the same state, so the row shows it at
            // once and the cursor later agrees. The map entry stays until downloadFinished removes
            // it.
            if (DeviceAndNetworkUtils.isOnline(mContext)) {
                mEpisodesState.put(episodeId, EpisodesTable.CONSTANT_STATE_DOWNLOADING);
                EpisodeUtils.dbUpdateEpisodeState(mContext, episodeId, EpisodesTable.CONSTANT_STATE_DOWNLOADING);
            } else {
                mEpisodesState.put(episodeId, EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);
                EpisodeUtils.dbUpdateEpisodeState(mContext, episodeId, EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);
            }

            // The progress reset event is posted before the refresh, so the rebound row starts
            // without a stale progress value.
            EventBus.getDefault().post(new Events.ResetDownloadStatusProgress(episodeId));
            notifyDataSetChanged();
        }

        // Overrides the state to CLOUD without refreshing. In the downloads list the next bind
        // hides a CLOUD row, unless screenshots are being taken.
        @Override
        public void onDeleteCancelDownload(String episodeId) {
            if (mEpisodesState == null) {
                mEpisodesState = new HashMap<>();
            }
            mEpisodesState.put(episodeId, EpisodesTable.CONSTANT_STATE_CLOUD);
        }

        // The delayed thinking state is scheduled only when playedState is false. The played value
        // itself always goes into the cache, which bindView prefers over the cursor.
        @Override
        public void onMarkAsPlayed(final String episodeId, boolean playedState, int currentState) {
            if (!playedState) {
                addToEpisodesCurrentStateHashMarkPlayedAction(episodeId, currentState);
            }
            putIntoMarkAsPlayedCache(episodeId, playedState);
            notifyDataSetChanged();
        }

        // Schedules the thinking state (subject to the rules in
        // addToEpisodesCurrentStateHashPlayLaterAction), caches the play-later value so bindView
        // shows it before the cursor reloads, then refreshes.
        @Override
        public void onPlayLater(String episodeId, boolean playedLater, int currentState) {
            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, currentState, playedLater);
            putIntoPlayLaterCache(episodeId, playedLater);
            notifyDataSetChanged();
        }
    };

    /**
     * Episode id to state override, created lazily. It beats both the cursor and the thinking map
     * in bindView, and showHeader reads it for the previous row. Entries leave only through
     * downloadFinished.
     */
    private HashMap<String, Integer> mEpisodesState;

    // temporary state overrides shown until the cursor reflects the change
    private HashMap<String, Integer> mEpisodesCurrentStateHash;
    /**
     * Episode id to played value set by menu, swipe or undo. bindView shows it instead of the
     * cursor; on the swipe-enabled path the entry is removed once the cursor column matches.
     */
    private HashMap<String, Boolean> mEpisodesMarkPlayed;
    /**
     * Episode id to play-later value, kept in the same way as mEpisodesMarkPlayed and removed
     * under the same swipe-enabled condition once the cursor agrees.
     */
    private HashMap<String, Boolean> mEpisodesInPlayLater;
    /**
     * One helper shared by all rows. It is replaced on every ACTION_DOWN of a row's touch
     * listener, and the click that follows reads it, so a click relies on the touch-down having
     * happened on the same row first.
     */
    private EpisodeHelper mEpisodeHelper;
    /**
     * Episode id to rank computed by the last drop. getRank prefers it to the cursor's play-later
     * rank, so a second drop before the cursor reloads builds on the first.
     */
    HashMap<String, Long> mTimeAddedMapOld = new HashMap<>();
    /**
     * Filled during drop and swapped into mTimeAddedMapOld at the end of it, so the old map only
     * ever holds ids touched by the most recent drop.
     */
    HashMap<String, Long> mTimeAddedMapNew = new HashMap<>();
    /**
     * Episode id to the list position it was dropped at. getView uses it to show moved rows in
     * their new place; swapCursor clears it unless a reorder is in progress.
     */
    HashMap<String, Integer> mReorderPositions = new HashMap<>();


    private boolean mIsTouchedPlaying; // helper field remembering whether the touched episode was playing

    /**
     * In downloads mode, false hides every row in DOWNLOAD_ERROR state; mShowQueued below does the
     * same for QUEUED_DOWNLOAD rows.
     */
    private boolean mShowErrors = true;
    private boolean mShowQueued = true;
    /**
     * When false, getSectionView returns null for every position.
     */
    private boolean mAllowDownloadsSection;

    /**
     * Must be set through setListView before any swipe action completes: snackbars are anchored to
     * it and each swipe listener receives it.
     */
    private ListView mListView;

    /**
     * Episode ids whose swipe has started but not finished or been canceled. notifyDataSetChanged
     * does nothing while it is non-empty, so a refresh cannot rebind a row under the user's
     * finger.
     */
    private HashMap<String, Boolean> mEpisodesInSwipingState;

    // constructor
    public EpisodesAdapter(Activity context, boolean showDownloadSection, Uri channelUri, boolean seriesDetailScreen, EpisodesMultiSelectionAdapter multiSelectionAdapter, boolean displayImage, boolean allowDownloadsSection) {
        // No cursor is given here; rows appear once swapCursor supplies one.
        super(context, null, 0);

        mContext = context;
        mDisplayImage = displayImage;

        mSeriesDetailMargin =  context.getResources().getDimensionPixelSize(R.dimen.series_detail_margin);

        // Only an AppCompatActivity is accepted. Anything else throws IllegalArgumentException,
        // because the adapter opens dialog fragments and activity transitions through it.
        if (context instanceof AppCompatActivity) {
            mFragmentActivity = (FragmentActivity) context;
        } else {
            throw new IllegalArgumentException("activity passed to adapter must be instance of AppCompatActivity");
        }
        mMultiSelectionAdapter = multiSelectionAdapter;
        mAllowDownloadsSection = allowDownloadsSection;

        mInflater = LayoutInflater.from(mContext);

        mShowHeader = showDownloadSection;

        mChannelUri = channelUri;
        // The bookmarks and play-later flags are computed once from the channel id; setChannelUri
        // repeats the same two checks.
        mIsBookmarks = ChannelUtils.isBookmarksChannel(ApiContract.Channels.getChannelId(mChannelUri), context);
        mIsPlayLater = ChannelUtils.isPlayLaterChannel(ApiContract.Channels.getChannelId(mChannelUri), context);

        Alog.v(TAG, "EpisodesAdapter: mIsBookmarks: " + mIsBookmarks + " channelUri: " + mChannelUri);

        mSeriesDetailScreen = seriesDetailScreen;

        mCardBackgroundColor = ActiveTheme.getCardColor(mContext);

        // brighten or dim background color for selected items
        if (ColorUtils.isColorDark(mCardBackgroundColor)) {
            // dark card color, add white
            mCardBackgroundSelectedColor = ColorUtils.blendColors(mCardBackgroundColor, Color.WHITE, 0.9f);
        } else {
            // light card color, add black
            mCardBackgroundSelectedColor = ColorUtils.blendColors(mCardBackgroundColor, Color.BLACK, 0.95f);
        }

        // Settings are read again on each bind, so a change to swipe or played-visibility settings
        // applies to the next bound row.
        mSettings = Settings.getInstance(context);

        // Capacity 1, since normally only one row is swiped at a time.
        mEpisodesInSwipingState = new HashMap<>(1);

        Alog.v(TAG_REORDER, "EpisodesAdapter: create");
    }

    /**
     * Returns the adapter itself so the call can be chained after construction.
     */
    public EpisodesAdapter setListView(ListView listView) {
        mListView = listView;
        mListView.setClipChildren(false); // lets an animated card view be drawn over the card view that slides away
        return this;
    }

    /**
     * Row count from the base class, unaffected by the isEmpty override below.
     */
    public int getLoadedEpisodesCount() {
        return super.getCount();
    }

    /**
     * An AdapterView shows its empty view only when isEmpty returns true, so with a header
     * requested the list stays visible even with no rows.
     */
    @Override
    public boolean isEmpty() {
        if (mShowHeader) {
            return false;
        } else {
            return super.isEmpty();
        }
    }

    /**
     * The real emptiness of the cursor, for callers that need it despite the header override.
     */
    public boolean isContentEmpty() {
        return super.isEmpty();
    }

    /**
     * Every row reports disabled, so the ListView fires no item clicks of its own. All row
     * interaction goes through the listeners set in bindView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Checks the cursor, moves it to the row, then swaps in a dropped episode if drop assigned
     * this position to one. Both failure cases throw IllegalStateException rather than binding a
     * wrong row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // After a drop the cursor order is still the old one; moveToCorrectPosition points the
        // cursor at the episode dropped at this position, so the list shows the new order before
        // the database result arrives.
        if (isPositionOverriden(position)) {
            moveToCorrectPosition(mCursor, position);
        }

        View v;
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        bindView(v, mContext, mCursor);
        return v;
    }

    /**
     * Builds the row structure only once per view: an item container with the channel tag on top
     * and either a SwipeViewGroup wrapping the episode view or the episode view alone. bindView
     * fills it with data.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Recording the current swipe actions here means bindView only rebuilds backgrounds for
        // views created before the last setSwipeActionSettings call.
        mLeftSwipeActionPrevious = mLeftSwipeAction;
        mRightSwipeActionPrevious = mRightSwipeAction;

        final View v = mInflater.inflate(R.layout.episode_item, parent, false);

        // The container is narrowed to the margin and made INVISIBLE rather than GONE, so it keeps
        // its width.
        if (!mDisplayImage) {
            View view = v.findViewById(R.id.icon_series_container);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = mSeriesDetailMargin;
            view.setLayoutParams(layoutParams);

            view.setVisibility(View.INVISIBLE);
        }

        // The structure depends on the setting at creation time. A view built with swipe off has
        // no SwipeViewGroup, and bindView's lookups then return null, which every later use
        // checks.
        boolean isSwipeEnabled = mSettings.getSwipeEpisodeEnabled();

        EpisodeItemView episodeItemView = (EpisodeItemView)  v.findViewById(R.id.episode);

        LinearLayout linearLayoutContainer = new LinearLayout(mContext);
        linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

        // Inflated without a parent and given the theme card color. bindView hides it unless the
        // discover channel tag is shown.
        final FrameLayout tagContainer = (FrameLayout) mInflater.inflate(R.layout.discover_episode_item_tag, null);
        tagContainer.setBackgroundColor(ActiveTheme.getCardColor(mContext));

        if (isSwipeEnabled) {

            final SwipeViewGroup swipeViewItem = new SwipeViewGroup(context);

            // the tag lets bindView find the swipe group inside the item container
            swipeViewItem.setTag(SWIPE_VIEW_GROUP_TAG);

            // Both backgrounds start GONE; the group is given the left one with direction -1 and
            // the right one with 1.
            final SwipeViewBackground leftSwipeViewBackground = SwipeUtils.getSwipeViewBackgrounds(mContext, true);
            leftSwipeViewBackground.setVisibility(View.GONE);
            swipeViewItem.addBackground(leftSwipeViewBackground, -1, 0);

            SwipeViewBackground rightSwipeViewBackground = SwipeUtils.getSwipeViewBackgrounds(mContext, false);
            rightSwipeViewBackground.setVisibility(View.GONE);
            swipeViewItem.addBackground(rightSwipeViewBackground, 1, 0);

            swipeViewItem.setContentView(episodeItemView);

            linearLayoutContainer.addView(tagContainer);
            linearLayoutContainer.addView(swipeViewItem);
        } else {
            linearLayoutContainer.addView(tagContainer);
            linearLayoutContainer.addView(episodeItemView);
        }

        // In downloads mode the row gets an extra vertical wrapper, so bindView can insert the
        // error header at index 0 above the item.
        if (mIsDownloads) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(linearLayoutContainer);
            return linearLayout;
        } else {
            return linearLayoutContainer;
        }
    }

    /**
     * Binds one cursor row. It reads the columns, resolves state, played and play-later values
     * from cursor plus override maps, and hides rows the current mode filters out (returning
     * early). It then wires swipe, discover tag, image, dividers, progress, click and long-click
     * listeners, and finally the multi-select look.
     */
    @Override
    public void bindView(View v, final Context context, final Cursor cursor) {

        LinearLayout channelTagContainer = null;
        TextView channelTagNew = null;
        TextView moreButton = null;

        // The tag container is hidden first and only re-shown by the discover branch, so recycled
        // views never keep a stale tag.
        final FrameLayout tagContainer = (FrameLayout) v.findViewById(R.id.tag_container);
        if (tagContainer != null) {
            tagContainer.setVisibility(View.GONE);

            channelTagContainer = (LinearLayout) tagContainer.findViewById(R.id.channel_tag_container);
            channelTagNew = (TextView) tagContainer.findViewById(R.id.channel_tag_new);
            moreButton = (TextView) tagContainer.findViewById(R.id.more_button);
        }

        // if side swipe action changed, update it
        if (mLeftSwipeAction != mLeftSwipeActionPrevious || mRightSwipeAction != mRightSwipeActionPrevious) {

            // Only swipe-enabled views contain a group; for the others the lookup returns null and
            // the rebuild is skipped.
            SwipeViewGroup swipeViewGroup;

            if (v instanceof SwipeViewGroup) {
                swipeViewGroup = (SwipeViewGroup) v;
            } else {
                swipeViewGroup = (SwipeViewGroup) v.findViewWithTag(SWIPE_VIEW_GROUP_TAG);
            }


            // Fresh left and right backgrounds are added and the group is given the new action
            // ids, so recycled views match the changed settings.
            if (swipeViewGroup != null) {
                swipeViewGroup.addBackground(SwipeUtils.getSwipeViewBackgrounds(mContext, true), -1, 0);
                swipeViewGroup.addBackground(SwipeUtils.getSwipeViewBackgrounds(mContext, false), 1, 0);
                swipeViewGroup.updateSwipeActions(mLeftSwipeAction, mRightSwipeAction);
            }
        }

        final EpisodeItemView episodeItemView;
        // The row may be the episode view itself or a wrapper built by newView, so both shapes are
        // handled.
        if (v instanceof EpisodeItemView) {
            episodeItemView = (EpisodeItemView)  v;
        } else {
            episodeItemView = (EpisodeItemView)  v.findViewById(R.id.episode);
        }
        episodeItemView.setIsDownloads(mIsDownloads);
        episodeItemView.setReorderingAllowed(mIsReorderingAllowed, mCardBackgroundSelectedColor);

        // An empty title falls back to the raw title column.
        String title = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_RAW_TITLE);
        }
        final String description = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_DESCRIPTION);
        final String episodeId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
        final String episodeUrl = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_URL);
        final String episodeLocalUrl = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_LOCAL_URL);
        final String episodeSize = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SIZE);
        final String episodePublishedAt = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_PUBLISHED_AT);
        final String seriesId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SERIES_ID);
        // Subscribed only when the column is exactly 1; a NULL read as 0 counts as not subscribed.
        final boolean seriesSubscribed = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_IS_SUBSCRIBED) == 1 ? true : false;
        final String seriesImageUrl = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_IMAGE_URL);
        final String seriesImageUrlBase = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_IMAGE_URL_BASE);
        final String seriesImageSuffix = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_IMAGE_SUFFIX);

        final String episodeType = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TYPE);

        final String seriesTitle = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_TITLE);

        final String shareUrl = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SHARE_URL);
        final String mDuration = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_DURATION);

        final String lastPosition = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATEST_POSITION);

        boolean playedFromCursor = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_PLAYED) == 1;
        if (!playedFromCursor) {
            // no play row in the cursor yet, fall back to the in-memory played marker
            if (MemCache.isEpisodeMarkedPlayed(mContext, seriesId, NumberUtils.parseInt(episodePublishedAt))) {
                // The in-memory marker counts only when the play column is NULL, meaning the
                // cursor has no play row yet. A stored 0 keeps the episode unplayed even if
                // MemCache says otherwise.
                if (cursor.isNull(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_PLAYED)) {
                    playedFromCursor = true;
                }
            }
        }

        final String errorReasonText = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ERROR_REASON_TEXT);
        final String episodeImageUrlSource = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_IMAGE_URL);
        final String episodeImageUrlBase = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_IMAGE_URL_BASE);
        final String episodeImageUrlSuffix = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_IMAGE_SUFFIX);
        final String episodeColorsJson = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_COLORS_JSON);
        final long archivedAt = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ARCHIVED_AT);

        final String localUrlPath = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_LOCAL_URL);
        // -1 signals "no local file"; the size column is only read when a local path exists.
        final long downloadedFileSize = localUrlPath != null ? cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_LOCAL_FILE_SIZE) : -1;

        episodeItemView.setEpisodeDownloadedSize(downloadedFileSize);

        // set bookmarks value for episodeItemView
        if (mIsBookmarks) {
            String bookmarksJson = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_BOOKMARKS_JSON);
            // A null JSON passes null segments. In the bookmarks channel the view also gets the
            // duration, parsed with NumberUtils.parseInt.
            ArrayList mBookmarks = bookmarksJson == null ? null : Selection.jsonToSegments(bookmarksJson);

            episodeItemView.setBookmarks(MemCache.getBookmarksCount(mContext, episodeId), NumberUtils.parseInt(mDuration), mBookmarks, true);
        } else {
            episodeItemView.setBookmarks(MemCache.getBookmarksCount(mContext, episodeId));
        }

        int stateId = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID);
        // temporary override of the state after a user action
        if (mEpisodesState != null && !mEpisodesState.isEmpty() && mEpisodesState.containsKey(episodeId)) {
            // Precedence is mEpisodesState first, then the thinking map, then the cursor. A
            // download override therefore wins even while a thinking entry exists for the same
            // episode.
            stateId = mEpisodesState.get(episodeId);
        } else if (mEpisodesCurrentStateHash != null && !mEpisodesCurrentStateHash.isEmpty() && mEpisodesCurrentStateHash.containsKey(episodeId)) {
            // The thinking entry stores the state the episode had when the action ran. While the
            // cursor still shows that state, the row shows THINKING. Example: an entry of
            // DOWNLOADED with a cursor state of DOWNLOADED shows THINKING; once the cursor moves
            // to CLOUD the entry is removed and CLOUD is shown.
            if (mEpisodesCurrentStateHash.get(episodeId) == cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID)) {
                stateId = EpisodesTable.CONSTANT_STATE_THINKING; // show sync spinner
            } else {
                // cleanup map
                mEpisodesCurrentStateHash.remove(episodeId);
            }
        }

        // while another episode is overridden to state 2, show state 1 for the others still in state 2
        if (mEpisodesState != null && !mEpisodesState.isEmpty() && !mEpisodesState.containsKey(episodeId) && mEpisodesState.containsValue(EpisodesTable.CONSTANT_STATE_DOWNLOADING)) {
            // Example: episode A is overridden to DOWNLOADING while the cursor still reports B as
            // DOWNLOADING. B has no override, so it is shown as QUEUED_DOWNLOAD and only one row
            // appears to download.
            if (stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADING) {
                stateId = EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD;
            }
        }

        episodeItemView.setEpisodeId(episodeId);
        episodeItemView.setEpisodeUrl(episodeUrl);

        // Membership is checked against the list given by setManualDownloadsEpisodesIdsList.
        if (mManualDownloadsEpisodesIdsList != null && !mManualDownloadsEpisodesIdsList.isEmpty() && mManualDownloadsEpisodesIdsList.contains(episodeId)) {
            episodeItemView.setIsEpisodeDownloadedManual(episodeId, true);
        } else {
            episodeItemView.setIsEpisodeDownloadedManual(episodeId, false);
        }

        if (mIsDownloads) {

            // The error header goes above the first row of each run of DOWNLOAD_ERROR rows;
            // showHeader compares with the previous row.
            boolean isHeader = showHeader(stateId, cursor, EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR);
            LinearLayout linearLayout = (LinearLayout) v;

            // remove already added header first
            if (linearLayout.getChildCount() > 1) {
                // A recycled wrapper may still hold a header from its previous row; the header is
                // always child 0, so it is removed before deciding again.
                linearLayout.removeViewAt(0);
            }

            if (isHeader) {
                DownloadsErrorsInfoView downloadsInfoView = new DownloadsErrorsInfoView(context);
                linearLayout.addView(downloadsInfoView, 0);
                downloadsInfoView.updateErrors(mErrorsCount);
            }

            // Hidden rows return before any listener or data is bound, so the view keeps its
            // previous bindings while GONE.
            if (!mShowQueued && stateId == EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD) {
                episodeItemView.setVisibility(View.GONE);
                return;
            } else {
                if (!mShowErrors && stateId == EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR) {
                    episodeItemView.setVisibility(View.GONE);
                    return;
                } else {
                    episodeItemView.setVisibility(View.VISIBLE);

                    // Screenshot runs keep every row visible, whatever its state.
                    if (!TakeScreenshots.isScreenshotsTakingRunning()) {
                        // remove items from list which has state change to none
                        // 99 marks an in-memory state override
                        if (stateId == EpisodesTable.CONSTANT_STATE_CLOUD || (stateId == EpisodesTable.CONSTANT_STATE_THINKING && (!mIsDownloads || cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID) != EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD) && cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID) != EpisodesTable.CONSTANT_STATE_DOWNLOADING)) {
                            // In downloads mode the row is hidden when its resolved state is
                            // CLOUD, or when it is THINKING while the cursor state is neither
                            // QUEUED_DOWNLOAD nor DOWNLOADING. Example: marking a DOWNLOADED
                            // episode played with auto-delete on leads to THINKING over a
                            // DOWNLOADED cursor state, so the row disappears before the file is
                            // deleted.
                            episodeItemView.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }
        }

        boolean played = playedFromCursor;
        // The played and play-later values below start from the cursor and are replaced by any
        // cached user choice.
        int errorReason = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ERROR_REASON);
        final boolean playLaterFromCursor = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATER) == 1;
        boolean playLater = playLaterFromCursor;

        if (mEpisodesMarkPlayed != null && !mEpisodesMarkPlayed.isEmpty() && mEpisodesMarkPlayed.containsKey(episodeId)) {
            played = mEpisodesMarkPlayed.get(episodeId);
        }

        episodeItemView.setErrorReasonText(errorReasonText);

        // Any archived timestamp above zero counts as archived; the value is passed so the view
        // can show it.
        episodeItemView.showArchivedStatus(archivedAt > 0 ? true : false, archivedAt);

        if (mEpisodesInPlayLater != null && !mEpisodesInPlayLater.isEmpty() && mEpisodesInPlayLater.containsKey(episodeId)) {
            playLater = mEpisodesInPlayLater.get(episodeId);
        }

        boolean isVideo;
        // Video only when the media type column is exactly 1.
        isVideo = cursor.getInt(EpisodesSeriesQuery.EPISODES_IS_VIDEO_MEDIA_TYPE) == 1;

        final String seriesColor = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_COLOR);
        final String seriesColor2 = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_COLOR_2);

        if (tagContainer != null) {
            tagContainer.setVisibility(View.GONE);
        }

        SwipeViewGroup swipeViewGroup;
        if (v instanceof SwipeViewGroup) {
            swipeViewGroup = (SwipeViewGroup) v;
        } else {
            swipeViewGroup = (SwipeViewGroup) v.findViewWithTag(SWIPE_VIEW_GROUP_TAG);
        }

        // An episode cached as marked played is hidden right away when the settings hide played
        // episodes, the temporary show flag is off and swipe is on. The swipe group's children are
        // hidden rather than the row, so the rest of the bind is skipped.
        if (mEpisodesMarkPlayed != null && mEpisodesMarkPlayed.containsKey(episodeId) && mEpisodesMarkPlayed.get(episodeId)
                && !mSettings.getShowPlayedEpisodes() // settings - do not show played episodes chosen
                && !PrefUtils.getShowPlayedEpisodesTemp(mContext) // played episodes are not temporarily shown
                && mSettings.getSwipeEpisodeEnabled())
            {
            showSwipeViewGroupChildViews(swipeViewGroup, false);
            return;
        } else {
            showSwipeViewGroupChildViews(swipeViewGroup, true);
        }

        // In the play-later channel (outside series detail), an episode cached as removed from
        // play later is hidden the same way before the cursor drops it.
        if (mIsPlayLater && !mSeriesDetailScreen) {
            if (mEpisodesInPlayLater != null && mEpisodesInPlayLater.containsKey(episodeId) && !mEpisodesInPlayLater.get(episodeId)) {
                showSwipeViewGroupChildViews(swipeViewGroup, false);
                return;
            } else {
                showSwipeViewGroupChildViews(swipeViewGroup, true);
            }
        }

        episodeItemView.setIsVideo(isVideo);

        // we can take swipe from touch listener in swipeViewGroup, so we should update views and buttons there too
        if (mSettings.getSwipeEpisodeEnabled() && swipeViewGroup != null) {
            // Backgrounds are updated to the resolved play-later and played values so the swipe
            // reveals the matching action.
            SwipeUtils.changeSwipeItemBackground(mContext, swipeViewGroup, playLater, played);

            // we can not do online action for downloaded local files
            int leftSwipeAction = mLeftSwipeAction;
            // Only the per-row copy is changed; mLeftSwipeAction keeps the configured value for
            // the other rows.
            if ("local_file".equals(episodeType) && leftSwipeAction == 2)  {
                leftSwipeAction = 0;
            }

            // we can not do online action for downloaded local files
            int rightSwipeAction = mRightSwipeAction;
            if ("local_file".equals(episodeType) && rightSwipeAction == 2) {
                rightSwipeAction = 0;
            }

            // Final copies for the listener callbacks; they freeze the values seen at bind time,
            // and each callback toggles from them.
            final boolean playedFinal = played;
            final boolean playLaterFinal = playLater;
            final int stateFinal = stateId;
            final int errorReasonFinal = errorReason;
            final EpisodeItemView episodeItemViewFinal = episodeItemView;

            // A new listener is built on every bind, capturing this row's id and values. It is set
            // on both the row and the group, replacing whatever a recycled view held.
            OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(mContext, mListView, swipeViewGroup, new OnSwipeTouchListener.ActionCallbacks() {

                @Override
                public boolean hasActions() {
                    return true;
                }

                @Override
                public void onActionStarted(int actionId, SwipeViewGroup swipedGroup) {

                    // Registering the row as swiping blocks notifyDataSetChanged until onAction or
                    // onSwipingCanceled removes it.
                    mEpisodesInSwipingState.put(episodeId, true);

                    // Ids -2 and -1 take the current left setting, 1 and 2 the right. Setting 2
                    // toggles play later and 1 toggles played; any other value does nothing here.
                    // The cache and view are flipped at once, before onAction writes anything.
                    switch (actionId) {
                        case -2:
                        case -1:
                            int leftSwipeAction = mSettings.getSwipeActionLeft();
                            if (leftSwipeAction == 2) {

                                putIntoPlayLaterCache(episodeId, !playLaterFinal);
                                episodeItemViewFinal.setInPlayLater(!playLaterFinal);
                            } else if (leftSwipeAction == 1) {

                                putIntoMarkAsPlayedCache(episodeId, !playedFinal);
                                episodeItemViewFinal.updateState(episodeId, !playedFinal, stateFinal, errorReasonFinal);
                            }
                            break;

                        case 1:
                        case 2:
                            int rightSwipeAction = mSettings.getSwipeActionRight();
                            if (rightSwipeAction == 2) {
                                putIntoPlayLaterCache(episodeId, !playLaterFinal);
                                episodeItemViewFinal.setInPlayLater(!playLaterFinal);
                            } else if (rightSwipeAction == 1) {

                                putIntoMarkAsPlayedCache(episodeId, !playedFinal);
                                episodeItemViewFinal.updateState(episodeId, !playedFinal, stateFinal, errorReasonFinal);
                            }
                            break;
                    }
                }

                @Override
                public void onSwipingStarted(int actionId, SwipeViewGroup swipedGroup) {
                    mEpisodesInSwipingState.put(episodeId, true);
                }

                @Override
                public void onSwipingCanceled(int actionId, SwipeViewGroup swipedGroup) {
                    // Canceling removes only this episode, so refreshes resume once no other row
                    // is mid-swipe.
                    mEpisodesInSwipingState.remove(episodeId);
                }

                @Override
                public boolean onPreAction(int actionId) {
                    // SwipeUtils.shouldDismiss decides per action id whether the swipe ends in an
                    // action.
                    return SwipeUtils.shouldDismiss(mContext, actionId);
                }

                @Override
                public void onAction(int actionId, SwipeViewGroup swipedGroup) {

                    // The row is taken out of the swiping set before the helpers run, so their
                    // notifyDataSetChanged calls can go through.
                    mEpisodesInSwipingState.remove(episodeId);

                    switch (actionId) {
                        case -2:
                        case -1:
                            int leftSwipeAction = mSettings.getSwipeActionLeft();
                            if (leftSwipeAction == 2) {
                                swipeActionPlayLaterAddRemove(episodeId, playLaterFinal, seriesId, stateFinal);
                            } else if (leftSwipeAction == 1) {
                                swipeActionMarkPlayedUnplayed(episodeId, playedFinal, swipedGroup, episodeItemViewFinal, stateFinal, errorReasonFinal, seriesId);
                            }
                            break;

                        case 1:
                        case 2:
                            int rightSwipeAction = mSettings.getSwipeActionRight();
                            if (rightSwipeAction == 2) {
                                swipeActionPlayLaterAddRemove(episodeId, playLaterFinal, seriesId, stateFinal);
                            } else if (rightSwipeAction == 1) {
                                swipeActionMarkPlayedUnplayed(episodeId, playedFinal, swipedGroup, episodeItemViewFinal, stateFinal, errorReasonFinal, seriesId);
                            }
                            break;
                    }

                    // The promo dialog is shown on every completed swipe for as long as the
                    // preference reports it has not been displayed.
                    if (!PrefUtils.getSwipePromotionWasDisplayed(mContext)) {
                        SwipePromoDialog swipePromoDialog = SwipePromoDialog.newInstance(true);
                        DialogFragmentUtils.showDialog(swipePromoDialog, "SwipePromoDialog", (FragmentActivity) mContext);
                    }
                }

            }, leftSwipeAction, rightSwipeAction);

            v.setOnTouchListener(onSwipeTouchListener);
            swipeViewGroup.setSwipeTouchListener(onSwipeTouchListener);
        }

        // Discover lists group consecutive rows by channel title: the tag appears on the first row
        // of a group, and the divider only after the last row.
        if (mIsDiscover && !mSeriesDetailScreen) {

            // show the tag only when the previous episode is from another channel
            if (isPreviousEpisodeFromSameChannel(cursor)) {
                // hide original tag
                if (tagContainer != null) {
                    tagContainer.setVisibility(View.GONE);
                }
            } else {
                if (tagContainer != null && channelTagContainer != null) {
                    tagContainer.setVisibility(View.VISIBLE);
                    channelTagContainer.setVisibility(View.VISIBLE);
                }

                if (moreButton != null) {
                    moreButton.setTextColor(ActiveTheme.getAccentColor(mContext));
                }
            }

            // Inside a group, and after the very last row, the divider is made invisible so the
            // group reads as one card.
            if (isNextEpisodeFromSameChannel(cursor) || isLastEpisodeItemDiscover(cursor)) {
                if (episodeItemView.episodeDivider != null) {
                    episodeItemView.episodeDivider.setVisibility(View.INVISIBLE);
                }
            } else {
                if (episodeItemView.episodeDivider != null) {
                    episodeItemView.episodeDivider.setVisibility(View.VISIBLE);
                }
            }

            final String channelTitle = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_TITLE);
            final String channelId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_ID);
            final String channelLookup = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_LOOKUP);

            // Without a channel title the tag is hidden even if the group check above showed it.
            if (!TextUtils.isEmpty(channelTitle) && channelTagNew != null) {
                channelTagNew.setText(channelTitle);
            } else {
                if (tagContainer != null) {
                    tagContainer.setVisibility(View.GONE);
                }
            }

            // Clicking the tag opens the channel catalogue; it needs both a title and a lookup
            // value.
            if (!TextUtils.isEmpty(channelTitle) && !TextUtils.isEmpty(channelLookup) && channelTagContainer != null) {
                (channelTagContainer).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent openChannelCatalogueIntent = CatalogueNewActivity.createIntent(context, channelId, channelLookup, channelTitle);
                        context.startActivity(openChannelCatalogueIntent);
                    }
                });
            }
        }

        episodeItemView.setTitle(title);

        if (mDisplayImage) {
            episodeItemView.icon.setPlaceholderText(seriesTitle, seriesColor, seriesColor2);

            // && binds tighter than ||, so a "local_file" episode always goes to the episode
            // loader. Otherwise the episode loader is used only when the series has neither image
            // URL nor base and the episode has an image source or local URL.
            if ((TextUtils.isEmpty(seriesImageUrl) && TextUtils.isEmpty(seriesImageUrlBase)) && (!TextUtils.isEmpty(episodeImageUrlSource) || !TextUtils.isEmpty(episodeLocalUrl)) || "local_file".equals(episodeType)) {
                ImageFetcher.getInstance(context).loadImageEpisode(seriesId, seriesImageUrl, seriesImageUrlBase, seriesImageSuffix, episodeItemView.icon, null, null, episodeImageUrlSource);
            } else {
                ImageFetcher.getInstance(context).loadImage(seriesId, seriesImageUrl, seriesImageUrlBase, seriesImageSuffix, episodeItemView.icon, null, false, false, null);
            }
        }

        episodeItemView.setDuration(mDuration);

        // Outside discover, the last row hides its divider, and when reordering is allowed it also
        // hides the play-later divider.
        if (!mIsDiscover) {
            if (isLastEpisodeItem(cursor)) {
                if (episodeItemView.episodeDivider != null) {
                    episodeItemView.episodeDivider.setVisibility(View.INVISIBLE);
                }
                if (episodeItemView.episodeItemDividerPlayLater != null && episodeItemView.isIsReorderingAllowed()) {
                    episodeItemView.episodeItemDividerPlayLater.setVisibility(View.GONE);
                }
            } else {
                if (episodeItemView.episodeDivider != null) {
                    episodeItemView.episodeDivider.setVisibility(View.VISIBLE);
                }
                if (episodeItemView.episodeItemDividerPlayLater != null && episodeItemView.isIsReorderingAllowed()) {
                    episodeItemView.episodeItemDividerPlayLater.setVisibility(View.VISIBLE);
                }
            }
        }

        // An empty published value clears the text, so recycled views do not show the previous
        // row's age.
        if (!TextUtils.isEmpty(episodePublishedAt)) {
            episodeItemView.timeAgo.setText(DateTimeUtils.getTimeAgoShort(mContext, episodePublishedAt));
        } else {
            episodeItemView.timeAgo.setText(null);
        }

        // With swipe on, the cached played value is shown. If the cursor already matches it, the
        // entry is dropped, since it is no longer needed.
        if (mSettings.getSwipeEpisodeEnabled() && mEpisodesMarkPlayed != null && !mEpisodesMarkPlayed.isEmpty() && mEpisodesMarkPlayed.containsKey(episodeId)) {
            episodeItemView.updateState(episodeId, mEpisodesMarkPlayed.get(episodeId), stateId, errorReason);

            // clean up if value is same as in cursor
            if (playedFromCursor == mEpisodesMarkPlayed.get(episodeId)) {
                mEpisodesMarkPlayed.remove(episodeId);
            }

        } else {
            episodeItemView.updateState(episodeId, played, stateId, errorReason);
        }

        int progress = 0;

        // Both values are seconds parsed with Long.valueOf (non-numeric text throws) and
        // multiplied by 1000 before use. Example: "300" and "1200" are passed as 300000 and
        // 1200000.
        if (!TextUtils.isEmpty(lastPosition) && !TextUtils.isEmpty(mDuration)) {
            progress = ProgressUtils.getProgressPercentage(Long.valueOf(lastPosition) * 1000, Long.valueOf(mDuration) * 1000);
        }

        // For the episode being played, the live position and duration from the playback service
        // replace the stored values.
        if (episodeId.equals(PlaybackService.getPlayingEpisodeId())) {
            EpisodeHelper currentEpisodeHelper = PlaybackService.getEpisodeHelper(mContext);
            if (currentEpisodeHelper != null) {
                progress = ProgressUtils.getProgressPercentage(currentEpisodeHelper.currentPosition, currentEpisodeHelper.duration);
            }
        }

        // While downloading, a zero or negative play progress leaves the button's progress
        // untouched.
        if (episodeItemView.playPauseProgressButton != null && !(episodeItemView.getIsDownloading() && progress <= 0)) {
            episodeItemView.playPauseProgressButton.setProgress(progress);
        }

        // Same pattern as the played cache: show the cached play-later value and drop it once the
        // cursor agrees.
        if (mEpisodesInPlayLater != null && !mEpisodesInPlayLater.isEmpty() && mEpisodesInPlayLater.containsKey(episodeId) && mSettings.getSwipeEpisodeEnabled()) {
            episodeItemView.setInPlayLater(mEpisodesInPlayLater.get(episodeId));

            // clean up if value is same as in cursor
            if (playLaterFromCursor == mEpisodesInPlayLater.get(episodeId)) {
                mEpisodesInPlayLater.remove(episodeId);
            }
        } else {
            episodeItemView.setInPlayLater(playLater);
        }

        final boolean isPlayed = played;
        final boolean isPlayLater = playLater;
        final int currentEpisodeState = stateId;
        final EpisodeItemView episodeItemViewFinal = episodeItemView;

        // Three copies of the title for the touch, click and long-click listeners.
        final String titleForTouch = title;
        final String titleForClick = title;
        final String titleForLongClick = title;

        // prepares the play data on touch down, before the click listener runs
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            // On ACTION_DOWN this records whether the button was playing and builds the play data
            // for the click that follows. The saved playing flag decides play or pause in the
            // click listener.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Alog.v(TAG, "clicktest onTouch episodeId: " + episodeId + " title: " + titleForTouch + " playPauseProgressButton is null: " + (episodeItemView.playPauseProgressButton == null));

                    // Without a play button the event is consumed (true), so no click follows and
                    // the stale helper is not used.
                    if (episodeItemView == null || episodeItemView.playPauseProgressButton == null) {
                        return true;
                    }

                    // remember touched state
                    mIsTouchedPlaying = episodeItemView.playPauseProgressButton.isPlaying();

                    Uri episodeUri = ApiContract.Episodes.getEpisodeUri(episodeId);

                    // The helper is built from the values captured at bind time.
                    mEpisodeHelper = new EpisodeHelper(titleForTouch, episodeUrl, episodeLocalUrl, episodeId, episodeUri, seriesId, mSeriesDetailScreen, mChannelUri, isPlayed, seriesTitle, seriesImageUrl, seriesImageUrlBase, seriesImageSuffix, currentEpisodeState, seriesColor, seriesColor2, episodeImageUrlSource, episodeImageUrlBase, episodeImageUrlSuffix, episodeColorsJson);
                    // When the helper has no start point, playback resumes from the stored last
                    // position.
                    if (mEpisodeHelper.startAt == 0 && !TextUtils.isEmpty(lastPosition)) {
                        mEpisodeHelper.startAt = NumberUtils.intValueOf(lastPosition);
                    }

                    // set flag when play data were correctly set
                    mEpisodeHelper.isPlayDataSet = true;
                }

                // Returning false is what lets the click listener read the helper just built.
                return false; // returning false lets the click listener receive the event too
            }
        };

        // The touch listener goes on every view that also gets the click listener, so the helper
        // is always refreshed before a click.
        if (episodeItemView.playPauseProgressButton != null) {

            episodeItemView.episodeClickContainer.setOnTouchListener(onTouchListener);

            if (mDisplayImage) {
                episodeItemView.icon.setOnTouchListener(onTouchListener);
            }

            episodeItemView.playPauseProgressButton.setOnTouchListener(onTouchListener);
        }

        // One listener for all clickable parts, told apart by view id: the play button plays or
        // pauses, and in multi select the icon and body toggle selection. Otherwise the icon opens
        // the series, the overflow button opens the menu and anything else opens episode details.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // mIsTouchedPlaying was captured on touch-down, so a click on a playing episode
                // pauses it even if the state changes in between.
                if (v.getId() == R.id.play_pause_button) {
                    if (!mIsTouchedPlaying) {
                        onSelectedEpisode(mEpisodeHelper, false, episodeItemViewFinal);
                    } else {
                        onSelectedEpisodePaused();
                    }
                } else {
                    // if multiselection mode is active, select item
                    if (mMultiSelectionAdapter.isMultiSelectMode && (v.getId() == R.id.icon_series || v.getId() == R.id.episode_click_container)) {

                        // create episode object
                        Episode episode = new Episode();
                        // The selection entry holds only the fields the multi-selection adapter is
                        // given here: id, share URL, title, type and basic series data.
                        episode.id = episodeId;
                        episode.share = shareUrl;
                        episode.title = titleForClick;

                        episode.episodeType = episodeType;

                        episode.series = new Series();
                        episode.series.id = seriesId;
                        episode.series.title = seriesTitle;
                        episode.series.image = new Image();
                        episode.series.image.url = seriesImageUrl;

                        mMultiSelectionAdapter.setItemChecked(episode, isPlayLater, isPlayed);

                    } else {
                        // The series is posted as a sticky event before the activity starts, so
                        // the detail screen can show it before loading.
                        if (v.getId() == R.id.icon_series && !mSeriesDetailScreen) { // open series detail if image series is clicked
                            Intent intent = SeriesDetailActivity.createIntent(context, seriesId, mChannelUri, null);

                            Series series = new Series();
                            series.id = seriesId;
                            series.isSubscribed = seriesSubscribed;
                            series.title = seriesTitle;
                            series.image = new Image(seriesImageUrlBase, seriesImageSuffix);
                            series.image.url = seriesImageUrl;
                            series.image.palette = new String[]{seriesColor, seriesColor2};

                            EventBus.getDefault().postSticky(series);

                            SeriesDetailActivity.startActivityTransition(context, intent, episodeItemView.icon, seriesId);
                        } else if (v.getId() == R.id.action_button_overflow_menu) {
                            // The overflow menu gets the local path and the adapter's action
                            // listener; its choices come back through mEpisodeActionsListener.
                            episodeItemView.setPath(localUrlPath != null ? localUrlPath : null);
                            EpisodeUtils.showEpisodeOverflowMenuMultiactionStyle(mContext, episodeItemView, episodeId, titleForClick, shareUrl,  isPlayed, isPlayLater, seriesId, seriesTitle, seriesSubscribed, currentEpisodeState, mEpisodeActionsListener, episodeType,  NumberUtils.parseInt(mDuration), NumberUtils.parseInt(episodePublishedAt), mSeriesDetailScreen, ApiContract.Channels.getChannelId(mChannelUri));
                        } else {
                            // A full Episode, including sizes, state, series palette and episode
                            // colors, is posted sticky before the detail activity opens with the
                            // helper from touch-down.
                            Episode episode = new Episode();
                            episode.id = episodeId;

                            episode.url = episodeUrl;
                            episode.localUrl = episodeLocalUrl;
                            episode.downloadedFileSize = downloadedFileSize;
                            episode.size = episodeSize;

                            episode.share = shareUrl;
                            episode.title = titleForClick;
                            episode.description = description;
                            episode.duration = mDuration;

                            episode.stateId = currentEpisodeState;

                            episode.publishedAt = episodePublishedAt;
                            episode.playLater = isPlayLater;

                            episode.series = new Series();
                            episode.series.id = seriesId;
                            episode.series.isSubscribed = seriesSubscribed;
                            episode.series.title = seriesTitle;
                            episode.series.image = new Image(seriesImageUrlBase, seriesImageSuffix);
                            episode.series.image.url = seriesImageUrl;
                            episode.series.image.palette = new String[]{seriesColor, seriesColor2};

                            episode.image = new Image();
                            episode.image.palette = Episode.jsonToColors(episodeColorsJson);

                            EventBus.getDefault().postSticky(episode);

                            onSelectedEpisode(mEpisodeHelper, true, episodeItemViewFinal);
                        }
                    }
                }
            }
        };

        // Long click: the play button either opens the playlists picker or toggles play later. The
        // overflow button and channel tag show a toast describing their action, and other parts
        // toggle the row's multi selection. It always returns true so no click follows.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (v.getId() == R.id.play_pause_button) {

                    // With either playlists feature, the choice is left to the event's handler and
                    // nothing is changed here.
                    if (Features.playlists(mContext) || Features.grandfatherPlaylists(mContext)) {
                        EventBus.getDefault().post(new Events.ShowPlaylistsEvent(episodeId, titleForLongClick, seriesId, episodeType));
                    } else {
                        // The toggle passes true to the thinking check when removing and false
                        // when adding, updates view and cache at once, then refreshes.
                        if (isPlayLater) {
                            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, currentEpisodeState, true);
                            EpisodeUtils.removePlayLater(context, episodeId, mSeriesDetailScreen ? "Series detail view" : "Episodes list view", seriesId);
                            episodeItemViewFinal.setInPlayLater(false);
                            putIntoPlayLaterCache(episodeId, false);
                        } else {
                            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, currentEpisodeState, false);
                            EpisodeUtils.addPlayLater(context, episodeId, mSeriesDetailScreen ? "Series detail view" : "Episodes list view", seriesId);
                            episodeItemViewFinal.setInPlayLater(true);
                            putIntoPlayLaterCache(episodeId, true);
                        }
                        notifyDataSetChanged();
                    }

                } else if (v.getId() == R.id.action_button_overflow_menu) {
                    Toast.makeText(mContext, R.string.content_description_series_item_menu, Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    if (v.getId() == R.id.channel_tag_container) {
                        Toast.makeText(mContext, R.string.content_description_channel_tag_open_channel_catalogue, Toast.LENGTH_LONG).show();
                        return true;
                    } else if (v.getId() == R.id.channel_tag) {
                        Toast.makeText(mContext, R.string.content_description_channel_tag_open_channel_catalogue, Toast.LENGTH_LONG).show();
                        return true;
                    } else {
                        // Both branches build the same minimal Episode and toggle selection.
                        if (v.getId() == R.id.icon_series) {
                            Episode episode = new Episode();
                            episode.id = episodeId;
                            episode.share = shareUrl;
                            episode.title = titleForLongClick;

                            episode.episodeType = episodeType;

                            episode.series = new Series();
                            episode.series.id = seriesId;
                            episode.series.title = seriesTitle;
                            episode.series.image = new Image();
                            episode.series.image.url = seriesImageUrl;

                            mMultiSelectionAdapter.setItemChecked(episode, isPlayLater, isPlayed);

                        } else {
                            Episode episode = new Episode();
                            episode.id = episodeId;
                            episode.share = shareUrl;
                            episode.title = titleForLongClick;

                            episode.episodeType = episodeType;

                            episode.series = new Series();
                            episode.series.id = seriesId;
                            episode.series.title = seriesTitle;
                            episode.series.image = new Image();
                            episode.series.image.url = seriesImageUrl;

                            mMultiSelectionAdapter.setItemChecked(episode, isPlayLater, isPlayed);
                        }
                    }
                }

                return true;
            }
        };

        if (mDisplayImage) {
            // The icon's accessibility text names the series through the Phrase template.
            episodeItemView.icon.setContentDescription(Phrase.from(mContext, R.string.content_description_open_series).put("series_title", seriesTitle).format());

            // if we are in multi select mode, click on imageSeries logo should select item
            if (mMultiSelectionAdapter.isMultiSelectMode || !mSeriesDetailScreen) {
                // In series detail outside multi select the icon gets no click listener.
                episodeItemView.icon.setOnClickListener(onClickListener);
                episodeItemView.icon.setOnLongClickListener(onLongClickListener);
            } else {
                // in series detail outside multi select mode, the series logo click should not cause any action
                episodeItemView.icon.setOnClickListener(null);
            }
        }

        // Listeners are set on every bind, so recycled views always point at the current row's
        // data.
        episodeItemView.episodeClickContainer.setOnClickListener(onClickListener);
        episodeItemView.episodeClickContainer.setOnLongClickListener(onLongClickListener);
        episodeItemView.playPauseProgressButton.setOnLongClickListener(onLongClickListener);
        episodeItemView.playPauseProgressButton.setOnClickListener(onClickListener);

        if (episodeItemView.actionButtonOverflowMenu != null) {
            episodeItemView.actionButtonOverflowMenu.setOnClickListener(onClickListener);
            episodeItemView.actionButtonOverflowMenu.setOnLongClickListener(onLongClickListener);
        }

        // The channel tag gets the long-click hint only when it is clickable, under the same
        // condition as its click listener.
        if (mIsDiscover && !mSeriesDetailScreen) {
            final String channelLookup = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_LOOKUP);
            if (!TextUtils.isEmpty(cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_TITLE)) && !TextUtils.isEmpty(channelLookup) && channelTagContainer != null) {
                channelTagContainer.setOnLongClickListener(onLongClickListener);
            }
        }

        // change view background if item is selected and show checkbox
        if (mMultiSelectionAdapter.isMultiSelectMode) {

            // show selection check box
            if (mDisplayImage) {
                // In multi select the icon shows a check box, and the selected color marks rows
                // that are already chosen.
                episodeItemView.icon.setShowSelection(true);
            }

            // create episode object
            Episode episode = new Episode();
            // This Episode is built only for the membership test, which uses Episode.equals.
            episode.id = episodeId;
            episode.share = shareUrl;
            episode.title = title;
            episode.series = new Series();
            episode.series.id = seriesId;
            episode.series.title = seriesTitle;
            episode.series.image = new Image();
            episode.series.image.url = seriesImageUrl;

            if (mMultiSelectionAdapter.mSelectedEpisodes.contains(episode)) {
                episodeItemView.setBackgroundColor(mCardBackgroundSelectedColor);
                if (mDisplayImage) {
                    episodeItemView.icon.setSelected(true);
                }
            } else {
                episodeItemView.setBackgroundColor(mCardBackgroundColor);
                if (mDisplayImage) {
                    episodeItemView.icon.setSelected(false);
                }
            }
        } else {
            // hide selection check box
            episodeItemView.setBackgroundColor(mCardBackgroundColor);
            // Outside multi select every row gets the normal card color.
            if (mDisplayImage) {
                episodeItemView.icon.setShowSelection(false);
            }
        }

        // Screenshot runs show every row as downloaded, whatever its state.
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            episodeItemView.setEpisodeStateAsDownloaded();
        }
    }

    /**
     * True when the row has headerStateId and is the first row, or when the previous row's state
     * differs. The previous state honours mEpisodesState overrides. Example: states ERROR, ERROR,
     * DOWNLOADED give a header only at position 0.
     */
    private boolean showHeader(int stateId, Cursor cursor, int headerStateId) {
        if (stateId == headerStateId) {
            if (cursor.getPosition() == 0) {
                return true;
            }

            // The cursor is stepped back to read the previous row and must be stepped forward
            // again, since bindView keeps reading columns from it.
            cursor.moveToPrevious();
            String previousEpisodeId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
            int previousStateId;
            if (mEpisodesState != null && !mEpisodesState.isEmpty() && mEpisodesState.containsKey(previousEpisodeId)) {
                previousStateId = mEpisodesState.get(previousEpisodeId);
            } else {
                previousStateId = cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID);
            }
            // move back to original position
            cursor.moveToNext();

            if (stateId != previousStateId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rank from the last drop wins over the database rank, so consecutive drops see each
     * other's results.
     */
    private long getRank(Cursor cursor) {
        String episodeId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
        Long mappedValue = mTimeAddedMapOld.get(episodeId);
        return mappedValue != null ? mappedValue : cursor.getLong(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATER_RANK);
    }

    /**
     * Gives the moved episode the rank of toCursor's row plus updateRankValue, records it in
     * mTimeAddedMapNew and records its new list position. It returns the operation for the
     * channel.
     */
    private PlaylistReorderOperation getUpdatePositionOperation(String fromEpisodeIdKey, Cursor toCursor, long updateRankValue, int newOrderPosition) {

        String toEpisodeIdKey = toCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
        Long mappedValue = mTimeAddedMapOld.get(toEpisodeIdKey);

        long toRank;
        if (mappedValue != null) {
            toRank = mappedValue;

            Alog.v(TAG, "reorder mapped value: " + toRank + " unmapped cursor value: " + toCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATER_RANK) + " toEpisodeId: " + toEpisodeIdKey + " newOrderPosition: " + (toRank + updateRankValue));
        } else {
            toRank = toCursor.getLong(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATER_RANK);

            Alog.v(TAG, "reorder not mapped value: " + (toRank + updateRankValue)+ " toEpisodeId: " + toEpisodeIdKey);
        }

        // Example: toRank 20 with updateRankValue -1 gives 19.
        long newOrderPositionCalculated = toRank + updateRankValue;
        mTimeAddedMapNew.put(fromEpisodeIdKey, newOrderPositionCalculated);

        updatePosition(fromEpisodeIdKey, newOrderPosition);

        return new PlaylistReorderOperation(ApiContract.Channels.getChannelId(mChannelUri), fromEpisodeIdKey, newOrderPositionCalculated, true);
    }

    private void updatePosition(String episodeId, int position) {
        Alog.v(TAG_REORDER, "updatePosition: episodeId: " + episodeId + " newPosition: " + position);
        mReorderPositions.put(episodeId, position);
    }

    /**
     * True when any dropped episode has been assigned this list position.
     */
    private boolean isPositionOverriden(int position) {
        return mReorderPositions.values().contains(position);
    }

    /**
     * Finds the episode assigned to this position; if several are, the last one iterated wins. If
     * the cursor row is another episode, it scans from the first row and stays on the match. When
     * nothing matches, the cursor goes back to the requested position.
     */
    private void moveToCorrectPosition(Cursor cursor, int requestedCursorPosition) {

        String episodeId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
        String overridenEpisodeId = null;

        for (String key : mReorderPositions.keySet()) {
            if (mReorderPositions.get(key) == requestedCursorPosition) {
                overridenEpisodeId = key;
            }
        }

        // If the current row is already the assigned episode, the cursor is left where it is.
        if (!episodeId.equals(overridenEpisodeId)) {

            if (overridenEpisodeId != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        if (cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID).equals(overridenEpisodeId)) {
                            return;
                        }
                        cursor.moveToNext();
                    }
                }
            }

            cursor.moveToPosition(requestedCursorPosition);
        }
    }

    /**
     * Refreshes are skipped while any row is mid-swipe. A skipped call is not remembered; the list
     * refreshes on the next call made after all swipes end.
     */
    @Override
    public void notifyDataSetChanged() {
        Alog.v(TAG_REORDER, "notifyDataSetChanged: , reorder in progress: " + mIsReorderInProgress);
        // do not invalidate the list while a swipe action is in progress
        if (mEpisodesInSwipingState.isEmpty()) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Last row of the whole cursor, used for dividers outside discover.
     */
    private boolean isLastEpisodeItem(Cursor cursor) {
        int currentPosition = cursor.getPosition();

        if (currentPosition == cursor.getCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLastEpisodeItemDiscover(Cursor cursor) {
        return cursor.isLast();
    }

    /**
     * True only when both this row and the next row have a non-empty channel title and the titles
     * are equal. The cursor is moved back before returning.
     */
    private boolean isNextEpisodeFromSameChannel(Cursor cursor) {
        int currentPosition = cursor.getPosition();

        String currentChannel = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_TITLE);
        String nextChannel = null;

        boolean showTab = false;


        if (!cursor.isLast()) {

            if (cursor.moveToPosition(currentPosition + 1)) {
                nextChannel = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_TITLE);
                // move back to original position
                cursor.moveToPosition(currentPosition);

                if (!TextUtils.isEmpty(currentChannel) && !TextUtils.isEmpty(nextChannel)) {
                    showTab = nextChannel.equals(currentChannel);
                }
            }
        }

        return showTab;
    }

    /**
     * The mirror of the check above for the previous row; the first row always returns false.
     */
    private boolean isPreviousEpisodeFromSameChannel(Cursor cursor) {
        int currentPosition = cursor.getPosition();

        if (currentPosition == 0) {
            return false;
        }

        String currentChannel = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_TITLE);
        String previousChannel = null;

        boolean showTab = false;

        if (cursor.moveToPosition(currentPosition - 1)) {
            previousChannel = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_TITLE);
            // move back to original position
            cursor.moveToPosition(currentPosition);

            if (!TextUtils.isEmpty(currentChannel) && !TextUtils.isEmpty(previousChannel)) {
                showTab = previousChannel.equals(currentChannel);
            }
        }

        return showTab;
    }

    /**
     * Recomputes the bookmarks and play-later flags for the new channel; already-bound rows change
     * only on their next bind.
     */
    public void setChannelUri(Uri channelUri) {

        mChannelUri = channelUri;

        mIsBookmarks = ChannelUtils.isBookmarksChannel(ApiContract.Channels.getChannelId(mChannelUri), mContext);
        mIsPlayLater = ChannelUtils.isPlayLaterChannel(ApiContract.Channels.getChannelId(mChannelUri), mContext);
    }

    /**
     * Set by the caller around a drag so a cursor arriving mid-reorder does not clear the dropped
     * positions.
     */
    public void setReorderInProgress(boolean isReorderInProgress) {
        mIsReorderInProgress = isReorderInProgress;
    }

    public void setReorderingAllowed(boolean isReorderingAllowed) {
        mIsReorderingAllowed = isReorderingAllowed;
    }

    /**
     * viewDetail true opens the detail screen with a shared-element transition from the row icon;
     * false starts playback. Both use the helper built on touch-down.
     */
    private void onSelectedEpisode(EpisodeHelper episodeHelper, boolean viewDetail, EpisodeItemView episodeItemView) {
        if (viewDetail) {
            Intent intent = EpisodeDetailActivity.createIntent(mContext, episodeHelper, null, mSeriesDetailScreen);
            EpisodeDetailActivity.startActivityTransition(mContext, intent, episodeItemView.icon, episodeHelper.getEpisodeId());
        } else {
            PlaybackHelper.getInstance(mContext).play(mContext, episodeHelper, mSeriesDetailScreen ? "Series detail view" : "Episodes list view");
        }
    }

    private void onSelectedEpisodePaused() {
        PlaybackHelper.getInstance(mContext).pause();
    }

    /**
     * Removing the override lets the cursor state show again; with an empty map, the rule that
     * shows other DOWNLOADING rows as queued also stops.
     */
    public void downloadFinished(String episodeId) {
        if (mEpisodesState != null) {
            mEpisodesState.remove(episodeId);
        }
        notifyDataSetChanged();
    }

    public void onDownloadNowExecuted(String episodeId) {
        Alog.v(TAG, "onDownloadNowExecuted: " + episodeId);
        mEpisodeActionsListener.onDownload(episodeId);
    }

    /**
     * Rewrites play-later ranks for every row between from and to, plus any neighbours beyond to
     * that share a rank, then passes the move on to the base class. Example with ranks 40,30,20,10
     * and a drop from 1 to 3: row 1 gets 10, row 2 gets 30, row 3 gets 20.
     */
    @Override
    public void drop(int from, int to) {

        Alog.v(TAG_REORDER, "drop from: " + from + " to: " + to);

        ArrayList<PlaylistReorderOperation> reorderOperations = new ArrayList<>();

        if (from < to) {
            int i;
            int j;

            // grab from item and set as to item
            Cursor fromCursor = (Cursor) getItem(from);
            String fromEpisodeIdKey = fromCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
            String fromEpisodeTitle = fromCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);
            long fromRank = getRank(fromCursor);
            // grab to position item and set value to from, if it has same value
            Cursor toCursor = (Cursor) getItem(to);
            long toRank = getRank(toCursor);
            String toEpisodeTitle = toCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);

            Alog.v(TAG_REORDER, "drop: from rank: " + fromRank + " to rank: " + toRank);

            // When the moved row and the target share a rank, the moved row gets one less than the
            // target. Example: both 20, so the moved row gets 19.
            if (fromRank == toRank) {
                reorderOperations.add(getUpdatePositionOperation(fromEpisodeIdKey, toCursor, -1, to));
            } else {
                reorderOperations.add(getUpdatePositionOperation(fromEpisodeIdKey, toCursor, 0, to));
            }

            Alog.v(TAG_REORDER, "update from position: " + from + " episode: " + fromEpisodeTitle + " set order to position: " + to + " episode: " + toEpisodeTitle);

            // run through the list, beginning with +1 of from, each item takes the rank of the previous item
            for (i = from + 1; i <= to; i++)
            {
                // Each row between from and to moves up one place and takes the rank of the row
                // above it.
                Cursor toPositionCursor = (Cursor) getItem(i);
                fromEpisodeIdKey = toPositionCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                String episodeTitle = toPositionCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);

                Cursor fromPositionCursor = (Cursor) getItem(i - 1);
                long oldPreviousTo = getRank(fromPositionCursor);
                String oldPreviousTitle = fromPositionCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);

                Alog.v(TAG_REORDER, "episode from position: " + i + " episode: " + episodeTitle + " set order to position: " + (i - 1) + " episode: " + oldPreviousTitle);

                reorderOperations.add(getUpdatePositionOperation(fromEpisodeIdKey, fromPositionCursor, 0, i - 1));
            }

            // if there are more items after the "to" position, shift following items that share the same rank
            if (getCount() > to + 1) {
                // The comparison uses ranks from before this drop, because getRank reads
                // mTimeAddedMapOld, which is only replaced after the loops.
                Cursor toPositionItem = (Cursor) getItem(to);
                String toPositionEpisodeIdKey = toPositionItem.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                long toPositionRank = getRank(toPositionItem);

                Cursor toPositionPlusItem = (Cursor) getItem(to + 1);
                long toPositionPlusRank = getRank(toPositionPlusItem);

                Alog.v(TAG_REORDER, "drop: rankTo: " + toPositionRank + " rankToPlusOne: " + toPositionPlusRank);

                if (toPositionRank == toPositionPlusRank) {
                    // Walks forward from to while rank pairs are equal. Each following row gets
                    // its own rank minus 3 and keeps its position; the walk stops at the first
                    // pair with different ranks or at the end of the list.
                    for (j = to; getCount() > j + 1; j++)
                    {

                        Cursor toPositionItemA = (Cursor) getItem(j);
                        String toPositionEpisodeIdKeyA = toPositionItemA.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                        long toPositionRankA = getRank(toPositionItemA);

                        Cursor toPositionPlusItemA = (Cursor) getItem(j + 1);
                        String toPositionPlusItemEpisodeIdKeyA = toPositionPlusItemA.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                        long toPositionPlusRankA = getRank(toPositionPlusItemA);

                        Alog.v(TAG_REORDER, "drop: rankTo: " + toPositionRankA + " rankToPlusOne: " + toPositionPlusRankA);

                        // if item at position has same rank as next item, shift the next item's rank by a constant
                        if (toPositionRankA == toPositionPlusRankA)
                        {
                            reorderOperations.add(getUpdatePositionOperation(toPositionPlusItemEpisodeIdKeyA, toPositionPlusItemA, -3, j + 1));
                            Alog.v(TAG_REORDER, "drop: rankTo == rankToPlusOne, " + j);
                        }
                        else
                        {
                            // stop at the first pair with different ranks
                            break;
                        }
                    }
                }
            }
        } else if (from > to) {
            int i;
            int j;

            // grab from item and set as to item
            Cursor fromCursor = (Cursor) getItem(from);
            String fromEpisodeIdKey = fromCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
            String fromEpisodeTitle = fromCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);
            long fromRank = getRank(fromCursor);
            // grab to position item and set value to from, if it has same value
            Cursor toCursor = (Cursor) getItem(to);
            long toRank = getRank(toCursor);

            String previousToEpisodeIdKey = toCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATER_RANK);
            String toEpisodeTitle = toCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);

            // Moving up, a tied rank gets one more than the target instead of one less.
            if (fromRank == toRank) {
                reorderOperations.add(getUpdatePositionOperation(fromEpisodeIdKey, toCursor, 1, to));
            } else {
                reorderOperations.add(getUpdatePositionOperation(fromEpisodeIdKey, toCursor, 0, to));
            }

            Alog.v(TAG_REORDER, "update from position: " + from + " episode: " + fromEpisodeTitle + " set order to position: " + to + " episode: " + toEpisodeTitle);

            // run through the list, beginning with from - 1 position, each item takes the rank of the next item
            for (i = from - 1; i >= to; i--)
            {
                // Each row from to up to from-1 moves down one place and takes the rank of the row
                // below it.
                Cursor fromPositionCursor = (Cursor) getItem(i);
                fromEpisodeIdKey = fromPositionCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                String episodeTitle = fromPositionCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);

                Cursor toPositionCursor = (Cursor) getItem(i + 1);
                String oldPreviousTitle = toPositionCursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);

                Alog.v(TAG_REORDER, "episode from position: " + i + " episode: " + episodeTitle + " set order to position: " + (i + 1) + " episode: " + oldPreviousTitle);

                reorderOperations.add(getUpdatePositionOperation(fromEpisodeIdKey, toPositionCursor, 0, i + 1));
            }

            // if there are items before the "to" position, shift preceding items that share the same rank
            if (to > 0) {
                Cursor toPositionItem = (Cursor) getItem(to);
                String toPositionEpisodeIdKey = toPositionItem.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                long toPositionRank = getRank(toPositionItem);

                Cursor toPositionPlusItem = (Cursor) getItem(to - 1);
                long toPositionPlusRank = getRank(toPositionPlusItem);

                Alog.v(TAG_REORDER, "drop: rankTo: " + toPositionRank + " rankToPlusOne: " + toPositionPlusRank);

                // Walks back from to while rank pairs are equal; each preceding row gets its own
                // rank plus 3 and keeps its position.
                if (toPositionRank == toPositionPlusRank) {
                    for (j = to; j > 0; j--)
                    {

                        Cursor toPositionItemA = (Cursor) getItem(j);
                        String toPositionEpisodeIdKeyA = toPositionItemA.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                        long toPositionRankA = getRank(toPositionItemA);

                        Cursor toPositionPlusItemA = (Cursor) getItem(j - 1);
                        String toPositionPlusItemEpisodeIdKeyA = toPositionPlusItemA.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID);
                        long toPositionPlusRankA = getRank(toPositionPlusItemA);

                        Alog.v(TAG_REORDER, "drop: rankTo: " + toPositionRankA + " rankToPlusOne: " + toPositionPlusRankA);

                        // if item at position has same rank as previous item, shift the previous item's rank by a constant
                        if (toPositionRankA == toPositionPlusRankA)
                        {
                            reorderOperations.add(getUpdatePositionOperation(toPositionPlusItemEpisodeIdKeyA, toPositionPlusItemA, 3, j - 1));

                            Alog.v(TAG_REORDER, "drop: rankTo == rankToPlusOne, " + j);
                        }
                        else
                        {
                            // stop at the first pair with different ranks
                            break;
                        }
                    }
                }
            }
        }

        // The new ranks become the ranks getRank sees at the next drop, and earlier mappings not
        // touched now are discarded.
        mTimeAddedMapOld = mTimeAddedMapNew;
        mTimeAddedMapNew = new HashMap<>();

        // All operations are sent together, in the order they were built.
        EpisodeUtils.playlistReorder(mContext, reorderOperations);

        super.drop(from, to);
    }

    /**
     * Read when the downloads error header is built, so it should be set before the rows bind.
     */
    public void setErrorsCount(int errorsCount) {
        mErrorsCount = errorsCount;
    }

    // downloads adapter data
    public void setQueuedCount(int queuedCount) {
        mQueuedCount = queuedCount;
    }

    /**
     * Stores the overall download statistics and posts DownloadsStatsChanged so listeners read
     * them through the getters.
     */
    public void setDownloadStats(int downloadedCount, long downloadsSizeBytes, long downloadsSizeBytesOriginal, int downloadsDurationSeconds, int downloadedPlayedCount) {
        mDownloadedCount = downloadedCount;
        mDownloadsStorageBytes = downloadsSizeBytes;
        mDownloadsStorageBytesOriginal = downloadsSizeBytesOriginal;
        mDownloadsDurationSeconds = downloadsDurationSeconds;
        mDownloadedPlayedCount = downloadedPlayedCount;

        EventBus.getDefault().post(new Events.DownloadsStatsChanged());
    }


    public void setIsDownloads(boolean isDownloads) {
        mIsDownloads = isDownloads;
    }

    public void setIsDiscover(boolean isDiscover) {
        mIsDiscover = isDiscover;
    }

    /**
     * Callbacks the overflow menu uses to report row actions back to the adapter.
     */
    public interface EpisodeActions {
        void onDownload(String episodeId);
        void onDeleteCancelDownload(String episodeId);
        void onMarkAsPlayed(String episodeId, boolean isPlayed, int currentState);
        void onPlayLater(String episodeId, boolean isPlayLater, int currentState);
    }

    /**
     * A new cursor empties the thinking map, so rows return to their stored state. Dropped
     * positions are cleared too unless a reorder is in progress.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Alog.v(TAG_REORDER, "channel: " + mChannelUri + " swapCursor: " + (newCursor == null ? " new cursor is null" : ", reorder in progress: " + mIsReorderInProgress));

        if (mEpisodesCurrentStateHash != null) {
            mEpisodesCurrentStateHash.clear();
        }

        if (!mIsReorderInProgress) {
            clearReorderPositions();
        }

        Cursor oldCursor = super.swapCursor(newCursor);
        return oldCursor;
    }

    /**
     * Only when played episodes are auto-deleted: after 1000 ms the episode's state at action time
     * is recorded, and bindView then shows THINKING until the cursor state changes. new Handler()
     * binds to the calling thread's Looper, so this must run on a Looper thread such as the UI
     * thread.
     */
    private void addToEpisodesCurrentStateHashMarkPlayedAction(final String episodeId, final int currentState) {
        if (mSettings.isAutoDeletePlayed()) {
            if (mEpisodesCurrentStateHash == null) {
                mEpisodesCurrentStateHash = new HashMap<>();
            }
            new Handler().postDelayed(new StatusThinkingRunnable(episodeId, currentState), 1000);
        }
    }

    /**
     * Schedules the same delayed thinking entry, but not for DOWNLOADED episodes, not when
     * playLater is true for a CLOUD episode, and only when play-later downloads are on with a
     * keep-offline count above zero. Example: adding a CLOUD episode (playLater false) with those
     * settings on schedules it.
     */
    private void addToEpisodesCurrentStateHashPlayLaterAction(final String episodeId, final int currentState, final boolean playLater) {
        if (currentState != EpisodesTable.CONSTANT_STATE_DOWNLOADED && (!playLater || currentState != EpisodesTable.CONSTANT_STATE_CLOUD) && mSettings.getDownloadPlayLater() != 0 && mSettings.getKeepOfflineCountPlayLater() > 0) {
            if (mEpisodesCurrentStateHash == null) {
                mEpisodesCurrentStateHash = new HashMap<>();
            }
            new Handler().postDelayed(new StatusThinkingRunnable(episodeId, currentState), 1000);
        }

    }

    /**
     * Runs after the delay: it records the state and refreshes. The map was created before
     * posting, so it exists here.
     */
    private class StatusThinkingRunnable implements Runnable{

        private String mEpisodeId;
        private int mCurrentState;

        public StatusThinkingRunnable(String episodeId, int currentState) {
            mEpisodeId = episodeId;
            mCurrentState = currentState;
        }

        @Override
        public void run() {
            mEpisodesCurrentStateHash.put(mEpisodeId, mCurrentState);
            notifyDataSetChanged();
        }
    }

    /**
     * Lazily creates the map; a later call for the same episode replaces the earlier value.
     */
    private void putIntoMarkAsPlayedCache(String episodeId, boolean playedState) {
        if (mEpisodesMarkPlayed == null) {
            mEpisodesMarkPlayed = new HashMap<>();
        }
        mEpisodesMarkPlayed.put(episodeId, playedState);
    }

    private void putIntoPlayLaterCache(String episodeId, boolean playLaterState) {
        if (mEpisodesInPlayLater == null) {
            mEpisodesInPlayLater = new HashMap<>();
        }
        mEpisodesInPlayLater.put(episodeId, playLaterState);
    }

    public void clearReorderPositions() {
        mReorderPositions.clear();
    }

    /**
     * Takes effect on views through bindView's previous/current comparison and on the per-row
     * swipe listeners built at bind.
     */
    public void setSwipeActionSettings(int swipeActionLeft, int swipeActionRight) {
        mLeftSwipeAction = swipeActionLeft;
        mRightSwipeAction = swipeActionRight;
    }

    /**
     * Refreshes first, then toggles play later in the database with a "Swipe" source. The snackbar
     * is anchored to mListView with duration 0, which is Snackbar.LENGTH_LONG. Its undo reverses
     * the change and caches the restored value.
     */
    private void swipeActionPlayLaterAddRemove(final String episodeId, boolean playLaterFinal, final String seriesId, final int stateFinal) {

        Resources res = mContext.getResources();
        notifyDataSetChanged();

        if (playLaterFinal) {
            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, stateFinal, true);
            EpisodeUtils.removePlayLater(mContext, episodeId, "Swipe", seriesId);

            // The snackbar text is forced to white and the undo action to the theme accent.
            Snackbar snackbar = Snackbar.make(mListView, res.getString(R.string.snackbar_removed_from_play_later), 0);
            TextView snackTextView = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.WHITE);

            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                    .setAction(R.string.snackbar_undo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Undo after a removal re-adds the episode, caches it as in play later
                            // and schedules the thinking state as for an add.
                            putIntoPlayLaterCache(episodeId, true);
                            EpisodeUtils.addPlayLater(mContext, episodeId, "Swipe undo", seriesId);
                            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, stateFinal, false);
                            notifyDataSetChanged();
                        }
                    })
                    .show();
        } else {
            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, stateFinal, false);
            EpisodeUtils.addPlayLater(mContext, episodeId, "Swipe " + (mSeriesDetailScreen
                    ? "Series detail view" : "Episodes list view"), seriesId);

            Snackbar snackbar = Snackbar.make(mListView, res.getString(R.string.snackbar_added_to_play_later), 0);
            TextView snackTextView = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.WHITE);

            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                    .setAction(R.string.snackbar_undo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Undo after an add caches it as out of play later before removing it,
                            // so the row switches at the refresh.
                            putIntoPlayLaterCache(episodeId, false);

                            addToEpisodesCurrentStateHashPlayLaterAction(episodeId, stateFinal, true);
                            EpisodeUtils.removePlayLater(mContext, episodeId, "Swipe undo", seriesId);
                            notifyDataSetChanged();
                        }
                    })
                    .show();
        }
    }

    /**
     * Refreshes, then writes the opposite played value to the database with a snackbar offering
     * undo. Only the mark-played path schedules the thinking state, directly or in the undo of a
     * mark-unplayed.
     */
    private void swipeActionMarkPlayedUnplayed(final String episodeId, boolean playedFinal, final SwipeViewGroup swipedGroup, final EpisodeItemView episodeItemViewFinal, final int stateFinal, final int errorReasonFinal, final String seriesId) {

        Alog.v(TAG, "swipe swipeActionMarkPlayedUnplayed");

        notifyDataSetChanged();
        Resources res = mContext.getResources();

        if (playedFinal) {

            // Marking unplayed schedules no thinking state.
            EpisodeUtils.markPlayed(mContext, episodeId, false, seriesId);

            Snackbar snackbar = Snackbar.make(mListView, res.getString(R.string.snackbar_marked_as_unplayed), 0);
            TextView snackTextView = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.WHITE);

            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                    .setAction(R.string.snackbar_undo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            putIntoMarkAsPlayedCache(episodeId, true);

                            addToEpisodesCurrentStateHashMarkPlayedAction(episodeId, stateFinal);
                            EpisodeUtils.markPlayed(mContext, episodeId, true, seriesId);

                            episodeItemViewFinal.updateState(episodeId, true, stateFinal, errorReasonFinal);
                            notifyDataSetChanged();
                        }
                    })
                    .show();
        } else {

            // The thinking state is scheduled before writing, since auto-delete may change the
            // download state.
            addToEpisodesCurrentStateHashMarkPlayedAction(episodeId, stateFinal);
            EpisodeUtils.markPlayed(mContext, episodeId, true, seriesId);

            Snackbar snackbar = Snackbar.make(mListView, res.getString(R.string.snackbar_marked_as_played), 0);
            TextView snackTextView = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.WHITE);

            snackbar.setActionTextColor(ActiveTheme.getAccentColor(mContext))
                    .setAction(R.string.snackbar_undo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            putIntoMarkAsPlayedCache(episodeId, false);

                            EpisodeUtils.markPlayed(mContext, episodeId, false, seriesId);

                            episodeItemViewFinal.updateState(episodeId, false, stateFinal, errorReasonFinal);
                            notifyDataSetChanged();
                        }
                    })
                    .show();
        }
    }

    /**
     * Rows built with swipe off have no group, so a null group is ignored.
     */
    private void showSwipeViewGroupChildViews(final SwipeViewGroup swipeViewGroup, boolean isShowing) {
        if (swipeViewGroup != null) {
            if (isShowing) {
                swipeViewGroup.showChildrenViews();
            } else {
                swipeViewGroup.hideChildrenViews();
            }
        }
    }

    //
    // BEGIN Downloads
    //

    public long getDownloadsStorageBytesOriginal() {
        return mDownloadsStorageBytesOriginal;
    }

    /**
     * These getters return the last values given to setDownloadStats without recomputing them.
     */
    public int getDownloadedCount() {
        return mDownloadedCount;
    }

    public int getDownloadsDurationSeconds() {
        return mDownloadsDurationSeconds;
    }

    public long getDownloadsStorageBytes() {
        return mDownloadsStorageBytes;
    }

    public int getDownloadedPlayedCount() {
        return mDownloadedPlayedCount;
    }

    //
    // MANUAL
    //

    public void setDownloadStatsManual(int downloadedCountManual, long downloadsStorageBytesManual, long downloadsStorageBytesManualOriginal, int downloadsDurationSecondsManual, int downloadedPlayedCountManual) {
        // Each statistics setter stores its five values and then posts DownloadsStatsChanged, like
        // setDownloadStats.
        mDownloadedCountManual = downloadedCountManual;
        mDownloadsStorageBytesManual = downloadsStorageBytesManual;
        mDownloadsStorageBytesManualOriginal = downloadsStorageBytesManualOriginal;
        mDownloadsDurationSecondsManual = downloadsDurationSecondsManual;
        mDownloadedPlayedCountManual = downloadedPlayedCountManual;

        EventBus.getDefault().post(new Events.DownloadsStatsChanged());
    }

    /**
     * The single-count setters change only the count and post no event.
     */
    public void setDownloadedCountManual(int downloadedCountManual) {
        mDownloadedCountManual = downloadedCountManual;
    }

    public long getDownloadsStorageBytesManualOriginal() {
        return mDownloadsStorageBytesManualOriginal;
    }

    public int getDownloadedCountManual() {
        return mDownloadedCountManual;
    }

    public int getDownloadsDurationSecondsManual() {
        return mDownloadsDurationSecondsManual;
    }

    public long getDownloadsStorageBytesManual() {
        return mDownloadsStorageBytesManual;
    }

    public int getDownloadedPlayedCountManual() {
        return mDownloadedPlayedCountManual;
    }

    //
    // PLAY LATER
    //

    public void setDownloadStatsPlayLater(int downloadedCountPlayLater, long downloadsStorageBytesPlayLater, long downloadsStorageBytesPlayLaterOriginal, int downloadsDurationSecondsPlayLater, int downloadedPlayedCountPlayLater) {
        mDownloadedCountPlayLater = downloadedCountPlayLater;
        mDownloadsStorageBytesPlayLater = downloadsStorageBytesPlayLater;
        mDownloadsStorageBytesPlayLaterOriginal = downloadsStorageBytesPlayLaterOriginal;
        mDownloadsDurationSecondsPlayLater = downloadsDurationSecondsPlayLater;
        mDownloadedPlayedCountPlayLater = downloadedPlayedCountPlayLater;

        EventBus.getDefault().post(new Events.DownloadsStatsChanged());
    }

    public void setDownloadedCountPlayLater(int downloadedCountPlayLater) {
        mDownloadedCountPlayLater = downloadedCountPlayLater;
    }

    public long getDownloadsStorageBytesPlayLaterOriginal() {
        return mDownloadsStorageBytesPlayLaterOriginal;
    }

    public int getDownloadedCountPlayLater() {
        return mDownloadedCountPlayLater;
    }

    public int getDownloadsDurationSecondsPlayLater() {
        return mDownloadsDurationSecondsPlayLater;
    }

    public long getDownloadsStorageBytesPlayLater() {
        return mDownloadsStorageBytesPlayLater;
    }

    public int getDownloadedPlayedCountPlayLater() {
        return mDownloadedPlayedCountPlayLater;
    }

    //
    // Subscriptions
    //

    public void setDownloadStatsSubscriptions(int downloadedCountSubscriptions, long downloadsStorageBytesSubscriptions, long downloadsStorageBytesSubscriptionsOriginal, int downloadsDurationSecondsSubscriptions, int downloadedPlayedCountSubscriptions) {
        mDownloadedCountSubscriptions = downloadedCountSubscriptions;
        mDownloadsStorageBytesSubscriptions = downloadsStorageBytesSubscriptions;
        mDownloadsStorageBytesSubscriptionsOriginal = downloadsStorageBytesSubscriptionsOriginal;
        mDownloadsDurationSecondsSubscriptions = downloadsDurationSecondsSubscriptions;
        mDownloadedPlayedCountSubscriptions = downloadedPlayedCountSubscriptions;

        EventBus.getDefault().post(new Events.DownloadsStatsChanged());
    }

    public void setDownloadedCountSubscriptions(int downloadedCountSubscriptions) {
        mDownloadedCountSubscriptions = downloadedCountSubscriptions;
    }

    public long getDownloadsStorageBytesSubscriptionsOriginal() {
        return mDownloadsStorageBytesSubscriptionsOriginal;
    }

    public int getDownloadedCountSubscriptions() {
        return mDownloadedCountSubscriptions;
    }

    public int getDownloadsDurationSecondsSubscriptions() {
        return mDownloadsDurationSecondsSubscriptions;
    }

    public long getDownloadsStorageBytesSubscriptions() {
        return mDownloadsStorageBytesSubscriptions;
    }

    public int getDownloadedPlayedCountSubscriptions() {
        return mDownloadedPlayedCountSubscriptions;
    }


    /**
     * Only the manual list is read while binding; the play-later, subscriptions and all-downloads
     * lists are just stored for the getters.
     */
    public void setManualDownloadsEpisodesIdsList(ArrayList<String> episodesIdsList) { mManualDownloadsEpisodesIdsList = episodesIdsList; }

    public ArrayList<String> getManualDownloadsEpisodesIdsList() {
        return mManualDownloadsEpisodesIdsList;
    }

    public void setPlayLaterDownloadsEpisodesIdsList(ArrayList<String> episodesIdsList) { mPlayLaterDownloadsEpisodesIdsList = episodesIdsList; }
    public ArrayList<String> getPlayLaterDownloadsEpisodesIdsList() {
        return mPlayLaterDownloadsEpisodesIdsList;
    }

    public void setSubscriptionsDownloadsEpisodesIdsList(ArrayList<String> episodesIdsList) { mSubscriptionsDownloadsEpisodesIdsList = episodesIdsList; }
    public ArrayList<String> getSubscriptionsDownloadsEpisodesIdsList() {
        return mSubscriptionsDownloadsEpisodesIdsList;
    }

    public void setAllDownloadsEpisodesIdsList(ArrayList<String> episodesIdsList) { mAllDownloadsEpisodesIdsList = episodesIdsList; }
    public ArrayList<String> getAllDownloadsEpisodesIdsList() {
        return mAllDownloadsEpisodesIdsList;
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setShowErrors(boolean showErrors) {
        mShowErrors = showErrors;
    }

    public void setShowQueued(boolean showQueued) {
        mShowQueued = showQueued;
    }

    //
    // END Downloads
    //

    @Override
    public View getSectionView(int position) {

        // Returns the downloads section view for the first DOWNLOADED row that opens the list or
        // follows a QUEUED_DOWNLOAD row, and null elsewhere. Example: states QUEUED, QUEUED,
        // DOWNLOADED, DOWNLOADED give a section only at position 2. This moves the shared cursor.
        if (mAllowDownloadsSection) {
            int stateIdOfPreviousCursorPosition = -1;
            int stateIdOfCursorPosition = -1;
            // Position 0 keeps the previous state at -1, which the first branch treats as the
            // start of the list.
            if (position > 0 && getCursor().moveToPosition(position - 1)) {
                stateIdOfPreviousCursorPosition = getCursor().getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID);
            }

            if (getCursor().moveToPosition(position)) {
                stateIdOfCursorPosition = getCursor().getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID);
            }

            // the section is shown before the first item with state 3
            boolean showDownloadsList = false;

            // first episode in the list
            if (stateIdOfPreviousCursorPosition == -1 && stateIdOfCursorPosition == EpisodesTable.CONSTANT_STATE_DOWNLOADED) {
                showDownloadsList = true;
            } else if (stateIdOfPreviousCursorPosition == EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD && stateIdOfCursorPosition == EpisodesTable.CONSTANT_STATE_DOWNLOADED) {
                showDownloadsList = true;
            }

            if (showDownloadsList) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.downloads_section_item, null);
                TextView downloadsCount = (TextView) view.findViewById(R.id.downloads_count);
                TextView downloadsSize = (TextView) view.findViewById(R.id.downloads_size);

                // Count and size come from shared preferences. A stored count of zero or less
                // hides the section view while still returning it.
                int downloadsCountSentFromServer = App.getSharedPreferences(mContext).getInt("VALUE_DOWNLOADS_COUNT", 0);
                if (downloadsCountSentFromServer > 0) {
                    downloadsCount.setText(Phrase.from(mContext, R.string.download_info_stats_count).put("downloaded_episodes_count", downloadsCountSentFromServer).format());

                    long downloadsSizeSentFromServer = App.getSharedPreferences(mContext).getLong("VALUE_DOWNLOADS_SIZE_BYTES", 0);
                    String downloadsStorageStats = null;
                    // The size is shown in parentheses only when above zero; otherwise the text is
                    // set to null.
                    if (downloadsSizeSentFromServer > 0) {
                        downloadsStorageStats = new StringBuilder()
                                .append("(")
                                .append(FileUtils.humanReadableByteCount(downloadsSizeSentFromServer))
                                .append(")")
                                .toString();
                    }
                    downloadsSize.setText(downloadsStorageStats);
                } else {
                    view.setVisibility(View.GONE);
                }

                return view;
            } else {
                return null;
            }
        }

        return null;
    }
}
