/*
 * Connects the app's screens and sync jobs to the Player FM REST API and to the local content
 * provider. Reads build query-string URLs and fetch JSON through mRestApi as model objects. A
 * handler then parses each object and applies it to the provider with applyBatch. Writes such as
 * selections, series settings and history are sent at once; when that fails, they are stored as
 * method/path rows in the Batch table, which uploadBatch later replays together with unsynced
 * plays and then clears. User and channel ids come from the Settings singleton. Catalogue,
 * suggestion and FAQ downloads are cached as files in the app's files directory.
 */
package fm.player.data.api;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import fm.player.channels.playlists.PlaylistReorderOperation;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.api.responses.SyncSeriesEpisodesResponse;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.handlers.AbstractJSONHandler;
import fm.player.data.io.handlers.ChannelHandler;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.handlers.UserHandler;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.ImportFeedResponse;
import fm.player.data.io.models.LoginResult;
import fm.player.data.io.models.Membership;
import fm.player.data.io.models.NetworkInfo;
import fm.player.data.io.models.Segment;
import fm.player.data.io.models.Selection;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.io.models.SignupResult;
import fm.player.data.io.models.TypeableResource;
import fm.player.data.io.models.User;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.settings.DownloadSettings;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.onboarding.ChannelOnboard;
import fm.player.premium.Features;
import fm.player.ui.screenshots.ScreenshotsHelper;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of Player API. RESTfull API functionality goes to mRestApi object and JSON parsing functionality goes to Handler class for the fetched JSON.
 */
public class PlayerFmApiImpl extends ContextWrapper implements PlayerFmApi {

    /**
     * Log tag used by every Alog call in this class.
     */
    private static final String TAG = PlayerFmApiImpl.class.getSimpleName();

    /**
     * REST client that carries out every network request here except the FAQ page download, which
     * opens its own HttpURLConnection.
     */
    RestApi mRestApi;

    /**
     * Wraps the application context rather than the given one, so this instance does not keep a
     * shorter-lived component such as an Activity alive; the RestApi client receives this wrapper
     * as its context.
     */
    public PlayerFmApiImpl(Context context) {
        super(context.getApplicationContext());
        mRestApi = new RestApi(this);
    }

    /**
     * Pulls the private user record and stores it through UserHandler. A request that returns null
     * is made once more with the same retry count. It returns true only when the handler's batch
     * was applied; a failed request or failed apply returns false and leaves the saved timestamp
     * unchanged.
     */
    @Override
    public boolean updateUserApi(int retries) {
        Alog.v(TAG, "updateUserApi execute at:" + new Date().toString());
        ApiResponse apiResponse;
        boolean parseResult = false;
        boolean apiResult = false;
        // The URL embeds the series-settings timestamp saved by the last successful run, so the
        // server can limit the reply to changes since then.
        String userUpdateUrl = RestApiUrls.getPrivateUserApiUrl(Settings.getInstance(this).getUserId(), Settings.getInstance(this).getUserSeriesSettingsUpdatedAt());
        if ("-1".equals(Settings.getInstance(this).getUserId())){//lets try again to create tourist if it is needed
            mRestApi.createTouristFromLocalUser();
        }
        // Nothing is requested while the user id is still "-1" or no URL could be built; in that
        // case the method returns false.
        if (!"-1".equals(Settings.getInstance(this).getUserId()) && userUpdateUrl != null) {
            UserHandler capiHandler = new UserHandler(this);

            // The time is captured before the request, in whole seconds cast to int. It is saved
            // only after a successful apply, so changes made on the server while this request ran
            // are fetched again next time.
            int prevUserUpdatedAt = (int) (System.currentTimeMillis() / 1000L);

            // doApiHttpCall returns null on failure; the single extra call below is the only
            // fallback besides the retries passed in.
            apiResponse = mRestApi.doApiHttpCall(userUpdateUrl, User.class, retries);

            Alog.addLogMessage(TAG, "api call to: " + userUpdateUrl);
            if (apiResponse == null) {
                Alog.addLogMessage(TAG, "retry: " + userUpdateUrl);
                apiResponse = mRestApi.doApiHttpCall(userUpdateUrl, User.class, retries);
            }

            if (apiResponse != null && apiResponse.getResponseObject() != null) {
                User parsedObject = (User) apiResponse.getResponseObject();
                Alog.addLogMessage(TAG, "api response parse data");
                // The parsed User is turned into provider operations first; applyBatch then writes
                // them in one batch and reports whether that succeeded.
                capiHandler.parse(parsedObject);
                parseResult = capiHandler.applyBatch();
                apiResult = true;
            } else {
                Alog.addLogMessageError(TAG, "api response is null");
            }

            // Both flags must be true: a response that arrived but failed to apply does not
            // advance the timestamp, so the same data is requested again.
            if (parseResult && apiResult) {
                Settings.getInstance(this).setUserSeriesSettingsUpdatedAt(prevUserUpdatedAt);
                Settings.getInstance(this).save();
            }

            // need to update memcache of series settings
            MemCache.updateSeriesSettings(this);
        }
        Alog.v(TAG, "updateUserApi finished at:" + new Date().toString());
        return parseResult;
    }

    /**
     * Appends one "seriesSetting[name]=value" pair to an accumulated query string. A null value
     * returns the string unchanged, so unset fields are left out of the request. The first pair
     * gets "?" and later ones "&": starting from "", speed 1.5 gives "?seriesSetting[speed]=1.5",
     * and boost true then adds "&seriesSetting[boost]=true". The value is written with toString().
     */
    private String seriesSettingsAppendParam(String url, String name, Object value) {
        if (value == null) {
            return url;
        }
        String paramSign = "&";
        if (url.isEmpty()) {
            paramSign = "?";
        }
        String url2 = url + paramSign + "seriesSetting[" + name + "]=" + value.toString();
        return url2;
    }
    
    /**
     * Sends one series' settings to the server, or queues them for later. Nothing happens unless a
     * series-settings channel id is stored and the settings feature is enabled. The request is
     * made only when the device is online; if it is offline or the POST fails, the same parameters
     * are queued as a Batch row for uploadBatch.
     */
    @Override
    public void uploadSeriesSettings(String seriesId, SeriesSetting seriesSetting) {

        // Despite the variable name, this reads the series-settings channel id; an empty value
        // disables the upload and the queueing.
        String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserSeriesSettingsChannelId();

        Alog.v(TAG, "uploadSeriesSettings: series id: " + seriesId + " settings: " + seriesSetting.toString());

        boolean success = false;
        if (!TextUtils.isEmpty(userPlaysChannelId) && Features.settings(getApplicationContext())) {

            // Each non-null field of seriesSetting becomes one query parameter below; the request
            // body stays null, so the settings travel only in the URL.
            String path = RestApiUrls.getUploadSeriesSettingUrl(Settings.getInstance(getApplicationContext()).getUserId(), seriesId);
            String params = "";
            params = seriesSettingsAppendParam(params, "speed", seriesSetting.speed);
            params = seriesSettingsAppendParam(params, "boost", seriesSetting.boost);
            params = seriesSettingsAppendParam(params, "reduce", seriesSetting.reduce);
            params = seriesSettingsAppendParam(params, "skip", seriesSetting.skip);
            params = seriesSettingsAppendParam(params, "use_custom_audio", seriesSetting.useCustomAudio);
            params = seriesSettingsAppendParam(params, "played_until", seriesSetting.playedUntil);
            params = seriesSettingsAppendParam(params, "order", seriesSetting.order);
            params = seriesSettingsAppendParam(params, "download_order", seriesSetting.downloadOrder);
            params = seriesSettingsAppendParam(params, "rank", seriesSetting.rank);
            params = seriesSettingsAppendParam(params, "notify", seriesSetting.notify);
            String fullUrl = path + params;

            if (DeviceAndNetworkUtils.isOnline(getApplicationContext())) {
                Alog.addLogMessage(TAG, "uploadSeriesSettings: series id: " + seriesId + " settings: " + fullUrl);
                success = mRestApi.post(fullUrl, null);
            }

            // The queued row stores the path form from getUploadSeriesSettingPath plus the same
            // params, matching the path-only rows that uploadBatch sends through the batch
            // endpoint.
            if (!success) {
                path = RestApiUrls.getUploadSeriesSettingPath(Settings.getInstance(getApplicationContext()).getUserId(), seriesId) + params;
                ContentValues cv = new ContentValues();
                cv.put("batch_method", "post");
                cv.put("batch_path", path);
                getContentResolver().insert(ApiContract.Batch.getBatchUri(), cv);
            }
        }
    }

    @Override
    public void me() {
        // Delegates directly to the REST client; no local state is touched here.
        mRestApi.me();
    }

    @Override
    public void addToHistory(String episodeId, int duration, long rank, int playedAt) {

        String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserPlaysChannelId();

        // One seconds timestamp is shared by the request and the local row, so the server and the
        // local cache agree on updatedAt.
        long updatedAt = System.currentTimeMillis() / 1000L;
        boolean success = mRestApi.addToHistory(userPlaysChannelId, episodeId, duration, rank, updatedAt, playedAt);

        // update selections cache
        ContentValues selectionsCv = new ContentValues();
        // A false result is stored as an unsynced row; uploadBatch selects exactly the rows where
        // selections_plays_synced is 0.
        selectionsCv.put("selections_plays_synced", success);
        selectionsCv.put("selections_updated_at", updatedAt);

        // Only the row matching both the plays channel and this episode is updated; if no such row
        // exists, nothing is inserted.
        getContentResolver().update(ApiContract.Selections.getSelectionsUri(), selectionsCv, "selections_channel_id=? AND selections_episode_id=?", new String[] { userPlaysChannelId, episodeId });

        Alog.v(TAG, "addToHistory: episodeid: " + episodeId + " success: " + success);
    }

    @Override
    public void markPlayedUnplayed(String episodeId, int playedAt) {
        String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserPlaysChannelId();

        long updatedAt = System.currentTimeMillis() / 1000L;
        boolean success = mRestApi.markPlayedUnplayed(userPlaysChannelId, episodeId, playedAt, updatedAt);

        // update selections cache
        ContentValues selectionsCv = new ContentValues();
        selectionsCv.put("selections_updated_at", updatedAt);
        selectionsCv.put("selections_played_at", playedAt);

        getContentResolver().update(ApiContract.Selections.getSelectionsUri(), selectionsCv, "selections_channel_id=? AND selections_episode_id=?", new String[] { userPlaysChannelId, episodeId });

        Alog.v(TAG, "addToHistory: episodeid: " + episodeId + " success: " + success);
    }

    @Override
    public void clearHistory() {
        if (!Features.plays(getApplicationContext())) {
            return;
        }

        ArrayList<JSONObject> batchOps = new ArrayList<JSONObject>();

        Cursor c = getContentResolver().query(ApiContract.Selections.getSelectionsEpisodesSeriesUri(), new String[] { "selections_episode_id" }, "selections_channel_id=?  ", new String[] { Settings.getInstance(getApplicationContext()).getUserPlaysChannelId() }, null);
        Alog.addLogMessage(TAG, "clearHistory: count: " + c.getCount());

        // One timestamp is used for every operation, so all the cleared selections share the same
        // updatedAt.
        int updatedAt = (int) (System.currentTimeMillis() / 1000L);

        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String episodeId = c.getString(0);

                // The literal text null is sent for rank and finish; these are the fields that
                // carry the history state in the selection posts elsewhere in this class.
                String path = "/selections?selection[channelID]=" + Settings.getInstance(getApplicationContext()).getUserPlaysChannelId() + "&selection[episodeID]=" + episodeId + "&selection[rank]=null&selection[finish]=null&selection[updatedAt]=" + updatedAt;
                Alog.v(TAG, "clearHistory: path: " + path);

                try {
                    JSONObject batchOperation = new JSONObject();
                    batchOperation.put("method", "post");
                    batchOperation.put("path", path);

                    batchOps.add(batchOperation);
                } catch (JSONException e) {
                    Alog.e(TAG, "clearHistory: JSONException", e);
                }
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }

        boolean success = mRestApi.uploadBatch(batchOps);
        Alog.addLogMessage(TAG, "clearHistory success: " + success);

        // The fallback reuses the JSON operations built above and keeps only the path. The method
        // is always "post", the same as in the original operations.
        if (!success) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            for (JSONObject batchOperation : batchOps) {
                try {
                    Alog.v(TAG, "clearHistory: add to batch path: " + batchOperation.getString("path"));

                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ApiContract.Batch.getBatchUri());
                    builder.withValue("batch_method", "post");
                    builder.withValue("batch_path", batchOperation.getString("path"));
                    operations.add(builder.build());
                } catch (JSONException e) {
                    Alog.e(TAG, "clearHistory: add to batch JSONException", e);
                }
            }

            try {
                // All queued inserts go through one applyBatch on the "fm.player" authority; an
                // exception is only logged, and the cleared state is then neither uploaded nor
                // queued.
                getContentResolver().applyBatch("fm.player", operations);
            } catch (Exception e) {
                Alog.addLogMessage(TAG, "clearHistory add to batch Error: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean initialSeriesSettingsUpload() {
        Alog.addLogMessage(TAG, "initialSeriesSettingsUpload: ");

        ArrayList<JSONObject> batchOps = new ArrayList<JSONObject>();

        Cursor c = getContentResolver().query(ApiContract.Series.getSeriesUri(), new String[] { "series_id", "series_settings_audio_speed",
                "series_settings_audio_volume_boost",
                "series_settings_audio_reduce_noise",
                "series_settings_audio_skip_silence",
                "series_settings_notifications_enabled",

                "series_settings_download_order",
                "series_settings_played_until" }, "series_is_subscribed=?", new String[] { "1" }, null);
        // Cursor columns are read by position, so the order of the projection above must match the
        // indexes 0 to 7 used below.
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String seriesId = c.getString(0);
                String speed = c.getString(1);
                // Flag columns count as true only when they hold exactly 1; any other value gives
                // false.
                boolean boost = c.getInt(2) == 1;
                boolean reduce = c.getInt(3) == 1;
                boolean skip = c.getInt(4) == 1;
                boolean notify = c.getInt(5) == 1;
                String downloadOrder = DownloadSettings.DownloadOrder.getValue(c.getInt(6));
                // The sort order comes from SeriesSortOrderPreferences for this series, not from
                // the cursor, and is converted to the server's string form by
                // Settings.getSeriesSortOrder.
                String order = Settings.getSeriesSortOrder(SeriesSortOrderPreferences.getSortOrder(this, seriesId));

                // Column 7 is series_settings_played_until; a NULL value keeps rank null, and
                // seriesSettingsAppendParam then leaves played_until out of the path.
                Integer rank = null;
                if (!c.isNull(7)) {
                    rank = c.getInt(7);
                }

                String params = "";
                params = seriesSettingsAppendParam(params, "speed", speed);
                params = seriesSettingsAppendParam(params, "boost", boost);
                params = seriesSettingsAppendParam(params, "reduce", reduce);
                params = seriesSettingsAppendParam(params, "skip", skip);
                params = seriesSettingsAppendParam(params, "order", order);
                params = seriesSettingsAppendParam(params, "download_order", downloadOrder);
                params = seriesSettingsAppendParam(params, "notify", notify);
                params = seriesSettingsAppendParam(params, "played_until", rank);
                String path = RestApiUrls.getUploadSeriesSettingPath(Settings.getInstance(getApplicationContext()).getUserId(), seriesId) + params;

                ContentValues cv = new ContentValues();
                cv.put("batch_method", "post");
                cv.put("batch_path", path);

                Alog.addLogMessage(TAG, "initialSeriesSettingsUpload:  path: " + path);

                try {
                    JSONObject batchOperation = new JSONObject();
                    batchOperation.put("method", "post");
                    batchOperation.put("path", path);

                    batchOps.add(batchOperation);
                } catch (JSONException e) {
                    Alog.e(TAG, "uploadBatch: JSONException", e);
                }

                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }

        Alog.addLogMessage(TAG, "initialHistoryUpload: " + " batch size: " + batchOps.size());
        Alog.saveLogs(this);

        // No request is made when the list is empty; false is returned instead.
        if (batchOps.size() > 0) {
            boolean success = mRestApi.uploadBatch(batchOps);
            return success;
        }
        return false;
    }

    @Override
    public boolean initialHistoryUpload() {
        Alog.addLogMessage(TAG, "initialHistoryUpload: ");

        String initialChannelId = Settings.getInstance(this).getUserPlaysChannelId();

        // move selections stored under the placeholder plays channel id -8 to the user's plays channel
        ContentValues updateCv = new ContentValues();
        updateCv.put("selections_channel_id", initialChannelId);
        getContentResolver().update(ApiContract.Selections.getSelectionsUri(), updateCv, "selections_channel_id=?", new String[] { "-8" });

        // Runs after the placeholder rows have been moved; with an empty or placeholder channel
        // id, nothing is uploaded and false is returned.
        if (TextUtils.isEmpty(initialChannelId) || "-8".equals(initialChannelId)) {
            return false;
        }

        ArrayList<JSONObject> batchOps = new ArrayList<JSONObject>();
        // updateIds collects episodes already covered by a full selection or by a series
        // played_until value, so the last loop skips them.
        ArrayList<String> updateIds = new ArrayList<String>();

        // Maps episode ids to Episode objects with their play status. They are used only for the
        // backup; an id missing from the map gets a bare Episode holding just the id.
        HashMap<String, Episode> playsEpisodes = QueryHelper.getEpisodesWithPlayStatus(getApplicationContext());

        // This in-memory channel is never uploaded; it only collects selections for the
        // historybackup.json file written further down.
        Channel channel = new Channel(initialChannelId);
        channel.channelType = "playlist";
        channel.selections = new ArrayList<Selection>();

        // played batch
        Cursor cPlays = getContentResolver().query(ApiContract.Plays.getPlaysUri(), new String[] { "play_episode_id", "play_played", "play_latest_position", "play_latest_time" }, "play_latest_position IS NOT NULL ", null, null);
        if (cPlays != null && cPlays.moveToFirst()) {
            while (!cPlays.isAfterLast()) {
                String episodeId = cPlays.getString(0);
                Boolean played;
                if (cPlays.isNull(1)) {
                    played = null;
                } else {
                    played = cPlays.getInt(1) == 1;
                }
                String latestPosition = cPlays.getString(2);
                String latestTime = cPlays.getString(3);

                // rank keeps the raw latest_time value, and updatedAt is the same value divided by
                // 1000. For example, "123456789" gives rank 123456789 and updatedAt 123456.
                long rank = NumberUtils.parseLong(latestTime);
                int updatedAt = (int) (NumberUtils.parseLong(latestTime) / 1000L);

                String path = "/selections?selection[channelID]=" + initialChannelId + "&selection[episodeID]=" + episodeId + "&selection[rank]=" + rank + "&selection[finish]=" + latestPosition + "&selection[updatedAt]=" + updatedAt;
                // A NULL play_played leaves playedAt out; otherwise played gives 1 and unplayed
                // gives -1, both in the path and in the backup selection.
                if (played != null) {
                    int playedAt;
                    if (played) {
                        playedAt = 1;
                    } else {
                        playedAt = -1;
                    }
                    path = path + "&selection[playedAt]=" + playedAt;
                }
                Alog.addLogMessage(TAG, "initialHistoryUpload:  path: " + path);

                try {
                    JSONObject batchOperation = new JSONObject();
                    batchOperation.put("method", "post");
                    batchOperation.put("path", path);

                    batchOps.add(batchOperation);
                } catch (JSONException e) {
                    Alog.e(TAG, "uploadBatch: JSONException", e);
                }

                // Recorded so the final loop does not send a second, playedAt-only post for this
                // episode.
                updateIds.add(episodeId);

                // because we are inserting ALL episodes which were marked as played
                Alog.v(TAG, "initialHistoryUpload: episode id: " + episodeId + " played: " + played + " latesPosition: " + latestPosition);
                Selection selection = new Selection();
                selection.episode = playsEpisodes.get(episodeId);
                if (selection.episode == null) {
                    selection.episode = new Episode();
                    selection.episode.id = episodeId;
                }
                selection.finish = NumberUtils.parseInt(latestPosition);
                selection.rank = NumberUtils.parseLong(latestTime);
                if (played != null) {
                    int playedAt;
                    if (played) {
                        playedAt = 1;
                    } else {
                        playedAt = -1;
                    }
                    selection.playedAt = playedAt;
                }
                channel.selections.add(selection);

                cPlays.moveToNext();
            }
        }
        if (cPlays != null) {
            cPlays.close();
        }

        // episodes marked as played
        Cursor cSelections = getContentResolver().query(ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(), new String[] { "play_episode_id", "play_played", "play_latest_position", "play_latest_time", "episode_title", "series_title", "episode_series_id" }, "play_played =?", new String[] { "1" }, null);

        // countSeries holds the number of played episodes per series id; playedEpisodes keeps
        // every played id in cursor order for the fallback loop.
        HashMap<String, Integer> countSeries = new HashMap<String, Integer>();
        ArrayList<String> playedEpisodes = new ArrayList<String>();

        if (cSelections != null && cSelections.moveToFirst()) {
            Alog.v(TAG, "initialHistoryUpload: episodes count: " + cSelections.getCount());
            while (!cSelections.isAfterLast()) {
                String episodeId = cSelections.getString(0);
                Boolean played;
                if (cSelections.isNull(1)) {
                    played = null;
                } else {
                    played = cSelections.getInt(1) == 1;
                }
                String latestPosition = cSelections.getString(2);
                String latestTime = cSelections.getString(3);

                String seriesTitle = cSelections.getString(5);
                String seriesId = cSelections.getString(6);

                // The first sighting of a series stores 1; later sightings increment the stored
                // count.
                Integer episodesCount = countSeries.get(seriesId);
                if (episodesCount == null) {
                    episodesCount = 1;
                } else {
                    episodesCount++;
                }
                countSeries.put(seriesId, episodesCount);

                playedEpisodes.add(episodeId);

                // because we are inserting ALL episodes which were marked as played
                Alog.v(TAG, "initialHistoryUpload: episode id: " + episodeId + " played: " + played + " latesPosition: " + latestPosition + " series: " + seriesTitle + " seriesId: " + seriesId);
                // These selections are added only to the backup channel; the batch operations for
                // played episodes are built in the two loops below.
                Selection selection = new Selection();
                selection.episode = playsEpisodes.get(episodeId);
                if (selection.episode == null) {
                    selection.episode = new Episode();
                    selection.episode.id = episodeId;
                }
                selection.finish = NumberUtils.parseInt(latestPosition);
                selection.rank = NumberUtils.parseLong(latestTime);
                if (played != null) {
                    int playedAt;
                    if (played) {
                        playedAt = 1;
                    } else {
                        playedAt = -1;
                    }
                    selection.playedAt = playedAt;
                }
                channel.selections.add(selection);

                cSelections.moveToNext();
            }
        }
        if (cSelections != null) {
            cSelections.close();
        }

        // Only series with more than one played episode are checked for a played_until value; a
        // single played episode falls through to the individual post.
        for (String seriesId : countSeries.keySet()) {
            int numberOfEpisodes = countSeries.get(seriesId);

            if (numberOfEpisodes > 1) {
                String playedUntil = null;
                // Episodes are walked oldest first, and the walk stops at the first unplayed one.
                // For episodes A, B, C, D, with A and B played, C unplayed and D played,
                // playedUntil becomes B's published_at, A and B join updateIds, and D later gets
                // its own playedAt post. If the oldest episode is unplayed, playedUntil stays null
                // and no series op is added.
                Cursor cSeries = getContentResolver().query(ApiContract.Series.getSeriesEpisodesUri(seriesId), new String[] { "episode_id", "episode_published_at", "play_played", "episode_title" }, null, null, "episode_published_at ASC ");
                if (cSeries != null && cSeries.moveToFirst()) {
                    boolean stopPlayedUntil = false;
                    while (!cSeries.isAfterLast() && !stopPlayedUntil) {
                        String episodeId = cSeries.getString(0);
                        String publishedAt = cSeries.getString(1);
                        boolean isPlayed = cSeries.getInt(2) == 1;

                        if (!isPlayed) {
                            stopPlayedUntil = true;
                            Alog.v(TAG, "initialHistoryUpload: playedUntil stop seriesId: " + seriesId + " position: " + cSeries.getPosition() + " episodeTitle: " + cSeries.getString(3));
                        } else {
                            playedUntil = publishedAt;
                            Alog.v(TAG, "initialHistoryUpload: playedUntil: " + playedUntil + " seriesId: " + seriesId);
                            updateIds.add(episodeId);
                        }

                        cSeries.moveToNext();
                    }
                }
                if (cSeries != null) {
                    cSeries.close();
                }

                // The series op is built only when at least one leading episode was played;
                // isEmpty also treats null as empty.
                if (!TextUtils.isEmpty(playedUntil)) {
                    String params = "";
                    params = seriesSettingsAppendParam(params, "played_until", playedUntil);
                    String path2 = RestApiUrls.getUploadSeriesSettingPath(Settings.getInstance(getApplicationContext()).getUserId(), seriesId) + params;

                    Alog.addLogMessage(TAG, "initialHistoryUpload: playedUntil path2: " + path2);

                    try {
                        JSONObject batchOperation = new JSONObject();
                        batchOperation.put("method", "post");
                        batchOperation.put("path", path2);

                        batchOps.add(batchOperation);
                    } catch (JSONException e) {
                        Alog.e(TAG, "uploadBatch: JSONException", e);
                    }
                }
            }
        }

        // Played episodes not already covered get a minimal post with only playedAt=1; contains on
        // the list is a linear scan for each id.
        for (String episodeId : playedEpisodes) {
            if (!updateIds.contains(episodeId)) {
                String path2 = "/selections?selection[channelID]=" + initialChannelId + "&selection[episodeID]=" + episodeId + "&selection[playedAt]=1";

                Alog.addLogMessage(TAG, "initialHistoryUpload: path2: " + path2);

                try {
                    JSONObject batchOperation = new JSONObject();
                    batchOperation.put("method", "post");
                    batchOperation.put("path", path2);

                    batchOps.add(batchOperation);
                } catch (JSONException e) {
                    Alog.e(TAG, "uploadBatch: JSONException", e);
                }
            }
        }

        Alog.addLogMessage(TAG, "initialHistoryUpload:  batch size: " + batchOps.size());

        Alog.saveLogs(this);
        // The backup is written once per install, guarded by a preference flag, and before the
        // upload, so it exists even if the upload fails. The flag is set only after a successful
        // write, so a failed write is attempted again on the next call.
        if (!PrefUtils.isHistoryBackuped(getApplicationContext())) {

            try {
                String json = Channel.toJson(channel);

                Alog.v(TAG, "initialHistoryUpload: history backup content: " + json);
                File backupFile = new File(getApplicationContext().getFilesDir(), "historybackup.json");
                Alog.v(TAG, "initialHistoryUpload: history backup location: " + backupFile.getAbsolutePath());

                FileUtils.writeStringToFile(backupFile, json);
                PrefUtils.setHistoryBackuped(getApplicationContext(), true);
            } catch (Exception e) {
                Alog.e(TAG, "history backup failed", e, true);
            }
        }

        boolean success = false;
        // With no operations, no request is made and the method returns false.
        if (batchOps.size() > 0) {
            success = mRestApi.uploadBatch(batchOps);
        }

        Alog.addLogMessage(TAG, "initialHistoryUpload: success: " + success);
        Alog.saveLogs(this);

        return success;
    }
    
    @Override
    public void addToRemoveFromPlaylist(String episodeId, boolean addToPlaylist, long rank, String channelId, ArrayList<Segment> segments) {

        if (ChannelUtils.isPlayLaterChannel(channelId, getApplicationContext())) {
            if (!PrefUtils.isPlayLaterOptInEnabled(getApplicationContext()) || PlaylistsHelper.getPlayLaterTempChannelId().equals(channelId)) {
                return;
            }
        }

        boolean success = false;

        // Segments are serialised to JSON once and used both for the direct request and for the
        // queued path.
        String segmentString = Selection.getSegmentsToJson(segments);

        long updatedAt = System.currentTimeMillis() / 1000L;
        // post records which method a queued retry must use. It starts as addToPlaylist and is set
        // to false when a bookmark is deleted, so the queued row is a delete even if addToPlaylist
        // was true.
        boolean post = addToPlaylist;
        if (ChannelUtils.isBookmarksChannel(channelId, getApplicationContext())) {
            // Bookmarks
            if (!TextUtils.isEmpty(segmentString)) {
                // add or update
                success = mRestApi.createSelectionWithBody(channelId, episodeId, rank, updatedAt, segmentString);
            } else {
                // delete
                success = mRestApi.deleteSelection(channelId, episodeId, updatedAt);
                post = false;
            }
        } else {
            if (addToPlaylist) {
                // add
                success = mRestApi.createSelection(channelId, episodeId, rank, updatedAt, segmentString);
            } else {
                // remove
                success = mRestApi.deleteSelection(channelId, episodeId, updatedAt);
            }
        }

        if (!success) {
            // if not successfully send right now add to batch
            ContentValues cv = new ContentValues();
            // The queued path carries rank and the same updatedAt as the direct attempt, so a
            // later replay sends the timestamp of the original change.
            cv.put("batch_method", post ? "post" : "delete");
            String path = "/selections?selection[channelID]=" + channelId + "&selection[episodeID]=" + episodeId + "&selection[rank]=" + rank + "&selection[updatedAt]=" + updatedAt;
            if (!TextUtils.isEmpty(segmentString)) {
                try {
                    // The segments JSON is URL-encoded because its characters would otherwise
                    // break the query string of the stored path.
                    path = path + "&selection[segments]=" + URLEncoder.encode(segmentString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Should never happen
                    Alog.e(TAG, "failed to encode segments", e, true);
                }
            }
            cv.put("batch_path", path);
            getContentResolver().insert(ApiContract.Batch.getBatchUri(), cv);
        }
    }

    @Override
    public void uploadBatch() {
        uploadBatch(false);
    }

    @Override
    public void uploadBatch(boolean uploadSelectionsOnly) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();

        if (!uploadSelectionsOnly) {
            Cursor c = getContentResolver().query(ApiContract.Batch.getBatchUri(), new String[] { "batch_method", "batch_path" }, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Column indexes are looked up once before the loop rather than for each row.
                int methodIndex = c.getColumnIndex("batch_method");
                int pathIndex = c.getColumnIndex("batch_path");

                while (!c.isAfterLast()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("method", c.getString(methodIndex));
                        jsonObject.put("path", c.getString(pathIndex));

                        list.add(jsonObject);
                    } catch (JSONException e) {
                        Alog.e(TAG, "uploadBatch: JSONException", e);
                    }

                    c.moveToNext();
                }
            } else {
                Alog.v(TAG, "uploadBatch: Batch is empty");
            }
            if (c != null) {
                c.close();
            }
        }

        String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserPlaysChannelId();
        // Plays are added only when the plays feature is enabled and a plays channel id is stored;
        // the query selects rows whose synced flag is 0.
        if (Features.plays(getApplicationContext()) && !TextUtils.isEmpty(userPlaysChannelId)) {
            // add plays
            Cursor c = getContentResolver().query(ApiContract.Selections.getSelectionsEpisodesSeriesUri(), new String[] { "selections_episode_id", "selections_rank", "play_latest_position", "selections_updated_at", "selections_played_at", "episode_duration" }, "selections_channel_id=? AND selections_plays_synced=?", new String[] { userPlaysChannelId, "0" }, null);
            Alog.v(TAG, "uploadBatch: upload history unsynced history count: " + c.getCount());

            if (c != null && c.moveToFirst()) {

                while (!c.isAfterLast()) {
                    String episodeId = c.getString(0);
                    // skip episode ids which are not positive numbers
                    if (NumberUtils.parseInt(episodeId) <= 0) {
                        c.moveToNext();
                        continue;
                    }
                    long rank = c.getLong(1);
                    int latestPosition = c.getInt(2);
                    int updatedAt = c.getInt(3);
                    int playedAt = c.getInt(4);
                    int duration = c.getInt(5);

                    Alog.v(TAG, "uploadBatch: episodeId: " + episodeId);
                    String path = "/selections?selection[channelID]=" + Settings.getInstance(getApplicationContext()).getUserPlaysChannelId() + "&selection[episodeID]=" + episodeId + "&selection[rank]=" + rank + "&selection[finish]=" + latestPosition + "&selection[updatedAt]=" + updatedAt;
                    Alog.v(TAG, "uploadBatch: upload history  path: " + path);
                    // A playedAt of 0 and a non-positive duration are left out of the path, so
                    // only values that are set reach the server.
                    if (playedAt != 0) {
                        path += "&selection[playedAt]=" + playedAt;
                    }
                    if (duration > 0) {
                        path += "&selection[duration]=" + duration;
                    }

                    try {
                        JSONObject batchOperation = new JSONObject();
                        batchOperation.put("method", "post");
                        batchOperation.put("path", path);

                        list.add(batchOperation);
                    } catch (JSONException e) {
                        Alog.e(TAG, "uploadBatch: upload history  JSONException", e);
                    }

                    c.moveToNext();
                }
            }
            if (c != null) {
                c.close();
            }
        }

        // The whole list goes in one request; success clears local state via clearBatch, passing
        // uploadSelectionsOnly as keepBatch.
        boolean success = mRestApi.uploadBatch(list);
        if (success) {
            clearBatch(uploadSelectionsOnly);
        }
    }
    
    /**
     * Marks every selection in the plays channel as synced when the plays feature is enabled. The
     * Batch table is emptied unless keepBatch is true, which happens when those rows were not part
     * of the upload.
     */
    private void clearBatch(boolean keepBatch) {
        Alog.addLogMessage(TAG, "clear batch");

        if (Features.plays(this)) {
            ContentValues cv = new ContentValues();
            cv.put("selections_plays_synced", true);
            getContentResolver().update(ApiContract.Selections.getSelectionsUri(), cv, "selections_channel_id=?", new String[] { Settings.getInstance(this).getUserPlaysChannelId() });
            Alog.addLogMessage(TAG, "crear Plays batch");
        }
        
        if (!keepBatch) {
            getContentResolver().delete(ApiContract.Batch.getBatchUri(), null, null);
        }
    }

    @Override
    public Series addSeriesToServer(String seriesURL) {
        ApiResponse resp = mRestApi.addSeriesToServer(seriesURL);
        if (resp != null && resp.getResponseObject() != null) {
            return (Series) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public void addSubscriptionToBatch(String subsChannel, String seriesId, boolean isSubscribing) {
        mRestApi.addSubscriptionToBatch(subsChannel, seriesId, isSubscribing);
    }
    
    @Override
    public boolean syncChannel(String chUrl, long updatedSince, int retries) {

        // never send a negative timestamp
        if(updatedSince < 0){ 
            updatedSince = 0;
        }
        // Query flags are appended with "?", so chUrl must not already carry a query string.
        chUrl = chUrl + "?series_detail=full&series_ids=true&cache=false&updated_since=" + updatedSince;
        
        Channel channel = null;
        int responseFixedSize = 50;
        int offset = 0;
        ApiResponse apiResponse = null;

        do {
            String newUrl = chUrl + "&series_offset=" + offset;
            apiResponse = mRestApi.doApiHttpCall(newUrl, Channel.class, retries);
            Alog.addLogMessage(TAG, "api call to: " + newUrl);
            if (apiResponse == null) {
                Alog.addLogMessage(TAG, "retry: " + newUrl);
                apiResponse = mRestApi.doApiHttpCall(newUrl, Channel.class, retries);
            }
            if (apiResponse != null && apiResponse.getResponseObject() != null) {
                
                if (channel == null) {
                    channel = (Channel) apiResponse.getResponseObject();                    
                    if(channel != null){
                        ChannelHandler capiHandler = new ChannelHandler(this);
                        Alog.addLogMessage(TAG, "parse first " + responseFixedSize + " series");
                        capiHandler.parse(channel);
                        // Apply first results when we are sure that we have valid results
                        capiHandler.applyBatch();
                        
                        // notify episodes and series so the first results show up immediately
                        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                    }
                } else  {
                    // Later pages add only their series to the first channel; any other fields of
                    // those pages are dropped.
                    Channel responseChannel = (Channel) apiResponse.getResponseObject();
                    channel.series.addAll(responseChannel.series);                    
                }
            } else {
                // stop when response is null
                break;
            }
            // A page with fewer than 50 series ends the loop. A final page of exactly 50 still
            // triggers one more request, which ends the loop by returning fewer.
            if(((Channel) apiResponse.getResponseObject()).series.size() < responseFixedSize){
                // stop when response size is less than
                break;
            }
            offset += responseFixedSize;
        } while (true);

        // The return value is the result of the final apply; it is false when the first page never
        // arrived.
        if (channel != null) {
            ChannelHandler capiHandler = new ChannelHandler(this);
            Alog.addLogMessage(TAG, "api response parse data");
            capiHandler.parse(channel);
            return capiHandler.applyBatch();
        } else {
            Alog.addLogMessageError(TAG, "api response is null");
        }
        return false;
    }

    @Override
    public boolean updateSubscriptionsSeriesIdsChannel(String chUrl, long updatedSince, int retries) {
        chUrl = chUrl + "?series_detail=id&series_ids=true&series_limit=-1&cache=false";
        ChannelHandler capiHandler = new ChannelHandler(this);
        capiHandler.setSeriesDetailIds(true);
        return executeUpdate(chUrl, capiHandler, Channel.class, retries);
    }

    @Override
    public boolean updateAndroidsavvy(String url, int retries) {
        ApiResponse apiResponse;
        Channel channel = null;

        apiResponse = mRestApi.doApiHttpCall(url, Channel.class, retries);
        Alog.addLogMessage(TAG, "api call to: " + url);
        if (apiResponse == null) {
            Alog.addLogMessage(TAG, "retry: " + url);
            apiResponse = mRestApi.doApiHttpCall(url, Channel.class, retries);
        }

        if (apiResponse != null && apiResponse.getResponseObject() != null) {
            channel = (Channel) apiResponse.getResponseObject();
            Alog.addLogMessage(TAG, "api response parse data");
        } else {
            Alog.addLogMessageError(TAG, "api response is null");
        }


        // When the current language requires it, fill the channel up
        // with popular series of the featured topics catalogue
        if (ScreenshotsHelper.isCurrentLanguageRequireAdditionalSeries()) {
            String language = LocaleHelper.getLanguage();
            String popularChannelUrl = "https://player.fm/en/featured/topics.json";
            // Only the first "/en/" segment is swapped, so "/en/" becomes "/de/" when the language
            // is "de".
            popularChannelUrl = popularChannelUrl.replaceFirst("/" + "en" + "/", "/" + language +"/");
            Channel popularChannel = getCatalogueSeries(popularChannelUrl, "popular", 0);

            if (channel != null) {
                // Remove series without a usable image
                Iterator<Series> i = channel.series.iterator();
                while (i.hasNext()) {
                    // Removal goes through the iterator so the list can be changed while it is
                    // being walked.
                    Series s = i.next();// must be called before you can call i.remove()
                    if (s.imageURL() == null || s.imageURL().isEmpty() || s.imageURL().contains("/atrousmike.png") || s.id.equals("28006")){
                        i.remove();
                    }
                }
            }

            // If the main request failed, the popular channel is used as is, without the image and
            // id filter.
            if (channel == null) {
                channel = popularChannel;
            } else {
                if (popularChannel != null) {
                    for (Series s : popularChannel.series) {
                        // Size is checked before each add, so the series list can end one above
                        // ScreenshotsHelper.MIN_REQUIRED_SERIES_COUNT; a list already past that
                        // size gets no padding.
                        if(!channel.series.contains(s) && s.imageURL() != null
                                && !s.imageURL().isEmpty() && !s.imageURL().contains("/atrousmike.png")
                                && !s.id.equals("28006")
                                && channel.series.size() <= ScreenshotsHelper.MIN_REQUIRED_SERIES_COUNT){
                            channel.series.add(s);
                        }
                    }

                    // Popular episodes are appended only when the popular channel has an episode
                    // list, and only those not already contained in the channel's list.
                    if (popularChannel.episodes != null){
                        for (Episode e : popularChannel.episodes) {
                            if(!channel.episodes.contains(e)){
                              channel.episodes.add(e);
                            }
                        }
                    }
                }
            }
        }

        if (channel != null) {
            Alog.addLogMessage(TAG, "api response parse data");
            // The handler is built with the base context here, while other methods pass this or
            // the application context.
            ChannelHandler capiHandler = new ChannelHandler(getBaseContext());
            capiHandler.parse(channel);
            return capiHandler.applyBatch();
        } else {
            Alog.addLogMessageError(TAG, "api response is null");
        }

        return false;
    }

    /**
     * Loads a user record from the given URL through executeUpdate with one retry. Whenever url is
     * non-null, it then stores a fixed prime channel id in Settings, whether or not the update
     * succeeded, and returns the update result.
     */
    public boolean updateAndroidSavvyUserApi(String url) {
        boolean apiResult = false;

        if (url != null) {
            apiResult = executeUpdate(url, new UserHandler(this), User.class, 1);
            Settings.getInstance(getApplicationContext()).setUserPrimeChannelId("2224152");
            Settings.getInstance(getApplicationContext()).save();
        }
        return apiResult;
    }

    @Override
    public boolean updateNextAndroidReviewAfter(long nextReviewAfter) {
        return mRestApi.updateNextAndroidReviewAfter(nextReviewAfter);
    }

    @Override
    public boolean updateDiscovery(String channelUrl, int retries) {        
        // local user (id -1) uses the main featured topics list instead of the given channel
        if("-1".equals(Settings.getInstance(this).getUserId())){
            channelUrl = "https://player.fm/" +  LocaleHelper.getLanguage() + "/featured/topics.json";
        }
        
        // The query is appended with "?", so a passed channelUrl must not already carry one.
        channelUrl = channelUrl + "?episode_detail=full";
        
        ApiResponse apiResponse;
        Channel channel = null; 
                
        apiResponse = mRestApi.doApiHttpCall(channelUrl, Channel.class, retries);
        Alog.addLogMessage(TAG, "api call to: " + channelUrl);
        if (apiResponse == null) {
            Alog.addLogMessage(TAG, "retry: " + channelUrl);
            apiResponse = mRestApi.doApiHttpCall(channelUrl, Channel.class, retries);
        }
        
        if (apiResponse != null && apiResponse.getResponseObject() != null) {  
            if("-1".equals(Settings.getInstance(this).getUserId())){
                channel = (Channel) apiResponse.getResponseObject();
                channel.id = "-6";
                channel.channelType = "discovery";
            }else{
                channel = (Channel) apiResponse.getResponseObject();
            }
          
            Alog.addLogMessage(TAG, "api response parse data");
            ChannelHandler capiHandler = new ChannelHandler(getApplicationContext());
            capiHandler.parse(channel);
            return capiHandler.applyBatch();
        } else {
            Alog.addLogMessageError(TAG, "api response is null");
        }        
        
        return false;
    }

    @Override
    public boolean updatePlaylist(String channelId, String url, long updatedSince, int retries) {

        if (PlaylistsHelper.getPlayLaterTempChannelId().equals(channelId)) {
            return true;
        }
        
        // Do not sync Plays channel selection when Plays feature is not enabled
        if (channelId.equals(Settings.getInstance(this).getUserPlaysChannelId()) && !Features.plays(this)) {
            return true;
        }

       Alog.addLogMessage(TAG, "Playlist SYNC");

        // selection_active=any asks for all selections, and updated_since limits the reply to
        // selections changed since that value.
        url = url + "?selection_active=any&selection_detail=full&selection_episode_detail=full&selection_limit=50&cache=false&updated_since=" + updatedSince;

        Channel channel = null;
        // Responses are paged by 50 selections. The first page is applied right away,
        // the following pages are collected and applied together at the end.

        int responseFixedSize = 50;
        int offset = 0;
        boolean continueSync = true;
        ApiResponse apiResponse = null;

        do {
            String newUrl = url + "&selection_offset=" + offset;

            apiResponse = mRestApi.doApiHttpCall(newUrl, Channel.class, retries);
            Alog.addLogMessage(TAG, "api call to: " + newUrl);
            if (apiResponse == null) {
                Alog.addLogMessage(TAG, "retry: " + newUrl);
                apiResponse = mRestApi.doApiHttpCall(newUrl, Channel.class, retries);
            }
            if (apiResponse != null && apiResponse.getResponseObject() != null) {
                if (channel == null) {
                    channel = (Channel) apiResponse.getResponseObject();
                    
                    // detect that user has Play Later episodes in API. Enable opt-in automatically.
                    if (!PrefUtils.isPlayLaterOptInEnabled(getApplicationContext())) {
                        // A non-empty first page turns the opt-in on and paging continues. An
                        // empty one sets continueSync to false, so the do-while stops after this
                        // single request.
                        if (channel.selections != null && !channel.selections.isEmpty()) {
                            PrefUtils.setPlayLaterOptInEnabled(getApplicationContext());
                            Alog.addLogMessage(TAG, "User has some Play later episodes in API. Enabling Play later opt-in automatically");
                        } else {
                            // no Play later episodes: stop after the first page
                            continueSync = false;
                        }
                    }

                    if (channel != null) {
                        ChannelHandler capiHandler = new ChannelHandler(this);
                        Alog.addLogMessage(TAG, "parse Play Later first 50 episodes");
                        capiHandler.parse(channel);
                        // Apply first results when we are sure that we have valid results
                        capiHandler.applyBatch();
                    }
                } else {
                    Channel responseChannel = (Channel) apiResponse.getResponseObject();
                    // Later pages contribute only their selections to the first channel.
                    channel.selections.addAll(responseChannel.selections);
                }
            } else {
                // stop when response is null
                break;
            }
            // A page with fewer than 50 selections ends the loop; otherwise the offset moves on by
            // 50 and continueSync decides whether to continue.
            if (((Channel) apiResponse.getResponseObject()).selections.size() < responseFixedSize) {
                // stop when response size is less than
                break;
            }
            offset += responseFixedSize;
        } while (continueSync);

        // Play later opt-in still disabled: nothing more to store
        if (!PrefUtils.isPlayLaterOptInEnabled(getApplicationContext())) {
            return true;
        }

        if (channel != null) {
            ChannelHandler capiHandler = new ChannelHandler(this);
            Alog.addLogMessage(TAG, "api response parse data");
            capiHandler.parse(channel);
            return capiHandler.applyBatch();
        } else {
            Alog.addLogMessageError(TAG, "api response is null");
        }

        return false;
    }

    @Override
    public void updatePlaylistBatch(ArrayList<PlaylistReorderOperation> pendingPlaylistReorderOperations, boolean addToPlaylist) {

        if (!PrefUtils.isPlayLaterOptInEnabled(getApplicationContext()) || PlaylistsHelper.getPlayLaterTempChannelId().equals(Settings.getInstance(getApplicationContext()).getUserPlayLaterChannelId())) {
            return;
        }

        if (pendingPlaylistReorderOperations == null || pendingPlaylistReorderOperations.size() <= 0) {
            return;
        }

        long updatedAt = System.currentTimeMillis() / 1000L;

        boolean success = false;

        JSONArray batchOps = new JSONArray();
        for (PlaylistReorderOperation reorderOp : pendingPlaylistReorderOperations) {
            try {
                JSONObject batchOperation = new JSONObject();
                // The method comes from two flags. An op with add=true is sent as "put" when
                // addToPlaylist is true and as "post" when it is false; an op with add=false is
                // always sent as "delete".
                batchOperation.put("method", reorderOp.add ? addToPlaylist ? "put" : "post" : "delete");
                String episodePath = "/selections?selection[channelID]=" + reorderOp.channelId + "&selection[episodeID]=" + reorderOp.episodeId + "&selection[rank]=" + reorderOp.rank + "&selection[updatedAt]=" + updatedAt;
                batchOperation.put("path", episodePath);
                batchOps.put(batchOperation);
            } catch (JSONException e) {
                Alog.e(TAG, "JSONException", e);
            }
        }

        String json = batchOps.toString();

        // The JSON array is posted up to twice to the batch URL; the second try happens only when
        // the first one returns false.
        success = mRestApi.post(RestApiUrls.getBatchUrl(), json);
        if (!success) {
            // retry
            success = mRestApi.post(RestApiUrls.getBatchUrl(), json);
        }

        Alog.addLogMessage(TAG, "Upload Play Later episodes success: " + success + " operations count: " + pendingPlaylistReorderOperations.size());

        if (!success) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(pendingPlaylistReorderOperations.size());
            for (PlaylistReorderOperation reorderOp : pendingPlaylistReorderOperations) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ApiContract.Batch.getBatchUri());
                // Queued rows repeat the method and path rules used for the JSON array above,
                // including the same updatedAt, so a later uploadBatch replays identical
                // operations.
                operations.add(builder.withValue("batch_method", reorderOp.add ? addToPlaylist ? "put" : "post" : "delete").withValue("batch_path", "/selections?selection[channelID]=" + reorderOp.channelId + "&selection[episodeID]=" + reorderOp.episodeId + "&selection[rank]=" + reorderOp.rank + "&selection[updatedAt]=" + updatedAt).build());
            }

            try {
                getContentResolver().applyBatch("fm.player", operations);
            } catch (Exception e) {
                Alog.addLogMessageError(TAG, "play later batch Error: " + e.getMessage());
            }
        }
    }

    @Override
    public int updateUserProfile(String email, boolean male, String nickBlurred, boolean profileVisible) {
        return mRestApi.updateUserProfile(email, male, nickBlurred, profileVisible);
    }
    
    @Override
    public Channel getCatalogueSubchannels(String catalogueUrl) {
        String separator = "?";
        if(catalogueUrl.contains(".json?")){
            separator = "&";
        }
        catalogueUrl += separator + "sub_channel_detail=minimal&sub_channel_required=true&redirect=false";
        
        // This overload takes an extra leading boolean, also used by the ancestor and search
        // sub-channel calls, together with one retry and a final false.
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, true, 1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getCatalogueEpisodes(String catalogueUrl, String sort, int offset) {
        String separator = "?";
        if(catalogueUrl.contains(".json?")){
            separator = "&";
        }
        catalogueUrl += separator + "episode_detail=full&episodes_order=" + sort + "&episode_offset=" + offset + "&redirect=false";
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, 1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getCatalogueSeries(String catalogueUrl, String sort, int offset) {
        catalogueUrl += "?series_detail=full&series_order=" + sort + "&series_offset=" +  offset + "&redirect=false";
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, 1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }
    
    @Override
    public Channel getCatalogueAncestors(String catalogueUrl) {
        String separator = "?";
        if(catalogueUrl.contains(".json?")){
            separator = "&";
        }
        catalogueUrl += separator + "ancestor_detail=full&redirect=false";
        
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, true,  1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public NetworkInfo getNetworkInfo() {
      
        String json = mRestApi.getNetworkInfo();
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                return (new Gson()).fromJson(json, NetworkInfo.class);
            } catch (JsonSyntaxException e) {
                // The logged exception is a new JsonSyntaxException carrying the raw JSON and the
                // original message, so the failing payload appears in the error log.
                Alog.e(TAG, "JsonSyntaxException json: " + json + " original exception: " + e.getMessage(), new JsonSyntaxException("Json: " + json + "\n original exception: " + e.getMessage()));
                return null;
            }
        } else {
            return null;
        }
    }
    
    @Override
    public Series getSeries(String seriesId, boolean includeEpisodes) {
        String url = RestApiUrls.getSeriesJsonUrl(seriesId);        
        if (!includeEpisodes) {
            url = url + "?cache=false";
        }

        ApiResponse resp = mRestApi.doApiHttpCall(url, Series.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (Series) resp.getResponseObject();
        } else {
            return null;
        }
    }
    
    @Override
    public Series getSeriesByUrl(String url) {
        long t = System.currentTimeMillis();
        if (!url.endsWith(".json")) {
            url = url + ".json";
        }
        ApiResponse resp = mRestApi.doApiHttpCall(url, Series.class, 1);
        Alog.v(TAG, "getSeriesByUrl: time: " + (System.currentTimeMillis() - t) + "ms");
        if (resp != null && resp.getResponseObject() != null) {
            return (Series) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Episode getEpisode(String episodeId) {
        String url = RestApiUrls.getEpisodeJsonUrl(episodeId);

        ApiResponse resp = mRestApi.doApiHttpCall(url, Episode.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (Episode) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getRelatedSeries(String seriesId) {
        String url = RestApiUrls.getHostname() + "/related-to/" + seriesId + ".json" + "?series_detail=full";
        ApiResponse resp = mRestApi.doApiHttpCall(url, Channel.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getRelatedSeriesIds(String seriesId) {
        String url = RestApiUrls.getHostname() + "/related-to/" + seriesId + ".json" + "?series_detail=id";
        ApiResponse resp = mRestApi.doApiHttpCall(url, Channel.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getRelatedSeriesChannel(String seriesId) {
        String url = RestApiUrls.getRelatedToApiUrl(seriesId);
        ApiResponse resp = mRestApi.doApiHttpCall(url, Channel.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public void setStarredChannel(String channelId, boolean starred, String userId) {
        mRestApi.setStarredChannel(channelId, starred, userId);
    }

    @Override
    public LoginResult googleLogin(String idToken, boolean ignorePrimaryChannel) {
        LoginResult result = mRestApi.googleLogin(idToken, ignorePrimaryChannel);
        return result;
    }

    @Override
    public LoginResult classicLogin(String identity, String password, boolean ignorePrimaryChannel) {
        LoginResult result = mRestApi.classicLogin(identity, password, ignorePrimaryChannel);
        return result;
    }

    @Override
    public SignupResult signup(String email, String password, boolean ignorePrimaryChannel) {
        return mRestApi.signup(email, password, ignorePrimaryChannel);
    }

    @Override
    public SignupResult signupTourist(ArrayList<ChannelOnboard> channelOnboards, String channelIds) {
        return mRestApi.signupTourist(channelOnboards, channelIds);
    }

    @Override
    public Channel getSearchCatalogueSubchannels(String catalogueUrl, boolean suggest) {
        String separator = "?";
        if(catalogueUrl.contains(".json?")){
            separator = "&";
        }
        catalogueUrl += separator + "sub_channel_detail=minimal&sub_channel_required=true&redirect=false";
        if (suggest) {
            catalogueUrl += "&suggest=true";
        }
        
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, true, 1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getSearchCatalogueEpisodes(String catalogueUrl, boolean suggest, int offset) {
        catalogueUrl += "?episode_detail=full&episode_offset=" + offset + "&redirect=false";
        if (suggest) {
            catalogueUrl += "&suggest=true";
        }
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, 1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }

    @Override
    public Channel getSearchCatalogueSeries(String catalogueUrl, boolean suggest, int offset) {
        catalogueUrl += "?series_detail=full&series_offset=" +  offset + "&redirect=false";
        if (suggest) {
            catalogueUrl += "&suggest=true";
        }
        ApiResponse resp = mRestApi.doApiHttpCall(catalogueUrl, Channel.class, 1, false);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        } else {
            return null;
        }
    }
    
    @Override
    public ArrayList<Channel> getCountries(String acceptedLanguage) {
        String url = RestApiUrls.getCountriesApiUrl(acceptedLanguage);
        ApiResponse resp = mRestApi.doApiHttpCall(url, Channel.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return ((Channel) resp.getResponseObject()).subChannels;
        } else {
            return null;
        }
    }
    
    @Override
    public int loadMoreEpisodes(String seriesId, String url, int offset, String order, boolean ignoreOrdering) {
        if (TextUtils.isEmpty(url)) {
            url = RestApiUrls.getSeriesJsonUrl(seriesId);
        }
        String uri = url + "?episode_detail=full&episode_offset=" + offset + "&episode_order=" + order;
        // ignoreOrdering is passed to the handler unchanged; order goes into the URL as
        // episode_order.
        LoadMoreEpisodesSeriesHandler capiHandler = new LoadMoreEpisodesSeriesHandler(this, ignoreOrdering);
        executeUpdate(uri, capiHandler, Series.class, 1);
        int episodesCount = capiHandler.getEpisodesCount();
        if (episodesCount > 0) {
            getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        }
        // notify series so episode counters update
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        return episodesCount;
    }

    @Override
    public List<String> loadSeriesSearchEpisodes(String seriesId, String url, String searchTerm) {
        if (TextUtils.isEmpty(url)) {
            url = RestApiUrls.getSeriesJsonUrl(seriesId);
        }
        Alog.addLogMessage(TAG, "Series episodes search: API: loadSeriesSearchEpisodes: query: " + url + "?episode_detail=full&episode_query=" + searchTerm);
        String uri = url + "?episode_detail=full&episode_query=" + searchTerm;
        LoadMoreEpisodesSeriesHandler capiHandler = new LoadMoreEpisodesSeriesHandler(this, true);
        executeUpdate(uri, capiHandler, Series.class, 1);
        int episodesCount = capiHandler.getEpisodesCount();
        Alog.addLogMessage(TAG, "Series episodes search: API: loadSeriesSearchEpisodes: results count: " + episodesCount);
        if (episodesCount > 0) {
            getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        }
        // notify series so episode counters update
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        return capiHandler.getEpisodesIds();
    }

    @Override
    public int setSubscribeSerie(String serieUrl, String channelId, boolean subscribe) {
        return mRestApi.setSubscribeSerie(serieUrl, channelId, subscribe);
    }

    @Override
    public TypeableResource resolveDeepLink(String deepLinkTargetUrl) {
        String url = RestApiUrls.getResouceUrl(deepLinkTargetUrl);
        ApiResponse resp = mRestApi.doApiHttpCall(url, TypeableResource.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (TypeableResource) resp.getResponseObject();
        }
        return null;
    }

    @Override
    public Channel getChannel(String url) {
        ApiResponse resp = mRestApi.doApiHttpCall(url, Channel.class, 1);
        if (resp != null && resp.getResponseObject() != null) {
            return (Channel) resp.getResponseObject();
        }
        return null;
    }

    @Override
    public ApiResponse createChannel(String name, String description, boolean isPrivate, String image) {
        Alog.v(TAG, "createChannel: " + name);
        ApiResponse resp = mRestApi.createChannel(Settings.getInstance(getApplicationContext()).getUserId(), name, description, isPrivate, image);
        return resp;
    }

    @Override
    public Membership createMembership(String planId, String providersToken, String clientsPayload) {
        String body;
        try {
            JSONObject membership = new JSONObject();
            membership.put("userID", Settings.getInstance(this).getUserId());
            membership.put("planID", planId);
            membership.put("membershipType", "google");
            membership.put("providersToken", providersToken);
            membership.put("clientsPayload", clientsPayload);
            JSONObject root = new JSONObject();
            root.put("membership", membership);
            body = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        Alog.v(TAG, "createMembership: posting body for plan: " + planId);
        // postUnconditionally is given the body, a true flag and Membership.class as the type the
        // reply is parsed into.
        ApiResponse resp = mRestApi.postUnconditionally(RestApiUrls.getMembershipsUrl(), body, true, Membership.class);
        if (resp != null && resp.getResponseObject() != null) {
            Alog.v(TAG, "createMembership: " + resp.getResponseCode() + " - " + resp.getJsonAsString());
            return (Membership) resp.getResponseObject();
        }
        return null;
    }
    
    @Override
    public ApiResponse updateChannel(String channelId, String name, String description, String imageName, Boolean isPrivate, String imageUrl) {
        ApiResponse resp = mRestApi.updateChannel(Settings.getInstance(getApplicationContext()).getUserId(), channelId, name, description, imageName, isPrivate, imageUrl);
        return resp;
    }
    
    @Override
    public ApiResponse deleteChannel(String channelId, boolean confirm) {
        ApiResponse resp = mRestApi.deleteChannel(Settings.getInstance(getApplicationContext()).getUserId(), channelId, confirm);
        return resp;
    }

    @Override
    public ImportFeedResponse importOpmlFeed(InputStream inputStream) {
        
        ApiResponse apiResponse = mRestApi.importOpmlFeed(inputStream);
        
        if (apiResponse != null && !TextUtils.isEmpty(apiResponse.getJsonAsString())) {
            try {
                return (new Gson()).fromJson(apiResponse.getJsonAsString(), ImportFeedResponse.class);
            } catch (JsonSyntaxException e) {
                Alog.e(TAG, "JsonSyntaxException json: " + apiResponse.getJsonAsString() + " original exception: " + e.getMessage(), new JsonSyntaxException("Json: " + apiResponse.getJsonAsString() + "\n original exception: " + e.getMessage()));
                return null;
            }
        }
        return null;
    }
    
    @Override
    public ImportFeedResponse importFeedUrl(String feedUrl) {
        
        ApiResponse apiResponse = mRestApi.importFeedUrl(feedUrl);
        
        if (apiResponse != null && !TextUtils.isEmpty(apiResponse.getJsonAsString())) {
            try {
                return (new Gson()).fromJson(apiResponse.getJsonAsString(), ImportFeedResponse.class);
            } catch (JsonSyntaxException e) {
                Alog.e(TAG, "importFeedUrl() feedUrl: " + feedUrl , e, true);
                return null;
            }
        }
        return null;
    }
    
    /**
     * Shared fetch, parse and apply path: one request, one more if the first returns null, then
     * handler.parse and handler.applyBatch. It returns the apply result, and false when no parsed
     * object arrived. Each stage's duration is logged separately, and the timer t is reset before
     * every stage.
     */
    private boolean executeUpdate(String url, AbstractJSONHandler handler, Class classOfT, int retries) {
        
        long t = System.currentTimeMillis();
        
        ApiResponse apiResponse = mRestApi.doApiHttpCall(url, classOfT, retries);
        Alog.addLogMessage(TAG, "executeUpdate: api call to: " + url + " time: " + (System.currentTimeMillis() - t) + " ms");
        
        if (apiResponse == null) {
            t = System.currentTimeMillis();
            apiResponse = mRestApi.doApiHttpCall(url, classOfT, retries);
            Alog.addLogMessage(TAG, "executeUpdate: retry api call to: " + url + " time: " + (System.currentTimeMillis() - t) + " ms");
        }

        if (apiResponse != null && apiResponse.getResponseObject() != null) {
            t = System.currentTimeMillis();
            handler.parse(apiResponse.getResponseObject());
            Alog.addLogMessage(TAG, "executeUpdate: api response parse data: " + url + " time: " + (System.currentTimeMillis() - t) + " ms");
            
            t = System.currentTimeMillis();
            boolean result = handler.applyBatch();
            Alog.addLogMessage(TAG, "executeUpdate: api response apply data: " + url + " time: " + (System.currentTimeMillis() - t) + " ms");
            return result;
        } else {
            Alog.addLogMessageError(TAG, "api response is null");
        }
        return false;
    }

    @Override
    public SyncSeriesEpisodesResponse syncSeriesEpisodes(String seriesId, String url, int offset, String order) {
        if (TextUtils.isEmpty(url)) {
            url = RestApiUrls.getSeriesJsonUrl(seriesId);
        }
        String uri = null;
        Series series = null;
        boolean result = false;

        LoadMoreEpisodesSeriesHandler capiHandler = new LoadMoreEpisodesSeriesHandler(this, false);
        capiHandler.setSeriesExists(true);
        ApiResponse apiResponse = null;

        long t = System.currentTimeMillis();
        uri = url + "?episode_detail=full&episode_offset=" + offset + "&episode_order=" + order;
        apiResponse = mRestApi.doApiHttpCall(uri, Series.class, 1);
        Alog.addLogMessage(TAG, "executeUpdate: api call to: " + uri + " time: " + (System.currentTimeMillis() - t) + " ms");
        
        if (apiResponse == null) {
            t = System.currentTimeMillis();
            apiResponse = mRestApi.doApiHttpCall(uri, Series.class, 1);

            Alog.addLogMessage(TAG, "executeUpdate: retry api call to: " + uri + " time: " + (System.currentTimeMillis() - t) + " ms");
        }

        if (apiResponse != null && apiResponse.getResponseObject() != null) {
            boolean responseIsCachedOnDisk = false;
            if (apiResponse != null) {
                responseIsCachedOnDisk = apiResponse.okHttpResponseSource200() || apiResponse.okHttpResponseSource304();
            }
            // A cached 200 or a 304 means this body was already stored by an earlier call, so
            // parsing and applying are skipped and result is false.
            if (!responseIsCachedOnDisk) {
                t = System.currentTimeMillis();
                series = (Series) apiResponse.getResponseObject();
                capiHandler.parse(series);
                Alog.addLogMessage(TAG, "syncSeriesEpisodes: api response parse data: " + uri + " time: " + (System.currentTimeMillis() - t) + " ms");
                
                t = System.currentTimeMillis();
                result = capiHandler.applyBatch();                
                Alog.addLogMessage(TAG, "syncSeriesEpisodes: api response apply data: " + uri + " time: " + (System.currentTimeMillis() - t) + " ms");
            } else {
                Alog.addLogMessage(TAG, "syncSeriesEpisodes: do not touch database because response is local cache and it was already processed, OkHttpResponseSource: " + apiResponse.getOkHttpResponseSource());
                result = false;
            }
        } else {
            Alog.addLogMessageError(TAG, "syncSeriesEpisodes: api response is null");
            result = false;
        }

		int episodesCount = capiHandler.getEpisodesCount();
		if (episodesCount > 0) {
			getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
			// notify series so episode counters update
			getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
			getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
		}

        return new SyncSeriesEpisodesResponse(result, capiHandler.getEpisodesIds());
    }

    @Override
    public User getUser(String userId) {
        String userUpdateUrl = RestApiUrls.getPrivateUserApiUrl(userId, Settings.getInstance(this).getUserSeriesSettingsUpdatedAt());
        ApiResponse apiResponse = mRestApi.doApiHttpCall(userUpdateUrl, User.class, 1);
        if (apiResponse != null && apiResponse.getResponseObject() != null) {
            return(User) apiResponse.getResponseObject();
        }
        return null;
    }

    @Override
    public String downloadCatalogueSubChannelsJson(Context context, String url, String lang) {
        url += "?sub_channel_detail=minimal&sub_channel_required=true";

        // change locale of url to corresponding languageCode
        String languageCode = lang;
        String localizedUrl = url;
        // For any language other than "en", the first "/en/" is replaced, so ".../en/x.json" with
        // "fr" becomes ".../fr/x.json".
        if (!"en".equals(languageCode)) {
            localizedUrl = url.replaceFirst("/en/", "/" + languageCode + "/");
        }

        ApiResponse response = mRestApi.doApiHttpCall(localizedUrl, Channel.class, 1);
        if (response != null && response.getResponseObject() != null) {
            Channel catalogueInfo = (Channel) response.getResponseObject();
            // An empty localized list triggers a second request to the English URL. If that one
            // fails, the empty localized result is kept and saved.
            if (catalogueInfo.subChannels.isEmpty()) {
                // second pass with the "en" url
                response = mRestApi.doApiHttpCall(url, Channel.class, 1);
                if (response != null && response.getResponseObject() != null) {
                    catalogueInfo = (Channel) response.getResponseObject();
                }
            }
            // save catalogue
            if (catalogueInfo != null) {
                File cacheLangJson = new File(context.getFilesDir(), "catalogue_sub_channels.json");
                final String catalogueSubChannelsFilePath = writeCatalogueSubchannelsJsonToDisk(catalogueInfo, cacheLangJson);


                // The event is posted after the write attempt, even when writing failed and the
                // path is null.
                EventBus.getDefault().post(new Events.DiscoverSubchannelsDownloaded());

                return catalogueSubChannelsFilePath;
            }
        }
        return null;
    }

    /**
     * Writes the channel as JSON to the given file and returns its absolute path. Any exception
     * leaves the path null; the stream is closed in finally on both paths.
     */
    private String writeCatalogueSubchannelsJsonToDisk(Channel catalogueInfo, File cacheLangJson) {
       String catalogueSubChannelsFilePath = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(cacheLangJson);
            fileOutputStream.write(Channel.toJson(catalogueInfo).getBytes());
            catalogueSubChannelsFilePath = cacheLangJson.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return catalogueSubChannelsFilePath;
    }

    @Override
    public void downloadCategoriesSuggestions(Context context) {
        String languageCode = "en";
        if (LanguagesHelper.isCurrentLanguageSupported()) {
            languageCode = LocaleHelper.getLanguage();
        }

        ApiResponse response = mRestApi.doApiHttpCall(RestApiUrls.getCategoriesSuggestionsUrl(languageCode), null, 1);
        if (response != null && response.isSuccess() && response.getJsonAsString() != null) {
            File suggestionsFile = new File(getBaseContext().getFilesDir(), "categories_suggestions_file_name.json");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(suggestionsFile);
                fileOutputStream.write(response.getJsonAsString().getBytes());
            } catch (Exception e) {
                Alog.e(TAG, "Failed to cache suggestions json", e, true);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Alog.addLogMessage(TAG, "download categories suggestions from url: " + RestApiUrls.getCategoriesSuggestionsUrl(languageCode));
        }
    }

    @Override
    public String downloadFAQ(boolean forse) {

        String fullFaqUrl = null;
        String lang = LocaleHelper.getLanguage();
        // "de" gives "de-faq/index.html"; English uses "faq/index.html" instead.
        String faqUrl = lang.toLowerCase() + "-faq/index.html";
        if (lang.equals("en")) {
            faqUrl = "faq/index.html";
        }

        File filesDir = getBaseContext().getFilesDir();
        File localFaqUrl = new File(filesDir, lang + "_index.html");
        boolean updateFaq = false;

        long nowTime = System.currentTimeMillis();
        long lastTime = PrefUtils.getFaqUpdateTime(getBaseContext());
        long intervalPlus7Days = TimeUnit.DAYS.toMillis(7);

        // Update only once a week
        if (forse || nowTime - lastTime > intervalPlus7Days) {
            updateFaq = true;
        }

        if (updateFaq) {
            localFaqUrl = new File(filesDir, lang + "_index.html");
        }
        // Without a forced or weekly refresh, an existing file ends the call here and the assets
        // are not copied again.
        if (localFaqUrl.exists() && !updateFaq) {
            return null;
        }

        fullFaqUrl = downloadWebPage("https://docs.player.fm/android/" + faqUrl, localFaqUrl);

        // The bundled scripts and styles are copied after every download attempt, so the relative
        // references rewritten by updateFAQ resolve next to the HTML file.
        copyStylesAndScriptsToCache(filesDir);
        return fullFaqUrl;
    }

    /**
     * Copies the eight bundled docs scripts and stylesheets from assets into the given directory
     * under their own names. updateFAQ strips the "/stylesheets/" and "/scripts/" prefixes, so the
     * page looks for these files beside itself.
     */
    private void copyStylesAndScriptsToCache(File cacheDir) {

        File jqueryJs = new File(cacheDir, "jquery-3.0.0-alpha1.js");
        writeStringToFile("jquery-3.0.0-alpha1.js", jqueryJs);

        File docsJs = new File(cacheDir, "docs.js");
        writeStringToFile("docs.js", docsJs);

        File faqJs = new File(cacheDir, "faq.js");
        writeStringToFile("faq.js", faqJs);

        File searchJs = new File(cacheDir, "search.js");
        writeStringToFile("search.js", searchJs);

        File docsCss = new File(cacheDir, "docs.css");
        writeStringToFile("docs.css", docsCss);

        File faqCss = new File(cacheDir, "faq.css");
        writeStringToFile("faq.css", faqCss);

        File webviewCss = new File(cacheDir, "webview.css");
        writeStringToFile("webview.css", webviewCss);

        File searchCss = new File(cacheDir, "search.css");
        writeStringToFile("search.css", searchCss);
    }

    /**
     * Copies the asset "docs/" + scriptName into file by reading it fully as text and writing its
     * bytes. IOExceptions are printed and the copy is abandoned.
     */
    private void writeStringToFile(String scriptName, File file) {

        InputStream in = null;
        try {
            in = getAssets().open("docs/" + scriptName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String text = convertStreamToString(in);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(text.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String downloadWebPage(String url, File faqHtml) {
        String fullFaqUrl = null;

        Alog.v(TAG, "download FAQ: " + url + " to: " + faqHtml.getAbsolutePath());

        InputStream in = null;
        FileOutputStream fos = null;
        String localUrl = null;

        HttpURLConnection urlConnection = null;
        try {
            URL serverAddress = new URL(url);
            urlConnection = (HttpURLConnection) serverAddress.openConnection();
            urlConnection.setReadTimeout(4 * 1000);
            urlConnection.setConnectTimeout( 4 * 1000);

            // Download file
            in = urlConnection.getInputStream();

            // Update missing parts
            String faqString = updateFAQ(convertStreamToString(in));


            fos = new FileOutputStream(faqHtml);
            fos.write(faqString.getBytes());

            // Local url
            localUrl = "file://" + faqHtml.getAbsolutePath();
            fullFaqUrl = localUrl;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The output stream, input stream and connection are released in finally on both
            // success and failure.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        if (fullFaqUrl != null) {
            PrefUtils.setFaqUpdateTime(getBaseContext(), System.currentTimeMillis());
        }
        return fullFaqUrl;
    }

    /**
     * Reads the whole stream line by line with the platform default charset and appends "\n" after
     * each line, so "a\r\nb" becomes "a\nb\n". The stream is closed in finally; a read error
     * returns whatever was read so far.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Adapts the downloaded FAQ HTML for local viewing. It adds a webview.css link right after the
     * first faq.css link, removes the "/stylesheets/" and "/scripts/" prefixes, and unescapes \"
     * and \'. For example, href="/stylesheets/faq.css"> becomes href="faq.css"> followed by a link
     * to webview.css.
     */
    private String updateFAQ(String text) {
        String head = "href=\"/stylesheets/faq.css\">";

        String headReplacement = "href=\"/stylesheets/faq.css\">" + "\n"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"/stylesheets/webview.css\">";

        // The link must be inserted before the prefixes are removed, because the search text
        // itself contains "/stylesheets/".
        text = text.replaceFirst(head, headReplacement);
        text = text.replaceAll("/stylesheets/", "");
        text = text.replaceAll("/scripts/", "");

        // The regex matches a backslash followed by a double quote and keeps only the quote; the
        // next line does the same for single quotes.
        text = text.replaceAll("\\\\\"", "\"");
        text = text.replaceAll("\\\\'", "'");

        return text;
    }
}
