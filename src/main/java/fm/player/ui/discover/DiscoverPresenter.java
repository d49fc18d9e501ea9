/*
 * Backs the Discover screen. It builds pill buttons that open catalogue, topic and search screens,
 * reads and writes two carousel caches as JSON files in the app's files directory, and picks one
 * starred channel to feed a carousel. A view registers through setView. Background tasks then load
 * cache files or sub-channel pills and hand the results to that view, but only if it is still set.
 * Shared state links two calls: getSeriesPresenterForRandomFavoriteChannel sets
 * mStarredChannelCarouselStyle, and openCatalogueStarredChannel sends it on, so a starred pill
 * clicked before that call sends 0.
 */
package fm.player.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.catalogue2.CatalogueChannel;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.catalogue2.ChannelPage;
import fm.player.catalogue2.EpisodesListView;
import fm.player.catalogue2.EpisodesPresenter;
import fm.player.catalogue2.SeriesPresenter;
import fm.player.catalogue2.models.RelatedSeriesCarouselCache;
import fm.player.catalogue2.models.StarredSeriesCarouselCache;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.common.LocaleHelper;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.FavoritesWrapper;
import fm.player.data.io.models.Series;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DiscoverPresenter {

    /**
     * Receives pills and carousel caches. It is null until setView is called, and every async
     * callback and setFavoritesWrapper check it first, so results that arrive with no view set are
     * dropped.
     */
    DiscoverView mView;
    private Context mContext;
    private Resources mResources;
    private EpisodesPresenter mScreenshotsEpisodesPresenter;
    /**
     * Set only by getSeriesPresenterForRandomFavoriteChannel when the favorites list is non-empty.
     * Otherwise it stays null or keeps the previous pick, and the getter returns it as it is.
     */
    private String mRandomStarredChannelTitle;

    /**
     * Same lifecycle as the title above: set only on a non-empty favorites list, never cleared
     * here.
     */
    private Favorite mRandomFavoriteChannel;

    //used as style for random starred channels carousel, so we can send it to Catalogue 2
    //in order to load correct carousel on Catalogue screen as well.
    private int mStarredChannelCarouselStyle;

    private static final String TAG = DiscoverPresenter.class.getSimpleName();

	/**
	 * The context serves for resources, the files directory and every startActivity call. The
	 * carousel style starts at 0, meaning no popular/trending choice has been made yet.
	 */
	public DiscoverPresenter(Context context) {
        this.mContext = context;
        this.mResources = mContext.getResources();
        this.mStarredChannelCarouselStyle = 0;
    }

    //get all buttons, fillers
    private ArrayList<FrameLayout> getAllDiscoverPills() {
        // Pills are added in a fixed order: popular, trending, topics, videos, countries, news,
        // tech. That gives 5 pills at least and 7 at most, depending on the UI flag and the
        // language. Each call inflates fresh views, so addPills and setFavoritesWrapper never
        // share pill instances.
        ArrayList<FrameLayout> discoverPills = new ArrayList<FrameLayout>();

        FrameLayout pillForPopular = getPillForPopular();
        discoverPills.add(pillForPopular);

        FrameLayout pillForTrending = getPillForTrending();
        discoverPills.add(pillForTrending);

        // The topics pill is added only when ABTesting.newUI returns true, the same flag that
        // decides favorites pills and text sizing.
        if(ABTesting.newUI(mContext)) {
            FrameLayout pillForTopics = getPillForTopics();
            discoverPills.add(pillForTopics);
        }

        /* Video channel pill is shown only for english language */
        if(LocaleHelper.getLanguage().equals("en")) {
            FrameLayout pillForVideos = getPillForVideos();
            discoverPills.add(pillForVideos);
        }

        FrameLayout pillForCountries = getPillForCountries();
        discoverPills.add(pillForCountries);

        FrameLayout pillForNews = getPillForNews();
        discoverPills.add(pillForNews);

        FrameLayout pillForTech = getPillForTech();
        discoverPills.add(pillForTech);

        return discoverPills;
    }

    /**
     * Reads catalogue_sub_channels.json from the files directory and wraps each sub-channel with a
     * null first argument and the default channel style. It returns null when the file is missing
     * or parsing fails before the list exists. If an element fails during the loop, the partly
     * filled list is returned instead.
     */
    private ArrayList<CatalogueChannel> getCatalogueSubchannelsFromCachedJson() {
        ArrayList<CatalogueChannel> subChannelsCatalogue = null;

        File catalogueChannelsSubchannelsCacheFile = new File(mContext.getFilesDir(), "catalogue_sub_channels.json");
        String catalogueChannelsSubchannelsCachePath = null;
        if(catalogueChannelsSubchannelsCacheFile.exists()) {
            catalogueChannelsSubchannelsCachePath = catalogueChannelsSubchannelsCacheFile.getAbsolutePath();
        }

        if (catalogueChannelsSubchannelsCachePath != null) {
            try {
                String catalogueChannelsSubchannelsJson = FileUtils.getStringFromFile(catalogueChannelsSubchannelsCachePath);
                // If the parsed channel has no subChannels list, the size() call below throws, the
                // catch swallows it, and null is returned.
                ArrayList<Channel> subChannels = Channel.fromJson(catalogueChannelsSubchannelsJson).subChannels;

                subChannelsCatalogue = new ArrayList<CatalogueChannel>(subChannels.size());
                for (Channel ch: subChannels) {
                    CatalogueChannel chCat = new CatalogueChannel(null, ch, ChannelPage.newDefaultChannelStyle());
                    subChannelsCatalogue.add(chCat);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return subChannelsCatalogue;
    }

    /**
     * Merges current subscription data from the database into cached series. It edits the list in
     * place and returns that same list. It only sets values: isSubscribed becomes true for ids in
     * the subscribed list, and subscribedChannelsCount is set for ids in the count map. For
     * example, an id present in both with a count of 3 ends up with isSubscribed true and a count
     * of 3.
     */
    private ArrayList<Series> updateCachedSeries(ArrayList<Series> seriesInCache) {
        ArrayList<String> subscribedSeriesIds = QueryHelper.getSubscribedSeriesIds(mContext);
        // Both queries run once per call, so each cache load costs two database reads regardless
        // of list length.
        HashMap<String, Integer> subscribedSeriesWithMultipleSubscriptionCount = QueryHelper.getSubscribedSeriesWithMultipleSubscriptionsCount(mContext);

        for(Series series: seriesInCache) {
            if(subscribedSeriesIds.contains(series.id)) {
                series.isSubscribed = true;
            }
            if(subscribedSeriesWithMultipleSubscriptionCount.containsKey(series.id)) {
                series.subscribedChannelsCount = subscribedSeriesWithMultipleSubscriptionCount.get(series.id);
            }
        }
        return seriesInCache;
    }

    /**
     * Returns null when the wrapper holds no favorites list; an empty list gives an empty pill
     * list. Each pill's click listener captures its own Favorite.
     */
    private ArrayList<FrameLayout> getFavoritesPills(FavoritesWrapper favoritesWrapper) {
        ArrayList<Favorite> favorites = favoritesWrapper.getFavorites();
        if(favorites != null) {

            //shows language codes next to titles, default is no language codes
            boolean showLanguageFlags = false;
            //show if user has channels in more than one language
            if(favoritesWrapper.languagesCount() > 1) {
                showLanguageFlags = true;
            }

            ArrayList<FrameLayout> favoritesViews = new ArrayList<FrameLayout>(favorites.size());
            for (final Favorite favorite: favorites) {
                // Example: title "Tech" with language "en" and more than one language among
                // favorites becomes "Tech [c]EN[c]". setSpanBetweenTokens then styles "EN" with
                // the secondary color at 0.8 size. Without flags the label is "Tech " with a
                // trailing space.
                FrameLayout videoFrameLayout = getPillView(StringUtils.setSpanBetweenTokens(favorite.channel.title() + " " + (showLanguageFlags && favorite.channel.language() != null ? "[c]" + favorite.channel.language().toUpperCase() + "[c]": ""), "[c]",
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.body_text_2_inverse)),
                        new RelativeSizeSpan(0.8f)));;

                videoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads mStarredChannelCarouselStyle at click time, not at pill
                        // creation, so a later carousel pick changes what older pills send.
                        openCatalogueStarredChannel(favorite);
                    }
                });
                favoritesViews.add(videoFrameLayout);
            }
            return favoritesViews;
        }

        return null;
    }

    private FrameLayout getPillForCountries() {
        FrameLayout countriesPill = getPillView(mResources.getString(R.string.discover_countries_button));
        countriesPill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCountriesDialog();
            }
        });
        return countriesPill;
    }

    private FrameLayout getPillForNews() {
        FrameLayout newsPill = getPillView(mResources.getString(R.string.discover_news_button));
        newsPill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsChannel();
            }
        });
        return newsPill;
    }

    /**
     * The popular and trending pills pass their own label string as the screen title, so the
     * opened screen's title matches the pill text.
     */
    private FrameLayout getPillForPopular() {
        final String popularPill = mResources.getString(R.string.catalogue_popular);
        FrameLayout popularPillFrameLayout = getPillView(popularPill);
        popularPillFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPopularChannel(popularPill);
            }
        });
        return popularPillFrameLayout;
    }

    private FrameLayout getPillForTech() {
        FrameLayout techPill = getPillView(mResources.getString(R.string.discover_tech_button));
        techPill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTechChannel();
            }
        });
        return techPill;
    }

    private FrameLayout getPillForTopics() {
        FrameLayout topicsFrameLayout = getPillView(mResources.getString(R.string.search_tab_title_topics));
        topicsFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTopics();
            }
        });
        return topicsFrameLayout;
    }

    private FrameLayout getPillForTrending() {
        final String trendingPill = mResources.getString(R.string.catalogue_trending);
        FrameLayout trendingPillFrameLayout = getPillView(trendingPill);
        trendingPillFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like popular, the trending label is captured as final so the listener can reuse
                // it as the screen title.
                openTrendingChannel(trendingPill);
            }
        });
        return trendingPillFrameLayout;
    }

    private FrameLayout getPillForVideos() {
        FrameLayout videosFrameLayout = getPillView(mResources.getString(R.string.discover_videos_button));
        videosFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoChannel();
            }
        });
        return videosFrameLayout;
    }

    /**
     * Inflates the pill layout with no parent, so it stays detached until the view adds it. The
     * layout must contain a TextView with id normal, because the cast and setText depend on it.
     */
    private FrameLayout getPillView(CharSequence text) {
        FrameLayout videoFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.discover_subchannel_item, null);
        TextView videoTextView = (TextView) videoFrameLayout.findViewById(R.id.normal);

        //old ui uses a fixed text size
        if(!ABTesting.newUI(mContext)) {
            videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        //keep the original letter case
        videoTextView.setAllCaps(false);
        videoTextView.setText(text);
        return videoFrameLayout;
    }

    /**
     * Reads the file that cacheCarouselRelatedSeries writes. It returns null when the file is
     * missing or parsing throws. It does file I/O and database queries, which is why the shown
     * caller runs it inside doInBackground.
     */
    private RelatedSeriesCarouselCache getRelatedSeriesCarouselCache() {
        RelatedSeriesCarouselCache relatedSeriesCarouselCache = null;
        File discoverRelatedSeriesCacheFile = new File(mContext.getFilesDir(), "discover_related_channel_series.json");
        String discoverRelatedSeriesCachePath = null;
        if(discoverRelatedSeriesCacheFile.exists()) {
            discoverRelatedSeriesCachePath = discoverRelatedSeriesCacheFile.getAbsolutePath();

            if (discoverRelatedSeriesCachePath != null) {
                try {
                    String discoverRelatedSeriesCacheJson = FileUtils.getStringFromFile(discoverRelatedSeriesCachePath);
                    relatedSeriesCarouselCache = RelatedSeriesCarouselCache.fromJson(discoverRelatedSeriesCacheJson);
                    // A parsed cache with no series list is returned without the subscription
                    // refresh.
                    if (relatedSeriesCarouselCache.seriesList != null) {
                        //update relatedSeriesCarouselCache with current subscription state
                        relatedSeriesCarouselCache.seriesList = updateCachedSeries(relatedSeriesCarouselCache.seriesList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return relatedSeriesCarouselCache;
    }

    /**
     * Mirrors the related-series loader for discover_starred_channel_series.json, the file written
     * by cacheCarouselStarredSeries.
     */
    private StarredSeriesCarouselCache getStarredSeriesCarouselCache() {
        StarredSeriesCarouselCache starredSeriesCarouselCache = null;
        File discoverStarredSeriesCacheFile = new File(mContext.getFilesDir(), "discover_starred_channel_series.json");
        String discoverStarredSeriesCachePath = null;
        if(discoverStarredSeriesCacheFile.exists()) {
            discoverStarredSeriesCachePath = discoverStarredSeriesCacheFile.getAbsolutePath();

            if (discoverStarredSeriesCachePath != null) {
                try {
                    String discoverStarredSeriesJson = FileUtils.getStringFromFile(discoverStarredSeriesCachePath);
                    starredSeriesCarouselCache = StarredSeriesCarouselCache.fromJson(discoverStarredSeriesJson);
                    if (starredSeriesCarouselCache.seriesList != null) {
                        //update starredSeriesCarouselCache with current subscription state
                        starredSeriesCarouselCache.seriesList = updateCachedSeries(starredSeriesCarouselCache.seriesList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return starredSeriesCarouselCache;
    }

    /**
     * Each open method below follows one pattern: build an Intent with a CatalogueNewActivity
     * factory and start it from mContext.
     */
    private void openCatalogueWithChannel(CatalogueChannel catalogueChannel) {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithChannelAndPrefSelectedCatalogueLanguage(mContext,
                catalogueChannel);
        mContext.startActivity(intent);
    }

    private void openCountriesDialog() {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithCountries(mContext);
        mContext.startActivity(intent);
    }

    private void openNewsChannel() {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithNewsChannel(mContext);
        mContext.startActivity(intent);
    }

    private void openPopularChannel(String title) {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithPopular(mContext, title);
        mContext.startActivity(intent);
    }

    private void openTechChannel() {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithTechChannel(mContext);
        mContext.startActivity(intent);
    }

    private void openTrendingChannel(String title) {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithTrending(mContext, title);
        mContext.startActivity(intent);
    }

    private void openVideoChannel() {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithVideos(mContext);
        mContext.startActivity(intent);
    }

    /**
     * Only the exact string "popular" gives the popular title. Any other value, including
     * "trending", gives the trending title, and null throws.
     */
    private String titlePopularOrTrendingCarousel(String randomCarouselStyle) {
        if(randomCarouselStyle.equals("popular")) {
            return mResources.getString(R.string.catalogue_popular);
        } else {
            return mResources.getString(R.string.catalogue_trending);
        }
    }

    //get subchannels from catalogue cache
    final ArrayList<FrameLayout> getSubChannelsPills() {
        // Returns null when getCatalogueSubchannelsFromCachedJson finds no usable cache; otherwise
        // one pill per sub-channel in cache order. addPills calls it from doInBackground.
        ArrayList<FrameLayout> subChannelsV = null;

        ArrayList<CatalogueChannel> catalogueChannelsSubchannels = getCatalogueSubchannelsFromCachedJson();
        if(catalogueChannelsSubchannels != null) {
            subChannelsV = new ArrayList<FrameLayout>(catalogueChannelsSubchannels.size());
            for(final CatalogueChannel subChannel: catalogueChannelsSubchannels) {
                FrameLayout videoFrameLayout = getPillView(subChannel.channel.title());
                videoFrameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the catalogue on the wrapped sub-channel object built from the
                        // cache, with its default style.
                        openCatalogueWithChannel(subChannel);

                    }
                });
                subChannelsV.add(videoFrameLayout);
            }
        }
        return subChannelsV;
    }

    public void addPills() {
        // The fixed pills are built before the task starts. Only the sub-channel pills depend on
        // the cache file read.
        final ArrayList<FrameLayout> discoverPills = getAllDiscoverPills();

        new ParallelAsyncTask<Void, Void, ArrayList<FrameLayout>>() {

            @Override
            protected ArrayList<FrameLayout> doInBackground(Void... voids) {
                return getSubChannelsPills();
            }

            @Override
            protected void onPostExecute(ArrayList<FrameLayout> subChannels) {
                super.onPostExecute(subChannels);
                if(mView != null) {
                    // subChannels may be null when no cache exists, and it is passed to setPills
                    // unchanged.
                    mView.setPills(discoverPills, subChannels);
                }
            }
        }.execute();
    }

    /**
     * Serializes the cache inside doInBackground and overwrites
     * discover_related_channel_series.json in full, because FileOutputStream truncates without
     * append. Errors are only printed, so a failed write leaves the file missing, partial or as
     * before, and the next getRelatedSeriesCarouselCache reads whatever is there.
     */
    public void cacheCarouselRelatedSeries(final RelatedSeriesCarouselCache relatedSeriesCarouselCache) {
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File discoverRelatedSeriesCacheFile = new File(mContext.getFilesDir(), "discover_related_channel_series.json");
                String discoverFavoritesString = RelatedSeriesCarouselCache.toJson(relatedSeriesCarouselCache);
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(discoverRelatedSeriesCacheFile);
                    // getBytes uses the platform default charset, and the reader in FileUtils must
                    // decode with a matching one.
                    stream.write(discoverFavoritesString.getBytes());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing in finally releases the stream even when write throws; a close
                    // failure is only printed.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same write pattern as cacheCarouselRelatedSeries, targeting the file that
     * getStarredSeriesCarouselCache reads.
     */
    public void cacheCarouselStarredSeries(final StarredSeriesCarouselCache starredSeriesCarouselCache) {
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                File discoverStarredSeriesCacheFile = new File(mContext.getFilesDir(), "discover_starred_channel_series.json");
                String discoverFavoritesString = StarredSeriesCarouselCache.toJson(starredSeriesCarouselCache);
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(discoverStarredSeriesCacheFile);
                    stream.write(discoverFavoritesString.getBytes());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    public Favorite getRandomFavoriteChannel() {
        return mRandomFavoriteChannel;
    }

    public String getRandomStarredChannelTitle() {
        return mRandomStarredChannelTitle;
    }

    //base carousel on interval , last 8 hours, make it same style for 8 hours
    public long getSeedForCarouselCacheInterval() {
        Date date = new Date();
        long seedForCarouselCacheInterval = date.getTime();        //  milliseconds

        // Dividing milliseconds by 3,600,000 gives whole hours since the epoch, which fits in int.
        // For example, 36,000,000 ms gives 10 hours.
        seedForCarouselCacheInterval = (int) (seedForCarouselCacheInterval / (1000*60*60));
        // Dividing by 8 groups hours into 8-hour blocks aligned to the epoch. Hours 8 to 15 all
        // give 1, so 10 hours gives seed 1 and 16 hours gives seed 2.
        seedForCarouselCacheInterval /= 8;

        return seedForCarouselCacheInterval;
    }

    /**
     * Picks one starred channel and a popular or trending style, both from the 8-hour seed. It
     * builds a SeriesPresenter for that channel and records the pick in fields for the getters and
     * for starred-channel clicks. It returns null when there are no favorites.
     */
    public SeriesPresenter getSeriesPresenterForRandomFavoriteChannel(FavoritesWrapper favoritesWrapper) {
        SeriesPresenter seriesPresenter = null;
        Date date = new Date();

        long seedForCarouselCacheInterval = getSeedForCarouselCacheInterval();

        ArrayList<Favorite> favorites = favoritesWrapper.getFavorites();

        // The index comes from NumberUtils with the seed and the range 0 to size, and is then used
        // directly in favorites.get. When favorites is null the index is 0 and never used.
        int randomFavoriteNumber = favorites != null
                ? NumberUtils.getSingleSameRandomNumberFromRange(seedForCarouselCacheInterval, 0, favorites.size())
                : 0;

        // The style draws on the same seed with the range 0 to 2. Any result above zero means
        // popular; zero means trending.
        int whichCarouselStyle = NumberUtils.getSingleSameRandomNumberFromRange(seedForCarouselCacheInterval, 0, 2);
        String randomCarouselStyle;
        if(whichCarouselStyle > 0) {
            randomCarouselStyle = "popular";
        } else {
            randomCarouselStyle = "trending";
        }

        // With no favorites, no presenter is created and the channel fields keep their previous
        // values, but the style below is still updated.
        if(favorites != null && !favorites.isEmpty()) {
            mRandomFavoriteChannel = favorites.get(randomFavoriteNumber);
            seriesPresenter = new SeriesPresenter(mContext, mRandomFavoriteChannel.channel.lookup(), randomCarouselStyle);

            // The presenter gets the short title as its parent title, while the getter exposes the
            // full title.
            seriesPresenter.setParentChannelTitle(mRandomFavoriteChannel.channel.shortTitle());

            mRandomStarredChannelTitle = mRandomFavoriteChannel.channel.title();
        }

        // Encodes the style for CatalogueNewActivity: 1 for popular, 2 for trending. Since
        // randomCarouselStyle is always one of these two strings, after this call the field is
        // never 0.
        if(randomCarouselStyle.equals("popular")) {
            mStarredChannelCarouselStyle = 1;
        } else if(randomCarouselStyle.equals("trending")) {
            mStarredChannelCarouselStyle = 2;
        }

        return seriesPresenter;
    }

    /**
     * Returns null when the device is offline, so callers must handle a missing presenter.
     */
    public SeriesPresenter getSeriesPresenterForRelatedSeries(String seriesFm) {
        SeriesPresenter seriesPresenter = null;
        if(DeviceAndNetworkUtils.isOnline(mContext)) {
            seriesPresenter = SeriesPresenter.newRelatedSeriesPresenter(mContext, seriesFm);
        }
        return seriesPresenter;
    }

    /**
     * Loads the starred carousel cache in doInBackground and passes the result to the view in
     * onPostExecute, including null when no readable cache exists.
     */
    public void initFavoritesLoaderIfAppropriate() {
        new ParallelAsyncTask<Void, Void, StarredSeriesCarouselCache>() {
            @Override
            protected StarredSeriesCarouselCache doInBackground(Void... voids) {
                return getStarredSeriesCarouselCache();
            }

            @Override
            protected void onPostExecute(StarredSeriesCarouselCache starredSeriesCarouselCache) {
                super.onPostExecute(starredSeriesCarouselCache);
                if(mView != null) {
                    mView.setStarredSeriesCarouselCache(starredSeriesCarouselCache);
                }
            }
        }.execute();
    }

    /**
     * Same flow as initFavoritesLoaderIfAppropriate, but for the related-series cache and
     * setRelatedSeriesCarouselCache.
     */
    public void initHistoryLoaderIfAppropriate() {
        new ParallelAsyncTask<Void, Void, RelatedSeriesCarouselCache>() {
            @Override
            protected RelatedSeriesCarouselCache doInBackground(Void... voids) {
                return getRelatedSeriesCarouselCache();
            }

            @Override
            protected void onPostExecute(RelatedSeriesCarouselCache relatedSeriesCarouselCache) {
                super.onPostExecute(relatedSeriesCarouselCache);
                if (mView != null) {
                    mView.setRelatedSeriesCarouselCache(relatedSeriesCarouselCache);
                }
            }
        }.execute();
    }

    public void onPause() {
        // Forwards only after setupLatestEpisodesFromCatalogueViewAndroidSavvy has created the
        // episodes presenter; before that it does nothing. onResume below follows the same rule.
        if(mScreenshotsEpisodesPresenter != null) {
            mScreenshotsEpisodesPresenter.onPause();
        }
    }

	public void onResume() {
        if(mScreenshotsEpisodesPresenter != null) {
            mScreenshotsEpisodesPresenter.onResume();
        }
	}

    public void openCatalogue() {
        Intent intent = CatalogueNewActivity.createIntentOpenCatalogue(mContext);
        mContext.startActivity(intent);
    }

    /**
     * Passes the channel's lookup, title and id along with the current carousel style, which is 0
     * until getSeriesPresenterForRandomFavoriteChannel has run.
     */
    public void openCatalogueStarredChannel(Favorite favorite) {
        Intent intent = CatalogueNewActivity.createIntentOpenStarredChannel(mContext,
                favorite.channel.lookup(),
                favorite.channel.title(),
                favorite.channel.id,
                mStarredChannelCarouselStyle);
        mContext.startActivity(intent);
    }

    public void openRelatedSeriesChannel(String seriesFm, String seriesTitle) {
        // Phrase fills the title key in the catalogue_series_similar_to string resource, and the
        // formatted result becomes the screen title.
        CharSequence titleFormatted = Phrase.from(mContext, R.string.catalogue_series_similar_to)
                .put("title", seriesTitle)
                .format();

        Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithRelatedSeries(mContext,
                seriesFm, titleFormatted.toString(), 1);
        mContext.startActivity(intent);
    }

    public void openSearch() {
        Intent intent = SearchActivity.newInstance(mContext, true);
        mContext.startActivity(intent);
    }

    public void openTopics() {
        Intent intent = CatalogueNewActivity.createIntentOpenTopics(mContext);
        mContext.startActivity(intent);
    }

    /**
     * Replaces the pill row with fresh fixed pills plus one pill per favorite, in place of
     * sub-channel pills. Unlike addPills, it builds all pills on the calling thread. In the old
     * UI, or with no view, nothing happens.
     */
    public void setFavoritesWrapper(FavoritesWrapper favoritesWrapper) {
        //show favorites only in new ui
        if(ABTesting.newUI(mContext) && mView != null) {
            mView.setPills(getAllDiscoverPills(), getFavoritesPills(favoritesWrapper));
        }
    }

    /**
     * Passing null stops later async results and favorites updates from reaching any view.
     */
    public void setView(DiscoverView view) {
        this.mView = view;
    }

    /**
     * Creates the latest-episodes presenter and links it to the list view in both directions, then
     * stores it so onPause and onResume can forward to it. It uses the context parameter rather
     * than mContext.
     */
    public void setupLatestEpisodesFromCatalogueViewAndroidSavvy(EpisodesListView view, Context context) {
        mScreenshotsEpisodesPresenter = EpisodesPresenter.newLatestEpisodesPresenter(context, "https://podcasts.example/en/featured/topics.json");
        mScreenshotsEpisodesPresenter.setView(view);
        view.setPresenter(mScreenshotsEpisodesPresenter);

        String prefLang = LocaleHelper.getLanguage();
        // A non-empty preferred language goes to changeLanguage with null as its first argument;
        // an empty one falls back to refreshItems.
        if(!prefLang.isEmpty()) {
            mScreenshotsEpisodesPresenter.changeLanguage(null, prefLang);
        } else {
            mScreenshotsEpisodesPresenter.refreshItems();
        }
    }

}
