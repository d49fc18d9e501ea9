/*
 * Loads the user's favorite channels through a CursorLoader and converts the returned cursor into
 * a FavoritesWrapper of Favorite objects. getFavoritesCursorLoader supplies the projection that
 * cursorToFavorites reads by column name. A column dropped from that projection makes
 * getColumnIndex return -1 where it is read.
 */
package fm.player.data.common;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.FavoritesWrapper;
import fm.player.data.io.models.Filter;
import fm.player.data.providers.ApiContract;

public class FavoritesCursorLoaderHelper {

    /**
     * Walks every row from first to last; a null or empty cursor yields an empty wrapper, which is
     * still sorted. Title and lookup fill both the Channel's own fields and its Filter, together
     * with the language code. The cursor is not closed here, so the caller keeps ownership of it.
     */
    public static FavoritesWrapper cursorToFavorites(Cursor cursor) {
        FavoritesWrapper favoritesWrapper = new FavoritesWrapper();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Channel channel = new Channel();
                channel.id = cursor.getString(cursor.getColumnIndex("favorites_channel_id"));
                channel.title = cursor.getString(cursor.getColumnIndex("favorites_channel_title"));
                channel.lookup = cursor.getString(cursor.getColumnIndex("favorites_lookup"));
                channel.filter = new Filter(cursor.getString(cursor.getColumnIndex("favorites_language_code")),
                                            cursor.getString(cursor.getColumnIndex("favorites_channel_title")),
                                            cursor.getString(cursor.getColumnIndex("favorites_lookup")));
                Favorite favorite = new Favorite(channel);
                favoritesWrapper.add(favorite);
                cursor.moveToNext();
            }
        }
        favoritesWrapper.sort();
        return favoritesWrapper;
    }

    /**
     * No selection is passed, so every favorite row is loaded, ordered by channel title.
     */
    public static CursorLoader getFavoritesCursorLoader(Context context) {
        return new CursorLoader(context,
                                     ApiContract.Favorites.getFavoritesUri(),
                                     FavoritesQuery.FAVORITES_PROJECTION,
                                     null,
                                     null,
                                     "favorites_channel_title" /* sort order */
        );
    }

    private static interface FavoritesQuery {

        String[] FAVORITES_PROJECTION = {
                "_id",
                "favorites_channel_id",
                "favorites_channel_title",
                "favorites_lookup",
                "favorites_language_code",
                "favorites_channel_title",
                "favorites_lookup"
        };

    }

}
