/*
 * Runs the app's background sync as a queued intent service: onHandleIntent maps each registered
 * action to tourist-account creation, a batch upload or one of the synchronize overloads.
 * synchronize decides from login state, auto-update setting, Wi-Fi and the last successful sync
 * time whether to pull data. If so, it uploads the pending batch and then calls updateApiData,
 * which runs the user, channels, FAQ and catalogue, subscribed series, recommendations and
 * notifications stages in order, checking mStoppingService between stages. Channel progress lives
 * in the two id lists and mIsManualSyncRunning, which updateChannels updates as it goes and
 * onEvent sends back to any GetSyncState request. Preferences PREF_LAST_SYNC_TIME and
 * PREF_IS_INITIALIZED carry results from one sync to the next.
 */
package fm.player.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.analytics.FA;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.api.responses.SyncSeriesEpisodesResponse;
import fm.player.data.common.DataUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.TeslaUnreadHelper;
import fm.player.data.io.handlers.UserHandler;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.NetworkInfo;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesStats;
import fm.player.data.io.models.SignupResult;
import fm.player.data.io.models.User;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.settings.Settings;
import fm.player.downloads.spacesaver.SpaceSaverIntentService;
import fm.player.eventsbus.Events;
import fm.player.onboarding.ChannelOnboard;
import fm.player.premium.Features;
import fm.player.recommendations.RecommendationsPresenter;
import fm.player.services.DownloadImagesIntentService;
import fm.player.services.QueueIntentService;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.connection.SyncSchedulingActivity;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.UiState;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.NotificationsUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each intent is handled through onHandleIntent; the fields below are overwritten by each sync and
 * read by onEvent, so a state request can see a sync that is still in progress.
 */
public class SyncService extends QueueIntentService {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Used only to test action strings in onHandleIntent; it is never registered as a receiver.
     */
    private IntentFilter mMatcher;
    private PlayerFmApiImpl mApi;
    /**
     * Set at the start of every sync that passes its conditions and passed to each network call: 1
     * for user-changed, manual or unconditional syncs, otherwise whatever getAllowedNetworkType
     * returns.
     */
    private int mAllowedNetworkType;

    /**
     * Ids of channels queued in the current updateChannels run but not yet synced; replaced with a
     * new list on each run and null until the first one.
     */
    private ArrayList<String> mUpdatingChannelsIds;
    /**
     * Ids of channels already synced in the current run, filled in the same order they are removed
     * from mUpdatingChannelsIds.
     */
    private ArrayList<String> mUpdatedChannelsIds;

    /**
     * True from the start of a manual sync until updateChannels finishes its channel loop;
     * reported in every SyncState event.
     */
    boolean mIsManualSyncRunning;

    public SyncService() {
        super(SyncService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Alog.addLogMessage(TAG, "onCreate");
        Alog.saveLogs(SyncService.this);

        // Create matcher and filter for actions we wish to handle
        mMatcher = new IntentFilter();

        // Only these seven actions pass matchAction, and each one has its own branch in
        // onHandleIntent; any other action is ignored.
        mMatcher.addAction("fm.player.ACTION_SYNCHRONIZE_APP");
        mMatcher.addAction("fm.player.ACTION_SYNCHRONIZE_APP_MANUAL");
        mMatcher.addAction("fm.player.ACTION_API_UPLOAD_BATCH");
        mMatcher.addAction("fm.player.ACTION_CREATE_TOURIST");
        mMatcher.addAction("fm.player.update.conditional");
        mMatcher.addAction("fm.player.update.unconditional");
        mMatcher.addAction("fm.player.download.unconditional");

        // Create the API client
        mApi = new PlayerFmApiImpl(this);

        // Registration lets onEvent answer GetSyncState requests while the service exists;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Alog.logBattery(SyncService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        Alog.logBattery(SyncService.this);
        Alog.addLogMessage(TAG, "onDestroy");
        Alog.saveLogs(SyncService.this);
    }

    /**
     * Replies with the live fields rather than copies, so the lists may still change after
     * posting, and they are null before updateChannels has run.
     */
    public void onEvent(Events.GetSyncState sg) {
        EventBus.getDefault().post(new Events.SyncState(mIsManualSyncRunning, mUpdatedChannelsIds, mUpdatingChannelsIds));
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // A null intent gives a null action, which the matcher does not treat as one of the
        // registered actions.
        String action = intent != null ? intent.getAction() : null;

        Alog.v(TAG, "onHandleIntent: " + action);

        if (mMatcher.matchAction(action)) {
            if ("fm.player.ACTION_SYNCHRONIZE_APP".equals(action) || "fm.player.update.conditional".equals(action)) {
                // Reads the boolean extra only when extras exist; a missing extra counts as false.
                boolean userChange = intent.getExtras() != null && intent.getExtras().getBoolean("EXTRAS_USER_CHANGED_SYNC", false);
                boolean uiUpdate = false;
                // A conditional update sets intentUpdate, which lets the sync skip the interval
                // check but still requires the auto-update network conditions.
                if ("fm.player.update.conditional".equals(action)) {
                    uiUpdate = true;
                    Alog.addLogMessage(TAG, "update intent conditional");
                }

                // Scheduled syncs take the same path as plain ones; the flag only adds a log line.
                if(intent.getExtras() != null && intent.getBooleanExtra("SCHEDULED_SYNC",false)) {
                    Alog.addLogMessage(TAG, "Start scheduled sync");
                }

                synchronize(userChange, false, uiUpdate);
            } else if ("fm.player.ACTION_SYNCHRONIZE_APP_MANUAL".equals(action)) {
                // A manual sync always passes the sync gate and later forces isManualSync, which
                // lifts the network-type check for the FAQ download.
                synchronize(false, true);
            } else if ("fm.player.update.unconditional".equals(action)) {
                Alog.addLogMessage(TAG, "update intent unconditional");
                // isUnconditionalIntentUpdate also passes the gate on its own, like a manual sync,
                // but leaves mIsManualSyncRunning false.
                synchronize(false, false, false, true);
            } else if ("fm.player.download.unconditional".equals(action)) {
                Alog.addLogMessage(TAG, "download intent unconditional");
                // Same as the unconditional update, plus the final download step uses
                // downloadEpisodesUnconditional instead of the normal download and compression.
                synchronize(false, false, false, true, true);
            } else if ("fm.player.ACTION_API_UPLOAD_BATCH".equals(action)) {
                // No sync has set mAllowedNetworkType here, so the network type comes straight
                // from the current auto-update setting.
                if (DeviceAndNetworkUtils.canRunNetworkOperation(SyncService.this, false)
                        && DeviceAndNetworkUtils.checkCanUseNetwork(SyncService.this, getAllowedNetworkType(), "upload batch")) {
                    Alog.addLogMessage(TAG, "upload batch ACTION_API_UPLOAD_BATCH");
                    mApi.uploadBatch();
                    Alog.addLogMessage(TAG, "Upload batch finished ACTION_API_UPLOAD_BATCH");
                }
            }  else if ("fm.player.ACTION_CREATE_TOURIST".equals(action)) {
                // Both extras are read from the intent's extras bundle, which this branch expects
                // the sender to supply.
                createTourist(intent.getExtras().<ChannelOnboard>getParcelableArrayList("EXTRAS_SELECTED_CHANNELS_IDS"), intent.getExtras().getString("EXTRAS_LANGUAGE"));
            }
        }
    }


    /**
     * Wipes local data, then tries a server tourist signup up to twice; if both attempts fail, it
     * falls back to the user bundled in the assets. Either success path saves the settings and
     * then runs a user-changed sync.
     */
    private void createTourist(ArrayList<ChannelOnboard> selektedChannelsIds, String language) {

        // start from a clean database and preferences
        DataUtils.clearDatabaseAndPreferences(this);

        // The signup is retried once when the first result is null or unsuccessful; the second
        // result is used whatever it is.
        SignupResult result = mApi.signupTourist(selektedChannelsIds, language);

        if (result == null || !result.isSuccess()) {
            result = mApi.signupTourist(selektedChannelsIds, language);
        }

        Alog.v(TAG, "createTourist success: " + (result != null && result.isSuccess()));

        User user = null;

        // A server account stores login type 3 and the returned session value and expiry; the
        // local fallback below stores type 4 and no session.
        if (result != null && result.isSuccess()) {
            Settings.getInstance(this).setLoginType(3);
            Settings.getInstance(this).setUserName(result.getUserName());
            Settings.getInstance(this).setLoggedInSessionValue(result.getSessionValue(), result.getSessionValueExpire());
            Settings.getInstance(this).setUserId(result.getUserId());
            Settings.getInstance(this).setUserPrimeChannelId(result.getPrimeChannelID());
            Settings.getInstance(this).save();
            PrefUtils.setPassedOnboard(this);
            EventBus.getDefault().post(new Events.TouristUserCreationEvent(true));

            FA.onboardingPassed(this, "tourist");
            FA.onboardingPassedTourist(this);

            // userChangedSync = true passes the sync gate whatever the auto-update setting is. It
            // also clears PREF_IS_INITIALIZED until the first full sync succeeds.
            synchronize(true, false);

        } else {
            // tourist account couldn't be created on the server, fall back to the bundled local user
            try {
                // Any failure while reading or parsing the asset is caught, and user stays null,
                // which leads to the failure event below.
                String userJson = FileUtils.getStringFromAssetsFile(getApplicationContext(), "local_user.json");
                user = User.fromJson(userJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (user != null) {
                Settings.getInstance(this).setLoginType(4);
                Settings.getInstance(this).setUserName(user.name);
                Settings.getInstance(this).setLoggedInSessionValue(null, null);
                Settings.getInstance(this).setUserId(user.id);
                Settings.getInstance(this).setUserPrimeChannelId(user.primeChannelID);
                Settings.getInstance(this).save();
                PrefUtils.setPassedOnboard(this);
                EventBus.getDefault().post(new Events.TouristUserCreationEvent(true));

                FA.onboardingPassed(this, "local_tourist");
                FA.onboardingPassedTourist(this);

                // The parsed user is written into the database before the sync, since the local
                // account has no session from which to fetch it.
                UserHandler userHandler = new UserHandler(this);
                userHandler.parse(user);
                userHandler.applyBatch();

                synchronize(true, false);

            } else {
                // we are unable to create new account user
                EventBus.getDefault().post(new Events.TouristUserCreationEvent(false));
                // Returning here skips the selected-channels count, so that count is logged only
                // for accounts that were created.
                return;
            }
        }

        // Reached by both success paths; a null selection list would fail here after the account
        // was already saved.
        FA.touristSelectedChannelsCount(this, selektedChannelsIds.size());
    }

    /**
     * The shorter overloads fill every missing flag with false and end in the five-argument
     * version.
     */
    private void synchronize(boolean userChangedSync, boolean manual) {
        synchronize(userChangedSync, manual, false, false);
    }

    private void synchronize(boolean userChangedSync, boolean manual, boolean intentUpdate) {
        synchronize(userChangedSync, manual, intentUpdate, false);
    }

    private void synchronize(boolean userChangedSync, boolean manual, boolean intentUpdate, boolean isUnconditionalIntentUpdate) {
        synchronize(userChangedSync, manual, intentUpdate, isUnconditionalIntentUpdate, false);
    }

    /**
     * Decides whether to pull data, runs the upload and updateApiData when it should, and then,
     * whatever the decision, starts episode downloads and refreshes the schedule.
     */
    private void synchronize(boolean userChangedSync, boolean manual, boolean intentUpdate, boolean isUnconditionalIntentUpdate,
                             boolean unconditionalIntentDownload) {

        Alog.addLogMessage(TAG, "Starting synchronize version: " + DeviceAndNetworkUtils.getVersionName(SyncService.this));

        // if we are in TakeScreenshotsService it already mock user
        if(!Settings.getInstance(this).isLoggedIn() && !TakeScreenshots.isScreenshotsTakingRunning()){
            // Reached only when no user is logged in and no screenshot run is active; nothing
            // below runs, including the download step.
            Alog.addLogMessage(TAG, "User is not logged in. Don't sync.");
            return;
        }

        int autoUpdateSetting = Settings.getInstance(this).getAutoUpdate();
        boolean isConnectedToWIFI = DeviceAndNetworkUtils.isOnWIFI(SyncService.this);

        Alog.addLogMessage(TAG, "User changed: " + userChangedSync + ", manual sync: " + manual + ", conditional intent sync: " + intentUpdate + " , unconditional intent sync: " + isUnconditionalIntentUpdate);
        Alog.addLogMessage(TAG, "Autoupdate:  " + autoUpdateSetting + " isConnectedToWifi: " + isConnectedToWIFI);

        // Any of these three forces a sync whatever the auto-update setting, the network type or
        // the time since the last sync.
        boolean manualSyncConditionsMet = (userChangedSync || manual || isUnconditionalIntentUpdate);

        // 0 = never, 1 = on wifi only, 2 = always
        boolean networkConditionsMet = autoUpdateSetting != 0
                &&
                (
                        (autoUpdateSetting == 1 && isConnectedToWIFI) || autoUpdateSetting == 2
                );

        // Example: with an interval of 3600000 ms and the last sync 4000000 ms ago, the interval
        // check passes; a stored time of 0 makes the elapsed time huge, so a first sync passes
        // whenever the interval is positive.
        long syncInterval = Settings.getInstance(this).getUpdateInterval();
        long lastSyncTime = App.getSharedPreferences(this).getLong("PREF_LAST_SYNC_TIME", 0);
        long timeSinceLastSync = System.currentTimeMillis() - lastSyncTime;

        // An interval of 0 or less never passes this check, so automatic syncs then need a
        // conditional intent.
        boolean intervalConditionsMet = syncInterval > 0 && syncInterval < timeSinceLastSync;
        Alog.addLogMessage(TAG, "Update interval: " + syncInterval +
                " milliseconds, lastTimeSync: " + lastSyncTime + " timeSinceLastSync: " + timeSinceLastSync +
                " intervalPassed:" + intervalConditionsMet + " isActivityVisible: " +  UiState.isUiVisible());

        // Reuses the variable as the final automatic condition. Example: with setting 1 and mobile
        // data, even a conditional intent gives false; with setting 1 on Wi-Fi, a conditional
        // intent passes without waiting for the interval.
        intervalConditionsMet = networkConditionsMet && (intervalConditionsMet || intentUpdate);

        Alog.addLogMessage(TAG, "User changed or manual sync or unconditional sync: " + manualSyncConditionsMet);
        Alog.addLogMessage(TAG, "Auto update conditions are met : " + intervalConditionsMet);

        // When only an automatic condition holds, the sync runs under the auto-update network
        // type; otherwise it uses type 1.
        if (manualSyncConditionsMet || intervalConditionsMet) {
            mIsManualSyncRunning = manual;
            // Posts empty lists at the start so listeners reset their progress before
            // updateChannels reports each channel.
            EventBus.getDefault().post(new Events.SyncState(mIsManualSyncRunning, new ArrayList<String>(), new ArrayList<String>()));

            mAllowedNetworkType = manualSyncConditionsMet ? 1 : getAllowedNetworkType();
            Alog.addLogMessage(TAG, "At least one condition is met. Starting update data");

            // Local changes are pushed before anything is pulled, so server data fetched below
            // already contains them.
            if (DeviceAndNetworkUtils.canRunNetworkOperation(SyncService.this, false)
                    && DeviceAndNetworkUtils.checkCanUseNetwork(SyncService.this, mAllowedNetworkType, "upload batch")) {
                Alog.addLogMessage(TAG, "upload batch");
                mApi.uploadBatch();
                Alog.addLogMessage(TAG, "Upload batch finished");
            }

            // Unconditional intent syncs are treated as manual from here on: no native
            // notifications, and a FAQ download that ignores the network type.
            updateApiData(userChangedSync, manual || isUnconditionalIntentUpdate);
            Alog.addLogMessage(TAG, "Update api data finished");

            // The country is updated only when the response and its country are non-null;
            // otherwise the stored one is kept.
            NetworkInfo networkInfo = mApi.getNetworkInfo();
            if (networkInfo != null && networkInfo.country != null) {
                Settings.getInstance(this).setUserCountry(networkInfo.country);
            }

            // Image downloads are started after the data pull so they can pick up images for newly
            // stored items.
            Intent downloadImageIntent = new Intent(this, DownloadImagesIntentService.class);
            startService(downloadImageIntent);

        } else {
            Alog.addLogMessage(TAG, "Update is not executed because conditions are not met");
            // Listeners still receive a not-running state when the sync is skipped, so a waiting
            // UI can stop showing progress.
            EventBus.getDefault().post(new Events.SyncState(false, new ArrayList<String>(), new ArrayList<String>()));
        }

        // This download step runs even when the sync above was skipped, so queued downloads
        // continue on every intent.
        if(unconditionalIntentDownload) {
            ServiceHelper.getInstance(this).downloadEpisodesUnconditional("Sync service");
        } else {
            // maybe there are some new episodes - continue downloading episodes
            ServiceHelper.getInstance(this).downloadEpisodes("Sync service");


            // compress downloaded files if enabled
            if (Features.spaceSaver(this) && Settings.getInstance(this).isDownloadsCompressionOn()) {
                // Compression runs only when the feature is available and the user setting is on,
                // and never on the unconditional download path.
                Intent compressExisting = SpaceSaverIntentService.newIntentCompressExisting(this);
                startService(compressExisting);
            }
        }

        Alog.addLogMessage(TAG, "Finished synchronize");
        saveLogs();
        // With downloading available and an update interval of 0, the scheduled sync times are
        // recomputed from the current hour and minute.
        if(Features.downloading(this) && Settings.getInstance(this).connections().updateInterval == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            SyncSchedulingActivity.updateScheduledSyncTimes(this, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * Maps auto-update setting 2 to network type 1 and every other setting to 0.
     */
    private int getAllowedNetworkType() {
        return Settings.getInstance(this).getAutoUpdate() == 2 ? 1 : 0;
    }

    /**
     * Runs the stages in a fixed order, each gated on mStoppingService; when a stop is requested,
     * the remaining stages are skipped, including saving the sync time, so the next interval check
     * still counts from the last complete sync.
     */
    private void updateApiData(boolean syncBecauseUserChanged, boolean isManualSync) {

        long timeAll = System.currentTimeMillis();

        boolean updateUserSuccess; // user Header
        boolean updateStarreChannelsSuccess = false; // Channel Header + Episodes + Series

        if (syncBecauseUserChanged) {
            //set data as not initialized
            saveDataInitialised(false);
        }

        // without the plays feature, mark history as not uploaded
        if(!Features.plays(SyncService.this)){
            // Without the plays feature, the history flag is reset so an initial history upload
            // runs once the feature becomes available.
            PrefUtils.setHistoryUploaded(SyncService.this, false);
        }

        // without the settings feature, mark series settings as not uploaded
        if(!Features.settings(SyncService.this)) {
            // Same reset for series settings, so the upload below runs again once the feature is
            // enabled.
            PrefUtils.setSeriesSettingsUploaded(SyncService.this, false);
        }

        // upload series settings once if they were not uploaded yet
        if(Features.settings(SyncService.this)){
            // Needs a non-empty user id; the flag takes the upload result, so a failed upload is
            // tried again on the next sync.
            if(!PrefUtils.isSeriesSettingsUploaded(SyncService.this) && !TextUtils.isEmpty(Settings.getInstance(SyncService.this).getUserId())){
                boolean isInitialSeriesSettingsUpload = mApi.initialSeriesSettingsUpload();
                PrefUtils.setSeriesSettingsUploaded(SyncService.this, isInitialSeriesSettingsUpload);
            }
        }

        // Only the user id "682" takes this separate user update; every other user goes through
        // updateUserApi with the current network type.
        if("682".equals(Settings.getInstance(SyncService.this).getUserId())){
            updateUserSuccess = mApi.updateAndroidSavvyUserApi(RestApiUrls.getAndroidSavvyUserApiUrl());
        }
        else {
            updateUserSuccess = mApi.updateUserApi(mAllowedNetworkType);
        }

        // notify the UI that the user data has changed
        if (syncBecauseUserChanged && !mStoppingService) {
            // Sent only for user-changed syncs that were not stopped, so listeners reload user
            // data once the user header is stored.
            EventBus.getDefault().post(new Events.UserChangedEvent());
            Alog.v(TAG, "updateApiData SYNC disable dialog");
        } else {
            Alog.v(TAG, "updateApiData SYNC not disable dialog" + " userChangedSync: " + syncBecauseUserChanged + " mStoppingService: " + mStoppingService);
        }

        if (!mStoppingService) {
            if (updateUserSuccess) {

                // migrate play later from old to new play later
                PlaylistsHelper.migratePlayLaterToApi(SyncService.this);

                // if user header was updated successfully but history was not uploaded yet, upload it now
                if (Features.plays(SyncService.this) && !PrefUtils.isHistoryUploaded(SyncService.this) && !"-8".equals(Settings.getInstance(SyncService.this).getUserPlaysChannelId())) {
                    // Needs a successful user update, the plays feature, no prior upload and a
                    // plays channel id other than "-8"; the flag takes the result so a failure is
                    // retried later.
                    boolean isInitialHistoryUpload = mApi.initialHistoryUpload();
                    PrefUtils.setHistoryUploaded(SyncService.this, isInitialHistoryUpload);
                }
            }
            if (!mStoppingService) {
                // Runs even if the user update failed; the combined result decides below whether
                // data counts as initialised.
                updateStarreChannelsSuccess = updateChannels(syncBecauseUserChanged, isManualSync);

                if (!mStoppingService) {
                    // PREF_IS_INITIALIZED becomes true only when the user and all channels synced,
                    // undoing the false set at the start of a user-changed sync.
                    if (updateUserSuccess && updateStarreChannelsSuccess) {
                        // data from server is loaded into database
                        saveDataInitialised(true);
                    }

                    if (!mStoppingService) {
                        // Manual syncs only need the device to allow network work; automatic ones
                        // must also pass the network-type check.
                        if ((DeviceAndNetworkUtils.canRunNetworkOperation(SyncService.this, false) &&
                                (isManualSync || DeviceAndNetworkUtils.checkCanUseNetwork(SyncService.this, mAllowedNetworkType, "downloadfaq")))) {
                            mApi.downloadFAQ(false);

                            // A stop that arrives during the FAQ download returns at once and
                            // skips the catalogue and every later stage.
                            if (mStoppingService) {
                                return;
                            }
                            String currentSystemLanguage = LocaleHelper.getLanguage();

                            // The topics catalogue is fetched for the current system language, so
                            // its content follows the device locale.
                            mApi.downloadCatalogueSubChannelsJson(SyncService.this, "https://player.fm/en/featured/topics.json", currentSystemLanguage);
                            mApi.downloadCategoriesSuggestions(SyncService.this);
                        }

                        if (!mStoppingService) {
                            if (updateUserSuccess && updateStarreChannelsSuccess) {
                                // only show native notifications if this is automatic sync
                                if (!syncBecauseUserChanged && !isManualSync) {
                                    // Only automatic syncs with both successes may show the
                                    // podcast-of-the-day notification.
                                    NotificationsUtils.podcastOfDayNotification(SyncService.this, false);

                                    //save logs
                                    Alog.saveLogs(this);
                                }
                            }

                            if (!mStoppingService) {
                                long syncSubscribedSeriesTime = System.currentTimeMillis();

                                // Series are synced after channels, so the subscription list it
                                // reads includes any changes the channel sync just stored.
                                updateSubscriptionSeries(syncBecauseUserChanged);

                                syncSubscribedSeriesTime = System.currentTimeMillis() - syncSubscribedSeriesTime;

                                timeAll = System.currentTimeMillis() - timeAll;
                                Alog.addLogMessage(TAG, "Sync time all: " + timeAll + "ms Series: " + syncSubscribedSeriesTime);

                                if (!mStoppingService) {

                                    Alog.addLogMessage(TAG, "Update suggestions");

                                    // Recommendations come last because they read the managed
                                    // channels that the earlier stages have refreshed.
                                    updateRecommendations();

                                    if (!mStoppingService) {

                                        // The last sync time is saved only when both the user and
                                        // channel syncs succeeded; after a failure the interval
                                        // check keeps passing, so the next automatic sync can
                                        // retry.
                                        Alog.addLogMessage(TAG, "Update user success: " + updateUserSuccess + " Update starred channels success: " + updateStarreChannelsSuccess);

                                        // Save last data update time
                                        saveSuccessSyncTime((updateUserSuccess && updateStarreChannelsSuccess));

                                        Alog.addLogMessage(TAG, "Sync success: " + (updateUserSuccess && updateStarreChannelsSuccess));

                                        // add the episodes new since last update to the Tesla Unread count
                                        if (updateUserSuccess && updateStarreChannelsSuccess && !syncBecauseUserChanged) {
                                            // Must run before the flag reset below, because it
                                            // counts episodes that still have
                                            // new_since_last_update set.
                                            updateNewEpisodesCountForTeslaUnread();
                                        }

                                        // show new episode notifications and reset the new since last update flag
                                        if (updateUserSuccess && updateStarreChannelsSuccess && !syncBecauseUserChanged) {
                                            // Notifications are built from the new flag first, and
                                            // then the flag is cleared on every episode row, so
                                            // the same episodes are not counted or announced again
                                            // after the next sync.
                                            NotificationsUtils.newEpisodeNotifications(this);
                                            //reset isNew_since_last_update field
                                            ContentValues values = new ContentValues();
                                            values.put("new_since_last_update", false);
                                            getContentResolver().update(ApiContract.Episodes.getEpisodesUri(), values, null, null);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the list of channels that need a sync, adds the discovery channel when needed, then
     * syncs each one in order, posting progress. It returns false on a stop request or when any
     * channel call failed.
     */
    private boolean updateChannels(boolean syncBecauseUserChanged, boolean isManualSync) {

        Alog.v(TAG, "updateChannels updateHeader at:" + (new Date().toString()));

        ArrayList<Channel> channelsToSync = new ArrayList<>();
        // A fresh list per run, so onEvent never reports ids left over from an earlier sync.
        mUpdatingChannelsIds = new ArrayList<>();

        // For user id "-1", no stored channels are queried, and only the discovery channel can be
        // synced.
        if (!"-1".equals(Settings.getInstance(this).getUserId())) {
            Cursor cursor = getContentResolver().query(
                    ApiContract.Channels.getChannelsUri(),
                    new String[]{
                            "_id",
                            "channel_lookup",
                            "channel_updated_at",
                            "channel_updated_at_previous",
                            "channel_id",
                            "channel_type",
                            "channel_title"
                    },
                    "channel_is_custom_subscription=? OR channel_type=? ",
                    new String[]{
                            "1",
                            "playlist"
                    },
                    "channel_is_custom_subscription DESC");

            // An empty or null cursor skips the loop; the cursor is still closed below when it is
            // not null.
            if (cursor != null && cursor.moveToFirst()) {

                // The variable names are crossed with their columns: colUpdatedAtPrevious reads
                // channel_updated_at and colPreviousUpdatedAt reads channel_updated_at_previous.
                int colUpdatedAtPrevious = cursor.getColumnIndex("channel_updated_at");
                int colPreviousUpdatedAt = cursor.getColumnIndex("channel_updated_at_previous");
                int colLookup = cursor.getColumnIndex("channel_lookup");
                int colChannelApiId = cursor.getColumnIndex("channel_id");
                int colChannelType = cursor.getColumnIndex("channel_type");
                int colChannelTitle = cursor.getColumnIndex("channel_title");

                while (!cursor.isAfterLast()) {

                    // updatedAt therefore holds channel_updated_at_previous and updatedAtPreviuos
                    // holds channel_updated_at.
                    long updatedAt = cursor.getLong(colPreviousUpdatedAt);
                    long updatedAtPreviuos = cursor.getLong(colUpdatedAtPrevious);
                    Alog.addLogMessage(TAG, "Update channel:" + cursor.getString(colChannelApiId) + " title: " + cursor.getString(colChannelTitle) +
                            ", updated at last time: " + updatedAt + " last change in at: " + updatedAtPreviuos);

                    // Example: a previous value of 0 means never synced and the channel is queued;
                    // previous 5 and current 7 are queued; 7 and 7 are skipped unless the user id
                    // is "682".
                    if (updatedAt == 0 || updatedAt != updatedAtPreviuos || "682".equals(Settings.getInstance(this).getUserId())) {

                        Channel channel = new Channel();
                        channel.id = cursor.getString(colChannelApiId);
                        channel.lookup = cursor.getString(colLookup);
                        channel.channelType = cursor.getString(colChannelType);
                        // The previous value passed on here later picks the first-time path in the
                        // sync loop when it is 0.
                        channel.updatedAtPrev = updatedAt;
                        channelsToSync.add(channel);

                        mUpdatingChannelsIds.add(channel.id);
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // if activity is visible or discover never synced synchronize discover
        boolean syncDiscover = !PrefUtils.isDiscoverSynced(this);

        // Discovery is synced when the UI is visible or when it has never succeeded, so the first
        // discovery fetch happens even in background syncs.
        if (UiState.isUiVisible() || syncDiscover) {
            Channel discoverChannel = new Channel();
            // The id "-6" is checked again after the update, which marks discovery as synced.
            discoverChannel.id = "-6";
            discoverChannel.lookup = "https://player.fm/" + Settings.getInstance(this).getUserId() + "/discovery.json";
            discoverChannel.channelType = "discovery";
            discoverChannel.updatedAtPrev = 0;

            // insert discover before the Play Later channel if it is in the list
            int discoverIndex = channelsToSync.indexOf(new Channel(Settings.getInstance(SyncService.this).getUserPlayLaterChannelId()));

            if (discoverIndex != -1) {
                channelsToSync.add(discoverIndex, discoverChannel);
            } else {
                channelsToSync.add(discoverChannel);
            }

            mUpdatingChannelsIds.add(discoverChannel.id);
        }

        // A stop request at this point returns before any network call, leaving
        // mIsManualSyncRunning as it was.
        if(mStoppingService) {
            return false;
        }

        Alog.addLogMessage(TAG, "starred channels for update: " + channelsToSync.size());
        // Accumulates across channels: once any channel fails it stays false, but the loop still
        // syncs the remaining channels.
        boolean success = true;

        mUpdatedChannelsIds = new ArrayList<>();

        for (Channel channel : channelsToSync) {
            long channelUpdateTime = System.currentTimeMillis();

            // Dispatch order matters: playlist and discovery types go first, so only ordinary
            // channels reach the user "682" branch or the subscription branches.
            if (channel.isPlayList()) {

                boolean successUpdate = mApi.updatePlaylist(channel.id, channel.lookup, channel.updatedAtPrev, mAllowedNetworkType);
                success = success && successUpdate;

                // The playlist count is refreshed only while every channel so far has succeeded;
                // after an earlier failure, later playlists skip it.
                if (success) {
                    updateEpisodesInPlaylistCount();
                }

            } else if (channel.isDiscovery()) {

                boolean discoverSuccess = mApi.updateDiscovery(channel.lookup, mAllowedNetworkType);
                success = success && discoverSuccess;

                if (success) {
                    try {
                        if (channel.id.equals("-6")) {
                            PrefUtils.setDiscoverSynced(this);
                        }
                    } catch (Exception e) {
                        Alog.e(TAG, "save discover synced failed", e, true);
                    }
                }

            } else if ("682".equals(Settings.getInstance(SyncService.this).getUserId())) {

                if (channel.id.equals("2224152")) {

                    String locale = LocaleHelper.getLanguage();
                    String androidsavvyChannel = RestApiUrls.getAndroidSavvyApiUrl(locale);
                    // Because && short-circuits, this call is made only while success is still
                    // true; the other branches make their call first.
                    success = success && mApi.updateAndroidsavvy(androidsavvyChannel, mAllowedNetworkType);
                }

            } else {

                // sync last series if channel is synced first time scenario
                if (channel.updatedAtPrev == 0) {

                    // A channel synced for the first time is fetched as a whole before its series
                    // ids are updated; the syncChannel result does not affect success.
                    mApi.syncChannel(channel.lookup, channel.updatedAtPrev, mAllowedNetworkType);
                    success = mApi.updateSubscriptionsSeriesIdsChannel(channel.lookup, channel.updatedAtPrev, mAllowedNetworkType) && success;

                } else {

                    // sync entire channel and its series. If series have new episodes sync episodes
                    success = mApi.updateSubscriptionsSeriesIdsChannel(channel.lookup, channel.updatedAtPrev, mAllowedNetworkType) && success;

                }
            }

            channelUpdateTime = System.currentTimeMillis() - channelUpdateTime;
            Alog.addLogMessage(TAG, "Updated channel " + channel + " time: " + channelUpdateTime);

            // Moving the id between lists after every channel lets listeners show per-channel
            // progress.
            mUpdatingChannelsIds.remove(channel.id);
            mUpdatedChannelsIds.add(channel.id);

            // Progress events go out only for user-changed or manual syncs; automatic syncs post
            // only the final state below.
            if(syncBecauseUserChanged || isManualSync) {
                EventBus.getDefault().post(new Events.SyncState(isManualSync, mUpdatedChannelsIds, mUpdatingChannelsIds));
            }

            // Stopping here returns false and skips the final state event and the playlist
            // rebuild.
            if(mStoppingService) {
                return false;
            }

            // do not generate notifications if user has just changed or we are doing manual sync
            if (!syncBecauseUserChanged && !isManualSync) {
                // Automatic syncs may notify after each channel, so new episodes can be announced
                // before the whole run ends.
                NotificationsUtils.newEpisodeNotifications(this);
            }

        }

        // Cleared only on a complete run; early returns above leave a manual sync marked as
        // running.
        mIsManualSyncRunning = false;
        EventBus.getDefault().post(new Events.SyncState(false, mUpdatedChannelsIds, mUpdatingChannelsIds));

        Alog.addLogMessage(TAG, "updateChannels finished at:" + (new Date().toString()));

        // rebuild playlists if needed
        EventBus.getDefault().post(new Events.BuildPlaylistEvent());

        return success;
    }

    /**
     * Recomputes cached playlist data after a playlist sync changes its episodes.
     */
    private void updateEpisodesInPlaylistCount() {
        MemCache.updatePlaylists(SyncService.this);
    }

    /**
     * Adds the episodes flagged new since the last update in custom-subscription channels to the
     * stored unread count, then passes the total to the unread helper.
     */
    private void updateNewEpisodesCountForTeslaUnread() {
        Context context = getApplicationContext();
        int newEpisodesCount = PrefUtils.getTeslaUnreadNewEpisodesCount(context);

        Cursor newRecievedEpisodesCursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesUri(),
                new String[]{"episode_id"},
                "channel_is_custom_subscription=? AND new_since_last_update=?",
                new String[]{"1", "1"},
                null);

        int newEpisodesSinceLastUpdate = 0;
        if (newRecievedEpisodesCursor != null) {
            newEpisodesSinceLastUpdate = newRecievedEpisodesCursor.getCount();
            newRecievedEpisodesCursor.close();
        }

        Alog.v(TAG, "updateNewEpisodesCountForTeslaUnread: newSinceLastUpdate: " + newEpisodesSinceLastUpdate);

        // Example: a stored count of 4 with 3 flagged episodes stores and shows 7; the flags are
        // cleared afterwards in updateApiData, so they are counted once.
        newEpisodesCount += newEpisodesSinceLastUpdate;

        PrefUtils.setTeslaUnreadNewEpisodesCount(context, newEpisodesCount);

        TeslaUnreadHelper.setTeslaUnreadCount(context, newEpisodesCount);
    }

    /**
     * Pre-caches the popular trending topics once, then category recommendations for each managed
     * channel plus the extra channel "-7", using a new presenter for each.
     */
    private void updateRecommendations() {
        ArrayList<Channel> channels = QueryHelper.getManagedChannels(this);
        channels.add(new Channel("-7"));

        RecommendationsPresenter recommendationsLoader = new RecommendationsPresenter(this, null);
        recommendationsLoader.preCachePopularTrendingTopicsRecommendations();

        for (Channel channel : channels) {
            // Checked before each channel, so a stop request leaves the remaining channels
            // uncached.
            if(mStoppingService) {
                Alog.v(TAG, "stop current sync. stopping service: "+mStoppingService+" isContinue: "+isContinue());
                return;
            }

            Alog.v(TAG, "updateRecommendations: for channel: " + channel.slug);

            recommendationsLoader = new RecommendationsPresenter(this, null);
            recommendationsLoader.setChannelSlug(channel.slug, channel.id);
            recommendationsLoader.preCacheCategoryRecommendations();
        }
    }

    /**
     * Unsubscribes series that are no longer on the subscription list, syncs the newest episodes
     * of each remaining series in parallel tasks, waits for all tasks and then deletes episodes
     * marked as extra loaded.
     */
    private void updateSubscriptionSeries(boolean isSyncDueUserChange) {
        Alog.addLogMessage(TAG, "updateSubscriptionSeries");

        long startTime = System.currentTimeMillis();

        // Snapshots taken once before any task starts; every task marks extra episodes against
        // these lists, not against later changes.
        final ArrayList<String> playLaterIds = QueryHelper.getPlayLaterEpisodeIds(this);
        final ArrayList<String> downloadedIds = QueryHelper.getDownloadedEpisodeIds(this);
        final ArrayList<String> playedIds = QueryHelper.getPlayedEpisodeIds(this);

        ArrayList<String> subscribedSeries = QueryHelper.getSubscribedSeriesIds(this);

        final ArrayList<Series> seriesToUpdate = new ArrayList<>();

        // operations unsubscribing series that are no longer subscribed
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Cursor series = getContentResolver().query(
                ApiContract.Series.getSeriesUri(), new String[]{
                        "_id",
                        "series_id",
                        "series_lookup",
                        "series_latest_lookup",
                        "series_title",
                        "series_previous_lookup_v2",
                        "channel_title",
                        "channel_id",
                        "series_settings_download_limit",
                        "series_settings_download_order",
                        "series_number_of_episodes",
                        "series_related_lookup",
                }, "series_is_subscribed=?", new String[]{"1"}, null);

        if (series != null && series.moveToFirst()) {
            while (!series.isAfterLast()) {
                String seriesId = series.getString(1);
                String seriesLookup = series.getString(2);
                String seriesLatestLookup = series.getString(3);
                String seriesTitle = series.getString(4);
                String channelTitle = series.getString(6);
                // -1 never exceeds a non-negative offset, so a missing download limit adds no
                // pages to the episode loop.
                int seriesDownloadLimit = series.isNull(8) ? -1 : series.getInt(8); // NULL download limit is kept as -1
                // A missing download order counts as 0, which can turn off date-based syncing when
                // the series sort order is 1.
                int seriesDownloadOrder = series.isNull(9) ? 0 : series.getInt(9);
                int numberOfEpisodes = series.getInt(10);
                String seriesRelatedLookup = series.getString(11);

                // A series still subscribed locally but not on the subscription id list is
                // unsubscribed in one batch; it gets no episode sync.
                if (!subscribedSeries.contains(seriesId)) {
                    ops.add(ContentProviderOperation.newUpdate(ApiContract.Series.getSeriesUri(seriesId))
                            .withValue("series_is_subscribed", false)
                            .build());
                } else {
                    Series s = new Series();
                    s.id = seriesId;
                    s.lookup = seriesLookup;
                    s.latestLookup = seriesLatestLookup;
                    s.relatedLookup = seriesRelatedLookup;
                    s.title = seriesTitle;
                    s.downloadLimit = seriesDownloadLimit;
                    s.downloadOrder = seriesDownloadOrder;
                    s.stats = new SeriesStats();
                    s.stats.numberOfEpisodes = numberOfEpisodes;
                    // Duplicates are skipped according to Series.equals, so a series reached by
                    // several rows is synced once.
                    if (!seriesToUpdate.contains(s)) {
                        seriesToUpdate.add(s);
                    }
                }
                series.moveToNext();
            }
        }
        if (series != null) {
            series.close();
        }

        if (!ops.isEmpty()) {
            try {
                long applyBatchStart = System.currentTimeMillis();
                Alog.v(TAG, "updateSubscriptionSeries apply batch. Batch size: " + ops.size());
                // A failed batch is only logged; the series stay subscribed locally until a later
                // sync succeeds.
                getContentResolver().applyBatch("fm.player", ops);

                // notify that episodes table is changed
                getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                long applyBatchTime = System.currentTimeMillis() - applyBatchStart;
                Alog.v(TAG, "updateSubscriptionSeries apply batch. Time: " + applyBatchTime + " ms");
            } catch (Exception e) {
                Alog.e(TAG, "updateSubscriptionSeries apply batch Error: " + e.getMessage());
            }
        }

        Alog.logUsedMemorySize("updateSubscriptionSeries.total.before");


        Alog.v(TAG, "updateSubscriptionSeries, series count:  " + seriesToUpdate.size());

        UpdateSeriesAsyncTask<Void, Void, String> updateSeriesAsyncTask;
        long updateSeriesLoopTime = System.currentTimeMillis();
        for (int i = 0; i < seriesToUpdate.size(); i++) {
            final Series asyncTaskSeries = seriesToUpdate.get(i);
            // Stopping here returns before the wait loop, so tasks already started keep running
            // and no extra episodes are deleted.
            if(mStoppingService) {
                Alog.v(TAG, "stop current sync. stopping service: "+mStoppingService+" isContinue: "+isContinue());
                return;
            }

            updateSeriesAsyncTask = new UpdateSeriesAsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {

                    Alog.v(TAG, "updateSubscriptionSeries.doInBackground: seriesId: " + asyncTaskSeries.id);

                    if (mStoppingService) {
                        return null;
                    }

                    long seriesStartTime = System.currentTimeMillis();


                    int offset = 0;
                    // Each call asks for one page of up to 50 episodes, and offset moves by the
                    // same 50.
                    int maxEpisodesToSyncPerApiCall = 50;

                    ArrayList<String> syncedSeriesEpisodesIds = new ArrayList<>();
                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                    boolean syncFromSpecificDate;

                    // Date-based syncing is off only when the series sort order is 1 and the
                    // download order is 0; in every other case all episodes are paged.
                    syncFromSpecificDate = !(SeriesSortOrderPreferences.getSortOrder(getApplicationContext(), asyncTaskSeries.id) == 1
                            && asyncTaskSeries.downloadOrder == 0);

                    boolean seriesLatestEpisodesLoaded = true;
                    // At least one page is always fetched, since offset 0 is below 50. Example:
                    // with date-based syncing and 120 episodes, offsets 0, 50 and 100 are fetched;
                    // a download limit of 200 adds offset 150 as well.
                    while ((syncFromSpecificDate && offset < asyncTaskSeries.stats.numberOfEpisodes)
                            || offset < asyncTaskSeries.downloadLimit
                            || offset < Settings.getInstance(getApplicationContext()).getKeepOfflineSubscriptionsPerSeries()
                            || offset < maxEpisodesToSyncPerApiCall) {

                        Alog.v(TAG, "updateSubscriptionSeries: syncSeriesEpisodes: seriesId: " + asyncTaskSeries.id);
                        SyncSeriesEpisodesResponse response = mApi.syncSeriesEpisodes(asyncTaskSeries.id, asyncTaskSeries.lookup, offset, "newest");
                        syncedSeriesEpisodesIds.addAll(response.syncedEpisodes);
                        // A single failed page marks the whole series as not loaded, which skips
                        // the lookup update, extra marking and related data below.
                        seriesLatestEpisodesLoaded = seriesLatestEpisodesLoaded && response.success;
                        offset += maxEpisodesToSyncPerApiCall;

                        if (mStoppingService) {
                            return null;
                        }

                        Alog.v(TAG, "updateSubscriptionSeries series: " + asyncTaskSeries.title + " offset: " + offset + " time: " + (System.currentTimeMillis() - seriesStartTime) + "ms");
                    }

                    // Both lookup columns take the latest lookup only after every page succeeded,
                    // so a partial sync does not record the series as current.
                    if(seriesLatestEpisodesLoaded) {
                        ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(ApiContract.Series.getSeriesUri(asyncTaskSeries.id));
                        op.withValue("series_latest_lookup", asyncTaskSeries.latestLookup);
                        op.withValue("series_previous_lookup_v2", asyncTaskSeries.latestLookup);
                        batch.add(op.build());

                        // Episodes that no page returned are marked as extra loaded here, using
                        // the complete synced id list.
                        markExtraEpisodes(batch, asyncTaskSeries.id, syncedSeriesEpisodesIds, playLaterIds, downloadedIds, playedIds);
                    }

                    // The subscribed count is recomputed even after a failed page; the latest
                    // unplayed episode only after success.
                    SeriesUtils.updateSeriesSubscribedCount(getApplicationContext(), asyncTaskSeries.id);

                    if (seriesLatestEpisodesLoaded) {
                        SeriesUtils.updateSeriesLatestUnplayed(getApplicationContext(), asyncTaskSeries.id);
                    }

                    if (seriesLatestEpisodesLoaded) {

                        // This writes the series' current relatedSeriesChannelJson value, which is
                        // replaced only when getRelatedSeries returns a channel.
                        if (asyncTaskSeries.hasRelatedSeries()) {

                            long relatedSyncTime = System.currentTimeMillis();
                            Channel channel = mApi.getRelatedSeries(asyncTaskSeries.id);
                            relatedSyncTime = System.currentTimeMillis() - relatedSyncTime;

                            Alog.v(TAG, "updateSubscriptionSeries get related time: " + relatedSyncTime + "ms seriesId: " + asyncTaskSeries.id);
                            if (channel != null)
                                asyncTaskSeries.relatedSeriesChannelJson = Channel.toJson(channel);
                        }

                        ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(ApiContract.Series.getSeriesUri(asyncTaskSeries.id));
                        op.withValue("series_related_series_json", asyncTaskSeries.relatedSeriesChannelJson);
                        batch.add(op.build());
                    }

                    // A series' updates go in one batch per task; a failure is only logged, and
                    // the other tasks continue.
                    if (!batch.isEmpty()) {
                        try {
                            long applyBatchStart = System.currentTimeMillis();
                            Alog.v(TAG, "updateSubscriptionSeries apply batch. Batch size: " + batch.size());
                            getContentResolver().applyBatch("fm.player", batch);
                            long applyBatchTime = System.currentTimeMillis() - applyBatchStart;
                            Alog.v(TAG, "updateSubscriptionSeries apply batch. Time: " + applyBatchTime + " ms");
                        } catch (Exception e) {
                            Alog.e(TAG, "updateSubscriptionSeries apply batch Error: " + e.getMessage());
                        }
                    }

                    return null;
                }
            };
            // Each task runs on the parallel pool that the wait loop below checks.
            updateSeriesAsyncTask.execute();

            Alog.v(TAG, "updateSubscriptionSeries: UpdateSeriesAsyncTask execute");
        }
        Alog.v(TAG, "updateSubscriptionSeries: set subscribedSeries = null");

        // wait until all series tasks have finished
        int UpdateSeriesAsyncTasks = 0;
        // Polls every second until the pool has no queued and no active tasks; do-while means it
        // always waits at least once.
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // purge drops cancelled tasks from the queue so they are not counted as work still to
            // do.
            UpdateSeriesAsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.purge();

            int queued = UpdateSeriesAsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.getQueue().size();
            int active = UpdateSeriesAsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.getActiveCount();

            UpdateSeriesAsyncTasks = queued + active;

            Alog.v(TAG, "updateSubscriptionSeries: PARALLEL_NETWORK_THREAD_POOL_EXECUTOR: " + UpdateSeriesAsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.toString());
            Alog.v(TAG, "updateSubscriptionSeries: queued: " + queued + " active: " + active);
            Alog.saveLogs(this);

            // On a stop request, queued series are dropped, and the loop then only waits for tasks
            // that are already running.
            if (mStoppingService) {
                UpdateSeriesAsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.getQueue().clear();
            }

            Alog.v(TAG, "updateSubscriptionSeries: UpdateSeriesAsyncTask not completed: " + UpdateSeriesAsyncTasks);
        }
        while (UpdateSeriesAsyncTasks > 0);

        updateSeriesLoopTime = System.currentTimeMillis() - updateSeriesLoopTime;
        Alog.v(TAG, "updateSubscriptionSeries: sync all series time: " + updateSeriesLoopTime + "ms");

        startTime = System.currentTimeMillis() - startTime;
        Alog.v(TAG, "updateSubscriptionSeries time: " + startTime + "ms");

        // clean up extra loaded episodes
        Alog.v(TAG, "updateSubscriptionSeries delete extra loaded");


        // Listeners are notified after all tasks end, so they refresh once instead of once per
        // series.
        Alog.logUsedMemorySize("updateSubscriptionSeries.total.after");
        // notify that episodes table is changed
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);

        // log extra loaded
        Cursor cursor = getContentResolver().query(
                ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{
                        "_id",
                        "episode_id",
                        "episode_series_id",
                        "series_title",
                        "series_is_subscribed"
                },
                "episode_extra_loaded=?",
                new String[]{"1"}, null);


        // Only logs each episode that is about to be deleted; the data itself is not changed here.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String video = cursor.getString(1);
                String seriesTitle = cursor.getString(3);
                String isSubscribed = cursor.getString(4);
                Alog.v(TAG, "updateSubscriptionSeries extra loaded episode: " + video + " series: " + seriesTitle + " subscribed: " + isSubscribed);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Removes episodes marked in markExtraEpisodes, after every task has finished writing its
        // marks.
        EpisodeUtils.deleteExtraLoadedEpisodes(SyncService.this);
    }

    /**
     * Appends one update to the batch for each stored episode of the series that the sync did not
     * return.
     */
    private void markExtraEpisodes(ArrayList<ContentProviderOperation> batch, String seriesId, ArrayList<String> syncedSeriesEpisodesIds,
                                   ArrayList<String> playLaterIds, ArrayList<String> downloadedIds, ArrayList<String> playedIds) {

        // Episodes of the series that were not synced now are marked extraLoaded==true,
        // unless they are in play later, downloaded or played, which are marked extraLoaded==false
        ArrayList<String> seriesEpisodes = QueryHelper.getAllEpisodesFromSeries(this, seriesId);

        Alog.v(TAG, "markExtraEpisodes seriesId: " + seriesId);

        // Example: stored A, B, C and synced A leaves B and C; if B is played it gets false, and C
        // gets true.
        seriesEpisodes.removeAll(syncedSeriesEpisodesIds);
        int count = seriesEpisodes.size();
        for (int i = 0; i < count; i++) {
            String episodeId = seriesEpisodes.get(i);
            ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodesUri());
            op.withSelection("episode_id=?", new String[]{episodeId});
            // Play-later, downloaded and played episodes are marked false, so they survive the
            // extra-episode delete even though the sync left them out.
            if (playLaterIds.contains(episodeId) || downloadedIds.contains(episodeId) || playedIds.contains(episodeId)) {
                op.withValue("episode_extra_loaded", false);
                batch.add(op.build());
            } else {
                op.withValue("episode_extra_loaded", true);
                batch.add(op.build());
            }
        }
    }

    /**
     * Stores the initialised flag, and on the first true value also records when that happened.
     */
    private void saveDataInitialised(boolean value) {
        Alog.v(TAG, "saveDataInitialised: " + value);
        SharedPreferences preferences = App.getSharedPreferences(SyncService.this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PREF_IS_INITIALIZED", value);

        // when app is flagged as initialized save the time of this event once
        // if for some reason app is re initialized, this will not change
        if (value == true && preferences.getLong("PREF_INITIALIZED_FIRST_TIME_AT", 0) == 0) {
            Alog.v(TAG,"App initialised at: " + System.currentTimeMillis());
            editor.putLong("PREF_INITIALIZED_FIRST_TIME_AT", System.currentTimeMillis());
        }

        // commit writes synchronously, so the flag is stored before the sync continues.
        editor.commit();
    }

    private void saveLogs() {
        Alog.saveLogs(SyncService.this);
    }

    /**
     * Nothing is stored on failure, so the interval check in synchronize keeps measuring from the
     * last successful sync.
     */
    private void saveSuccessSyncTime(boolean success) {
        // save last sync time
        if (success) {
            long newLastSuccessSyncTime = System.currentTimeMillis();
            SharedPreferences.Editor preferences = App.getSharedPreferences(SyncService.this).edit();
            // This is the value synchronize reads as PREF_LAST_SYNC_TIME to decide whether the
            // interval has passed.
            preferences.putLong("PREF_LAST_SYNC_TIME", newLastSuccessSyncTime);
            preferences.commit();
            Alog.addLogMessage(TAG, "Sync success. Save last sync time: " + newLastSuccessSyncTime);

            // after every successful sync, update scheduled sync
            ServiceHelper.getInstance(SyncService.this).scheduleSync("saveSuccessSyncTime");
        }
    }
}
