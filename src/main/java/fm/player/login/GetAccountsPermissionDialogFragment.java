/*
 * Shows a one-button dialog with the login_autofill_email_permission_description text, and asks
 * for the account permission through PermissionUtil only when the user taps OK; the fragment keeps
 * no arguments or state.
 */
package fm.player.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.themes.ActiveTheme;

public class GetAccountsPermissionDialogFragment extends DialogFragment {

    public static GetAccountsPermissionDialogFragment newInstance() {
        GetAccountsPermissionDialogFragment instance = new GetAccountsPermissionDialogFragment();
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder
                .content(R.string.login_autofill_email_permission_description)
                .positiveText(R.string.ok).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The request runs against the host activity, and closing the dialog any other way
                // never triggers it.
                PermissionUtil.requestGetAccountPermission(getActivity());
            }

        });
        // The accent color is read from the current theme each time the dialog is built, so a
        // theme change shows only in a newly built dialog.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);
        MaterialDialog dialog = builder.build();
        return dialog;
    }

}
