/*
 * Turns an incoming link into an in-app screen. onCreate inflates the layout, binds the views and
 * calls afterViews, which takes the URL from a Google+ deep-link intent's deep_link_id parameter
 * or from the intent data. Support links open the problem report screen with an optional prefilled
 * message. Any other link goes to OpenLinkAsyncTask, which resolves it through the API to an
 * episode, series or channel, stores episodes and series locally and returns the intent for the
 * matching screen. Links that do not resolve are shown as a web page over MainActivity.
 */
package fm.player.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.GAUtils;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.chromecustomtabs.CustomTabsHelper;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.EpisodesHelper;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.TypeableResource;
import fm.player.data.providers.ApiContract;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UrlUtils;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ParseDeepLinkActivity extends BaseActivity {

    private static final String TAG = "ParseDeepLinkActivity";

    @Bind(R.id.progress_bar) ProgressBar mProgress;
    @Bind(R.id.text) TextView mMessage;
    @Bind(R.id.retry) Button mRetry;

    /**
     * Indicates that link was opened in Chrome Custom Tabs or webview.
     */
    private boolean isLinkOpenedWithCustomTabsOrWebview;
    /**
     * Set only when the intent has the Google+ deep-link action. It selects the Google+ analytics
     * actions for episodes and series.
     */
    private boolean mFromGplus;

    /**
     * Set by afterViews and passed again by retry. It stays null when the intent has neither the
     * Google+ action nor data, and in that case afterViews starts nothing.
     */
    String url = null;

    void afterViews(){

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // A Google+ intent carries the link in its deep_link_id query parameter rather than as the
        // data itself. Without data, url stays null.
        if ("com.google.android.apps.plus.VIEW_DEEP_LINK".equals(action)) {
            mFromGplus = true;
            String linkedUrlExtra = null;
            // Get deep link ID from the sent intent
            Intent it = getIntent();
            if (it != null && it.getData() != null) {
                linkedUrlExtra = it.getData().getQueryParameter("deep_link_id");
            }
            url = linkedUrlExtra;
        } else if (data != null) {
            url = data.toString();
        }

        if (url != null) {
            // Matched as a substring anywhere in the URL, so any link containing
            // player.fm/support, with or without a query, opens the report screen instead of being
            // resolved.
            if (!url.contains("player.fm/support")) {
                new OpenLinkAsyncTask(this, url).execute();
            } else {
                Intent i;
                // Example: a support URL with topic=a&url=b gives the lists [a] and [b], and the
                // first entry of each fills the topic and url placeholders of the prefilled
                // template.
                Map<String, List<String>> params = StringUtils.getQueryParams(url);
                if (params != null && !params.isEmpty()) {
                    String message = getString(R.string.faq_help_prefiled);
                    List<String> topic = params.get("topic");
                    List<String> urlQuery = params.get("url");
                    if(topic != null && urlQuery != null && !topic.isEmpty() && !urlQuery.isEmpty()) {
                        message = Phrase.from(message).put("topic", topic.get(0)).put("url", urlQuery.get(0)).format().toString();
                    } else {
                        // If either parameter is missing or empty, the report screen still gets a
                        // message, but an empty one. A URL with no query parameters at all uses
                        // the overload without a message.
                        message = "";
                    }
                    i = ReportProblemActivity.newIntent(getBaseContext(), message);
                } else {
                    i = ReportProblemActivity.newIntent(getBaseContext());
                }
                startActivity(i);
                // Finishes so this routing screen is not left behind the report screen.
                finish();
            }
        }
    }


    /**
     * Resolves one link in the background and hands the resulting intent to onPostExecute.
     * onPreExecute and onPostExecute update the bound views, so the task must run only after
     * binding.
     */
    private class OpenLinkAsyncTask extends ParallelAsyncTask<Void, Void, Intent> {

        Context context;
        PlayerFmApi restApi;
        String linkUrl;
        /**
         * True only for subscribe links; it is forwarded to the series screen.
         */
        boolean subscribe;

        public OpenLinkAsyncTask(Context context, String linkUrl){

            this.context = context;
            this.restApi = new PlayerFmApiImpl(context);
            this.linkUrl = linkUrl;

            // Handle link to open series and subscribe
            if (linkUrl.contains("player.fm/subscribe?id=")){
                this.linkUrl = linkUrl.substring(url.indexOf("=") + 1);
                subscribe = true;
            }

        }

        @Override
        protected Intent doInBackground(Void... voids) {
            // Reset on every run so that a retry after a web fallback starts clear. onPostExecute
            // reads it to decide whether to show the error.
            isLinkOpenedWithCustomTabsOrWebview = false;
            // A null result means the link did not resolve to any known resource.
            TypeableResource typeableResource = restApi.resolveDeepLink(linkUrl);

            // A resolved resource that is not an episode, series or channel falls through to
            // return null with the flag still false, which shows the not-found message.
            if (typeableResource != null) {
                if (typeableResource instanceof Episode) {
                    Intent intent = handleEpisode((Episode) typeableResource);
                    // The analytics action differs for links that came from a Google+ intent.
                    GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_SHARE, (mFromGplus) ? AnalyticsConstants.ACTION_GPLUS_SHARE_OPEN_EPISODE : AnalyticsConstants.ACTION_LINK_OPEN_EPISODE, linkUrl);
                    return intent;
                } else if (typeableResource instanceof Series) {
                    Intent intent = handleSeries((Series) typeableResource, subscribe);
                    GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_SHARE, (mFromGplus) ? AnalyticsConstants.ACTION_GPLUS_SHARE_OPEN_SERIES : AnalyticsConstants.ACTION_LINK_OPEN_SERIES, linkUrl);
                    return intent;
                } else if (typeableResource instanceof Channel) {
                    Intent intent = handleChannel((Channel) typeableResource, linkUrl);
                    // Channels log a single analytics action regardless of where the intent came
                    // from.
                    GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_SHARE, AnalyticsConstants.ACTION_LINK_OPEN_CHANNEL, linkUrl);
                    return intent;
                }
            } else {
                boolean openInCustomTab = false;
                // Custom Tabs are tried only on API 16 and above and only when an installed
                // package supports them; otherwise the link goes straight to WebActivity.
                if (Build.VERSION.SDK_INT >= 16 && CustomTabsHelper.isPackageNameSupportCustomTabs(getBaseContext())) {
                    openInCustomTab = true;
                }
                if (openInCustomTab) {
                    try {
                        // MainActivity is started before the page so the page opens on top of it.
                        Intent i = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(i);
                        int color = ActiveTheme.getAccentColor(getApplicationContext());
                        CustomTabsHelper.launchUrlInChromeCustomTabs(ParseDeepLinkActivity.this, linkUrl, color, null, false);
                        isLinkOpenedWithCustomTabsOrWebview = true;

                    } catch (Exception e) {
                        // Any launch failure falls back to the WebActivity path below.
                        openInCustomTab = false;
                        Alog.e(TAG, "launchUrlInChromeCustomTabs exception", e);
                    }
                }

                if (!openInCustomTab) {
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(i);
                    WebActivity.startWeb(ParseDeepLinkActivity.this, linkUrl, linkUrl);
                    isLinkOpenedWithCustomTabsOrWebview = true;
                }

                // Finishes in both web paths. The task then returns null with the flag set, so
                // onPostExecute shows no error.
                finish();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            super.onPostExecute(intent);

            // A non-null intent opens the resolved screen. A null intent with no web page opened
            // switches the screen to the error state and shows the retry button.
            if(intent != null){
                startActivity(intent);
                finish();
            } else if (!isLinkOpenedWithCustomTabsOrWebview) {
                //Show error
                mProgress.setVisibility(View.GONE);
                mMessage.setText(R.string.parse_deep_link_not_found);
                mRetry.setVisibility(View.VISIBLE);
            }

            // Runs in every case, releasing the orientation lock taken in onPreExecute.
            DeviceAndNetworkUtils.unlockOrientation(ParseDeepLinkActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks orientation while the link resolves and shows the opening message. Retry is
            // hidden meanwhile, so it cannot be tapped during the run.
            DeviceAndNetworkUtils.lockOrientation(ParseDeepLinkActivity.this);
            mProgress.setVisibility(View.VISIBLE);
            mMessage.setText(R.string.parse_deep_link_opening);
            mRetry.setVisibility(View.GONE);
        }

        /**
         * Saves the episode first. If the link has a t parameter that UrlUtils parses to zero or
         * more seconds, it starts playing the episode and seeks to that point; a negative result
         * or no t skips playback. Posts the episode as a sticky event so a subscriber that
         * registers later still receives it, then returns the detail intent. That intent reads
         * episode.series.id, so the series must be set.
         */
        private Intent handleEpisode(Episode episode) {
            if(episode != null){
                EpisodesHelper.saveEpisode(getApplicationContext(), episode);

                //handle time param
                Uri uri = Uri.parse(linkUrl);
                String startTimeInSeconds = uri.getQueryParameter("t");
                if (startTimeInSeconds != null) {
                    int startTime = UrlUtils.parseTimeParamToSeconds(startTimeInSeconds);
                    if (startTime >= 0) {
                        PlaybackHelper playbackHelper = PlaybackHelper.getInstance(getApplicationContext());
                        playbackHelper.play(EpisodeHelper.getEpisodeHelper(episode), ParseDeepLinkActivity.class.getSimpleName());
                        playbackHelper.seekTo(DateTimeUtils.secondsToMilliseconds(startTime));
                    }
                }
                EventBus.getDefault().postSticky(episode);
                return EpisodeDetailActivity.createIntent(ParseDeepLinkActivity.this, ApiContract.Episodes.getEpisodeUri(episode.id), null, episode.series.id);
            }
            return null;
        }

        /**
         * Looks up the series by id in the local provider. Only when it is absent (null cursor or
         * no row) does it insert the series and subscribe it to channel -1. In either case it
         * posts the series as a sticky event and returns the series detail intent with the
         * subscribe flag.
         */
        private Intent handleSeries(Series series, boolean subscribe) {
            if(series != null){
                String seriesId = series.id;
                Cursor seriesCursor = null;

                seriesCursor = getContentResolver().query(ApiContract.Series.getSeriesUri(seriesId),
                        new String[]{"_id"},
                        null,
                        null,
                        null);

                if (seriesCursor == null || !seriesCursor.moveToFirst()) {

                    getContentResolver()
                            .insert(ApiContract.Series.getSeriesUri(),
                                    getInsertSeriesContentValues(series));

                    // create the search channel if it is missing
                    if (!QueryHelper.existsSearchChannel(ParseDeepLinkActivity.this)) {
                        ContentValues cv = new ContentValues();
                        cv.put("channel_id", "-1");
                        getContentResolver().insert(ApiContract.Channels.getChannelsUri(), cv);
                    }

                    // Links the newly inserted series to channel -1 in subscriptions; series
                    // already stored locally are left untouched.
                    ContentValues cv = new ContentValues();
                    cv.put("channel_id", "-1");
                    cv.put("series_id", seriesId);
                    getContentResolver().insert(ApiContract.Subscriptions.getSubscriptionsUri(), cv);
                }

                // Closed after both paths; a null cursor needs no closing.
                if (seriesCursor != null) {
                    seriesCursor.close();
                }

                EventBus.getDefault().postSticky(series);
                return SeriesDetailActivity.createIntent(ParseDeepLinkActivity.this, subscribe, seriesId, null, null);
            }
            return null;
        }

        private Intent handleChannel(Channel channel, String url) {
            if(channel != null){
                // Builds the catalogue intent from the channel's id, lookup and title.
                return CatalogueNewActivity.createIntent(getBaseContext(), channel.id, channel.lookup(), channel.title, false);
            }
            return null;
        }
    }

    /**
     * Maps series fields to provider columns. series.stats is read without a check, so it must be
     * non-null. A missing network stores a null feed owner. Without an image, the image base,
     * suffix and both color columns are left out of the values entirely.
     */
    private ContentValues getInsertSeriesContentValues(Series series) {
        ContentValues cv = new ContentValues();
        cv.put("series_id", series.id);
        cv.put("series_slug", series.slug);
        cv.put("series_title", series.title);
        cv.put("series_author", series.author);
        cv.put("series_description", series.description);
        cv.put("series_home", series.home);
        cv.put("series_url", series.url);
        cv.put("series_image_url", series.imageURL());
        cv.put("series_channels_count", series.channelsCount);
        cv.put("series_lookup", series.lookup);
        cv.put("series_latest_lookup", series.latestLookup);
        cv.put("series_related_lookup", series.relatedLookup);
        cv.put("series_number_of_episodes", series.stats.numberOfEpisodes);
        cv.put("series_number_of_subscriptions", series.stats.numberOfSubscriptions);
        cv.put("series_average_duration", series.stats.averageDuration);
        cv.put("series_average_interval", series.stats.averageInterval);
        cv.put("series_earliest_published_at", series.stats.earliestPublishedAt);
        cv.put("series_latest_published_at", series.stats.latestPublishedAt);
        cv.put("series_share_url", series.share);

        String seriesFeedOwner = null;
        if (series.network != null) {
            seriesFeedOwner = series.network.name;
        }
        cv.put("series_feed_owner", seriesFeedOwner);
        if (series.image != null) {
            cv.put("series_image_url_base", series.imageUrlBase());
            cv.put("series_image_sufix", series.imageUrlSuffix());
            cv.put("series_color", series.color1());
            cv.put("series_color_2", series.color2());
        }

        return cv;
    }

    /**
     * After inflating, blanks both toolbar titles and hides the up arrow. getActionBarToolbar and
     * getSupportActionBar must be non-null once the layout is set.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        getActionBarToolbar().setTitle("");
        // hide title
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parse_deep_link);

        // Binding must come before afterViews, because afterViews may start the task whose
        // onPreExecute touches the bound views.
        ButterKnife.bind(this);

        afterViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindCustomTabsService();
    }

    /**
     * Runs a fresh task with the stored url, since an AsyncTask instance executes only once. The
     * button is shown only after a failed run, when url is already set.
     */
    @OnClick(R.id.retry)
    void retry(){
        new OpenLinkAsyncTask(this, url).execute();
    }
}
