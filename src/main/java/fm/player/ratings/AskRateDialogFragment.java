/*
 * Shows the rating prompt and records the user's answer. A factory stores where the prompt came
 * from in the arguments. onCreateDialog inflates the layout, binds the views and creates the
 * AskRate.AskRateVariant that every handler uses for analytics. Yes opens the store listing and,
 * like already rated, calls closeRate with a one-year delay that AskRate.canAskRate later reads.
 * No swaps the rate view for a follow-up view offering help, support or cancel.
 */
package fm.player.ratings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.FA;
import fm.player.analytics.GAUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.ui.settings.about.FaqHelpActivity;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.PrefUtils;

public class AskRateDialogFragment extends DialogFragment {

    /**
     * onCreateDialog reads this key, and a missing value becomes "unknown".
     */
    private static final String ARG_STARTED_FROM = "ARG_STARTED_FROM";
    private static final String ARG_STYLE = "ARG_STYLE";

    private static final String TAG = "AskRateDialogFragment";

    @Bind(R.id.rate_container)
    View mRateContainer;
    @Bind(R.id.logo)
    ImageView mLogo;
    @Bind(R.id.rate_yes)
    View mRateYes;
    @Bind(R.id.rate_yes_star)
    View mRateYesStar;
    @Bind(R.id.rate_yes_text)
    TextView mRateYesText;
    @Bind(R.id.rate_no)
    TextView mRateNo;
    @Bind(R.id.rate_already_rated)
    TextView mRateAlreadyRated;
    @Bind(R.id.rate_already_rated_divider)
    View mRateAlreadyRatedDivider;
    @Bind(R.id.rate_no_follow_up_container)
    View mFollowUpContainer;
    @Bind(R.id.custom_buttons_divider)
    View mCustomButtonsDivider;
    @Bind(R.id.custom_buttons_container)
    View mCustomButtonsContainer;
    @Bind(R.id.standard_buttons_container)
    View mStandardButtonsContainer;


    /**
     * AskRate.showDialog maps these values to factories.
     */
    public static final int VARIANT_AFTER_PLAY = 0;

    public static final int VARIANT_AFTER_SUBSCRIPTION = 1;

    public static final int VARIANT_AFTER_APP_OPENED = 2;

    /**
     * Created in onCreateDialog. Every click handler and onCancel read it, so none of them may run
     * before that.
     */
    private AskRate.AskRateVariant mAskRate;

    /**
     * The factories differ only in the started-from label, e.g. this one gives "experimental" and
     * the after-play one "after play".
     */
    public static AskRateDialogFragment newInstanceTest() {
        AskRateDialogFragment f = new AskRateDialogFragment();
        Bundle b = new Bundle();
        b.putString(ARG_STARTED_FROM, "experimental");
        f.setArguments(b);
        return f;
    }

    public static AskRateDialogFragment newInstanceVariantAfterPlay() {
        AskRateDialogFragment f = new AskRateDialogFragment();
        Bundle b = new Bundle();
        b.putString(ARG_STARTED_FROM, "after play");
        f.setArguments(b);
        return f;
    }

    public static AskRateDialogFragment newInstanceVariantAfterSubscription() {
        AskRateDialogFragment f = new AskRateDialogFragment();
        Bundle b = new Bundle();
        b.putString(ARG_STARTED_FROM, "after subscription");
        f.setArguments(b);
        return f;
    }

    public static AskRateDialogFragment newInstanceVariantAfterAppOpened() {
        AskRateDialogFragment f = new AskRateDialogFragment();
        Bundle b = new Bundle();
        b.putString(ARG_STARTED_FROM, "on startup");
        f.setArguments(b);
        return f;
    }

    /**
     * Tries the Play Store app URI first and falls back to the store web page when no activity
     * handles it. Either way the prompt is then closed with the one-year delay.
     */
    public static void openRate(final Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fm.player"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Alog.v("AskRate", "No Play Store installed on device");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=fm.player"));
            context.startActivity(intent);
        }

        closeRate(context, true);
    }

    /**
     * With setNextReviewAfter, stores now plus 31,536,000 s (365 days) in epoch seconds, both
     * locally and on the server, e.g. now 1,000,000 gives 32,536,000. The local value is what
     * stops AskRate.canAskRate from prompting. The asked-at time is saved in milliseconds whatever
     * the flag.
     */
    private static void closeRate(final Context context, boolean setNextReviewAfter) {
        SharedPreferences sp = App.getSharedPreferences(context);

        if (setNextReviewAfter) {
            // Set delay to next rate dialog
            final long nextReviewAfter = (System.currentTimeMillis() / 1000) + (365*24*60*60);
            sp.edit().putLong("PREF_APP_RATED_NEXT_REVIEW_AFTER", nextReviewAfter).apply();

            // The API call blocks, so it runs on its own thread. The local preference is already
            // written whatever the call's outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new PlayerFmApiImpl(context).updateNextAndroidReviewAfter(nextReviewAfter);
                }
            }).start();
        }

        // Remember when we last asked
        PrefUtils.setAskRateAskedAt(context, System.currentTimeMillis());
    }

    /**
     * Follow-up handlers only log and dismiss, because rateNo already called closeRate before the
     * follow-up view appeared.
     */
    @OnClick(R.id.rate_no_follow_up_cancel)
    void followUpCancel() {
        FA.askRateFollowUpDismiss(getActivity(),
                mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        dismiss();
    }

    @OnClick(R.id.rate_no_follow_up_help)
    void followUpHelp() {
        FA.askRateFollowUpHelp(getActivity(),
                mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        FaqHelpActivity.start(getContext());
        dismiss();
    }

    @OnClick(R.id.rate_no_follow_up_support)
    void followUpSupport() {
        FA.askRateFollowUpSupport(getActivity(),
                mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        startActivity(ReportProblemActivity.newIntent(getContext()));
        dismiss();
    }

    /**
     * Sets no long delay. The event logged depends on whether the follow-up view was showing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        closeRate(getActivity(), false);

        if (mFollowUpContainer.getVisibility() == View.VISIBLE) {
            FA.askRateFollowUpDismiss(getActivity()
                    , mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        } else {
            // Analytics
            FA.askRateDismiss(getActivity(),
                    mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
            GAUtils.sendEvent(getActivity(), mAskRate.getAnalyticsCategory(), AnalyticsConstants.ACTION_RATE_CANCEL, AnalyticsConstants.ACTION_RATE_CANCEL);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mAskRate is built first because the handlers and onCancel depend on it.
        String startedFrom = getArguments().getString(ARG_STARTED_FROM, "unknown");
        mAskRate = new AskRate.AskRateVariant(getContext(), startedFrom);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        final View v;

        v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate_v1, null);

        // Fills the @Bind fields and attaches the @OnClick handlers. The field accesses below need
        // it.
        ButterKnife.bind(this, v);

        // Show logo
        mLogo.setVisibility(View.VISIBLE);

        builder.cancelable(false).g();

        mRateYesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mRateNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Only the custom yes/no pair stays visible. The already-rated button and its divider, the
        // star and the standard button row are hidden.
        mRateAlreadyRated.setVisibility(View.GONE);
        mRateAlreadyRatedDivider.setVisibility(View.GONE);

        mRateYesText.setText(R.string.rate_yes);
        mRateNo.setText(R.string.rate_no);


        mRateYesStar.setVisibility(View.GONE);
        mStandardButtonsContainer.setVisibility(View.GONE);

        // The style is fixed to v9 before any handler can log it.
        mAskRate.setStyle("v9");

        builder.customView(v, false);

        Dialog dialog = builder.build();

        // Back from the follow up views returns to the rate views
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                Alog.v(TAG, "onKey: keycode: " + keyCode + " isTracking: " + event.isTracking()
                        + " !iscanceled "  + !event.isCanceled() + " action: " + event.getAction());

                // Acts on the release of an uncancelled back press and returns true, so back never
                // closes the dialog. In the follow-up view it returns to the rate view; otherwise
                // it does nothing.
                if ((keyCode ==  KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)
                        && !event.isCanceled()) {
                    Alog.v(TAG, "onKey: KEYCODE_BACK");
                    if (mFollowUpContainer.getVisibility() == View.VISIBLE) {
                        mRateContainer.setVisibility(View.VISIBLE);
                        mFollowUpContainer.setVisibility(View.GONE);
                    }

                    return true;
                }

                return false;
            }
        });

        return dialog;
    }

    /**
     * Treated like rating: the one-year delay is set.
     */
    @OnClick(R.id.rate_already_rated)
    void rateAlready() {
        closeRate(getActivity(), true);

        // Analytics
        FA.askRateAlreadyRated(getActivity(),
                mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        GAUtils.sendEvent(getActivity(), mAskRate.getAnalyticsCategory(), "Already rated", "Already rated");

        // Dismiss the dialog
        dismiss();
    }

    /**
     * Bound to both no buttons. It records only the asked-at time, with no next-review delay, and
     * keeps the dialog open on the follow-up view.
     */
    @OnClick({R.id.rate_no_standard, R.id.rate_no})
    void rateNo() {
        closeRate(getActivity(), false);

        // Analytics
        FA.askRateNo(getActivity(),
                mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        GAUtils.sendEvent(getActivity(), mAskRate.getAnalyticsCategory(), "Rate us!", "No, thanks");

        // Open follow up views
        mRateContainer.setVisibility(View.GONE);
        mFollowUpContainer.setVisibility(View.VISIBLE);
    }

    /**
     * openRate already calls closeRate with the delay, so this handler only logs and dismisses.
     */
    @OnClick({R.id.rate_yes_standard, R.id.rate_yes})
    void rateYes() {
        openRate(getActivity());

        // Analytics
        FA.askRateYes(getActivity(),
                mAskRate.getStyle(), mAskRate.getStartedFrom(), mAskRate.getAskedCount());
        GAUtils.sendEvent(getActivity(), mAskRate.getAnalyticsCategory(), "Rate us!", mAskRate.getAnalyticsCategory());

        // Dismiss the dialog
        dismiss();
    }
}
