/*
 * Shows one channel's episodes in a list, backed by an EpisodesAdapter whose layout depends on
 * whether manual reordering is allowed and on the episodes_columns resource. onViewCreated builds
 * the adapter and starts loader 1, and its cursor arrives in onLoadFinished. onResume and the
 * event-bus handlers either refresh the adapter in place or rebuild it when the swipe setting,
 * reorder permission or column count no longer matches the cached value. Sort-order,
 * downloaded-only, network and play-later events restart loader 1 instead.
 */
package fm.player.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import fm.player.R;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.DataUtils;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.adapters.EpisodesMultiSelectionAdapter;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

public class EpisodesFragment extends EpisodesSeriesFragment<EpisodesAdapter> implements
        LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    @SuppressWarnings("unused")
    private final static String TAG = EpisodesFragment.class.getSimpleName();

    private boolean mEpisodeSwipingEnabled;
    protected boolean mIsReorderAllowed;
    /**
     * Column count the current adapter was built with: 1 while reordering is allowed, otherwise
     * the episodes_columns resource.
     */
    private int mColumnsCount;
    protected boolean mIsDiscover;

    /**
     * The arguments are stored under fixed string keys; addCucatTabs goes under the
     * ARG_SHOW_CHANNEL_HELPER key.
     */
    public static EpisodesFragment newInstance(Uri channelUri, String channelTitle, boolean addCucatTabs, boolean isCustomSubscriptionChannel, boolean applyActionBarPadding, boolean applyTabsPading) {
        EpisodesFragment f = new EpisodesFragment();

        Bundle b = new Bundle();
        b.putParcelable("fm.player.extra.CHANNEL", channelUri);
        b.putString("fm.player.extra.CHANNEL_TITLE", channelTitle);
        b.putBoolean("fm.player.extra.ARG_SHOW_CHANNEL_HELPER", addCucatTabs);
        b.putBoolean("fm.player.extra.ARG_IS_CUSTOM_SUBSCRIPTION_CHANNEL", isCustomSubscriptionChannel);
        b.putBoolean("ARG_ACTIONBAR_PADDING", applyActionBarPadding);
        b.putBoolean("ARG_TABS_PADDING", applyTabsPading);
        f.setArguments(b);

        return f;
    }

    /**
     * Reordering needs a playlist that is not the history channel, and the channel's sort order
     * must be 1 or 2. Any other sort order returns false, even for a playlist.
     */
    private boolean isReorderAllowed(){
        boolean reorderAllowed = mIsPlaylist && !DataUtils.isHistoryChannel(mChannelUri, getContext());
        if(reorderAllowed) {
            int reorderSortOrder = DataUtils.getEpisodesSortOrderForChannel(getContext(), mChannelUri);
            // only the manual sort orders allow reordering
            reorderAllowed = reorderSortOrder == 1 ||
                    reorderSortOrder == 2;
        }
        return reorderAllowed;
    }

    /**
     * Does nothing unless the fragment is visible. Rebuilds the adapter only if the reorder
     * permission flipped, since that changes the column count; otherwise it just refreshes it.
     * Stale reorder positions are then dropped, and the progress view replaces the list. Loader 1
     * restarts so the new order is queried, with mScrollToTop set.
     */
    private void sortOrderChanged(){
        if(isVisible()){
            if(mIsReorderAllowed != isReorderAllowed()){
                setupAdapter();
            }else{
                updateAdapter();
            }
            clearReorderPositions();

            Alog.v(TAG, "setListShown false, false sortOrderChanged");
            setListShown(false, false);
            mScrollToTop = true;

            Alog.v(TAG, "Selected loader 2");
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    protected void clearReorderPositions() {
        if (mAdapter != null) {
            mAdapter.clearReorderPositions();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Maps loader ids to queries: 1 is the episode list, 2 managed channel titles, 4 the queued
     * count, 5 the error count and 7 manually downloaded ids; any other id gets null. For id 1 the
     * row limit is "500" unless args carry an ARG_LIMIT string. The show-played setting is read
     * only when the loader is created.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == 1) {
            String limit = "500";
            if (args != null && args.getString("ARG_LIMIT") != null)
                limit = args.getString("ARG_LIMIT");

            Alog.v(TAG, "onCreateLoader: LOADER_CONTENT");
            return EpisodesCursorLoaderHelper.getEpisodesListCursorLoader(getActivity(), mChannelUri,
                    Settings.getInstance(getActivity()).getShowPlayedEpisodes(), limit);
        } else if (id == 2) {
            Alog.v(TAG, "onCreateLoader: LOADER_MANAGED_CHANNELS");
            return ChannelCursorLoaderHelper.getMannagedChannelTitleCursorLoader(getActivity());
        } else if (id == 4) {
            return EpisodesCursorLoaderHelper.getQueuedEpisodesCount(getActivity());
        } else if (id == 5) {
            return EpisodesCursorLoaderHelper.getErrorEpisodesCount(getActivity());
        } else if (id == 7) {
            return EpisodesCursorLoaderHelper.getManualDownloadedEpisodesIds(getActivity());
        }

        return null;
    }

    /**
     * For prime or custom-subscription channels, replaces the base empty content with a
     * downloaded-only message. This happens when the downloaded-only preference is on, or when the
     * mobile-data setting applies on a mobile network. The network case picks the warning title
     * and is the only case that shows a button, which opens display settings.
     */
    @Override
    protected void setEmptyView() {
        super.setEmptyView();
        boolean downloadedEpisodesOnly = Settings.getInstance(getActivity()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getContext());
        if ((mIsPrimeChannel || mIsCustomSubscriptionChannel)
                && (PrefUtils.isShowDownloadedOnly(getActivity()) || downloadedEpisodesOnly)) {
            TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.empty_screen_title);
            TextView emptySubtitle = (TextView) mEmptyView.findViewById(R.id.empty_screen_subtitle);
            ImageView image = (ImageView) mEmptyView.findViewById(R.id.empty_screen_image);

            mEmptyView.findViewById(R.id.empty_content).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_content_with_image).setVisibility(View.VISIBLE);
            image.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_downlaoded_only));
            emptyTitle.setText(downloadedEpisodesOnly ? R.string.showing_downloaded_only_episodes_on_3g_warning : R.string.showing_downloaded_only_episodes);
            emptySubtitle.setText(R.string.showing_downloaded_only_episodes_subtitle);
            Button actionButton = (Button) mEmptyView.findViewById(R.id.empty_screen_action_button);
            actionButton.setVisibility(View.VISIBLE);
            if (!downloadedEpisodesOnly) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setText(R.string.menu_display_title);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), DisplaySettingsActivity.class));
                    }
                });
            }
        }
    }

    public void onEvent(Events.SortOrderChanged event){
        sortOrderChanged();
    }

    public void onEvent(Events.PlaylistOrderChangedEvent event) {
        Alog.v(TAG, "onEvent: is reorder in progress: " + event.inProgress);
        if (mAdapter != null) {
            mAdapter.setReorderInProgress(event.inProgress);
        }
    }

    public void onEvent(Events.EpisodeItemSwipingEnabled event){
        boolean enabled = Settings.getInstance(getActivity()).getSwipeEpisodeEnabled();
        if(mEpisodeSwipingEnabled != enabled) {
            mEpisodeSwipingEnabled = enabled;
            setupAdapter();
        }
        updateAdapter();
    }

    /**
     * The view check skips the restart while no view exists; the two handlers below and the
     * play-later handler use the same guard.
     */
    public void onEvent(Events.DownloadedOnlyChangedEvent event) {
        if (getView() != null) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    public void onEvent(Events.NetworkStateChangedEvent event) {
        if (getView() != null) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    /**
     * Guarded like the loader restarts, because mAdapter is created by setupAdapter, which runs
     * from onViewCreated.
     */
    public void onEvent(Events.NotifyDataSetChanged event) {
        if (getView() != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the adapter before the base class takes the cursor if the reorder permission no
     * longer matches the adapter's.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(isVisible()) {
            if(mIsReorderAllowed != isReorderAllowed()){
                setupAdapter();
            }
        }
        super.onLoadFinished(loader, cursor);
    }

    /**
     * Re-reads the swipe setting, which may have changed while paused, and rebuilds only if it
     * differs. updateAdapter then rechecks the columns and swipe actions, and reorder positions
     * are cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean enabled = Settings.getInstance(getActivity()).getSwipeEpisodeEnabled();
        if(mEpisodeSwipingEnabled != enabled) {
            mEpisodeSwipingEnabled = enabled;
            setupAdapter();
        }
        updateAdapter();
        clearReorderPositions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For the play-later channel, mList must be a DragSortListView, or this cast throws.
        if (ApiContract.Channels.getPlayLaterUri().equals(mChannelUri)) {
            ((DragSortListView)mList).setDragEnabled(true);
        }
        
        setupAdapter();
    }

    /**
     * Takes the multi-selection adapter from the activity when it implements
     * EpisodesMultiSelectionInterface, so selection is shared with it; otherwise a new one is
     * created. mColumnsCount is set before updateAdapter runs, so updateAdapter's column check
     * matches and does not call back here. initLoader reuses loader 1 if it already exists, so
     * rebuilds do not restart the query.
     */
    protected void setupAdapter(){
            final EpisodesMultiSelectionAdapter episodesMultiSelectionAdapter;
            if (getActivity() instanceof EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface) {
                episodesMultiSelectionAdapter = ((EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface) getActivity()).getEpisodesMultiSelectionAdapter();
            } else {
                episodesMultiSelectionAdapter = new EpisodesMultiSelectionAdapter(getActivity());
            }

            episodesMultiSelectionAdapter.setIsDownloads(false);
            mEpisodeSwipingEnabled = Settings.getInstance(getActivity()).getSwipeEpisodeEnabled();
            mIsReorderAllowed = isReorderAllowed();

            mAdapter = new EpisodesAdapter(getActivity(), mDisplayHeader, mChannelUri, false, episodesMultiSelectionAdapter, true, ApiContract.Channels.getDownloadsUri().equals(mChannelUri));
            mColumnsCount = mIsReorderAllowed ? 1 : getResources().getInteger(R.integer.episodes_columns);
            if(mIsPlaylist){
                mAdapter.setReorderingAllowed(mIsReorderAllowed);
            }else if (mIsDownloads) {
                mAdapter.setIsDownloads(mIsDownloads);
                mAdapter.setShowQueued(PrefUtils.isDownloadsShowQueued(getActivity()));
                mAdapter.setShowErrors(PrefUtils.isDownloadsShowErrors(getActivity()));
            }
            setListAdapter(mAdapter);
            mList.setDividerHeight(0);
            updateAdapter();

            // start loading the content
            getLoaderManager().initLoader(1, null, this);
    }

    /**
     * If the recomputed column count differs from the cached one, for example episodes_columns now
     * giving 2 while 1 was cached, the adapter is rebuilt; otherwise it is only notified. Swipe
     * actions are reapplied from the current settings either way.
     */
    protected void updateAdapter() {
        mAdapter.setListView(mList);
        int columnsCount = mIsReorderAllowed ? 1 : getResources().getInteger(R.integer.episodes_columns);
        if(mColumnsCount != columnsCount) {
            setupAdapter();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        Settings settings = Settings.getInstance(getActivity());
        mAdapter.setSwipeActionSettings(settings.getSwipeActionLeft(), settings.getSwipeActionRight());
    }

    public void onEventMainThread(Events.DownloadProgressUpdate event) {
        Alog.v(TAG, "DownloadProgressUpdate: state " + event.state);
        // ERROR and FINISHED both report the download as finished to the adapter; other states are
        // ignored.
        switch (event.state) {
            case Events.DownloadProgressUpdate.ERROR:
            case Events.DownloadProgressUpdate.FINISHED:
                mAdapter.downloadFinished(event.episodeId);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(Events.DownloadsShowQueuedEvent event) {
        // Only the downloads channel reacts; the adapter is notified so its rows redraw with the
        // new flag.
        if (mIsDownloads) {
            mAdapter.setShowQueued(event.show);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Events.DownloadsShowErrorsEvent event) {
        if (mIsDownloads) {
            mAdapter.setShowErrors(event.show);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Events.PlayLaterMigrated event) {
        if (getView() != null) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }
    
    public void onEventMainThread(Events.DownloadNowExectuted event) {
        mAdapter.onDownloadNowExecuted(event.episodeId);
    }
}
