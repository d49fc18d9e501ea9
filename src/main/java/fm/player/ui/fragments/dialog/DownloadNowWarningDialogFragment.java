/*
 * Two-step dialog shown before a manual download. mIsPlayLaterMessage records which step is on
 * screen. It starts from the arguments or the saved state, and is forced false when the stored
 * "show info" preference is off. Both steps share a single content view, so moving from the Play
 * Later step to the mobile-data step edits the title, message, buttons and checkbox in place
 * instead of building a new dialog. Each step also writes its choices back to PrefUtils.
 * onSaveInstanceState keeps the current step across recreation.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

/**
 * Dialog shown before a manual download: first optionally suggests adding the episode
 * to Play Later, then warns about downloading over mobile data.
 */
public class DownloadNowWarningDialogFragment extends DialogFragment {

    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";

    private static final String ARG_PLAY_LATER_MESSAGE = "ARG_PLAY_LATER_MESSAGE";

    /**
     * True while the Play Later step is showing. The click handlers set it to false when the user
     * leaves that step, and it is saved in onSaveInstanceState.
     */
    private boolean mIsPlayLaterMessage = true;

    private String mSeriesId;
    private String mEpisodeId;

    public static DownloadNowWarningDialogFragment newInstance(String episodeId, String seriesId, boolean downloadNowWarningSettings) {
        Bundle args = new Bundle();

        args.putString(ARG_EPISODE_ID, episodeId);
        args.putString(ARG_SERIES_ID, seriesId);
        // Stores the inverse of the flag, so passing true for downloadNowWarningSettings starts
        // directly at the mobile-data warning step.
        args.putBoolean(ARG_PLAY_LATER_MESSAGE, !downloadNowWarningSettings);

        DownloadNowWarningDialogFragment fragment = new DownloadNowWarningDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments, so a recreated dialog resumes at the
            // step the user had reached.
            mIsPlayLaterMessage = savedInstanceState.getBoolean(ARG_PLAY_LATER_MESSAGE, true);
        } else {
            mIsPlayLaterMessage = getArguments().getBoolean(ARG_PLAY_LATER_MESSAGE, true);
        }
        // Example: the arguments say true, but isShowDownloadNowInfo returns false, so the flag
        // becomes false and only the warning step is shown.
        mIsPlayLaterMessage = mIsPlayLaterMessage && PrefUtils.isShowDownloadNowInfo(getContext());

        mEpisodeId = getArguments().getString(ARG_EPISODE_ID);
        mSeriesId = getArguments().getString(ARG_SERIES_ID);


    }

    @Override
    public Dialog onCreateDialog(final Bundle state) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.h();

        // Dont show this again checkbox
        final View dgView = View.inflate(getContext(), R.layout.dialog_dont_show_again, null);
        final CheckBox checkBox = (CheckBox) dgView.findViewById(R.id.dont_show_again);

        // A single content layout serves both steps, so the click handlers can change messageTv
        // and dgView in place.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.md_dialog_layout, null);

        final TextView messageTv = ((TextView)contentView.findViewById(R.id.message));

        FrameLayout content = ((FrameLayout)contentView.findViewById(R.id.content));
        // The "don't show again" checkbox lives inside the content frame. It is hidden during the
        // Play Later step and shown during the warning step.
        content.addView(dgView);

        if (mIsPlayLaterMessage) {
            builder.title(R.string.download_now_play_later_title);
            messageTv.setText(R.string.download_now_play_later_description);
            builder.positiveText(R.string.download_now_play_later_add_to_play_later);
            builder.negativeText(R.string.download_now_play_later_download);
            builder.e();
            dgView.setVisibility(View.GONE);
        } else {
            builder.title(R.string.download_now_warning_mobile_data_title);
            if (DeviceAndNetworkUtils.isOnMobile(getContext())) {
                messageTv.setText(R.string.download_now_warning_mobile_data_description_on_mobile_data);
            } else {
                messageTv.setText(R.string.download_now_warning_mobile_data_description_not_mobile);
            }
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            dgView.setVisibility(View.VISIBLE);
        }

        builder.customView(contentView, true);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // On the Play Later step, positive adds the episode to Play Later, turns off the
                // info preference, and closes without downloading.
                if (mIsPlayLaterMessage) {
                    mIsPlayLaterMessage = false;
                    EpisodeUtils.addPlayLater(getContext(), mEpisodeId, "Download now warning", mSeriesId);
                     PrefUtils.setShowDownloadNowInfo(getContext(), false);
                } else {
                    // On the warning step, positive queues the download. A ticked checkbox stores
                    // false for the warning preference, so the warning will not be shown again.
                    EpisodeUtils.addManualDownloadAfterWarning(getContext(), mEpisodeId, "Download now warning", mSeriesId);
                    boolean showDownloadNowWarning = !checkBox.isChecked();
                    PrefUtils.setShowDownloadNowWarning(getContext(), showDownloadNowWarning);
                }
                dismiss();
            }
        });

        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Handler passed to b: on the Play Later step it stays open and switches to the
                // warning step, matching the setup in onCreateDialog's else branch, and turns off
                // the info preference. On the warning step it just closes, with no download.
                if (mIsPlayLaterMessage) {
                    mIsPlayLaterMessage = false;
                    dialog.setTitle(R.string.download_now_warning_mobile_data_title);
                    if (DeviceAndNetworkUtils.isOnMobile(getContext())) {
                        messageTv.setText(R.string.download_now_warning_mobile_data_description_on_mobile_data);
                    } else {
                        messageTv.setText(R.string.download_now_warning_mobile_data_description_not_mobile);
                    }
                    dialog.getActionButton(DialogAction.POSITIVE).setText(R.string.ok);
                    dialog.getActionButton(DialogAction.NEGATIVE).setText(R.string.cancel);
                    // Re-applies the accent colour to the negative label together with its new
                    // text.
                    dialog.getActionButton(DialogAction.NEGATIVE).setTextColor(ActiveTheme.getAccentColor(getContext()));
                    dgView.setVisibility(View.VISIBLE);
                     PrefUtils.setShowDownloadNowInfo(getContext(), false);
                } else {
                    dismiss();
                }

            }
        });

        int accantColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accantColor);
        builder.negativeColor(accantColor);
        builder.i(accantColor);

        return builder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current step so onCreate can restore it instead of the argument value.
        outState.putBoolean(ARG_PLAY_LATER_MESSAGE, mIsPlayLaterMessage);
        super.onSaveInstanceState(outState);
    }

}
