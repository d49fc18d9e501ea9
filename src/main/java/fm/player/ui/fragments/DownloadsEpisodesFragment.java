/*
 * Shows one downloads section of a podcast player as an episode list. A fragment argument picks
 * the section: 0, 1 or 2 restarts cursor loader 10, 11 or 12 on resume and on several bus events.
 * onLoadFinished swaps each cursor into its adapter, publishes the queued or error count from
 * loaders 11 and 12, and shows either the list or the empty view. In section 0, setupAdapter also
 * builds three tab adapters, fed by loaders 13 to 15, and a header view whose tab buttons swap the
 * list between them and the main adapter, with mTabDownloadsSelected as the shared state. Adapters
 * bind to mList, so setupAdapter runs only once the view exists, and updateAdapter calls it again
 * when the column count changes.
 */
package fm.player.ui.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.MainActivity;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.adapters.EpisodesMultiSelectionAdapter;
import fm.player.ui.customviews.DownloadsDownloadedInfoView;
import fm.player.ui.fragments.dialog.DeleteDownloadsDialogFragment;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;

/**
 * Acts as its own loader callback, so `this` goes to every restartLoader call and ids 6 to 15
 * share the switches in onCreateLoader and onLoadFinished; the scroll-listener role comes with the
 * declared interface.
 */
public class DownloadsEpisodesFragment extends EpisodesSeriesFragment<EpisodesAdapter> implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    private static final String TAG = "DownloadsEpisodesFragment";

    /**
     * Header tab indexes used in section 0; value 0 is also the initial mTabDownloadsSelected and
     * the tab passed to the stats view and the delete dialog.
     */
    public static final int TAB_DOWNLOADS_ALL = 0;
    public static final int TAB_DOWNLOADS_MANUAL = 1;
    public static final int TAB_DOWNLOADS_SUBSCRIPTIONS = 2;
    public static final int TAB_DOWNLOADS_PLAY_LATER = 3;

    /**
     * Bundle key for the section; onCreate reads it with default 0, so a fragment built without it
     * shows section 0.
     */
    protected static final String ARG_DOWNLOADS_SECTION = "fm.player.extra.DOWNLOADS_SECTION";

    private Settings mSettings;

    /**
     * Tab adapters are created only when the section is 0, so in sections 1 and 2 they stay null,
     * and callers either null-check them or branch on the section first.
     */
    private EpisodesAdapter mDownloadsAdapterManual;
    private EpisodesAdapter mDownloadsAdapterSubscriptions;
    private EpisodesAdapter mDownloadsAdapterPlayLater;

    /**
     * Values 0, 1 and 2 select loaders 10, 11 and 12 and the empty-view texts; any other value
     * starts no loader in the switches below.
     */
    protected int mDownloadsSection;

    /**
     * Survives setupAdapter rebuilds, so getSelectedTabAdapter reattaches the same tab after the
     * adapters are replaced.
     */
    private int mTabDownloadsSelected = TAB_DOWNLOADS_ALL;

    /**
     * Built once, lazily, in setupDownloadsDownloadedInfoView and reused after that; the tab,
     * stats and delete handlers all return early while it is null.
     */
    DownloadsDownloadedInfoView mDownloadsDownloadedInfoView;
    /**
     * Column count the current adapters were built for; updateAdapter compares it with the
     * resource value to decide between a plain refresh and a full rebuild.
     */
    private int mColumnsCount;

    private boolean mIsReorderAllowed;
    /**
     * Last swipe setting applied; onResume rebuilds the adapters only when the stored setting
     * differs from this.
     */
    private boolean mEpisodeSwipingEnabled;

    /**
     * Everything travels in the arguments bundle, which Android restores when it recreates the
     * fragment; the channel helper and custom-subscription flags are always false for this screen.
     */
    public static DownloadsEpisodesFragment newInstance(int downloadsSection, String title, boolean actionBarPadding, boolean tabsPadding) {
        DownloadsEpisodesFragment f = new DownloadsEpisodesFragment();
        Bundle args = new Bundle();
        args.putParcelable("fm.player.extra.CHANNEL", ApiContract.Channels.getDownloadsUri());
        args.putInt(ARG_DOWNLOADS_SECTION, downloadsSection);
        args.putString("fm.player.extra.CHANNEL_TITLE", title);
        args.putBoolean("ARG_ACTIONBAR_PADDING", actionBarPadding);
        args.putBoolean("ARG_TABS_PADDING", tabsPadding);
        args.putBoolean("fm.player.extra.ARG_SHOW_CHANNEL_HELPER", false);
        args.putBoolean("fm.player.extra.ARG_IS_CUSTOM_SUBSCRIPTION_CHANNEL", false);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument falls back to 0, the downloaded section.
        mDownloadsSection = getArguments().getInt(ARG_DOWNLOADS_SECTION, 0);
        mSettings = Settings.getInstance(getActivity());
        // Set after super.onCreate so this is the URI in place when setupAdapter builds the
        // adapters in onViewCreated.
        mChannelUri = ApiContract.Channels.getDownloadsUri();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * setupAdapter binds adapters to mList, which exists only after the view is created, so
     * adapter setup waits until here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // restartLoader re-runs the query on every resume, so the show-played setting read in
        // onCreateLoader is always current.
        switch (mDownloadsSection) {
            case 0:
                getLoaderManager().restartLoader(10, null, this);
                break;

            case 1:
                getLoaderManager().restartLoader(11, null, this);
                break;

            case 2:
                getLoaderManager().restartLoader(12, null, this);
                break;
        }

        // Rebuild only when the swipe setting changed while paused; setupAdapter also rewrites
        // mEpisodeSwipingEnabled itself.
        boolean isSwipingEnabled = mSettings.getSwipeEpisodeEnabled();
        if (mEpisodeSwipingEnabled != isSwipingEnabled) {
            mEpisodeSwipingEnabled = isSwipingEnabled;
            setupAdapter();
        }

        // Runs on every resume to re-read swipe actions and recheck the column count, even when no
        // rebuild happened above.
        updateAdapter();
    }

    /**
     * Maps each loader id to a helper query; ids 10 to 15 read the show-played setting at
     * creation, so toggling it needs a restart to take effect. Any id not listed returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            // Ids 6 to 9 have no case in this class's onLoadFinished, so their results go to the
            // superclass branch.
            case 6:
                loader = EpisodesCursorLoaderHelper.getDownloadedEpisodesCountLocalUrlDuration(getActivity());
                break;
            case 7:
                loader = EpisodesCursorLoaderHelper.getManualDownloadedEpisodesIds(getActivity());
                break;
            case 8:
                loader = EpisodesCursorLoaderHelper.getSubscriptionsDownloadedEpisodesIds(getActivity());
                break;
            case 9:
                loader = EpisodesCursorLoaderHelper.getPlayLaterDownloadedEpisodesIds(getActivity());
                break;
            case 10:
                loader = EpisodesCursorLoaderHelper.getDownloadsDownloadedEpisodesListCursorLoader(getActivity(), mSettings.getShowPlayedEpisodes());
                break;
            case 11:
                loader = EpisodesCursorLoaderHelper.getDownloadsQueuedAndDownloadingEpisodesListCursorLoader(getActivity(), mSettings.getShowPlayedEpisodes());
                break;
            case 12:
                loader = EpisodesCursorLoaderHelper.getDownloadsErrorsEpisodesListCursorLoader(getActivity(), mSettings.getShowPlayedEpisodes());
                break;
            case 13:
                loader = EpisodesCursorLoaderHelper.getDownloadsManualEpisodesListCursorLoader(getActivity(), mSettings.getShowPlayedEpisodes());
                break;
            case 14:
                loader = EpisodesCursorLoaderHelper.getDownloadsSubscriptionsEpisodesListCursorLoader(getActivity(), mSettings.getShowPlayedEpisodes());
                break;
            case 15:
                loader = EpisodesCursorLoaderHelper.getDownloadsPlayLaterEpisodesListCursorLoader(getActivity(), mSettings.getShowPlayedEpisodes());
                break;
        }
        return loader;
    }

    /**
     * Ids 11 and 12 drive the main list, its counts and its empty state; 13 to 15 only swap
     * cursors into the tab adapters; every other id, loader 10 included, goes to the superclass.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Alog.v(TAG, "onLoadFinished: id: " + loader.getId());

        switch (loader.getId()) {
            case 11:

                // mAdapter stays null until setupAdapter has run, hence the guard.
                if (mAdapter != null) {
                    mAdapter.setChannelUri(mChannelUri);
                    mAdapter.swapCursor(data);
                }

                // A finished load ends any pending load-more state: hide the footer, remove the
                // delayed spinner runnable so it cannot appear after data arrived, and clear the
                // flag.
                if (mLoadingMoreView != null) mLoadingMoreView.setVisibility(View.GONE);
                mLoadingMoreSpinnerHandler.removeCallbacks(mDelayedLoadingSpinner);
                mLoadingMore = false;
                // Clears the one-shot flag that sortOrderChanged sets before restarting the
                // loader.
                if (mScrollToTop) {
                    mScrollToTop = false;
                }

                // The queued count is this cursor's row count, so 4 rows post
                // QueuedCountChanged(4) and set 4 on the adapter; a null cursor keeps the previous
                // count.
                if (data != null) {
                    mQueuedCount = data.getCount();
                    EventBus.getDefault().post(new Events.QueuedCountChanged(mQueuedCount));

                    if (mAdapter != null) {
                        mAdapter.setQueuedCount(mQueuedCount);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // Rows present show the list. An empty or null cursor shows the empty view only
                // when no network load is running and the view still exists; otherwise the display
                // is left unchanged.
                if (data != null && data.getCount() > 0) {
                    Alog.i(TAG, "setListShown true,false onLoadFinished cursor > 0");
                    setListShown(true, false);
                } else if ((data == null || data.getCount() == 0) && !mLoadingFromNetwork) {

                    if (getView() != null) {
                        Alog.i(TAG, "setListShown true,true onLoadFinished cursor == 0 or not loading from network mLoadingFromNetwork: " + mLoadingFromNetwork);
                        setListShown(true, true);
                        setEmptyView();
                    }
                }
                break;

            // Same flow as id 11, except the row count becomes mErrorsCount and is posted as
            // ErrorsCountChanged.
            case 12:

                if (mAdapter != null) {
                    mAdapter.setChannelUri(mChannelUri);
                    mAdapter.swapCursor(data);
                }

                if (mLoadingMoreView != null) mLoadingMoreView.setVisibility(View.GONE);
                mLoadingMoreSpinnerHandler.removeCallbacks(mDelayedLoadingSpinner);
                mLoadingMore = false;
                if (mScrollToTop) {
                    mScrollToTop = false;
                }

                if (data != null) {
                    mErrorsCount = data.getCount();
                    EventBus.getDefault().post(new Events.ErrorsCountChanged(mErrorsCount));

                    if (mAdapter != null) {
                        mAdapter.setErrorsCount(mErrorsCount);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                if (data != null && data.getCount() > 0) {
                    Alog.i(TAG, "setListShown true,false onLoadFinished cursor > 0");
                    setListShown(true, false);
                } else if ((data == null || data.getCount() == 0) && !mLoadingFromNetwork) {

                    if (getView() != null) {
                        Alog.i(TAG, "setListShown true,true onLoadFinished cursor == 0 or not loading from network mLoadingFromNetwork: " + mLoadingFromNetwork);
                        setListShown(true, true);
                        setEmptyView();
                    }
                }
                break;
            // Tab adapters skip the footer, count and empty-view handling; only the main list's
            // loaders 11 and 12 control those.
            case 13:
                if (getDownloadsAdapterManual() != null) {
                    getDownloadsAdapterManual().setChannelUri(mChannelUri);
                    getDownloadsAdapterManual().swapCursor(data);
                }
                break;
            case 14:
                if (getDownloadsAdapterSubscriptions() != null) {
                    getDownloadsAdapterSubscriptions().setChannelUri(mChannelUri);
                    getDownloadsAdapterSubscriptions().swapCursor(data);
                }
                break;
            case 15:
                if (getDownloadsAdapterPlayLater() != null) {
                    getDownloadsAdapterPlayLater().setChannelUri(mChannelUri);
                    getDownloadsAdapterPlayLater().swapCursor(data);
                }
                break;
            default:

                super.onLoadFinished(loader, data);
        }
    }

    /**
     * Builds the main adapter and, in section 0, the three tab adapters, all sharing one
     * multi-selection adapter so a selection can span tabs, then attaches the selected tab's
     * adapter to mList. Every call replaces the adapter instances, which is how column or swipe
     * changes take effect.
     */
    protected void setupAdapter() {

        EpisodesMultiSelectionAdapter episodesMultiSelectionAdapter;
        // Uses the activity's multi-selection adapter when the activity offers one, so selection
        // state is shared with it; otherwise a local one is created.
        if (getActivity() instanceof EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface) {
            episodesMultiSelectionAdapter = ((EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface) getActivity()).getEpisodesMultiSelectionAdapter();
        } else {
            episodesMultiSelectionAdapter = new EpisodesMultiSelectionAdapter(getActivity());
        }
        episodesMultiSelectionAdapter.setIsDownloads(true);

        // Cache the swipe flag and reorder mode so onResume and sortOrderChanged can detect later
        // changes against them.
        mEpisodeSwipingEnabled = mSettings.getSwipeEpisodeEnabled();
        mIsReorderAllowed = isReorderAllowed();

        // onCreate set mChannelUri to the downloads URI, so the final equals argument evaluates to
        // true.
        mAdapter = new EpisodesAdapter(getActivity(), mDisplayHeader, mChannelUri, false, episodesMultiSelectionAdapter, true, ApiContract.Channels.getDownloadsUri().equals(mChannelUri));

        if (mDownloadsSection == TAB_DOWNLOADS_ALL) {
            mDownloadsAdapterManual = new EpisodesAdapter(getActivity(), mDisplayHeader, mChannelUri, false, episodesMultiSelectionAdapter, true, ApiContract.Channels.getDownloadsUri().equals(mChannelUri));
            mDownloadsAdapterSubscriptions = new EpisodesAdapter(getActivity(), mDisplayHeader, mChannelUri, false, episodesMultiSelectionAdapter, true, ApiContract.Channels.getDownloadsUri().equals(mChannelUri));
            mDownloadsAdapterPlayLater = new EpisodesAdapter(getActivity(), mDisplayHeader, mChannelUri, false, episodesMultiSelectionAdapter, true, ApiContract.Channels.getDownloadsUri().equals(mChannelUri));

            mDownloadsAdapterManual.setIsDownloads(mIsDownloads);
            mDownloadsAdapterSubscriptions.setIsDownloads(mIsDownloads);
            mDownloadsAdapterPlayLater.setIsDownloads(mIsDownloads);

            setupDownloadsDownloadedInfoView();
        }

        // Reorder mode would force one column; isReorderAllowed returns false, so the resource
        // decides, e.g. 2 where R.integer.episodes_columns is 2.
        mColumnsCount = mIsReorderAllowed ? 1 : getResources().getInteger(R.integer.episodes_columns);

        mAdapter.setIsDownloads(mIsDownloads);
        // The main list starts with queued and error rows shown; DownloadsShowQueuedEvent and
        // DownloadsShowErrorsEvent change this later.
        mAdapter.setShowQueued(true);
        mAdapter.setShowErrors(true);

        // Outside section 0 the tab adapters are null, so getSelectedTabAdapter falls back to
        // mAdapter.
        EpisodesAdapter listAdapter = getSelectedTabAdapter();
        setListAdapter(listAdapter);
        listAdapter.setListView(mList);
        mList.setDividerHeight(0);

        // mColumnsCount was just set with the same formula updateAdapter uses, so this call
        // refreshes and applies swipe settings rather than calling setupAdapter again.
        updateAdapter();
    }

    /**
     * Refreshes the adapters in place, or rebuilds them through setupAdapter when the column count
     * no longer matches the one they were built with; swipe actions are re-read from settings on
     * each call.
     */
    protected void updateAdapter() {

        mAdapter.setListView(mList);

        int columnsCount = mIsReorderAllowed ? 1 : getResources().getInteger(R.integer.episodes_columns);
        if (mColumnsCount != columnsCount) {
            setupAdapter();
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mAdapter.setSwipeActionSettings(mSettings.getSwipeActionLeft(), mSettings.getSwipeActionRight());

        // Gated on the section rather than on null checks because the tab adapters exist exactly
        // when the section is 0.
        if (mDownloadsSection == TAB_DOWNLOADS_ALL) {
            if (mColumnsCount != columnsCount) {
                setupAdapter();
            } else {
                mDownloadsAdapterManual.notifyDataSetChanged();
                mDownloadsAdapterSubscriptions.notifyDataSetChanged();
                mDownloadsAdapterPlayLater.notifyDataSetChanged();
            }

            mDownloadsAdapterManual.setSwipeActionSettings(mSettings.getSwipeActionLeft(), mSettings.getSwipeActionRight());
            mDownloadsAdapterSubscriptions.setSwipeActionSettings(mSettings.getSwipeActionLeft(), mSettings.getSwipeActionRight());
            mDownloadsAdapterPlayLater.setSwipeActionSettings(mSettings.getSwipeActionLeft(), mSettings.getSwipeActionRight());
        }
    }

    public EpisodesAdapter getDownloadsAdapterManual() {
        return mDownloadsAdapterManual;
    }

    public EpisodesAdapter getDownloadsAdapterSubscriptions() {
        return mDownloadsAdapterSubscriptions;
    }

    public EpisodesAdapter getDownloadsAdapterPlayLater() {
        return mDownloadsAdapterPlayLater;
    }

    /**
     * Returns false, so setupAdapter uses the resource column count and sortOrderChanged takes its
     * updateAdapter branch.
     */
    private boolean isReorderAllowed() {
        return false;
    }

    /**
     * TAB_DOWNLOADS_ALL has no case and leaves adapter null, and so does a null tab adapter in
     * sections 1 and 2; both fall back to mAdapter.
     */
    private EpisodesAdapter getSelectedTabAdapter() {
        EpisodesAdapter adapter = null;
        switch (mTabDownloadsSelected) {
            case TAB_DOWNLOADS_MANUAL:
                adapter = mDownloadsAdapterManual;
                break;
            case TAB_DOWNLOADS_SUBSCRIPTIONS:
                adapter = mDownloadsAdapterSubscriptions;
                break;
            case TAB_DOWNLOADS_PLAY_LATER:
                adapter = mDownloadsAdapterPlayLater;
                break;
        }
        return adapter != null ? adapter : mAdapter;
    }

    /**
     * By EventBus's naming convention, onEventMainThread handlers are delivered on the main
     * thread, so adapter calls here run on the UI thread.
     */
    public void onEventMainThread(Events.DownloadNowExectuted event) {
        mAdapter.onDownloadNowExecuted(event.episodeId);
    }

    /**
     * ERROR and FINISHED both end a download for the adapter; other progress states are ignored
     * here.
     */
    public void onEventMainThread(Events.DownloadProgressUpdate event) {
        switch (event.state) {
            case Events.DownloadProgressUpdate.ERROR:
            case Events.DownloadProgressUpdate.FINISHED:
                mAdapter.downloadFinished(event.episodeId);
                break;
        }
    }

    /**
     * Re-queries the current section, but only while the view exists, since the load callbacks
     * update list views.
     */
    public void onEventMainThread(Events.PlayLaterMigrated event) {
        if (getView() != null) {
            switch (mDownloadsSection) {
                case 0:
                    getLoaderManager().restartLoader(10, null, this);
                    break;

                case 1:
                    getLoaderManager().restartLoader(11, null, this);
                    break;

                case 2:
                    getLoaderManager().restartLoader(12, null, this);
                    break;
            }
        }
    }

    /**
     * Does nothing while hidden; onResume restarts the loader anyway when the fragment comes back.
     * Otherwise it hides the list, sets the scroll-to-top flag and restarts the section's loader
     * so rows return in the new order.
     */
    private void sortOrderChanged() {
        if (!isVisible()) return;

        // A flip in reorder mode changes the column count, which needs a rebuild; otherwise a
        // refresh is enough.
        if (mIsReorderAllowed != isReorderAllowed()) {
            setupAdapter();
        } else {
            updateAdapter();
        }

        Alog.i(TAG, "setListShown false, false sortOrderChanged");
        setListShown(false, false);

        mScrollToTop = true;
        Alog.i(TAG, "Selected loader 2");
        switch (mDownloadsSection) {
            case 0:
                getLoaderManager().restartLoader(10, null, this);
                break;

            case 1:
                getLoaderManager().restartLoader(11, null, this);
                break;

            case 2:
                getLoaderManager().restartLoader(12, null, this);
                break;
        }
    }

    /**
     * Plain onEvent handlers are delivered on the posting thread under EventBus's convention,
     * unlike the onEventMainThread ones.
     */
    public void onEvent(Events.SortOrderChanged e) {
        sortOrderChanged();
    }

    /**
     * Refreshes the header stats; updateDownloadStats does nothing outside section 0, where no
     * header exists.
     */
    public void onEvent(Events.DownloadsStatsChanged event) {
        updateDownloadStats();
    }

    /**
     * Only the null check uses the event; updateAdapter reads the swipe settings itself.
     */
    public void onEvent(Events.EpisodeItemSwipingEnabled event) {
        if (event != null) {
            updateAdapter();
        }
    }

    /**
     * Notifies every adapter that exists; the tab adapters are null outside section 0.
     */
    public void onEvent(Events.NotifyDataSetChanged event) {
        if (getView() != null) {

            mAdapter.notifyDataSetChanged();

            if (mDownloadsAdapterManual != null) mDownloadsAdapterManual.notifyDataSetChanged();
            if (mDownloadsAdapterSubscriptions != null) mDownloadsAdapterSubscriptions.notifyDataSetChanged();
            if (mDownloadsAdapterPlayLater != null) mDownloadsAdapterPlayLater.notifyDataSetChanged();
        }
    }

    /**
     * Same section-to-loader restart as onResume, skipped when the view is gone.
     */
    public void onEvent(Events.DownloadedOnlyChangedEvent event) {
        if (getView() != null) {
            switch (mDownloadsSection) {
                case 0:
                    getLoaderManager().restartLoader(10, null, this);
                    break;

                case 1:
                    getLoaderManager().restartLoader(11, null, this);
                    break;

                case 2:
                    getLoaderManager().restartLoader(12, null, this);
                    break;
            }
        }
    }
    
    /**
     * Same restart as in onResume, so the section's query re-runs after a network state change
     * while the view exists.
     */
    public void onEvent(Events.NetworkStateChangedEvent event) {
        if (getView() != null) {
            switch (mDownloadsSection) {
                case 0:
                    getLoaderManager().restartLoader(10, null, this);
                    break;

                case 1:
                    getLoaderManager().restartLoader(11, null, this);
                    break;

                case 2:
                    getLoaderManager().restartLoader(12, null, this);
                    break;
            }
        }
    }

    /**
     * Only the main adapter changes; the tab adapters keep their own settings.
     */
    public void onEventMainThread(Events.DownloadsShowErrorsEvent event) {
        mAdapter.setShowErrors(event.show);
        mAdapter.notifyDataSetChanged();
    }
    
    public void onEventMainThread(Events.DownloadsShowQueuedEvent event) {
        mAdapter.setShowQueued(event.show);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the empty area to its image variant and fills title, subtitle, image and button per
     * section. Sections 0 and 1 show the subtitle and discover button only when online; section 2
     * hides both and sets no click handler. Other sections leave the texts unchanged.
     */
    @Override
    protected void setEmptyView() {
        TextView emptyContentTitle = (TextView) mEmptyView.findViewById(R.id.empty_screen_title);
        TextView emptyContentSubTitle = (TextView) mEmptyView.findViewById(R.id.empty_screen_subtitle);
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_screen_image);
        ImageView emptyButton = (ImageView) mEmptyView.findViewById(R.id.empty_screen_button);
        boolean isNetworkAvailable = DeviceAndNetworkUtils.isOnline(getContext());

        mEmptyView.findViewById(R.id.empty_content).setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.empty_content_with_image).setVisibility(View.VISIBLE);

        if (mDownloadsSection == 0) {
            emptyContentTitle.setText(R.string.downloads_empty_downloaded_title);
            emptyContentSubTitle.setText(R.string.downloads_empty_downloaded_sub_title);
            emptyContentSubTitle.setVisibility(isNetworkAvailable ? View.VISIBLE : View.GONE);
            emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_sad));
            emptyButton.setImageDrawable(getResources().getDrawable(R.drawable.discover_red));
            emptyButton.setVisibility(isNetworkAvailable ? View.VISIBLE : View.GONE);
            // The discover button leads to the shows screen through openDiscover.
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDiscover();
                }
            });
        } else if (mDownloadsSection == 1) {
            emptyContentTitle.setText(R.string.downloads_empty_queued_title);
            emptyContentSubTitle.setText(R.string.downloads_empty_queued_sub_title);
            emptyContentSubTitle.setVisibility(isNetworkAvailable ? View.VISIBLE : View.GONE);
            emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_happy));
            emptyButton.setImageDrawable(getResources().getDrawable(R.drawable.discover_green));
            emptyButton.setVisibility(isNetworkAvailable ? View.VISIBLE : View.GONE);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDiscover();
                }
            });
        } else if (mDownloadsSection == 2) {
            emptyContentTitle.setText(R.string.downloads_empty_error_title);
            emptyContentSubTitle.setVisibility(View.GONE);
            emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_happy));
            emptyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the selected tab to its downloaded count and opens the delete dialog only for a known
     * tab with a positive count, e.g. the play-later tab with 0 downloads does nothing.
     */
    private void deleteDownloadedEpisodesConfirmDialog() {
        int tab = -1;
        int count = 0;

        switch (mTabDownloadsSelected) {
            case TAB_DOWNLOADS_ALL:
                tab = TAB_DOWNLOADS_ALL;
                count = mDownloadedCount;
                break;
            case TAB_DOWNLOADS_MANUAL:
                tab = TAB_DOWNLOADS_MANUAL;
                count = mDownloadedCountManual;
                break;
            case TAB_DOWNLOADS_SUBSCRIPTIONS:
                tab = TAB_DOWNLOADS_SUBSCRIPTIONS;
                count = mDownloadedCountSubscriptions;
                break;
            case TAB_DOWNLOADS_PLAY_LATER:
                tab = TAB_DOWNLOADS_PLAY_LATER;
                count = mDownloadedCountPlayLater;
                break;
        }

        if (tab != -1 && count > 0) {
            DialogFragmentUtils.showDialog(DeleteDownloadsDialogFragment.newInstance(tab, count), "DeleteDownloadsDialogFragment", getActivity());
        }
    }

    /**
     * Stores 0 under the shows index key before navigating, so the shows screen reads index 0; the
     * cast throws ClassCastException if the host is not MainActivity.
     */
    private void openDiscover() {
        SharedPreferences preferences = App.getSharedPreferences(getContext());
        preferences.edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 0).apply();
        ((MainActivity) getActivity()).navigationDrawerShows();
    }

    /**
     * Creates the header once, then sets its tabs, listeners and stats; it is added to the header
     * container only when it has no parent, so repeated setupAdapter calls do not add it twice.
     * Other sections just hide an existing header.
     */
    private void setupDownloadsDownloadedInfoView() {
        if (mDownloadsSection == 0) {
            if (mDownloadsDownloadedInfoView == null) {
                mDownloadsDownloadedInfoView = new DownloadsDownloadedInfoView(getContext());
                initDownloadsDownloadedInfoView();
                updateDownloadStats();
            }
            if (mDownloadsDownloadedInfoView.getParent() == null) {
                getHeaderContainer().addView(mDownloadsDownloadedInfoView);
            }
            mDownloadsDownloadedInfoView.setVisibility(View.VISIBLE);
        } else {
            if (mDownloadsDownloadedInfoView != null) {
                mDownloadsDownloadedInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The active tab is applied before the listeners are set; the caller fills in the stats right
     * after.
     */
    private void initDownloadsDownloadedInfoView() {
        setActiveTabDownloads(mTabDownloadsSelected);
        setDownloadsDownloadedInfoViewClickListeners();
    }

    /**
     * The all-downloads tab always enables the delete button; the others enable it only with a
     * count above 0. The dialog method still checks count > 0 for every tab.
     */
    private void setActiveTabDownloads(int tabPosition) {
        if (mDownloadsDownloadedInfoView != null) {
            switch (tabPosition) {
                case TAB_DOWNLOADS_ALL:
                    mDownloadsDownloadedInfoView.setActiveTabDownloadsAll();
                    mDownloadsDownloadedInfoView.setDeleteDownloadsButtonActive(true);
                    break;
                case TAB_DOWNLOADS_MANUAL:
                    mDownloadsDownloadedInfoView.setActiveTabDownloadsManual();
                    mDownloadsDownloadedInfoView.setDeleteDownloadsButtonActive(mDownloadedCountManual > 0);
                    break;
                case TAB_DOWNLOADS_SUBSCRIPTIONS:
                    mDownloadsDownloadedInfoView.setActiveTabDownloadsSubscriptions();
                    mDownloadsDownloadedInfoView.setDeleteDownloadsButtonActive(mDownloadedCountSubscriptions > 0);
                    break;
                case TAB_DOWNLOADS_PLAY_LATER:
                    mDownloadsDownloadedInfoView.setActiveTabDownloadsPlayLater();
                    mDownloadsDownloadedInfoView.setDeleteDownloadsButtonActive(mDownloadedCountPlayLater > 0);
                    break;
            }
        }
    }

    /**
     * Each tab button records its index, restyles the header, attaches its adapter to the list and
     * rebinds it to mList, then refreshes stats; the rebind and stats step is skipped if that
     * adapter is null.
     */
    private void setDownloadsDownloadedInfoViewClickListeners() {
        if (mDownloadsDownloadedInfoView != null) {
            mDownloadsDownloadedInfoView.mDeleteDownloadsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDownloadedEpisodesConfirmDialog();
                }
            });
            mDownloadsDownloadedInfoView.mTabDownloadsAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabDownloadsSelected = TAB_DOWNLOADS_ALL;
                    setActiveTabDownloads(mTabDownloadsSelected);
                    setListAdapter(mAdapter);
                    if (mAdapter != null) {
                        mAdapter.setListView(mList);
                        updateDownloadStats();
                    }
                }
            });
            mDownloadsDownloadedInfoView.mTabDownloadsManual.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabDownloadsSelected = TAB_DOWNLOADS_MANUAL;
                    setActiveTabDownloads(mTabDownloadsSelected);
                    setListAdapter(mDownloadsAdapterManual);
                    if (mDownloadsAdapterManual != null) {
                        mDownloadsAdapterManual.setListView(mList);
                        updateDownloadStats();
                    }
                }
            });
            mDownloadsDownloadedInfoView.mTabDownloadsSubscriptions.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabDownloadsSelected = TAB_DOWNLOADS_SUBSCRIPTIONS;
                    setActiveTabDownloads(mTabDownloadsSelected);
                    setListAdapter(mDownloadsAdapterSubscriptions);
                    if (mDownloadsAdapterSubscriptions != null) {
                        mDownloadsAdapterSubscriptions.setListView(mList);
                        updateDownloadStats();
                    }
                }
            });
            mDownloadsDownloadedInfoView.mTabDownloadsPlayLater.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabDownloadsSelected = TAB_DOWNLOADS_PLAY_LATER;
                    setActiveTabDownloads(mTabDownloadsSelected);
                    setListAdapter(mDownloadsAdapterPlayLater);
                    if (mDownloadsAdapterPlayLater != null) {
                        mDownloadsAdapterPlayLater.setListView(mList);
                        updateDownloadStats();
                    }
                }
            });
        }
    }
    
    /**
     * Passes the selected tab's count plus storage bytes, original bytes, duration and played
     * count to the header, each read through that tab adapter's own tab-specific getters. Nothing
     * happens without a header.
     */
    private void updateDownloadStats() {
        if (mDownloadsDownloadedInfoView != null) {
            switch (mTabDownloadsSelected) {
                case TAB_DOWNLOADS_ALL:
                    mDownloadsDownloadedInfoView.updateDownloadStats(mDownloadedCount,
                            mAdapter.getDownloadsStorageBytes(),
                            mAdapter.getDownloadsStorageBytesOriginal(),
                            mAdapter.getDownloadsDurationSeconds(),
                            TAB_DOWNLOADS_ALL,
                            mAdapter.getDownloadedPlayedCount());
                    break;
                case TAB_DOWNLOADS_MANUAL:
                    mDownloadsDownloadedInfoView.updateDownloadStats(mDownloadedCountManual,
                            mDownloadsAdapterManual.getDownloadsStorageBytesManual(),
                            mDownloadsAdapterManual.getDownloadsStorageBytesManualOriginal(),
                            mDownloadsAdapterManual.getDownloadsDurationSecondsManual(),
                            TAB_DOWNLOADS_MANUAL,
                            mDownloadsAdapterManual.getDownloadedPlayedCountManual());
                    break;
                case TAB_DOWNLOADS_SUBSCRIPTIONS:
                    mDownloadsDownloadedInfoView.updateDownloadStats(mDownloadedCountSubscriptions,
                            mDownloadsAdapterSubscriptions.getDownloadsStorageBytesSubscriptions(),
                            mDownloadsAdapterSubscriptions.getDownloadsStorageBytesSubscriptionsOriginal(),
                            mDownloadsAdapterSubscriptions.getDownloadsDurationSecondsSubscriptions(),
                            TAB_DOWNLOADS_SUBSCRIPTIONS,
                            mDownloadsAdapterSubscriptions.getDownloadedPlayedCountSubscriptions());
                    break;
                case TAB_DOWNLOADS_PLAY_LATER:
                    mDownloadsDownloadedInfoView.updateDownloadStats(mDownloadedCountPlayLater,
                            mDownloadsAdapterPlayLater.getDownloadsStorageBytesPlayLater(),
                            mDownloadsAdapterPlayLater.getDownloadsStorageBytesPlayLaterOriginal(),
                            mDownloadsAdapterPlayLater.getDownloadsDurationSecondsPlayLater(),
                            TAB_DOWNLOADS_PLAY_LATER,
                            mDownloadsAdapterPlayLater.getDownloadedPlayedCountPlayLater());
                    break;
            }

            // screen shots
            if (TakeScreenshots.isScreenshotsTakingRunning()) {
                // While screenshot capture runs, fixed figures overwrite the live stats just
                // shown, and the fixed count is also posted as DownloadedCountChanged.
                mDownloadedCount = 23;
                EventBus.getDefault().post(new Events.DownloadedCountChanged(mDownloadedCount));

                mDownloadsDownloadedInfoView.updateDownloadStats(mDownloadedCount, 321350000L, 321350000L, 17280, 0, 0);
            }
        }
    }
}
