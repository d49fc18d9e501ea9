/*
 * Remembers, per series, a sort order in a private SharedPreferences file, with the series id as
 * key, through one lazily created instance. Unsaved series read back as 1, with no lookup in
 * Settings.
 */
package fm.player.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SeriesSortOrderPreferences {

    private static SeriesSortOrderPreferences sInstance;
    private SharedPreferences mPreferences;

    private SeriesSortOrderPreferences(Context context){
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_series_sort_order", Context.MODE_PRIVATE);
    }

    private static SeriesSortOrderPreferences getInstance(Context context){
            if (sInstance == null) {
                sInstance = new SeriesSortOrderPreferences(context.getApplicationContext());
            }
        return sInstance;
    }

    public static int getSortOrder(Context context, String seriesId) {
        return getInstance(context).mPreferences.getInt(seriesId, 1);
    }

    public static void saveSortOrderOnThread(Context context, String seriesId, int sortOrder) {
        // commit() writes to disk synchronously and returns only after the write, unlike the
        // apply() used in the channel sort-order classes.
        getInstance(context).mPreferences.edit().putInt(seriesId, sortOrder).commit();
    }
}
