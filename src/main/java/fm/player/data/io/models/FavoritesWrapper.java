/*
 * Collects Favorite items in the order they are added, hands out the live list, counts distinct
 * languages and sorts the list in place by title.
 */
package fm.player.data.io.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * The user's starred channels, as FavoritesCursorLoaderHelper reads them from the favorites table.
 */
public class FavoritesWrapper {

    private ArrayList<Favorite> favorites = new ArrayList<>();

    public void add(Favorite favorite) {
        favorites.add(favorite);
    }

    /**
     * Returns the backing list itself, so a caller's changes also change this wrapper.
     */
    public ArrayList<Favorite> getFavorites() {
        return favorites;
    }

    /**
     * Number of distinct filter languages; a favorite without a language counts as one language.
     */
    public int languagesCount() {
        HashSet<String> languages = new HashSet<>();
        for (Favorite favorite : favorites) {
            // Each favorite must carry a channel; a null language is kept in the set as one entry.
            languages.add(favorite.channel.language());
        }
        return languages.size();
    }

    /**
     * Orders by channel title, ignoring case; a channel without a title goes last.
     */
    public void sort() {
        Collections.sort(favorites, new Comparator<Favorite>() {
            @Override
            public int compare(Favorite a, Favorite b) {
                String titleA = a.channel.title;
                String titleB = b.channel.title;
                if (titleA == null || titleB == null) {
                    // Null titles sort last: a null title against "Art" gives 1, "Art" against a
                    // null title gives -1, and two nulls give 0.
                    return titleA == null ? (titleB == null ? 0 : 1) : -1;
                }
                return titleA.compareToIgnoreCase(titleB);
            }
        });
    }
}
