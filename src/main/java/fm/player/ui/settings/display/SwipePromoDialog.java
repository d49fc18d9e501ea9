/*
 * Dialog fragment promoting swipe gestures on episode items, in two variants chosen by a new-user
 * flag passed through fragment arguments. onCreateDialog reads the flag, inflates and binds a
 * custom layout, shows either the note or the content text, enlarges the arrow tokens in both
 * swipe labels, and sets the title and buttons. For an existing user the positive button turns
 * swiping on with fixed left and right actions, saves settings and posts an event, while a new
 * user only acknowledges. Every dismissal records that the promotion was shown.
 */
package fm.player.ui.settings.display;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.PrefUtils;
import fm.player.utils.StringUtils;

public class SwipePromoDialog extends DialogFragment {

    private static String ARG_NEW_USER = "ARG_NEW_USER";

    @Bind(R.id.content)
    TextView mContent;
    @Bind(R.id.note)
    TextView mNote;
    @Bind(R.id.swipe_right)
    TextView mSwipeRight;
    @Bind(R.id.swipe_left)
    TextView mSwipeLeft;

    private boolean mNewUser;

    /**
     * The flag goes into arguments so it survives the system recreating the fragment.
     */
    public static SwipePromoDialog newInstance(boolean newUser) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_NEW_USER, newUser);
        SwipePromoDialog dialog = new SwipePromoDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Arguments are only set by newInstance; a fragment built any other way gets null here and
        // this line throws.
        mNewUser = getArguments().getBoolean(ARG_NEW_USER);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());

        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_swipe_promo, null);
        // Binding fills the four view fields from customView and must run before any of them is
        // touched below.
        ButterKnife.bind(this, customView);

        // The true argument wraps the custom view in a scroll view.
        builder.customView(customView, true);

        mNote.setVisibility(mNewUser ? View.GONE : View.VISIBLE);
        mContent.setVisibility(mNewUser ? View.VISIBLE : View.GONE);

        // The span is applied through StringUtils.setSpanBetweenTokens using the [token-arrow]
        // token, scaling that text by 1.5.
        mSwipeRight.setText(StringUtils.setSpanBetweenTokens(getText(R.string.swipe_dialog_promo_swipe_right), "[token-arrow]",
                new RelativeSizeSpan(1.5f)));
        mSwipeLeft.setText(StringUtils.setSpanBetweenTokens(getText(R.string.swipe_dialog_promo_swipe_left), "[token-arrow]",
                new RelativeSizeSpan(1.5f)));

        builder.title(mNewUser ? R.string.swipe_dialog_promo_new_title : R.string.swipe_dialog_promo_existing_title);

        builder.positiveText(R.string.swipe_dialog_promo_got_it);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // New users change nothing here; for them the button only closes the dialog.
                if (!mNewUser) {
                    Settings.getInstance(getContext()).display().setSwipeEpisodeEnabled(true);
                    Settings.getInstance(getContext()).display().setSwipeActionLeft(1);
                    Settings.getInstance(getContext()).display().setSwipeActionRight(2);
                    // One save persists all three settings, and only then is the event posted so
                    // listeners see the stored values.
                    Settings.getInstance(getContext()).save();
                    EventBus.getDefault().post(new Events.EpisodeItemSwipingEnabled());
                }
            }
        });

        if (!mNewUser) {
            builder.negativeText(R.string.swipe_dialog_promo_maybe_later);
            builder.b(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Intentionally left blank
                }
            });
        }

        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color).e()
                .i(color);

        return builder.build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the negative button and back, and stores the flag
        // along with the shown state.
        PrefUtils.setSwipePromotionWasDisplayed(getContext(), mNewUser);
    }
}
