/*
 * Loads series search results in pages through two RxJava observables and keeps the results ready
 * for display. getObservable searches the current language and, unless autocomplete is on, runs a
 * second autocomplete search whose new entries are woven into the first list;
 * getObservableAllLanguages does the same with a lookup rewritten with "mu". When the page at
 * offset zero of the language search yields no series, mAllLanguages turns on, and getSeries,
 * getSeriesCount and loadMore then serve and page the all-languages list instead. Both paths pass
 * their lists through markDuplicates, which scores series that share a title and moves the weaker
 * copies five places down.
 */
package fm.player.catalogue2.search;

import android.content.Context;

import fm.player.catalogue2.SeriesPresenter;
import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Series;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchSeriesPresenter extends SeriesPresenter {


    private static final String TAG = "SearchSeriesPresenter";

    /**
     * Rebuilt for each all-languages page offset; loadData subscribes to whichever instance is
     * current at that moment.
     */
    private Observable<ArrayList<Series>> mObservableAllLanguages;
    /**
     * Kept so that onPause and loadMore can cancel the all-languages request in flight.
     */
    private Subscription mSubscriptionAllLanguages;
    /**
     * Accumulated all-languages list: a plain load replaces it, and a load-more extends it page by
     * page.
     */
    private ArrayList<Series> mSeriesAllLanguages;

    /**
     * When true, the search asks for autocomplete results only and no second merge query is made.
     */
    private boolean mAutoComplete;
    /**
     * Set on the search thread when the page at offset zero returns nothing, and cleared by
     * changeLanguage; switches getSeries, getSeriesCount and loadMore to the all-languages data.
     */
    private boolean mAllLanguages;

    /**
     * Running totals of series returned by the plain and autocomplete searches, summed over every
     * page loaded; getSeriesCount reports the larger of the two.
     */
    private int mSeriesCount;
    private int mSeriesCountAutocomplete;

    public SearchSeriesPresenter(Context context, String query, String language, boolean autocomplete) {
        super(context, query, language);

        mAutoComplete = autocomplete;

        // Built at the starting offset so that the first loadData has an observable to subscribe
        // to before any loadMore.
        mObservableAllLanguages = getObservableAllLanguages(mOffset);
    }

    @Override
    public void changeLanguage(String language, String seed) {

        // The totals belong to one language, so they are zeroed before delegating, and counts from
        // the previous language do not carry into getSeriesCount.
        mAllLanguages = false;

        mSeriesCount = 0;
        mSeriesCountAutocomplete = 0;

        super.changeLanguage(language, seed);
    }

    @Override
    protected Observable<ArrayList<Series>> getObservable(final int offset) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<Series>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Series>> subscriber) {

                Alog.v(TAG, "call");

                // The request returns its result directly inside the subscription, so it runs on
                // whatever scheduler the caller subscribes on.
                Channel channel = getSearchChannelForSeries(mContext, mLookup, mSortOrder, offset, mAutoComplete);

                if (channel != null) {
                    // Local subscription state is read once per page and applied to both result
                    // lists.
                    ArrayList<String> subscribedSeries = QueryHelper.getSubscribedSeriesIds(mContext);
                    HashMap<String, Integer> subscribedChannelsCountHashMap = QueryHelper.getSubscribedSeriesWithMultipleSubscriptionsCount(mContext);
                    for (Series series : channel.series) {
                        if (subscribedSeries.contains(series.id)) {
                            series.isSubscribed = true;
                        }
                        if(subscribedChannelsCountHashMap.containsKey(series.id)) {
                            series.subscribedChannelsCount = subscribedChannelsCountHashMap.get(series.id);
                        }
                    }
                    Alog.v(TAG, "call: NO AUTOCOMPLETE series count: " + channel.seriesCount());

                    // Added per page, so pages of 20 and 15 series leave a total of 35.
                    mSeriesCount += channel.seriesCount();

                    // The plain results are emitted early, and a second onNext for the same list
                    // follows below, so subscribers must treat a later emission as replacing the
                    // earlier one for this page.
                    if (channel.seriesCount() > 0) {

                        markDuplicates(channel.series);
                        subscriber.onNext(channel.series);
                    }

                    // If search was "no autocomplete" then do second query to get
                    // autocompleted series. Merge 2 lists into one merged list.
                    if (!mAutoComplete) {
                        Channel channelAutocomplete = getSearchChannelForSeries(mContext, mLookup, mSortOrder, offset, true);

                        if (channelAutocomplete != null) {
                            Alog.v(TAG, "call:  AUTOCOMPLETE series count: " + channelAutocomplete.seriesCount());
                            mSeriesCountAutocomplete += channelAutocomplete.seriesCount();

                            for (Series series : channelAutocomplete.series) {
                                if (subscribedSeries.contains(series.id)) {
                                    series.isSubscribed = true;
                                }
                                if(subscribedChannelsCountHashMap.containsKey(series.id)) {
                                    series.subscribedChannelsCount = subscribedChannelsCountHashMap.get(series.id);
                                }
                            }

                            // Merge rule: autocomplete entries missing from the plain list go in
                            // at index 5, then 7, 9 and so on while that index is inside the
                            // growing list, and are appended after that. With 8 plain results, new
                            // entries land at 5, 7 and 9 as the size grows to 9, 10 and 11; the
                            // fourth, with num 11 not below size 11, is appended.
                            int num = 5;

                            for (int i = 0; i < channelAutocomplete.seriesCount(); i++) {

                                Series seriesAutocomplete = channelAutocomplete.series.get(i);
                                // Membership is checked with equals against the plain list, which
                                // by now also holds the entries merged earlier in this loop.
                                if (!channel.series.contains(seriesAutocomplete)) {

                                    Alog.v(TAG, "call: merge add series: " + seriesAutocomplete.title);

                                    if (num < channel.seriesCount()) {
                                        channel.series.add(num, seriesAutocomplete);
                                        num += 2;
                                    } else {
                                        channel.series.add(seriesAutocomplete);
                                    }
                                }
                            }

                            // Duplicates are marked again because merging can create new pairs of
                            // series with the same title.
                            markDuplicates(channel.series);
                            subscriber.onNext(channel.series);
                        }
                    } else {
                        markDuplicates(channel.series);
                        subscriber.onNext(channel.series);
                    }

                    // Only the first page decides the fallback, so an empty later page does not
                    // switch to all languages. mOffset is the presenter's current offset, not the
                    // offset captured by this observable.
                    if ((channel == null || channel.seriesCount() <= 0) && mOffset == 0) {
                        Alog.v(TAG, "call: mAllLanguages 1");
                        mAllLanguages = true;
                    }

                    subscriber.onCompleted();
                } else {

                    if ((channel == null || channel.seriesCount() <= 0) && mOffset == 0) {
                        Alog.v(TAG, "call: mAllLanguages 2");
                        mAllLanguages = true;
                    }

                    // A null channel ends in onError, but the fallback flag is set first, so
                    // getSeries still switches to the all-languages list.
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    @Override
    protected ArrayList<Series> getSeries() {
        // While the fallback is on, this returns null until the all-languages query has emitted.
        if (mAllLanguages) {
            return mSeriesAllLanguages;
        } else {
            return super.getSeries();
        }
    }

    @Override
    public int getSeriesCount() {
        if (mAllLanguages) {
            return mSeriesAllLanguages != null ? mSeriesAllLanguages.size() : 0;
        } else {
            // The merged list holds each shared entry once, so the larger total is reported rather
            // than the sum: 20 plain and 25 autocomplete give 25.
            return Math.max(mSeriesCount, mSeriesCountAutocomplete);
        }
    }

    @Override
    protected void loadData(boolean refresh, final boolean loadMore) {
        super.loadData(refresh, loadMore);

        Subscriber<ArrayList<Series>> subscriberAllLanguages = new Subscriber<ArrayList<Series>>() {

            // List size before the first emission of this page, or -1 until that emission arrives;
            // each loadData call builds a new subscriber, so the value belongs to one page.
            private int mSizeBeforePage = -1;

            @Override
            public void onCompleted() {
                Alog.v(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Alog.v(TAG, "onError");
            }

            @Override
            public void onNext(ArrayList<Series> series) {

                // Load-more assumes that an earlier plain load has already set
                // mSeriesAllLanguages.
                if (loadMore) {
                    // A later emission of the same page replaces what the earlier one appended.
                    if (mSizeBeforePage < 0) {
                        mSizeBeforePage = mSeriesAllLanguages.size();
                    }
                    // Example: with 20 items held, a first emission of 10 makes 30; a merged
                    // second emission of 14 clears indices 20 to 29 and appends, giving 34.
                    mSeriesAllLanguages.subList(mSizeBeforePage, mSeriesAllLanguages.size()).clear();
                    mSeriesAllLanguages.addAll(series);
                } else {
                    // Keeps the emitted list object itself; the second emission for the same page
                    // replaces the reference again.
                    mSeriesAllLanguages = series;
                }

                Alog.v(TAG, "onNext");
                onSeriesLoaded();
            }
        };

        // When current-language data is held and neither a refresh nor a page is requested, only
        // onSeriesLoaded runs and the all-languages query is skipped.
        if (mSeries != null && !mSeries.isEmpty() && !refresh && !loadMore) {
            onSeriesLoaded();
            return;
        }

        // Every other path subscribes here, whether or not mAllLanguages is set, running the query
        // on the io scheduler and delivering results on the main thread.
        mSubscriptionAllLanguages = mObservableAllLanguages.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriberAllLanguages);
    }

    @Override
    public void loadMore(int offset) {
        super.loadMore(offset);

        // Paging the all-languages list happens only while the fallback is on, and only for an
        // offset beyond the current one, so a repeated request for the same offset is ignored.
        if (mAllLanguages) {

            if (offset > mOffset) {
                mOffset = offset;

                if (mSubscriptionAllLanguages != null) {
                    // The previous page's request is cancelled before the observable is replaced,
                    // so its subscriber stops receiving emissions for the old page.
                    mSubscriptionAllLanguages.unsubscribe();
                }

                mObservableAllLanguages = getObservableAllLanguages(offset);
                // Passing refresh and loadMore as true bypasses the early return in loadData and
                // makes the subscriber append.
                loadData(true, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the all-languages request is cancelled here.
        if (mSubscriptionAllLanguages != null) {
            mSubscriptionAllLanguages.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Observable<ArrayList<Series>> getObservableAllLanguages(final int offset) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<Series>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Series>> subscriber) {

                Alog.v(TAG, "call");

                // Runs on the io scheduler chosen in loadData.
                Channel channelAllLanguages = getChannelForSeriesAllLanguages(mContext, mLookup, offset, mAutoComplete);

                if (channelAllLanguages != null) {
                    ArrayList<String> subscribedSeries = QueryHelper.getSubscribedSeriesIds(mContext);
                    HashMap<String, Integer> subscribedChannelsCountHashMap = QueryHelper.getSubscribedSeriesWithMultipleSubscriptionsCount(mContext);
                    // Only isSubscribed is set on this list; subscribedChannelsCount is copied
                    // onto the autocomplete list below.
                    for (Series series : channelAllLanguages.series) {
                        if (subscribedSeries.contains(series.id)) {
                            series.isSubscribed = true;
                        }
                    }
                    // No running totals are kept on this path; in fallback mode getSeriesCount
                    // uses the list size instead.
                    if (channelAllLanguages.seriesCount() > 0) {

                        markDuplicates(channelAllLanguages.series);
                        subscriber.onNext(channelAllLanguages.series);
                    }

                    // If search was "no autocomplete" then do second query to get
                    // autocompleted series. Merge 2 lists into one merged list.
                    if (!mAutoComplete) {
                        Channel channelAllLanguagesAutocomplete = getChannelForSeriesAllLanguages(mContext, mLookup, offset, true);

                        if (channelAllLanguagesAutocomplete != null) {
                            Alog.v(TAG, "call:  AUTOCOMPLETE series count: " + channelAllLanguagesAutocomplete.seriesCount());

                            for (Series series : channelAllLanguagesAutocomplete.series) {
                                if (subscribedSeries.contains(series.id)) {
                                    series.isSubscribed = true;
                                }
                                if(subscribedChannelsCountHashMap.containsKey(series.id)) {
                                    series.subscribedChannelsCount = subscribedChannelsCountHashMap.get(series.id);
                                }
                            }

                            // Same merge rule as in getObservable: new autocomplete entries go in
                            // at 5, 7, 9 and so on, then are appended.
                            int num = 5;

                            for (int i = 0; i < channelAllLanguagesAutocomplete.seriesCount(); i++) {

                                Series seriesAutocomplete = channelAllLanguagesAutocomplete.series.get(i);
                                if (!channelAllLanguages.series.contains(seriesAutocomplete)) {

                                    Alog.v(TAG, "call: merge add series: " + seriesAutocomplete.title);

                                    if (num < channelAllLanguages.seriesCount()) {
                                        channelAllLanguages.series.add(num, seriesAutocomplete);
                                        num += 2;
                                    } else {
                                        channelAllLanguages.series.add(seriesAutocomplete);
                                    }
                                }
                            }

                            markDuplicates(channelAllLanguages.series);
                            subscriber.onNext(channelAllLanguages.series);
                            subscriber.onCompleted();
                        }
                    } else {
                        markDuplicates(channelAllLanguages.series);
                        subscriber.onNext(channelAllLanguages.series);
                        subscriber.onCompleted();
                    }
                } else {
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    private Channel getChannelForSeriesAllLanguages(Context context, String query, int offset, boolean autocomplete) {
        PlayerFmApiImpl api = new PlayerFmApiImpl(context);

        // The lookup is rewritten with "mu" by ChannelUtils.updateLookupWithLanguage before the
        // search, and a new API client is created for each call.
        String mostUsedLanguage = "mu";
        query = ChannelUtils.updateLookupWithLanguage(query, mostUsedLanguage);
        Channel items = api.getSearchCatalogueSeries(query, autocomplete, offset);

        return items;
    }

    public Channel getSearchChannelForSeries(Context context, String query, String lookup, int offset, boolean autocomplete) {
        PlayerFmApiImpl api = new PlayerFmApiImpl(context);

        // A new API client is made per call and its result is returned as is; a null result
        // reaches the observables, which turn it into onError.
        Channel items = api.getSearchCatalogueSeries(query, autocomplete, offset);

        return items;
    }

    /**
     * Groups series by title; within each group of two or more, every member is scored against the
     * group's highest subscription count and flagged hasDuplicate, and all but the best scorer are
     * moved further down. The list is changed in place, a null list is ignored, and a null title
     * acts as a key like any other.
     */
    private static void markDuplicates(List<Series> mSeries) {

        if (mSeries==null) {
            return;
        }

        long startTime = System.currentTimeMillis();

        Map<String, ArrayList<Series>> seriesByTitleGroupings = new HashMap<>();
        for (Series series: mSeries) {
            String key = series.title;
            ArrayList<Series> seriesWithSameTitle = seriesByTitleGroupings.get(key);
            if (seriesWithSameTitle == null) {
                seriesWithSameTitle = new ArrayList<>();
                seriesByTitleGroupings.put(key, seriesWithSameTitle);
            }
            seriesWithSameTitle.add(series);
        }

        ArrayList<Series> duplicates = new ArrayList<>();
        for (ArrayList<Series> seriesGroup: seriesByTitleGroupings.values()) {
            if (seriesGroup.size() > 1) {

                int maxSubscriptionCount = getMaxSubscriptions(seriesGroup);
                for (Series series: seriesGroup) {
                    series.calculateSearchScore(maxSubscriptionCount);
                    series.hasDuplicate = true;
                }

                // Sorts by searchScore, highest first; the sort is stable, so with equal scores
                // the series earlier in the list stays in place.
                Collections.sort(seriesGroup, new Comparator<Series>() {
                    @Override
                    public int compare(Series lhs, Series rhs) {
                        return Integer.valueOf(rhs.searchScore).compareTo(lhs.searchScore);
                    }
                });

                // keep the highest scoring series in list and remove rest to put below them
                duplicates.addAll(seriesGroup.subList(1, seriesGroup.size()));
            }
        }

        // Move duplicates lower in list so they are not displayed next to each other as duplicates next to each other are very aggressive to user.
        for (Series duplicate: duplicates) {
            // Each move shifts an item five places down, clamped to the last slot. The bound uses
            // the size before remove runs, since arguments are evaluated left to right, and after
            // removal that bound is exactly the append position. With 10 items, index 2 goes to 7
            // and index 8 goes to 9, the end. Positions are looked up again for each item because
            // earlier moves shift others.
            int index = mSeries.indexOf(duplicate);
            mSeries.add(Math.min(index + 5, mSeries.size() -1), mSeries.remove(index));
        }

        Alog.v(TAG, "markDuplicates: " + (System.currentTimeMillis() - startTime) + "ms count: " + duplicates.size());
    }

    /**
     * Highest numberOfSubscriptions in the group, never below 0; an empty group gives 0.
     */
    private static int getMaxSubscriptions(ArrayList<Series> mSeries) {
        int maxSubs = 0;
        for (Series series: mSeries) {
            maxSubs = Math.max(maxSubs, series.numberOfSubscriptions());
        }
        return maxSubs;
    }
}
