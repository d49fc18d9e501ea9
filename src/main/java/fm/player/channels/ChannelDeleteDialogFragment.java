/*
 * Asks the user to confirm deleting a channel or playlist, whose id, type and counts travel in the
 * fragment arguments so they are restored when the fragment is re-created. The dialog picks its
 * title from the type, adds a warning message with an inline icon only when a subscription channel
 * still holds subscriptions or a playlist still holds episodes, and on confirm starts a
 * DeleteChannelTask. The task reports back through mDeleteListener, which closes the hosting
 * activity on success and shows a toast on error.
 */
package fm.player.channels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.ImageSpan;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.StringUtils;

public class ChannelDeleteDialogFragment extends DialogFragment {

    private static final String TAG = "ChannelDeleteDialogFrag";
    private static final String CHANNEL_ID = "CHANNEL_ID";
    private static final String CHANNEL_TYPE = "CHANNEL_TYPE";
    private static final String CHANNEL_SUBSCRIPTIONS_COUNT = "CHANNEL_SUBSCRIPTIONS_COUNT";
    private static final String CHANNEL_EPISODES_COUNT = "CHANNEL_EPISODES_COUNT";
    private String mChannelId;
    private String mChannelType;
    private int mSubscriptionsCount;
    private int mEpisodesCount;

    public static ChannelDeleteDialogFragment newInstance(String channelId, String channelType, int subscriptionsCount, int episodesCount) {
        Bundle args = new Bundle();
        args.putString(CHANNEL_ID, channelId);
        args.putString(CHANNEL_TYPE, channelType);
        args.putInt(CHANNEL_SUBSCRIPTIONS_COUNT, subscriptionsCount);
        args.putInt(CHANNEL_EPISODES_COUNT, episodesCount);
        ChannelDeleteDialogFragment fragment = new ChannelDeleteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments without a null check, so the fragment must be created through
        // newInstance.
        mChannelId = getArguments().getString(CHANNEL_ID);
        mChannelType = getArguments().getString(CHANNEL_TYPE);
        mSubscriptionsCount = getArguments().getInt(CHANNEL_SUBSCRIPTIONS_COUNT);
        mEpisodesCount = getArguments().getInt(CHANNEL_EPISODES_COUNT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        // Both "playlist" and "file_system_playlist" get the playlist title; any other type,
        // including null, gets the channel title.
        builder.title(("playlist".equals(mChannelType) || "file_system_playlist".equals(mChannelType))
                ? R.string.playlist_delete_title : R.string.channel_delete_title);

        // Check if the channel is not empty
        if ("subscription".equals(mChannelType) && mSubscriptionsCount > 0) {
            // display warning sign, colored with the warning color
            Bitmap warningIcon = ImageUtils.drawableToBitmap(
                    ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_warning_white_top, getResources().getColor(R.color.settings_option_warning_icon)));

            // The tinted warning bitmap is scaled to a 24dp square before being placed in the
            // text.
            float btnDim = UiUtils.dpToPx(getContext(), 24);
            warningIcon = Bitmap.createScaledBitmap(warningIcon, (int)btnDim, (int)btnDim, false);

            // The icon is attached as an ImageSpan through the "[token-icon]" token in the message
            // string.
            builder.content(StringUtils.setSpanBetweenTokens(getResources().getString(R.string.channel_delete_message),
                    "[token-icon]",
                    new ImageSpan(getContext(), warningIcon)));
        } else if ("playlist".equals(mChannelType) && mEpisodesCount > 0) {
            // A "file_system_playlist", an empty subscription channel or an empty playlist gets no
            // message at all, only the title and buttons.
            Bitmap warningIcon = ImageUtils.drawableToBitmap(
                    ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_warning_white_top, getResources().getColor(R.color.settings_option_warning_icon)));

            float btnDim = UiUtils.dpToPx(getContext(), 24);
            warningIcon = Bitmap.createScaledBitmap(warningIcon, (int)btnDim, (int)btnDim, false);

            builder.content(StringUtils.setSpanBetweenTokens(getResources().getString(R.string.playlist_delete_message),
                    "[token-icon]",
                    new ImageSpan(getContext(), warningIcon)));
        }

        builder.positiveText(R.string.delete).negativeText(R.string.cancel);
        builder.h();
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Deletion runs in DeleteChannelTask, which reports its outcome to
                        // mDeleteListener.
                        DeleteChannelTask deleteChannelTask = new DeleteChannelTask(getContext(), getActivity(), mChannelId, mChannelType, true, mDeleteListener);
                        deleteChannelTask.execute();
                    }
                })
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        dismiss();
                    }
                })
                .a(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismiss();
                    }
                });

        // The positive and negative buttons both use the theme's accent color.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor)
                .negativeColor(accentColor)
                .i(accentColor);
        return builder.build();
    }

    /**
     * As a field initializer this is set when the fragment is constructed, so it is non-null by
     * the time the delete button can be pressed, even though it is declared after onCreateDialog.
     */
    private DeleteChannelTask.Listener mDeleteListener = new DeleteChannelTask.Listener() {

        @Override
        public void onFinished() {
            // Only logs; success and error are handled in the other two callbacks.
            Alog.v(TAG, "onFinished: ");
        }

        @Override
        public void onSuccess() {
            Alog.v(TAG, "onSuccess: ");
            // close the calling activity as the channel is gone
            getActivity().finish();
            dismiss();
        }

        @Override
        public void onError(int errorMessageId) {
            Alog.v(TAG, "onError: ");
            // Shows a generic error text; this handler does not dismiss the dialog or finish the
            // activity.
            App.getApp().showToast(getContext().getResources().getString(R.string.common_error));
        }
    };
}
