/*
 * Application subclass that sets up process-wide services when the process starts and exposes them
 * through static accessors. onCreate first publishes the instance for getApp, then starts logging,
 * ANR watching, preferences, crash reporting, image loading, the uncaught-exception handler, a
 * Google API client and wear support, in that order. The cast manager is built lazily and shared
 * statically. Its listener tracks cast availability and session length, and hands remote playback
 * to PlaybackHelper when no PlaybackService instance exists. The Google API client reports back
 * through onConnected, onConnectionSuspended and onConnectionFailed, which keep
 * mApiClientConnected current and post a PlusClientConnectionEvent on the default EventBus.
 */
package fm.player;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.media.g;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.c;
import com.google.android.gms.plus.a.a.a_2;
import com.google.android.libraries.cast.companionlibrary.a.d;
import com.google.android.libraries.cast.companionlibrary.cast.b;
import com.google.android.libraries.cast.companionlibrary.cast.e;

import fm.player.analytics.FA;
import fm.player.analytics.GAUtils;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.cast.CustomMediaRouteControllerDialogFactory;
import fm.player.data.providers.MemCache;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.receivers.NetworkReceiver;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.utils.UiState;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.ExceptionHandler;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;
import fm.player.wear.WearManager;

public class App extends Application implements c.b, c.c_2 {

    public static final String TAG = App.class.getSimpleName();
    /**
     * Set at the start of onCreate, so getApp returns null only before the Application has been
     * created.
     */
    static App sInstance;

    public static App getApp() {
        return sInstance;
    }

    /**
     * Returns null until sSharedPreferences has been filled by getSharedPreferences or onCreate,
     * and also when KEY_HOST_NAME was never stored.
     */
    public static String getExperimantalHostname() {
        String hostname = null;

        if (sSharedPreferences != null) {
            hostname = sSharedPreferences.getString("KEY_HOST_NAME", null);
        }

        return hostname;
    }

    private static SharedPreferences sSharedPreferences;

    /**
     * Caches the default preferences on the first call, so the context passed later is ignored;
     * every caller then shares one instance.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return sSharedPreferences;
    }

    /**
     * Built once by getCastManager and reused for the life of the process.
     */
    private static e mCastMgr = null;
    /**
     * Written only by the cast listener's onCastAvailabilityChanged and read by isCastPresent;
     * false until the first availability callback.
     */
    private static boolean sIsCastPresent;
    private c mGoogleApiClient;
    /**
     * True only between onConnected and the next onConnectionSuspended or onConnectionFailed.
     */
    private boolean mApiClientConnected;
    /**
     * Zero means no cast session is being timed; onConnected stores the start time in milliseconds
     * and onDisconnected clears it.
     */
    private static long mChromecastSessionStartedAt = 0;

    /**
     * Lazily creates the shared cast manager from the application context, so a short-lived
     * activity context passed in is never kept; later calls return the same instance whatever
     * context they pass.
     */
    public static e getCastManager(final Context context) {

        if (mCastMgr == null) {

            final Context ctx = context.getApplicationContext();
            // The configuration is checked before e.a builds the manager: each invalid combination
            // throws IllegalArgumentException, including more than 5 entries in configuration.a or
            // more than 3 in configuration.b.
            b.a_2 configuration = new b.a_2(ctx.getString(R.string.chromecast_app_id));
            configuration.k = d.a(EpisodeDetailActivity.class);
            configuration.r = new CustomMediaRouteControllerDialogFactory();
            // Validate the notification configuration
            if (!configuration.e && !configuration.a.isEmpty()) {
                throw new IllegalArgumentException("Notification was not enabled but some notification actions were configured");
            }
            if (configuration.a.size() > 5) {
                throw new IllegalArgumentException("You cannot add more than 5 notification actions for the expanded view");
            }
            if (configuration.b.size() > 3) {
                throw new IllegalArgumentException("You cannot add more than 3 compact notification actions for the compact view");
            }
            if (configuration.q != null && !configuration.e) {
                throw new IllegalArgumentException("For custom notifications, you should enable notifications first");
            }
            mCastMgr = e.a(ctx, new b(configuration, (byte) 0));
            // Every override below calls super first, so the base listener behaviour is kept and
            // only logging and app state are added.
            mCastMgr.a(new com.google.android.libraries.cast.companionlibrary.cast.a.d() {

                @Override
                public void onCastAvailabilityChanged(boolean castPresent) {
                    super.onCastAvailabilityChanged(castPresent);
                    Alog.v(TAG, "Cast onCastAvailabilityChanged");
                    App.sIsCastPresent = castPresent;
                }

                @Override
                public void onConnected() {
                    super.onConnected();

                    Alog.v(TAG, "Cast  onConnected");
                    mChromecastSessionStartedAt = System.currentTimeMillis();
                }

                @Override
                public void onDisconnected() {
                    super.onDisconnected();

                    Alog.v(TAG, "Cast  onDisconnected");

                    // The zero check, together with resetting the field, sends the duration once
                    // per session even if disconnect is reported twice. Example: connected at
                    // 1,000,000 ms and disconnected at 1,125,500 ms gives 125 seconds, since
                    // integer division drops the fraction.
                    if (mChromecastSessionStartedAt != 0) {
                        long sessionDuration = (System.currentTimeMillis() - mChromecastSessionStartedAt) / 1000;
                        mChromecastSessionStartedAt = 0;
                        Alog.v(TAG, "Cast  session length in seconds: " + sessionDuration);
                        GAUtils.sendEvent(ctx, AnalyticsConstants.CATEGORY_CHROMECAST, AnalyticsConstants.ACTION_CHROMECAST_SESSION_LENGTH, "", sessionDuration);
                    }
                }

                @Override
                public void onCastDeviceDetected(g.g_2 info) {
                    super.onCastDeviceDetected(info);
                    Alog.v(TAG, "Cast onCastDeviceDetected, reconnectSessionIfPossible()");
                    mCastMgr.o();
                }

                @Override
                public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                    super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
                    Alog.v(TAG, "Cast onApplicationConnected");

                }

                @Override
                public void onRemoteMediaPlayerStatusUpdated() {
                    super.onRemoteMediaPlayerStatusUpdated();
                    Alog.v(TAG, "Cast onRemoteMediaPlayerStatusUpdated()");

                    // Remote status is handed to PlaybackHelper only when no local PlaybackService
                    // exists and the status carries a MediaInfo; any exception is logged by
                    // message only, so a bad status never reaches the cast library's callback
                    // caller.
                    if (!PlaybackService.hasInstance()) {

                        try {
                            MediaStatus mediaStatus = mCastMgr.C;
                            MediaInfo mediaInfo = mediaStatus != null ? mediaStatus.b : null;

                            if (mediaInfo != null) {

                                Alog.v(TAG, "Cast onRemoteMediaPlayerStatusUpdated mCastMgr.getPlaybackStatus(): " + mCastMgr.G);

                                PlaybackHelper playbackHelper = PlaybackHelper.getInstance(ctx);
                                playbackHelper.connectToCast();
                            }
                        } catch (Exception e) {
                            Alog.e(TAG, e.getMessage());
                        }
                    }
                }
            });
        }

        return mCastMgr;
    }

    public static boolean isCastPresent() {
        return sIsCastPresent;
    }
    //	═══════════════════════════════════════════ App ===============================================================

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. After one second the UI state is checked again, and the background work runs only
     * if no UI became visible in the meantime: record the visit, count a session, free the image
     * memory cache, drop paused playback and save logs.
     */
    public void checkAppWentToBackground() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!UiState.isUiVisible()) {
                    FA.appVisited(App.this);

                    PrefUtils.increaseSessionsCount(getApplicationContext());
                    ImageFetcher.getInstance(App.this).clearMemoryCache();
                    PlaybackHelper.getInstance(App.this).removePausedPlayback(false);
                    Alog.addLogMessage(TAG, "app went to background");
                    Alog.saveLogs(App.this);
                }
            }
        }, 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any other setup so that code reached from the steps below can already
        // use getApp.
        sInstance = this;
        // ParallelAsyncTask delivers results on the thread that first loads it: the main thread.
        ParallelAsyncTask.init();

        Alog.addLogMessage("App", "app oncreate");
        Alog.saveLogs(App.this);

        // The watchdog's timeout is 3000 ms; when it reports an ANR the error is logged and the
        // logs are written out at once.
        com.github.anrwatchdog.ANRWatchDog anrDetector = new com.github.anrwatchdog.ANRWatchDog(3000);
        anrDetector.setANRListener(new com.github.anrwatchdog.ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(com.github.anrwatchdog.ANRError error) {
                Alog.e(TAG, "ANR ", error, true);
                Alog.saveLogs(App.this.getApplicationContext());
            }
        });

        anrDetector.start();

        sSharedPreferences = getSharedPreferences(App.this);

        // A stored value of 0 means the first open was never recorded, so it is set on the first
        // launch only.
        if (PrefUtils.getFirstTimeOpen(this) == 0) {
            Alog.v(TAG, "onCreate: setFirstTimeOpen now");
            PrefUtils.setFirstTimeOpen(this);
        }

        //Init MemCache
        MemCache.init(getApplicationContext());

        // Crash reporting is set up inside try so that a failure there is printed and app startup
        // continues. User id and name are attached only when both are non-empty.
        try {
            io.fabric.sdk.android.c.a(this, new com.crashlytics.android.a_2(), new com.crashlytics.android.a.a_2());

            //Add user information to logs
            if (!TextUtils.isEmpty(Settings.getInstance(App.this).getUserId()) && !TextUtils.isEmpty(Settings.getInstance(App.this).getUserName())) {
                com.crashlytics.android.a_2.a(Settings.getInstance(App.this).getUserId());
                com.crashlytics.android.a_2.b(Settings.getInstance(App.this).getUserName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //init image fetcher
        ImageFetcher.initialise(getApplicationContext());

        //init exception handler
        initExceptionHandler();

        // Requests sign-in options that include a scope for reading the profile email, which the
        // Google API client below is built with.
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d_3)
                .c()
                .b()
                .a(com.google.android.gms.plus.c.d, com.google.android.gms.plus.c.e,
                        new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"))
                .d();

        // This object is passed for both listener interfaces the class implements, so the
        // connection callbacks below update mApiClientConnected.
        mGoogleApiClient = new c.a_2(this)
                .a((c.b) this)
                .a((c.c_2) this)
                .a(com.google.android.gms.auth.api.a_2.f, gso)
                .a(com.google.android.gms.plus.c.c)
                .b();

        mGoogleApiClient.a(2);

        new WearManager().register(this);

        //If user already passed onboarding - set Chromecast introduction as shown
        if (PrefUtils.isPassedOnboard(this) && !PrefUtils.isChromecastIntroMigrated(this)) {
            PrefUtils.setChromecastIntroductionShown(this);
        }

        //Migrated
        PrefUtils.setChromecastIntroMigrated(this);

        FA.setUserProperties(this);

        // From API 24 the connectivity-change broadcast is not delivered to manifest-declared
        // receivers, so the receiver is registered at runtime here and stays registered as long as
        // the application lives.
        if (Build.VERSION.SDK_INT >= 24) {

            IntentFilter mainFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

            NetworkReceiver networkReceiver = new NetworkReceiver();

            registerReceiver(networkReceiver, mainFilter);
        }
    }

    public c getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public boolean isApiClientConnected() {
        return mApiClientConnected;
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Set before the event is posted at the end, so subscribers that call isApiClientConnected
        // already see true.
        mApiClientConnected = true;

        Alog.v(TAG, "Google Api client onConnected");

        if (getApp().getGoogleApiClient().b(com.google.android.gms.plus.c.c) && com.google.android.gms.plus.c.f.a(getApp().getGoogleApiClient()) != null) {

            a_2 person = com.google.android.gms.plus.c.f.a(getApp().getGoogleApiClient());
            String personPhotoUrl = person.e().d();

            if (personPhotoUrl != null) {
                Uri uri = Uri.parse(personPhotoUrl);
                // Adds a size parameter to the photo URL; for example ".../photo.jpg" becomes
                // ".../photo.jpg?sz=256".
                personPhotoUrl = uri.buildUpon().appendQueryParameter("sz", "256").build().toString();
            }

            String coverPhoto = null;
            a_2.a_3 cover = person.d();
            if (cover != null && cover.d() != null) {
                coverPhoto = cover.d().d();
            }

            Alog.v(TAG, "Plus.PeopleApi.getCurrentPerson person: " + person.toString());

            final String finalPersonPhotoUrl = personPhotoUrl;
            final String finalCoverPhoto = coverPhoto;
            // The profile URLs are saved on a new thread so the preference write does not run on
            // the connection callback's thread.
            Thread t = new Thread() {

                @Override
                public void run() {

                    PrefUtils.savePlusInfo(getApplicationContext(), finalPersonPhotoUrl, finalCoverPhoto);

                }
            };
            t.start();
        } else {
            Alog.v(TAG, "Plus.PeopleApi.getCurrentPerson is NULL");
        }
        // Posted in both branches, so subscribers learn of the connection even when no profile
        // could be read.
        de.greenrobot.event.EventBus.getDefault().post(new Events.PlusClientConnectionEvent(mApiClientConnected));
    }

    @Override
    public void onConnectionSuspended(int cause) {

        mApiClientConnected = false;

        de.greenrobot.event.EventBus.getDefault().post(new Events.PlusClientConnectionEvent(mApiClientConnected));

        Alog.v("", "Google Api client onDisconnected");

        Alog.v("", "Google Api client calling connect");

        Alog.v("", "Google api client connect suspended");
        // Repeats the connect call made at the end of client setup in onCreate, so the client
        // tries again after a suspension; onConnectionFailed makes no such retry.
        mGoogleApiClient.a(2);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        mApiClientConnected = false;

        de.greenrobot.event.EventBus.getDefault().post(new Events.PlusClientConnectionEvent(mApiClientConnected));

        Alog.v("", "Google Api client onConnectionFailed " + result.toString());
    }

    private void initExceptionHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Wraps the current default handler and passes it on, but only if it is not already an
        // ExceptionHandler, so calling this again does not stack wrappers.
        if (!(handler instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new ExceptionHandler(handler, this)
            );
        }
    }

    // Snackbar while the UI is visible, toast otherwise
    public void showToast(final String text) {
        // Defaults disappear to false.
        showToast(text, false);
    }

    public void showToast(final String text, final boolean disappear) {
        // While the UI is visible, a ShowSnackBar event is posted for subscribers on the default
        // bus. Otherwise the toast is posted to the main looper, so this method can be called from
        // any thread.
        if (UiState.isUiVisible()) {
            de.greenrobot.event.EventBus.getDefault().post(new Events.ShowSnackBar(text, disappear));
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
