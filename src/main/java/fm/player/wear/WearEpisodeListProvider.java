/*
 * Answers episode-list and channel-list requests by querying the app's content provider and
 * sending each row as its own PutDataRequest through the client c passed to the constructor.
 * loadChannel chooses an episode URI, filter and sort from the channel URI, adds a limit, and
 * hands each row to buildEpisodeAndSendToWatch, which attaches a 64x64 series thumbnail. When
 * there is nothing to send, it instead passes a "/noepisodes/" path built from the channel URI
 * once per entry of an asynchronous result. Both public loaders clear the Binder calling identity
 * for their queries and restore it in a finally block.
 */
package fm.player.wear;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.i;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.d;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.n;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.common.DataUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;

public class WearEpisodeListProvider {


    public static final String  TAG                             = WearEpisodeListProvider.class.getSimpleName();

    /**
     * Sent as the value of the limit query parameter in loadChannel; it is a String because
     * appendQueryParameter takes one.
     */
    private static final String LIMIT = "20";

    /**
     * buildEpisodeAndSendToWatch looks up every one of these names with getColumnIndex, so each
     * must match a column the provider returns.
     */
    public static final String[] WEAR_EPISODE_PROJECTION = new String[]{

            "episode_series_id",
            "episode_title",
            "episode_id",
            "episode_duration",

            "series_image_url",
            "series_image_url_base",
            "series_image_sufix",

    };

    private Context mContext;
    private c mGoogleApiClient;
    /**
     * Overwritten for each result entry inside the callbacks, so afterwards it holds the last
     * entry's a() value.
     */
    private String mNodeId;

    public WearEpisodeListProvider(Context context, c googleApiClient) {
        mContext = context;
        mGoogleApiClient = googleApiClient;
    }


    public void loadChannel(Uri channelUri) {

        Alog.addLogMessage(TAG, "loadChannel: " + channelUri);

        // Clears the IPC caller's identity so the provider query runs under this app's own
        // identity; the finally block restores it even if a step throws.
        long token = Binder.clearCallingIdentity();
        try {

            boolean noEpisodes = false;

            final int sortOrder = DataUtils.getEpisodesSortOrderForChannel(mContext, channelUri);

            // Sort order of episodes
            final String sortBy = DataUtils.sortOrderToQueryParam(sortOrder);

            // The filter below keeps a row when play_played is 0, or when it is NULL and either no
            // played-until mark exists or the episode was published after it; a row with
            // play_played 1 is dropped.
            Uri episodeUri;
            // Unplayed episodes, or episodes published after the series' "played until" mark
            String where = "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";

            // Replaced only for play later and history; e.g. play later with sortOrder 1 becomes
            // "selections_rank DESC ", and any other sortOrder keeps sortBy.
            String sort = sortBy;


            // All subscriptions
            if (channelUri.equals(ApiContract.Channels.getChannelsUri())) {
                // Replaced by the prime channel's episodes when logged in; when logged out it is
                // never queried, because noEpisodes skips the query.
                episodeUri = ApiContract.Episodes.getEpisodesUri();
                if (Settings.getInstance(mContext).isLoggedIn()) {
                    episodeUri = ApiContract.Channels.getEpisodesFromChannelUri(ApiContract.Channels.getChannelUri(Settings.getInstance(mContext).getUserPrimeChannelId(), WearEpisodeListProvider.class, "loadChannel", mContext));
                } else {
                    noEpisodes = true;
                    where = null;
                }
                Alog.addLogMessage(TAG, "load Subscriptions ");
            }
            // Load downloads channel
            else if (DataUtils.isDownloadsChannel(channelUri)) {
                episodeUri = ApiContract.Episodes.getDownloadedEpisodesUri();
                Alog.addLogMessage(TAG, "load Downloads ");
            }
            // Load play later channel
            else if (DataUtils.isPlayLaterChannel(channelUri, mContext)) {
                episodeUri = ApiContract.Episodes.getPlayLaterEpisodesUri();

                // Sort selections
                if (sortOrder == 1) {
                    sort = "selections_rank DESC ";
                } else if (sortOrder == 2) {
                    sort = "selections_rank ASC ";
                }
                Alog.addLogMessage(TAG, "load Play later ");
            }
            // Load history channel
            else if (DataUtils.isHistoryChannel(channelUri, mContext)) {
                episodeUri = ApiContract.Episodes.getHistoryEpisodesUri();

                // Sort plays
                if (sortOrder == 1) {
                    // Latest play time orders first and sortBy breaks ties, e.g. sortOrder 2 gives
                    // "play_latest_time ASC, " followed by sortBy.
                    sort = "play_latest_time DESC, " + sortBy;
                } else if (sortOrder == 2) {
                    sort = "play_latest_time ASC, " + sortBy;
                }
            } else {
                episodeUri = ApiContract.Channels.getEpisodesFromChannelUri(channelUri);
                Alog.addLogMessage(TAG, "load specific channel ");
            }

            // Logged-out subscriptions skip the query and go straight to the same "/noepisodes/"
            // reply used for an empty result.
            if (noEpisodes) {
                n.d.a(mGoogleApiClient).a(new i<l.a_2>() {
                    @Override
                    public void onResult(l.a_2 getConnectedNodesResult) {
                        for (k node : getConnectedNodesResult.b()) {
                            mNodeId = node.a();

                            n.c.a(mGoogleApiClient, mNodeId, "/noepisodes/"+ channelUri.toString());
                        }
                    }
                });

            } else {

                // Added after the branch choice, so every episode URI variant gets the same limit.
                episodeUri = episodeUri.buildUpon().appendQueryParameter("limit", LIMIT).build();

                Cursor cursor = mContext.getContentResolver().query(episodeUri, WEAR_EPISODE_PROJECTION, where, null, sort);
                // A null or empty cursor falls through to the no-episodes reply.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                    Alog.addLogMessage(TAG, "episodes count: " + cursor.getCount());

                    // One timestamp shared by every episode sent from this call, so all rows of
                    // one load carry the same transaction_id.
                    long transactionId = System.currentTimeMillis();

                    // Each row's cursor position, 0 for the first, becomes its episode_position;
                    // moving past the last row ends the loop.
                    while (!cursor.isAfterLast()) {
                        buildEpisodeAndSendToWatch(cursor, channelUri, transactionId);
                        cursor.moveToNext();
                    }

                } else {

                    n.d.a(mGoogleApiClient).a(new i<l.a_2>() {
                        @Override
                        public void onResult(l.a_2 getConnectedNodesResult) {
                            for (k node : getConnectedNodesResult.b()) {
                                mNodeId = node.a();

                                n.c.a(mGoogleApiClient, mNodeId, "/noepisodes/"+ channelUri.toString());
                            }
                        }
                    });

                    Alog.addLogMessage(TAG, "loadChannel noepisodes");
                }
                // The send callbacks read only the copied WearListEpisode fields, so the cursor
                // can be closed once the loop ends.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }



    }


    private void printThreadInfo(String method) {
    }

    /**
     * The query keeps only rows with channel_is_custom_subscription = 1; a null or empty cursor
     * just logs.
     */
    public void loadChannels() {

        Alog.v(TAG, "LoadChannels()");

        long token = Binder.clearCallingIdentity();
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            Cursor channelsCursor = contentResolver.query(ApiContract.Channels.getChannelsUri(), new String[]{"_id", "channel_id", "channel_title", "channel_is_custom_subscription"}, "channel_is_custom_subscription=?", new String[]{"1"}, null);
            if (channelsCursor != null && channelsCursor.getCount() > 0) {

                // Read once before the loop; the prime channel is sent under this title instead of
                // its stored channel_title.
                String userNameToChannel = Settings.getInstance(mContext).getUserNameToChannel();
                String userPrimeChannelId = Settings.getInstance(mContext).getUserPrimeChannelId();

                // The cursor starts before the first row, so moveToNext alone visits every row,
                // including the first.
                while (channelsCursor.moveToNext()) {
                    // A new final instance per row lets each anonymous callback log its own
                    // channel's title.
                    final WearChannel channel = new WearChannel();
                    String channelId = channelsCursor.getString(channelsCursor.getColumnIndex("channel_id"));

                    if (channelId.equals(userPrimeChannelId)) {
                        channel.channelTitle = userNameToChannel;
                    } else {
                        channel.channelTitle = channelsCursor.getString(channelsCursor.getColumnIndex("channel_title"));
                    }
                    channel.channelUriString = ApiContract.Channels.getChannelUri(channelId, WearEpisodeListProvider.class, "loadChannels", mContext).toString();
                    channel.primeChannel = channelId.equals(userPrimeChannelId);

                    Alog.v(TAG, "LoadChannels sending channel: " + channel.channelTitle);
                    PutDataRequest request = channel.generateDataMap().a();
                    n.a.a(mGoogleApiClient, request).a(new i<d.a_2>() {
                        @Override
                        public void onResult(d.a_2 dataItemResult) {
                            if (dataItemResult.a().b()) {
                                Log.d(TAG, "LoadChannels Data Item put " + channel.channelTitle);
                            } else {
                                Log.d(TAG, "LoadChannels Data itam failed to be sent" + channel.channelTitle);
                            }
                        }
                    });

                }

            } else {
                Alog.v(TAG, "LoadChannels() no channels");
            }
            if(channelsCursor != null) {
                channelsCursor.close();
            }

        }

        finally {
            Binder.restoreCallingIdentity(token);
        }

    }

    /**
     * Copies the current row into a WearListEpisode, resolves its thumbnail and sends it; the
     * cursor is read only before returning, so the caller may advance it.
     */
    private void buildEpisodeAndSendToWatch(Cursor cursor, Uri channelUri, final long transactionId) {
        printThreadInfo("buildEpisodeAndSendToWatch");
        final WearListEpisode ep = new WearListEpisode();
        ep.time = cursor.getString(cursor.getColumnIndex("episode_duration"));
        ep.episodeTitle = cursor.getString(cursor.getColumnIndex("episode_title"));
        ep.id = cursor.getLong(cursor.getColumnIndex("episode_id"));
        ep.channelUri = channelUri;
        ep.transactionId = transactionId;
        ep.position = cursor.getPosition();
        ep.channelUri = channelUri;

        Alog.v(TAG, "build episodes list episode: " + ep.episodeTitle);

        String seriesId = cursor.getString(cursor.getColumnIndex("episode_series_id"));
        cursor.getString(cursor.getColumnIndex("series_image_url"));
        String imageUrlBase = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
        cursor.getString(cursor.getColumnIndex("series_image_sufix"));
        // The lookup key combines the image URL base and series id; the memory cache is tried
        // first, then the disk cache, then the bundled drawable.
        Bitmap bitmap = ImageFetcher.getInstance(mContext).getBitmapFromMemCache(ImageFetcher.createCacheKeyName(imageUrlBase, seriesId));

        // Get bitmap from disk cache
        if (bitmap == null) {
            bitmap = ImageFetcher.getInstance(mContext).getBitmapFromDiskCache(ImageFetcher.createCacheKeyName(imageUrlBase, seriesId));
        }

        // Fall back to the default thumbnail
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.widget_thumbnail_new);
        }


        // Forced to 64x64 regardless of aspect ratio with filtering off, e.g. a 300x200 source is
        // squeezed to 64x64.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 64, 64, false);
        // The byte array in the returned Asset's b field becomes imageArray.
        ep.imageArray = WearUtils.createAssetFromBitmap(bitmapResized).b;


        Log.d(TAG, " Source  bitmap size " + bitmap.getByteCount() + " after resize " + bitmapResized.getByteCount());

        // Each episode is a separate request; the callback only logs the outcome of
        // dataItemResult.a().b() and does not retry.
        PutDataRequest request = ep.generateDataMap().a();
        n.a
                .a(mGoogleApiClient, request)
                .a(new i<d.a_2>() {
                    @Override
                    public void onResult(d.a_2 dataItemResult) {
                        if (dataItemResult.a().b()) {
                            Log.d(TAG, "Data Item put " + ep.episodeTitle);
                        } else {
                            Log.d(TAG, "Data itam failed to be sent" + ep.episodeTitle);
                        }
                    }
                });

    }

}
