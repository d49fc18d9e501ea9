/*
 * Drives the detail screen of one podcast series: it fills a SeriesDetailView header from a
 * preloaded Series or from the series cursor, lists the series' episodes through an
 * EpisodesAdapter and pages more episodes in from the network. The usual path runs onViewCreated,
 * then setupAdapter, which starts LOADER_SERIES. When the series row arrives, onLoadFinished
 * stores its fields and calls loadEpisodes, and the finished episode cursor decides whether a
 * LoadMoreEpisodes task runs. Search mode replaces the episode loader with LOADER_SEARCH_EPISODES,
 * fed by ids from a SeriesEpisodesSearch task. Paging state is shared between the loader
 * callbacks, the task callback and the scroll handler: mOffset, mIsLoadingMore, mLoadMore and
 * mRefreshNewEpisodes. EventBus is registered in onResume and unregistered in onPause, and the
 * open overlay survives instance-state saves through mVisibleOverlay.
 */
package fm.player.ui.presenters;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.catalogue2.SeriesPresenter;
import fm.player.catalogue2.search.SearchUtils;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.common.SeriesCursorLoaderHelper;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesArchived;
import fm.player.data.io.models.SeriesFetch;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.adapters.EpisodesMultiSelectionAdapter;
import fm.player.ui.asynctask.LoadMoreEpisodes;
import fm.player.ui.asynctask.SeriesEpisodesSearch;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.MarkEpisodesPlayedDialogFragment;
import fm.player.ui.fragments.dialog.SeriesSettingsDialogFragment;
import fm.player.ui.fragments.dialog.SortOrderEpisodesDialogFragment;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.ui.views.SeriesDetailView;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.NumberUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the loader callback for all four loader ids. The fragment passed in must also
 * implement SeriesDetailView, because the constructor casts it.
 */
public class SeriesDetailFragmentPresenter extends FragmentPresenter implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SeriesDetailFragmentPresenter.class.getSimpleName();

    /**
     * Bundle key that carries mVisibleOverlay across instance-state saves.
     */
    private static final String KEY_VISIBLE_OVERLAY = "KEY_VISIBLE_OVERLAY";

    /**
     * Overlay ids stored in mVisibleOverlay; updateOverlay maps each non-NONE id to the method
     * that reopens it.
     */
    private static final int OVERLAY_NONE = -1;
    private static final int OVERLAY_ABOUT = 1;
    private static final int OVERLAY_RELATED = 2;
    private static final int OVERLAY_SETTINGS = 3;

    /**
     * Loader ids. Outside search mode onCreateLoader answers only the first three; in search mode
     * it answers only LOADER_SEARCH_EPISODES.
     */
    private static final int LOADER_SERIES = 1;
    private static final int LOADER_EPISODES = 2;
    private static final int LOADER_DOWNLOADED_MANUAL = 3;
    private static final int LOADER_SEARCH_EPISODES = 4;

    private EpisodesAdapter mEpisodesAdapter;
    private Uri mChannelUri;

    private String mSeriesId;
    private String mSeriesSlug;
    private String mRelatedLookup;
    private String mSeriesTitle;
    private String mSeriesHome;
    String color1;
    String color2;
    private String mSeriesLookup;
    private String mSeriesRSSFeed;
    private String mShareUrl;
    private boolean mSeriesIsSubscribed;
    private String mDescriptionText;
    private int mNumberOfEpisodes;
    private int mNumberOfSubscriptions;
    /**
     * Stays -1 until the series cursor is read, which keeps the local-count test in the
     * LOADER_EPISODES branch false until then.
     */
    private int mLocalEpisodesCount = -1;
    /**
     * Number of episodes fetched so far by LoadMoreEpisodes and the offset of the next page; each
     * result adds to it, and a refresh resets it to 0.
     */
    private int mOffset;
    private int mSeriesColor;
    private String mImageUrl;
    private String mImageUrlBase;
    private String mImageSuffix;
    private String mTagsJson;
    private boolean mNotificationsEnabled;

    /**
     * Both start at -1. From the cursor, a null download limit becomes -1 and a null download
     * order becomes 0.
     */
    private int mDownloadLimit = -1;
    private int mDownloadOrder = -1;
    private boolean mAudioSettingsEnabled;
    private float mSpeed;
    private boolean mVolumeBoost;
    private boolean mSkipSilence;
    private boolean mReduceNoise;

    /**
     * mIsLoadingMore blocks a second paging task while one runs, mLoadMore records whether more
     * pages are expected, and mRefreshNewEpisodes makes the next episode load fetch from offset 0
     * right away.
     */
    private boolean mIsLoadingMore = false;
    private boolean mLoadMore = true;
    private boolean mRefreshNewEpisodes = true;

    /**
     * Read from the series cursor and handed to SeriesUtils.unsubscribe.
     */
    private int mSubscribedChannelsCount;

    private SeriesPresenter mRelatedSeriesPresenter;

    /**
     * Series supplied by the caller, so the header can be drawn before any cursor arrives; it may
     * be null.
     */
    private Series mPreloadedSeries;

    SeriesDetailView mView;

    /**
     * Posts the delayed scroll-triggered load onto the thread that built the presenter.
     */
    private final Handler mLoadMoreHandler = new Handler();
    private LoadMoreEpisodes mLoadMoreTask;
    /**
     * Swipe setting seen at creation, compared again in onResume to detect a change.
     */
    private boolean mSwipingEnabled;

    private SeriesEpisodesSearch mSeriesEpisodesSearchTask;
    /**
     * While true, onCreateLoader and onLoadFinished handle only the search loader.
     */
    private boolean mSearch;
    /**
     * Episode ids returned by the search task; onCreateLoader copies them into a new list for the
     * query.
     */
    private List<String> mSearchSeriesEpisodesIds;
    private Handler mSearchProgressHandler;
    private int mVisibleOverlay = OVERLAY_NONE;

    /**
     * colors must have at least two entries. Entries 0 and 1 are the fallback colors used until
     * the series row supplies its own.
     */
    public SeriesDetailFragmentPresenter(Fragment fragment, Uri channelUri, String seriesId, Series series, String[] colors) {
        super(fragment);
        mView = (SeriesDetailView) fragment;

        mChannelUri = channelUri;
        mSeriesId = seriesId;
        mPreloadedSeries = series;

        color1 = colors[0];
        color2 = colors[1];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSwipingEnabled = Settings.getInstance(getActivity()).getSwipeEpisodeEnabled();

        // The restored overlay is reopened by updateOverlay in onResume, and again once series
        // data arrives.
        if (savedInstanceState != null) {
            mVisibleOverlay = savedInstanceState.getInt(KEY_VISIBLE_OVERLAY, OVERLAY_NONE);
        }

        // Used to delay the search spinner and to cancel that pending show.
        mSearchProgressHandler = new Handler();
    }

    @Override
    public void onViewCreated() {
        // With a preloaded series the header is shown at once; otherwise fallback colors are
        // applied and the list stays hidden until loaders deliver.
        if(mPreloadedSeries != null){
            onSeriesLoaded(mPreloadedSeries);
        } else {
            mView.setSeriesColor(color1, color2);
            mView.showList(false);
        }
        // Also starts LOADER_SERIES, so it must run once the view exists.
        setupAdapter();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // If the swipe setting changed while the screen was away, the adapter is rebuilt so swipe
        // behaviour matches the new value.
        if(mSwipingEnabled != Settings.getInstance(getActivity()).getSwipeEpisodeEnabled()){
            setupAdapter();
            mSwipingEnabled = Settings.getInstance(getActivity()).getSwipeEpisodeEnabled();
        }
        // Redraws rows and reapplies the swipe actions, which may have changed in settings.
        if (mEpisodesAdapter != null) {
            mEpisodesAdapter.notifyDataSetChanged();
            Settings settings = Settings.getInstance(getActivity());
            mEpisodesAdapter.setSwipeActionSettings(settings.getSwipeActionLeft(), settings.getSwipeActionRight());
        }
        if (mView != null) {
            // Reloads the episode list on every resume so changes made elsewhere show up.
            mFragment.getLoaderManager().restartLoader(LOADER_EPISODES, null, this);
        }
        updateOverlay();
        // Registration comes before the request is posted, so any PlaybackStateEvent sent in
        // response can reach onEvent here.
        EventBus.getDefault().register(this);

        EventBus.getDefault().post(new Events.GetPlaybackStateEvent());
    }

    @Override
    public void onPause() {
        // Running tasks are cancelled so their callbacks don't update the view while the screen is
        // paused.
        if (mLoadMoreTask != null) {
            mLoadMoreTask.cancel(true);
        }

        if (mSeriesEpisodesSearchTask != null) {
            mSeriesEpisodesSearchTask.cancel(true);
        }

        // The related-series presenter is paused and detached here; loadRelatedSeries attaches it
        // again.
        if (mRelatedSeriesPresenter != null) {
            mRelatedSeriesPresenter.onPause();
            mRelatedSeriesPresenter.setView(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    public void onDestroyView() {
        // The task callback, the scroll runnable and onEvent(NotifyDataSetChanged) check for a
        // null adapter to tell that the view is gone.
        mEpisodesAdapter = null;
    }

    public Bundle onSaveInstanceState(Bundle outState) {
        // A missing bundle is replaced, so the caller always gets one back that holds the overlay
        // key.
        if (outState == null) {
            outState = new Bundle();
        }

        outState.putInt(KEY_VISIBLE_OVERLAY, mVisibleOverlay);
        return outState;
    }

    /**
     * Callback of the paging task. onPostExecute advances the offset by the number of episodes
     * fetched: an offset of 20 with a result of 20 makes the next page start at 40.
     */
    private LoadMoreEpisodes.LoadMoreTaskCallback mLoadMoreTaskCallback = new LoadMoreEpisodes.LoadMoreTaskCallback() {
        @Override
        public void onPreExecute() {
            mIsLoadingMore = true;
            mView.setLoadingMore(true, mLoadMore);
        }

        @Override
        public void onCancelled() {
            mView.setLoadingMore(false, mLoadMore);
            mIsLoadingMore = false;
        }

        @Override
        public void onPostExecute(int result) {
            mOffset = mOffset + result;
            // The offset still advances when the adapter is gone, but the view and loading flag
            // are only touched while it exists.
            if (mEpisodesAdapter != null) {

                mView.setLoadingMore(false, mLoadMore);
                mIsLoadingMore = false;

                mEpisodesAdapter.notifyDataSetChanged();
                // The list counts as having episodes if it already shows rows or this page brought
                // any in.
                mView.setHasEpisodes(!mEpisodesAdapter.isContentEmpty() || result > 0);
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!mSearch) {
            if (id == LOADER_EPISODES) {
                // Subscription state is read when the loader is created, so the restart made after
                // the series row arrives uses the loaded value.
                return EpisodesCursorLoaderHelper.getEpisodesListForSeries(getActivity(), mChannelUri, mSeriesId, mSeriesIsSubscribed);
            } else if (id == LOADER_SERIES) {
                return SeriesCursorLoaderHelper.getSeries(getActivity(), mSeriesId);
            } else if (id == LOADER_DOWNLOADED_MANUAL) {
                return EpisodesCursorLoaderHelper.getManualDownloadedEpisodesIds(getActivity());
            }
        } else {
            if (id == LOADER_SEARCH_EPISODES) {
                return EpisodesCursorLoaderHelper.getEpisodesListForSeries(getActivity(), mSeriesId, new ArrayList<String>(mSearchSeriesEpisodesIds), mSeriesIsSubscribed);
            }
        }
        // Returned for any id that doesn't belong to the current mode.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!mSearch) {
            if (loader.getId() == LOADER_SERIES) {

                // Only the first row is read; an empty cursor leaves every field and the view
                // unchanged.
                if (cursor != null && cursor.moveToFirst()) {
                    mSubscribedChannelsCount = cursor.getInt(cursor.getColumnIndex("series_subscribed_count"));
                    mSeriesTitle = cursor.getString(cursor.getColumnIndex("series_title"));
                    mSeriesSlug = cursor.getString(cursor.getColumnIndex("series_slug"));
                    mSeriesRSSFeed = cursor.getString(cursor.getColumnIndex("series_url"));
                    mSeriesHome = cursor.getString(cursor.getColumnIndex("series_home"));

                    String seriesAuthor = cursor.getString(cursor.getColumnIndex("series_author"));
                    String seriesFeedOwner = cursor.getString(cursor.getColumnIndex("series_feed_owner"));

                    mDescriptionText = cursor.getString(cursor.getColumnIndex("series_description"));
                    mLocalEpisodesCount = cursor.getInt(cursor.getColumnIndex("LocalEpisodesCount"));
                    // A value of 1 means subscribed; anything else means not subscribed.
                    mSeriesIsSubscribed = (cursor.getInt(cursor.getColumnIndex("series_is_subscribed")) == 1) ? true : false;

                    String seriesAverageDuration = cursor.getString(cursor.getColumnIndex("series_average_duration"));
                    String seriesAverageInterval = cursor.getString(cursor.getColumnIndex("series_average_interval"));
                    String seriesLookup = cursor.getString(cursor.getColumnIndex("series_lookup"));
                    String seriesNumberOfEpisodes = cursor.getString(cursor.getColumnIndex("series_number_of_episodes"));
                    String seriesNumberOfSubscriptions = cursor.getString(cursor.getColumnIndex("series_number_of_subscriptions"));
                    mShareUrl = cursor.getString(cursor.getColumnIndex("series_share_url"));
                    mImageUrl = cursor.getString(cursor.getColumnIndex("series_image_url"));
                    mImageUrlBase = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
                    mImageSuffix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));

                    // Null download limit gives -1, null download order gives 0, and null speed
                    // gives 0.0; audio settings count as enabled only when that column is non-null
                    // and equals 1.
                    mDownloadLimit = cursor.isNull(cursor.getColumnIndex("series_settings_download_limit")) ? -1 : cursor.getInt(cursor.getColumnIndex("series_settings_download_limit"));
                    int downloadOrderIndex = cursor.getColumnIndex("series_settings_download_order");
                    mDownloadOrder = cursor.isNull(downloadOrderIndex) ? 0  : cursor.getInt(downloadOrderIndex);
                    mAudioSettingsEnabled = !cursor.isNull(cursor.getColumnIndex("series_settings_audio_use_settings")) && cursor.getInt(cursor.getColumnIndex("series_settings_audio_use_settings")) == 1;
                    mSpeed = cursor.isNull(cursor.getColumnIndex("series_settings_audio_speed")) ? 0.0F : cursor.getFloat(cursor.getColumnIndex("series_settings_audio_speed"));
                    mVolumeBoost = cursor.getInt(cursor.getColumnIndex("series_settings_audio_volume_boost")) == 1;
                    mSkipSilence = cursor.getInt(cursor.getColumnIndex("series_settings_audio_skip_silence")) == 1;
                    mReduceNoise = cursor.getInt(cursor.getColumnIndex("series_settings_audio_reduce_noise")) == 1;
                    mRelatedLookup = cursor.getString(cursor.getColumnIndex("series_related_lookup"));
                    mTagsJson = cursor.getString(cursor.getColumnIndex("series_tags_json"));
                    mNotificationsEnabled = cursor.getInt(cursor.getColumnIndex("series_settings_notifications_enabled")) == 1;
                    // Forwards the fetch and archive columns, with the archive replacement parsed
                    // from its JSON column.
                    updateFetchAndArchiveStatus(cursor.getString(cursor.getColumnIndex("series_fetch_status")),
                            cursor.getString(cursor.getColumnIndex("series_fetch_error_type")),
                            cursor.getLong(cursor.getColumnIndex("series_fetch_tried_at")),
                            cursor.getLong(cursor.getColumnIndex("series_fetch_fetched_at")),
                            cursor.getLong(cursor.getColumnIndex("series_archived_at")),
                            cursor.getString(cursor.getColumnIndex("series_archived_reason")),
                            Series.fromJson(cursor.getString(cursor.getColumnIndex("series_archived_replacement"))));

                    // Colors from the cursor replace the constructor's fallback colors, and
                    // mSeriesColor is derived from the pair.
                    this.color1 = cursor.getString(cursor.getColumnIndex("series_color"));
                    this.color2 = cursor.getString(cursor.getColumnIndex("series_color_2"));

                    mSeriesColor = ColorUtils.getColor(getActivity(), color1, color2);

                    this.mView.setSeriesColor(color1, color2);

                    mSeriesLookup = seriesLookup;
                    // An empty count string becomes 0; for example "120" becomes 120 and ""
                    // becomes 0.
                    mNumberOfEpisodes = !TextUtils.isEmpty(seriesNumberOfEpisodes) ? NumberUtils.parseInt(seriesNumberOfEpisodes) : 0;
                    mNumberOfSubscriptions = !TextUtils.isEmpty(seriesNumberOfSubscriptions) ? NumberUtils.parseInt(seriesNumberOfSubscriptions) : 0;

                    // Runs only after subscription, lookup and counts are set, because
                    // onCreateLoader and the LOADER_EPISODES branch read them.
                    loadEpisodes();

                    mView.setAverageDuration(!TextUtils.isEmpty(seriesAverageDuration) ? NumberUtils.parseInt(seriesAverageDuration) : 0);
                    mView.setInterval(!TextUtils.isEmpty(seriesAverageInterval) ? NumberUtils.parseInt(seriesAverageInterval) : 0);
                    mView.setNumberOfEpisodes(mNumberOfEpisodes);
                    mView.setNumberOfSubscriptions(mNumberOfSubscriptions);
                    mView.setHasRelatedSeries(hasRelatedSeries());

                    // Subscription and details state are pushed only for a logged-in user.
                    if (Settings.getInstance(getActivity()).isLoggedIn()) {
                        mView.setSubscribed(mSeriesIsSubscribed);
                        mView.setDetailsLoaded(!TextUtils.isEmpty(mDescriptionText) || mLocalEpisodesCount > 0);
                    }

                    // Author is shown only when it differs from the title; the feed owner is the fallback
                    String authorExtra = null;
                    String authorInline;

                    // Example: with title "Show", author "Ann" and owner "Net", authorExtra is
                    // "Ann", and the owner differs from both names, so the line reads "Ann • Net".
                    // With author "Show" instead, authorExtra falls back to "Net" and the line is
                    // just "Net".
                    if(mSeriesTitle != null && !mSeriesTitle.equals(seriesAuthor)){
                        authorExtra = seriesAuthor;
                    }
                    if (TextUtils.isEmpty(authorExtra)) {
                        authorExtra = seriesFeedOwner;
                    }

                    // When owner and author match ignoring case, only one name is shown.
                    if (!TextUtils.isEmpty(authorExtra) && !TextUtils.isEmpty(seriesFeedOwner) && seriesFeedOwner.equalsIgnoreCase(seriesAuthor)) {
                        authorInline = authorExtra;
                    } else {
                        if(!TextUtils.isEmpty(authorExtra) && !TextUtils.isEmpty(seriesFeedOwner) && !seriesFeedOwner.equalsIgnoreCase(authorExtra)){
                            authorInline = authorExtra+" \u2022 " +seriesFeedOwner;
                        } else {
                            authorInline = authorExtra;
                        }
                    }

                    mView.setSeriesId(mSeriesId);
                    mView.setSeriesTitle(mSeriesTitle);
                    mView.setNotificationsEnabled(mNotificationsEnabled);
                    mView.setDownloadSettings(mDownloadLimit, mDownloadOrder);
                    mView.setAudioSettings(mAudioSettingsEnabled, mSpeed, mVolumeBoost, mSkipSilence, mReduceNoise);
                    mView.setSeriesTitleAndAuthor(mSeriesTitle, authorInline);
                    mView.loadImage(mSeriesId, mImageUrl, mImageUrlBase, mImageSuffix);
                    mView.loadEpisodesOrderForSeries(mSeriesId);

                    // Runs again now that the series data exists, so a restored About or Related
                    // panel gets the title and description.
                    updateOverlay();

                }
            } else if (loader.getId() == LOADER_EPISODES) {
                if (cursor != null) {
                    // More episodes are offered when the local count is known and below the server
                    // count with the offset still below it, when there is no lookup, or when a
                    // refresh is pending. For example, 50 episodes with 20 local and an offset of
                    // 20 qualifies.
                    if ((mLocalEpisodesCount >= 0 && mLocalEpisodesCount < mNumberOfEpisodes && mOffset < mNumberOfEpisodes) || TextUtils.isEmpty(mSeriesLookup) || mRefreshNewEpisodes) {

                        mLoadMore = true;
                        Alog.v(TAG, "loadmore series: " + mSeriesTitle + " , mNumberOfEpisodes: " + mNumberOfEpisodes + " localEpisodes count: "+ mLocalEpisodesCount + " cursor episodes: "+ cursor.getCount() + " title: " +mSeriesTitle);
                        // A pending refresh fetches at once; otherwise only the load-more button
                        // is shown, and it stays hidden while a load is running.
                        if (mRefreshNewEpisodes) {
                            Alog.v(TAG, "loadMore LOADER_EPISODES");
                            loadMore();
                        } else {
                            mView.setLoadMoreButtonVisible(!mIsLoadingMore);
                        }
                    } else {
                        mLoadMore = false;
                        mView.setLoadMoreButtonVisible(false);
                    }
                } else {
                    mLoadMore = false;
                    this.mView.setLoadMoreButtonVisible(false);
                }
                mEpisodesAdapter.swapCursor(cursor);
                // A list expecting more pages, or a series whose server count is above 0, is not
                // treated as empty, so the empty state doesn't flash before the first page lands.
                mView.setHasEpisodes(!mEpisodesAdapter.isContentEmpty() || mLoadMore || mNumberOfEpisodes > 0);
                mView.showList(true);
            } else if (loader.getId() == LOADER_DOWNLOADED_MANUAL && cursor != null) {
                // Collects the ids of manually downloaded episodes so the adapter can mark those
                // rows.
                ArrayList episodesIdList = new ArrayList(cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    episodesIdList.add(cursor.getString(cursor.getColumnIndex("episode_id")));
                    cursor.moveToNext();
                }
                mEpisodesAdapter.setManualDownloadsEpisodesIdsList(episodesIdList);
                mEpisodesAdapter.notifyDataSetChanged();
            }
        } else {
            // Search results switch paging off, and the empty state depends on the results alone.
            if (loader.getId() == LOADER_SEARCH_EPISODES) {
                mLoadMore = false;
                mView.setLoadMoreButtonVisible(false);
                mEpisodesAdapter.swapCursor(cursor);
                mView.setHasEpisodes(!mEpisodesAdapter.isContentEmpty());
                mView.showList(true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor that is being reset.
        if (mEpisodesAdapter != null) {
            mEpisodesAdapter.swapCursor(null);
        }
    }

    /**
     * Fills the header from a Series object. Duration and interval are set to -1 and the author to
     * null until the series cursor supplies them.
     */
    private void onSeriesLoaded(Series series){
        if(series == null){
            return;
        }

        mSeriesId = series.id;
        mSeriesSlug = series.slug;
        mRelatedLookup = series.relatedLookup;
        mSeriesTitle = series.title;
        mNumberOfSubscriptions = series.numberOfSubscriptions();
        mNumberOfEpisodes = series.numberOfEpisodes();

        mView.setSeriesColor(series.color1(), series.color2());
        mView.setAverageDuration(-1);
        mView.setInterval(-1);
        mView.setNumberOfEpisodes(mNumberOfEpisodes);
        mView.setNumberOfSubscriptions(mNumberOfSubscriptions);
        mView.setHasRelatedSeries(hasRelatedSeries());

        // On first view creation the description is still null and the local count -1, so this
        // passes false.
        if (Settings.getInstance(getActivity()).isLoggedIn()) {
            mView.setSubscribed(series.isSubscribed);
            mView.setDetailsLoaded(!TextUtils.isEmpty(mDescriptionText) || mLocalEpisodesCount > 0);
        }

        mView.setSeriesTitleAndAuthor(mSeriesTitle, null);

        if(series.image != null) {
            mView.loadImage(series.id, series.imageURL(), series.imageUrlBase(), series.imageUrlSuffix());
        }

        mView.setSeriesId(series.id);

        SeriesFetch fetch = series.fetch;
        SeriesArchived archived = series.archived;

        // Status is pushed only when the series carries fetch info. A missing archive record gives
        // 0 and nulls, which updateFetchAndArchiveStatus treats as not archived.
        if(fetch != null){
            updateFetchAndArchiveStatus(fetch.status, fetch.errorType, fetch.triedAt, fetch.fetchedAt,
                    archived != null ? archived.at : 0L, archived != null ? archived.reason : null,
                    archived != null ? archived.replacement : null);
        }

        updateOverlay();
    }

    /**
     * The episode loader is restarted so it queries with the current state, while the
     * manual-downloads loader is only created the first time and reused after that. The intent
     * extras passed as args are not read by onCreateLoader.
     */
    private void loadEpisodes() {
        mFragment.getLoaderManager().restartLoader(LOADER_EPISODES, getActivity().getIntent().getExtras(), this);
        mFragment.getLoaderManager().initLoader(LOADER_DOWNLOADED_MANUAL, getActivity().getIntent().getExtras(), this);
    }

    private void loadSearchSeriesResult() {
        mFragment.getLoaderManager().restartLoader(LOADER_SEARCH_EPISODES, null, this);
    }

    /**
     * The hosting activity must implement EpisodesMultiSelectionInterface. Each call builds a new
     * adapter that replaces the old one, while initLoader keeps one existing series loader.
     */
    private void setupAdapter() {
        mFragment.getLoaderManager().initLoader(LOADER_SERIES, null, this);

        EpisodesMultiSelectionAdapter multiSelectionAdapter = ((EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface) getActivity()).getEpisodesMultiSelectionAdapter();
        multiSelectionAdapter.setIsDownloads(false);

        mEpisodesAdapter = new EpisodesAdapter(getActivity(), true, mChannelUri, true, multiSelectionAdapter, false, false);
        mView.setEpisodesAdapter(mEpisodesAdapter);

        Settings settings = Settings.getInstance(getActivity());
        mEpisodesAdapter.setSwipeActionSettings(settings.getSwipeActionLeft(), settings.getSwipeActionRight());
    }

    private void updateFetchAndArchiveStatus(String fetchStatus, String fetchErrorType, long fetchTriedAt, long fetchFetchedAt,
                                             long archivedAt, String archivedReason, Series archivedReplacement){
        // A status of "error" marks a failed fetch, and any archive time above 0 marks the series
        // as archived.
        mView.showFetchAndArchivedStatus("error".equals(fetchStatus), fetchErrorType, fetchTriedAt, fetchFetchedAt, archivedAt > 0L, archivedAt, archivedReason, archivedReplacement);
    }

    /**
     * Returns without fetching when only downloaded episodes are shown (always, or while on mobile
     * with that setting on), when the id is unknown, when a load is already running or when no
     * more pages are expected.
     */
    public void loadMore() {
        if (PrefUtils.isShowDownloadedOnly(getActivity()) ||
                (Settings.getInstance(getActivity()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getActivity()))
                || mSeriesId == null || mIsLoadingMore || !mLoadMore) {
            return;
        }
        // Nothing more to fetch when the server count is at most the local count, a lookup exists
        // and no refresh is pending. For example, 30 episodes with 30 local takes this path, and
        // onPostExecute(0) clears the loading state without any network call.
        if (mNumberOfEpisodes <= mLocalEpisodesCount && !TextUtils.isEmpty(mSeriesLookup) && !mRefreshNewEpisodes) {
            mLoadMoreTaskCallback.onPostExecute(0); // do not load more
            return;
        }

        Alog.v(TAG, "loadMore adapter offset: " + mOffset + " title: "+mSeriesTitle);
        // A refresh starts again from the first page.
        if (mRefreshNewEpisodes) {
            mRefreshNewEpisodes = false;
            mOffset = 0;
            Alog.v(TAG, "loadMore refres New Episodes offset set offset to 0  title: "+mSeriesTitle);
        }
        loadMoreExecute();
    }

    /**
     * The loading flag is set at once so repeated scroll events don't queue more tasks, and the
     * task starts one second later. Unlike loadMore, this path doesn't check the downloaded-only
     * settings.
     */
    public void loadMoreOnScroll() {
        if (mEpisodesAdapter == null || mSeriesId == null || mIsLoadingMore || !mLoadMore) {
            return;
        }

        mIsLoadingMore = true;
        mView.loadMoreOnScrollGonnaStart();

        Alog.v(TAG, "SeriesDetailFragment loadMoreOnScroll post task");
        // Start the load-more task after a short delay
        mLoadMoreHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the view was destroyed during the delay.
                if (mEpisodesAdapter != null) {
                    mView.loadMoreOnScrollStart();
                    loadMoreExecute();
                }
            }
        }, 1000L);

    }

    private void loadMoreExecute() {
        // A new task is built for every page, and the unplayed count is updated only for the first
        // page, at offset 0.
        mLoadMoreTask = new LoadMoreEpisodes(getActivity(), mLoadMoreTaskCallback, mSeriesId, mSeriesLookup, mOffset);
        mLoadMoreTask.setUpdateUnplayedCount(mOffset == 0);

        // The per-series saved order applies, but an unsubscribed series uses the temporary order
        // when it is 0 or more. Values 1 to 5 pick a task ordering; any other value leaves the
        // task's default.
        int sortOrder = SeriesSortOrderPreferences.getSortOrder(getActivity(), mSeriesId);
        if(!mSeriesIsSubscribed) {
            int tmpSortOrder = PrefUtils.getPrefNotSubscribedSeriesSortOrderTemp(getActivity());
            if(tmpSortOrder >= 0) {
                sortOrder = tmpSortOrder;
            }
        }

        switch (sortOrder) {
            case 1:
                mLoadMoreTask.newest();
                break;
            case 2:
                mLoadMoreTask.oldest();
                break;
            case 3:
                mLoadMoreTask.longest();
                break;
            case 4:
                mLoadMoreTask.shortest();
                break;
            case 5:
                mLoadMoreTask.random();
                break;
        }

        mLoadMoreTask.execute();
    }

    /**
     * Marks Related as the open overlay and hides the other two panels. The related presenter is
     * created once, keyed by slug or by id when the slug is empty; later calls only reattach the
     * view that onPause detached.
     */
    public void loadRelatedSeries() {
        mVisibleOverlay = OVERLAY_RELATED;
        mView.hideAboutSeries();
        mView.hideSettings();
        mView.showRelatedSeries(mSeriesTitle);

        if (mRelatedSeriesPresenter == null) {
            mRelatedSeriesPresenter = SeriesPresenter.newRelatedSeriesPresenter(getActivity(), !TextUtils.isEmpty(mSeriesSlug) ? mSeriesSlug : mSeriesId);
            mView.getRelatedSeriesView().setPresenter(mRelatedSeriesPresenter);
            mRelatedSeriesPresenter.setView(mView.getRelatedSeriesView());
            mRelatedSeriesPresenter.onResume();
        } else {
            mRelatedSeriesPresenter.setView(mView.getRelatedSeriesView());
        }

        // Refreshes the header state behind the overlay from the stored fields.
        updateOverlayContainer();
    }

    /**
     * The spinner appears only if the search takes longer than two seconds. onPostExecute stores
     * the ids and switches into search mode before restarting the search loader.
     */
    private SeriesEpisodesSearch.LoadSeriesEpisodesSearchTaskCallback mLoadSeriesEpisodesSearchTaskCallback = new SeriesEpisodesSearch.LoadSeriesEpisodesSearchTaskCallback() {
        @Override
        public void onPreExecute() {
            mSearchProgressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.setLoadingSearch(true);
                }
            }, 2000L);
        }

        @Override
        public void onCancelled() {
            mView.setLoadingSearch(false);
        }

        @Override
        public void onPostExecute(List<String> result) {
            mSearchSeriesEpisodesIds = result;
            mSearch = true;
            loadSearchSeriesResult();
            // Clears the pending spinner show so it can't appear after the results.
            mSearchProgressHandler.removeCallbacksAndMessages(null);
            mView.setLoadingSearch(false);
        }
    };

    /**
     * The query is double-encoded before the task runs. Being offline shows a toast and stops, and
     * an unknown series id stops silently; results come back through the search callback.
     */
    public void loadSeriesEpisodeSearch(final String query) {
        String seriesEpisodesSearchQuery = SearchUtils.doubleEncodeSeriesEpisodesSearchQuery(query);
        Alog.addLogMessage(TAG, "Series episodes search: doubleEncodeSeriesEpisodesSearchQuery: " + seriesEpisodesSearchQuery);
        if (!DeviceAndNetworkUtils.isOnline(getActivity())) {
            UiUtils.showToast(getActivity(), R.string.alert_no_network_connection, 0);
            return;
        }
        if (mSeriesId == null)
            return;
        mSeriesEpisodesSearchTask = new SeriesEpisodesSearch(getActivity(), mLoadSeriesEpisodesSearchTaskCallback, mSeriesId, seriesEpisodesSearchQuery, mSeriesLookup);
        mSeriesEpisodesSearchTask.setUpdateUnplayedCount(true);
        mSeriesEpisodesSearchTask.execute();
    }

    /**
     * Marks About as the open overlay and closes the other two panels.
     */
    public void showAbout() {
        mVisibleOverlay = OVERLAY_ABOUT;
        mView.hideSettings();
        mView.hideRelatedSeries();
        mView.showAboutSeries(mSeriesTitle, mDescriptionText, mTagsJson);
    }

    public void menuShare() {
        AnalyticsUtils.shareSeries(getActivity(), mSeriesId, mSeriesTitle, "Series detail view", false);
        ShareUtils.share(getActivity(), mShareUrl, mSeriesTitle);
    }

    public void menuMarkAllEpisodesAsPlayed() {
        MarkEpisodesPlayedDialogFragment.newInstance(mSeriesTitle, mSeriesId)
                .show(mFragment.getFragmentManager(), "MarkEpisodesPlayedDialogFragment");
    }

    /**
     * Passes the same subscription flag that loadMoreExecute uses to decide whether the temporary
     * order applies.
     */
    public void sortOrder() {
        DialogFragmentUtils.showDialog(SortOrderEpisodesDialogFragment.newInstance(mSeriesId, isSubscribed()), "SortOrderEpisodesDialogFragment", getActivity());
    }

    public void openSettings() {
        DialogFragmentUtils.showDialog(SeriesSettingsDialogFragment
                .newInstance(mSeriesId, mSeriesTitle, false, null), "SeriesSubscriptionCategoryDialogFragment", getActivity());
    }

    /**
     * The view is marked subscribed right after the call, without waiting for a result. The
     * hosting activity must be a SeriesDetailActivity.
     */
    public void subscribe(){
        SeriesUtils.subscribe(getActivity(), mSeriesId, mSeriesTitle, "Series detail view", true, null,
                ((SeriesDetailActivity) getActivity()).getParentChannelTitle());
        mView.setSubscribed(true);
    }

    /**
     * Here, unlike subscribe, the view changes only when the listener reports the outcome; the
     * subscribed-channels count from the cursor is passed along.
     */
    public void unsubscribe() {
        SeriesUtils.unsubscribe(getActivity(), mSeriesId, mSeriesTitle, "Series detail view", new SeriesUtils.SubscribeSeriesListener() {
            @Override
            public void onSubscribeFinished() {

            }

            @Override
            public void onSubscribeStarted() {

            }

            @Override
            public void onSubscribe(String seriesId, boolean subscribed) {
                mView.setSubscribed(subscribed);
            }
        }, mSubscribedChannelsCount);
    }

    /**
     * Fills the report template with the title, id, share URL, numeric series URL and a separator
     * body, then opens the report screen.
     */
    public void reportProblem() {
        String seriesUrl = "https://podcast-app.example/series/" + mSeriesId;
        String message = Phrase.from(getActivity(), R.string.report_problem_template_series)
                .put("series_title", mSeriesTitle)
                .put("series_id", mSeriesId)
                .put("share_url", mShareUrl)
                .put("numeric_url", seriesUrl)
                .put("report_body", "\n\n\n----------\n")
                .format().toString();
        Intent intent = ReportProblemActivity.newIntent(getActivity(), message);
        getActivity().startActivity(intent);
    }

    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public String getSeriesRSSFeedURL() {
        return mSeriesRSSFeed;
    }

    public String getSeriesHome() {
        return mSeriesHome;
    }

    public String getSeriesShareURL() {
        return mShareUrl;
    }

    public String getSeriesImageUrl() {
        return mImageUrl;
    }

    /**
     * Related series are offered only when the related lookup is non-empty.
     */
    public boolean hasRelatedSeries() {
        return !TextUtils.isEmpty(mRelatedLookup);
    }

    public boolean isSearch() {
        return mSearch;
    }

    /**
     * Leaving search reloads the normal episode list. Entering search loads nothing here; the
     * search callback does that.
     */
    public void setSearch(boolean isSearch) {
        mSearch = isSearch;
        if(!mSearch){
            loadEpisodes();
        }
    }

    public boolean isSubscribed() {
        return mSeriesIsSubscribed;
    }

    public int getSeriesColor() {
        return mSeriesColor;
    }

    public Uri getChannelUri() {
        return mChannelUri;
    }

    /**
     * Sets the refresh flag so paging restarts at offset 0 once the restarted loader finishes.
     */
    public void onEvent(Events.ShowPlayedEpisodesChanged event) {
        mRefreshNewEpisodes = true;
        mFragment.getLoaderManager().restartLoader(LOADER_EPISODES, getActivity().getIntent().getExtras(), this);
        if (mView != null) {
            mView.loadShowPlayedEpisodesInfo();
        }
    }

    /**
     * Same refresh as above, and the view re-reads the series' current order.
     */
    public void onEvent(Events.SortOrderChanged event) {
        mRefreshNewEpisodes = true;
        mFragment.getLoaderManager().restartLoader(LOADER_EPISODES, getActivity().getIntent().getExtras(), this);
        if (mView != null) {
            mView.loadEpisodesOrderForSeries(mSeriesId);
        }
    }

    /**
     * Restarts the episode list without setting the refresh flag, so paging continues from the
     * current offset.
     */
    public void onEvent(Events.NetworkStateChangedEvent event) {
        if (mView != null)
            mFragment.getLoaderManager().restartLoader(LOADER_EPISODES, null, this);
    }

    public void onEvent(Events.DownloadedOnlyChangedEvent event) {
        if (mView != null) {
            mFragment.getLoaderManager().restartLoader(LOADER_EPISODES, null, this);
        }
    }

    /**
     * Reached only between onResume and onPause, the window in which the presenter is registered
     * on the bus.
     */
    public void onEvent(Events.PlaybackStateEvent event) {
        mEpisodesAdapter.notifyDataSetChanged();
    }

    public void onEvent(Events.NotifyDataSetChanged event) {
        if (mView != null) {
            mEpisodesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    public void onEventMainThread(Events.OnKeyboardVisibilityChangedEvent event) {
        if (mView != null) {
            mView.keyboardVisibilityChanged(event.keyboardVisible);
        }
    }

    /**
     * Only clears the stored id, so updateOverlay won't reopen a panel; hiding it is left to the
     * view.
     */
    public void closeOverlay() {
        mVisibleOverlay = OVERLAY_NONE;
    }

    /**
     * Reopens whichever panel mVisibleOverlay names; OVERLAY_NONE does nothing.
     */
    private void updateOverlay() {
        switch (mVisibleOverlay) {
            case OVERLAY_ABOUT:
                showAbout();
                break;

            case OVERLAY_RELATED:
                loadRelatedSeries();
                break;

            case OVERLAY_SETTINGS:
                openSettings();
                break;

            default:
                break;
        }
    }

    /**
     * Pushes the stored series state into the view, so the overlay container matches the latest
     * loaded values.
     */
    private void updateOverlayContainer() {
        mView.setSubscribed(mSeriesIsSubscribed);
        mView.setSeriesColor(color1, color2);
        mView.setSeriesId(mSeriesId);
        mView.setSeriesTitle(mSeriesTitle);
        mView.setNotificationsEnabled(mNotificationsEnabled);
        mView.setDownloadSettings(mDownloadLimit, mDownloadOrder);
        mView.setAudioSettings(mAudioSettingsEnabled, mSpeed, mVolumeBoost, mSkipSilence, mReduceNoise);
        mView.loadEpisodesOrderForSeries(mSeriesId);
    }
}
