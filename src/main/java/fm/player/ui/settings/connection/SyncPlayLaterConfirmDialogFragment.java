/*
 * Asks the user to confirm opting in to Play Later syncing. Confirming stores the opt-in
 * preference, starts a manual app sync and refreshes the opt-in row of the hosting activity. No
 * callback is set for the cancel button.
 */
package fm.player.ui.settings.connection;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;

public class SyncPlayLaterConfirmDialogFragment extends DialogFragment {

    public SyncPlayLaterConfirmDialogFragment() {
    }

    public static SyncPlayLaterConfirmDialogFragment newInstance() {
        SyncPlayLaterConfirmDialogFragment frag = new SyncPlayLaterConfirmDialogFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getActivity());

        materialDialog.title(R.string.settings_connection_sync_play_later_dialog_title)
                .content(R.string.settings_connection_sync_play_later_dialog_content)
                .positiveText(R.string.play_later_opt_in_button)
                .negativeText(R.string.cancel);


        // The cast requires the host to be ConnectionSettingsActivity; from any other activity,
        // confirming throws ClassCastException after the preference is saved and the sync is
        // requested.
        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {

                // The opt-in is stored first, so the sync and the row refresh both run after it is
                // enabled.
                PrefUtils.setPlayLaterOptInEnabled(getActivity());
                // sync app manual
                ServiceHelper.getInstance(getActivity()).synchronizeAppManual();
                ((ConnectionSettingsActivity)getActivity()).updatePlayLaterOptInRow();

            }
        });


        // Both buttons use the theme's accent color.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        materialDialog.positiveColor(accentColor);
        materialDialog.negativeColor(accentColor);
        materialDialog.i(accentColor);

        return materialDialog.build();
    }
}
