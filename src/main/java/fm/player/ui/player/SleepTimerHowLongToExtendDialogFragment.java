/*
 * Shows a dialog where the user types how many minutes a sleep timer extension adds.
 * onCreateDialog inflates the layout, binds the views and shows the stored value. On OK it parses
 * the text, stores the number in the playback settings, posts a reload event on the default
 * EventBus and dismisses.
 */
package fm.player.ui.player;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import fm.player.ui.themes.views.EditTextTintAccentColor;

public class SleepTimerHowLongToExtendDialogFragment extends DialogFragment {

    @Bind(R.id.input)
    EditTextTintAccentColor mInput;
    @Bind(R.id.focus_holder)
    EditText mFocusHolder;
    @Bind(R.id.units)
    TextView mUnits;


    public static SleepTimerHowLongToExtendDialogFragment newInstance() {
        SleepTimerHowLongToExtendDialogFragment frag = new SleepTimerHowLongToExtendDialogFragment();
        return frag;
    }

    /**
     * Must run after binding. It puts the cursor after the text, e.g. a stored 15 gives the text
     * "15" with the cursor at position 2.
     */
    private void loadSettings() {
        int howLong = Settings.getInstance(getContext()).playback().getSleepTimerHowLongToExtend();
        mInput.setText(String.valueOf(howLong));
        mInput.setSelection(mInput.getText().length());
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sleep_timer_how_long_to_extend_setting, null);
        // Must come before any use of mUnits, mFocusHolder or mInput, which stay null until bound.
        ButterKnife.bind(this, dialogView);
        mUnits.setText(getResources().getString(R.string.sleep_timer_how_long_to_extend_dialog_unit_minutes).toLowerCase());
        // remove focus from edittext and fill data in
        mFocusHolder.requestFocus();
        // When the user later taps the field its whole content is selected, so typing replaces the
        // old number.
        mInput.setSelectAllOnFocus(true);

        mInput.getBackground().setColorFilter(ActiveTheme.getAccentColor(getContext()), PorterDuff.Mode.SRC_IN);

        loadSettings();

        builder.customView(dialogView, false);
        builder.title(R.string.settings_playback_sleep_timer_how_long_to_extend);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    int howLong;
                    try {
                        // Text that is empty or not an integer throws here, and the handler
                        // returns before saving, posting or calling dismiss(). Any parsed value,
                        // including zero or a negative number, is stored as is.
                        howLong = Integer.parseInt(mInput.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Settings.getInstance(getContext()).playback().setSleepTimerHowLongToExtend(howLong);
                    // The event is built without arguments, so the new value is found only in
                    // settings.
                    EventBus.getDefault().post(new Events.ReloadSettings());
                    dismiss();
                }
            }
        });

        // Both buttons use the theme's accent color, the same color that tints the input
        // background above.
        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color);
        builder.negativeColor(color);
        builder.i(color);

        return builder.build();
    }
}
