/*
 * Shows a dialog to choose what swiping an episode left or right does, with one fragment serving
 * both sides. onCreate reads the side from the arguments. onCreateDialog inflates that side's
 * layout, marks the recommended choice and checks the stored action. A click on any radio button
 * writes the checked action for that side, updates whether episode swiping is enabled, posts a
 * reload event and closes the dialog.
 */
package fm.player.ui.settings.display;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.StringUtils;

public class SwipeActionDialogFragment extends DialogFragment {

    private static final String KEY_IS_SWIPE_ACTION_LEFT = "KEY_IS_SWIPE_ACTION_LEFT";

    /**
     * False unless the arguments set it, so the no-argument newInstance gives a right-swipe
     * dialog.
     */
    private boolean mIsSwipeActionLeft;

    @Bind(R.id.mark_played) RadioButton mMarkPlayed;
    @Bind(R.id.play_later) RadioButton mPlayLater;
    @Bind(R.id.none) RadioButton mNone;
    @Bind(R.id.play_later_description) TextView mPlayLaterDescription;
    @Bind(R.id.mark_played_description) TextView mMarkPlayedDescription;

    /**
     * Left swipes recommend mark played and right swipes recommend play later. The other
     * description is made INVISIBLE rather than GONE, so it keeps its space and the rows do not
     * shift.
     */
    private void afterViews() {
        String description = getString(R.string.swipe_action_recommended);

        if (mIsSwipeActionLeft) {
            setSpannedTitle(description, mMarkPlayedDescription);
            mMarkPlayedDescription.setVisibility(View.VISIBLE);
            mPlayLaterDescription.setVisibility(View.INVISIBLE);
        } else {
            mMarkPlayedDescription.setVisibility(View.INVISIBLE);
            setSpannedTitle(description, mPlayLaterDescription);
            mPlayLaterDescription.setVisibility(View.VISIBLE);
        }

    }

    // Swipe actions: 0 = none, 1 = mark played, 2 = play later
    private void loadSettings() {
        Settings settings = Settings.getInstance(getActivity());

        // Any stored value other than 1 or 2 falls through to none, so an unknown value still
        // checks the none button.
        int swipeAction = 0;
        if (mIsSwipeActionLeft) {
            swipeAction = settings.getSwipeActionLeft();
        } else {
            swipeAction = settings.getSwipeActionRight();
        }

        switch (swipeAction) {
            case 0:
                mNone.setChecked(true);
                break;
            case 1:
                mMarkPlayed.setChecked(true);
                break;
            case 2:
                mPlayLater.setChecked(true);
                break;
            default:
                mNone.setChecked(true);
                break;
        }
    }

    public static SwipeActionDialogFragment newInstance() {
        SwipeActionDialogFragment fragment = new SwipeActionDialogFragment();
        return fragment;
    }

    public static SwipeActionDialogFragment newInstance(boolean isSwipeActionLeft) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_SWIPE_ACTION_LEFT, isSwipeActionLeft);

        SwipeActionDialogFragment fragment = new SwipeActionDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void parseArguments(Bundle args) {
        // Runs in onCreate, before onCreateDialog picks the layout and title from this flag.
        mIsSwipeActionLeft = args.getBoolean(KEY_IS_SWIPE_ACTION_LEFT, false);
    }

    private void saveSettings() {
        Settings settings = Settings.getInstance(getActivity());

        // The checked buttons are tested play later first, then mark played, then none; if no
        // button is checked, the action stays 0.
        int swipeAction = 0;
        if (mPlayLater.isChecked()) {
            swipeAction = 2;
        } else if (mMarkPlayed.isChecked()) {
            swipeAction = 1;
        } else if (mNone.isChecked()) {
            swipeAction = 0;
        }

        // Swiping stays enabled while either side has an action. Setting left to 0 while right is
        // 2 keeps it enabled, but 0 on both sides disables it.
        if (mIsSwipeActionLeft) {
            settings.setSwipeActionLeft(swipeAction);
            if (swipeAction == 0 && settings.getSwipeActionRight() == 0) {
                settings.setSwipeEpisodeEnabled(false);
            } else {
                settings.setSwipeEpisodeEnabled(true);
            }
        } else {
            settings.setSwipeActionRight(swipeAction);
            if (swipeAction == 0 && settings.getSwipeActionLeft() == 0) {
                settings.setSwipeEpisodeEnabled(false);
            } else {
                settings.setSwipeEpisodeEnabled(true);
            }
        }

        EventBus.getDefault().post(new Events.ReloadSettings());
        dismiss();
    }

    private void setSpannedTitle(String title, final TextView textView) {
        // Passes the recommended text, the [token-##] marker and three spans (a theme body text
        // color, a serif typeface and normal style) to StringUtils, then sets the result as
        // spannable text.
        CharSequence text = StringUtils.setSpanBetweenTokens(title, "[token-##]", new ForegroundColorSpan(UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color)), new TypefaceSpan(Typeface.SERIF.toString()), new StyleSpan(Typeface.NORMAL));
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            parseArguments(args);
        }
    }

    /**
     * All three handlers call the same saveSettings, which reads the checked state rather than
     * which button was clicked.
     */
    @OnClick(R.id.play_later)
    void updateSettingsPlayLater() {
        saveSettings();
    }

    @OnClick(R.id.mark_played)
    void updateSettingsMarkPlayed() {
        saveSettings();
    }

    @OnClick(R.id.none)
    void updateSettingsNone() {
        saveSettings();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout follows the side set in onCreate.
        View view = inflater.inflate(mIsSwipeActionLeft ? R.layout.dialog_swipe_action_left : R.layout.dialog_swipe_action_right, null);
        ButterKnife.bind(this, view);

        // Settings are loaded here, right after binding, rather than in onResume, so the buttons
        // are checked before the dialog is built.
        afterViews();
        loadSettings();

        builder.customView(view, true);

        builder.title( mIsSwipeActionLeft ? R.string.swipe_left_dialog_title : R.string.swipe_right_dialog_title);

        return builder.build();
    }

}
