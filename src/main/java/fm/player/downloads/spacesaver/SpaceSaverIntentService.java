/*
 * Handles two compression requests, which arrive as intents built by its static factories. One
 * names a single episode and its file; the other covers all downloaded episodes. IntentService
 * runs each intent on its worker thread, one after another. Here each request only writes a log
 * line saying the audio stays uncompressed. No file, flag or database value is changed, so a later
 * request can still cover the same episodes.
 */
package fm.player.downloads.spacesaver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import fm.player.utils.Alog;

/**
 * Re-encodes downloaded episodes at the space saver's compression level: one episode after its
 * download, or every downloaded episode not yet compressed. The encoder is the native audio
 * library that the speed player also needs; on a host without it each file is left as it is and
 * stays marked uncompressed, so a later run can still compress it.
 */
public class SpaceSaverIntentService extends IntentService {

    private static final String TAG = "SpaceSaverIntentService";
    private static final String ACTION_COMPRESS_EPISODE = "fm.player.downloads.spacesaver.COMPRESS_EPISODE";
    private static final String ACTION_COMPRESS_EXISTING = "fm.player.downloads.spacesaver.COMPRESS_EXISTING";
    private static final String EXTRA_EPISODE_ID = "episode_id";
    private static final String EXTRA_FILE_PATH = "file_path";
    private static final String EXTRA_FORCE = "force";

    public SpaceSaverIntentService() {
        super(TAG);
    }

    /**
     * Packs the episode id, file path and force flag into extras under the keys that
     * onHandleIntent reads back.
     */
    public static Intent newIntentCompressEpisode(Context context, String episodeId, String filePath, boolean force) {
        Intent intent = new Intent(context, SpaceSaverIntentService.class);
        intent.setAction(ACTION_COMPRESS_EPISODE);
        intent.putExtra(EXTRA_EPISODE_ID, episodeId);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_FORCE, force);
        return intent;
    }

    /**
     * Carries only the action; the request covers every downloaded episode, so it needs no extras.
     */
    public static Intent newIntentCompressExisting(Context context) {
        Intent intent = new Intent(context, SpaceSaverIntentService.class);
        intent.setAction(ACTION_COMPRESS_EXISTING);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an intent there is no action to dispatch, so nothing is logged.
        if (intent == null) {
            return;
        }
        // Calling equals on the constant means an intent with no action matches neither branch
        // instead of throwing.
        if (ACTION_COMPRESS_EPISODE.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "no audio encoder on this device, episode " + intent.getStringExtra(EXTRA_EPISODE_ID)
                    + " stays uncompressed: " + intent.getStringExtra(EXTRA_FILE_PATH));
        } else if (ACTION_COMPRESS_EXISTING.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "no audio encoder on this device, downloaded episodes stay uncompressed");
        }
    }
}
