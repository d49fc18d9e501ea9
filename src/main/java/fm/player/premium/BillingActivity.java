/*
 * Sells two yearly subscriptions, gold and platinum, through mBillingProcessor, which calls this
 * activity back through the c.b interface. onCreate builds the processor and hides both plan rows.
 * When onBillingInitialized fires, each plan whose details load is shown with its price, and a
 * plan already owned is uploaded via MembershipUtils if the saved membership does not match it.
 * Purchase results reach the processor through onActivityResult, and onProductPurchased uploads a
 * completed purchase. The upload's outcome returns as a BillingVerification event, and
 * updateActivePlans redraws the rows from the saved membership after init, on resume and on
 * success.
 */
package fm.player.premium;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;

import fm.player.R;
import fm.player.analytics.FA;
import fm.player.data.io.models.Membership;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.BaseActivity;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;

import java.util.UUID;

public class BillingActivity extends BaseActivity implements c.b {

    private static final String TAG = "BillingActivity";
    private static final String ARG_SOURCE_SCREEN = "ARG_SOURCE_SCREEN";

    private c mBillingProcessor;
    private boolean mReadyToPurchase = false;
    /**
     * Screen name received from newIntent, passed along with the screen-open and purchase reports
     * so they record where the user came from.
     */
    private String mSourceView;

    @Bind(R.id.gold_button_container) View mGoldButtonContainer;
    @Bind(R.id.subscribe_gold_plan_yearly) AppCompatButton mSubscribeGoldPlanYearly;
    @Bind(R.id.platinum_active) View mPlatinumActive;
    @Bind(R.id.gold_active) View mGoldActive;

    @Bind(R.id.gold_divider) View mGoldDivider;

    @Bind(R.id.gold_plan_price) TextView mGoldPlanPrice;

    @Bind(R.id.platinum_button_container) View mPlatinumButtonContainer;
    @Bind(R.id.subscribe_platinum_plan_yearly) AppCompatButton mSubscribePlatinumPlanYearly;
    @Bind(R.id.platinum_plan_price) TextView mPlatinumPlanPrice;

    private void log(String text) {
        Alog.addLogMessage(TAG, text);
    }

    /**
     * Callers must start the screen through this method so that ARG_SOURCE_SCREEN is set; started
     * any other way, getStringExtra yields null for mSourceView.
     */
    public static Intent newIntent(Context context, String sourceScreen) {
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra(ARG_SOURCE_SCREEN, sourceScreen);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);
        ButterKnife.bind(this);

        mBillingProcessor = new c(this, BillingConstants.LICENSE_KEY, BillingConstants.MERCHANT_ID, this);

        mSubscribeGoldPlanYearly.setSupportBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gold)));
        mSubscribePlatinumPlanYearly.setSupportBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.platinum)));

        // INVISIBLE rather than GONE keeps the rows' space reserved while details are fetched; a
        // row only appears once onBillingInitialized loads that plan's details.
        mGoldButtonContainer.setVisibility(View.INVISIBLE);
        mPlatinumButtonContainer.setVisibility(View.INVISIBLE);

        mSourceView = getIntent().getStringExtra(ARG_SOURCE_SCREEN);
        Alog.v(TAG, "onCreate: sourceView: " + mSourceView);

        // savedInstanceState is null only on first creation, so a recreation, such as after
        // rotation, does not report the screen as opened a second time.
        if (savedInstanceState == null) {
            FA.billingScreenOpened(this, mSourceView);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that follows an onCreate which stopped before the
        // processor was assigned.
        if (mBillingProcessor != null) {
            mBillingProcessor.b();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Alog.addLogMessage(TAG, "onActivityResult: ");
        // The processor sees the result first; only when its a(...) returns false does the base
        // class get it, so other request codes still reach BaseActivity.
        if (!mBillingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingInitialized() {
        Alog.addLogMessage(TAG, "onBillingInitialized: ");
        mBillingProcessor.d();
        mReadyToPurchase = true;

        boolean platinumSubscribed = false;

        // Platinum is handled before gold so that platinumSubscribed is already known when the
        // gold branch decides whether to upload.
        SkuDetails skuDetails = mBillingProcessor.b(BillingConstants.SUBSCRIPTION_ID_PLATINUM_PLAN_YEARLY);
        if (skuDetails != null) {
            mPlatinumButtonContainer.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("\ndescription: ").append(skuDetails.c);
            sb.append("\nprice text: ").append(skuDetails.h);
            sb.append("\ntitle: ").append(skuDetails.b);
            boolean isSubscribed = mBillingProcessor.a(BillingConstants.SUBSCRIPTION_ID_PLATINUM_PLAN_YEARLY);
            sb.append("\nis subscribed: ").append(isSubscribed);

            // The value logged as price text is inserted into the per-year phrase under the price
            // key.
            mPlatinumPlanPrice.setText(Phrase.from(this, R.string.billing_price_per_year).put("price", skuDetails.h).format());

            if (isSubscribed) {
                log(sb.toString());

                TransactionDetails transaction = mBillingProcessor.c(BillingConstants.SUBSCRIPTION_ID_PLATINUM_PLAN_YEARLY);
                Membership membership = Settings.getInstance(this).getUserMembership();
                // The upload is skipped when the saved membership already names the platinum plan,
                // so reopening this screen does not resend it.
                if (membership == null || !membership.plan.name.equals(BillingConstants.SUBSCRIPTION_ID_PLATINUM_PLAN_YEARLY)) {
                    MembershipUtils.uploadMemberships(this, transaction, true);
                }
                platinumSubscribed = true;
            }
        } else {
            Alog.addLogMessage(TAG, "onBillingInitialized: failed to get detail for platinum plan");
        }

        skuDetails = mBillingProcessor.b(BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY);
        if (skuDetails != null) {
            mGoldButtonContainer.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("\ndescription: ").append(skuDetails.c);
            sb.append("\nprice text: ").append(skuDetails.h);
            sb.append("\ntitle: ").append(skuDetails.b);
            boolean isSubscribed = mBillingProcessor.a(BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY);
            sb.append("\nis subscribed: ").append(isSubscribed);

            mGoldPlanPrice.setText(Phrase.from(this, R.string.billing_price_per_year).put("price", skuDetails.h).format());

            if (isSubscribed) {
                log(sb.toString());

                TransactionDetails transaction = mBillingProcessor.c(BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY);
                Membership membership = Settings.getInstance(this).getUserMembership();
                // && binds tighter than ||, so this uploads when there is no saved membership, or
                // when the saved plan is not gold and platinum was not found owned above. Example:
                // saved plan platinum_plan_yearly, gold owned, platinum owned: the name differs
                // from gold, but platinumSubscribed is true, so no upload.
                if (membership == null || !membership.plan.name.equals(BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY) && !platinumSubscribed) {
                    MembershipUtils.uploadMemberships(this, transaction, true);
                }
            }
        } else {
            Alog.addLogMessage(TAG, "onBillingInitialized: failed to get detail for gold plan");
        }

        // Needed even though onResume also calls it: onResume can run before this callback, and
        // the gold container was just made visible above, so a platinum member would see it again
        // without this second pass.
        updateActivePlans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActivePlans();
    }

    /**
     * Reads the saved membership rather than the processor; the literal names equal the
     * subscription ids in BillingConstants. Platinum hides the gold row, the divider and the
     * platinum button. Gold only swaps its own button for the active marker and leaves the
     * platinum row as it is. Nothing here shows a subscribe button again once it is hidden.
     */
    private void updateActivePlans() {
        Membership membership = Settings.getInstance(this).getUserMembership();
        if (membership != null) {
            if (membership.plan.name.equals("platinum_plan_yearly")) {
                mGoldButtonContainer.setVisibility(View.GONE);
                mPlatinumActive.setVisibility(View.VISIBLE);
                mSubscribePlatinumPlanYearly.setVisibility(View.GONE);
                mGoldDivider.setVisibility(View.GONE);

            } else if (membership.plan.name.equals("gold_plan_yearly")) {
                mGoldActive.setVisibility(View.VISIBLE);
                mSubscribeGoldPlanYearly.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Alog.addLogMessage(TAG, "onBillingError: ");
        log("onBillingError: " + Integer.toString(errorCode));
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Alog.addLogMessage(TAG, "onProductPurchased: ");
        log("membership onProductPurchased: " + productId + " details: " + details.toString());
        // Reported with the source screen before the upload; showWarning true means a failed
        // verification leads to the retry dialog through onEventMainThread.
        FA.subscriptionPurchased(this, mSourceView, productId);
        MembershipUtils.uploadMemberships(getApplicationContext(), details, true);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Alog.addLogMessage(TAG, "onPurchaseHistoryRestored: ");
        log("onPurchaseHistoryRestored");
        // Logging only: lists the ids held in the two collections labelled as owned managed
        // products and owned subscriptions.
        for (String sku : mBillingProcessor.b.d()) {
            Alog.addLogMessage(TAG, "Owned Managed Product: " + sku);
        }
        for (String sku : mBillingProcessor.c_3.d()) {
            Alog.addLogMessage(TAG, "Owned Subscription: " + sku);
        }
    }

    @OnClick(R.id.subscribe_gold_plan_yearly) void subscribeGoldPlanYearly() {
        Alog.addLogMessage(TAG, "subscribeGoldPlanYearly: ");
        // A fresh random UUID string goes with each purchase request; the returned boolean is only
        // logged.
        boolean res = mBillingProcessor.a(this, BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY, UUID.randomUUID().toString());
        log("Purchase success: " + res);
    }

    @OnClick(R.id.subscribe_platinum_plan_yearly) void subscribePlatinumPlanYearly() {
        Alog.addLogMessage(TAG, "subscribePlatinumPlanYearly: ");
        boolean res = mBillingProcessor.a(this, BillingConstants.SUBSCRIPTION_ID_PLATINUM_PLAN_YEARLY, UUID.randomUUID().toString());
        log("Purchase success: " + res);
    }

    @Override
    public void onEventMainThread(Events.BillingVerification event) {
        // Success refreshes the rows, and a user logged in as a tourist also gets a
        // LoginPromptEvent posted. Failure shows the retry dialog with the same transaction
        // details, tagged by name.
        if (event.success) {
            updateActivePlans();

            if (Settings.getInstance(this).isLoggedInAsTourist()) {
                de.greenrobot.event.EventBus.getDefault().post(new Events.LoginPromptEvent());
            }
        } else {
            DialogFragmentUtils.showDialog(BillingVerificationFailedDialogFragment.newInstance(event.details), "BillingVerificationFailedDialogFragment", this);
        }
    }
}
