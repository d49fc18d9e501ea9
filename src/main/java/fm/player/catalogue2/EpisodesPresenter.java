/*
 * Fetches a page of catalogue episodes for a lookup from the API on an io thread, applies local
 * download, play and queue state from the database, sorts the page by selection rank, and delivers
 * it on the main thread to whichever list views are attached. Pages are merged into mEpisodes,
 * which the subscriber callbacks and a ContentObserver on its own HandlerThread both touch;
 * several of those accesses are wrapped in mLock. Callers attach views with setView or
 * setEpisodesSeriesView and start loading with onResume. loadMore, refreshItems and changeLanguage
 * rebuild the observable for a new offset or lookup. onPause unsubscribes, and unsubscribing
 * unregisters the observer.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;

import de.greenrobot.event.EventBus;

import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.PlayRecord;
import fm.player.data.io.models.Selection;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.eventsbus.Events;
import fm.player.onboarding.EpisodesScore;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class EpisodesPresenter {

    private static final String TAG = "Catalogue." + EpisodesPresenter.class.getSimpleName();

    /**
     * Application context taken in the constructor; used for API calls, database queries and the
     * content resolver.
     */
    private Context mContext;

    private String mSortOrder;
    /**
     * Lookup string passed to the API; changeLanguage rewrites the language segment after the
     * hostname in place.
     */
    private String mLookup;

    /**
     * Rebuilt for a fixed offset by the constructor, loadMore, refreshItems and changeLanguage;
     * loadData subscribes to it.
     */
    private Observable<ArrayList<Episode>> mObservable;
    /**
     * Latest subscription. Unsubscribing it runs the teardown added in getObservable, which
     * unregisters mContentObserver.
     */
    private Subscription mSubscription;
    private EpisodesListView mView;

    // if we need to send data to EpisodesSeriesTopicsRecyclerAdapter
    private EpisodesSeriesTopicsListView mEpisodesSeriesTopicsListView;

    /**
     * Created on the first successful emission and cleared by the subscription teardown, together
     * with mContentObserverHandlerThread.
     */
    private ContentObserver mContentObserver;
    private HandlerThread mContentObserverHandlerThread;
    /**
     * Episodes shown so far: null before the first load and after changeLanguage. A normal load
     * replaces it; loadMore appends to it.
     */
    private ArrayList<Episode> mEpisodes;

    private boolean mIsLoaded;
    private boolean mIsError;

    /**
     * Scroll position saved when a view is detached; it is passed back with setEpisodes so a
     * reattached view can restore it.
     */
    private int mCurrentPosition;

    /**
     * Offset of the most recent page requested; loadMore only fetches when it is given a larger
     * value.
     */
    private int mOffset;

    /**
     * Optional language that getChannelForEpisodes retries with when the channel comes back with
     * no episodes.
     */
    private String mFallbackLanguage;

    private ChannelPage.ChannelPageListener mChannelPageListener;

    /**
     * Guards the reads and writes of episode lists that happen both on the observer thread and on
     * the main thread.
     */
    private final Object mLock =  new Object();

    /**
     * Only builds the observable for offset 0; nothing is fetched until onResume, loadNextPage,
     * refreshItems or loadMore subscribes.
     */
    public EpisodesPresenter(Context context, String lookup, String sort) {
        mContext = context.getApplicationContext();
        mLookup = lookup;
        mSortOrder = sort;

        mOffset = 0;
        Alog.v(TAG, "EpisodesPresenter: getObservable create");
        mObservable = getObservable(mOffset);
    }

    /**
     * Convenience constructor that fixes the sort order to "latest".
     */
    public static EpisodesPresenter newLatestEpisodesPresenter(Context context, String lookup) {
        return new EpisodesPresenter(context, lookup, "latest");
    }

    /**
     * The offset is fixed when this observable is built, but lookup, sort order and fallback
     * language are read from the fields on each subscription. A changeLanguage or
     * setFallbackLanguage call therefore takes effect on the next subscribe.
     */
    private Observable<ArrayList<Episode>> getObservable(final int offset) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<Episode>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Episode>> subscriber) {
                Alog.v(TAG, "call " + mLookup);

                // Blocking network call; it runs on the io scheduler because loadData subscribes
                // with subscribeOn(Schedulers.io()).
                Channel channel = getChannelForEpisodes(mContext, mLookup, mSortOrder, offset, mFallbackLanguage);

                if (channel != null) {

                        // Local state is applied before sorting, while the list is not yet shared
                        // with the subscriber.
                        updateFromDb(channel.episodes, channel.getEpisodeIdsArray());
                        // Orders by selection rank, highest first: ranks 2, 5, 1 become 5, 2, 1.
                        // If either episode has no selection, the pair compares as equal.
                        Collections.sort(channel.episodes, new Comparator<Episode>() {
                            @Override
                            public int compare(Episode o1, Episode o2) {
                                Selection s1 = o1.selection;
                                Selection s2 = o2.selection;
                                if (s1 != null && s2 != null) {

                                    if (s1.rank > s2.rank) {
                                        return -1;
                                    }else if(s1.rank == s2.rank){
                                        return 0;
                                    }else{
                                        return 1;
                                    }
                                }else{
                                    return 0;
                                }
                            }
                        });


                    // Because of observeOn, this only hands the list to the main-thread queue; the
                    // subscriber's onNext runs later on the main thread.
                    synchronized (mLock) {
                        subscriber.onNext(channel.episodes);
                    }
                    // Only the first successful emission registers an observer. Later
                    // subscriptions reuse it while the field is non-null.
                    if (mContentObserver == null) {
                        HandlerThread contentObserverHandlerThread =
                                new HandlerThread("ContentObserver-thread");
                        contentObserverHandlerThread.start();
                        mContentObserverHandlerThread = contentObserverHandlerThread;

                        // The observer runs on the dedicated handler thread. It re-applies
                        // database state to mEpisodes in place and calls no view method, so the
                        // views see the changes only when they next redraw.
                        mContentObserver =
                                new ContentObserver(
                                        new Handler(contentObserverHandlerThread.getLooper())) {
                                    @Override
                                    public void onChange(boolean selfChange) {
                                        super.onChange(selfChange);
                                        Alog.threadInfo(TAG, "onChange thread", Thread.currentThread());

                                        if (mEpisodesSeriesTopicsListView != null) {
                                            EpisodesSeriesTopicsRecyclerAdapter episodesSeriesTopicsRecyclerAdapter =
                                                    mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter();

                                            // The refresh is skipped while the series/topics
                                            // adapter is swiping, so that its rows are not changed
                                            // mid-gesture.
                                            if (!episodesSeriesTopicsRecyclerAdapter.isSwipingInProgress()) {
                                                Alog.v(TAG, "onChange selfChange: " + selfChange);
                                                updateFromDb(
                                                        mEpisodes, getEpisodeIdsArray(mEpisodes));
                                            }
                                        } else {
                                            Alog.v(TAG, "onChange selfChange: " + selfChange);
                                            updateFromDb(mEpisodes, getEpisodeIdsArray(mEpisodes));
                                        }
                                    }
                                };

                        Alog.threadInfo(TAG, "registerContentObserver thread", Thread.currentThread());
                        Alog.v(
                                TAG,
                                "call: registerContentObserver hash: "
                                        + mContentObserver.hashCode());
                        // With notifyForDescendants set to true, a change to any URI under the
                        // episodes URI triggers onChange.
                        mContext.getContentResolver()
                                .registerContentObserver(
                                        ApiContract.Episodes.getEpisodesUri(),
                                        true,
                                        mContentObserver);
                    }

                    // Each subscription adds this teardown. The first unsubscribe removes the
                    // shared observer and quits its thread, even if a different subscription
                    // registered it.
                    subscriber.add(
                            Subscriptions.create(
                                    new Action0() {
                                        @Override
                                        public void call() {

                                            if (mContentObserver != null) {
                                                Alog.v(
                                                        TAG,
                                                        "unregisterContentObserver hash: "
                                                                + mContentObserver.hashCode());
                                                Alog.threadInfo(TAG, "unregisterContentObserver thread",
                                                        Thread.currentThread());

                                                mContext.getContentResolver()
                                                        .unregisterContentObserver(mContentObserver);

                                                mContentObserver = null;
                                                if (mContentObserverHandlerThread != null) {
                                                    mContentObserverHandlerThread.quit();
                                                    mContentObserverHandlerThread = null;
                                                }
                                            }
                                        }
                                    }));
                } else {
                    // A null channel from getChannelForEpisodes becomes onError, which sets
                    // mIsError and shows the error state on the views.
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    /**
     * Filter duplicates with same series title and episode title
     * @param episodes episodes to filter
     * @return episodes without duplicates, or null if none are left
     */
    private ArrayList<Episode> filterDuplicatesWithinSameList(ArrayList<Episode> episodes){
        // Keeps the first episode for each trimmed series title plus episode title key, comparing
        // their String hashCodes pairwise. For example, ("Show ", "Ep1") after ("Show", "Ep1") is
        // dropped because both keys are "ShowEp1". An empty input also returns null.
        ArrayList<Episode> episodesWithoutDuplicates = new ArrayList<>();
        for (Episode episode : episodes) {

            int codeHash = getHasCodeForEpisode(episode);

            boolean contains = false;
            for (Episode episodeWithoutDuplicates : episodesWithoutDuplicates) {
                if (codeHash == getHasCodeForEpisode(episodeWithoutDuplicates)) {
                    contains = true;
                }
            }
            if (!contains) {
                episodesWithoutDuplicates.add(episode);
            }

        }

        if(episodesWithoutDuplicates.isEmpty()){
            return null;
        }else {
            return episodesWithoutDuplicates;
        }

    }

    /**
     * Drops episodes whose key hash already appears in mEpisodes, so that an appended page does
     * not repeat rows already shown. When mEpisodes is null, the input list itself is returned.
     */
    private ArrayList<Episode> filterDuplicates(ArrayList<Episode> episodes){
        ArrayList<Episode> episodesWithoutDuplicates = new ArrayList<>();

        if (mEpisodes != null) {

            HashMap<Integer, String> isNewEpisode = new HashMap<>();
            for (Episode episode : mEpisodes) {
                String uniqueId = episode.series.title.trim() + episode.title.trim();
                isNewEpisode.put(uniqueId.hashCode(), uniqueId);
            }

            for (Episode episode : episodes) {
                String uniqueId = episode.series.title.trim() + episode.title.trim();

                if(!isNewEpisode.containsKey(uniqueId.hashCode())){
                    episodesWithoutDuplicates.add(episode);
                }
            }

        }else{
            episodesWithoutDuplicates = episodes;
        }

        return episodesWithoutDuplicates;
    }

    /**
     * Hash of the same trimmed series title plus episode title key that filterDuplicates builds.
     */
    private int getHasCodeForEpisode(Episode ep){
        String uniqueId = ep.series.title.trim() + ep.title.trim();
        return uniqueId.hashCode();
    }


    /**
     * Returns null for a null list. The copy is taken under mLock because the list may be modified
     * on the main thread while the observer thread reads it.
     */
    private ArrayList<String> getEpisodeIdsArray(ArrayList<Episode> episodes) {
        ArrayList<String> episodeIds = null;
        if (episodes != null) {
            synchronized (mLock) {
                episodeIds = new ArrayList<>(episodes.size());
                for (Episode episode : episodes) {
                    episodeIds.add(episode.id);
                }
            }
        }
        return episodeIds;
    }

    /**
     * Returns -1 rather than 0 so that callers can tell "not loaded" apart from "loaded but
     * empty".
     */
    private int getEpisodesSize() {
        if (mEpisodes != null) {
            return mEpisodes.size();
        } else {
            return -1;
        }
    }


    /**
     * Callers use these flags as follows: onResume (false, false), loadNextPage and refreshItems
     * (true, false), loadMore (true, true). Only a non-refresh call shows the full loading state;
     * loadMore shows the load-more indicator instead.
     */
    private void loadData(boolean refresh, boolean loadMore) {

        if (!refresh && mView != null) {
            mView.setLoading();
            mIsLoaded = false;
            mIsError = false;
        }
        if (!refresh && mEpisodesSeriesTopicsListView != null) {
            mEpisodesSeriesTopicsListView.setLoading();
            mIsLoaded = false;
            mIsError = false;
        }

        if (loadMore) {

            if (mView != null) {
                mView.setLoadingMore();
            }

            if (mEpisodesSeriesTopicsListView != null) {
                mEpisodesSeriesTopicsListView.setLoadingMore();
                mEpisodesSeriesTopicsListView.setLoadingMoreEpisodes();
            }
            mIsLoaded = false;
            mIsError = false;

        }

        final Subscriber<ArrayList<Episode>> subscriber =
                new Subscriber<ArrayList<Episode>>() {
                    @Override
                    public void onCompleted() {
                        Alog.v(TAG, "onCompleted " + mLookup);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoaded = true;
                        Alog.v(TAG, "onError " + mLookup);
                        mIsError = true;


                        if (mChannelPageListener != null ) {
                            mChannelPageListener.onPagePartError();
                        }

                        if (mView != null) {
                            mView.setError();
                        }

                        if (mEpisodesSeriesTopicsListView != null) {
                            mEpisodesSeriesTopicsListView.setError();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<Episode> episodes) {
                        // Only the first episode of each delivered page is scored.
                        if(!episodes.isEmpty()) {
                            EpisodesScore.assignEpisodeScore(episodes.get(0));
                        }

                        // loadMore is captured from the enclosing parameter, so each subscriber
                        // keeps the mode it was created with.
                        if(loadMore) {
                            ArrayList<Episode> uniqueEpisodes = filterDuplicatesWithinSameList(episodes);
                            // an empty page leaves nothing to append
                            if (uniqueEpisodes != null) {
                                synchronized (mLock) {
                                    if (mEpisodes == null) {
                                        mEpisodes = uniqueEpisodes;
                                    } else {
                                        mEpisodes.addAll(filterDuplicates(uniqueEpisodes));
                                    }
                                }
                            }
                        }else {
                            // A normal load replaces the whole list. An empty page sets mEpisodes
                            // to null, and onEpisodesLoaded then treats it as "not loaded" for the
                            // series view.
                            ArrayList<Episode> uniqueEpisodes = filterDuplicatesWithinSameList(episodes);
                            synchronized (mLock) {
                                mEpisodes = uniqueEpisodes;
                            }
                        }
                        Alog.v(TAG, "onNext " + mLookup);
                        onEpisodesLoaded();
                    }
                };

        // episodes already loaded, reuse them instead of subscribing again
        if (mEpisodes != null && !mEpisodes.isEmpty() && !refresh && !loadMore) {
            onEpisodesLoaded();
        } else {
            Alog.v(TAG, "subscribe " + mLookup);

            // The fetch runs on io and the callbacks run on the main thread, where the views are
            // updated.
            mSubscription =
                    mObservable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(subscriber);
        }
    }

    /**
     * Pushes mEpisodes to the attached views and posts load events. When both views are attached,
     * CatalogueEpisodesLoaded is posted twice.
     */
    private void onEpisodesLoaded() {
        mIsLoaded = true;

        if (mView != null) {
            mView.setEpisodes(mEpisodes, mCurrentPosition);
            // mEpisodes can be null here, and in that case the event reports the list as empty.
            EventBus.getDefault().post(new Events.CatalogueEpisodesLoaded( mEpisodes == null || mEpisodes.isEmpty()));
        }

        // getEpisodesSize() >= 0 means mEpisodes is non-null. For an empty list, this posts
        // SearchEpisodesLoaded(0, false) and CatalogueEpisodesLoaded(true).
        if (mEpisodesSeriesTopicsListView != null && getEpisodesSize() >= 0) {

            EventBus.getDefault().post(new Events.SearchEpisodesLoaded(mEpisodes.size(), false));

            mEpisodesSeriesTopicsListView.setEpisodes(mEpisodes, mCurrentPosition);
            EventBus.getDefault().post(new Events.CatalogueEpisodesLoaded( mEpisodes.isEmpty()));
        }

        if (mChannelPageListener != null ) {
            Alog.v(TAG, "onEpisodesLoaded: onPagePartLoaded");
            mChannelPageListener.onPagePartLoaded();
        }

    }

    /**
     * The database queries run before the lock is taken, so the lock is held only while the
     * episode objects are mutated. For played, the later source wins: the played list, then the
     * adapter's latest states, then the play record.
     */
    private void updateFromDb(ArrayList<Episode> episodes, ArrayList<String> episodeIds) {
        if (episodes == null) return;

        HashMap<String, String> downloadedEpisodeIdsLocalUrls =
                QueryHelper.getDownloadedEpisodeIdsLocalUrls(mContext);
        ArrayList<String> playedEpisodeIds = QueryHelper.getPlayedEpisodeIds(mContext);
        ArrayList<String> playLaterEpisodeIds = QueryHelper.getPlayLaterEpisodeIds(mContext);
        ArrayList<String> queuedEpisodeIds = QueryHelper.getQueuedEpisodeIds(mContext);
        ArrayList<String> downloadingEpisodeIds = QueryHelper.getDownloadingEpisodeIds(mContext);
        HashMap<String, PlayRecord> playRecordsForEpisodeIds =
                QueryHelper.getAllPlayRecords(mContext, episodeIds);

        EpisodesSeriesTopicsRecyclerAdapter episodesSeriesTopicsRecyclerAdapter = null;
        HashMap<String, Boolean> latestPlayLaterStates = null;
        HashMap<String, Boolean> latestPlayedStates = null;
        if (mEpisodesSeriesTopicsListView != null) {
            episodesSeriesTopicsRecyclerAdapter =
                    mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter();

            if (episodesSeriesTopicsRecyclerAdapter != null) {
                latestPlayLaterStates =
                        episodesSeriesTopicsRecyclerAdapter.getPlayLaterLatestStates();
                latestPlayedStates = episodesSeriesTopicsRecyclerAdapter.getMarkPlayedLatestStates();
            }
        }

        synchronized (mLock) {
            for (Episode episode : episodes) {
                if (playedEpisodeIds.contains(episode.id)) {
                    episode.played = true;
                }

                if (playLaterEpisodeIds.contains(episode.id)) {
                    episode.playLater = true;
                }

                // state ids: 3 downloaded, 2 downloading, 1 queued
                if (downloadedEpisodeIdsLocalUrls.get(episode.id) != null) {
                    episode.stateId = EpisodesTable.CONSTANT_STATE_DOWNLOADED;
                    episode.localUrl = downloadedEpisodeIdsLocalUrls.get(episode.id);
                } else if (downloadingEpisodeIds.contains(episode.id)) {
                    episode.stateId = EpisodesTable.CONSTANT_STATE_DOWNLOADING;
                } else {
                    if (queuedEpisodeIds.contains(episode.id)) {
                        episode.stateId = EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD;
                    }
                }

                // States the adapter has just set, for example from a swipe, override the database
                // lists, which may not reflect them yet.
                if (mEpisodesSeriesTopicsListView != null && episodesSeriesTopicsRecyclerAdapter != null) {
                    if (latestPlayLaterStates.containsKey(episode.id)) {
                        episode.playLater = latestPlayLaterStates.get(episode.id);
                    }

                    if (latestPlayedStates.containsKey(episode.id)) {
                        episode.played = latestPlayedStates.get(episode.id);
                    }
                }

                PlayRecord playRecord = null;
                if (playRecordsForEpisodeIds != null) {
                    playRecord = playRecordsForEpisodeIds.get(episode.id);
                }

                if (playRecord != null) {
                    episode.played = playRecord.isPlayed;
                    episode.latestPosition = playRecord.latestPosition;
                }
                // Called last, after every field above has been set on the episode.
                episode.calculate(mContext);
            }
        }
    }

    /**
     * Resets to the first page and rewrites the lookup. For language "fr", "<host>/de/x" becomes
     * "<host>/fr/x" and "<host>/x" becomes "<host>/fr/x". onResume then subscribes, because
     * mEpisodes is null.
     */
    public void changeLanguage(String fromLanguage, String language) {

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        mEpisodes = null;
        mOffset = 0;
        // The observable is rebuilt before mLookup changes, but it reads mLookup at subscribe
        // time, so the new lookup is still used.
        mObservable = getObservable(mOffset);

        if (language != null) {

            Pattern pattern = Pattern.compile(RestApiUrls.getHostname() + "/[a-z][a-z]/");
            Matcher matcher = pattern.matcher(mLookup);

            if (matcher.find()) {
                mLookup = mLookup.replaceFirst(matcher.group(0),
                        RestApiUrls.getHostname() + "/" + language + "/");
            } else {
                mLookup = mLookup.replaceFirst(RestApiUrls.getHostname(),
                        RestApiUrls.getHostname() + "/" + language);
            }
        }

        onResume();
    }

    /**
     * Fetches with the given lookup. If checkChannelLookup returns another lookup for "en", it
     * fetches again with that one. When a fallback language is set and the channel has no
     * episodes, it retries once using the original lookup for that language. The result may be
     * null.
     */
    public Channel getChannelForEpisodes(Context context, String lookup, String sort, int mNextOffset, String fallbackLanguage) {
        PlayerFmApiImpl playerFmApi = new PlayerFmApiImpl(context);
        Channel channel = playerFmApi.getCatalogueEpisodes(lookup, sort, mNextOffset);
        String checkedLookup = ChannelUtils.checkChannelLookup(channel, lookup, "en");
        if (checkedLookup != null) {
            channel = playerFmApi.getCatalogueEpisodes(checkedLookup, sort, mNextOffset);
        }
        if(fallbackLanguage != null && channel != null) {
            if(channel.episodesCount() <= 0) {
                String fallbackLookup = ChannelUtils.checkChannelLookup(null, lookup, fallbackLanguage);
                if (fallbackLookup != null) {
                    channel = playerFmApi.getCatalogueEpisodes(fallbackLookup, sort, mNextOffset);
                }
            }
        }

        return channel;
    }

    /**
     * Returns 0 both before loading and for an empty list.
     */
    public int getEpisodesCount() {
        return mEpisodes != null? mEpisodes.size(): 0;
    }

    public boolean isError() {
        return mIsError;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * For example, with mOffset at 20, loadMore(20) fetches nothing and only posts
     * SearchEpisodesLoaded with the current size and true. loadMore(40) fetches the page at 40 and
     * appends its new episodes.
     */
    public void loadMore(int nextOffset) {
        if (nextOffset > mOffset) {
            mOffset = nextOffset;

            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }

            Alog.v(TAG, "loadMore: getObservable loadMore");
            // mObservable keeps this offset until a refresh or a language change, so other later
            // subscriptions fetch this page.
            mObservable = getObservable(nextOffset);

            loadData(true, true);
        } else {
            EventBus.getDefault().post(new Events.SearchEpisodesLoaded(mEpisodes.size(), true));
        }
    }

    /**
     * Re-runs the current observable at whatever offset it was built with, without the loading
     * state. Its onNext replaces mEpisodes with that page.
     */
    public void loadNextPage() {
        Alog.v(TAG, "loadNextPage: " + mLookup);
        loadData(true, false);
    }

    /**
     * Unsubscribing runs the teardown that unregisters the content observer. mEpisodes is kept, so
     * the next onResume can reuse it.
     */
    public void onPause() {
        Alog.v(TAG, "onPause " + mLookup);
        if (mSubscription != null) {
            Alog.v(TAG, "unsubscribe " + mLookup);
            mSubscription.unsubscribe();
        }
    }

    public void onResume() {
        Alog.v(TAG, "onResume " + mLookup);
        loadData(false, false);
    }

    /**
     * Goes back to offset 0 and replaces mEpisodes with the first page.
     */
    public void refreshItems() {
        mOffset = 0;
        mObservable = getObservable(mOffset);
        loadData(true, false);
    }

    public void setChannelPageListener(ChannelPage.ChannelPageListener channelPageListener) {
        mChannelPageListener = channelPageListener;
    }

    /**
     * Passing null detaches the view and saves its scroll position for the next setEpisodes call.
     */
    public void setEpisodesSeriesView(EpisodesSeriesTopicsListView episodesSeriesTopicsListView) {
        if (episodesSeriesTopicsListView == null && mEpisodesSeriesTopicsListView != null) {
            mCurrentPosition = mEpisodesSeriesTopicsListView.getCurrentPosition();
        }
        mEpisodesSeriesTopicsListView = episodesSeriesTopicsListView;
    }

    /**
     * Read at subscribe time, so it applies to the next fetch.
     */
    public void setFallbackLanguage(String fallbackLanguage) {
        mFallbackLanguage = fallbackLanguage;
    }

    /**
     * Passing null detaches the view and saves its scroll position for the next setEpisodes call.
     */
    public void setView(EpisodesListView view) {
        if (view == null && mView != null) {
            mCurrentPosition = mView.getCurrentPosition();
        }
        mView = view;
    }
}
