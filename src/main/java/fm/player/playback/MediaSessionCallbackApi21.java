/*
 * Turns media session callbacks into calls on the PlaybackHelper singleton, using the application
 * context stored at construction. Play either resumes the current episode or restores the last
 * one, depending on whether an episode id is playing. Play-from-media-id activates the shared
 * session before splitting the id into episode and playlist parts. Play-from-search queries the
 * episodes provider off the main thread and then plays the top-ranked match, or stops when nothing
 * matches. Fast-forward, rewind, skip next and skip previous act only while a PlaybackService
 * instance exists, while pause, stop, seek and the custom jump actions call through
 * unconditionally.
 */
package fm.player.playback;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.session.MediaSession;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.KeyEvent;

import fm.player.auto.MediaIDHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.receivers.RemoteControlReceiver;
import fm.player.utils.Alog;
import fm.player.utils.NumberUtils;

public class MediaSessionCallbackApi21 extends MediaSession.Callback {

    private static final String TAG = MediaSessionCallbackApi21.class.getSimpleName();

    /**
     * Application context, so the callback does not keep a short-lived Activity or Service alive.
     */
    private Context mContext;

    public MediaSessionCallbackApi21 (Context context) {

        mContext = context.getApplicationContext();
    }

    @Override
    public void onCommand(String command, Bundle extras, ResultReceiver cb) {

        super.onCommand(command, extras, cb);

        Alog.v(TAG, "onCommand");
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {

        Alog.v(TAG, "onCustomAction");

        if ("fm.player.playback.jumpforward".equals(action)) {
            PlaybackHelper.getInstance(mContext).forward();
        } else
        if ("fm.player.playback.jumpback".equals(action)) {
            PlaybackHelper.getInstance(mContext).rewind();
        }
    }

    @Override
    public void onFastForward() {

        Alog.v(TAG, "MediaSession onFastForward");

        if (PlaybackService.hasInstance()) {
            PlaybackHelper.getInstance(mContext).forward();
        }
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {

        Alog.v(TAG, "onMediaButtonEvent");

        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (RemoteControlReceiver.processKey(mContext, event)) {
                return true;
            }
        }

        return super.onMediaButtonEvent(mediaButtonIntent);
    }

    @Override
    public void onPause() {

        Alog.v(TAG, "MediaSession pause. current state=");

        PlaybackHelper.getInstance(mContext).pause();
    }

    @Override
    public void onPlay() {

        if (TextUtils.isEmpty(PlaybackService.getPlayingEpisodeId())) {
            Alog.v(TAG, "MediaSession playLatest");

            PlaybackHelper.getInstance(mContext).restoreLast(false);
        } else {
            Alog.v(TAG, "MediaSession resume");

            PlaybackHelper.getInstance(mContext).resume();
        }
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {

        Alog.v(TAG, "MediaSession playFromMediaId" + " mediaId:" + mediaId + "  extras=" + extras);

        // The shared session is set active before playback starts, using the same singleton
        // session that MediaSessionHelper owns.
        MediaSessionHelper.getMediaSession(mContext).setActive(true);
        Alog.v(TAG, "MediaSession setActive");

        String episodeID = MediaIDHelper.extractEpisodeIDFromMediaID(mediaId);
        String playlistChannelUri = MediaIDHelper.extractPlaylistChannelUriFromMediaID(mediaId);

        PlaybackHelper.getInstance(mContext).play(episodeID, playlistChannelUri, "Auto");
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        Alog.v(TAG, "MediaSession onPlayFromSearch query: " + query);

        new AsyncTask<Void, Void, EpisodeHelper>() {

            @Override
            protected EpisodeHelper doInBackground(Void... params) {

                EpisodeHelper episode = null;

                Cursor cursor = null;
                if (TextUtils.isEmpty(query)) {

                    cursor = mContext.getContentResolver().query(
                            ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                            new String[] {"episode_title", "episode_id", "episode_url", "episode_local_url", "episode_state_id", "episode_series_id", "play_played",
                                    "play_latest_position", "series_title", "series_image_url", "series_image_url_base", "series_image_sufix",
                                    "series_color", "series_color_2", "episode_image_url", "episode_image_url_base", "episode_image_sufix", "episode_colors_json",
                                    "episode_published_at"},
                            "play_played IS NULL OR play_played !=? ",
                            new String[] {"1"},
                            "selections_rank DESC ");
                } else {

                    // Wraps the query for a substring match, so "news" becomes "%news%" and
                    // matches it anywhere in the episode or series title.
                    String likeQuery = "%" + query + "%";
                    cursor = mContext.getContentResolver().query(
                            ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                            new String[] {"episode_title", "episode_id", "episode_url", "episode_local_url", "episode_state_id", "episode_series_id", "play_played",
                                    "play_latest_position", "series_title", "series_image_url", "series_image_url_base", "series_image_sufix",
                                    "series_color", "series_color_2", "episode_image_url", "episode_image_url_base", "episode_image_sufix", "episode_colors_json",
                                    "episode_published_at"},
                            "episode_title LIKE ? "
                                    + " OR series_title LIKE ? ",
                            new String[] {likeQuery, likeQuery},
                            "selections_rank DESC ");
                }

                // Only the first row is read, which by the DESC order is the highest-ranked match.
                if (cursor != null && cursor.moveToFirst()) {
                    String episodeTitle = cursor.getString(cursor.getColumnIndex("episode_title"));
                    String episodeId = cursor.getString(cursor.getColumnIndex("episode_id"));
                    String episodeUrl = cursor.getString(cursor.getColumnIndex("episode_url"));
                    String episodeLocalUrl = cursor.getString(cursor.getColumnIndex("episode_local_url"));
                    String episodeSeriesId = cursor.getString(cursor.getColumnIndex("episode_series_id"));
                    int playedFromEpisodes = cursor.getInt(cursor.getColumnIndex("play_played"));

                    // Played is true when play_played is 1, or when there is no play row (NULL)
                    // and MemCache marks the series played up to this episode's publish time.
                    // Example: play_played NULL with MemCache true gives played; play_played 0
                    // gives not played regardless of MemCache.
                    boolean episodeSeriesPlayed = playedFromEpisodes == 1 ||
                            (MemCache.isEpisodeMarkedPlayed(mContext, episodeSeriesId, NumberUtils.parseInt(
                                    cursor.getString(cursor.getColumnIndex("episode_published_at"))))
                                    && cursor.isNull(cursor.getColumnIndex("play_played")));

                    String seriesTitle = cursor.getString(cursor.getColumnIndex("series_title"));
                    String seriesImageUrl = cursor.getString(cursor.getColumnIndex("series_image_url"));
                    String seriesImageUrlBase = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
                    String seriesImageUrlSufix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
                    int stateId = cursor.getInt(cursor.getColumnIndex("episode_state_id"));
                    String seriesColor = cursor.getString(cursor.getColumnIndex("series_color"));
                    String seriesColor2 = cursor.getString(cursor.getColumnIndex("series_color_2"));
                    String episodeImageUrl = cursor.getString(cursor.getColumnIndex("episode_image_url"));
                    String episodeImageUrlBase = cursor.getString(cursor.getColumnIndex("episode_image_url_base"));
                    String episodeImageUrlSufix = cursor.getString(cursor.getColumnIndex("episode_image_sufix"));
                    String episodeColorsJson = cursor.getString(cursor.getColumnIndexOrThrow("episode_colors_json"));

                    episode = new EpisodeHelper(
                            episodeTitle,
                            episodeUrl,
                            episodeLocalUrl,
                            episodeId,
                            ApiContract.Episodes.getEpisodeUri(episodeId),
                            episodeSeriesId,
                            false,
                            ApiContract.Channels.getChannelsUri(),
                            episodeSeriesPlayed,
                            seriesTitle,
                            seriesImageUrl,
                            seriesImageUrlBase,
                            seriesImageUrlSufix,
                            stateId,
                            seriesColor,
                            seriesColor2,
                            episodeImageUrl,
                            episodeImageUrlBase,
                            episodeImageUrlSufix,
                            episodeColorsJson);
                }

                // The cursor is closed whether or not a row matched; with no rows, episode stays
                // null.
                if (cursor != null) {
                    cursor.close();
                }

                return episode;
            }

            @Override
            protected void onPostExecute(EpisodeHelper episode) {
                super.onPostExecute(episode);

                // A null result stops playback, so a search with no match leaves nothing playing.
                if (episode != null) {
                    PlaybackHelper.getInstance(mContext).play(episode, "Android Auto search");
                } else {
                    PlaybackHelper.getInstance(mContext).stop();
                }
            }
        }.execute();
    }

    @Override
    public void onRewind() {

        Alog.v(TAG, "MediaSession onRewind");

        if (PlaybackService.hasInstance()) {
            PlaybackHelper.getInstance(mContext).rewind();
        }
    }

    @Override
    public void onSeekTo(long pos) {

        PlaybackHelper.getInstance(mContext).seekTo((int) pos);
    }

    @Override
    public void onSkipToNext() {

        Alog.v(TAG, "MediaSession skipToNext");

        if (PlaybackService.hasInstance()) {
            PlaybackHelper.getInstance(mContext).next();
        }
    }

    @Override
    public void onSkipToPrevious() {

        Alog.v(TAG, "MediaSession skipToPrevious");

        if (PlaybackService.hasInstance()) {
            PlaybackHelper.getInstance(mContext).previous();
        }
    }

    @Override
    public void onSkipToQueueItem(long id) {

        Alog.v(TAG, "MediaSession OnSkipToQueueItem:" + id);

        PlaybackHelper.getInstance(mContext).next();
    }

    @Override
    public void onStop() {

        Alog.v(TAG, "MediaSession stop. current state=");

        PlaybackHelper.getInstance(mContext).stop();
    }
}
