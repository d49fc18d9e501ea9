/*
 * Download settings screen that shows the stored download options, lets the user change them
 * through switches and dialog fragments, and writes the on-screen state back to the Settings
 * singleton. onCreate binds the views, and afterViews starts two cursor loaders and hides the rows
 * for features that are off. One loader lists subscribed series that have their own download
 * limit; the other returns episode ids with local file paths. loadSettings fills the rows from
 * Settings, and most handlers that open a dialog call saveSettings first. The per-series and
 * per-list mode flags are kept in no field: they are read back from the visibility of two views.
 * onPause saves, asks the download service to run, and removes played Play Later episodes on a
 * background thread when that switch is on.
 */
package fm.player.ui.settings.downloads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadUtils;
import fm.player.premium.Features;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.ui.utils.CustomSubscriptSpan;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.IOHelper;
import com.squareup.phrase.Phrase;
import fm.player.utils.ServiceHelper;
import fm.player.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DownloadSettingsActivity extends SettingsBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = DownloadSettingsActivity.class.getSimpleName();

    /**
     * Type codes for DownloadLimitsAdapter. getView replaces the text only for the first two, so
     * PER_SERIES and any other value leave the array entry shown.
     */
    private static final int DOWNLOAD_LIMITS_YOUR_CHANNEL = 1;
    private static final int DOWNLOAD_LIMITS_PLAY_LATER = 2;
    private static final int DOWNLOAD_LIMITS_PER_SERIES = 4;

    /**
     * Loader ids passed to initLoader and matched in onCreateLoader and onLoadFinished. They must
     * differ, since onLoadFinished tells the two results apart by id.
     */
    private static final int LOADER_PER_SERIES_OVERRIDES = 5;
    private static final int LOADER_UNCOMPRESSED_EPISODES_PATHS = 6;

    @Bind(R.id.download_add_to_media_store_label)
    TextView mTbtnDownloadAddToMediaStoreLabel;
    @Bind(R.id.download_add_to_media_store_description)
    TextView mTbtnDownloadAddToMediaStoreDescription;
    @Bind(R.id.download_add_to_media_store)
    SwitchCompat mTbtnDownloadAddToMediaStore;
    @Bind(R.id.downloads_custom_folder_path)
    TextView mDownloadsCustomFolderPath;
    //Per List/Per Series
    @Bind(R.id.recent_episodes_limit_row)
    View mRowKeepOfflineYourChannel;
    /**
     * Its visibility is the per-series mode flag written by saveSettings: VISIBLE means per-series
     * download limits are enabled.
     */
    @Bind(R.id.container_per_series)
    View mContainerPerSeries;
    /**
     * Holds one inflated row per series override. updatePerSeriesOverrides empties and refills it
     * on every load.
     */
    @Bind(R.id.per_series_overrides_container)
    ViewGroup mPerSeriesOverridesContainer;
    /**
     * Shown only when the overrides loader returns at least one series.
     */
    @Bind(R.id.row_per_series_override)
    View mRowPerSeriesOverride;
    @Bind(R.id.settings_play_later)
    View mPlayLaterContainer;
    @Bind(R.id.row_keep_offline_per_series)
    View mRowKeepOfflinePerSeries;
    /**
     * At most one of the two switch links is visible after any of the show methods or switch
     * handlers has run.
     */
    @Bind(R.id.switch_to_per_list)
    View mSwitchToPerList;
    @Bind(R.id.switch_to_per_series)
    View mSwitchToPerSeries;
    @Bind(R.id.keep_offline_your_channel_label)
    TextView mKeepOfflineYourChannelLabel;
    @Bind(R.id.keep_offline_play_later_label)
    TextView mKeepOfflinePlayLaterLabel;
    @Bind(R.id.keep_offline_your_channel_divider)
    View mKeepOfflineYourChannelDivider;
    @Bind(R.id.auto_remove_played_play_later)
    SwitchCompat mTbtnAutoRemovePlayedPlayLaterEpisodes;
    @Bind(R.id.auto_delete_played)
    SwitchCompat mTbtnAutoDeletePlayedEpisodes;
    @Bind(R.id.current_setting_auto_download_subscriptions)
    TextView mAutoDownloadSubscriptions;
    @Bind(R.id.current_setting_series_download_limit)
    TextView mSeriesDownloadLimit;
    @Bind(R.id.current_setting_recent_episodes_limit)
    TextView mRecentEpisodesLimit;
    @Bind(R.id.current_setting_auto_download_play_later)
    TextView mAutoDownloadPlayLater;
    @Bind(R.id.current_setting_keep_offline_play_later)
    TextView mKeepOfflinePlayLater;
    //Space Saver
    @Bind(R.id.downloads_compression_divider)
    View mDownloadsCompressionDivider;
    @Bind(R.id.downloads_compression)
    LinearLayout mDownloadsCompression;
    @Bind(R.id.downloads_compression_value)
    TextView mDownloadsCompressionValue;
    //Power Downloading
    @Bind(R.id.networks_settings_section_title)
    TextView mNetworksSettingsTile;
    @Bind(R.id.power_downloading_wifi_row)
    View mPowerDownloadingRow;
    @Bind(R.id.power_downloading_wifi_value)
    TextView mPowerDownloadingValue;
    @Bind(R.id.power_downloading_parallel_count_divider)
    View mPowerDownloadingParallelCountDivider;
    @Bind(R.id.power_downloading_parallel_count_row)
    View mPowerDownloadingParallelCountRow;
    @Bind(R.id.power_downloading_parallel_count_desc)
    TextView mPowerDownloadingParallelCountDesc;


    /**
     * Assigned in afterViews before the loaders start, because updatePerSeriesOverrides inflates
     * each override row with it.
     */
    private LayoutInflater mInflater;

    /**
     * Row count of the last non-empty episode path result. In this class it only sizes the path
     * map.
     */
    private int mNotCompressedDownloadsCount = 0;
    /**
     * Maps episode id to local file path. It is built in onLoadFinished and handed to the
     * compression dialog. It stays null until that loader returns at least one row, so the dialog
     * can receive null.
     */
    private HashMap<String, String> mNotCompressedDownloadsPathMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_downloads);
        // Binding must happen before afterViews, which uses the bound views right away.
        ButterKnife.bind(this);
        afterViews();
    }

    protected void afterViews() {
        mInflater = LayoutInflater.from(this);

        mActionBar.setTitle(R.string.settings_download_title);

        // initLoader reuses an existing loader with the same id across configuration changes, so
        // results are delivered again instead of being queried again.
        getSupportLoaderManager().initLoader(LOADER_PER_SERIES_OVERRIDES, null, this);
        getSupportLoaderManager().initLoader(LOADER_UNCOMPRESSED_EPISODES_PATHS, null, this);

        // Space saver appears only when the feature check passes. The row and its divider are
        // toggled together.
        boolean spaceSaver =  Features.spaceSaver(this);
        mDownloadsCompression.setVisibility(spaceSaver ? View.VISIBLE : View.GONE);
        mDownloadsCompressionDivider.setVisibility(spaceSaver ? View.VISIBLE : View.GONE);

        //Power Downloading
        boolean downloading = Features.downloading(this);
        // The networks title, the Wi-Fi row, the parallel count row and its divider all follow the
        // downloading feature check.
        mNetworksSettingsTile.setVisibility(downloading ? View.VISIBLE : View.GONE);
        mPowerDownloadingRow.setVisibility(downloading ? View.VISIBLE : View.GONE);
        mPowerDownloadingParallelCountDivider.setVisibility(downloading ? View.VISIBLE : View.GONE);
        mPowerDownloadingParallelCountRow.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void loadSettings() {

        // This switch has no checked-change listener and is only read in saveSettings, so its
        // checked state can be set directly.
        mTbtnDownloadAddToMediaStore.setChecked(Settings.getInstance(this).isDownloadEpisodesAddToMediaStore());

        // The row visibility chosen here is reset further down, where the mode flags decide it.
        // Only the label keeps the result of the logged-in check.
        if(Settings.getInstance(DownloadSettingsActivity.this).isLoggedIn()) {
            mRowKeepOfflineYourChannel.setVisibility(View.VISIBLE);
            mKeepOfflineYourChannelLabel.setVisibility(View.VISIBLE);
        }
        else{
            mRowKeepOfflineYourChannel.setVisibility(View.GONE);
            mKeepOfflineYourChannelLabel.setVisibility(View.GONE);
        }

        mKeepOfflineYourChannelLabel.setText(R.string.settings_keep_offline_all_categories_count);

        // A null folder path shows the failure text. A path equal to one of the default podcast
        // folders is shown as internal or SD card storage, and any other path is shown in full.
        String downloadsFolder = IOHelper.getDownloadsFolderPath(this);
        if(downloadsFolder != null){
            // Check if folder is default Storage location
            if (DownloadUtils.getDownloadPodcastsFolders(this).contains(new File(downloadsFolder))) {
                if (DownloadUtils.isInternalStorage(new File(downloadsFolder))) {
                    mDownloadsCustomFolderPath.setText(R.string.storage_internal);
                } else {
                    mDownloadsCustomFolderPath.setText(R.string.storage_sdcard);
                }
            } else {
                mDownloadsCustomFolderPath.setText(IOHelper.getDownloadsFolderPath(this));
            }
        }
        else {
            mDownloadsCustomFolderPath.setText(R.string.download_settings_failed_to_create_folder);
        }

        // All mode views start hidden, then one of the show methods below turns on the ones its
        // mode needs.
        mContainerPerSeries.setVisibility(View.GONE);
        mSwitchToPerList.setVisibility(View.GONE);
        mSwitchToPerSeries.setVisibility(View.GONE);
        mRowKeepOfflineYourChannel.setVisibility(View.GONE);
        mKeepOfflineYourChannelDivider.setVisibility(View.GONE);
        // Both flags off, or per-series alone, leads to showPerSeries. Example: per-list on with
        // per-series off calls showPerList, which shows the your-channel row and the link to
        // switch to per series.
        boolean isDownloadPerSeriesEnabled = Settings.getInstance(this).isDownloadPerSeriesEnabled();
        boolean isDownloadPerListEnabled = Settings.getInstance(this).isDownloadPerListEnabled();
        if (isDownloadPerListEnabled && !isDownloadPerSeriesEnabled) {
            showPerList();
        } else if (isDownloadPerListEnabled && isDownloadPerSeriesEnabled) {
            showPerSeriesPerList();
        } else if (!isDownloadPerListEnabled && !isDownloadPerSeriesEnabled) {
            showPerSeries();
        } else if (!isDownloadPerListEnabled && isDownloadPerSeriesEnabled) {
            showPerSeries();
        }

        // The listener is removed while the stored value is applied, so loading the state does not
        // run the warning query and dialog. It is attached again right after.
        mTbtnAutoRemovePlayedPlayLaterEpisodes.setOnCheckedChangeListener(null);
        mTbtnAutoRemovePlayedPlayLaterEpisodes.setChecked(Settings.getInstance(this).isAutoRemovePlayedPlayLater());
        mTbtnAutoRemovePlayedPlayLaterEpisodes.setOnCheckedChangeListener(mAutoRemoveListener);

        mTbtnAutoDeletePlayedEpisodes.setOnCheckedChangeListener(null);
        mTbtnAutoDeletePlayedEpisodes.setChecked(Settings.getInstance(this).isAutoDeletePlayed());
        mTbtnAutoDeletePlayedEpisodes.setOnCheckedChangeListener(mAutoDeleteListener);


        // A stored mode from 0 to 4 picks the label, and any other value falls back to the Wi-Fi
        // label. setSpannedTitle then styles any tokens the label contains.
        String subscriptionsLabel = "";
        switch (Settings.getInstance(this).getDownloadSubscriptions()) {
            case 0:
                subscriptionsLabel = getString(R.string.option_auto_downloading_off);
                break;
            case 1:
                subscriptionsLabel = getString(R.string.option_wifi_charging);
                break;
            case 2:
                subscriptionsLabel = getString(R.string.option_wifi);
                break;
            case 3:
                subscriptionsLabel = getString(R.string.option_charging_3g);
                break;
            case 4:
                subscriptionsLabel = getString(R.string.option_wifi_3g);
                break;
            default:
                subscriptionsLabel = getString(R.string.option_wifi);
                break;
        }
        setSpannedTitle(subscriptionsLabel, mAutoDownloadSubscriptions);

        // Counts are shown as plain numbers; for example, a stored limit of 5 shows "5".
        int seriesDownloadLimit = Settings.getInstance(this).getKeepOfflineSubscriptionsPerSeries();
        String seriesDownloadLimitLabel = Integer.toString(seriesDownloadLimit);
        mSeriesDownloadLimit.setText(seriesDownloadLimitLabel);

        int episodesDownloadLimit = Settings.getInstance(this).getKeepOfflineCountYourChannel();
        String episodesDownloadLimitLabel = Integer.toString(episodesDownloadLimit);

        mRecentEpisodesLimit.setText(episodesDownloadLimitLabel);

        // Same 0 to 4 mapping and Wi-Fi fallback as the subscriptions label.
        String autoDownloadPlayLaterLabel = "";
        switch (Settings.getInstance(this).getDownloadPlayLater()) {
            case 0:
                autoDownloadPlayLaterLabel = getString(R.string.option_auto_downloading_off);
                break;
            case 1:
                autoDownloadPlayLaterLabel = getString(R.string.option_wifi_charging);
                break;
            case 2:
                autoDownloadPlayLaterLabel = getString(R.string.option_wifi);
                break;
            case 3:
                autoDownloadPlayLaterLabel = getString(R.string.option_charging_3g);
                break;
            case 4:
                autoDownloadPlayLaterLabel = getString(R.string.option_wifi_3g);
                break;
            default:
                autoDownloadPlayLaterLabel = getString(R.string.option_wifi);
                break;
        }
        setSpannedTitle(autoDownloadPlayLaterLabel, mAutoDownloadPlayLater);

        int downloadLimit = Settings.getInstance(this).getKeepOfflineCountPlayLater();
        String downloadLimitLabel = Integer.toString(downloadLimit);
        mKeepOfflinePlayLater.setText(downloadLimitLabel);

        updateSpaceSaver();
        updateAllowedWifi();
        updateParallelCount();

        takeScreenshotForPlayStore(this);
    }

    /**
     * Maps the stored compression value to its label. Values 0 to 2 use string resources and 3 to
     * 5 use fixed bitrate text. Any other value keeps the off description set as the starting
     * value.
     */
    private void updateSpaceSaver() {
        int compression = Settings.getInstance(this).getDownloadsCompression();
        String downloadsCompressionLabel = getString(R.string.space_saver_setting_off_description);
        switch (compression) {
            case 0:
                downloadsCompressionLabel = getString(R.string.space_saver_setting_off_description);
                break;
            case 1:
                downloadsCompressionLabel = getString(R.string.space_saver_setting_option_compression_little);
                break;
            case 2:
                downloadsCompressionLabel = getString(R.string.space_saver_setting_option_compression_lot);
                break;
            case 3:
                downloadsCompressionLabel = "Bitrate 128kbps";
                break;
            case 4:
                downloadsCompressionLabel = "Bitrate 64kbps";
                break;
            case 5:
                downloadsCompressionLabel = "Bitrate 48kbps";
                break;
        }
        mDownloadsCompressionValue.setText(downloadsCompressionLabel);
    }

    /**
     * 0 shows the always option, while 1 and 2 describe the whitelist and blacklist. Any other
     * value keeps the always label.
     */
    private void updateAllowedWifi(){
        int wifi = Settings.getInstance(this).getPowerDownloadingWifi();
        String wifiLabel = getString(R.string.power_downloading_wifi_option_always);
        switch (wifi) {
            case 0:
                wifiLabel = getString(R.string.power_downloading_wifi_option_always);
                break;
            case 1:
                wifiLabel = getDescriptionWifiWhiteBlackList(true);
                break;
            case 2:
                wifiLabel = getDescriptionWifiWhiteBlackList(false);
                break;
        }

        mPowerDownloadingValue.setText(wifiLabel);
    }

    /**
     * Shows the parallel download count as a bare number, read through the download sub-settings.
     */
    private void updateParallelCount(){
        mPowerDownloadingParallelCountDesc.setText(String.valueOf(Settings.getInstance(this).download().getPowerDownloadingParallelCount()));
    }

    /**
     * Builds the summary for the Wi-Fi whitelist when white is true, or the blacklist otherwise.
     * Names are sorted ignoring case, the first networksLimit of them are joined with commas, and
     * any remaining count is added as a plural phrase. Example: beta, Alpha, gamma, delta sorts to
     * Alpha, beta, delta, gamma, which yields "Alpha, beta" followed by the plural phrase for 2,
     * put into the description string.
     */
    private String getDescriptionWifiWhiteBlackList(boolean white) {

        int networksLimit = 2;

        ArrayList<String> networks = null;
        if(white) {
            networks = Settings.getInstance(this).getPowerDownloadingWifiWhitelist();
        }
        else {
            networks = Settings.getInstance(this).getPowerDownloadingWifiBlacklist();
        }
        String values = "";
        int networksLen = 0;
        if(networks != null) {
            Collections.sort(networks, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });

            networksLen = networks.size();
            // The loop walks the whole list but appends only indices below networksLimit. A comma
            // goes before every appended name except the first.
            for(int i=0; i<networksLen; i++) {
                if(i < networksLimit) {
                    if(i > 0) {
                        values += ", ";
                    }
                    values += networks.get(i);
                }
            }
        }

        String retVal = null;
        // With no names, from a null or empty list, the short option string is used instead of the
        // description string.
        if(networksLen == 0) {
            retVal = Phrase.from(getResources().getString(white ? R.string.power_downloading_wifi_option_whitelist : R.string.power_downloading_wifi_option_blacklist)).
                    put("networks", values).
                    format().toString();
        }
        else {
            // networksAdditional matters only when positive. With 1 or 2 names it is zero or
            // negative, and the plural phrase is skipped.
            int networksAdditional = networksLen - networksLimit;
            if(networksLen > networksLimit) {
                int pluralsRes = R.plurals.power_downloading_wifi_option_whitelist_description_additional;
                String valuesAdditional = Phrase.from(getResources().getQuantityString(pluralsRes, networksAdditional)).
                        put("count", networksAdditional).
                        format().toString();
                values += (", " + valuesAdditional);
            }

            retVal = Phrase.from(getResources().getString(white ? R.string.power_downloading_wifi_option_white_list_description : R.string.power_downloading_wifi_option_black_list_description)).
                    put("networks", values).
                    format().toString();
        }

        return retVal;
    }

    /**
     * When the switch turns on, counts the played episodes in the Play Later channel and warns the
     * user if there are any. The removal itself waits until onPause, which reads the switch state.
     */
    OnCheckedChangeListener mAutoRemoveListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                ContentResolver contentResolver = DownloadSettingsActivity.this.getContentResolver();
                Uri playsUri = ApiContract.Episodes.getEpisodesLeftJoinPlaysUri();
                String playLaterId = Settings.getInstance(DownloadSettingsActivity.this.getApplicationContext()).getUserPlayLaterChannelId();
                // The selection matches rows marked played in the channel whose id is the user's
                // Play Later id. Only the row count is used.
                Cursor cursor = contentResolver.query(
                        playsUri,
                        new String[] {"episode_id"},
                        "play_played=? AND selections_channel_id=?",
                        new String[]{"1", playLaterId},
                        null);
                // The warning shows only when at least one played episode is found. A null cursor
                // counts as none.
                if (cursor != null && cursor.getCount() > 0) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(DownloadSettingsActivity.this);
                    builder.content(DownloadSettingsActivity.this.getString(R.string.settings_auto_remove_play_later_warning))
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Unchecking calls this listener again with false, which does nothing,
                            // so no loop arises. Only the negative button undoes the switch.
                            mTbtnAutoRemovePlayedPlayLaterEpisodes.setChecked(false);
                        }
                    });
                    builder.show();
                }
                // The cursor is closed whether or not the dialog was shown.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Same pattern as the auto-remove listener, but it counts played episodes with the given state
     * id and puts that count into a plural warning. For example, 4 matching episodes pick the
     * plural form for 4 and fill episodes_count with 4.
     */
    OnCheckedChangeListener mAutoDeleteListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                ContentResolver contentResolver = DownloadSettingsActivity.this.getContentResolver();
                Uri playUri = ApiContract.Episodes.getEpisodesLeftJoinPlaysUri();
                Cursor cursor = contentResolver.query(
                        playUri,
                        new String[] {"episode_id"},
                        "play_played=? AND episode_state_id=?",
                        new String[] {"1", "3"},
                        null);
                // A null cursor shows no warning.
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(DownloadSettingsActivity.this);
                        String warningString = DownloadSettingsActivity.this.getResources().
                                getQuantityString(R.plurals.settings_auto_delete_warning, count);
                        builder.content(Phrase.from(warningString).
                                put("episodes_count", count).
                                format()).positiveText(R.string.ok).
                                negativeText(R.string.cancel).
                                callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                mTbtnAutoDeletePlayedEpisodes.setChecked(false);
                            }
                        });
                        builder.show();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Saves the current toggles first, then opens the compression dialog with the stored level and
     * the path map. The map may still be null if the loader has delivered no rows.
     */
    @OnClick(R.id.downloads_compression)
    void downloadsCompressionClicked() {
        saveSettings();
        DownloadsCompressionDialogFragment.newInstance(null, Settings.getInstance(this).getDownloadsCompression(), mNotCompressedDownloadsPathMap).show(getSupportFragmentManager(), "DownloadsCompressionDialogFragment");
    }

    @OnClick(R.id.downloads_custom_folder)
    void downloadsLocationCustom() {
        // The folder is chosen in a separate activity, and nothing is saved before it opens.
        Intent i = new Intent(this, SelectDownloadsFolderActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.recent_episodes_limit_row)
    void episodesDownloadLimitDialog() {
        // saveSettings runs first, so Settings holds the switches and mode shown on screen while
        // the dialog is up.
        saveSettings();
        HowManyEpisodesKeepOfflineDialogFragment.newInstance().show(getSupportFragmentManager(), "HowManyEpisodesKeepOfflineDialogFragment");
    }

    @OnClick(R.id.series_downloads_limit_row)
    void seriesDownloadLimitDialog() {
        saveSettings();
        SeriesGlobalDownloadLimitDialogFragment.newInstance().show(getSupportFragmentManager(), "fm.player.ui.settings.downloads.SeriesDownloadLimitDialogFragment");
    }

    @OnClick(R.id.row_keep_offline_play_later)
    void episodeDownloadLimitPlayLaterDialog() {
        saveSettings();
        // Passes the Play Later channel id and its current keep-offline count, so the dialog
        // starts from the stored value.
        EpisodeDownloadLimitDialogFragment.newInstance(Settings.getInstance(this).getUserPlayLaterChannelId(), Settings.getInstance(this).getKeepOfflineCountPlayLater()).show(getSupportFragmentManager(), "EpisodeDownloadLimitDialogFragment");
    }

    /**
     * Changes only visibility. saveSettings later turns the visible views into the stored flags,
     * so this leaves per-list on and per-series off.
     */
    @OnClick(R.id.switch_to_per_list)
    void switchToPerList() {
        mContainerPerSeries.setVisibility(View.GONE);
        mRowKeepOfflineYourChannel.setVisibility(View.VISIBLE);
        mSwitchToPerSeries.setVisibility(View.VISIBLE);
        mSwitchToPerList.setVisibility(View.GONE);
    }

    /**
     * Mirror of switchToPerList: once saved, it leaves per-series on and per-list off.
     */
    @OnClick(R.id.switch_to_per_series)
    void switchToPerSeries() {
        mContainerPerSeries.setVisibility(View.VISIBLE);
        mRowKeepOfflineYourChannel.setVisibility(View.GONE);
        mSwitchToPerSeries.setVisibility(View.GONE);
        mSwitchToPerList.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.auto_download_subscriptions_row)
    void autoDownloadSubscriptionsDialog() {
        saveSettings();
        DialogFragment dialog = AutoDownloadSubscriptionsDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "AutoDownloadSubscriptionsDialogFragment");
    }

    @OnClick(R.id.auto_download_play_later_row)
    void autoDownloadPlayLaterDialog() {
        saveSettings();
        DialogFragment dialog = AutoDownloadPlaylistDialogFragment.newInstance(Settings.getInstance(this).getUserPlayLaterChannelId(), Settings.getInstance(this).getDownloadPlayLater());
        dialog.show(getSupportFragmentManager(), "AutoDownloadPlayLaterDialogFragment");
    }

    /**
     * Clicking the row toggles the switch, which fires mAutoRemoveListener just as a direct tap
     * would.
     */
    @OnClick(R.id.auto_remove_played_play_later_row)
    void autoRemovePlayedPlayLaterClicked() {
        mTbtnAutoRemovePlayedPlayLaterEpisodes.setChecked(!mTbtnAutoRemovePlayedPlayLaterEpisodes.isChecked());
    }

    @OnClick(R.id.power_downloading_wifi_row)
    void powerDownloadingWifiRowClicked() {
        saveSettings();
        DialogFragmentUtils.showDialog(PowerDownloadingWifiDialogFragment.newInstance(), "PowerDownloadingWifiDialogFragment", this);
    }

    @OnClick(R.id.power_downloading_parallel_count_row)
    void powerDownloadingParallelCountRowClicked(){
        saveSettings();
        DialogFragment dialog = ParallelDownloadsCountDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "ParallelDownloadsCountDialogFragment");
    }


    /**
     * Row click toggles the switch and so runs mAutoDeleteListener and its warning.
     */
    @OnClick(R.id.auto_delete_played_row)
    void autoDeletePlayedClicked() {
        mTbtnAutoDeletePlayedEpisodes.setChecked(!mTbtnAutoDeletePlayedEpisodes.isChecked());
    }

    /**
     * Toggles the media store switch. Its value is stored on the next saveSettings.
     */
    @OnClick(R.id.download_add_to_media_store_row)
    void downloadAddToMediaStoreClicked() {
        mTbtnDownloadAddToMediaStore.setChecked(!mTbtnDownloadAddToMediaStore.isChecked());
    }

    /**
     * Sum of the your-channel and Play Later keep-offline counts when logged in, and 0 otherwise;
     * for example, 10 and 5 give 15.
     */
    private int getTotalEpisodesToDownload() {
        int totalEpisodesToDowload = 0;
        if (Settings.getInstance(this).isLoggedIn()) {
            totalEpisodesToDowload = Settings.getInstance(this).getKeepOfflineCountYourChannel() + Settings.getInstance(this).getKeepOfflineCountPlayLater();
        }
        return totalEpisodesToDowload;
    }

    /**
     * Runs on the worker thread started in onPause, so it uses the application context and the
     * boolean captured on the main thread instead of the switch. It collects the ids of played
     * Play Later episodes and passes them all to one batch removal, even when the list is empty.
     */
    void autoRemovePlayedEpisodes(final boolean checked) {
        if (checked) {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            Uri playsUri = ApiContract.Episodes.getEpisodesLeftJoinPlaysUri();
            String playLaterId = Settings.getInstance(getApplicationContext()).getUserPlayLaterChannelId();
            Cursor cursor = contentResolver.query(playsUri, new String[] {"episode_id"},
                    "play_played=? AND selections_channel_id=?",
                    new String[]{"1", playLaterId},
                    null);
            ArrayList<String> episodeIds = new ArrayList<String>();
            // moveToFirst is false for an empty cursor, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    episodeIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            EpisodeUtils.removeFromPlayLaterBatch(getApplicationContext(), episodeIds, "Download Settings - Auto Remove Played Episodes");
        }
    }

    /**
     * Mode flags come from visibility: per-series is on when the per-series container is VISIBLE,
     * and per-list when the your-channel row is VISIBLE. Example: after showPerSeriesPerList both
     * are visible, so both flags are saved as true. All changes are written together by the final
     * save call.
     */
    private void saveSettings() {
        Settings.getInstance(this).setDownloadEpisodesAddToMediaStore(mTbtnDownloadAddToMediaStore.isChecked());
        Settings.getInstance(this).setDownloadPerSeriesEnabled(mContainerPerSeries.getVisibility() == View.VISIBLE);
        Settings.getInstance(this).setDownloadPerListEnabled(mRowKeepOfflineYourChannel.getVisibility() == View.VISIBLE);
        Settings.getInstance(this).setAutoRemovePlayedPlayLater(mTbtnAutoRemovePlayedPlayLaterEpisodes.isChecked());
        Settings.getInstance(this).setAutoDeletePlayed(mTbtnAutoDeletePlayedEpisodes.isChecked());
        Settings.getInstance(this).save();
    }

    @Override
    protected void onPause() {
        // Saves before requesting downloads, so the service call comes after the new settings are
        // stored.
        saveSettings();
        ServiceHelper.getInstance(this).downloadEpisodes("Download settings activity onpause");
        // The switch is read here on the main thread, and the worker thread gets only the boolean.
        final boolean checked = mTbtnAutoRemovePlayedPlayLaterEpisodes.isChecked();
        new Thread(new Runnable() {
            @Override
            public void run() {
                autoRemovePlayedEpisodes(checked);
            }
        }).start();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar home button closes this screen. onPause still runs and saves.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Styles the token-marked parts of label into textView. tokensToMatch and allSpanArray are
     * passed in matching order, so the first token gets the tinted warning icon with a subscript
     * offset and the second gets smaller, highlighted serif text.
     */
    private void setSpannedTitle(String label, TextView textView) {

        final String REPLACE_CHARACTER = "[token-##]";
        final String REPLACE_EXCLAMATION = "[token-III]";

        Bitmap iconExc = ImageUtils.drawableToBitmap(ImageUtils.getColoredDrawable(this, R.drawable.warning_white, getResources().getColor(R.color.settings_option_warning_icon)));
        // The subscript offset is 0 before Lollipop and 3 from Lollipop on.
        int subsciptValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : 3;
        int colorHighlight = UiUtils.attributeToColor(this, R.attr.themedBodyText2Color);

        String[] tokensToMatch = {REPLACE_CHARACTER, REPLACE_EXCLAMATION};
        CharacterStyle[][] allSpanArray =
                {
                        {new ImageSpan(this, iconExc), new CustomSubscriptSpan(subsciptValue)},
                        {new RelativeSizeSpan(0.9f), new ForegroundColorSpan(colorHighlight), new TypefaceSpan(Typeface.SERIF.toString()), new StyleSpan(Typeface.NORMAL)}
                };

        textView.setText(StringUtils.setMultiSpansBetweenTokens(label, tokensToMatch, allSpanArray), BufferType.SPANNABLE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Lists subscribed series in custom subscriptions whose download limit is not -1, the
        // value the reset button writes, so only series with their own limit appear. DISTINCT is
        // put before the first projected column to drop duplicate rows.
        if(id == LOADER_PER_SERIES_OVERRIDES)
            return new CursorLoader(this,
                    ApiContract.Series.getSeriesUri(),
                    new String[]{
                            " DISTINCT series.series_id",
                            "series_title",
                            "series_settings_download_limit"
                    },
                    "series_is_subscribed=? AND channel_is_custom_subscription=?  AND series_settings_download_limit!=? ",
                    new String[]{"1", "1", "-1"},
                    null);
        else if(id == LOADER_UNCOMPRESSED_EPISODES_PATHS){
            return EpisodesCursorLoaderHelper.getUncompressedUnPlayedEpisodesPathsCursorLoader(this);
        }
        else{
            // Any other id gets no loader.
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The overrides result is passed on even when it is null or empty, so the list and its
        // header get cleared.
        if (loader.getId() == LOADER_PER_SERIES_OVERRIDES) {
            updatePerSeriesOverrides(data);
        }
        else if(loader.getId() == LOADER_UNCOMPRESSED_EPISODES_PATHS && data != null && data.moveToFirst()){
            mNotCompressedDownloadsCount = data.getCount();

            // Columns are looked up by name, so the helper's projection must include episode_id
            // and episode_local_url.
            int idIndex = data.getColumnIndex("episode_id");
            int pathIndex = data.getColumnIndex("episode_local_url");
            mNotCompressedDownloadsPathMap = new HashMap<String, String>(mNotCompressedDownloadsCount);

            // Copies every row into the map. A repeated episode id keeps the last path read.
            while(!data.isAfterLast()) {
                String id = data.getString(idIndex);
                String path = data.getString(pathIndex);

                mNotCompressedDownloadsPathMap.put(id, path);
                data.moveToNext();
            }
        }
    }

    /**
     * Nothing to release here: results are copied into the map and into row views, and no cursor
     * is kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Per-list mode: the your-channel row and the link to per-series are shown, and the per-series
     * views are hidden. When saved, per-list is on and per-series is off.
     */
    private void showPerList() {
        mRowKeepOfflineYourChannel.setVisibility(View.VISIBLE);
        mSwitchToPerSeries.setVisibility(View.VISIBLE);
        mContainerPerSeries.setVisibility(View.GONE);
        mSwitchToPerList.setVisibility(View.GONE);
        mKeepOfflineYourChannelDivider.setVisibility(View.GONE);
    }

    /**
     * Per-series mode: the container and the link to per-list are shown. When saved, per-series is
     * on and per-list is off.
     */
    private void showPerSeries() {
        mContainerPerSeries.setVisibility(View.VISIBLE);
        mSwitchToPerList.setVisibility(View.VISIBLE);
        mSwitchToPerSeries.setVisibility(View.GONE);
        mRowKeepOfflineYourChannel.setVisibility(View.GONE);
        mKeepOfflineYourChannelDivider.setVisibility(View.GONE);
    }

    /**
     * Both modes: both views count as on when saved. The divider is visible only in this mode.
     */
    private void showPerSeriesPerList() {
        mContainerPerSeries.setVisibility(View.VISIBLE);
        mRowKeepOfflineYourChannel.setVisibility(View.VISIBLE);
        mSwitchToPerSeries.setVisibility(View.VISIBLE);
        mKeepOfflineYourChannelDivider.setVisibility(View.VISIBLE);
        mSwitchToPerList.setVisibility(View.GONE);
    }

    /**
     * Spinner adapter over the download_limits string array. Its closed view shows the current
     * stored count for its type instead of the selected entry.
     */
    private class DownloadLimitsAdapter extends ArrayAdapter<String> {

        /**
         * Holds -1 until the constructor sets it, which matches none of the type codes.
         */
        private int mType = -1;

        public DownloadLimitsAdapter(Context context, int type) {
            super(context, android.R.layout.simple_spinner_item, DownloadSettingsActivity.this.getResources().getStringArray(R.array.download_limits));

            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.mType = type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super runs first so view reuse and the default text apply, then the width is capped
            // and the text replaced.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            final int maxWidth = getResources().getDimensionPixelSize(R.dimen.settings_dropdown_max_width);
            textView.setMaxWidth(maxWidth);

            // Only YOUR_CHANNEL and PLAY_LATER replace the text, and they ignore position, so
            // every position shows the same stored count.
            switch (mType) {
                case DOWNLOAD_LIMITS_YOUR_CHANNEL:
                    textView.setText(String.valueOf(Settings.getInstance(DownloadSettingsActivity.this).getKeepOfflineCountYourChannel()));
                    break;
                case DOWNLOAD_LIMITS_PLAY_LATER:
                    textView.setText(String.valueOf(Settings.getInstance(DownloadSettingsActivity.this).getKeepOfflineCountPlayLater()));
                    break;
            }

            return view;
        }
    }

    /**
     * Rebuilds the override list from the cursor. The container is emptied first so reloads do not
     * duplicate rows, and the header row is hidden when the cursor is null or empty.
     */
    private void updatePerSeriesOverrides(Cursor data) {

        mPerSeriesOverridesContainer.removeAllViews();

        if (data != null && data.moveToFirst()) {
            mRowPerSeriesOverride.setVisibility(View.VISIBLE);

            final int idIndex = data.getColumnIndex("series_id");
            final int titleIndex = data.getColumnIndex("series_title");
            final int downloadLimitIndex = data.getColumnIndex("series_settings_download_limit");

            while (!data.isAfterLast()) {

                View view = mInflater.inflate(R.layout.view_per_series_list_item, null);

                mPerSeriesOverridesContainer.addView(view);

                final String seriesId = data.getString(idIndex);
                // A null limit is read as -1.
                final int downloadLimit = data.isNull(downloadLimitIndex) ? -1 : data.getInt(downloadLimitIndex);

                ((TextView) view.findViewById(R.id.series_title)).setText(data.getString(titleIndex));
                ((TextView) view.findViewById(R.id.download_limit)).setText(String.valueOf(downloadLimit));
                // seriesId and downloadLimit are final locals captured per row, so each edit
                // button opens the dialog for its own series and value.
                view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment dialog = SeriesDownloadLimitDialogFragment.newInstance(seriesId, downloadLimit);
                        dialog.show(getSupportFragmentManager(), "downloadSettingDialog");
                    }
                });
                // Reset stores -1 for the series, the value the overrides query filters out, so
                // the series leaves this list on a later load.
                view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SeriesUtils.setDownloadLimit(getBaseContext(), seriesId, -1);
                    }
                });

                // Advancing the cursor lets the loop end at isAfterLast.
                data.moveToNext();
            }
        } else {
            mRowPerSeriesOverride.setVisibility(View.GONE);
        }
    }
}
