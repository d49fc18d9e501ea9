/*
 * Tells special channels apart by comparing a channel id, given either as a Channel or as a raw
 * string, with per-user channel ids read from Settings on each call, or with the fixed
 * all-subscriptions id. Each check returns false for a null id instead of comparing it. The
 * Channel overloads read channel.id directly, so they require a non-null Channel.
 */
package fm.player.data.common;

import android.content.Context;

import fm.player.data.io.models.Channel;
import fm.player.data.settings.Settings;

public class ChannelUtils {


    public static boolean isBookmarksChannel(Channel channel, Context context) {
        if (channel.id != null && channel.id.equals(Settings.getInstance(context).getUserBookmarksChannelId())) {
            return true;
        }
        return false;
    }

    public static boolean isBookmarksChannel(String channelId, Context context) {
        if (channelId != null && channelId.equals(Settings.getInstance(context).getUserBookmarksChannelId())) {
            return true;
        }
        return false;
    }

    public static boolean isPlaysChannel(Channel channel, Context context) {
        if (channel.id != null && channel.id.equals(Settings.getInstance(context).getUserPlaysChannelId())) {
            return true;
        }
        return false;
    }

    public static boolean isPlayLaterChannel(Channel channel, Context context) {
        if (channel.id != null && channel.id.equals(Settings.getInstance(context).getUserPlayLaterChannelId())) {
            return true;
        }
        return false;
    }

    public static boolean isPlayLaterChannel(String channelId, Context context) {
        if (channelId != null && channelId.equals(Settings.getInstance(context).getUserPlayLaterChannelId())) {
            return true;
        }
        return false;
    }

    /**
     * Compares against a fixed constant rather than a per-user setting, so no Context is needed.
     */
    public static boolean isAllChannel(Channel channel) {
        if (channel.id != null && channel.id.equals(ChannelConstants.SUBSCRIPTIONS_ALL_ID)) {
            return true;
        }
        return false;
    }
    /**
     * "General" here means the user's prime channel id from Settings.
     */
    public static boolean isGeneralChannel(Channel channel, Context context) {
        if (channel.id != null && channel.id.equals(Settings.getInstance(context).getUserPrimeChannelId())) {
            return true;
        }
        return false;
    }


}
