/*
 * Keeps three integer counters in a private SharedPreferences file named after the app package
 * plus "_cache", behind one lazily created instance per process. Callers obtain the instance with
 * getInstance, then read or write each counter by its own key, and each setter commits the write
 * synchronously.
 */
package fm.player.data.providers;

import android.content.Context;
import android.content.SharedPreferences;

public class Cache {
    private static Cache sInstance;
    private SharedPreferences mPreferences;

    private static final String STARRED_CHANNELS_COUNT = "STARRED_CHANNELS_COUNT";
    private static final String SUBSCRIPTIONS_CHANNELS_COUNT = "SUBSCRIPTIONS_CHANNELS_COUNT";
    private static final String SUBSCRIPTIONS_COUNT = "SUBSCRIPTIONS_COUNT";

    private Cache(Context ctx) {
        mPreferences = ctx.getSharedPreferences(ctx.getPackageName() + "_cache", Context.MODE_PRIVATE);
    }

    public static Cache getInstance(Context ctx) {
        if (sInstance == null) {
            // Built from the application context, so the long-lived instance holds no reference to
            // the calling Activity or Service.
            sInstance = new Cache(ctx.getApplicationContext());
        }
        return sInstance;
    }

    public int getStarredChannelsCount() {
        return mPreferences.getInt(STARRED_CHANNELS_COUNT, 0);
    }

    public int getSubscriptionsChannelsCount() {
        // Defaults to 1 when nothing has been stored, unlike the other two counters, which default
        // to 0.
        return mPreferences.getInt(SUBSCRIPTIONS_CHANNELS_COUNT, 1);
    }

    public int getSubscriptionsCount() {
        return mPreferences.getInt(SUBSCRIPTIONS_COUNT, 0);
    }

    public void setStarredChannelsCount(int count) {
        SharedPreferences.Editor e = mPreferences.edit();
        // commit() writes to disk on the calling thread before returning; its boolean result is
        // not used.
        e.putInt(STARRED_CHANNELS_COUNT, count).commit();
    }

    public void setSubscriptionChannelsCount(int count) {
        SharedPreferences.Editor e = mPreferences.edit();
        e.putInt(SUBSCRIPTIONS_CHANNELS_COUNT, count).commit();
    }

    public void setSubscriptionsCount(int count) {
        SharedPreferences.Editor e = mPreferences.edit();
        e.putInt(SUBSCRIPTIONS_COUNT, count).commit();
    }
}
