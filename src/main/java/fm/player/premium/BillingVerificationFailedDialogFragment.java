/*
 * Offers a retry when uploading a purchase returned no membership. The transaction details travel
 * in the fragment arguments as a Parcelable, so they survive recreation of the dialog. The
 * positive button re-runs MembershipUtils.uploadMemberships with them, and its result comes back
 * as another BillingVerification event. The callback registered through c(...) opens
 * ReportProblemActivity filled with a support template.
 */
package fm.player.premium;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.TransactionDetails;

import fm.player.R;
import fm.player.ui.settings.about.ReportProblemActivity;

public class BillingVerificationFailedDialogFragment extends DialogFragment {
    private static final String TAG = "BillingVerificationFail";

    private static final String ARG_TRANSACTION_DETAILS = "ARG_TRANSACTION_DETAILS";

    /**
     * Use this instead of the constructor: a fragment built without these arguments gets null from
     * getArguments() in onCreateDialog and fails there.
     */
    public static BillingVerificationFailedDialogFragment newInstance(TransactionDetails details) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRANSACTION_DETAILS, details);
        BillingVerificationFailedDialogFragment fragment = new BillingVerificationFailedDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.billing_verify_payment_error_title);
        builder.content(R.string.billing_verify_payment_error_message);
        builder.positiveText(R.string.billing_verify_payment_verify);
        builder.f(R.string.contact_support);

        final TransactionDetails details = getArguments().getParcelable(ARG_TRANSACTION_DETAILS);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // showWarning true means a second failure posts a new failed event, which
                // BillingActivity answers by showing this dialog again.
                MembershipUtils.uploadMemberships(getContext(), details, true);
            }
        });

        builder.c(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                startActivity(ReportProblemActivity.newIntent(getContext(), getString(R.string.billing_verify_payment_verify_support_template)));
            }
        });

        return builder.build();
    }
}
