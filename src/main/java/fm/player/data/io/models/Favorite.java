/*
 * Wraps a Channel as a favourite, where the same channel under two filter languages counts as two
 * distinct favourites.
 */
package fm.player.data.io.models;

public class Favorite {

    public Channel channel;

    public Favorite() {
    }

    public Favorite(Channel channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object obj) {
        // Languages match when both are null or equal, and the channels must also be equal by
        // Channel.equals.
        boolean sameLanguage = (channel.language() == null && ((Favorite) obj).channel.language() == null)
                || (channel.language() != null && channel.language().equals(((Favorite) obj).channel.language()));
        boolean sameChannel = channel.equals(((Favorite) obj).channel);

        return sameLanguage && sameChannel;
    }

    @Override
    public int hashCode() {
        int code = 0;
        if (channel.language() != null) {
            code = channel.filter.language.hashCode();
        }
        // Adds the channel hash to the language hash, or to 0 when there is no language.
        code += channel.hashCode();
        return code;
    }

    public boolean isSameChannel(Favorite favorite) {
        return channel.equals(favorite.channel);
    }
}
