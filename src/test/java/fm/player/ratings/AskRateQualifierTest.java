/*
 * Exercises the checks in AskRateQualifier by writing their inputs directly. The first-launch
 * time, launch count and last crash go into the app's shared preferences, the last ask time goes
 * through PrefUtils, and plays go into the plays content provider. setUp makes every base
 * condition hold (first launch 37 hours ago, third launch, no crash, never asked). Each test then
 * moves one input at a time across its threshold. mNow is taken once, so every time is relative to
 * the same instant.
 */
package fm.player.ratings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import fm.player.App;
import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;
import fm.player.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the app may ask for a rating: installed over 36 hours ago, no crash in 5 days, a third
 * launch, and half an hour or three plays of listening (since the last ask, for the qualifier
 * that AskRate uses).
 */
@RunWith(RobolectricTestRunner.class)
public class AskRateQualifierTest {

    /**
     * One hour in milliseconds, held as a long so products with it are computed in long.
     */
    private static final long HOUR = 3600 * 1000L;

    private Context mContext;
    private long mNow;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        mNow = System.currentTimeMillis();
        // commit writes synchronously, so the checks that follow read these values.
        App.getSharedPreferences(mContext).edit()
                .putLong("PREF_INITIALIZED_FIRST_TIME_AT", mNow - 37 * HOUR)
                .putInt("PREF_LAUNCHES_COUNT", 3)
                .remove("PREF_LAST_APP_CRASH")
                .commit();
        PrefUtils.setAskRateAskedAt(mContext, 0);
    }

    /**
     * Inserts one play row with the seconds listened and the time of the play; the qualifier
     * compares that time with the last ask.
     */
    private void play(String episodeId, int seconds, long at) {
        ContentValues values = new ContentValues();
        values.put("play_episode_id", episodeId);
        values.put("play_latest_position", seconds);
        values.put("play_latest_time", at);
        mContext.getContentResolver().insert(ApiContract.Plays.getPlaysUri(), values);
    }

    @Test
    public void onlyListeningSinceTheLastAskCounts() {
        // Two plays of 600 s make 1200 s, which is under half an hour and only two plays, so
        // qualifier 1 fails.
        play("e1", 600, mNow - 3 * HOUR);
        play("e2", 600, mNow - 2 * HOUR);
        assertFalse(AskRateQualifier.canAskQualifier1(mContext));

        // A third play, even one of only 60 s, makes three plays, which passes.
        play("e3", 60, mNow - HOUR);
        assertTrue(AskRateQualifier.canAskQualifier1(mContext));

        // asked since those plays: they count for the base rule only
        PrefUtils.setAskRateAskedAt(mContext, mNow - HOUR / 2);
        assertFalse(AskRateQualifier.canAskQualifier1(mContext));
        assertTrue(AskRateQualifier.canAskBase(mContext));

        // half an hour in one play after the ask is enough
        play("e4", 1800, mNow);
        assertTrue(AskRateQualifier.canAskQualifier1(mContext));
    }

    @Test
    public void neverSoonAfterInstallACrashOrInTheFirstLaunches() {
        // A single play of 2000 s is over half an hour and passes on its own, so the steps below
        // change only the other conditions.
        play("e1", 2000, mNow);
        assertTrue(AskRateQualifier.canAskQualifier1(mContext));

        // A crash 4 days ago is inside the 5-day window and blocks the ask; a crash 6 days ago no
        // longer does.
        App.getSharedPreferences(mContext).edit().putLong("PREF_LAST_APP_CRASH", mNow - 4 * 24 * HOUR).commit();
        assertFalse(AskRateQualifier.canAskQualifier1(mContext));
        App.getSharedPreferences(mContext).edit().putLong("PREF_LAST_APP_CRASH", mNow - 6 * 24 * HOUR).commit();
        assertTrue(AskRateQualifier.canAskQualifier1(mContext));

        App.getSharedPreferences(mContext).edit().putInt("PREF_LAUNCHES_COUNT", 2).commit();
        assertFalse(AskRateQualifier.canAskQualifier1(mContext));
        // increaseLaunchesCount takes the count from 2 to 3, the third launch.
        PrefUtils.increaseLaunchesCount(mContext);
        assertTrue(AskRateQualifier.canAskQualifier1(mContext));

        // 35 hours is under the 36-hour minimum. With the key removed there is no install time at
        // all, and the answer is false as well.
        App.getSharedPreferences(mContext).edit().putLong("PREF_INITIALIZED_FIRST_TIME_AT", mNow - 35 * HOUR).commit();
        assertFalse(AskRateQualifier.canAskQualifier1(mContext));
        App.getSharedPreferences(mContext).edit().remove("PREF_INITIALIZED_FIRST_TIME_AT").commit();
        assertFalse(AskRateQualifier.canAskQualifier1(mContext));
    }
}
