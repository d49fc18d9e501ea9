/*
 * Shows a dialog for choosing the skip-back or skip-forward duration: 10, 15, 30 or 60 seconds, or
 * a custom number typed in a field. The direction comes from a boolean argument that onCreate
 * reads before onCreateDialog builds the dialog. The views are looked up by hand and passed as
 * parameters to loadSettings and saveSettings, so the only state the fragment holds is the
 * direction flag. Nothing is stored until OK is pressed. OK writes the duration for the chosen
 * direction, posts ReloadSettings and RewindForwardChanged, and refreshes the widget.
 */
package fm.player.ui.settings.playback;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.NumberUtils;
import fm.player.widget.WidgetProvider;

public class SkipBackForwardSecondsDialogFragment extends DialogFragment {

    private static final String IS_SKIP_BACK_KEY = "IS_SKIP_BACK_KEY";

    /**
     * True selects the jump-back setting, false the jump-forward one. It stays false unless the
     * arguments set it.
     */
    boolean isSkipBackSeconds;

    /**
     * Hides the custom field first. A stored duration that matches no preset checks Other and puts
     * its number in the field. For example, 45 checks Other and writes "45". Checking Other fires
     * the listener set in setOtherOptionRadioButton, which makes the field visible again.
     */
    private void loadSettings(RadioButton ten, RadioButton fifteen, RadioButton thirty, RadioButton sixty, RadioButton other, EditText otherEditText) {

        otherEditText.setVisibility(View.GONE);
        int duration = 0;
        if(isSkipBackSeconds){
            duration = Settings.getInstance(getContext()).playback().getJumpBackDuration();
        }
        else {
            duration = Settings.getInstance(getContext()).playback().getJumpForwardDuration();

        }
        switch (duration) {
            case 10:
                ten.setChecked(true);
                break;
            case 15:
                fifteen.setChecked(true);
                break;
            case 30:
                thirty.setChecked(true);
                break;
            case 60:
                sixty.setChecked(true);
                break;
            default:
                other.setChecked(true);
                otherEditText.setText(Integer.valueOf(duration).toString());
        }
    }

    /**
     * Without arguments, the flag keeps its default of false, so this dialog edits the forward
     * duration.
     */
    public static SkipBackForwardSecondsDialogFragment newInstance() {
        return new SkipBackForwardSecondsDialogFragment();
    }

    public static SkipBackForwardSecondsDialogFragment newInstance(boolean isSkipBack) {

        Bundle arguments = new Bundle();
        // The direction is kept in the arguments Bundle, so it is read again in onCreate when the
        // fragment is recreated.
        arguments.putBoolean(IS_SKIP_BACK_KEY, isSkipBack);
        SkipBackForwardSecondsDialogFragment fragment =  new SkipBackForwardSecondsDialogFragment();
        fragment.setArguments(arguments);


        return fragment;
    }

    private void parseArguments(Bundle arguments) {

        // A missing key gives false, which means forward.
        isSkipBackSeconds = arguments.getBoolean(IS_SKIP_BACK_KEY, false);
    }

    /**
     * Starts at 30, which is kept if no button is checked. The Other branch parses the field's
     * text. For example, Other checked with "45" stores 45 for the direction the dialog was opened
     * with.
     */
    private void saveSettings(RadioButton ten, RadioButton fifteen, RadioButton thirty, RadioButton sixty, RadioButton other, EditText otherEditText) {

        int duration = 30;
        if (ten.isChecked()) {
            duration = 10;
        } else if (fifteen.isChecked()) {
            duration = 15;
        } else if (thirty.isChecked()) {
            duration = 30;
        } else if (sixty.isChecked()) {
            duration = 60;
        } else if (other.isChecked()) {
            duration = NumberUtils.intValueOf(otherEditText.getText().toString());
        }

        if (isSkipBackSeconds) {
            Settings.getInstance(getActivity()).playback().setJumpBackDuration(duration);
        } else {
            Settings.getInstance(getActivity()).playback().setJumpForwardDuration(duration);
        }

        // Both events go out after the new duration is set. ReloadSettings tells listeners to
        // reload, and RewindForwardChanged signals the changed skip value. Then the widget is
        // refreshed.
        EventBus.getDefault().post(new Events.ReloadSettings());
        EventBus.getDefault().post(new Events.RewindForwardChanged());
        WidgetProvider.updateWidget(getActivity(), -1);
    }

    private void setOtherOptionRadioButton(RadioButton otherButton, final EditText otherEditText) {

        // The custom field is visible only while Other is checked.
        otherButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherEditText.setVisibility(View.VISIBLE);
                } else {
                    otherEditText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are null when the no-argument newInstance was used, and the flag then stays
        // false.
        if (arguments != null) {
            parseArguments(arguments);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_skip_back_forward_dialog, null);

        // The views are final because the button callback below captures them for saveSettings.
        final RadioButton ten = (RadioButton) v.findViewById(R.id.ten);
        final RadioButton fifteen = (RadioButton) v.findViewById(R.id.fifteen);
        final RadioButton thirty = (RadioButton) v.findViewById(R.id.thirty);
        final RadioButton sixty = (RadioButton) v.findViewById(R.id.sixty);
        final RadioButton other = (RadioButton) v.findViewById(R.id.other);
        final EditText otherEditText = (EditText) v.findViewById(R.id.other_edittext);

        // This must come before loadSettings, so that a stored custom value, which checks Other,
        // also reveals the field.
        setOtherOptionRadioButton(other, otherEditText);

        loadSettings(ten, fifteen, thirty, sixty, other, otherEditText);

        // False leaves the custom view out of a scroll view.
        builder.customView(v, false);

        int title;
        // The title names the direction being edited.
        if(isSkipBackSeconds){
            title = R.string.settings_playback_jump_back_duration_label_dialog;
        }
        else {
            title = R.string.settings_playback_jump_forward_duration_label_dialog;
        }
        builder.title(title);

        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);

        // Cancel only runs the default behavior. OK saves first and then hands over to the default
        // handling.
        builder
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog ownDialog) {
                        saveSettings(ten, fifteen, thirty, sixty, other, otherEditText);
                        super.onPositive(ownDialog);
                    }
                });

        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor)
                .negativeColor(accentColor)
                .i(accentColor);

        return builder.build();
    }
}
