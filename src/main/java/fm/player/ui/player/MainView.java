/*
 * Callbacks a main screen implements so it can be given categories, favorites and smart playlists,
 * show or hide login, and reselect its last navigation drawer item.
 */
package fm.player.ui.player;

import fm.player.data.io.models.Channel;
import fm.player.data.io.models.FavoritesWrapper;

import java.util.ArrayList;

public interface MainView {
    void setCategories(ArrayList<Channel> categories);
    void setFavorites(FavoritesWrapper favoritesWrapper);
    void setPlaylists(ArrayList<Channel> smartPlaylists);
    void setLoginVisible(boolean isLogin);
    void selectLastNavigationDrawerItem();
}
