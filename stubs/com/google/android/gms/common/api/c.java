/*
 * A plain stand-in for Google Play services (GoogleApiClient, short name c, with its builder
 * a_2 and its listeners b and c_2): connecting reports success to the connection callbacks on the
 * main thread; the client keeps the APIs that it was built with. Nobody is signed in by it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class c {

    /** Connection callbacks. */
    public interface b {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Connection failure listener. */
    public interface c_2 {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The builder. */
    public static class a_2 {
        /** The activity whose life cycle manages the client. */
        public Object a;
        /** The client id. */
        public int b_3 = -1;
        /** A failure listener of an auto-managed client. */
        public c_2 c_3;
        private final Context mContext;
        private final List<b> mCallbacks = new ArrayList<>();
        private final List<c_2> mFailureListeners = new ArrayList<>();
        private final Set<Api<?>> mApis = new HashSet<>();

        public a_2(Context context) {
            mContext = context;
        }

        public a_2 a(b callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public a_2 a(c_2 listener) {
            mFailureListeners.add(listener);
            return this;
        }

        public a_2 a(Api<?> api) {
            mApis.add(api);
            return this;
        }

        public <O> a_2 a(Api<O> api, O options) {
            mApis.add(api);
            return this;
        }

        /** Builds the client; an auto-managed one connects at once. */
        public c b() {
            if (c_3 != null) {
                mFailureListeners.add(c_3);
            }
            // Failure listeners are not handed to the client, so none is ever called; Play
            // services calls them when a connection fails.
            c client = new c(mContext, mCallbacks, mApis);
            if (a != null) {
                // The client connects once at build time and is never disconnected with the
                // activity, unlike an auto-managed Play services client, which follows the
                // activity's start and stop.
                client.e();
            }
            return client;
        }
    }

    private final Context mContext;
    private final List<b> mCallbacks;
    private final Set<Api<?>> mApis;
    private boolean mConnected;

    c(Context context, List<b> callbacks, Set<Api<?>> apis) {
        mContext = context;
        mCallbacks = new ArrayList<>(callbacks);
        mApis = apis;
    }

    public Context getContext() {
        return mContext;
    }

    /** Connects. */
    public void e() {
        if (mConnected) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                for (b callback : mCallbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Connects with a sign-in mode. */
    public void a(int signInMode) {
        e();
    }

    /** Disconnects. */
    public void g() {
        mConnected = false;
    }

    /** Whether it is connected. */
    public boolean i() {
        return mConnected;
    }

    /** Whether it is connected to the API. */
    public boolean b(Api<?> api) {
        return mConnected && mApis.contains(api);
    }
}
