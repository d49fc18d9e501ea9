/*
 * Decides whether the user has used the app enough to be asked for a rating, through three static
 * checks that share no state. Each check queries the plays content provider twice: once for the
 * summed play_latest_position and once for the row count. It then reads the last crash time and
 * the first-init time from the app's shared preferences, and the launch count from PrefUtils.
 * canAskBase counts every play row. canAskQualifier1 and canAskQualifier2 count only rows whose
 * play_latest_time is above the stored asked-at value, and canAskQualifier2 doubles both activity
 * thresholds.
 */
package fm.player.ratings;

import android.content.Context;
import android.database.Cursor;

import fm.player.App;
import fm.player.data.providers.ApiContract;
import fm.player.utils.PrefUtils;

public class AskRateQualifier {
    
    /**
     * Play-row count that can stand in for the listening-time threshold; canAskQualifier2 needs
     * twice this, so 6 rows.
     */
    private static final int MIN_PLAYS = 3;
    /**
     * Compared with a strict greater-than, so at least 3 launches are needed.
     */
    private static final int MIN_LAUNCHES_COUNT = 2;

    public static final int FIVE_DAYS_IN_SECONDS = 5 * 24 * 60 * 60;

    /**
     * 1800 seconds; canAskQualifier2 multiplies it by 4, giving 7200 seconds.
     */
    private static final int HALF_HRS_IN_SECONDS = 30 * 60; // half hour
    /**
     * 36 h is 129,600,000 ms, which still fits in an int.
     */
    private static final int HOURS_36_IN_MILLISECONDS = 36 * 60 * 60 * 1000;

    /**
     * Returns true only when all four hold: first init recorded more than 36 hours ago, at least
     * 1800 summed seconds or at least 3 play rows, the last recorded crash more than five days
     * ago, and more than 2 launches.
     */
    public static boolean canAskBase(Context context) {
        //user needs to play at least 30mins in total
        long askRateAskedAt = PrefUtils.getAskRateAskedAt(context);

        int totalListenSeconds = 0;
        Cursor cursor = context.getContentResolver().query(ApiContract.Plays.getPlaysUri(),
                new String[]{ "SUM( play_latest_position  )" },
                null,
                null, null);

        // A null cursor or an empty result leaves the total at 0, which fails the time threshold
        // but still lets the play count qualify.
        if(cursor != null && cursor.moveToFirst()){
            totalListenSeconds = cursor.getInt(0);
        }

        if(cursor != null){
            cursor.close();
        }

        int playsCount = 0;
        cursor = context.getContentResolver().query(ApiContract.Plays.getPlaysUri(),
                new String[]{ "play_episode_id" },
                null,
                null, null);

        if(cursor != null){
            // getCount returns the number of play rows, not the number of distinct values in the
            // projected column.
            playsCount = cursor.getCount();
        }

        if(cursor != null){
            cursor.close();
        }

        long appLastCrashed = App.getSharedPreferences(context).getLong("PREF_LAST_APP_CRASH", 0);
        // With no crash stored, the default 0 makes the elapsed time the whole epoch, so this
        // passes. A crash 4 days ago gives 345,600 s, which is not above 432,000, so it fails.
        boolean moreThan5daysAgoCrashed = (System.currentTimeMillis() - appLastCrashed) / 1000 > FIVE_DAYS_IN_SECONDS;

        long firstTimeInitAt = App.getSharedPreferences(context).getLong("PREF_INITIALIZED_FIRST_TIME_AT", 0);
        boolean appInstalledManyHoursAgo = false;
        // A missing first-init time leaves this false, which makes the method return false.
        if(firstTimeInitAt > 0){
            appInstalledManyHoursAgo = System.currentTimeMillis() - firstTimeInitAt > HOURS_36_IN_MILLISECONDS;
        }

        // Because && short-circuits, the launch count is read only after the other three
        // conditions pass.
        return (appInstalledManyHoursAgo &&
                      (totalListenSeconds >= HALF_HRS_IN_SECONDS || playsCount >= MIN_PLAYS) &&
                        moreThan5daysAgoCrashed) &&
                        PrefUtils.getLaunchesCount(context) > MIN_LAUNCHES_COUNT;
    }

    public static boolean canAskQualifier1(Context context) {
        //user needs to play at least 30mins in total
        long askRateAskedAt = PrefUtils.getAskRateAskedAt(context);

        int totalListenSeconds = 0;
        // Only plays whose play_latest_time exceeds the last asked-at value are summed and
        // counted, so listening from before the previous prompt no longer counts.
        Cursor cursor = context.getContentResolver().query(ApiContract.Plays.getPlaysUri(),
                new String[]{ "SUM( play_latest_position  )" },
                "play_latest_time > ?",
                new String[] {String.valueOf(askRateAskedAt)}, null);
        if(cursor != null && cursor.moveToFirst()){
            totalListenSeconds = cursor.getInt(0);
        }
        if(cursor != null){
            cursor.close();
        }

        int playsCount = 0;
        cursor = context.getContentResolver().query(ApiContract.Plays.getPlaysUri(),
                new String[]{ "play_episode_id" },
                "play_latest_time > ?",
                new String[] {String.valueOf(askRateAskedAt)}, null);
        if(cursor != null){
            playsCount = cursor.getCount();
        }
        if(cursor != null){
            cursor.close();
        }

        long appLastCrashed = App.getSharedPreferences(context).getLong("PREF_LAST_APP_CRASH", 0);
        boolean moreThan5daysAgoCrashed = (System.currentTimeMillis() - appLastCrashed) / 1000 > FIVE_DAYS_IN_SECONDS;

        long firstTimeInitAt = App.getSharedPreferences(context).getLong("PREF_INITIALIZED_FIRST_TIME_AT", 0);
        boolean appInstalledManyHoursAgo = false;
        if(firstTimeInitAt > 0){
            appInstalledManyHoursAgo = System.currentTimeMillis() - firstTimeInitAt > HOURS_36_IN_MILLISECONDS;
        }

        return (appInstalledManyHoursAgo &&
                      (totalListenSeconds >= HALF_HRS_IN_SECONDS || playsCount >= MIN_PLAYS) &&
                        moreThan5daysAgoCrashed) &&
                        PrefUtils.getLaunchesCount(context) > MIN_LAUNCHES_COUNT;
    }

    /**
     * Runs the same checks as canAskQualifier1 over plays since the last prompt, but with doubled
     * activity thresholds.
     */
    public static boolean canAskQualifier2(Context context) {
        //user needs to play at least 2 hours since last asked
        long askRateAskedAt = PrefUtils.getAskRateAskedAt(context);

        int totalListenSeconds = 0;
        Cursor cursor = context.getContentResolver().query(ApiContract.Plays.getPlaysUri(),
                new String[]{ "SUM( play_latest_position  )" },
                "play_latest_time > ?",
                new String[] {String.valueOf(askRateAskedAt)}, null);
        if(cursor != null && cursor.moveToFirst()){
            totalListenSeconds = cursor.getInt(0);
        }
        if(cursor != null){
            cursor.close();
        }

        int playsCount = 0;
        cursor = context.getContentResolver().query(ApiContract.Plays.getPlaysUri(),
                new String[]{ "play_episode_id" },
                "play_latest_time > ?",
                new String[] {String.valueOf(askRateAskedAt)}, null);
        if(cursor != null){
            playsCount = cursor.getCount();
        }
        if(cursor != null){
            cursor.close();
        }

        long appLastCrashed = App.getSharedPreferences(context).getLong("PREF_LAST_APP_CRASH", 0);
        boolean moreThan5daysAgoCrashed = (System.currentTimeMillis() - appLastCrashed) / 1000 > FIVE_DAYS_IN_SECONDS;

        long firstTimeInitAt = App.getSharedPreferences(context).getLong("PREF_INITIALIZED_FIRST_TIME_AT", 0);
        boolean appInstalledManyHoursAgo = false;
        if(firstTimeInitAt > 0){
            appInstalledManyHoursAgo = System.currentTimeMillis() - firstTimeInitAt > HOURS_36_IN_MILLISECONDS;
        }

        // Example: 7200 summed seconds or 6 play rows since the last prompt satisfy the activity
        // clause; 7000 seconds over 5 rows do not.
        return (appInstalledManyHoursAgo &&
                (totalListenSeconds >= HALF_HRS_IN_SECONDS * 4 || playsCount >= MIN_PLAYS * 2) &&
                moreThan5daysAgoCrashed) &&
                PrefUtils.getLaunchesCount(context) > MIN_LAUNCHES_COUNT;
    }
}
