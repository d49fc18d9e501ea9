/*
 * Node in the catalogue's channel tree, wrapping a Channel with its display style, a parent link
 * and lazily created lists of sub-channels and siblings. Equality compares both channel and style,
 * while the hash uses the channel alone, so equal nodes always hash alike. CatalogueNavigation
 * relies on equals to find a parent's page.
 */
package fm.player.catalogue2;

import fm.player.data.io.models.Channel;

import java.util.ArrayList;

public final class CatalogueChannel {

    public boolean searchAutocomplete;
    public String searchQuery;
    public String fallbackLanguage;

    public Channel channel;
    public ChannelPage.ChannelStyle channelStyle;
    public CatalogueChannel parent;
    public ArrayList<CatalogueChannel> siblingChannels;
    public ArrayList<CatalogueChannel> subChannels;

    public CatalogueChannel(CatalogueChannel parent, Channel channel, ChannelPage.ChannelStyle channelStyle) {
        this.parent = parent;
        this.channel = channel;
        this.channelStyle = channelStyle;
    }

    @Override
    public final boolean equals(Object o){

        // Assumes o is a CatalogueChannel with a non-null channel and style; both must match for
        // equality.
        boolean channelIsEqual = this.channel.equals(((CatalogueChannel) o).channel);
        boolean channelStyleIsEqual = this.channelStyle.equals(((CatalogueChannel) o).channelStyle);
        if (channelIsEqual && channelStyleIsEqual) {
            return true;
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        return channel.hashCode();
    }

    public final Channel getChannel() {
        return channel;
    }

    public final void setFallbackLanguage(String fallbackLanguage) {
        this.fallbackLanguage = fallbackLanguage;
    }

    public final boolean isLeafChannel() {
        return !channel.hasSubChannels();
    }

    /**
     * A non-leaf node reports whether any sub-channels were added. A leaf with a parent reports
     * whether it has siblings instead, and a leaf with no parent returns false.
     */
    public final boolean hasSubchannels() {
        if (!isLeafChannel()) {
            return !(subChannels == null || subChannels.isEmpty());
        } else if (isLeafChannel() && parent != null) {
            return !(siblingChannels == null || siblingChannels.isEmpty());
        }

        return false;
    }

    /**
     * Creates the list on first use; duplicates are not checked.
     */
    public final void addSubChannel(CatalogueChannel channel) {
        if (subChannels == null) {
            subChannels = new ArrayList<CatalogueChannel>();
        }

        subChannels.add(channel);
    }

    public final void clearSubChannels() {
        if (subChannels != null) {
            subChannels.clear();
        }
    }

    public final void addSiblingChannel(CatalogueChannel channel) {
        if (siblingChannels == null) {
            siblingChannels = new ArrayList<>();
        }

        siblingChannels.add(channel);
    }

    public final void clearSiblingChannels() {
        if (siblingChannels != null) {
            siblingChannels.clear();
        }
    }
}
