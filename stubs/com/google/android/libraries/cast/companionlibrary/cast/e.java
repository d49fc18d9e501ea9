/*
 * A plain stand-in for the Cast companion library (VideoCastManager, short name e): consumers and
 * route buttons are kept, but no cast device is found here, so it never connects, has no device
 * name and no remote media (C is null, G the idle player state, H no idle reason).
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class e {

    private static e sInstance;

    /** The remote media status. */
    public MediaStatus C;
    /** The remote player state: 1 idle. */
    public int G = 1;
    /** The reason of an idle state. */
    public int H;

    private final Context mContext;
    private final b mConfiguration;
    private final List<c> mConsumers = new CopyOnWriteArrayList<>();
    private int mVisibleUis;

    private e(Context context, b configuration) {
        mContext = context;
        mConfiguration = configuration;
    }

    /** Sets the manager up once. */
    public static synchronized e a(Context context, b configuration) {
        if (sInstance == null) {
            sInstance = new e(context.getApplicationContext(), configuration);
        }
        return sInstance;
    }

    public void a(c consumer) {
        mConsumers.add(consumer);
    }

    public void b(c consumer) {
        mConsumers.remove(consumer);
    }

    /** Puts a route button into the menu item. */
    public MenuItem a(Menu menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item.getActionView() == null) {
            item.setActionView(new MediaRouteButton(mContext));
        }
        return item;
    }

    /** Lets the manager control a route button. */
    public void a(MediaRouteButton button) {
    }

    /** A screen of the app became visible. */
    public void c() {
        mVisibleUis++;
    }

    /** A screen of the app went away. */
    public void d() {
        mVisibleUis--;
    }

    /** Reconnects to the last session, if a device for it is found. */
    public void o() {
    }

    /** Whether any route is there. */
    public boolean u() {
        return false;
    }

    /** Whether it is connected to a device. */
    public boolean f() {
        return false;
    }

    /** Changes the device's volume: there is no device to change. */
    public void b(double delta) {
    }

    /** Disconnects. */
    public void h() {
    }

    /** The connected device's name. */
    public String i() {
        return null;
    }
}
