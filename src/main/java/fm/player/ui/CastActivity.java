/*
 * Base activity that wires cast state into a screen. onCreate builds one cast consumer whose
 * callbacks rebuild the options menu, switch the stream the volume keys control, forward
 * availability changes to the castPresent hook and log detected routes for logged-in users.
 * onResume hands that consumer to the cast manager and picks the volume stream from the connection
 * state; onPause passes the same consumer back. onCreate, onCreateOptionsMenu, onResume and
 * onPause each check the cast manager for null before using it. onCreateOptionsMenu attaches the
 * media route item and widens its padding.
 */
package fm.player.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.g;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.a.c;

import fm.player.App;
import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView$1;
import uk.co.deanwild.materialshowcaseview.d;

/**
 * Subclasses that override onCreate, onResume, onPause or onCreateOptionsMenu must call super, or
 * the cast wiring here does not run.
 */
public abstract class CastActivity extends BaseActivity {

    private static final String TAG = CastActivity.class.getSimpleName();
    private MenuItem mMediaRouteMenuItem;
    /**
     * Created in onCreate, before the first onResume hands it over, and reused in onPause, so both
     * calls receive one instance.
     */
    private c mCastConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCastConsumer = new com.google.android.libraries.cast.companionlibrary.cast.a.d() {
            @Override
            public void onApplicationConnected(ApplicationMetadata applicationMetadata, String sessionId, boolean wasLaunched) {
                // Rebuilding the menu makes onCreateOptionsMenu run again with the new connection
                // state.
                invalidateOptionsMenu();
                // Disable local volume when you're controlling the cast device.
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                super.onApplicationDisconnected(errorCode);
                // After a disconnect the volume keys go back to the music stream, matching the
                // not-connected branch of onResume.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                super.onCastAvailabilityChanged(castPresent);
                castPresent(castPresent);
            }

            @Override
            public void onCastDeviceDetected(g.g_2 mediaRouteSelector) {
                // introduce chromecast only to logged in users
                boolean userLogged = Settings.getInstance(getApplicationContext()).isLoggedIn();
                // Only logged-in users reach this branch; for everyone else the detected route is
                // ignored.
                if(userLogged) {
                    Log.d(TAG, "Route is visible: " + mediaRouteSelector);
                    introduceChromecast();
                }
            }
        };
        if(App.getCastManager(getApplicationContext()) != null) {
            App.getCastManager(this).o();
        }
    }

    /**
     * Empty by default; subclasses override it to react when cast availability changes.
     */
    protected void castPresent(boolean presents) { }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if(App.getCastManager(getApplicationContext()) != null) {
            // Menus without the media route item skip the setup, and mMediaRouteMenuItem keeps its
            // previous value.
            if(menu.findItem(R.id.media_route_menu_item) != null) {
                mMediaRouteMenuItem = App.getCastManager(this).a(menu, R.id.media_route_menu_item);

                // Adds the same extra padding on the left and right and keeps top and bottom. For
                // example, if dpToPx returns 8 and the left padding is 12, the new left padding is
                // 20.
                int iconPadding = UiUtils.dpToPx(this, 4);
                mMediaRouteMenuItem.getActionView().setPadding(
                        mMediaRouteMenuItem.getActionView().getPaddingLeft() + iconPadding,
                        mMediaRouteMenuItem.getActionView().getPaddingTop(),
                        mMediaRouteMenuItem.getActionView().getPaddingRight() + iconPadding,
                        mMediaRouteMenuItem.getActionView().getPaddingBottom());
            }
        }
        // Returns true so the menu is shown even when there is no cast manager.
        return true;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Events.TouristUserCreationEvent event) {
        // The conditions are evaluated left to right, so u() is reached only for a created user
        // and a non-null cast manager.
        if(event.created &&
                App.getCastManager(getApplicationContext()) != null &&
                App.getCastManager(this).u()) {
            introduceChromecast();
        }
    }

    private void introduceChromecast() {
    }

    private void showChromecastIntroduction() {
        // Requires the toolbar menu to hold the media route item, because the result is
        // dereferenced on the next line.
        MenuItem chromecastItem = getActionBarToolbar().getMenu().findItem(R.id.media_route_menu_item);
        final View chromecastView = chromecastItem.getActionView();
        boolean isPresentActionView = chromecastView != null;

        // Only a MediaRouteButton action view gets a showcase; otherwise nothing is shown.
        if(isPresentActionView && chromecastView instanceof MediaRouteButton) {
            MaterialShowcaseView.a_2 builder = new MaterialShowcaseView.a_2(this);
            builder.c.setTarget(new uk.co.deanwild.materialshowcaseview.b.b(chromecastView));
            String dismissText = builder.d.getString(R.string.chromecast_introduction_ok);
            MaterialShowcaseView.a(builder.c, dismissText);
            String contentText = builder.d.getString(R.string.chromecast_introduction);
            MaterialShowcaseView.b(builder.c, contentText);
            MaterialShowcaseView.b(builder.c);

            // pick a shape when none was set explicitly
            if(MaterialShowcaseView.c(builder.c) == null) {
                // When no shape has been set, builder.b picks one. The values 0, 1 and 2 each
                // build a different shape, and any other value throws IllegalArgumentException.
                switch (builder.b) {
                    case 0:
                        builder.c.setShape(new uk.co.deanwild.materialshowcaseview.a.a_2(MaterialShowcaseView.a(builder.c)));
                        break;
                    case 1:
                        builder.c.setShape(new uk.co.deanwild.materialshowcaseview.a.c(MaterialShowcaseView.a(builder.c).b(),
                                builder.a));
                        break;
                    case 2:
                        builder.c.setShape(new uk.co.deanwild.materialshowcaseview.a.b());
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported shape type: " + builder.b);
                }
            }

            MaterialShowcaseView showcaseView = builder.c;
            Activity activity = builder.d;
            // single use showcase: skip when already shown, otherwise remember it as shown
            if(showcaseView.e_3) {
                d prefsManager = showcaseView.f;
                boolean alreadyShown = prefsManager.d.getSharedPreferences("material_showcaseview_prefs", 0)
                        .getInt("status_" + prefsManager.c, d.a) == d.b;
                if(alreadyShown) {
                    return;
                }
                d prefs = showcaseView.f;
                prefs.d.getSharedPreferences("material_showcaseview_prefs", 0).edit()
                        .putInt("status_" + prefs.c, d.b).apply();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView);
            // Rendering is switched on only after the view is attached to the decor view. A fresh
            // Handler then posts MaterialShowcaseView$1 after the delay held in d_3.
            showcaseView.setShouldRender(true);
            showcaseView.c = new Handler();
            showcaseView.c.postDelayed(new MaterialShowcaseView$1(showcaseView), showcaseView.d_3);
            showcaseView.a();
        }
    }

    @Override
    protected void onDestroy() {
        App.getCastManager(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Alog.v(TAG, "onResume() was called");
        if(App.getCastManager(this) != null) {
            // The consumer is handed over before super.onResume, and onPause passes the same one
            // back before super.onPause. Without a cast manager, both steps and the volume choice
            // are skipped.
            App.getCastManager(getApplicationContext()).a(mCastConsumer);
            App.getCastManager(this).c();
            if(App.getCastManager(this).f()) {
                // when castmanager is in connected state and user is in CastActivity,
                // we don't want to change volume when he presses volume buttons
                // because that will be used for casting. We dont want to alter
                // phone's volume in that case
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            } else {
                // when there is no connection, we want to bind volume buttons
                // to music stream
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(App.getCastManager(this) != null) {
            App.getCastManager(getApplicationContext()).b(mCastConsumer);
            App.getCastManager(this).d();
        }
        super.onPause();
    }
}
