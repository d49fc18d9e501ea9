/*
 * Binds and unbinds the four view fields of the playlists dialog fragment. bind looks each view up
 * by resource id in the given source, and ButterKnife's required lookup fails if a view is
 * missing; it casts the first three to their field types. unbind sets all four fields to null so
 * the fragment stops holding the views.
 */
package fm.player.channels.playlists;

import fm.player.R;

public class PlaylistsDialogFragment$$ViewBinder<T extends fm.player.channels.playlists.PlaylistsDialogFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        target.mPlaylistsContainer = finder.castView(finder.findRequiredView(source, R.id.playlists, "field 'mPlaylistsContainer'"), R.id.playlists, "field 'mPlaylistsContainer'");
        target.mNewName = finder.castView(finder.findRequiredView(source, R.id.new_playlist_name, "field 'mNewName'"), R.id.new_playlist_name, "field 'mNewName'");
        target.mIsPublicCheckbox = finder.castView(finder.findRequiredView(source, R.id.new_playlist_public, "field 'mIsPublicCheckbox'"), R.id.new_playlist_public, "field 'mIsPublicCheckbox'");
        // mNewContainer is declared as a plain View, so this one needs no cast.
        target.mNewContainer = finder.findRequiredView(source, R.id.new_playlist_container, "field 'mNewContainer'");
    }

    @Override
    public void unbind(T target) {
        target.mPlaylistsContainer = null;
        target.mNewName = null;
        target.mIsPublicCheckbox = null;
        target.mNewContainer = null;
    }
}
