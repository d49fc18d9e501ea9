/*
 * Holds in-memory lookups: per-episode counts of bookmarks, regular-playlist memberships and
 * filesystem-playlist memberships, plus per-series played-until episode numbers. Each lookup is
 * rebuilt on a new background thread from a QueryHelper query. init, or the first static lookup
 * through instance, creates the singleton and starts every loader; updatePlaylists and
 * updateSeriesSettings restart them later. Each loader fills a fresh HashMap and publishes it with
 * a single assignment to a volatile field, so readers see either the previous map or the complete
 * new one. Until a loader finishes, each getter returns 0 or false.
 */
package fm.player.data.providers;

import android.content.Context;

import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Selection;
import fm.player.data.io.models.SeriesSetting;
import fm.player.premium.Features;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.HashMap;

public class MemCache {
    private static MemCache sInstance;
    private static final String TAG = "MemCache";
    /**
     * Maps episode id to the number of times it appears in the regular-playlist query, which
     * excludes bookmarks. The map is replaced whole and not modified after it is published.
     */
    private volatile HashMap<String, Integer> mInPlaylistsCount;
    private volatile HashMap<String, Integer> mInFilesystemPlaylistsCount;
    private volatile HashMap<String, Integer> mBookmarksCount;
    /**
     * Maps series id to the highest episode number treated as played for that series.
     */
    private volatile HashMap<String, Integer> mSeriesPlayedUntil;

    private MemCache() {

    }


    /**
     * Replaces any existing instance, so earlier maps are dropped and lookups read as empty until
     * the new threads publish their results.
     */
    public static void init(Context ctx) {
        sInstance = new MemCache();
        // sInstance is already assigned at this point, so the instance() calls inside
        // updatePlaylists and updateSeriesSettings reuse it instead of calling init again.
        updatePlaylists(ctx);
        updateSeriesSettings(ctx);
    }

    private static MemCache instance(Context ctx) {
        if(sInstance == null) { MemCache.init(ctx);}
        return sInstance;
    }


    /**
     * Returns true if the series is marked played up to at least the given episode number.
     */
    public static boolean isEpisodeMarkedPlayed(Context ctx, String seriesID, int episodeNumber) {
        if(instance(ctx).mSeriesPlayedUntil != null) {
            Integer episodeCountObj = sInstance.mSeriesPlayedUntil.get(seriesID);
            // With a played-until of 12 for the series, episode 5 or 12 returns true and 13
            // returns false; a series with no entry returns false.
            if(episodeCountObj != null && episodeNumber <= episodeCountObj) {
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }
    }

    public static void updatePlaylists(Context ctx) {
        instance(ctx).loadBookmarksAsync(ctx);
        instance(ctx).loadInPlaylistsAsync(ctx);
        instance(ctx).loadInFilesystemPlaylistsAsync(ctx);
    }

    public static void updateSeriesSettings(Context ctx) {
        instance(ctx).loadSeriesPlayedUntilAsync(ctx);
    }

    public static int getInPlaylistsCount(Context ctx, String episodeId) {
        if(instance(ctx).mInPlaylistsCount != null) {
            Integer count = instance(ctx).mInPlaylistsCount.get(episodeId);
            if (count != null) {
                return count.intValue();
            } else {
                return 0;
            }
        }else{
            return 0;
        }
    }

    public static int getInFilesystemPlaylistsCount(Context ctx, String episodeId) {
        if(instance(ctx).mInFilesystemPlaylistsCount != null) {
            Integer count = instance(ctx).mInFilesystemPlaylistsCount.get(episodeId);
            if (count != null) {
                return count.intValue();
            } else {
                return 0;
            }
        }else{
            return 0;
        }
    }

    public static int getBookmarksCount(Context ctx, String episodeId) {
        if(instance(ctx).mBookmarksCount != null) {
            Integer count = instance(ctx).mBookmarksCount.get(episodeId);
            if (count != null) {
                return count.intValue();
            } else {
                return 0;
            }
        }else{
            return 0;
        }
    }

    public void loadBookmarksAsync(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        // Skipped when bookmarks are disabled, which leaves mBookmarksCount as it was: null after
        // init, or the previous map.
        if(!Features.bookmarks(appContext)){
            return;
        }

        Thread t = new Thread() {
            @Override
            public void run()
            {
                Alog.v(TAG, "loadBookmarksAsync start: ");

                ArrayList<Selection> selections = QueryHelper.getBookmarks(appContext);
                HashMap<String, Integer> bookmarksCount = new HashMap<String, Integer>();
                for(Selection selection: selections){
                    // If two selections share an episode id, the later count replaces the earlier
                    // one rather than adding to it.
                    bookmarksCount.put(selection.episode.id, selection.getBookmarksCount());
                }
                mBookmarksCount = bookmarksCount;
                // Notifies after the field is assigned, so observers that requery on these URIs
                // read the new counts.
                appContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                Alog.v(TAG, "loadBookmarksAsync end: ");
            }
        };
        t.start();
    }

    public void loadInPlaylistsAsync(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        // Returns only when both playlists and grandfatherPlaylists are off; either flag alone
        // lets the load run.
        if(!Features.playlists(appContext) && !Features.grandfatherPlaylists(appContext)){
            return;
        }

        Thread t = new Thread() {
            @Override
            public void run()
            {
                Alog.v(TAG, "loadInPlaylistsAsync start: ");
                HashMap<String, Integer> inPlaylistsCount = new HashMap<String, Integer>();
                ArrayList<String> episodes = QueryHelper.getEpisodesFromPlaylistsExcludeBookmarks(appContext);
                Alog.v(TAG, "updateEpisodesInPlaylistCount: episodes: "+episodes.size());
                for(String episodeId : episodes) {
                    Integer val = inPlaylistsCount.get(episodeId);
                    // Counts occurrences in the returned list: an episode id listed three times
                    // ends up with a count of 3.
                    int inPlaylistCount = val != null ? val + 1 : 1;
                    inPlaylistsCount.put(episodeId, inPlaylistCount);
                }
                // No content change is notified after this load, so displayed counts refresh only
                // when something else triggers a requery.
                mInPlaylistsCount = inPlaylistsCount;
                Alog.v(TAG, "loadInPlaylistsAsync end: ");
            }
        };
        t.start();
    }

    public void loadInFilesystemPlaylistsAsync(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        if(!Features.playlists(appContext) && !Features.grandfatherPlaylists(appContext)){
            return;
        }

        Thread t = new Thread() {
            @Override
            public void run()
            {
                Alog.v(TAG, "loadInFilesystemPlaylistsAsync start: ");
                HashMap<String, Integer> inFilesystemPlaylistsCount = new HashMap<String, Integer>();
                ArrayList<String> episodes = QueryHelper.getEpisodesFromFilesystemPlaylistsIncludeDuplicates(appContext);
                Alog.v(TAG, "loadInFilesystemPlaylistsAsync: episodes: "+episodes.size());
                for(String episodeId : episodes) {
                    Integer val = inFilesystemPlaylistsCount.get(episodeId);
                    int inPlaylistCount = val != null ? val + 1 : 1;
                    // Counts the same way as the regular-playlist loader, adding one for each
                    // occurrence in the returned list.
                    inFilesystemPlaylistsCount.put(episodeId, inPlaylistCount);
                }
                mInFilesystemPlaylistsCount = inFilesystemPlaylistsCount;
                Alog.v(TAG, "loadInFilesystemPlaylistsAsync end: ");
            }
        };
        t.start();
    }

    public void loadSeriesPlayedUntilAsync(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        // Unlike the playlist and bookmark loaders, this one runs without any feature check.
        Thread t = new Thread() {
            @Override
            public void run()
            {
                Alog.v(TAG, "loadSeriesPlayedUntilAsync start: ");
                HashMap<String, Integer> seriesPlayedUntil = new HashMap<String, Integer>();
                ArrayList<SeriesSetting> settings = QueryHelper.getSeriesSettingsPlayedUntil(appContext);
                Alog.v(TAG, "loadSeriesPlayedUntilAsync: settings: "+settings.size());
                for(SeriesSetting setting : settings) {
                    // If two settings share a series id, the later one replaces the earlier one.
                    seriesPlayedUntil.put(setting.seriesID, setting.playedUntil);
                }
                mSeriesPlayedUntil = seriesPlayedUntil;
                Alog.v(TAG, "loadSeriesPlayedUntilAsync end: ");
                // Only the episodes URI is notified here, because these values affect only how
                // episodes are shown as played.
                appContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
            }
        };
        t.start();
    }
}
