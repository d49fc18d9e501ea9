/*
 * Callback that receives the catalogue channel the user picked from a list.
 */
package fm.player.catalogue2;

public interface OnChannelItemSelectedListener {
    void onChannelItemSelected(CatalogueChannel channel);
}
