/*
 * Loads a list of Series for a catalogue channel lookup, or the related series of one series slug,
 * and hands it to whichever views are attached. Each fetch is a cold RxJava Observable that runs
 * the blocking API calls on an IO thread and delivers the result on the main thread. The result is
 * kept in mSeries, which can be replaced or appended to. Views are attached with setView or
 * setEpisodesSeriesView, and onResume then starts a load or reuses a non-empty cached list.
 * mObservable is rebuilt for each page offset, and mSubscription is cancelled on pause, on a
 * language change and before loadMore.
 */
package fm.player.catalogue2;

import android.content.Context;

import de.greenrobot.event.EventBus;

import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Series;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeriesPresenter {

    public static final String SORT_ORDER_POPULAR = "popular";
    public static final String SORT_ORDER_TRENDING = "trending";
    private static final String TAG = "Catalogue.SeriesPresenter";


    /**
     * A channel lookup string whose host part changeLanguage rewrites in place; for related series
     * it holds the slug.
     */
    protected String mLookup;
    protected String mSortOrder;
    /**
     * Stays null until the first emission. getSeriesSize reports -1 while it is null, and
     * onSeriesLoaded uses that to skip the episodes view.
     */
    protected ArrayList<Series> mSeries;
    protected Observable<ArrayList<Series>> mObservable;
    protected Context mContext;
    private Subscription mSubscription;
    private SeriesListView mView;
    private EpisodesSeriesTopicsListView mEpisodesSeriesTopicsListView;
    /**
     * Position read from a view as it is detached, then passed back to the next view in setSeries
     * so the list can return to it.
     */
    private int mCurrentPosition;
    private String mFallbackLanguage;
    private String mParentChannelTitle;
    private ChannelPage.ChannelPageListener mChannelPageListener;
    private boolean mIsLoaded;
    private boolean mIsError;
    private boolean mIsRelatedSeries;
    private String mSeriesSlug;
    private boolean mLoadTrending;


    /**
     * Highest offset requested through loadMore. Lower or equal offsets do not trigger a fetch.
     */
    protected int mOffset;

    public SeriesPresenter(Context context, String lookup, String sortOrder) {
        this(context, lookup, sortOrder, false, null);
    }

    /**
     * Related-series instances pass the slug both as lookup and as mSeriesSlug, with a null sort
     * order. The fetch reads only mSeriesSlug, so a language rewrite of mLookup does not change
     * what they load.
     */
    private SeriesPresenter(Context context, String lookup, String sortOrder, boolean isRelatedSeries, String slug) {
        mContext = context.getApplicationContext();
        mLookup = lookup;
        mSortOrder = sortOrder;
        mSeriesSlug = slug;
        mIsRelatedSeries = isRelatedSeries;
        mOffset = 0;
        // Built for offset 0 here; loadMore replaces it per offset, and onResume and loadNextPage
        // re-run whichever one was built last. refreshItems and changeLanguage go back to offset 0.
        mObservable = getObservable(mOffset);
    }

    /**
     * Makes up to three API calls for one page. The first uses the given lookup. If ChannelUtils
     * returns a corrected lookup for "en", the page is fetched again with it. If a fallback
     * language is set and the channel came back with no series, a lookup for that language is
     * tried. The result may be null, and the fallback step is skipped when it is.
     */
    private static Channel getChannelForSeries(Context context, String channelLookup, String sortOrder, int page, String fallbackLanguage) {
        PlayerFmApiImpl playerFmApi = new PlayerFmApiImpl(context);
        Channel channel = playerFmApi.getCatalogueSeries(channelLookup, sortOrder, page);

        String checkedChannelLookup = ChannelUtils.checkChannelLookup(channel, channelLookup, "en");

        if (checkedChannelLookup != null) {
            channel = playerFmApi.getCatalogueSeries(checkedChannelLookup, sortOrder, page);
        }

        // if series count is 0 load the fallback language version
        if (fallbackLanguage != null && channel != null && channel.seriesCount() <= 0) {
            // The fetched channel is not passed here (null instead), so the corrected lookup is
            // derived from the original lookup and the fallback language.
            checkedChannelLookup = ChannelUtils.checkChannelLookup(null, channelLookup, fallbackLanguage);

            if (checkedChannelLookup != null) {
                channel = playerFmApi.getCatalogueSeries(checkedChannelLookup, sortOrder, page);
            }
        }
        return channel;
    }

    public static SeriesPresenter newPopularSeriesPresenter(Context context, String lookup) {
        return new SeriesPresenter(context, lookup, SORT_ORDER_POPULAR);
    }

    public static SeriesPresenter newTrendingSeriesPresenter(Context context, String lookup) {
        return new SeriesPresenter(context, lookup, SORT_ORDER_TRENDING);
    }

    public static SeriesPresenter newRelatedSeriesPresenter(Context context, String slug) {
        return new SeriesPresenter(context, slug, null, true, slug);
    }


    /**
     * Cancels the running load and drops the cache, so that the onResume at the end fetches again
     * instead of reusing the old list.
     */
    public void changeLanguage(String oldLang, String newLang) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        mSeries = null;
        mOffset = 0;
        // Building the observable before rewriting mLookup is fine, because call() reads mLookup
        // only when it is subscribed.
        mObservable = getObservable(mOffset);

        if (newLang != null) {
            // Example with newLang "fr": "<host>/de/x" becomes "<host>/fr/x". A lookup with no
            // two-letter segment after the host, such as "<host>/x", gets "/fr" inserted to give
            // "<host>/fr/x".
            Pattern pattern = Pattern.compile(RestApiUrls.getHostname() + "/[a-z][a-z]/");
            Matcher matcher = pattern.matcher(mLookup);
            if (matcher.find()) {
                mLookup = mLookup.replaceFirst(matcher.group(0), RestApiUrls.getHostname() + "/" + newLang + "/");
            } else {
                mLookup = mLookup.replaceFirst(RestApiUrls.getHostname(), RestApiUrls.getHostname() + "/" + newLang);
            }
        }

        onResume();
    }

    /**
     * Cold observable: the API work runs once per subscription, so each loadData call that
     * subscribes fetches again. It reads mLookup, mSortOrder and mFallbackLanguage when
     * subscribed, not when built. It emits a single onNext or an onError, and never calls
     * onCompleted.
     */
    protected Observable<ArrayList<Series>> getObservable(final int page) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<Series>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Series>> subscriber) {
                 Alog.v(TAG, "call");
                PlayerFmApiImpl playerFmApi = new PlayerFmApiImpl(mContext);
                Channel channel;

                if (mIsRelatedSeries) {
                    channel = playerFmApi.getRelatedSeries(mSeriesSlug);
                } else {
                    channel = getChannelForSeries(mContext, mLookup, mSortOrder, page, mFallbackLanguage);
                }

                if (channel != null) {

                    ArrayList<String> subscribedSeriesIds = QueryHelper.getSubscribedSeriesIds(mContext);
                    HashMap<String, Integer> subscribedSeriesWithMultipleSubscriptionsCount = QueryHelper.getSubscribedSeriesWithMultipleSubscriptionsCount(mContext);

                    if (mIsRelatedSeries) {
                        int seriesListSize = channel.series.size();

                        // Related results are cut in place to the first ten entries.
                        if (seriesListSize > 10) {
                            channel.series.subList(10, seriesListSize).clear();
                        }
                    }

                    // mark subscribed series
                    for (Series series : channel.series) {
                        if (subscribedSeriesIds.contains(series.id)) {
                            series.isSubscribed = true;
                        }

                        // Only series with more than one subscription appear in this map; the
                        // others keep their existing subscribedChannelsCount.
                        if (subscribedSeriesWithMultipleSubscriptionsCount.containsKey(series.id)) {
                            series.subscribedChannelsCount = subscribedSeriesWithMultipleSubscriptionsCount.get(series.id);
                        }
                    }

                    subscriber.onNext(channel.series);
                } else {
                    // A null channel becomes a generic error, which the subscriber turns into
                    // mIsLoaded and mIsError both true.
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    protected ArrayList<Series> getSeries() {
        return mSeries;
    }

    public int getSeriesCount() {
        return mSeries != null ? mSeries.size() : 0;
    }

    /**
     * Unlike getSeriesCount, this returns -1 rather than 0 for a null list, so "not loaded yet"
     * can be told apart from "loaded but empty".
     */
    protected int getSeriesSize() {
        return mSeries != null ? mSeries.size() : -1;
    }

    public boolean isError() {
        return mIsError;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }


    /**
     * reloadData false shows the loading state, resets the flags and allows the cache shortcut
     * below. appendItems shows the load-more state and appends. The callers use these
     * combinations: onResume (false,false), loadNextPage and refreshItems (true,false, a silent
     * replace), and loadMore (true,true).
     */
    protected void loadData(final boolean reloadData, final boolean appendItems) {
        if (!reloadData && mView != null) {
            mView.setLoading();

            mIsLoaded = false;
            mIsError = false;
        }

        if (!reloadData && mEpisodesSeriesTopicsListView != null) {
            mEpisodesSeriesTopicsListView.setLoading();

            mIsLoaded = false;
            mIsError = false;
        }
        if (appendItems) {
            if (mView != null) {
                mView.setLoadingMore();
            }
            if (mEpisodesSeriesTopicsListView != null) {
                mEpisodesSeriesTopicsListView.setLoadingMore();
                mEpisodesSeriesTopicsListView.setLoadingMoreSeries();
            }
            mIsLoaded = false;
            mIsError = false;
        }

        Subscriber<ArrayList<Series>> subscriber = new Subscriber<ArrayList<Series>>() {

            // Per subscriber. Example: mSeries holds 20 when the page's first emission brings 10,
            // so 20 is recorded and the list grows to 30.
            private int mSizeBeforePage = -1;

            @Override
            public void onCompleted() {
                 Alog.v(TAG, "onCompleted");
                onSeriesLoaded();
            }

            @Override
            public void onError(Throwable e) {
                // Marks the load as finished as well as failed, so isLoaded is true alongside
                // isError.
                mIsLoaded = true;
                 Alog.v(TAG, "onError");
                mIsError = true;

                if (mChannelPageListener != null) {
                    mChannelPageListener.onPagePartError();
                }

                if (mView != null) {
                    // The carousel error event is posted only while a SeriesListView is attached.
                    EventBus.getDefault().post(new Events.CatalogueCarouselLoadError());
                    mView.setError();
                }
                if (mEpisodesSeriesTopicsListView != null) {
                    mEpisodesSeriesTopicsListView.setError();
                }
            }

            @Override
            public void onNext(ArrayList<Series> series) {
               
                if (appendItems) {
                    // Appending requires mSeries to already hold a list from an earlier load. A
                    // later emission of the same page replaces what the earlier one appended.
                    if (mSizeBeforePage < 0) {
                        mSizeBeforePage = mSeries.size();
                    }
                    mSeries.subList(mSizeBeforePage, mSeries.size()).clear();
                    mSeries.addAll(series);
                } else {

                    mSeries = series;
                }
                Alog.v(TAG, "onNext");
                onSeriesLoaded();
            }
        };

        // The cache is reused only on a plain resume and only when the list is non-empty. A null
        // or empty list triggers a new fetch.
        if (getSeries() != null && !getSeries().isEmpty() && !reloadData && !appendItems) {
            onSeriesLoaded();
            return;
        }

        // subscribeOn keeps the blocking API calls off the main thread. observeOn runs every
        // callback on the main thread, where the views are updated.
        mSubscription = mObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The offset is passed through getObservable as the page number. Example: with mOffset 20,
     * loadMore(20) fetches nothing and only reposts the current size with the flag true.
     */
    public void loadMore(int offset) {
        if (offset > mOffset) {
            mOffset = offset;

            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }

            mObservable = getObservable(offset);
            loadData(true, true);
        } else {
            EventBus.getDefault().post(new Events.SearchSeriesLoaded(getSeriesSize(), true));
        }
    }

    /**
     * Re-runs the observable built last, at the most recent loadMore offset, and replaces mSeries
     * with the result instead of appending.
     */
    public void loadNextPage() {
         Alog.v(TAG, "loadNextPage: " + mLookup);
        loadData(true, false);
    }

    /**
     * mSeries is kept, so the next onResume can show it without fetching.
     */
    public void onPause() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    public void onResume() {
         Alog.v(TAG, "onResume " + mLookup);
        loadData(false, false);
    }

    /**
     * SeriesLoaded is posted once for each attached view, so it is posted twice when both are set.
     * The channel page listener is told on every call, even when the episodes view was skipped.
     */
    protected void onSeriesLoaded() {
        mIsLoaded = true;
        if (mView != null) {
            mView.setChannelTitle(mParentChannelTitle);
            mView.setSeries(getSeries(), mCurrentPosition);

            EventBus.getDefault().post(new Events.SeriesLoaded());
        }

        if (mEpisodesSeriesTopicsListView != null) {
            if (getSeriesSize() >= 0) {
                EventBus.getDefault().post(new Events.SearchSeriesLoaded(getSeriesSize(), false));

                // mLoadTrending picks which list slot of the episodes view receives the data.
                if (mLoadTrending) {
                    mEpisodesSeriesTopicsListView.setTrendingSeries(getSeries(), mCurrentPosition);
                } else {
                    mEpisodesSeriesTopicsListView.setSeries(getSeries(), mCurrentPosition);
                }

                EventBus.getDefault().post(new Events.SeriesLoaded());
            }
        }

        if (mChannelPageListener != null) {
             Alog.v(TAG, "onSeriesLoaded: onPagePartLoaded");
            mChannelPageListener.onPagePartLoaded();
        }
    }

    /**
     * Resets to page 0 and fetches without showing the loading state. The result replaces the
     * whole list.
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
     * On detach (null argument), the old view's position is saved so a later attach can restore
     * it.
     */
    public void setEpisodesSeriesView(EpisodesSeriesTopicsListView episodesSeriesTopicsListView) {
        if (episodesSeriesTopicsListView == null && mEpisodesSeriesTopicsListView != null) {
            mCurrentPosition = mEpisodesSeriesTopicsListView.getCurrentPosition();
        }
        mEpisodesSeriesTopicsListView = episodesSeriesTopicsListView;
    }

    public void setFallbackLanguage(String mFallbackLanguage) {
        this.mFallbackLanguage = mFallbackLanguage;
    }

    public void setLoadTrending(boolean loadTrending) {
        mLoadTrending = loadTrending;
    }

    public void setParentChannelTitle(String title) {
        mParentChannelTitle = title;
    }

    /**
     * Same position hand-off as setEpisodesSeriesView, for the SeriesListView.
     */
    public void setView(SeriesListView seriesListView) {
        if (seriesListView == null && mView != null) {
            mCurrentPosition = mView.getCurrentPosition();
        }
        mView = seriesListView;
    }
}
