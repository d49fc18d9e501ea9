/*
 * Builds one list of suggested podcast series for a channel and hands it to a SuggestionsListener
 * on the main thread. The caller sets the channel with setChannelSlug, then loadData subscribes to
 * an Observable whose work runs on an IO thread. That work tries the per-channel cache file first,
 * then the popular/trending cache file, and only then computes fresh suggestions. Fresh category
 * suggestions come from related-series JSON stored on subscribed series plus a category popular
 * list. Every result has archived and subscribed series removed, and each calculation is written
 * to a JSON file in the app's files directory for later loads.
 */
package fm.player.recommendations;

import android.content.Context;
import android.text.TextUtils;

import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Series;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendationsPresenter {
    private static final String TAG = "RecommendationsPresenter";

    /**
     * Base names of cache files in the app's files directory; createCacheFileName adds a "-"
     * suffix so each channel gets its own recommendations file.
     */
    private static final String FILE_RECOMMENDATIONS = "recommendations";
    private static final String FILE_POPULAR_TRENDING_TOPICS = "recommendations_popular_trending_topics";
    private static final String FILE_RELATED = "suggestions_related";
    private static final String FILE_TRENDING = "suggestions_trending";
    private static final String FILE_RANDOM = "suggestions_random";

    /**
     * A calculated channel with fewer series than this is discarded and the method returns null
     * instead of caching it.
     */
    private static final int MIN_SERIES_IN_CHANNEL = 4;
    private final static int MAX_SERIES_IN_CHANNEL = 10;

    /**
     * Cache freshness window in milliseconds (8 × 3,600,000 = 28,800,000); it is compared against
     * updatedAt, which is stored in seconds, so the cutoff is divided by 1000.
     */
    private final static int HOUR_MS = 60* 60 * 1000;
    private final static int HOURS_8_MS = 8 * HOUR_MS;

    // listens for when suggestions are available for display
    SuggestionsListener mSuggestionsListener;
    /**
     * Subscription from the latest loadData; it is kept so a reload or onPause can cancel the
     * previous run.
     */
    private Subscription mSubscription;
    /**
     * Created once in the constructor; because it is built with Observable.create, each subscribe
     * runs the whole cache-or-calculate pipeline again.
     */
    private Observable<ArrayList<Channel>> mObservable;
    private Context mContext;

    /**
     * Last list delivered by onNext; it stays unchanged when a load fails.
     */
    private ArrayList<Channel> mChannels;

    // slug and id of the channel the recommendations are for
    private String mChannelSlug;
    private String mChannelId;

    public RecommendationsPresenter(Context context, SuggestionsListener listener) {
        // Only the application context is held, so this presenter does not keep an Activity alive
        // across background work.
        mContext = context.getApplicationContext();
        mObservable = getObservable();
        mSuggestionsListener = listener;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void loadData() {
        Alog.v(TAG, "loadData: " );

        // onError hands the listener an empty list, so a failed load clears the display instead of
        // leaving it waiting.
        Subscriber<ArrayList<Channel>> subscriber = new Subscriber<ArrayList<Channel>>() {
            @Override
            public void onCompleted() {
                Alog.v(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Alog.v(TAG, "onError");
                if(mSuggestionsListener != null) {
                    mSuggestionsListener.setSuggestedSeries(new ArrayList<Channel>());
                }
            }

            @Override
            public void onNext(ArrayList<Channel> channels) {
                Alog.v(TAG, "onNext");
                mChannels = channels;
                if(mSuggestionsListener != null) {
                    mSuggestionsListener.setSuggestedSeries(channels);
                }
            }
        };

        // Cancels any earlier load first, so two loads never deliver results out of order and no
        // stale result arrives after a newer request.
        if(mSubscription != null) {
            Alog.v(TAG, "loadData: unsubscribe");
            mSubscription.unsubscribe();
        }
        Alog.v(TAG, "loadData: subscribe");
        // Cache reads, JSON parsing and network calls run on the IO scheduler; the listener
        // callbacks are delivered on the Android main thread.
        mSubscription = mObservable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber);
    }

    private Observable<ArrayList<Channel>> getObservable() {
        return Observable.create(new Observable.OnSubscribe<ArrayList<Channel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Channel>> sub) {
                Alog.v(TAG, "call ");
                // The emitted list holds at most one channel, the recommendations. When none can
                // be produced, onError is sent instead of an empty onNext.
                ArrayList<Channel> channels = new ArrayList<>();

                Channel recommendations = getRecommendations();
                if(recommendations != null) {
                    channels.add(recommendations);
                }
                
                if(channels.size() > 0) {
                    sub.onNext(channels);
                    sub.onCompleted();
                } else {
                    sub.onError(new Exception());
                }
            }
        });
    }
    
    private Channel getRecommendations() {                
        // The suffix joins id and slug as strings, so two channels with the same id but different
        // slugs use separate cache files.
        String cacheFileName = createCacheFileName(FILE_RECOMMENDATIONS, mChannelId + mChannelSlug);
        
        // get cached recommendations for this channel
        Channel channel = getCachedChannel(cacheFileName);
        if(channel != null) {
            Alog.v(TAG, "getRecommendations: channelId: "+mChannelId+" slug: " + mChannelSlug + " CACHED");
        }

        // use popular and trending topics if category recommendations are not available yet
        if(channel == null) {
            channel = getCachedChannel(FILE_POPULAR_TRENDING_TOPICS);
            if(channel != null) {
                Alog.v(TAG, "getRecommendations: channelId: "+mChannelId+" slug: " + mChannelSlug + " POPULAR-TRENDING CACHED");
            }
        }

        // no cached data availible, calculate them now...
        if(channel == null) {
            // Computes and caches category suggestions. It returns null when the calculated
            // channel is too small and the popular/trending cache is also absent.
            channel = preCacheCategoryRecommendations();

            if(channel != null) {
                Alog.v(TAG, "getRecommendations: channelId: "+mChannelId+" slug: " + mChannelSlug + " NOT-CACHED");
            }
        }

        // not even able to calculate recommendations
        // lets show popular/trending topics recommendations instead
        if(channel == null && (mChannelSlug == null)) {
            channel = preCachePopularTrendingTopicsRecommendations();
        }

        if(channel == null) {
            Alog.v(TAG, "getRecommendations: channelId: "+mChannelId+" slug: " + mChannelSlug + " NO RECOMMENDATIONS");
        }

        if(channel != null) {
            // The cached copy may be hours old, so subscriptions made since then are filtered out
            // on every read, not only when the cache is written.
            channel =  removeSubscribedAndArchivedSeries(QueryHelper.getSubscribedSeriesIds(mContext), channel);
        }
        return channel;
    }

    public Channel preCacheCategoryRecommendations() {
        String cacheFileName = createCacheFileName(FILE_RECOMMENDATIONS, mChannelId + mChannelSlug);

        // get cached recommendations for this channel
        Channel channel = getCachedChannel(cacheFileName);
        // make sure we have data not older then 8 hours
        if (channel != null && channel.updatedAt >= (System.currentTimeMillis() - HOURS_8_MS) / 1000) {
            Alog.addLogMessage(TAG, "category recommendations already cached, channelId: " + mChannelId + " slug: " + mChannelSlug);
            return null;
        } else {
            Alog.addLogMessage(TAG, "preload category recommendations, channelId: " + mChannelId + " slug: " + mChannelSlug);

            // A missing cache forces the cheap path. With more than 100 subscriptions,
            // calculateRelatedSeries then reads only one subscribed series instead of ten, so a
            // first result appears quickly.
            boolean force = channel == null;
            channel = calculateRelatedSeries(force);
            if (channel == null) {
                // Falls back to a shuffled copy of the popular/trending cache, so this channel
                // still gets a varied list when related data is too thin.
                channel = getCachedChannel(FILE_POPULAR_TRENDING_TOPICS);
                if (channel != null && channel.series != null) {
                    Collections.shuffle(channel.series);
                }
            }

            // A null channel here deletes the per-channel cache file rather than leaving outdated
            // data behind.
            cacheChannel(channel, cacheFileName);
        }

        return channel;
    }

    /**
     * Unlike the category method, this returns the channel only when it was freshly calculated and
     * cached. It returns null both when the cache is still fresh and when the calculation fails.
     */
    public Channel preCachePopularTrendingTopicsRecommendations() {
        // get cached popular and trending recommendations
        Channel channel = getCachedChannel(FILE_POPULAR_TRENDING_TOPICS);
        // make sure we have data not older then 8 hours
        if (channel != null && channel.updatedAt >= (System.currentTimeMillis() - HOURS_8_MS) / 1000) {
            Alog.addLogMessage(TAG, " popular and trending recommendations already cached");
        } else {
            Alog.addLogMessage(TAG, "preload popular and trending recommendations");
            channel = calculatePopularTrendingTopics();
            if (channel != null) {
                cacheChannel(channel, FILE_POPULAR_TRENDING_TOPICS);
                return channel;
            }
        }
        return null;
    }

    /**
     * Scores candidate series by how often they appear in the related lists of the user's
     * subscribed series. It picks a few by three different rankings, adds one popular series from
     * the category, and appends the rest. It returns null below MIN_SERIES_IN_CHANNEL.
     */
    private Channel calculateRelatedSeries(boolean force) {
        long startTime = System.currentTimeMillis();

        HashMap<Series, Integer> occurance = new HashMap<Series, Integer>();

        // get all serie IDs that user is subscribed to
        ArrayList<String> subscribedSeries = QueryHelper.getSubscribedSeriesIds(mContext);


        int count = subscribedSeries.size();
        int max = count;
        // Limits how many subscribed series are read for large libraries. Example: 150
        // subscriptions reads 10 rows, or 1 when forced; 80 subscriptions reads all 80.
        if(subscribedSeries.size() > 100) {
            max = Math.min(count, force ? 1 : 10);
        }

        ArrayList<Series> seriesArrayList = QueryHelper.getSubscribedSeriesWithRelatedSeriesJson(mContext, mChannelId, max);

        // get all calculatedRelatedSeries and calculate occurrence number
        for(Series series :seriesArrayList) {
            String relatedChannelString = series.relatedSeriesChannelJson;
            if(!TextUtils.isEmpty(relatedChannelString)) {
                Alog.v(TAG, "calculateRelatedSeries: relatedChannelString: \n" + relatedChannelString);
                Channel relatedChannel = Channel.fromJson(relatedChannelString);
                if(relatedChannel.series != null) {
                    relatedChannel = removeSubscribedAndArchivedSeries(subscribedSeries, relatedChannel);
                    for(Series suggestion : relatedChannel.series) {
                        if(!subscribedSeries.contains(suggestion.id)) {
                            // Counts are merged per key under Series equality. A series listed as
                            // related by three subscribed shows ends with a count of 3.
                            if(occurance.containsKey(suggestion)) {
                                occurance.put(suggestion, occurance.get(suggestion) + 1);
                            } else {
                                occurance.put(suggestion, 1);
                            }
                        }
                    }
                }
            }
            // The raw JSON is dropped once parsed; nothing later in this method reads it.
            series.relatedSeriesChannelJson = null;
        }

        Map.Entry<Series, Integer>[] tempArr = occurance.entrySet().toArray(new Map.Entry[occurance.size()]);


        // Sorts by occurrence count, highest first, so the first eight entries are the most
        // frequently related series.
        Arrays.sort(tempArr, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Integer) ((java.util.Map.Entry) (o2)).getValue())
                        .compareTo((Integer) ((java.util.Map.Entry) (o1)).getValue());
            }
        });


        // ...most commons only
        ArrayList<Series> mostCommon = new ArrayList<>();
        Alog.v(TAG, "calculateRelatedSeries: SORT occurance only");
        for(int i =0; i < Math.min(8, tempArr.length); i++ ) {
            mostCommon.add(tempArr[i].getKey());
        }


        // ...and subscription/occurrence
        Alog.v(TAG, "calculateRelatedSeries: SORT subscriptions / occurance count ");
        // Ascending by subscriptions divided by occurrences. Example: 30 subs over 3 occurrences
        // (10) ranks before 200 over 4 (50). Series with under 10 subscriptions get
        // Integer.MAX_VALUE and sink to the end.
        Arrays.sort(tempArr, new Comparator() {
            public int compare(Object o1, Object o2) {
                int subscriptions1 = ((Series)((java.util.Map.Entry) (o1)).getKey()).numberOfSubscriptions();
                int subscriptions2 = ((Series)((java.util.Map.Entry) (o2)).getKey()).numberOfSubscriptions();

                int occurance1 = (Integer)((java.util.Map.Entry) (o1)).getValue();
                int occurance2 = (Integer)((java.util.Map.Entry) (o2)).getValue();

                float p1 = ((float)subscriptions1/(float)occurance1);
                float p2 = ((float)subscriptions2/(float)occurance2);

                // skip series without subscriptions data
                if(subscriptions1 < 10) p1 = Integer.MAX_VALUE;
                if(subscriptions2 < 10) p2 = Integer.MAX_VALUE;

                return new Float(p1).compareTo(new Float(p2));
            }
        });

        ArrayList<Series> subscribtionsDividedByOccurance = new ArrayList<>();
        for(int i =0; i < Math.min(8, tempArr.length); i++ ) {
            Map.Entry<Series, Integer> o = tempArr[i];
            int subscriptions1 = (o.getKey()).numberOfSubscriptions();
            int occurance1 = o.getValue();
            subscribtionsDividedByOccurance.add(tempArr[i].getKey());
        }

        // ...and subscription*occurrence
        Alog.v(TAG, "calculateRelatedSeries: SORT subscriptions x occurance count ");
        // Descending by occurrences times subscriptions. Example: 3 × 100 = 300 ranks before 5 ×
        // 50 = 250.
        Arrays.sort(tempArr, new Comparator() {
            public int compare(Object o1, Object o2) {
                int subscriptions1 = ((Series)((java.util.Map.Entry) (o1)).getKey()).numberOfSubscriptions();
                int subscriptions2 = ((Series)((java.util.Map.Entry) (o2)).getKey()).numberOfSubscriptions();

                int occurance1 = (Integer)((java.util.Map.Entry) (o1)).getValue();
                int occurance2 = (Integer)((java.util.Map.Entry) (o2)).getValue();

                return Integer.valueOf(occurance2 * subscriptions2).compareTo(Integer.valueOf(occurance1 * subscriptions1));
            }
        });

        ArrayList<Series> subscribtionsTimesOccurance = new ArrayList<>();
        for(int i =0; i < Math.min(8, tempArr.length); i++ ) {
            subscribtionsTimesOccurance.add(tempArr[i].getKey());
        }

        // shuffle, so that we get different series every time
        Collections.shuffle(mostCommon);
        Collections.shuffle(subscribtionsDividedByOccurance);
        Collections.shuffle(subscribtionsTimesOccurance);


        // create new related channel
        Channel channel = new Channel("related-to-" + mChannelSlug);
        channel.series = new ArrayList<>();


        // Up to four from the most common list, two from the ratio list and one from the product
        // list. A pick already in the channel is skipped, not replaced, so fewer than seven may be
        // added.
        for(int i = 0; i < Math.min(4, mostCommon.size()); i++) {
            Series series = mostCommon.get(i);
            // make sure that series is not duplicated
            if(!channel.series.contains(series)) {
                channel.series.add(series);
                Alog.v(TAG, "calculateRelatedSeries: 4 most common: " + series.title);
            }
        }

        for(int i = 0; i < Math.min(2, subscribtionsDividedByOccurance.size()); i++) {
            Series series = subscribtionsDividedByOccurance.get(i);
            // make sure that series is not duplicated
            if(!channel.series.contains(series)) {
                channel.series.add(series);
                Alog.v(TAG, "calculateRelatedSeries: 2 subs/occ: " + series.title);
            }
        }

        for(int i = 0; i < Math.min(1, subscribtionsTimesOccurance.size()); i++) {
            Series series = subscribtionsTimesOccurance.get(i);
            // make sure that series is not duplicated
            if(!channel.series.contains(series)) {
                channel.series.add(series);
                Alog.v(TAG, "calculateRelatedSeries: 1 subs x occ: " + series.title);
            }
        }

        Channel trendingChannel = null;
        // Add 1 popular series from the channel's category for good measure

        if(!TextUtils.isEmpty(mChannelSlug) && !"fm".equals(mChannelSlug)){
            String url = createUrlFromSlug();
            url = changeUrlLanguage(url);
            PlayerFmApi api =  new PlayerFmApiImpl(mContext);
            // A network fetch of the category's popular series; its subscribed and archived
            // entries are removed before one random series is picked.
            trendingChannel = api.getCatalogueSeries(url, "popular", 0);

            if(trendingChannel != null && trendingChannel.series != null) {
                trendingChannel = removeSubscribedAndArchivedSeries(subscribedSeries, trendingChannel);
                Collections.shuffle(trendingChannel.series);
                for(int i = 0; i < Math.min(1, trendingChannel.series.size()); i++) {
                    Series series = trendingChannel.series.get(i);
                    // make sure that series is not duplicated
                    if(!channel.series.contains(series)) {
                        channel.series.add(series);
                        Alog.v(TAG, "calculateRelatedSeries: 1 popular: " + series.title);
                    }
                }
            }
        }

        // Only the hand-picked head of the list, up to eight series, is shuffled; the remaining
        // most common and popular series are appended after it in order.
        Collections.shuffle(channel.series);
        // Add the remaining most common series
        for(int i = 0; i < mostCommon.size(); i++) {
            Series series = mostCommon.get(i);
            // make sure that series is not duplicated
            if(!channel.series.contains(series)) {
                channel.series.add(series);
            }
        }

        // Then all remaining popular series of the category
        if(trendingChannel != null && trendingChannel.series != null) {
            // make sure that series is not duplicated
            for(int i = 0; i < trendingChannel.series.size(); i++) {
                Series series = trendingChannel.series.get(i);
                if(!channel.series.contains(series)) {
                    channel.series.add(series);
                }
            }
        }

        long endTime = System.currentTimeMillis();
        Alog.v(TAG,"calculateRelatedSeries: time: " + (endTime - startTime) + "ms");

        // Stored in seconds to match the freshness checks in the pre-cache methods.
        channel.updatedAt = System.currentTimeMillis() / 1000;
        if(channel.series.size() >= MIN_SERIES_IN_CHANNEL) {
            return channel;
        } else {
            Alog.addLogMessage(TAG, "calculateRelatedSeries: less then " + MIN_SERIES_IN_CHANNEL  + " series");
            return null;
        }
    }

    /**
     * Merges the popular list and then the trending list of the featured topics feed, with
     * duplicates skipped. It filters out subscribed and archived series and shuffles the result.
     * It returns null below MIN_SERIES_IN_CHANNEL.
     */
    private Channel calculatePopularTrendingTopics() {
        PlayerFmApi api = new PlayerFmApiImpl(mContext);
        String language = LocaleHelper.getLanguage();
        String url = "https://podcasts.example/en/featured/topics.json";
        // Swaps only the first "/en/", and only when the current language is supported.
        url = changeUrlLanguage(url);

        Channel channel = new Channel();
        // Timestamped at the start of the calculation, in seconds, so the eight-hour freshness
        // check counts from here.
        channel.updatedAt = System.currentTimeMillis() / 1000;
        channel.series = new ArrayList<>();

        Channel popular = api.getCatalogueSeries(url, "popular", 0);
        if(popular != null && popular.series != null) {
            channel.series.addAll(popular.series);
        }

        Channel trending = api.getCatalogueSeries(url, "trending", 0);
        if(trending != null && trending.series != null) {
            for(int i =0; i < trending.series.size(); i++) {

                Series series = trending.series.get(i);
                // make sure that series is not duplicated
                if(!channel.series.contains(series)) {
                    channel.series.add(series);
                    Alog.v(TAG, "calculateRelatedSeries: 1 subs x occ: " + series.title);
                }
            }
        }

        ArrayList<String> subscribedSeries = QueryHelper.getSubscribedSeriesIds(mContext);
        channel = removeSubscribedAndArchivedSeries(subscribedSeries, channel);


        Collections.shuffle(channel.series);
        if(channel.series.size() >= MIN_SERIES_IN_CHANNEL) {
            return channel;
        } else {
            Alog.addLogMessage(TAG, "calculatePopularTrendingTopics: less then " + MIN_SERIES_IN_CHANNEL  + " series");
            return null;
        }
    }

    private String createUrlFromSlug() {
        // The URL is built for the default "en" path so that changeUrlLanguage can swap in the
        // current language afterwards.
        return RestApiUrls.getFeaturedChannelBaseUrl("en", mChannelSlug);
    }

    private String changeUrlLanguage(String url) {
        // replace the default language in the url with the current one
        if(LanguagesHelper.isCurrentLanguageSupported()) {
            String language = LocaleHelper.getLanguage();
            // replaceFirst takes a regular expression; "/en/" has no special characters, so it
            // matches literally.
            return url.replaceFirst("/en/", "/" + language + "/");
        }
        return url;
    }

    private static Channel removeSubscribedAndArchivedSeries(ArrayList<String> subscribedSeries, Channel channel) {
        return removeSubscribedAndArchivedAndDuplicatesSeries(subscribedSeries, channel, null);
    }

    /**
     * Filters the channel's own series list in place and returns the same object. Iterator.remove
     * allows deletion during the loop without a ConcurrentModificationException.
     */
    private static Channel removeSubscribedAndArchivedAndDuplicatesSeries(ArrayList<String> subscribedSeries, Channel channel, ArrayList<Channel> otherChannelsWithSeries) {
        if(channel.series != null) {
            for (Iterator<Series> iterator = channel.series.iterator(); iterator.hasNext(); ) {
                Series series = iterator.next();

                if (series.isArchived()) {
                    // remove archived shows
                    iterator.remove();
                } else if (subscribedSeries.contains(series.id)) {
                    // remove series the user is subscribed to
                    iterator.remove();
                } else if(otherChannelsWithSeries != null) {
                    // A series found in any of the other channels is removed once, and the break
                    // stops checking the remaining channels.
                    for (Channel otherChannel : otherChannelsWithSeries) {
                        if((otherChannel.series != null && otherChannel.series.contains(series))) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return channel;
    }

    public void onPause() {
        // Cancelling means a pending result is not delivered to the listener while paused;
        // onResume starts a fresh load.
        if(mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    public void onResume() {
        loadData();
    }



    /**
     * Returns null when the file is missing and also when reading or parsing fails, so callers
     * treat an unreadable cache as an empty one.
     */
    public Channel getCachedChannel(String cacheFileName) {
        File cacheFile = new File(mContext.getFilesDir(), cacheFileName);
        Channel channel = null;
        if(cacheFile.exists()) {
            String path = cacheFile.getAbsolutePath();
            try {
                String string = FileUtils.getStringFromFile(path);
                channel = Channel.fromJson(string);
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return channel;
    }

    private void cacheChannel(Channel channel, String cacheFileName) {
        FileOutputStream fos = null;
        File cacheFile = new File(mContext.getFilesDir(), cacheFileName);
        // A null channel deletes the file rather than writing it. Write errors are only logged,
        // and the stream is closed in every case.
        if(channel != null) {
            String json = Channel.toJson(channel);
            try {
                fos = new FileOutputStream(cacheFile);
                fos.write(json.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            cacheFile.delete();
        }
    }

    private static String createCacheFileName(String name, String channelSlug) {
        // Without a suffix, the bare base name is used, as the shared popular/trending file does.
        if(channelSlug == null) return name;
        return name + "-" + channelSlug;
    }

    /**
     * Must be called before loadData or the pre-cache methods; both values form the cache file
     * name and the related-series query.
     */
    public void setChannelSlug(String slug, String channelId) {
        Alog.v(TAG, "setChannelSlug: " + slug + " id: " + channelId);

        mChannelId = channelId;
        mChannelSlug = slug;
    }

    public  interface SuggestionsListener {
        void setSuggestedSeries(ArrayList<Channel> channel);
    }
}
