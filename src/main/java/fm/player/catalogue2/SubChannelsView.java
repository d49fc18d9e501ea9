/*
 * The view takes a channel, shows its sub-channels and reports taps through its listener: onClick
 * with the tapped channel, or onMore for the extra entry.
 */
package fm.player.catalogue2;

/**
 * A row of a channel's sub-channels with a "more" entry.
 */
public interface SubChannelsView {

    interface OnSubChannelClickListener {
        void onClick(CatalogueChannel channel);
        void onMore();
    }

    void setSubChannels(CatalogueChannel channel);
    boolean hasSubchannels(CatalogueChannel channel);
    void setOnSubChannelClickListener(OnSubChannelClickListener onSubChannelClickListener);
    void setSingleLine(boolean isSingleLine);
    void hideSubchannels();
    void disableSubchannels();
}
