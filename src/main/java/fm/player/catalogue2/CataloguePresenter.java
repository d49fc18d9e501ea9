/*
 * Drives the catalogue screen. It builds CatalogueChannel models for topic, video, tech, news and
 * related-series feeds, and wraps each one in a ChannelPage holding episodes, popular series,
 * trending series, channel and optional subscribed-to presenters. That page is pushed onto
 * CatalogueNavigation. Back and up pop that stack, pause the page that was left and reattach the
 * ChannelView to the page now on top. The attached ChannelView and the navigation stack are the
 * shared state; setView must come first, because setCurrentPageViews does nothing while the view
 * is null.
 */
package fm.player.catalogue2;

import android.content.Context;

import fm.player.R;
import fm.player.catalogue2.search.SearchCataloguePresenter;
import fm.player.catalogue2.search.SubscribedToPresenter;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.RestApiUrls;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Filter;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

/**
 * Catalogue presenter
 */
public class CataloguePresenter {

    private static final String TAG = "CataloguePresenter";

    // views
    private ChannelView mChannelView;

    // Context
    private Context mContext;

    // model
    private CatalogueNavigation mNavigation;
    /**
     * Set by initVideoCatalogue and setShowOnlyVideo; reported by isShowOnlyVideo and used by
     * setShowOnlyVideo to choose between the video feed and the topics feed.
     */
    private boolean mShowOnlyVideo;

    /**
     * Remembered from initCatalogue so setShowOnlyVideo can rebuild the same topics channel;
     * mLookup and mTitle fall back to the root topics feed when never set.
     */
    private String mChannelId;
    private String mLookup;
    private String mTitle;

    public CataloguePresenter(CatalogueNavigation navigation, Context context) {
        mNavigation = navigation;
        mContext = context;
    }

    // ------------------------------------------------------------------------------------
    // Views
    // ------------------------------------------------------------------------------------

    public void setView(ChannelView view) {
        mChannelView = view;
    }

    public void removeView() {
        mChannelView = null;
    }

    // ------------------------------------------------------------------------------------
    // Interaction
    // ------------------------------------------------------------------------------------

    public boolean back() {
        return backOrUp(mNavigation.back());
    }

    /**
     * Goes through the same backOrUp tail as back, so the page left is paused and the new top page
     * is reattached.
     */
    public boolean up() {
        return backOrUp(mNavigation.up());
    }

    public boolean toParentFromLeaf() {
        return backOrUp(mNavigation.up());
    }

    /**
     * The page passed in is the one navigation just left, so its views are detached and it is
     * paused before the new top page gets views for its own style. Returns false when no page
     * remains on the stack.
     */
    private boolean backOrUp(ChannelPage page) {
        if (page != null) {
            page.removeViews();
            page.onPause();
        }

        if (currentPage() != null) {
            setCurrentPageViews(currentPage().getChannelStyle());
            return true;
        }
        return false;
    }

    /**
     * selectedLanguageCode is dereferenced, so it must not be null. Does nothing when no page is
     * open. For example, a channel in "fr" with "fr" selected is left alone, while selecting "de"
     * reloads it.
     */
    public void changeLanguage(String selectedLanguageCode) {
        // We have page already opened that we want to translate
        if (currentPage() != null) {
            // Reload page only if language is changed or if we changing language on fallback option
            if (!selectedLanguageCode.equals(currentPage().getChannel().channel.language())
                    || currentPage().getChannel().channel.language() == null) {
                currentPage().changeLanguage(selectedLanguageCode);
            }
        }
    }

    /**
     * Reattaches views using the current page's stored style; this pairs with onPause below, which
     * detaches the views and pauses the page.
     */
    public void onResume() {
        if (currentPage() != null) {
            setCurrentPageViews(currentPage().getChannelStyle());
        }
    }

    public void onPause() {
        if (currentPage() != null) {
            currentPage().removeViews();
            currentPage().onPause();
        }
    }

    /**
     * Call these two only while a page is open, because currentPage() is dereferenced directly.
     */
    public void starExploredChannel() {
        currentPage().starExploredChannel();
    }

    public void unstarChannel() {
        currentPage().unstarChannel();
    }

    /**
     * Builds a plain channel model from the given values; only the root English topics lookup also
     * gets the topics slug, one sub-channel and a language filter.
     */
    private CatalogueChannel initTopicsChannel(String channelId, String lookup, String title, boolean isFavorite) {
        Channel viewTopics = new Channel();
        viewTopics.id = channelId;
        viewTopics.title = title;
        viewTopics.lookup = lookup;
        viewTopics.latestLookup = lookup;
        viewTopics.isFavorite = isFavorite;

        // This is an exact string match, so any other lookup, including an already localized one,
        // skips the block.
        if (lookup.equals("https://podcasts.example/en/featured/topics.json")) {
            viewTopics.slug = "topics";
            viewTopics.numberOfSubChannels = 1;

            // Set proper lookup
            String selectedLanguageCode = PrefUtils.getCatalogueLanguageSelected(mContext);
            if (selectedLanguageCode == null) {
                selectedLanguageCode = LocaleHelper.getLanguage();
            }
            // Unlike createVideoChannel, an unsupported device language makes even an explicit
            // selection be ignored: the filter uses "en" and the lookup is unchanged. When the
            // language is supported, the first "/en/" becomes the selected or device language,
            // e.g. "de" gives "/de/".
            Filter f;
            if (LanguagesHelper.isCurrentLanguageSupported()) {
                lookup = lookup.replaceFirst("/en/",
                        "/" + selectedLanguageCode + "/");
                f = new Filter(selectedLanguageCode, title, lookup);
            } else {
                // Target language is not supported, go in English
                f = new Filter("en", title, lookup);
            }

            // Only the filter carries the localized lookup; viewTopics.lookup and latestLookup
            // were set earlier and keep the value passed in.
            viewTopics.filter = f;
        }

        return new CatalogueChannel(null, viewTopics, ChannelPage.newDefaultChannelStyle());
    }

    /**
     * Stores the arguments for later rebuilds, then pushes the first page. The episodes and series
     * presenters use the lookup as passed, while the channel presenter gets the model from
     * initTopicsChannel.
     */
    public void initCatalogue(Context context, String channelId, String lookup, String title, boolean isFavorite, ChannelPage.ChannelStyle channelStyle) {
        mChannelId = channelId;
        mLookup = lookup;
        mTitle = title;

        CatalogueChannel channel = initTopicsChannel(channelId, lookup, title, isFavorite);
        mNavigation.nextPage(new ChannelPage(
                getNewLatestEpisodesPresenter(context, lookup),
                getNewPopularSeriesPresenter(context, lookup),
                getNewTrendingSeriesPresenter(context, lookup),
                getNewChannelPresenter(context, channel),
                channelStyle));
    }

    /**
     * Builds a channel whose lookup and latestLookup both point at the related-to API URL that
     * RestApiUrls gives for the slug.
     */
    private CatalogueChannel createRelatedSeriesChannel(Context context, String seriesSlug) {
        Channel channel = new Channel();
        channel.lookup = RestApiUrls.getRelatedToApiUrl(seriesSlug);
        channel.latestLookup = channel.lookup;
        channel.slug = seriesSlug;
        return new CatalogueChannel(null, channel, ChannelPage.newDefaultChannelStyle());
    }

    public void initRelatedSeriesCatalogue(Context context, String seriesSlug, ChannelPage.ChannelStyle channelStyle) {
        CatalogueChannel channel = createRelatedSeriesChannel(context, seriesSlug);
        // Both carousel slots receive a related-series presenter for the slug, while latest
        // episodes use the channel's related-to lookup.
        mNavigation.nextPage(new ChannelPage(
                getNewLatestEpisodesPresenter(context, channel.channel.lookup()),
                SeriesPresenter.newRelatedSeriesPresenter(context, seriesSlug),
                SeriesPresenter.newRelatedSeriesPresenter(context, seriesSlug),
                getNewChannelPresenter(context, channel),
                channelStyle));
    }

    /**
     * This swaps the first "/en/" for the selected language, or for the device language only when
     * it is supported. lookup, latestLookup and the filter then all share the localized URL. For
     * example, with "fr" selected the URL becomes ".../fr/video/topics.json".
     */
    private CatalogueChannel createVideoChannel() {
        Channel viewTopics = new Channel();
        viewTopics.title = "Video";
        viewTopics.lookup = "https://podcasts.example/en/video/topics.json";
        viewTopics.isFavorite = false;
        viewTopics.slug = "topics";

        String selectedLanguageCode = PrefUtils.getCatalogueLanguageSelected(mContext);
        if (selectedLanguageCode == null) {
            selectedLanguageCode = LanguagesHelper.isCurrentLanguageSupported() ? LocaleHelper.getLanguage() : "en";
        }
        viewTopics.lookup = viewTopics.lookup.replaceFirst("/en/",
                "/" + selectedLanguageCode + "/");
        Filter f = new Filter(selectedLanguageCode, viewTopics.title, viewTopics.lookup);
        viewTopics.filter = f;
        viewTopics.latestLookup = viewTopics.lookup;

        return new CatalogueChannel(null, viewTopics, ChannelPage.newDefaultChannelStyle());
    }

    /**
     * Applies the same localization as createVideoChannel to the tech feed; createNewsChannel
     * below repeats it for news.
     */
    private CatalogueChannel createTechChannel() {
        Channel viewTopics = new Channel();
        viewTopics.title = "Tech";
        viewTopics.lookup = "https://podcasts.example/en/featured/tech.json";
        viewTopics.isFavorite = false;
        viewTopics.slug = "topics";

        String selectedLanguageCode = PrefUtils.getCatalogueLanguageSelected(mContext);
        if (selectedLanguageCode == null) {
            selectedLanguageCode = LanguagesHelper.isCurrentLanguageSupported() ? LocaleHelper.getLanguage() : "en";
        }
        viewTopics.lookup = viewTopics.lookup.replaceFirst("/en/",
                "/" + selectedLanguageCode + "/");
        Filter f = new Filter(selectedLanguageCode, viewTopics.title, viewTopics.lookup);
        viewTopics.filter = f;
        viewTopics.latestLookup = viewTopics.lookup;

        return new CatalogueChannel(null, viewTopics, ChannelPage.newDefaultChannelStyle());
    }

    private CatalogueChannel createNewsChannel() {
        Channel viewTopics = new Channel();
        viewTopics.title = "News";
        viewTopics.lookup = "https://podcasts.example/en/featured/news.json";
        viewTopics.isFavorite = false;
        viewTopics.slug = "topics";

        String selectedLanguageCode = PrefUtils.getCatalogueLanguageSelected(mContext);
        if (selectedLanguageCode == null) {
            selectedLanguageCode = LanguagesHelper.isCurrentLanguageSupported() ? LocaleHelper.getLanguage() : "en";
        }
        viewTopics.lookup = viewTopics.lookup.replaceFirst("/en/",
                "/" + selectedLanguageCode + "/");
        Filter f = new Filter(selectedLanguageCode, viewTopics.title, viewTopics.lookup);
        viewTopics.filter = f;
        viewTopics.latestLookup = viewTopics.lookup;

        return new CatalogueChannel(null, viewTopics, ChannelPage.newDefaultChannelStyle());
    }

    /**
     * Also turns on video-only mode, which isShowOnlyVideo then reports; initTechCatalogue and
     * initNewsCatalogue leave the flag as it was.
     */
    public void initVideoCatalogue(Context context, ChannelPage.ChannelStyle channelStyle) {
        mShowOnlyVideo = true;

        CatalogueChannel channel = createVideoChannel();
        mNavigation.nextPage(new ChannelPage(
                getNewLatestEpisodesPresenter(context, channel.channel.lookup()),
                getNewPopularSeriesPresenter(context, channel.channel.lookup()),
                getNewTrendingSeriesPresenter(context, channel.channel.lookup()),
                getNewChannelPresenter(context, channel),
                channelStyle));
    }

    public void initTechCatalogue(Context context, ChannelPage.ChannelStyle channelStyle) {
        CatalogueChannel channel = createTechChannel();
        mNavigation.nextPage(new ChannelPage(
                getNewLatestEpisodesPresenter(context, channel.channel.lookup()),
                getNewPopularSeriesPresenter(context, channel.channel.lookup()),
                getNewTrendingSeriesPresenter(context, channel.channel.lookup()),
                getNewChannelPresenter(context, channel),
                channelStyle));
    }

    public void initNewsCatalogue(Context context, ChannelPage.ChannelStyle channelStyle) {
        CatalogueChannel channel = createNewsChannel();
        mNavigation.nextPage(new ChannelPage(
                getNewLatestEpisodesPresenter(context, channel.channel.lookup()),
                getNewPopularSeriesPresenter(context, channel.channel.lookup()),
                getNewTrendingSeriesPresenter(context, channel.channel.lookup()),
                getNewChannelPresenter(context, channel),
                channelStyle));
    }


    /**
     * Goes through openChannel so the page currently on top is paused before the localized video
     * page is pushed with the default style.
     */
    public void openVideoCatalogue(Context context) {
        CatalogueChannel channel = createVideoChannel();
        openChannel(context, channel, ChannelPage.newDefaultChannelStyle());
    }

    public void openChannel(Context context, CatalogueChannel catalogueChannel, ChannelPage.ChannelStyle channelStyle) {
        openChannel(context, catalogueChannel, channelStyle, null);
    }

    /**
     * channelStyle must not be null, since its style number is read below. The three-argument
     * overload passes a null subscribedTo.
     */
    public void openChannel(Context context, CatalogueChannel catalogueChannel, ChannelPage.ChannelStyle channelStyle,
                           String subscribedTo) {

        // The page being covered is paused first; if its presenters are reused below,
        // setCurrentPageViews at the end resumes them in the new page.
        if (currentPage() != null) {
            currentPage().removeViews();
            currentPage().onPause();
        }

        // The lookup falls back from lookup() to latestLookup and then to a featured path built
        // from the channel id; for example, id 42 ends in featured/42.json.
        String lookup = catalogueChannel.channel.lookup();
        if (lookup == null) {
            lookup = catalogueChannel.channel.latestLookup;
        }
        if (lookup == null) {
            lookup = "https://podcasts.example/featured/" + catalogueChannel.channel.id + ".json";
        }

        EpisodesPresenter episodesPresenter = null;
        SeriesPresenter popularSeriesPresenter = null;
        SeriesPresenter trendingSeriesPresenter = null;
        ChannelPresenter channelPresenter = null;

        SubscribedToPresenter subscribedToPresenter = null;

        // if returning to the same channel, reuse its already loaded presenters so we do not have to
        // reload them again
        ChannelPage currentPage = currentPage();
        // styles 6 and 7 show the subscribed-to list
        boolean isSubscribed = channelStyle.style == 6 || channelStyle.style == 7;
        // Reuse needs a non-null current id equal to the new channel's id. A channel with a null
        // id therefore always gets fresh presenters.
        if (currentPage != null && currentPage.getChannel() != null && currentPage.getChannel().channel.id != null &&
                currentPage.getChannel().channel.id.equals(catalogueChannel.channel.id)) {

            episodesPresenter = currentPage.getEpisodesPresenter();
            popularSeriesPresenter = currentPage.getPopularSeriesPresenter();
            trendingSeriesPresenter = currentPage.getTrendingSeriesPresenter();
            channelPresenter = currentPage.getChannelPresenter();

            // The subscribed-to presenter is carried over only when the new style shows that list.
            if (isSubscribed) {
                subscribedToPresenter = currentPage.getSubscribedToPresenter();
            }
        }

        // Only freshly built presenters receive the channel's fallback language; reused ones keep
        // whatever they already had.
        if (episodesPresenter == null) {
            episodesPresenter = getNewLatestEpisodesPresenter(context, lookup);
            if (episodesPresenter != null) episodesPresenter.setFallbackLanguage(catalogueChannel.fallbackLanguage);
        }

        if (popularSeriesPresenter == null) {
            popularSeriesPresenter = getNewPopularSeriesPresenter(context, lookup);
            if (popularSeriesPresenter != null)
                popularSeriesPresenter.setFallbackLanguage(catalogueChannel.fallbackLanguage);
        }

        if (trendingSeriesPresenter == null) {
            trendingSeriesPresenter = getNewTrendingSeriesPresenter(context, lookup);
            if (trendingSeriesPresenter != null)
                trendingSeriesPresenter.setFallbackLanguage(catalogueChannel.fallbackLanguage);
        }

        // With a style that is not subscribed this stays null, and the page is built without a
        // subscribed-to list.
        if (subscribedToPresenter == null && isSubscribed) {
            subscribedToPresenter = getNewSubscribedToPresenter(context, subscribedTo);
        }

        if (channelPresenter == null) {
            channelPresenter = getNewChannelPresenter(context, catalogueChannel);
        }

        // A new page is pushed even when presenters were reused, so two stacked pages can share
        // the same presenter objects.
        mNavigation.nextPage(new ChannelPage(
                episodesPresenter,
                popularSeriesPresenter,
                trendingSeriesPresenter,
                channelPresenter,
                subscribedToPresenter,
                channelStyle
        ));

        // Views are attached with the requested style, not with any style stored on an earlier
        // page.
        if (currentPage() != null) {
            setCurrentPageViews(channelStyle);
        }
    }

    public void setShowOnlyVideo(Context context, boolean showOnlyVideo) {
        mShowOnlyVideo = showOnlyVideo;

        // Set home fresh, so we remove possible channel that have been opened before
        if (currentPage() != null) {
            currentPage().removeViews();
            currentPage().onPause();
        }
        // backOrUp treats up() as returning the page being left, so this empty loop pops until
        // navigation returns null. Only the top page was paused above.
        while (mNavigation.up() != null) {
        }

        if (mShowOnlyVideo) {
            openVideoCatalogue(context);
        } else {
            // Without an earlier initCatalogue, the root topics feed and the catalogue title
            // string are used.
            if (mLookup == null) {
                mLookup = "https://podcasts.example/en/featured/topics.json"; // Load some example root topics
                mTitle = context.getString(R.string.catalogue_title);
            }

            // isFavorite is always false on this rebuild, whatever initCatalogue was given.
            CatalogueChannel channel = initTopicsChannel(mChannelId, mLookup, mTitle, false);
            openChannel(context, channel, ChannelPage.newDefaultChannelStyle());
        }
    }

    public boolean isShowOnlyVideo() {
        return mShowOnlyVideo;
    }

    /**
     * Does nothing without both an open page and an attached ChannelView. Otherwise it chooses
     * which child views to hand the page, records the style on the view and then starts the page.
     */
    public void setCurrentPageViews(ChannelPage.ChannelStyle style) {
        ChannelPage currentPage = currentPage();
        if (currentPage == null || mChannelView == null) {
            return;
        }

        if (style != null) {
            // styles 6 and 7 show the subscribed-to list
            boolean isSubscribed = style.style == 6 || style.style == 7;
            if (isSubscribed) {
                // If we are opening subscriptions view, latest episodes and therefore
                // infinite scrolling should be still displayed, but popular and trending ones should not
                currentPage.setViews(mChannelView, mChannelView.getEpisodesSeriesTopicsListView(),
                        null, null);
                currentPage.setSubscribedToView(null, mChannelView.getEpisodesSeriesTopicsListView());

            } else {
                // Carousels are attached only when all three flags are set; any other mix shows
                // just the episodes list.
                if (style.showPopularCarousel && style.showTrendingCarousel && style.showLatestEpisodesList) {
                    currentPage.setViews(mChannelView, mChannelView.getEpisodesSeriesTopicsListView(),
                            mChannelView.getPopularCarouselSeriesView(), mChannelView.getTrendingCarouselSeriesView());
                } else {
                    currentPage.setViews(mChannelView, mChannelView.getEpisodesSeriesTopicsListView(),
                            null, null);
                }
            }

            mChannelView.setChannelStyle(style);
        } else {
            // A null style attaches only the list and leaves the view's current style unchanged.
            currentPage.setViews(mChannelView, mChannelView.getEpisodesSeriesTopicsListView(),
                    null, null);
        }

        // When searching with multiple pages, load next page in current view
        if (!mNavigation.isSinglePage() && CataloguePresenter.this instanceof SearchCataloguePresenter) {
            Alog.v(TAG, "setCurrentPageViews: multiplePages loadNextPage");
            currentPage.loadNextPage();
        } else {
            Alog.v(TAG, "setCurrentPageViews: singlePage onResume");
            currentPage.onResume();
        }
    }

    // ------------------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------------------

    public ChannelPresenter getNewChannelPresenter(Context context, CatalogueChannel channel) {
        return new ChannelPresenter(context, channel);
    }

    /**
     * Each current* getter asks navigation for the top page on every call; nothing is cached here.
     */
    public ChannelPage currentPage() {
        return mNavigation.currentPage();
    }

    public ChannelPresenter getCurrentChannelPresenter() {
        ChannelPage currentPage = currentPage();
        if (currentPage != null) {
            return currentPage.getChannelPresenter();
        }
        return null;
    }

    /**
     * Call only while a page is open; unlike getChannel below, the page is dereferenced without a
     * null check.
     */
    public String getChannelTitle() {
        return currentPage().getChannel().channel.title();
    }

    public Channel getChannel() {
        if (currentPage() != null) {
            return currentPage().getChannel().channel;
        }
        return null;
    }

    public SeriesPresenter getCurrentSeriesPresenterTrending() {
        ChannelPage currentPage = currentPage();
        if (currentPage != null) {
            return currentPage.getTrendingSeriesPresenter();
        }
        return null;
    }

    public SeriesPresenter getCurrentSeriesPresenterPopular() {
        ChannelPage currentPage = currentPage();
        if (currentPage != null) {
            return currentPage.getPopularSeriesPresenter();
        }
        return null;
    }

    public EpisodesPresenter getCurrentEpisodesPresenterLatest() {
        ChannelPage currentPage = currentPage();
        if (currentPage != null) {
            return currentPage.getEpisodesPresenter();
        }
        return null;
    }

    /**
     * These factories are public, and most pages built here get their presenters through them, so
     * a subclass can change what those pages load.
     */
    public SeriesPresenter getNewTrendingSeriesPresenter(Context context, String lookup) {
        return SeriesPresenter.newTrendingSeriesPresenter(context, lookup);
    }

    public SeriesPresenter getNewPopularSeriesPresenter(Context context, String lookup) {
        return SeriesPresenter.newPopularSeriesPresenter(context, lookup);
    }

    public EpisodesPresenter getNewLatestEpisodesPresenter(Context context, String lookup) {
        return EpisodesPresenter.newLatestEpisodesPresenter(context, lookup);
    }

    public SubscribedToPresenter getNewSubscribedToPresenter(Context context, String subscribedTo) {
        return new SubscribedToPresenter(context, subscribedTo);
    }

    /**
     * Builds the root topics channel with a null id, so openChannel never reuses presenters for
     * it; a non-null style replaces the default one.
     */
    public CatalogueChannel getRootCatalogueChannel(Context context, ChannelPage.ChannelStyle channelStyle) {
        CatalogueChannel channel = initTopicsChannel(null, "https://podcasts.example/en/featured/topics.json", context.getString(R.string.catalogue_title), false);
        if (channelStyle != null) {
            channel.channelStyle = channelStyle;
        }
        return channel;
    }

}
