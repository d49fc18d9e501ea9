/*
 * Base activity for the app's screens. It applies the saved locale and theme before the framework
 * builds the window, registers with the EventBus in onCreate and unregisters in onDestroy, and
 * turns bus events into dialogs, snackbars, status banners and player visibility changes. The
 * player fragment is attached or removed on every onResumeFragments and on preparing playback
 * states, depending on whether the playback service holds an episode. One TextView banner is
 * shared by the downloaded-only and force-offline statuses, and onResume decides which of them
 * owns it. Subclasses change behaviour by overriding the theme resource getters, isSetTheme,
 * useKeyboardUtil, isHideKeyboardOnResume and the banner hooks.
 */
package fm.player.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.GAUtils;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.channels.playlists.FileSystemPlaylistsDialogFragment;
import fm.player.channels.playlists.PlayLaterIsPlayedDialogFragment;
import fm.player.channels.playlists.PlaylistsDialogFragment;
import fm.player.chromecustomtabs.CustomTabsHelper;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.login.LoginActivity;
import fm.player.login.LoginPrompt;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.PlaybackState;
import fm.player.premium.BillingVerificationFailedDialogFragment;
import fm.player.premium.Features;
import fm.player.premium.FeaturesUtils;
import fm.player.premium.UpgradeDialogFragment;
import fm.player.ratings.AskRate;
import fm.player.ui.fragments.PlayerFragment;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.DownloadFailedDialog;
import fm.player.ui.fragments.dialog.DownloadNowWarningDialogFragment;
import fm.player.ui.fragments.dialog.SeriesSettingsDialogFragment;
import fm.player.ui.fragments.dialog.ServerMaintenanceDialogFragment;
import fm.player.ui.presenters.ActivityPresenter;
import fm.player.ui.presenters.MainPresenter;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.ui.settings.experimental.ExperimentalSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.KeyboardUtil;
import fm.player.ui.utils.UiState;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.ScreenshotsUtils;
import fm.player.utils.ServiceHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Generic over the presenter type. createPresenter returns null here, so a subclass that needs a
 * presenter has to override it.
 */
public abstract class BaseActivity<T extends ActivityPresenter> extends PresenterActivity<T>  implements PlayerFragment.OnPlayerFragmentListener {

    /**
     * Keys for extras that onCreate reads and createIntentTakeScreenshot writes. Renaming one
     * breaks the link between the two unless both sides change together.
     */
    public static final String ARG_TAKE_SINGLE_SCREENSHOT = "ARG_TAKE_SINGLE_SCREENSHOT";
    public static final String ARG_SCREENSHOT_NAME = "ARG_SCREENSHOT_NAME";
    public static final String ARG_SCREENSHOT_TYPE = "ARG_SCREENSHOT_TYPE";

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Duration in milliseconds for the header slide and fade in onActionBarAutoShowOrHide.
     */
    private final static int HEADER_HIDE_ANIM_DURATION = 300;
    /**
     * Posted by setupPlayerFragment and removed in hidePlayer and onPause. This keeps a queued
     * show from making the player visible again after it was hidden or after the activity paused.
     */
    protected Runnable mShowPlayer;
    /**
     * Single banner shared by the downloaded-only and force-offline statuses. It is looked up
     * lazily from R.id.downloaded_only_status and stays null when the layout has no such view, in
     * which case the status methods only compute their return value.
     */
    private TextView mDownloadedOnlyStatus;
    protected PlayerFragment mPlayerFragment;

    /**
     * When true, mShowPlayer also expands the player to fullscreen once its container becomes
     * visible.
     */
    private boolean mShowFullscreen;
    protected ActionBar mActionBar;
    protected Toolbar mActionBarToolbar;
    /**
     * Last colours applied. onCreate seeds both from the theme's primary colour, and the AMOLED
     * theme forces them to black in the setters.
     */
    protected int mActionBarColor;
    protected int mStatusBarColor;
    protected View mFakeStatusBar;
    /**
     * Last header state handled by onActionBarAutoShowOrHide. It starts false, so a first request
     * to hide is treated as no change.
     */
    private boolean mActionBarShown;

    /**
     * The Handler binds to the looper of the thread that constructs the activity, so mShowPlayer
     * runs there.
     */
    private Handler mHandler = new Handler();
    private AskRate mAskRate;

    /**
     * True from onPause until the next onResume or onNewIntent. It is exposed through
     * isActivityPaused.
     */
    private boolean mIsPaused;

    private boolean mTakeSingleScreenshot;
    private String mScreenshotName;
    private String mScreenshotType;
    /**
     * Set while a screenshot capture is pending. It stops takeScreenshotForPlayStore from
     * scheduling a second capture during the delays.
     */
    boolean mTakeSingleScreenshotRunning;

    private boolean mIsFullScreenPlayerScreenshot;

    private KeyboardUtil mKeyboardUtil;
    private MaterialDialog mReloginDialog;
    private Dialog mMaintenanceDialog;
    /**
     * Default locale captured by setupLocale in onCreate. onResume compares it with the current
     * default to decide whether to recreate the activity.
     */
    Locale mCurrentLocale;

    /**
     * Custom tabs binding state. mConnection is non-null only while a bind succeeded, mClient
     * arrives later in the connection callback, and the session is created lazily from the client.
     */
    private CustomTabsServiceConnection mConnection;
    private android.support.customtabs.CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private String mPackageNameToBind;

    private View mHeaderView;
    private ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    private View mFragmentVisibleView;

    /**
     * The runnable shows the player container only when the fragment exists and reports the player
     * as visible. Only then does it apply the fullscreen request.
     */
    public BaseActivity() {
        mShowPlayer = new Runnable() {
            @Override
            public void run() {
                if (mFragmentVisibleView != null && mPlayerFragment != null && mPlayerFragment.isPlayerVisible()) {
                    mFragmentVisibleView.setVisibility(View.VISIBLE);
                    if (mShowFullscreen) {
                        mPlayerFragment.showFullscreen(false, false);
                    }
                }
            }
        };
    }

    @Override
    protected T createPresenter() {
        return null;
    }

    /**
     * Order matters: the locale and the theme are applied before super.onCreate, so the window and
     * any inflated views pick up the chosen resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);

        mIsPaused = false;

        setupLocale();

        // Theme values 1 to 6 map straight to the matching resource getters. Value 7 derives the
        // theme from the side-menu dialog style, falling back to the default. Any other value
        // leaves the theme declared for the activity untouched.
        if (isSetTheme()) {
            switch (Settings.getInstance(this).display().getTheme()) {
                case 1:
                    setTheme(getLightThemeResId());
                    break;
                case 2:
                    setTheme(getDarkThemeResId());
                    break;
                case 3:
                    setTheme(getAmoledThemeResId());
                    break;

                case 4:
                    setTheme(getGreenThemeResId());
                    break;
                case 5:
                    setTheme(getPurpleThemeResId());
                    break;

                case 6:
                    setTheme(getRedThemeResId());
                    break;

                case 7:
                    if (ActiveTheme.isSidemenuDialogsLight(this)) {
                        setTheme(getDefaultThemeResId());
                    } else if (ActiveTheme.isSidemenuDialogsDark(this)) {
                        setTheme(getDarkThemeResId());
                    } else if (ActiveTheme.isSidemenuDialogsBlack(this)) {
                        setTheme(getAmoledThemeResId());
                    } else {
                        setTheme(getDefaultThemeResId());
                    }
                    break;

            }
        }
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();

        // Volume keys on this screen adjust the music stream even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // forcing overflow menu
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Sets the ViewConfiguration flag through reflection so that the action bar reports no
            // hardware menu key and shows its overflow button. If the field is missing or cannot
            // be written, the exception is printed and startup continues.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        App app = getApp();
        // Runs only when the app object is available and reports its API client as not connected.
        if(app != null && !app.isApiClientConnected()) {
            app.getGoogleApiClient().a(2);
        }

        // Without extras, the screenshot fields keep their defaults of false and null, so
        // takeScreenshotForPlayStore does nothing.
        if(extras != null) {
            mTakeSingleScreenshot = extras.getBoolean(ARG_TAKE_SINGLE_SCREENSHOT, false);
            mScreenshotName = extras.getString(ARG_SCREENSHOT_NAME);
            mScreenshotType = extras.getString(ARG_SCREENSHOT_TYPE);
            mIsFullScreenPlayerScreenshot = extras.getBoolean("ARG_FULLSCREEN_PLAYER_SCREENSHOT", false);
        }

        // Both colours start as the theme primary colour, until setActionBarColor or
        // setStatusBarColor replaces them.
        mActionBarColor = mStatusBarColor = ActiveTheme.getPrimaryColor(this);
    }

    /**
     * Attaches or detaches the player depending on whether the playback service has an episode. It
     * first reuses a fragment already in the manager, such as one restored after recreation.
     * Nothing happens when the layout has no player container. The crossfade flag only matters
     * when a new fragment is created.
     */
    private void setupPlayerFragment(boolean doCrossfade) {
        mPlayerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_fragment);

        mFragmentVisibleView = findViewById(R.id.player_fragment_visible);

        if(findViewById(R.id.player_fragment) != null) {
            if(canShowPlayer()) {
                if(mPlayerFragment == null) {
                    mPlayerFragment = PlayerFragment.newInstance(doCrossfade);
                }

                if(!mPlayerFragment.isAdded()){
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.player_fragment, mPlayerFragment);
                    try {
                        // commitAllowingStateLoss lets this run from bus events that can arrive
                        // after the state was saved. A failure is logged, and the player is then
                        // simply not attached.
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Alog.e(TAG, "executependingtransaction failed", e, true);
                    }
                }
            } else if(!canShowPlayer() && mPlayerFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(mPlayerFragment);
                try {
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Alog.e(TAG, "executependingtransaction failed", e, true);
                }
                mPlayerFragment = null;
                // With no episode, the container that mShowPlayer would reveal is hidden as well,
                // so no empty area stays on screen.
                if (mFragmentVisibleView != null) {
                    mFragmentVisibleView.setVisibility(View.GONE);
                }
                
                mPlayerFragment = null;
            }

            if(canShowPlayer()) {
                // Posting, even with zero delay, moves the visibility check to a later message on
                // the handler's looper instead of running it inline with the transaction.
                mHandler.postDelayed(mShowPlayer, 0);
            }
        }
    }

    /**
     * Runs on every onResume, so the notification follows the setting. It is posted while an
     * experimental hostname is set and cancelled when none is. Tag null and id 2 must match in
     * notify and cancel. Any exception is only logged.
     */
    private void checkExperimentalHostnameInUse() {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            if (Settings.getInstance(this).getExperimentalHostname() != null) {
                // Tapping the notification opens ExperimentalSettingsActivity.
                PendingIntent piShowAccount = PendingIntent.getActivity(this, 1234, new Intent(this, ExperimentalSettingsActivity.class), 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentTitle("Experimental hostname in use")
                        .setContentText(Settings.getInstance(this).getExperimentalHostname());
                builder.setColor(getResources().getColor(R.color.app_icon_color));
                builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);
                builder.setContentIntent(piShowAccount);

                notificationManager.notify(null, 2, builder.build());
            } else {
                notificationManager.cancel(null, 2);
            }
        } catch (Exception ex) {
            Alog.e(TAG, ex.getMessage());
        }
    }

    /**
     * True only for theme value 3. The colour setters use it to force black.
     */
    private boolean isAmoledTheme() {
        if (Settings.getInstance(this).display().getTheme() == 3) {
            return true;
        }
        return false;
    }

    protected int getAmoledThemeResId() {
        return R.style.Theme_PlayerFM_Dark_Amoled;
    }

    protected int getPurpleThemeResId() {
        return R.style.Theme_PlayerFM_Purple;
    }

    protected int getRedThemeResId() {
        return R.style.Theme_PlayerFM_Red;
    }

    protected int getGreenThemeResId() {
        return R.style.Theme_PlayerFM_Green;
    }

    protected int getDarkThemeResId() {
        return R.style.Theme_PlayerFM_Dark;
    }

    protected int getLightThemeResId() {
        return R.style.Theme_PlayerFM;
    }

    protected int getDefaultThemeResId() {
        return R.style.Theme_PlayerFM;
    }

    /**
     * A colour argument of -1 means "use the theme primary colour". Both ends are darkened first.
     * When the resolved start and end are equal, the darkened start is returned whatever the
     * offset is. Otherwise ColorUtils.blendColors mixes the darkened end and start by offset.
     */
    protected int getStatusbarColor(float offset, int currentColor, int destColor) {
        int startColor = currentColor;
        if (startColor == -1) {
            startColor = ActiveTheme.getPrimaryColor(this);
        }
        int startColorDarker = ColorUtils.darker(startColor);
        int endColor = destColor;
        if (endColor == -1) {
            endColor = ActiveTheme.getPrimaryColor(this);
        }
        int endColorDarker = ColorUtils.darker(endColor);
        int resultStatusbarColor = startColorDarker;
        if (startColor != endColor) {
            resultStatusbarColor = ColorUtils.blendColors(endColorDarker, startColorDarker, offset);
        }
        return resultStatusbarColor;
    }

    /**
     * The stored value feeds the banner code, which repaints the fake status bar with
     * mActionBarColor.
     */
    public void setActionBarColor(int actionBarColor) {
        if (isAmoledTheme()) {
            actionBarColor = Color.BLACK;
        }
        mActionBarColor = actionBarColor;
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setBackgroundColor(actionBarColor);
        }
        if (mFakeStatusBar != null) {
            mFakeStatusBar.setBackgroundColor(actionBarColor);
        }
    }

    public void setStatusBarColor(int statusBarColor) {
        if (isAmoledTheme()) {
            statusBarColor = Color.BLACK;
        }
        // The window status bar colour can only be set on Lollipop and later. The value is still
        // stored on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        mStatusBarColor = statusBarColor;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A failure in the analytics start is printed and ignored, so it cannot stop the activity
        // from starting.
        try {
            GAUtils.activityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding here keeps the custom tabs connection from outliving the visible activity.
        // bindCustomTabsService has to be called again after the next start.
        unbindCustomTabsService();

        GAUtils.activityStop(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register in onCreate. After this, no bus events reach this instance.
		EventBus.getDefault().unregister(this);
	}

    /**
     * A handler named onEvent runs on whichever thread posted the event. The player is toggled
     * only while it is not fullscreen, and a visible keyboard hides it without animation or slider
     * reset.
     */
    public void onEvent(final Events.OnKeyboardVisibilityChangedEvent event) {
        if (mPlayerFragment != null && !mPlayerFragment.isFullscreen()) {
            if (!event.keyboardVisible) {
                showPlayer();
            } else {
                hidePlayer(false);
            }
        }
    }
    
    protected void setShowFullscreen(boolean showFullscreen) {
        mShowFullscreen = showFullscreen;
    }
    

    /**
     * Empty hook required by PlayerFragment's listener interface. Subclasses override it to react
     * to the player hiding or showing.
     */
    public void onPlayerShowHide(boolean hidden) {

    }
    
    protected void hidePlayer() {
        if (mPlayerFragment != null && mPlayerFragment.canShowPlayer()) {
            // Removing the pending show first keeps an already-queued mShowPlayer from revealing
            // the player right after it was hidden.
            mHandler.removeCallbacks(mShowPlayer);
            mPlayerFragment.hidePlayer();
        }
    }
    
    protected void hidePlayer(boolean animateAndResetSlider) {
        if (mPlayerFragment != null && mPlayerFragment.canShowPlayer()) {
            mHandler.removeCallbacks(mShowPlayer);
            mPlayerFragment.hidePlayer(animateAndResetSlider);
        }
    }
    
    protected void showPlayer() {
        if (mPlayerFragment != null && mPlayerFragment.canShowPlayer()) {
            mPlayerFragment.showPlayer();
        }
    }
    

    /**
     * Runs after fragments are resumed, so the player attach or detach happens every time the
     * screen comes back. This picks up playback that started or ended while it was away.
     */
    @Override
	protected void onResumeFragments() {
		super.onResumeFragments();
        setupPlayerFragment(false);
	}

    @Override
    protected void onResume() {
        super.onResume();

        Alog.addLogMessage(TAG, "onResume class " + getClass().getName());

        mIsPaused = false;

        // Paired with decreaseUiCount in onPause, so the count follows how many of these
        // activities are resumed.
        UiState.increaseUiCount();

        checkExperimentalHostnameInUse();

        // showDownloadedOnlyStatus returns false only when no downloaded-only warning applies and
        // force offline is on. For example, with downloaded-only off, no mobile-data warning and
        // force offline enabled, it returns false and the force-offline banner is shown instead.
        if (!showDownloadedOnlyStatus(true, false)) {
            showForceOfflineStatus(true, false);
        }

        enableKeyboardUtil();

        // mCurrentLocale is always set in onCreate by setupLocale. If the default changed since
        // then, through system settings or another screen's setupLocale, the activity is recreated
        // so its resources reload.
        if (!mCurrentLocale.equals(Locale.getDefault())) {
            Alog.v(TAG, "onResume: Locale changed. Previously: " + mCurrentLocale.toString() + " now: " + Locale.getDefault().toString() + ", recreate activity");
            recreate();
        }

        if (isHideKeyboardOnResume()) {
            DeviceAndNetworkUtils.hideKeyboard(getWindow());
        }

        // Passes the current filesystem playlists feature flag to FeaturesUtils on every resume,
        // so the setup follows the flag whichever way it changed.
        checkFeatures();

    }

    private void checkFeatures() {
        if (Features.filesystemPlaylists(this)) {
            FeaturesUtils.setupFilesystemPlaylists(this, true);
        } else {
            FeaturesUtils.setupFilesystemPlaylists(this, false);
        }
    }

    /**
     * Ignores repeated requests for the state already applied. Hiding moves the header up by its
     * bottom coordinate while fading it out. For example, a header with bottom 56px goes to
     * translationY -56 and alpha 0. Without animation, the same target values are applied with
     * duration 0. Nothing happens when the layout has no headerbar or setContentView found no
     * header.
     */
    protected void onActionBarAutoShowOrHide(boolean shown, boolean animate) {
        if (shown != mActionBarShown) {
            mActionBarShown = shown;

            if (findViewById(R.id.headerbar) != null && mHeaderView != null) {
                mHeaderView.clearAnimation();
                if (animate) {
                    if (shown) {
                        mHeaderView.animate().translationY(0).alpha(1).setDuration(HEADER_HIDE_ANIM_DURATION).setInterpolator(new DecelerateInterpolator());
                    } else {
                        mHeaderView.animate().translationY(-mHeaderView.getBottom()).alpha(0).setDuration(HEADER_HIDE_ANIM_DURATION).setInterpolator(new DecelerateInterpolator());
                    }
                } else {
                    mHeaderView.animate().alpha(shown ? 1 : 0).translationY(shown ? 0 : -mHeaderView.getBottom()).setDuration(0);
                }
            }
        }

    }

    /**
     * Slides the banner and its companion views by 32dp, which is 64px at density 2. When showing,
     * the banner becomes visible and the open hook runs before the slide starts. When hiding, it
     * becomes GONE and the close hook runs only when the animation ends.
     */
    protected void animateDownloadedOnlyStatus(final boolean show) {
        int dpToPx = UiUtils.dpToPx(this, 32);

        TranslateAnimation anim;
        if (show) {
            anim = new TranslateAnimation(0, 0, -dpToPx, 0);
            mDownloadedOnlyStatus.setVisibility(View.VISIBLE);
            onDownloadedOnlyStatusOpen();
        } else {
            anim = new TranslateAnimation(0, 0, 0, -dpToPx);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    Alog.v(TAG, "onAnimationEnd: showDownloadedOnlyStatus visibility GONE");
                    mDownloadedOnlyStatus.setVisibility(View.GONE);

                    onDownloadedOnlyStatusClosed();
                }
                // Views get a hardware layer for the duration of the slide and are switched to a
                // software layer when it ends.
                for (View view : getViewsToAnimateForDownloadedOnlyStatus()) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        });
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // One animation instance is shared by every view, so the banner and the views below it
        // move in step.
        for (View view : getViewsToAnimateForDownloadedOnlyStatus()) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            view.startAnimation(anim);
        }
    }

    /**
     * Returns only the banner. Subclasses add views laid out below it so they slide together with
     * it.
     */
    protected List<View> getViewsToAnimateForDownloadedOnlyStatus() {
        List<View> views = new ArrayList<>();
        views.add(mDownloadedOnlyStatus);
        return views;
    }

    protected void onDownloadedOnlyStatusClosed() {

    }

    protected void onDownloadedOnlyStatusOpen() {

    }

    /**
     * With mustShowStatus false, or when no warning applies, the banner is hidden and true is
     * returned. The exception is force offline, where false is returned and the banner is left for
     * showForceOfflineStatus. Otherwise the banner is shown with the warning text and true is
     * returned.
     */
    protected boolean showDownloadedOnlyStatus(boolean mustShowStatus, boolean animate) {
        Alog.v(TAG, "showDownloadedOnlyStatus: showOnThisScreen " + mustShowStatus + " animate " + animate);

        // Evaluated once and captured by the click listener, so a click acts on the network state
        // at the time of this call.
        final boolean isShowDownloadedOnlyOn3G = Settings.getInstance(this).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(this);

        if (!mustShowStatus || !isShowWarningStatus()) {
            if (Settings.getInstance(this).isForceOffline()) {
                return false;
            }
            if (mDownloadedOnlyStatus != null) {
                if (animate && mDownloadedOnlyStatus.getVisibility() == View.VISIBLE) {
                    animateDownloadedOnlyStatus(false);
                } else {
                    Alog.v(TAG, "showDownloadedOnlyStatus: setVisibility GONE");
                    mDownloadedOnlyStatus.setVisibility(View.GONE);
                    onDownloadedOnlyStatusClosed();
                }
            }
            return true;
        }
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the mobile-data warning, a tap opens the display settings. Otherwise it flips
                // the downloaded-only preference and posts DownloadedOnlyChangedEvent, whose
                // handler here refreshes the banner.
                if (isShowDownloadedOnlyOn3G) {
                    Intent intent = new Intent(getBaseContext(), DisplaySettingsActivity.class);
                    startActivity(intent);
                } else {
                    PrefUtils.setShowDownloadedOnly(getBaseContext(), PrefUtils.isShowDownloadedOnly(getBaseContext()) ? false : true);
                    EventBus.getDefault().post(new Events.DownloadedOnlyChangedEvent());
                }
            }
        };
    
        if (mDownloadedOnlyStatus == null) {
            mDownloadedOnlyStatus = (TextView) findViewById(R.id.downloaded_only_status);
        }
        if (mDownloadedOnlyStatus != null) {

            // Paints the fake status bar in the current action bar colour while the banner is
            // shown.
            mFakeStatusBar.setBackgroundColor(mActionBarColor);

            mDownloadedOnlyStatus.setOnClickListener(action);
            mDownloadedOnlyStatus.setText(isShowDownloadedOnlyOn3G ? R.string.showing_downloaded_only_episodes_on_3g_warning : R.string.showing_downloaded_only_episodes);
            // The slide-in runs only from GONE. A banner that is already visible just gets its
            // text and listener replaced.
            if (animate && mDownloadedOnlyStatus.getVisibility() == View.GONE) {
                animateDownloadedOnlyStatus(true);
            } else {
                mDownloadedOnlyStatus.setVisibility(View.VISIBLE);
                onDownloadedOnlyStatusOpen();
            }
        }
        return true;
    }

    /**
     * Returns true when it shows the force-offline banner, and false after hiding or when there is
     * no banner view. The tap handler clears and saves force offline, then calls this method again
     * with animation, which now takes the hiding branch.
     */
    protected boolean showForceOfflineStatus(boolean mustShowStatus, boolean animate) {

        if (mustShowStatus && Settings.getInstance(this).isForceOffline()) {
            View.OnClickListener action = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings.getInstance(getApplicationContext()).setForceOffline(false);
                    Settings.getInstance(getApplicationContext()).save();
                    showForceOfflineStatus(true, true);
                }
            };
            if (mDownloadedOnlyStatus == null) {
                mDownloadedOnlyStatus = (TextView) findViewById(R.id.downloaded_only_status);
            }
            if (mDownloadedOnlyStatus != null) {

                mFakeStatusBar.setBackgroundColor(mActionBarColor);

                mDownloadedOnlyStatus.setOnClickListener(action);
                mDownloadedOnlyStatus.setText(R.string.status_force_offline_active);
                if (animate && mDownloadedOnlyStatus.getVisibility() == View.GONE) {
                    animateDownloadedOnlyStatus(true);
                } else {
                    mDownloadedOnlyStatus.setVisibility(View.VISIBLE);
                    onDownloadedOnlyStatusOpen();
                }
            }
            return true;
        }

        // Reached when force offline is off or not requested. The banner is slid out if it is
        // visible and animation was asked for, and hidden at once otherwise.
        if (mDownloadedOnlyStatus != null) {
            if (animate && mDownloadedOnlyStatus.getVisibility() == View.VISIBLE) {
                animateDownloadedOnlyStatus(false);
            } else {
                Alog.v(TAG, "showForceOfflineStatus: showDownloadedOnlyStatus visibility GONE");
                mDownloadedOnlyStatus.setVisibility(View.GONE);
                onDownloadedOnlyStatusClosed();
            }
        }

        return false;
    }

    /**
     * True when the downloaded-only preference is on, or when the show-downloaded-only-on-mobile
     * setting is on and the device is on mobile data.
     */
    protected boolean isShowWarningStatus() {
        final boolean isShowDownloadedOnlyOn3G = Settings.getInstance(this).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(this);
        return PrefUtils.isShowDownloadedOnly(this) || isShowDownloadedOnlyOn3G;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On devices whose brand matches this string, the menu key press is swallowed here and the
        // menu is opened in onKeyUp instead.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && mPlayerFragment != null && mPlayerFragment.isFullscreen()){
            Alog.v(TAG, "collapsePlayer showFullscreen onBackKey");
            mPlayerFragment.collapsePlayer();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot() == true) { 
                // Back at the task root clears paused playback, then falls through to super, so
                // the activity still handles Back as usual.
                PlaybackHelper.getInstance(this).removePausedPlayback(true);
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {

        Alog.v(TAG, "onPause");

        // Order of steps: mark paused, lower the UI count, drop any queued player show, let the
        // app check for background, cancel a pending rate prompt, and disable the keyboard helper
        // after super.onPause.
        mIsPaused = true;

        UiState.decreaseUiCount();

        mHandler.removeCallbacks(mShowPlayer);

        App app = getApp();
        if (app != null) { app.checkAppWentToBackground(); }

        if(mAskRate != null){
            mAskRate.cancel();
        }

        super.onPause();

        disableKeyboardUtil();
    }


    public boolean isActivityPaused() {
        return mIsPaused;
    }

    @Override
    public void onLowMemory() {
        // Records memory usage and saves the logs before asking the image fetcher to release
        // memory.
        super.onLowMemory();
        Alog.addLogMessage(TAG, "Low Memory activity");
        Alog.logUsedMemorySize();
        Alog.saveLogs(this);
        ImageFetcher imageFetcher = ImageFetcher.getInstance(this);
        imageFetcher.onLowMemory();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the extra is set, Up simply finishes, so the user returns to whatever
                // launched this screen.
                if (getIntent().getBooleanExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", false)) {
                    this.finish();
                    return true;
                }
                // Otherwise the declared parent is started with CLEAR_TOP, reusing an existing
                // instance on the stack. With no declared parent, the activity just finishes.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                }
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to a live instance counts as not paused, even before onResume
        // runs.
        mIsPaused = false;
    }

    /**
     * Only this layout-id overload is overridden, so the toolbar, Up button, header and fake
     * status bar are wired only when subclasses call it. The toolbar must be looked up before
     * getSupportActionBar so the support action bar exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getActionBarToolbar();
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mHeaderView = findViewById(R.id.headerbar);

        mFakeStatusBar = findViewById(R.id.fake_statusbar);
    }

    /**
     * Binds to the custom tabs service of the preferred browser package, if not bound yet.
     */
    public void bindCustomTabsService() {
        if (mClient != null) return;

        // The browser package is resolved once and cached. A null result means no browser supports
        // custom tabs, and nothing is bound.
        if (TextUtils.isEmpty(mPackageNameToBind)) {
            mPackageNameToBind = CustomTabsHelper.getPackageNameToUse(BaseActivity.this);
            if (mPackageNameToBind == null) return;
        }

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, android.support.customtabs.CustomTabsClient client) {
                // The client is only available after this asynchronous callback, so getSession and
                // warmUpCustomTabs return null or false until then.
                mClient = client;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        boolean ok = android.support.customtabs.CustomTabsClient.bindCustomTabsService(this, mPackageNameToBind,
                mConnection);
        // A failed bind clears the connection, so unbindCustomTabsService later does nothing.
        if (!ok) {
            mConnection = null;
        }
    }

    /**
     * The session is cleared with the client because it belongs to that connection.
     */
    private void unbindCustomTabsService() {
        if (mConnection == null) return;
        unbindService(mConnection);
        mConnection = null;
        mClient = null;
        mCustomTabsSession = null;
    }

    public android.support.customtabs.CustomTabsClient getCustomTabsClient() {
        return mClient;
    }

    /**
     * Creates the session lazily on first use after connecting and caches it. When there is no
     * client, the cached session is dropped and null is returned.
     */
    public CustomTabsSession getSession() {
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(new android.support.customtabs.CustomTabsCallback());
        }
        return mCustomTabsSession;
    }

    /**
     * Returns false when not connected. Otherwise it returns the client's warmup result.
     */
    public boolean warmUpCustomTabs() {
        if (mClient != null) {
            return mClient.warmup(0L);
        }
        return false;
    }

    /**
     * Override to ignore ActiveTheme
     * @return true if theme should be set in onCreate()
     */
    protected boolean isSetTheme() {
        return true;
    }

    /**
     * Handlers named onEventMainThread are delivered by the EventBus on the main thread, so they
     * can touch views and show dialogs directly.
     */
    public void onEventMainThread(Events.LoginPromptEvent event) {
        new LoginPrompt(this).prompt(false);
    }


    public void onEventMainThread(Events.UpgradePrompt event) {
        DialogFragmentUtils.showDialog(UpgradeDialogFragment.newInstance(event.sourceView), "UpgradeDialogFragment", BaseActivity.this);
    }

    public void onEventMainThread(Events.BillingVerification event) {
        if(!event.success) {

            DialogFragmentUtils.showDialog(BillingVerificationFailedDialogFragment.newInstance(event.details), "BillingVerificationFailedDialogFragment", BaseActivity.this);
        }
    }

    /**
     * Local files go to the filesystem playlists dialog and other episodes to the regular one,
     * each gated by its feature flag or the grandfather flag. A single episode id takes priority
     * over a list of ids. If both are null, nothing is shown.
     */
    public void onEventMainThread (Events.ShowPlaylistsEvent event){
        if("local_file".equals(event.episodeType)){
            if(Features.filesystemPlaylists(this) || Features.grandfatherPlaylists(this)) {
                if (event.episodeId != null) {
                    DialogFragmentUtils.showDialog(FileSystemPlaylistsDialogFragment.newInstance(event.episodeId, event.episodeTitle, event.seriesId), "FileSystemPlaylistsDialogFragment", BaseActivity.this);
                } else if (event.episodesIds != null) {
                    DialogFragmentUtils.showDialog(FileSystemPlaylistsDialogFragment.newInstance(event.episodesIds), "FileSystemPlaylistsDialogFragment", BaseActivity.this);
                }
            }
        }else{
            if(Features.playlists(this) || Features.grandfatherPlaylists(this)) {
                if (event.episodeId != null) {
                    DialogFragmentUtils.showDialog(PlaylistsDialogFragment.newInstance(event.episodeId, event.episodeTitle, event.seriesId), "PlaylistsDialogFragment", BaseActivity.this);
                } else if (event.episodesIds != null) {
                    DialogFragmentUtils.showDialog(PlaylistsDialogFragment.newInstance(event.episodesIds), "PlaylistsDialogFragment", BaseActivity.this);
                }
            }
        }
    }

    public void onEventMainThread(Events.PlayLaterIsPlayedEvent event) {
        DialogFragmentUtils.showDialog(PlayLaterIsPlayedDialogFragment.newInstance(event.episodeId, event.seriesId), "PlayLaterPlayedDialogFragment", BaseActivity.this);
    }

    public void onEventMainThread(Events.ShowDownloadNowInfoWarning event) {
        DownloadNowWarningDialogFragment dialog = DownloadNowWarningDialogFragment.newInstance(event.episodeId, event.seriesId, event.isInPlayLater);
        // Shown straight through the fragment manager, without DialogFragmentUtils, unlike the
        // other dialogs here.
        dialog.show(getSupportFragmentManager(), "DownloadNowWarningDialogFragment");
    }

    public void onEventMainThread(Events.ShowMaintenanceEvent event) {
        // do not show a second maintenance dialog while one is showing
        if (mMaintenanceDialog != null && mMaintenanceDialog.isShowing()) {
            return;
        }
        // Falls back to a single space when the event carries no text.
        String text = " ";
        if (event.text != null) {
            text = event.text;
        }
        final DialogFragment fragment = ServerMaintenanceDialogFragment.newInstance(text);
        DialogFragmentUtils.showDialog(fragment, "ServerMaintenanceDialogFragment", BaseActivity.this);

        // Clearing the field on dismiss lets the guard above allow the next maintenance dialog.
        fragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // prevent leak
                mMaintenanceDialog = null;
            }
        });

        mMaintenanceDialog = fragment.getDialog();
    }


    public void onEventMainThread(Events.ShowSubscribeCategoriesEvent event) {
        DialogFragmentUtils.showDialog(SeriesSettingsDialogFragment.newInstance(event.seriesId, event.seriesTitle, event.afterSubscribe, event.parentCategoryTitle), "SeriesSubscriptionCategoryDialogFragment", BaseActivity.this);
    }
    
    public void onEventMainThread(Events.AskRateEvent event) {
        // Kept in a field so onPause can cancel a prompt that is still pending.
        mAskRate = new AskRate(event.askRateVariant);
        mAskRate.askRate(this);
    }

    public void onEventMainThread(Events.NetworkStateChangedEvent networkStateChangedEvent) {
        // Connectivity changes can switch the mobile-data warning on or off, so the banner is
        // re-evaluated with animation.
        showDownloadedOnlyStatus(true, true);
    }

    public void onEventMainThread(Events.DownloadedOnlyChangedEvent downloadedOnlyChangedEvent) {
        // Animation is skipped under force offline, because the force-offline banner takes over
        // the same view without a slide.
        boolean animate = !Settings.getInstance(this).isForceOffline();
        if (!showDownloadedOnlyStatus(true, animate)) {
            showForceOfflineStatus(true, false);
        }
    }

    public void onEvent(Events.PlaybackStateEvent playbackState) {
        // Only the preparing and not-prepared states reattach the player, this time with
        // crossfade. Other playback states leave the fragment alone.
        if (playbackState.playbackState.playerState == PlaybackState.PLAYER_STATE_PREPARING || playbackState.playbackState.playerState == PlaybackState.PLAYER_STATE_NOT_PREPARED) {
            setupPlayerFragment(true);
        }
    }

    public void onEvent(Events.ShowHideActionbarEvent event) {
        onActionBarAutoShowOrHide(event.show, true);
    }

    public void onEvent(Events.DownloadSettingsChangeEvent event) {
        // Starts a download run through ServiceHelper, passing a reason string.
        ServiceHelper.getInstance(this).downloadEpisodes("BaseActivity download settings changed");
    }

    public void onEvent(Events.DownloadedEpisodeFailedEvent event) {
        // Called when an episode download fails.
        DialogFragmentUtils.showDialog(DownloadFailedDialog.newInstance(event.episodeHelperJson), "download_failed_dialog", BaseActivity.this);
    }
    
    public void onEventMainThread(Events.ShowReloginEvent event) {
        // avoid double dialog if one is already shown
        // do not show on login activity
        
        if ((mReloginDialog != null && mReloginDialog.isShowing()) || this instanceof LoginActivity) {
            return;
        }
        
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.error_authentication_title);
        builder.content(R.string.error_authentication_message);
        builder.positiveText(R.string.error_authentication_relogin);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                startActivity(LoginActivity.newInstanceRelogin(getBaseContext()));
            }
        });
        // The dismiss listener resets mReloginDialog, so the guard above blocks only while a
        // dialog is actually showing.
        builder.a(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // prevent leak
                mReloginDialog = null;
            }
        });
        int accentColor = ActiveTheme.getAccentColor(this); 
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);
        mReloginDialog = builder.show();
    }

    public void onEventMainThread(final Events.ShowSubscriptionChangeMessageEvent event) {
        View coordinatorLayout = findViewById(android.R.id.content);
        // Uses the content root as the snackbar anchor. The edit action is added only after a
        // subscribe, not after an unsubscribe.
        Snackbar snackBar = Snackbar.make(coordinatorLayout, event.subscribed ? R.string.subscribed : R.string.unsubscribed, Snackbar.LENGTH_LONG);
        // explicitly set white text color
        TextView textView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (event.subscribed) {
            snackBar.setAction(R.string.subscription_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragmentUtils.showDialog(SeriesSettingsDialogFragment.newInstance(event.seriesId, event.seriesTitle, true, event.parentCategoryTitle), "SeriesSubscriptionCategoryDialogFragment", BaseActivity.this);
                }
            });
        }
        snackBar.show();
    }

    public void onEventMainThread(Events.ShowSnackBar event) {
        View coordinatorLayout = findViewById(android.R.id.content);
        // 0 is a long snackbar, -1 a short one
        Snackbar snackBar = Snackbar.make(coordinatorLayout, event.text, event.lengthLong ? 0 : -1);
        // explicitly set white text color
        TextView textView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackBar.show();
    }

    

    /**
     * Replaces the system search UI by starting SearchActivity directly.
     */
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return false;
    }

    /**
     * Parses the saved locale as language, or language and country split on "_". For example,
     * "pt_BR" becomes Locale("pt", "BR") and "de" becomes Locale("de"). Parts after the second are
     * ignored. It sets the JVM default and updates both the activity and application resources.
     */
    private void setupLocale() {
        String customLocale = PrefUtils.getCustomLocale(this);
        if (!TextUtils.isEmpty(customLocale)) {
            Locale locale;
            String[] nameParts = customLocale.split("_");
            if (nameParts.length > 1) {
                locale = new Locale(nameParts[0], nameParts[1]);
            } else {
                locale = new Locale(nameParts[0]);
            }
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;

            Resources resources = getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());

            getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());

            Alog.v(TAG, "setupLocale: setDefault: " + customLocale.toString());
        }
        // Recorded whether or not a custom locale was applied, so onResume can detect a later
        // change.
        mCurrentLocale = Locale.getDefault();
    }

    /**
     * Looks up and installs the toolbar only once. Later calls return the cached view, which is
     * null if the layout has none.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                try {
                    setSupportActionBar(mActionBarToolbar);
                } catch (Throwable t) {} // setting the support action bar may fail; ignore
                if (isSetTheme()) {
                    // The popup theme is set only for values 2 to 5. Values 1, 6, 7 and others
                    // keep the toolbar's default popup theme.
                    switch (Settings.getInstance(this).display().getTheme()) {
                        case 1:
                            break;
                        case 2:
                            mActionBarToolbar.setPopupTheme(getDarkThemeResId());
                            break;
                        case 3:
                            mActionBarToolbar.setPopupTheme(getAmoledThemeResId());
                            break;
                        case 4:
                            mActionBarToolbar.setPopupTheme(getGreenThemeResId());
                            break;
                        case 5:
                            mActionBarToolbar.setPopupTheme(getPurpleThemeResId());
                            break;
                    }
                }
            }
        }
        return mActionBarToolbar;
    }

    /**
     * A failed cast is caught and logged together with the application class name, and null is
     * returned. Callers here check for null before using the result.
     */
    public App getApp() {
        Application application = this.getApplication();
        try {
            return (App) application;
        } catch (Exception e) {
            if (application != null) {
                Alog.e(TAG, "getApp Excetpion: application class: " + application.getClass().getName(), e, true);
            } else {
                Alog.e(TAG, "getApp Excetpion: application object is null ", e, true);
            }
        }
        return null;
    }

    public void takeScreenshotForPlayStore(final Activity activity) {
        // Acts only when the activity was started with the screenshot extra and no capture is
        // pending. Playback is paused, and it is fully stopped unless the shot is of the
        // fullscreen player.
        if (mTakeSingleScreenshot && !mTakeSingleScreenshotRunning) {
            mTakeSingleScreenshotRunning = true;
            PlaybackHelper.getInstance(this).pause();

            if (!mIsFullScreenPlayerScreenshot) {
                PlaybackHelper.getInstance(this).stopAndForget();
            }
            if (this.getIntent().getBooleanExtra("ARG_SCREENSHOT_ONBOARDING", false)) {
                // Onboarding starts after 1.5 seconds, which leaves it 3.5 seconds to appear
                // before the 5-second capture below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new MainPresenter().startOnboardingForScreenshots(getSupportFragmentManager(), true);
                    }
                }, 1500);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenshotsUtils.takeScreenshotForPlayStore(activity, mScreenshotName, mScreenshotType);
                    // Clears the pending flag after capturing, then asks TakeScreenshots to move
                    // on to its next screen.
                    mTakeSingleScreenshotRunning = false;
                    TakeScreenshots.getInstance(BaseActivity.this).next(BaseActivity.this);
                }
            }, 5000);
        }
    }

    /**
     * The intent targets the runtime class of the given activity and sets only the three
     * screenshot extras. The fullscreen-player and onboarding extras stay false.
     */
    public static Intent createIntentTakeScreenshot(Context context, BaseActivity activity, String screenshotName, String screenshotType) {
        Intent intent = new Intent(context, activity.getClass());
        Bundle extras = new Bundle();
        extras.putBoolean(BaseActivity.ARG_TAKE_SINGLE_SCREENSHOT, true);
        extras.putString(BaseActivity.ARG_SCREENSHOT_NAME, screenshotName);
        extras.putString(BaseActivity.ARG_SCREENSHOT_TYPE, screenshotType);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The player can be shown exactly when the playback service reports a current episode helper.
     */
    private boolean canShowPlayer() {
        if (PlaybackService.getEpisodeHelper(this) != null) { return true; }
        return false;
    }

    /**
     * Returns early when there is no cast manager. Errors from the call are logged and do not
     * reach the caller.
     */
    private void onVolumeChange(double volumeDiff) {
        if (App.getCastManager(getApplicationContext()) == null) {
            return;
        }
        try {
            App.getCastManager(getApplicationContext()).b(volumeDiff);
        } catch (Exception e) {
            Alog.e("BaseActivity", "onVolumeChange() Failed to change volume", e);
        }
    }

    /**
     * A return value of 0 keeps the keyboard helper off. A positive value turns it on and is
     * passed to the KeyboardUtil constructor.
     */
    protected int useKeyboardUtil() {
        return 0;
    }

    protected boolean isHideKeyboardOnResume() {
        return true;
    }

    /**
     * Creates the helper once, only after the content view exists, then enables it. It is called
     * from every onResume.
     */
    public void enableKeyboardUtil() {
        if (useKeyboardUtil() > 0) {
            if (mKeyboardUtil == null && findViewById(android.R.id.content) != null) {
                mKeyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content), useKeyboardUtil());
            }
            if (mKeyboardUtil != null) {
                mKeyboardUtil.enable();
            }
        }
    }

    /**
     * Disables the helper only if it was created. The instance is kept for reuse on the next
     * resume.
     */
    public void disableKeyboardUtil() {
        if (useKeyboardUtil() > 0 && mKeyboardUtil != null) {
            mKeyboardUtil.disable();
        }
    }

    public KeyboardUtil getKeyboardUtil() {
        return mKeyboardUtil;
    }
}
