/*
 * Shares a channel. A public channel is shared at once as a link built from a fixed base address,
 * the user name from Settings and the channel slug, joined by slashes. A private channel first
 * opens ShareChannelWarningDialogFragment, whose confirm button calls back into this method with
 * isPublic set to true.
 */
package fm.player.channels;

import android.support.v4.app.FragmentActivity;

import fm.player.data.settings.Settings;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.utils.ShareUtils;

public class ChannelUtils {

    public static void share(FragmentActivity activity, String channelId, String channelSlug, String title, String channelType, boolean isPublic) {

        if (isPublic) {
            String shareUrl = "https://podcasts.example/" + Settings.getInstance(activity).getUserName() + "/" + channelSlug;
            ShareUtils.share(activity, shareUrl, title);

        } else {
            ShareChannelWarningDialogFragment dialog = ShareChannelWarningDialogFragment.newInstance(channelId, channelSlug, title, channelType);
            DialogFragmentUtils.showDialog(dialog, "ShareChannelWarningDialogFragment", activity);
        }
    }

}
