/*
 * Confirmation dialog that starts the ClearSubscriptions task with the host activity when the user
 * presses OK; Cancel only closes the dialog.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.asynctask.ClearSubscriptions;
import fm.player.ui.themes.ActiveTheme;

public class ClearSuggestionsDialogFragment extends DialogFragment {

    public static ClearSuggestionsDialogFragment newInstance() {
        ClearSuggestionsDialogFragment fragment = new ClearSuggestionsDialogFragment();
        return fragment;
    }

    /********************
     * Lifecycle callbacks *
     ********************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.content(R.string.subscriptions_automatic_dialog_message);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // getActivity() is read when the button is tapped, so the task gets whichever
                // activity hosts the fragment at that moment.
                new ClearSubscriptions(getActivity()).execute();
            }
        });

        // Both action buttons use the theme accent colour so the dialog matches the active theme.
        int accantColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accantColor);
        builder.negativeColor(accantColor);
        builder.i(accantColor);

        return builder.build();
    }
}
