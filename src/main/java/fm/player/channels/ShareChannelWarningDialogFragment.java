/*
 * Asks the user to make a private channel public before sharing it. The message depends on whether
 * the channel is a subscription category or a playlist. Confirming checks connectivity, starts an
 * UpdateChannelTask with true in the position that ChannelEditDialogFragment leaves null, and then
 * calls ChannelUtils.share with isPublic true. Cancel has no callback of its own here.
 */
package fm.player.channels;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.DeviceAndNetworkUtils;

public class ShareChannelWarningDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ID = "ARG_ID";
    private static final String ARG_SLUG = "ARG_SLUG";
    private static final String ARG_CHANNEL_TYPE = "ARG_CHANNEL_TYPE";

    /**
     * Only the values needed to rebuild the dialog and repeat the share are stored, and the
     * arguments keep them across fragment recreation.
     */
    public static ShareChannelWarningDialogFragment newInstance(String channelId, String channelSlug, String title, String chanelType) {
        Bundle args = new Bundle();
        args.putString(ARG_ID, channelId);
        args.putString(ARG_SLUG, channelSlug);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CHANNEL_TYPE, chanelType);
        ShareChannelWarningDialogFragment fragment = new ShareChannelWarningDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ShareChannelWarningDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String channelType =  getArguments().getString(ARG_CHANNEL_TYPE);
        final String channelSlug = getArguments().getString(ARG_SLUG);
        final String channelId = getArguments().getString(ARG_ID);
        final String channelTitle = getArguments().getString(ARG_TITLE);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());

        // Other channel types get no content text, leaving only the two buttons.
        if ("subscription".equals(channelType)) {
            builder.content(R.string.channel_settings_share_category);
        } else if ("playlist".equals(channelType)) {
            builder.content(R.string.channel_settings_share_playlist);
        }

        builder.positiveText(R.string.channel_settings_make_public);
        builder.negativeText(R.string.cancel);

        int themeColor = ActiveTheme.getAccentColor(getContext());
        int themedBodyText2Color = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color);
        // The confirm button uses the theme accent while cancel uses the themed body text color,
        // so the make-public action stands out.
        builder.positiveColor(themeColor).negativeColor(themedBodyText2Color);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // When offline the click returns early, so neither the update nor the share
                // happens.
                if (!DeviceAndNetworkUtils.isOnlineShowToast(getContext())) {
                    return;
                }

                // make the channel public, then share it
                new UpdateChannelTask(getActivity(), null, false, channelId, null, null, null, true, null, channelType).execute();
                // The share runs right after the update task is started, not after it completes;
                // the task gets null for title, short title and description, and this dialog
                // registers no listener for its result.
                ChannelUtils.share(getActivity(), channelId, channelSlug, channelTitle, channelType, true);
            }
        });

        MaterialDialog dialog = builder.build();
        return dialog;
    }
}
