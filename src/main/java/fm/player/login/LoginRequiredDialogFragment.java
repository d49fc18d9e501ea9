/*
 * Cancelable dialog that tells the user a login is needed, using a message the caller picks.
 * newInstance stores the message resource id and a triggerBy label in the arguments, and
 * onCreateDialog reads them back. The login button records triggerBy through
 * AnalyticsUtils.openLoginPage and then opens LoginActivity. The cancel button and other ways of
 * closing the dialog have no callback here.
 */
package fm.player.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.ui.themes.ActiveTheme;

public class LoginRequiredDialogFragment  extends DialogFragment {

    /**
     * messageTextResId is passed straight to content(), so it must be a string resource id. Both
     * values go through the Bundle so they survive recreation of the fragment.
     */
    public static LoginRequiredDialogFragment newInstance(int messageTextResId, String triggerBy) {
        LoginRequiredDialogFragment instance = new LoginRequiredDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("messageTextResId", messageTextResId);
        bundle.putString("triggerBy", triggerBy);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so that the anonymous callback below can capture them.
        final int messageTextResId = getArguments().getInt("messageTextResId");
        final String triggerBy = getArguments().getString("triggerBy");

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder
                .content(messageTextResId)
                .cancelable(true)
                .positiveText(R.string.login_required_dialog_login)
                .negativeText(R.string.login_required_dialog_cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The analytics call comes before startActivity, so the trigger is
                        // recorded even if the launch then throws.
                        AnalyticsUtils.openLoginPage(getActivity(), triggerBy);

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                });

        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        MaterialDialog dialog = builder.build();
        return dialog;
    }

}
