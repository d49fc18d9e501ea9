/*
 * Confirmation dialog that tells a LoginUtils.LoginTask whether the user went ahead with the login
 * or backed out. The positive button sets mLoginConfirmed and calls setLoginConfirmed. The
 * negative button, a cancel, or a dismissal without confirmation calls setLoginCanceled.
 * setLoginTask has to be called before the dialog is shown; without a task every path does nothing
 * to the login.
 */
package fm.player.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;

public class LoginAnotherAccountWarningDialog extends DialogFragment {

    /**
     * Held only in memory and not in the arguments Bundle, so a fragment recreated by the system
     * has no task to notify.
     */
    LoginUtils.LoginTask mLoginTask;

    /**
     * Set only by the positive button; onDismiss reads it so that a confirmed login is not
     * cancelled when the dialog closes.
     */
    private boolean mLoginConfirmed;

    public void setLoginTask(LoginUtils.LoginTask loginTask) {
        mLoginTask = loginTask;
    }

    /**
     * Null-safe so the dialog can close even when no task was attached.
     */
    private void cancelLogin() {
        if (mLoginTask != null) {
            mLoginTask.setLoginCanceled();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelLogin();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whichever button or path closed the dialog, so cancelLogin is
        // reached here as well unless the login was confirmed.
        super.onDismiss(dialog);
        if (!mLoginConfirmed) {
            cancelLogin();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder
                .title(R.string.login_existing_account_warning_title)
                .content(R.string.login_existing_account_warning_desc)
                .positiveText(R.string.login_existing_account_warning_action_continue)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        cancelLogin();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Set before the task is told, so that any dismissal that follows skips
                        // cancelLogin.
                        mLoginConfirmed = true;
                        if (mLoginTask != null) {
                            mLoginTask.setLoginConfirmed();
                        }
                    }
                });

        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        MaterialDialog dialog = builder.build();
        return dialog;
    }

}
