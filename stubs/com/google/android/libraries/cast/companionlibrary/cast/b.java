/*
 * A plain stand-in for the Cast companion library (CastConfiguration, short name b, and its builder
 * a_2): the receiver application id, the activity that shows the cast media, the controller
 * dialog factory and the notification settings.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;

public final class b {

    final String mApplicationId;
    final Class<?> mTargetActivity;
    final android.support.v7.app.o mDialogFactory;

    /**
     * Keeps only the id, target activity and dialog factory; the notification settings are dropped
     * here, though the library's configuration carries them.
     */
    public b(a_2 builder, byte unused) {
        mApplicationId = builder.mApplicationId;
        mTargetActivity = builder.k;
        mDialogFactory = builder.r;
    }

    public static final class a_2 {
        /** Notification actions of the expanded view. */
        public final List<Integer> a = new ArrayList<>();
        /** Notification actions of the compact view. */
        public final List<Integer> b = new ArrayList<>();
        /** Whether the notification is on. */
        public boolean e;
        /** The activity that shows the cast media. */
        public Class<?> k;
        /** A custom notification service. */
        public Class<?> q;
        /** The controller dialog factory. */
        public android.support.v7.app.o r;
        final String mApplicationId;

        public a_2(String applicationId) {
            mApplicationId = applicationId;
        }
    }
}
