/*
 * Asks the user to upgrade and, on the positive button, opens BillingActivity with the screen name
 * given to newInstance, so billing reports can say where the upgrade began.
 */
package fm.player.premium;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;

public class UpgradeDialogFragment extends DialogFragment {

    private static final String ARG_SOURCE_VIEW = "ARG_SOURCE_VIEW";

    /**
     * The source view is kept in the arguments so it is still there if the dialog is recreated.
     */
    public static UpgradeDialogFragment newInstance(String sourceView) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE_VIEW, sourceView);
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String sourceView = getArguments().getString(ARG_SOURCE_VIEW);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.content(R.string.billing_feature_upgrade_to_gold_message);
        // The cancel button has no callback of its own.
        builder.positiveText(R.string.billing_feature_upgrade).negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                startActivity(BillingActivity.newIntent(getContext(), sourceView));
            }
        });

        return builder.build();
    }
}
