/*
 * Describes a tag by title, short title and source list, and tests whether a channel carries this
 * tag. Channel and ChannelOnboard get identical matching overloads.
 */
package fm.player.data.io.models;

import fm.player.onboarding.ChannelOnboard;

import java.util.ArrayList;

public class Tag {
    public String title;
    public ArrayList<String> sources;
    public String shortTitle;

    /**
     * A tag counts as featured when "featured" appears among its sources; a null list means not
     * featured.
     */
    public boolean isFeatured() {
        return sources != null && sources.contains("featured");
    }

    /**
     * Matches when the channel's shortTitle or title equals this tag's title or shortTitle,
     * checked case-sensitively. A null channel field skips that side, so a channel with both null
     * never matches.
     */
    public boolean matchesChannel(Channel channel) {
        return (channel.shortTitle != null && (channel.shortTitle.equals(title) || channel.shortTitle.equals(shortTitle))) ||
                (channel.title != null && (channel.title.equals(title) || channel.title.equals(shortTitle)));
    }

    public boolean matchesChannel(ChannelOnboard channel) {
        return (channel.shortTitle != null && (channel.shortTitle.equals(title) || channel.shortTitle.equals(shortTitle)) ||
                (channel.title != null && (channel.title.equals(title) || channel.title.equals(shortTitle))));
    }

    /**
     * Requires both conditions, and isFeatured is checked first.
     */
    public boolean matchesFeaturedChannel(Channel channel) {
        return isFeatured() && matchesChannel(channel);
    }

    public boolean matchesFeaturedChannel(ChannelOnboard channel) {
        return isFeatured() && matchesChannel(channel);
    }

    @Override
    public String toString() {
        return title + " sources: " + (sources != null ? sources.toString() : null);
    }
}
