/*
 * Reads the global audio effect preferences and, for one series, the per-series audio settings
 * stored in the content provider, off the main thread, then hands both to the player presenter.
 * doInBackground builds a global AudioEffects from preferences and queries one series row. It
 * packs the global effects, the optional series effects and a use-series flag into a
 * LoadedAudioEffectsSettings. onPostExecute passes that result, with the series id, to the
 * presenter if the presenter still exists.
 */
package fm.player.ui.player;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import fm.player.data.io.models.AudioEffects;
import fm.player.data.providers.ApiContract;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;

import java.lang.ref.WeakReference;

public class LoadAudioEffectsSettingsTask extends ParallelAsyncTask<String, Void, LoadAudioEffectsSettingsTask.LoadedAudioEffectsSettings> {

    private static final String TAG = "LoadAudioEffectsSettingsTask";

    Context mContext;
    WeakReference<PlayerPresenter> mPresenterWeakReference;
    String mSeriesId;

    public LoadAudioEffectsSettingsTask(Context context, PlayerPresenter presenter, String seriesId) {
        // Keeps the application context so a task that outlives a screen does not hold that
        // screen's context.
        this.mContext = context.getApplicationContext();
        // Weak so a pending task does not keep the presenter from being collected; if the
        // presenter has been collected, the result is dropped.
        this.mPresenterWeakReference = new WeakReference<>(presenter);
        this.mSeriesId = seriesId;
    }

    @Override
    protected LoadedAudioEffectsSettings doInBackground(String... params) {
        long time = System.currentTimeMillis();

        AudioEffects global = new AudioEffects(PrefUtils.getPlaybackSpeedUserPreferred(mContext),
                PrefUtils.isVolumeBoost(mContext),
                PrefUtils.isSilenceSkip(mContext),
                PrefUtils.isNoiseReduction(mContext));
        AudioEffects series =  null;
        boolean useSeriesSettings = false;

        // With a null or empty series id no query runs, so series stays null and useSeriesSettings
        // stays false.
        if (!TextUtils.isEmpty(mSeriesId)) {
            Cursor c = mContext.getContentResolver().query(ApiContract.Series.getSeriesUri(mSeriesId), new String[] {"series_settings_audio_use_settings", "series_settings_audio_speed", "series_settings_audio_volume_boost", "series_settings_audio_skip_silence", "series_settings_audio_reduce_noise", "series_is_subscribed"}, null, null, null);

            if (c != null && c.moveToFirst()) {

                // Series settings apply only when the use-settings column is non-null and 1 and
                // the series is subscribed, meaning column 5 equals 1.
                if (!c.isNull(0) && c.getInt(0) == 1 && c.getInt(5) == 1) {
                    useSeriesSettings = true;
                }

                float speed = c.getFloat(1);
                // A stored speed under 0.1, such as 0, becomes the normal speed 1.0.
                if (speed < 0.1F) {
                    speed = 1.0F;
                }

                // If all four effect columns are null, series stays null, even when
                // useSeriesSettings was set true above.
                if (!c.isNull(1) || !c.isNull(2) || !c.isNull(3) || !c.isNull(4)) { // save only if one is set
                    series = new AudioEffects(mSeriesId,
                            speed,
                            c.getInt(2) == 1,
                            c.getInt(3) == 1,
                            c.getInt(4) == 1);
                }
            }

            if (c != null) {
                c.close();
            }

        }

        Alog.v(TAG, "applyAudioEffects doInBackground time: " + (System.currentTimeMillis() - time) + "ms");

        return new LoadedAudioEffectsSettings(global, series, useSeriesSettings);
    }

    @Override
    protected void onPostExecute(LoadedAudioEffectsSettings s) {
        super.onPostExecute(s);

        if (mPresenterWeakReference.get() != null) {
            mPresenterWeakReference.get().onAudioEffectsLoaded(mSeriesId, s);
        }
    }

    public static class LoadedAudioEffectsSettings {
        AudioEffects global;
        AudioEffects series;
        boolean useSeriesSettings;

        public LoadedAudioEffectsSettings(AudioEffects global, AudioEffects series, boolean useSeriesSettings) {
            this.global = global;
            this.series = series;
            this.useSeriesSettings = useSeriesSettings;
        }
    }
}
