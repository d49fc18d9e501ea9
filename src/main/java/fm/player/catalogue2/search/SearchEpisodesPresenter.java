/*
 * Loads one page of episodes for a search channel. When the first call returns null or zero
 * episodes, it retries once with the lookup's language set to "mu" and returns that result, which
 * may still be null. The language and tag arguments are not used here.
 */
package fm.player.catalogue2.search;

import android.content.Context;

import fm.player.catalogue2.EpisodesPresenter;
import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Channel;

public class SearchEpisodesPresenter extends EpisodesPresenter {

    private boolean mAutoComplete;

    /**
     * Leaves mAutoComplete false, so requests from this instance are never autocomplete searches.
     */
    public SearchEpisodesPresenter(Context context, String language, String slug) {
        super(context, language, slug);
    }

    public SearchEpisodesPresenter(Context context, String language, String slug, boolean autocomplete) {
        super(context, language, slug);
        mAutoComplete = autocomplete;
    }

    @Override
    public Channel getChannelForEpisodes(Context context, String lookup, final String language, final int page, String tag) {
        PlayerFmApiImpl impl = new PlayerFmApiImpl(context);
        Channel c = impl.getSearchCatalogueEpisodes(lookup, mAutoComplete, page);
        // The retry reuses the same page number, so an empty page 2 is retried as page 2 of the
        // "mu" results.
        if (c == null || c.episodesCount() == 0) {
            lookup = ChannelUtils.updateLookupWithLanguage(lookup, "mu");
            c = impl.getSearchCatalogueEpisodes(lookup, mAutoComplete, page);
            return c;
        }
        return c;
    }

}
