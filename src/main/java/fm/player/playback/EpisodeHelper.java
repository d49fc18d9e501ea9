/*
 * Carries everything the player needs about one episode: its stream and local URLs, its series
 * title, images and colours, and playback flags and positions. Instances are built in one of
 * several ways: from a bare URL, from a content-provider row, from an Episode model, or from
 * Episode JSON. A helper is round-tripped through Gson with toJson and fromJson, and
 * getCastMediaInfo embeds that JSON in Cast metadata so the same helper can be rebuilt later. Two
 * static scans walk the downloads list or the prime channel's episodes and return the first one
 * not counted as played.
 */
package fm.player.playback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.utils.JsonUtils;
import fm.player.utils.NumberUtils;

public class EpisodeHelper {

    /**
     * Series fields stay null for helpers made by the URL-only constructor, which is why getArtist
     * falls back to the episode title in that case.
     */
    private String  mSeriesId;
    private String  mSeriesTitle;
    private String  mSeriesImageUrl;
    private String  mSeriesImageUrlBase;
    private String  mSeriesImageSuffix;
    private String  mSeriesColor1;
    private String  mSeriesColor2;

    /**
     * The id is the only thing equals and hashCode compare, so two helpers for the same episode
     * match even if their URLs or flags differ.
     */
    private String  mEpisodeId;
    private String  mEpisodeLocalUrl;
    private String  mEpisodeUrl;
    private String  mEpisodeTitle;
    private String  mEpisodeImageUrl;
    private String  mEpisodeImageUrlBase;
    private String  mEpisodeImageSuffix;
    /**
     * Read through Episode.color1 and Episode.color2; when those return null, getColor1 and
     * getColor2 use the series colours instead.
     */
    private String  mEpisodeColorsJson;

    /**
     * Uri fields are why toJson and fromJson register the JsonUtils Uri adapters; a plain Gson
     * instance is not given a way to handle these fields.
     */
    private Uri     mEpisodeUri;
    private Uri     mChannelUri;
    private boolean mPlayed;
    /**
     * Starts false in both constructors and changes only through setPlayingLocal.
     */
    private boolean mPlayingLocal           = false;
    /**
     * Set only by setEpisodeRedirectUrl, which also overwrites mEpisodeUrl, so once this is true
     * the URL first passed in is no longer held.
     */
    private boolean mRedirectSet;

    /**
     * Defaults to true and is changed only through setSpeedAllowed.
     */
    private boolean mSpeedAllowed           = true;

    private boolean mStartedFromSeries;

    public boolean ignoreIfCloseToEnd;

    public int startAt;

    /**
     * duration and currentPosition are read by isPlayedAndCloseToTheEnd and are written from
     * outside this class; public fields like these are also included by toJson.
     */
    public int duration;
    public int currentPosition;

    public boolean isPlayDataSet;

    public String userAgent;

    /**
     * The position in the play list
     */
    private int  mPositionInPlaylist;
    private String mPlaylistName;

    private boolean mGenericPlayerAudio;

    /**
     * Derived once in each constructor, from the local URL or from the episode state. After that
     * it changes only through setStoredLocaly, not when setEpisodeLocalUrl changes the path.
     */
    private boolean mIsStoredLocaly;

    private boolean mResumingChromecast;

    /**
     * Builds a helper for audio that has no database row: there are no series data, no URIs and no
     * played state. The url must not be null, because its hashCode is taken.
     */
    public EpisodeHelper(boolean fromGenericPlayerReceiver, String url, String localUrl, String title){
        // The id comes from the URL's hash, so the same URL always gives the same id. Two helpers
        // for one URL are therefore equal under equals.
        mEpisodeId = "-" + Math.abs(url.hashCode());
        mGenericPlayerAudio = fromGenericPlayerReceiver;
        mEpisodeUrl = url;
        mEpisodeLocalUrl = localUrl;
        // Here "stored locally" only means a non-empty local URL was given; there is no episode
        // state to check.
        mIsStoredLocaly = !TextUtils.isEmpty(mEpisodeLocalUrl);
        mEpisodeTitle = title;
    }

    /**
     * Full constructor used by every factory. It only copies its arguments and works out
     * mIsStoredLocaly from the state id; the id itself is not kept.
     */
    public EpisodeHelper(String episodeTitle, String url, String episodeLocalUrl, String episodeId, Uri episodeUri,
                         String seriesId, boolean startedFromSeries, Uri channelUri, boolean played, String seriesTitle,
                         String seriesImageUrl, String seriesImageBase, String seriesImageSuffix, int mEpisodeStateId,
                         String color1, String color2, String episodeImageUrl, String episodeImageBase,
                         String episodeImageSuffix, String episodeColorsJson){
        mEpisodeTitle = episodeTitle;
        mEpisodeUrl = url;
        // episode states 3, 4 and 6 have the file stored on the device
        mIsStoredLocaly = (mEpisodeStateId == EpisodesTable.CONSTANT_STATE_DOWNLOADED || mEpisodeStateId == EpisodesTable.CONSTANT_STATE_PENDING_DELETE || mEpisodeStateId == EpisodesTable.CONSTANT_STATE_LOCAL_FILE);
        mEpisodeId = episodeId;
        mEpisodeUri = episodeUri;
        mSeriesId = seriesId;
        mEpisodeLocalUrl = episodeLocalUrl;
        mStartedFromSeries = startedFromSeries;
        mChannelUri = channelUri;
        mPlayed = played;
        mSeriesTitle = seriesTitle;
        mSeriesImageUrl = seriesImageUrl;
        mSeriesImageUrlBase = seriesImageBase;
        mSeriesImageSuffix = seriesImageSuffix;
        mSeriesColor1 = color1;
        mSeriesColor2 = color2;
        mEpisodeImageUrl = episodeImageUrl;
        mEpisodeImageUrlBase = episodeImageBase;
        mEpisodeImageSuffix = episodeImageSuffix;
        mEpisodeColorsJson = episodeColorsJson;
    }

    /**
     * Looks up one episode by id, joined with its play record and series columns. It returns null
     * when the provider returns no cursor or no matching row.
     */
    public static EpisodeHelper getEpisodeHelper(Context context, String episodeId, boolean startedFromSeries){
        EpisodeHelper episodeHelper = null;

        // The selection binds episodeId as an argument, and only the first matching row is read.
        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[] {"episode_title", "episode_id",
                        "episode_url", "episode_local_url",
                        "episode_state_id", "episode_series_id",
                        "play_played", "play_latest_position",
                        "series_title", "series_image_url",
                        "series_image_url_base", "series_image_sufix",
                        "series_color", "series_color_2",
                        "episode_image_url", "episode_image_url_base",
                        "episode_image_sufix", "episode_colors_json",
                        "episode_published_at"},
                "episode_id=?", new String[] {episodeId}, null);

        // When there is a play row with play_played set to 0, the series' "marked played" state is
        // ignored, because the isNull check fails. For example, if play_played is 0 and the
        // episode is marked played, played is false; if play_played is null and it is marked,
        // played is true.
        if(cursor != null && cursor.moveToFirst()) {
            String episodeTitle = cursor.getString(cursor.getColumnIndex("episode_title"));
            String episodeUrl = cursor.getString(cursor.getColumnIndex("episode_url"));
            String episodeLocalUrl = cursor.getString(cursor.getColumnIndex("episode_local_url"));
            String seriesId = cursor.getString(cursor.getColumnIndex("episode_series_id"));
            // without a play record, fall back to the series' "marked played" state
            boolean played = cursor.getInt(cursor.getColumnIndex("play_played")) == 1
                    || (MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(
                            cursor.getString(cursor.getColumnIndex("episode_published_at")))) && cursor.isNull(
                            cursor.getColumnIndex("play_played")));

            String seriesTitle = cursor.getString(cursor.getColumnIndex("series_title"));
            String seriesImage = cursor.getString(cursor.getColumnIndex("series_image_url"));
            String seriesImageBase = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
            String seriesImageSuffix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
            int mEpisodeStateId = cursor.getInt(cursor.getColumnIndex("episode_state_id"));
            String color1 = cursor.getString(cursor.getColumnIndex("series_color"));
            String color2 = cursor.getString(cursor.getColumnIndex("series_color_2"));
            String episodeImageUrl = cursor.getString(cursor.getColumnIndex("episode_image_url"));
            String episodeImageBase = cursor.getString(cursor.getColumnIndex("episode_image_url_base"));
            String episodeImageSuffix = cursor.getString(cursor.getColumnIndex("episode_image_sufix"));
            String episodeColorsJson = cursor.getString(cursor.getColumnIndex("episode_colors_json"));

            // The episode URI is rebuilt from the id, and the channel URI is always the general
            // channels URI, not the channel the episode came from.
            episodeHelper = new EpisodeHelper(episodeTitle, episodeUrl, episodeLocalUrl, episodeId,
                    ApiContract.Episodes.getEpisodeUri(episodeId), seriesId,
                    startedFromSeries, ApiContract.Channels.getChannelsUri(), played,
                    seriesTitle, seriesImage, seriesImageBase, seriesImageSuffix, mEpisodeStateId,
                    color1, color2, episodeImageUrl, episodeImageBase, episodeImageSuffix, episodeColorsJson);
        }

        // The cursor is closed whether or not a row was found; any exception thrown before this
        // point skips the close.
        if(cursor != null) {
            cursor.close();
        }

        return episodeHelper;
    }

    /**
     * Builds from an in-memory Episode, whose series must be non-null. played and
     * startedFromSeries are always false. Any state other than downloaded is passed as cloud, so
     * only a downloaded episode counts as stored locally.
     */
    public static EpisodeHelper getEpisodeHelper(Episode episode) {
        return new EpisodeHelper(episode.title, episode.url, episode.localUrl, episode.id, ApiContract.Episodes.getEpisodeUri(episode.id),
                episode.series.id, false, ApiContract.Channels.getChannelsUri(), false, episode.series.title,
                episode.series.imageURL(), episode.series.imageUrlBase(), episode.series.imageUrlSuffix(),
                episode.stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADED ? EpisodesTable.CONSTANT_STATE_DOWNLOADED : EpisodesTable.CONSTANT_STATE_CLOUD, episode.series.color1(),
                episode.series.color2(), episode.imageUrl(), episode.imageUrlBase(), episode.imageSuffix(),
                episode.colorsJson());
    }
    /**
     * Parses Episode JSON, not the EpisodeHelper JSON that fromJson expects. The local URL is null
     * and the state is cloud, so the result is never stored locally and never played.
     */
    public static EpisodeHelper getEpisodeHelper(String json) {
        Episode episode = new Gson().fromJson(json, Episode.class);
        return new EpisodeHelper(episode.title, episode.url, null, episode.id,
                        ApiContract.Episodes.getEpisodeUri(episode.id), episode.series.id,
                        false, ApiContract.Channels.getChannelsUri(), false, episode.series.title,
                        episode.series.imageURL(), episode.series.imageUrlBase(), episode.series.imageUrlSuffix(),
                        EpisodesTable.CONSTANT_STATE_CLOUD, episode.series.color1(), episode.series.color2(), episode.imageUrl(),
                        episode.imageUrlBase(), episode.imageSuffix(), episode.colorsJson());
    }

    /**
     * Returns null for a null helper. Otherwise Gson writes the non-transient fields, including
     * the public playback fields, and uses the registered serializer for Uri values.
     */
    public static String toJson(EpisodeHelper episodeHelper) {
        if(episodeHelper == null) {
            return null;
        }
        return new GsonBuilder()
        .registerTypeAdapter(Uri.class, new JsonUtils.UriSerializer())
        .create().toJson(episodeHelper);
    }

    /**
     * Returns null for null input. This is the inverse of toJson, and the same Uri adapter pairing
     * has to be kept on both sides for Uri fields to survive the round trip.
     */
    public static EpisodeHelper fromJson(String json) {
        if(json == null) {
            return null;
        }
        return new GsonBuilder()
                .registerTypeAdapter(Uri.class, new JsonUtils.UriDeserializer())
                .create().fromJson(json, EpisodeHelper.class);
    }

    /**
     * Builds the Cast MediaInfo from the episode's remote URL (getEpisodeUrl), never the local
     * one, with title, subtitle, a series image and this helper serialized into the metadata.
     */
    public MediaInfo getCastMediaInfo() {
        MediaMetadata castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        // A null title or series title is replaced by a single space, so the key is always
        // present.
        castMetadata.putString(MediaMetadata.KEY_TITLE, getEpisodeTitle() != null ? getEpisodeTitle() : " ");
        castMetadata.putString(MediaMetadata.KEY_SUBTITLE, getSeriesTitle() != null ? getSeriesTitle() : " ");
        String imageUrl = mSeriesImageUrl;
        if(mSeriesImageUrlBase != null && mSeriesImageSuffix != null) {
            imageUrl = mSeriesImageUrlBase + "/512." + mSeriesImageSuffix;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            castMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        // The whole helper is embedded as JSON under "episode_helper", so whoever reads this
        // metadata can rebuild it with fromJson.
        castMetadata.putString("episode_helper", EpisodeHelper.toJson(this));
        return new MediaInfo.Builder(getEpisodeUrl())
                .setContentType(isVideo() ? "video/*" : "audio/*")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(castMetadata)
                .build();
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }


    public Uri getEpisodeUri() {
        return mEpisodeUri;
    }

    public void setPlayed(boolean playbackFinished) {
        this.mPlayed = playbackFinished;
    }


    public Uri getChannelUri() {
        return mChannelUri;
    }


    public void setChannelUri(Uri channelUri) {
        this.mChannelUri = channelUri;
    }

    public String getEpisodeUrl() {
        return mEpisodeUrl;
    }

    public String getEpisodeLocalUrl() {
        return mEpisodeLocalUrl;
    }

    public boolean isStartedFromSeries() {
        return mStartedFromSeries;
    }

    public boolean isPlayed() {
        return mPlayed;
    }

    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    public String getSeriesImageUrl() {
        return mSeriesImageUrl;
    }

    public String getSeriesImageUrlBase() {
        return mSeriesImageUrlBase;
    }

    public String getSeriesImageSuffix() {
        return mSeriesImageSuffix;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    /**
     * Audio from the generic player has no series, so the episode title is used in the artist
     * slot; in every other case the series title is used.
     */
    public String getArtist() {
        return mGenericPlayerAudio ? mEpisodeTitle : mSeriesTitle;
    }

    /**
     * Prefers the 512 variant, built from base and suffix, only when both are non-empty. Otherwise
     * it returns the raw episode image URL, which may be null.
     */
    public String getEpisodeImageUrl() {
        if(!TextUtils.isEmpty(mEpisodeImageUrlBase) && !TextUtils.isEmpty(mEpisodeImageSuffix)) {
            return mEpisodeImageUrlBase + "/512." + mEpisodeImageSuffix;
        } else {
            return mEpisodeImageUrl;
        }
    }

    /**
     * Colours set on the episode win over series colours; getColor2 follows the same order for the
     * second colour.
     */
    public String getColor1() {
        String episode = Episode.color1(mEpisodeColorsJson);
        if(episode != null) { return episode; }
        return mSeriesColor1;
    }

    public String getColor2() {
        String episode = Episode.color2(mEpisodeColorsJson);
        if(episode != null) { return episode; }
        return mSeriesColor2;
    }

    public void setEpisodeLocalUrl(String mEpisodeLocalPath) {
        this.mEpisodeLocalUrl = mEpisodeLocalPath;
    }

    /**
     * Replaces the stream URL in place, so later calls to getEpisodeUrl and getCastMediaInfo use
     * the redirect target.
     */
    public void setEpisodeRedirectUrl(String mEpisodeUrl) {
        this.mEpisodeUrl = mEpisodeUrl;
        this.mRedirectSet = true;
    }

    /**
     * Checks the local path when it is non-empty and the remote URL otherwise. The path being
     * checked must not be null.
     */
    public boolean isVideo() {
        String temp = !TextUtils.isEmpty(mEpisodeLocalUrl) ? mEpisodeLocalUrl : mEpisodeUrl;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return temp.toLowerCase().contains(".mp4")
                    || temp.toLowerCase().contains(".3gp")
                    || temp.toLowerCase().contains(".ts")
                    || temp.toLowerCase().contains(".webm")
                    || temp.toLowerCase().contains(".mkv");
        } else {
            return temp.toLowerCase().contains(".mp4")
                    || temp.toLowerCase().contains(".3gp")
                    || temp.toLowerCase().contains(".ts");
        }
    }

    public boolean isRedirectSet() {
        return mRedirectSet;
    }

    public void setSpeedAllowed(boolean speedAllowed) {
        this.mSpeedAllowed = speedAllowed;
    }

    public boolean isSpeedAllowed() {
        return mSpeedAllowed;
    }

    public int getPositionInPlaylist() {
        return mPositionInPlaylist;
    }

    public void setPositionInPlaylist(int mPositionInPlaylist) {
        this.mPositionInPlaylist = mPositionInPlaylist;
    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    public void setPlaylistName(String playlistName) {
        this.mPlaylistName = playlistName;
    }

    /**
     * True only when played and the position is within 30000 of the end. For example, with
     * duration 600000, position 580000 gives 570000 < 580000, which is true; position 560000 gives
     * false.
     */
    public boolean isPlayedAndCloseToTheEnd() {
        return isPlayed() && duration - 30000 < currentPosition;
    }

    public boolean isPlayingLocal() {
        return mPlayingLocal;
    }

    public void setPlayingLocal(boolean mPlayingLocal) {
        this.mPlayingLocal = mPlayingLocal;
    }

    public boolean isGenericPlayerAudio() {
        return mGenericPlayerAudio;
    }

    @Override
    public String toString() {
        StringBuilder log = new StringBuilder();
        log.append("\nSeries id: ").append(mSeriesId);
        log.append("\nSeries title: ").append(mSeriesTitle);
        log.append("\nEpisode id: ").append(mEpisodeId);
        log.append("\nEpisode title: ").append(mEpisodeTitle);
        log.append("\nUrl: ").append(mEpisodeUrl);
        log.append("\nLocal Url: ").append(mEpisodeLocalUrl);
        log.append("\nDownloaded: ").append(isStoredLocaly());
        log.append("\nGeneric Player : ").append(mGenericPlayerAudio);
        log.append("\nRedirect set : ").append(mRedirectSet);
        log.append("\nPlaying local : ").append(mPlayingLocal);
        log.append("\n");
        return log.toString();
    }

    /**
     * Used by toString's "Downloaded" line.
     */
    public boolean isStoredLocaly() {
        return mIsStoredLocaly;
    }

    public void setStoredLocaly(boolean storedLocaly) {
        this.mIsStoredLocaly = storedLocaly;
    }

    /**
     * Returns the first downloaded episode that is not played yet
     */
    public static EpisodeHelper getLatestNonPlayedEpisodeFromDownloadsHelper(Context context){
        // Stays null until an unplayed row is found, and that null ends the loop.
        EpisodeHelper res = null;

        // No selection or sort order is passed, so "first" means first in the provider's default
        // order for the downloads URI.
        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(),
                new String[]{
                        "episode_title",
                        "episode_id",
                        "episode_url",
                        "episode_local_url",
                        "episode_state_id",
                        "episode_series_id",
                        "play_played",
                        "series_title",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "series_color",
                        "series_color_2",
                        "episode_image_url",
                        "episode_image_url_base",
                        "episode_image_sufix",
                        "episode_colors_json",
                        "episode_published_at"
                },
                null, null, null);

        if(cursor != null && cursor.moveToFirst()) {

            // Stops at the first unplayed row or at the end of the cursor; if every row is played
            // or there are no rows, the method returns null.
            while(!cursor.isAfterLast() && res == null) {
                String episodeTitle = cursor.getString(cursor.getColumnIndex("episode_title"));
                String episodeId = cursor.getString(cursor.getColumnIndex("episode_id"));
                String episodeUrl = cursor.getString(cursor.getColumnIndex("episode_url"));
                String episodeLocalUrl = cursor.getString(cursor.getColumnIndex("episode_local_url"));
                String seriesId = cursor.getString(cursor.getColumnIndex("episode_series_id"));

                // Uses the same played rule as the single-episode lookup: an explicit play_played
                // of 1, or the series' "marked played" mark when there is no play row.
                boolean played = cursor.getInt(cursor.getColumnIndex("play_played")) == 1
                        || (MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(
                                cursor.getString(cursor.getColumnIndex("episode_published_at")))) && cursor.isNull(
                                cursor.getColumnIndex("play_played")));

                // Only unplayed rows get a helper, so played is always false here.
                if(!played) {
                    String seriesTitle = cursor.getString(cursor.getColumnIndex("series_title"));
                    String seriesImage = cursor.getString(cursor.getColumnIndex("series_image_url"));
                    String seriesImageBase = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
                    String seriesImageSuffix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
                    int mEpisodeStateId = cursor.getInt(cursor.getColumnIndex("episode_state_id"));
                    String color1 = cursor.getString(cursor.getColumnIndex("series_color"));
                    String color2 = cursor.getString(cursor.getColumnIndex("series_color_2"));
                    String episodeImageUrl = cursor.getString(cursor.getColumnIndex("episode_image_url"));
                    String episodeImageBase = cursor.getString(cursor.getColumnIndex("episode_image_url_base"));
                    String episodeImageSuffix = cursor.getString(cursor.getColumnIndex("episode_image_sufix"));
                    String episodeColorsJson = cursor.getString(cursor.getColumnIndex("episode_colors_json"));

                    res = new EpisodeHelper(episodeTitle, episodeUrl, episodeLocalUrl, episodeId,
                            ApiContract.Episodes.getEpisodeUri(episodeId), seriesId,
                            false, ApiContract.Channels.getChannelsUri(), played,
                            seriesTitle, seriesImage, seriesImageBase, seriesImageSuffix, mEpisodeStateId,
                            color1, color2, episodeImageUrl, episodeImageBase, episodeImageSuffix, episodeColorsJson);
                }
                // Runs after a match as well, but the res check in the loop condition ends the
                // loop there.
                cursor.moveToNext();
            }
        }

        if(cursor != null) {
            cursor.close();
        }

        return res;
    }

    /**
     * Returns the first not yet played episode of the user's prime channel
     */
    public static EpisodeHelper getLatestNonPlayedEpisodeHelper(Context context){
        EpisodeHelper res = null;

        // The prime channel id comes from Settings, and the query goes to that channel's episodes
        // URI.
        String channelId = Settings.getInstance(context).getUserPrimeChannelId();
        // As with downloads, no sort order is given, so the row order comes from the provider.
        Cursor cursor = context.getContentResolver().query(ApiContract.Channels.getEpisodesFromChannelUri(ApiContract.Channels.getChannelUri(channelId)),
                new String[] {
                    "episode_title", "episode_id",
                    "episode_url", "episode_local_url",
                    "episode_state_id", "episode_series_id",
                    "play_played", "series_title",
                    "series_image_url", "series_image_url_base",
                    "series_image_sufix", "series_color",
                    "series_color_2", "episode_image_url",
                    "episode_image_url_base", "episode_image_sufix",
                    "episode_colors_json", "episode_published_at"
                },
                null, null, null);

        if(cursor != null && cursor.moveToFirst()) {

            // Same scan as the downloads method: the first row whose played test is false is
            // returned, or null when there is none.
            while(!cursor.isAfterLast() && res == null) {
                String episodeTitle = cursor.getString(cursor.getColumnIndex("episode_title"));
                String episodeId = cursor.getString(cursor.getColumnIndex("episode_id"));
                String episodeUrl = cursor.getString(cursor.getColumnIndex("episode_url"));
                String episodeLocalUrl = cursor.getString(cursor.getColumnIndex("episode_local_url"));
                String seriesId = cursor.getString(cursor.getColumnIndex("episode_series_id"));

                // The played rule here must match the other two lookups, or episodes would be
                // treated differently depending on where they were found.
                boolean played = cursor.getInt(cursor.getColumnIndex("play_played")) == 1
                        || (MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(
                        cursor.getString(cursor.getColumnIndex("episode_published_at")))) && cursor.isNull(
                        cursor.getColumnIndex("play_played")));

                if(!played) {
                    String seriesTitle = cursor.getString(cursor.getColumnIndex("series_title"));
                    String seriesImage = cursor.getString(cursor.getColumnIndex("series_image_url"));
                    String seriesImageBase = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
                    String seriesImageSuffix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
                    int mEpisodeStateId = cursor.getInt(cursor.getColumnIndex("episode_state_id"));
                    String color1 = cursor.getString(cursor.getColumnIndex("series_color"));
                    String color2 = cursor.getString(cursor.getColumnIndex("series_color_2"));
                    String episodeImageUrl = cursor.getString(cursor.getColumnIndex("episode_image_url"));
                    String episodeImageBase = cursor.getString(cursor.getColumnIndex("episode_image_url_base"));
                    String episodeImageSuffix = cursor.getString(cursor.getColumnIndex("episode_image_sufix"));
                    String episodeColorsJson = cursor.getString(cursor.getColumnIndex("episode_colors_json"));

                    res = new EpisodeHelper(episodeTitle, episodeUrl, episodeLocalUrl, episodeId,
                            ApiContract.Episodes.getEpisodeUri(episodeId), seriesId,
                            false, ApiContract.Channels.getChannelsUri(), played,
                            seriesTitle, seriesImage, seriesImageBase, seriesImageSuffix, mEpisodeStateId,
                            color1, color2, episodeImageUrl, episodeImageBase, episodeImageSuffix, episodeColorsJson);
                }
                cursor.moveToNext();
            }
        }

        if(cursor != null) {
            cursor.close();
        }

        return res;
    }

    /**
     * Compares only episode ids. This helper's mEpisodeId must be non-null, which the URL
     * constructor always ensures but the full constructor does not check.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EpisodeHelper)) {
            return false;
        }
        return mEpisodeId.equals(((EpisodeHelper)o).getEpisodeId());
    }

    /**
     * Kept in step with equals, so helpers are found by episode id in hash-based collections.
     */
    @Override
    public int hashCode() {
        return mEpisodeId.hashCode();
    }

    /**
     * Only stored and returned here; it is set through setResumingChromecast.
     */
    public boolean isResumingChromecast() {
        return mResumingChromecast;
    }

    public void setResumingChromecast(boolean resumingChromecast) {
        this.mResumingChromecast = resumingChromecast;
    }
}
