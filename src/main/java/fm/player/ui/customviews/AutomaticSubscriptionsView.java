/*
 * Shows an info card with two sections, one about keeping automatic subscriptions and one about
 * allowing downloads, and records the user's answer. Every constructor inflates the card into this
 * LinearLayout, binds the fields, tints the two dismiss icons and picks the download message from
 * an A/B test flag. The three button handlers hide sections, store dismiss flags through PrefUtils
 * and post events on the default EventBus. The card hides itself once both sections are gone. The
 * view is registered on the bus only while attached, and there it listens for a request to hide
 * the keep section.
 */
package fm.player.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.analytics.FA;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.PrefUtils;

public class AutomaticSubscriptionsView extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = AutomaticSubscriptionsView.class.getSimpleName();

    @Bind(R.id.subscriptions_automatic_keep_container)
    View mKeepContainer;
    @Bind(R.id.subscriptions_automatic_downloads_container)
    View mDownloadingContainer;
    @Bind(R.id.subscriptions_automatic_keep_no)
    Button mKeepDismiss;
    @Bind(R.id.subscriptions_automatic_allow_downloading_no)
    Button mDownloadsDismiss;
    @Bind(R.id.subscriptions_automatic_got_it)
    Button mGotIt;
    @Bind(R.id.download_info_message)
    TextView mDownloadInfoMessage;

    public AutomaticSubscriptionsView(Context context) {
        super(context);
        init(context);
    }


    public AutomaticSubscriptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public AutomaticSubscriptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutomaticSubscriptionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Collapses the whole card only when both sections are already GONE; hiding one section leaves
     * the card visible with the other.
     */
    private void hideAll() {
        if(mKeepContainer.getVisibility() == View.GONE && mDownloadingContainer.getVisibility() == View.GONE) {
            setVisibility(View.GONE);
        }
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated children to this view, so the returned view
        // is this view and binding searches inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_automatic_subscriptions_info, this);
        ButterKnife.bind(this, view);

        int iconColor = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color);
        Drawable doNotDisturbIcon = ImageUtils.getColoredDrawable(context, R.drawable.ic_do_not_disturb_white_18dp, iconColor);
        Drawable doNotDisturbIcon2 = ImageUtils.getColoredDrawable(context, R.drawable.ic_do_not_disturb_white_18dp, iconColor);
        // The relative call puts the icon on the start side, so it moves to the right in
        // right-to-left layouts; older APIs lack that call and use the left side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mKeepDismiss.setCompoundDrawablesRelativeWithIntrinsicBounds(doNotDisturbIcon, null, null, null);
            mDownloadsDismiss.setCompoundDrawablesRelativeWithIntrinsicBounds(doNotDisturbIcon2, null, null, null);

        } else {
            mKeepDismiss.setCompoundDrawablesWithIntrinsicBounds(doNotDisturbIcon, null, null, null);
            mDownloadsDismiss.setCompoundDrawablesWithIntrinsicBounds(doNotDisturbIcon2, null, null, null);
        }

        // The same flag also decides in gotIt whether the play-later download setting is written,
        // so the message and the saved settings follow the same test branch.
        if (ABTesting.retentionOnboardingWithPlayLater(getContext())) {
            mDownloadInfoMessage.setText(R.string.subscriptions_automatic_downloading_play_later);
        } else {
            mDownloadInfoMessage.setText(R.string.subscriptions_automatic_downloading);
        }
    }

    @OnClick(R.id.subscriptions_automatic_allow_downloading_no)
    void downloadingNo() {
        mDownloadingContainer.setVisibility(View.GONE);
        hideAll();
        PrefUtils.setDismissAllowDownloading(getContext());

        PrefUtils.setShowSubscriptionsDownloadInfoCard(getContext(), false);
    }

    @OnClick(R.id.subscriptions_automatic_got_it)
    void gotIt() {
        // Download settings change only while the downloads section is still visible; if it was
        // dismissed earlier, Got it just closes the card. Both setters take the value 2, and one
        // save call after them persists whichever were set.
        if(mDownloadingContainer.getVisibility() == View.VISIBLE) {
            Settings.getInstance(getContext()).setDownloadSubscriptions(2);

            if (ABTesting.retentionOnboardingWithPlayLater(getContext())) {
                Settings.getInstance(getContext()).setDownloadPlayLater(2);
            }

            Settings.getInstance(getContext()).save();
        }

        // Posted whether or not any setting was changed above.
        EventBus.getDefault().post(new Events.DownloadSettingsChangeEvent());

        // Both sections are set to GONE before hideAll, so pressing Got it always collapses the
        // card.
        mDownloadingContainer.setVisibility(View.GONE);
        mKeepContainer.setVisibility(View.GONE);

        hideAll();
        // Both dismiss flags are stored here, the same ones the two No buttons store separately.
        PrefUtils.setDismissAllowDownloading(getContext());
        PrefUtils.setDismissKeepSubscriptions(getContext());

        PrefUtils.setShowSubscriptionsDownloadInfoCard(getContext(), false);
    }

    @OnClick(R.id.subscriptions_automatic_keep_no)
    void keepNo() {
        mKeepContainer.setVisibility(View.GONE);
        hideAll();
        // Only posts the event; the clear dialog is not opened by this view.
        EventBus.getDefault().post(new Events.ShowClearSubscriptionsDialogEvent());

        PrefUtils.setDismissKeepSubscriptions(getContext());
        FA.automaticSubscriptionsClear(getContext());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus from holding this view
        // after it leaves the window; re-attaching registers it again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus runs this on the main thread because of the onEventMainThread name. It does not
     * call hideAll, so the card stays visible even when the downloads section is also gone.
     */
    public void onEventMainThread(Events.AutomaticSubscriptionsHideClearOption event) {
        setShowKeepContainer(false);
    }


    /**
     * Toggles only the downloads section; the card's own visibility is not touched.
     */
    public void setShowDownloadsContainer(boolean showDownloadsContainer) {
        mDownloadingContainer.setVisibility(showDownloadsContainer ? View.VISIBLE : View.GONE);
    }


    public void setShowKeepContainer(boolean showKeepContainer) {
        mKeepContainer.setVisibility(showKeepContainer ? View.VISIBLE : View.GONE);
    }

}
