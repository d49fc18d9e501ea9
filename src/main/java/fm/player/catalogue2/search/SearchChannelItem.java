/*
 * A list row that shows one channel from search results and opens it in the catalogue activity
 * when tapped. Before opening, the channel's lookup URL is rewritten to carry the selected search
 * language and its style is reset to the default. The title view is bound in onFinishInflate, so
 * the row must be inflated from XML before bindChannel is called.
 */
package fm.player.catalogue2.search;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;
import fm.player.catalogue2.CatalogueChannel;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.catalogue2.ChannelPage;
import fm.player.data.api.RestApiUrls;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.PrefUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchChannelItem extends LinearLayout {
    private static final String TAG = "SearchChannelListItemVi";

    @Bind(R.id.channel_title)
    TextView mChannelTitle;

    public SearchChannelItem(Context context) {
        super(context);
    }

    public SearchChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchChannelItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchChannelItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Mutates the passed channel in place, because adjustSubChannelForOpening returns the same
     * object. Callers holding this CatalogueChannel will see the new lookups and the default
     * style.
     */
    public void bindChannel(CatalogueChannel channelWrap) {
        String title = channelWrap.channel.title();

        mChannelTitle.setText(title);

        final CatalogueChannel channelTempFinal = adjustSubChannelForOpening(channelWrap);
        // Replaces the search style, so the opened channel renders as a normal channel page.
        channelTempFinal.channelStyle = ChannelPage.newDefaultChannelStyle();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CatalogueNewActivity.createIntentOpenCatalogueChannelFromSearch(getContext(), channelTempFinal);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills mChannelTitle; bindChannel would fail on a null view if called before this.
        ButterKnife.bind(this);

        setBackgroundColor(ActiveTheme.getCardColor(getContext()));
    }

    /**
     * Lookup is resolved from lookup(), then latestLookup, then a featured URL built from the
     * channel id. When no search language is saved, the channel is left unchanged, and any
     * fallback URL built here is not stored on it.
     */
    private CatalogueChannel adjustSubChannelForOpening(CatalogueChannel sourceChannel2) {
        CatalogueChannel channel2 = sourceChannel2;

        String lookup = channel2.channel.lookup();
        if(lookup == null) {
            lookup = channel2.channel.latestLookup;
        }

        if (lookup == null) {
            // fall back to the featured lookup of this channel
            lookup = "https://catalogue.example/featured/" + channel2.channel.id + ".json";
        }

        String language = PrefUtils.getSearchLanguageSelected(getContext());

        if (language != null) {
            // adjust url with lang code
            Pattern r = Pattern.compile(RestApiUrls.getHostname() + "/[a-z][a-z]/");
            Matcher m = r.matcher(lookup);
            if (m.find()) {
                lookup = lookup.replaceFirst(m.group(0), RestApiUrls.getHostname() + "/" + language + "/");
            } else {
                lookup = lookup.replaceFirst(RestApiUrls.getHostname(), RestApiUrls.getHostname() + "/" + language);
            }

            String finalLookup = lookup;

            // Both lookups are set to the same URL so every fetch path uses the adjusted language.
            channel2.channel.latestLookup = finalLookup;
            channel2.channel.lookup = finalLookup;
        }

        return channel2;
    }
}
