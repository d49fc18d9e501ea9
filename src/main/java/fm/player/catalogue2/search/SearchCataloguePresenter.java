/*
 * Specializes the catalogue presenter for search. openSearchChannel resolves a language, builds a
 * synthetic channel whose id and slug are the raw query and whose lookups point at the search URL,
 * then opens it in search style. The factory overrides return search-specific presenters that copy
 * mAutoComplete at construction, so setAutoComplete must be called before they are created to take
 * effect. Trending series are not offered for search.
 */
package fm.player.catalogue2.search;

import android.content.Context;

import fm.player.catalogue2.CatalogueChannel;
import fm.player.catalogue2.CatalogueNavigation;
import fm.player.catalogue2.CataloguePresenter;
import fm.player.catalogue2.ChannelPage;
import fm.player.catalogue2.ChannelPresenter;
import fm.player.catalogue2.EpisodesPresenter;
import fm.player.catalogue2.SeriesPresenter;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.RestApiUrls;
import fm.player.data.io.models.Channel;
import fm.player.utils.PrefUtils;

public class SearchCataloguePresenter extends CataloguePresenter {
    private static final String TAG = "SearchCataloguePresente";

    /**
     * Copied into each presenter when it is created; changing it later does not affect presenters
     * that already exist. openSearchChannel does not set it, since its autocomplete argument goes
     * onto the channel instead.
     */
    private boolean mAutoComplete;

    public SearchCataloguePresenter(CatalogueNavigation navi, Context context) {
        super(navi, context);
    }

    public boolean openSearchChannel(Context context, String query, boolean autocomplete) {
        // Language is taken from the saved search language, then the current locale (lowercased)
        // if that language is supported, otherwise "mu".
        String languageCode = PrefUtils.getSearchLanguageSelected(context);
        if (languageCode == null) {
            if (LanguagesHelper.isCurrentLanguageSupported()) {
                languageCode = LocaleHelper.getLanguage().toLowerCase();
            } else {
                languageCode = "mu";
            }
        }
        // When a page is already open, its channel's filter language replaces whatever was
        // resolved above, even when it is null. For example, a saved "de" with an open page
        // filtered to "fr" gives "fr", and an open page with no filter gives null, which then
        // becomes "mu".
        if (currentPage() != null) {
            CatalogueChannel channeltemp = currentPage().getChannel();
            languageCode = channeltemp.channel != null &&
                    channeltemp.channel.filter != null ? channeltemp.channel.filter.language : null;
        }

        if (languageCode == null) {
            languageCode = "mu";
        }
        CatalogueChannel channel = getSearchChannel(context, languageCode, query, autocomplete);
        CatalogueChannel originalChannel = null;
        if (currentPage() != null) {
            originalChannel = currentPage().getChannel();
        }
        // The query is passed along with the search style; the method always returns true.
        openChannel(context, channel, ChannelPage.newSearchStyle(context), query);

        return true;
    }

    @Override
    public SeriesPresenter getNewTrendingSeriesPresenter(Context context, String language) {
        // We don't support trending series for search channel.
        return null;
    }

    @Override
    public SeriesPresenter getNewPopularSeriesPresenter(Context context, String language) {
        // An empty slug is passed because the search lookup, not a slug, identifies the results.
        return new SearchSeriesPresenter(context, language, "", mAutoComplete);
    }

    @Override
    public EpisodesPresenter getNewLatestEpisodesPresenter(Context context, String language) {
        return new SearchEpisodesPresenter(context, language, "", mAutoComplete);
    }

    @Override
    public ChannelPresenter getNewChannelPresenter(Context context, CatalogueChannel channel) {
        return new SearchChannelPresenter(context, channel, mAutoComplete);
    }

    public void setAutoComplete(boolean autocomplete) {
        mAutoComplete = autocomplete;
    }

    /**
     * Both lookup and latestLookup get the same search URL, so either one fetches the same
     * results. The parent is null because the channel exists only for this search.
     */
    private CatalogueChannel getSearchChannel(Context context, String language, String query, boolean autocomplete) {
        Channel channel = new Channel();
        channel.id = query;
        channel.slug = query;
        channel.lookup = RestApiUrls.getSearchChannelsUrl(language, query);
        channel.latestLookup = channel.lookup;

        CatalogueChannel wrapChannel = new CatalogueChannel(null, channel, ChannelPage.newSearchStyle(context));
        wrapChannel.searchQuery = query;
        wrapChannel.searchAutocomplete = autocomplete;
        return wrapChannel;
    }
}
