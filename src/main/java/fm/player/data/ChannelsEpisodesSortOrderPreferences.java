/*
 * Remembers, per channel, the sort order for that channel's episode list in its own private
 * SharedPreferences file, with the channel id as key. Both static methods reach the file through
 * one lazily created instance. A channel with no saved value takes the global subscriptions sort
 * order from Settings.
 */
package fm.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import fm.player.data.settings.Settings;

public class ChannelsEpisodesSortOrderPreferences {

    private static ChannelsEpisodesSortOrderPreferences sInstance;
    private SharedPreferences mPreferences;

    private ChannelsEpisodesSortOrderPreferences(Context context){
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_channels_episodes_sort_order", Context.MODE_PRIVATE);
    }

    private static ChannelsEpisodesSortOrderPreferences getInstance(Context context){
            if (sInstance == null) {
                // The application context is kept, so the long-lived singleton never holds on to
                // an Activity.
                sInstance = new ChannelsEpisodesSortOrderPreferences(context.getApplicationContext());
            }
        return sInstance;
    }

    public static int getSortOrder(Context context, String channelId) {
        return getInstance(context).mPreferences.getInt(channelId, Settings.getInstance(context).getSortOrderSubscriptions());
    }

    public static void saveSortOrder(Context context, String channelId, int sortOrder) {
        // apply() updates memory at once and writes to disk in the background, so a getSortOrder
        // call right after sees the new value.
        getInstance(context).mPreferences.edit().putInt(channelId, sortOrder).apply();
    }
}
