/*
 * Asks the user whether to turn on notifications for new episodes. OK sets the new-episodes
 * default in Settings, saves it, and enables series notifications for all subscriptions through
 * SeriesNotificationsIntentService. The OK path, cancelling, and the second button callback all
 * record in PrefUtils that the dialog has been shown. Only the OK path changes notification
 * settings.
 */
package fm.player.ui.settings.notifications;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.services.SeriesNotificationsIntentService;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

public class NewEpisodeNotificationDialogFragment extends DialogFragment {
    private static final String TAG = "NewEpisodeNotificationD";


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Android calls onCancel when the dialog is cancelled (for example with back or an outside
        // tap), so that exit also counts as shown.
        Alog.v(TAG, "onCancel: ");

        PrefUtils.setNewEpisodesNotificationsDialogDisplayed(getContext(), true);
    }

    public static NewEpisodeNotificationDialogFragment newInstance() {
        // The arguments Bundle stays empty because the dialog needs no parameters.
        Bundle args = new Bundle();

        NewEpisodeNotificationDialogFragment fragment = new NewEpisodeNotificationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());

        builder.title(R.string.new_episodes_notifications_dialog_title);
        builder.content(R.string.new_episodes_notifications_dialog_message);

        builder.positiveText(R.string.ok).negativeText(R.string.cancel);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Alog.v(TAG, "onClick: ");
                Settings.getInstance(getContext()).notifications().setNewEpisodesNotificationsDefault(true);
                // Saving right after setting the default stores the change before the service
                // runs.
                Settings.getInstance(getContext()).save();

                // Passing true turns notifications on for every subscribed series, matching the
                // new default.
                SeriesNotificationsIntentService.setSeriesNotificationsForAllSubscribed(getContext(), true);

                PrefUtils.setNewEpisodesNotificationsDialogDisplayed(getContext(), true);
            }
        });


        builder.b(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Alog.v(TAG, "onClick: ");
                // Records the dialog as shown while leaving notification settings unchanged.
                PrefUtils.setNewEpisodesNotificationsDialogDisplayed(getContext(), true);
            }
        });

        // The theme accent colour is used for both buttons so the dialog matches the active theme.
        int activeThemeAccentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(activeThemeAccentColor)
                .negativeColor(activeThemeAccentColor)
                .i(activeThemeAccentColor);

        return builder.build();
    }
}
