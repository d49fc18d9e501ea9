/*
 * A plain stand-in for the Cast companion library (VideoCastManager, short name e): consumers and
 * route buttons are kept, but no cast device is found here. A session connects only when its
 * caller selects a device (onDeviceSelected) and ends with h(); meanwhile f() is true and i()
 * names the device. Nothing plays: the media that loadMedia is given becomes the remote media (C),
 * play and pause set the remote player state (G: 1 idle, 2 playing, 3 paused; H, the idle reason,
 * stays none), and the position is the one that the load or a seek gave, going on with the clock
 * while playing, up to the duration given with the media. Consumers hear of the connection, the
 * load, each seek and the disconnection on the main thread, as after a device's answer.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.a.c;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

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
    private String mDeviceName;
    private int mDuration;
    private int mPosition;
    private long mPlayingSince;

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
        // Only counts in this stub; the library also starts route discovery when the first screen
        // becomes visible.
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
        // Always false in this stub, since no route discovery runs; the library reports whether a
        // matching route was found.
        return false;
    }

    /** Whether it is connected to a device. */
    public boolean f() {
        return mDeviceName != null;
    }

    /** Changes the device's volume: there is no device to change. */
    public void b(double delta) {
    }

    /** Disconnects. */
    public void h() {
        if (mDeviceName != null) {
            mDeviceName = null;
            C = null;
            G = 1;
            tell(c::onDisconnected);
        }
    }

    /** The connected device's name. */
    public String i() {
        return mDeviceName;
    }

    /** The user picked this device: connects to it and launches the receiver there. */
    public void onDeviceSelected(String deviceName) {
        mDeviceName = deviceName;
        final String sessionId = UUID.randomUUID().toString();
        tell(consumer -> {
            consumer.onConnected();
            consumer.onApplicationConnected(new ApplicationMetadata(), sessionId, true);
        });
    }

    /** Loads the media paused at its start; duration is its length in milliseconds, 0 unknown. */
    public void loadMedia(MediaInfo media, int duration) {
        C = new MediaStatus(media);
        G = 3;
        mDuration = duration;
        mPosition = 0;
        tell(consumer -> consumer.onMediaLoadResult(0));
    }

    public void play() {
        mPosition = getCurrentMediaPosition();
        mPlayingSince = SystemClock.uptimeMillis();
        G = 2;
    }

    public void pause() {
        mPosition = getCurrentMediaPosition();
        G = 3;
    }

    public void seek(int position) {
        mPosition = Math.max(0, position);
        mPlayingSince = SystemClock.uptimeMillis();
        tell(c::onSeekCompleted);
    }

    public int getCurrentMediaPosition() {
        int position = G == 2 ? mPosition + (int) (SystemClock.uptimeMillis() - mPlayingSince) : mPosition;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public int getMediaDuration() {
        return mDuration;
    }

    private void tell(final Consumer<c> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (c consumer : mConsumers) {
                call.accept(consumer);
            }
        });
    }
}
