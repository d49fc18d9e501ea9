/*
 * Connects playback to an Android media session so lock screens, headsets and car displays can
 * show the episode and send commands. On API 21 and later it uses the shared session from
 * MediaSessionHelper. Below API 21 it builds its own MediaSessionCompat, and MediaSessionCallback
 * turns that session's commands into PlaybackHelper calls. addRemoteControl must run first: it
 * does one-time setup, guarded by remoteControlReceiver, then refreshes metadata and activates the
 * session. updateRemote pushes metadata and playback state on each player change, and
 * removeRemoteControl deactivates the session and clears the guard so the next add sets everything
 * up again.
 */
package fm.player.playback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.g;
import android.text.TextUtils;

import fm.player.App;
import fm.player.R;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.receivers.RemoteControlReceiver;
import fm.player.utils.Alog;
import fm.player.utils.NumberUtils;

public class RemoteControl {

    private static final String TAG = RemoteControl.class.getSimpleName();

    /**
     * Holds the application context, not the caller's context, because this object outlives any
     * single screen and uses the context from callbacks and background tasks.
     */
    Context mContext;
    /**
     * Created only on the pre-21 path and stays null on API 21 and later. updateRemote checks it
     * to decide whether setup has happened on older devices.
     */
    MediaSessionCompat mMediaSession;
    MediaSessionCallback mSessionCallback;
    /**
     * Broadcast to RemoteControlReceiver for media-button presses. It is registered with the
     * session, or with AudioManager if activating the compat session throws.
     */
    PendingIntent mediaPendingIntent;
    /**
     * Non-null once addRemoteControl has done its one-time setup; removeRemoteControl resets it to
     * null so setup runs again on the next add.
     */
    private ComponentName remoteControlReceiver;
    /**
     * The flag and bitmap are read only when metadata is rebuilt, so a change shows up on the next
     * addRemoteControl or updateRemote call.
     */
    private boolean mShowLockscreenArt;
    private Bitmap mRemoteControlPlayingIcon;
    /**
     * Evaluated once at class load; every branch between the framework session and the compat
     * session keys off this value.
     */
    private static final boolean API21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Bitmask of transport actions advertised to controllers on the compat path; it matches the
     * callbacks MediaSessionCallback overrides.
     */
    private static final long PLAYBACK_ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_FAST_FORWARD
            | PlaybackStateCompat.ACTION_REWIND
            | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    /**
     * Same set of actions built from framework constants, for the framework PlaybackState.Builder
     * on API 21 and later.
     */
    private static final long PLAYBACK_ACTIONS_API21 = PlaybackState.ACTION_PLAY
            | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_FAST_FORWARD
            | PlaybackState.ACTION_REWIND
            | PlaybackState.ACTION_SEEK_TO
            | PlaybackState.ACTION_SKIP_TO_NEXT
            | PlaybackState.ACTION_SKIP_TO_PREVIOUS;

    public RemoteControl(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Builds a fresh metadata object on every call, which replaces whatever the session showed
     * before. A null episode gives empty titles and a null media id, and a null player gives a
     * duration of -1. The album-artist field takes the formatted casting string when the cast
     * manager exists and its f() returns true, and the series title otherwise. The two branches
     * differ only in builder type and target session. The compat keys are the same strings the
     * framework keys use, so they work with the framework builder.
     */
    @TargetApi(21)
    private void updateMetadata(EpisodeHelper episode, MediaPlayerWrapper player) {
        int duration = -1;
        if (player != null) {
            duration = player.getDuration();
        }
        boolean playingOnChromecast = App.getCastManager(mContext) != null && App.getCastManager(mContext).f();
        String mCastName = playingOnChromecast ? App.getCastManager(mContext).i() : null;

        if (API21) {
            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episode != null ? episode.getEpisodeTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episode != null ? episode.getSeriesTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode != null ? episode.getEpisodeTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episode != null ? episode.getSeriesTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, playingOnChromecast ? mContext.getString(R.string.ccl_casting_to_device, mCastName) : episode != null ? episode.getSeriesTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode != null ? episode.getEpisodeId() : null);

            // Art is added only when enabled. Because each call starts from an empty builder,
            // turning the flag off drops the art on the next update.
            if (mShowLockscreenArt) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mRemoteControlPlayingIcon);
            }
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            MediaSessionHelper.getMediaSession(mContext).setMetadata(metadataBuilder.build());

        } else {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episode != null ? episode.getEpisodeTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episode != null ? episode.getSeriesTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode != null ? episode.getEpisodeTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episode != null ? episode.getSeriesTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, playingOnChromecast ? mContext.getString(R.string.ccl_casting_to_device, mCastName) : episode != null ? episode.getSeriesTitle() : "");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode != null ? episode.getEpisodeId() : null);

            if (mShowLockscreenArt) {
               metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mRemoteControlPlayingIcon);
            }
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            // Needs mMediaSession to be set, so on this path the method works only after
            // addRemoteControl has created the session.
            mMediaSession.setMetadata(metadataBuilder.build());
        }
    }

    /**
     * Performs one-time session setup, then on every call refreshes the metadata and marks the
     * session active. Calling it again for a new episode therefore just updates what controllers
     * display.
     */
    public void addRemoteControl(PlaybackService service, MediaPlayerWrapper player, EpisodeHelper episode) throws Exception {
        if (remoteControlReceiver == null) {
            remoteControlReceiver = new ComponentName(mContext, RemoteControlReceiver.class);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(remoteControlReceiver);
            // Request code 0 and flags 0: repeated setups after a removal get the same matching
            // PendingIntent back instead of a new one.
            mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0);

            if (API21) {
                // On API 21 and later the shared helper session receives commands through the
                // playback service set here, so no callback is registered in this class.
                MediaSessionHelper.getInstance(mContext).setPlaybackService(service);
                MediaSessionHelper.getMediaSession(mContext).setMediaButtonReceiver(mediaPendingIntent);
            } else {
                mMediaSession = new MediaSessionCompat(mContext, "mediaSessionTag", remoteControlReceiver, mediaPendingIntent);
                // Without these flags a compat session does not receive media-button or
                // transport-control callbacks, so MediaSessionCallback would not be called.
                mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                mSessionCallback = new MediaSessionCallback();
                mMediaSession.setCallback(mSessionCallback);
            }
        }

        // Runs on every call, not only after first setup, so the current episode's titles,
        // duration and art replace the previous ones.
        updateMetadata(episode, player);

        Alog.v(TAG, "addRemoteControl");
        if (API21) {
            MediaSessionHelper.getMediaSession(mContext).setActive(true);
            Alog.v(TAG, "setActive");
            g.a(mContext);
            g.a(MediaSessionHelper.getMediaSession(mContext));
        } else {
            try {
                // If activating the compat session throws, the same PendingIntent is registered
                // directly with AudioManager so media buttons still reach RemoteControlReceiver.
                mMediaSession.setActive(true);
            } catch (Exception e) {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.registerMediaButtonEventReceiver(mediaPendingIntent);
            }
            g.a(mContext);
            g.a(mMediaSession);
        }
    }

    public boolean isShowLockscreenArt() {
        return mShowLockscreenArt;
    }

    /**
     * Picks an episode in the background and plays it on the main thread; if nothing matches,
     * playback stops. An empty or null query selects the top-ranked episode whose play_played is
     * null or not 1. Otherwise the query is wrapped for LIKE, so "news" becomes "%news%" and is
     * matched against episode and series titles. Results are ordered by selections_rank descending
     * and only the first row is used.
     */
    public void onPlayFromSearch(final String query) {

        AsyncTask<Void, Void, EpisodeHelper> task = new AsyncTask<Void, Void, EpisodeHelper>() {
            @Override
            protected EpisodeHelper doInBackground(Void... params) {
                EpisodeHelper episodeHelper = null;

                Cursor playsCursor;
                if (TextUtils.isEmpty(query)) {
                    Alog.v(TAG, "doInBackground: onPlayFromSearch empty query");

                    playsCursor = mContext.getContentResolver().query(
                            ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                            new String[]{
                                    "episode_title",
                                    "episode_id",
                                    "episode_url",
                                    "episode_local_url",
                                    "episode_state_id",
                                    "episode_series_id",
                                    "play_played",
                                    "play_latest_position",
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
                                    "episode_published_at",
                            },
                            "play_played IS NULL OR play_played !=? ",
                            new String[]{
                                    "1"
                            },
                            "selections_rank DESC ");
                } else {
                    Alog.v(TAG, "doInBackground: onPlayFromSearch query: " + query);

                    playsCursor = mContext.getContentResolver().query(
                            ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                            new String[]{
                                    "episode_title",
                                    "episode_id",
                                    "episode_url",
                                    "episode_local_url",
                                    "episode_state_id",
                                    "episode_series_id",
                                    "play_played",
                                    "play_latest_position",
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
                                    "episode_published_at",
                            },
                            "episode_title LIKE ? OR series_title LIKE ? ",
                            new String[]{
                                    "%" + query + "%",
                                    "%" + query + "%"
                            },
                            "selections_rank DESC ");
                }

                // Only the first row is read; a null or empty cursor leaves episodeHelper null,
                // which makes onPostExecute stop playback.
                if (playsCursor != null && playsCursor.moveToFirst()) {
                    episodeHelper = new EpisodeHelper(
                            playsCursor.getString(playsCursor.getColumnIndex("episode_title")), //episodeTitle,
                            playsCursor.getString(playsCursor.getColumnIndex("episode_url")), //episodeUrl,
                            playsCursor.getString(playsCursor.getColumnIndex("episode_local_url")), //episodeLocalUrl,
                            playsCursor.getString(playsCursor.getColumnIndex("episode_id")), //episodeId,
                            ApiContract.Episodes.getEpisodeUri(playsCursor.getString(playsCursor.getColumnIndex("episode_id"))), //episodeUri,
                            playsCursor.getString(playsCursor.getColumnIndex("episode_series_id")), //episodeSeriesId,
                            false, // episodeIsRead,
                            ApiContract.Channels.getChannelsUri(),
                            playsCursor.getInt(playsCursor.getColumnIndex("play_played")) == 1 || (MemCache.isEpisodeMarkedPlayed(mContext, playsCursor.getString(playsCursor.getColumnIndex("episode_series_id")), NumberUtils.parseInt(playsCursor.getString(playsCursor.getColumnIndex("episode_published_at")))) && playsCursor.isNull(playsCursor.getColumnIndex("play_played"))), //episodeIsPlayed
                            playsCursor.getString(playsCursor.getColumnIndex("series_title")), //seriesTitle,
                            playsCursor.getString(playsCursor.getColumnIndex("series_image_url")), //seriesImgURL,
                            playsCursor.getString(playsCursor.getColumnIndex("series_image_url_base")), //seriesImgUrlBase,
                            playsCursor.getString(playsCursor.getColumnIndex("series_image_sufix")), //seriesImgUrlSufix,
                            playsCursor.getInt(playsCursor.getColumnIndex("episode_state_id")), //episodeStateId,
                            playsCursor.getString(playsCursor.getColumnIndex("series_color")), //seriesColor,
                            playsCursor.getString(playsCursor.getColumnIndex("series_color_2")), //seriesColor2,
                            playsCursor.getString(playsCursor.getColumnIndex("episode_image_url")),  //episodeImgURL
                            playsCursor.getString(playsCursor.getColumnIndex("episode_image_url_base")),  //episodeImgUrlBase
                            playsCursor.getString(playsCursor.getColumnIndex("episode_image_sufix")),  //episodeImgUrlSufix
                            playsCursor.getString(playsCursor.getColumnIndex("episode_colors_json")) //colorsJson
                    );
                }

                // Closed after the row has been copied into EpisodeHelper, because the helper
                // holds values read from the cursor and not the cursor itself.
                if (playsCursor != null) {
                    playsCursor.close();
                }

                return episodeHelper;
            }

            @Override
            protected void onPostExecute(EpisodeHelper episodeHelper) {
                super.onPostExecute(episodeHelper);
                if (episodeHelper != null) {
                    PlaybackHelper.getInstance(mContext).play(episodeHelper, "Android Auto search");
                } else {
                    PlaybackHelper.getInstance(mContext).stop();
                }
            }
        };

        task.execute();
    }

    /**
     * Undoes addRemoteControl. On API 21 and later it deactivates the shared session, detaches the
     * playback service and releases the helper. On older devices it deactivates and releases this
     * class's own session if one was created.
     */
    public void removeRemoteControl() throws Exception {

        if (API21) {
            Alog.v(TAG, "removeRemoteControl ");

            Alog.v(TAG, "MediaSession setActive false");
            MediaSessionHelper.getMediaSession(mContext).setActive(false);

            MediaSessionHelper.getInstance(mContext).setPlaybackService(null);

            Alog.v(TAG, "MediaSession release");
            MediaSessionHelper.getInstance(mContext).release();
        } else {
            if (mMediaSession != null) {
                Alog.v(TAG, "removeRemoteControl ");
                mMediaSession.setActive(false);
                mMediaSession.release();
            }
        }
        // Cleared on both paths so the next addRemoteControl rebuilds the PendingIntent and
        // session instead of reusing released ones.
        remoteControlReceiver = null;
    }

    public void setRemoteControlPlayingIcon(Bitmap remoteControlPlayingIcon) {
        this.mRemoteControlPlayingIcon = remoteControlPlayingIcon;
    }

    public void setShowLockscreenArt(boolean shouldShow) {
        mShowLockscreenArt = shouldShow;
    }

    /**
     * Pushes fresh metadata and then a playback state built from currentState. Position and speed
     * are filled in only while playing. In every other state the position is 0 and the speed 1,
     * and unknown states report buffering.
     */
    @SuppressLint("InlinedApi")
    public void updateRemote(MediaPlayerWrapper player, EpisodeHelper episode, int currentState) throws Exception {
        // Always runs on API 21 and later. On older devices it runs only once addRemoteControl has
        // created mMediaSession, and is a silent no-op before that.
        if (API21 || mMediaSession != null) {
            Alog.v(TAG, "MediaSession updateRemote");
            updateMetadata(episode, player);

            // States not handled below are reported as buffering
            int state = PlaybackStateCompat.STATE_BUFFERING;
            int position = 0;
            float speed = 1F;
            switch (currentState) {
                case fm.player.playback.PlaybackState.PLAYER_STATE_NOT_PREPARED:
                    state = PlaybackStateCompat.STATE_NONE;
                    break;
                case fm.player.playback.PlaybackState.PLAYER_STATE_PLAYING:
                    state = PlaybackStateCompat.STATE_PLAYING;
                    position = player != null ? player.getCurrentPosition() : 0;
                    // A speed of zero or below falls back to 1, so a player that reports 0 still
                    // shows normal-speed progress.
                    speed = player != null && player.getSpeed() > 0 ? player.getSpeed() : 1F;
                    break;
                case fm.player.playback.PlaybackState.PLAYER_STATE_PAUSED:
                // Finished is reported as paused, so controllers keep offering play instead of
                // clearing the session.
                case fm.player.playback.PlaybackState.PLAYER_STATE_FINISHED:
                    state = PlaybackStateCompat.STATE_PAUSED;
                    break;
            }

            Alog.v(TAG, "setState: " + state);
            if (API21) {
                PlaybackState.Builder stateBuilder = new PlaybackState.Builder().setActions(PLAYBACK_ACTIONS_API21);
                stateBuilder.setState(state, position, speed);
                // These action ids must equal the strings compared in onCustomAction, or the
                // buttons do nothing on the compat path.
                stateBuilder.addCustomAction("fm.player.playback.jumpback",
                        mContext.getString(R.string.content_description_rewind),
                        R.drawable.ic_replay_white_36dp);
                stateBuilder.addCustomAction("fm.player.playback.jumpforward",
                        mContext.getString(R.string.content_description_forward),
                        R.drawable.ic_forward_white_36dp);
                PlaybackState playbackState = stateBuilder.build();
                Alog.v(TAG, "MediaSession setPlaybackState");
                MediaSessionHelper.getMediaSession(mContext).setPlaybackState(playbackState);
            } else {
                // The compat branch adds the same actions and custom buttons as the framework
                // branch, so controllers see identical controls on both paths.
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder.setActions(PLAYBACK_ACTIONS);
                stateBuilder.setState(state, position, speed);
                stateBuilder.addCustomAction("fm.player.playback.jumpback",
                        mContext.getString(R.string.content_description_rewind),
                        R.drawable.ic_replay_white_36dp);

                stateBuilder.addCustomAction("fm.player.playback.jumpforward",
                        mContext.getString(R.string.content_description_forward),
                        R.drawable.ic_forward_white_36dp);
                PlaybackStateCompat playbackState = stateBuilder.build();
                mMediaSession.setPlaybackState(playbackState);
            }
        }
    }

    /**
     * Registered only on the pre-21 compat session. Each callback forwards to the PlaybackHelper
     * singleton. Fast forward, rewind and the two skip callbacks act only while
     * PlaybackService.hasInstance() is true; pause, stop, play, seek, custom actions and
     * skip-to-queue-item always call through.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public final void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            Alog.v(TAG, "onCommand");
        }

        @Override
        public final void onCustomAction(String action, Bundle extras) {
            Alog.v(TAG, "onCustomAction");
            // Compares against the ids registered in updateRemote; any other action string is
            // ignored.
            if ("fm.player.playback.jumpforward".equals(action)) {
                PlaybackHelper.getInstance(mContext).forward();
            } else if ("fm.player.playback.jumpback".equals(action)) {
                PlaybackHelper.getInstance(mContext).rewind();
            }
        }

        @Override
        public final void onFastForward() {
            Alog.v(TAG, "onFastForward");
            if (PlaybackService.hasInstance()) {
                PlaybackHelper.getInstance(mContext).forward();
            }
        }

        @Override
        public final boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Alog.v(TAG, "onMediaButtonEvent");
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public final void onPause() {
            Alog.v(TAG, "pause. current state=");
            PlaybackHelper.getInstance(mContext).pause();
        }

        @Override
        public final void onPlay() {
            // With no episode id currently playing, it restores the last episode instead of
            // resuming, so a play button works after the service has lost its state.
            if (TextUtils.isEmpty(PlaybackService.getPlayingEpisodeId())) {
                Alog.v(TAG, "playLatest");
                PlaybackHelper.getInstance(mContext).restoreLast(false);
            } else {
                Alog.v(TAG, "resume");
                PlaybackHelper.getInstance(mContext).resume();
            }
        }

        @Override
        public final void onPlayFromMediaId(String mediaId, Bundle extras) {
            Alog.v(TAG, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);
        }

        @Override
        public final void onPlayFromSearch(String query, Bundle extras) {
            Alog.v(TAG, "onPlayFromSearch query: " + query);
            // Delegates to the outer method, which queries off the main thread and then plays or
            // stops.
            RemoteControl.this.onPlayFromSearch(query);
        }

        @Override
        public final void onRewind() {
            Alog.v(TAG, "onRewind");
            if (PlaybackService.hasInstance()) {
                PlaybackHelper.getInstance(mContext).rewind();
            }
        }

        @Override
        public final void onSeekTo(long pos) {
            // The long position is narrowed to int because PlaybackHelper.seekTo takes an int.
            PlaybackHelper.getInstance(mContext).seekTo((int) pos);
        }

        @Override
        public final void onSkipToNext() {
            Alog.v(TAG, "skipToNext");
            if (PlaybackService.hasInstance()) {
                PlaybackHelper.getInstance(mContext).next();
            }
        }

        @Override
        public final void onSkipToPrevious() {
            Alog.v(TAG, "skipToPrevious");
            if (PlaybackService.hasInstance()) {
                PlaybackHelper.getInstance(mContext).previous();
            }
        }

        @Override
        public final void onSkipToQueueItem(long id) {
            Alog.v(TAG, "OnSkipToQueueItem:" + id);
            PlaybackHelper.getInstance(mContext).next();
        }

        @Override
        public final void onStop() {
            Alog.v(TAG, "stop. current state=");
            PlaybackHelper.getInstance(mContext).stop();
        }
    }
}
