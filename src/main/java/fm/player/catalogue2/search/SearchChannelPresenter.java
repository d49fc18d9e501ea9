/*
 * Loads the subchannels of a search channel through the API, passing the autocomplete flag given
 * at construction. When the first call returns null or no subchannels, it retries once with the
 * lookup's language switched to "mu". The retry result is returned unchecked, so it may still be
 * null or empty.
 */
package fm.player.catalogue2.search;

import android.content.Context;

import fm.player.catalogue2.CatalogueChannel;
import fm.player.catalogue2.ChannelPresenter;
import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Channel;
import fm.player.utils.Alog;

public class SearchChannelPresenter extends ChannelPresenter {
    private static final String TAG = "SearchChannelPresenter";

    private boolean mAutoComplete;


    public SearchChannelPresenter(Context context, CatalogueChannel channel, boolean autocomplete) {
        super(context, channel);
        mAutoComplete = autocomplete;
    }

    @Override
    public Channel getChannelForSubchannels(Context context, String lookup) {
        PlayerFmApiImpl impl = new PlayerFmApiImpl(context);

        Alog.v(TAG, "call url" + lookup);
        // The autocomplete flag travels with both the first call and the retry.
        Channel c = impl.getSearchCatalogueSubchannels(lookup, mAutoComplete);
        if (c == null || c.subChannels == null || c.subChannels.size() == 0) {
            // retry with the multilingual lookup
            lookup = ChannelUtils.updateLookupWithLanguage(lookup, "mu");

            c = impl.getSearchCatalogueSubchannels(lookup, mAutoComplete);
            return c;
        }
        return c;
    }

}
