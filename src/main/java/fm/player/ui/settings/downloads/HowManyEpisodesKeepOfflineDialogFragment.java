/*
 * Shows a dialog for choosing how many episodes to keep offline, using four preset radio buttons
 * and an "other" option with a free-form number field. onCreateDialog inflates the layout, wires
 * the "other" toggle and preloads the stored count. Pressing OK writes the selection back through
 * Settings and posts a ReloadSettings event on the default EventBus. Cancel just closes the dialog
 * without saving.
 */
package fm.player.ui.settings.downloads;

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

public class HowManyEpisodesKeepOfflineDialogFragment extends DialogFragment {

    /**
     * Maps the stored count onto the radio buttons. Only the exact values 10, 20, 50 and 100 match
     * a preset; any other value selects "other" and puts the number into the text field.
     */
    private void loadSettings(RadioButton ten, RadioButton twenty, RadioButton fifty, RadioButton hundred, RadioButton other, EditText other_edittext) {
        // The field starts hidden. In the default case, checking "other" fires the listener from
        // setOtherOptionRadioButton, which shows the field again, so that listener must be
        // attached before this method runs.
        other_edittext.setVisibility(View.GONE);
        int value = Settings.getInstance(getActivity()).getKeepOfflineCountYourChannel();

        switch (value) {
            case 10:
                ten.setChecked(true);
                break;

            case 20:
                twenty.setChecked(true);
                break;

            case 50:
                fifty.setChecked(true);
                break;

            case 100:
                hundred.setChecked(true);
                break;

            // Example: a stored value of 30 checks "other" and fills the field with "30".
            default:
                other.setChecked(true);
                other_edittext.setText(Integer.valueOf(value).toString());
                break;
        }
    }

    public static HowManyEpisodesKeepOfflineDialogFragment newInstance() {
        HowManyEpisodesKeepOfflineDialogFragment fragment = new HowManyEpisodesKeepOfflineDialogFragment();
        return fragment;
    }

    /**
     * Reads the selection in the same preset order and stores it. Listeners that react to
     * ReloadSettings are notified only after the value is written.
     */
    private void saveSettings(RadioButton ten, RadioButton twenty, RadioButton fifty, RadioButton hundred, RadioButton other, EditText other_edittext) {
        // Stays 0 only when no radio button is checked.
        int value = 0;
        if (ten.isChecked()) {
            value = 10;
        } else if (twenty.isChecked()) {
            value = 20;
        } else if (fifty.isChecked()) {
            value = 50;
        } else if (hundred.isChecked()) {
            value = 100;
        } else if (other.isChecked()) {
            // Takes whatever the user typed; the parsing and its result for empty or non-numeric
            // text are left to NumberUtils.intValueOf.
            value = NumberUtils.intValueOf(other_edittext.getText().toString());
        }

        Settings.getInstance(getActivity()).setKeepOfflineCountYourChannel(value);
        EventBus.getDefault().post(new Events.ReloadSettings());
    }

    /**
     * Keeps the number field visible only while "other" is checked, and hides it again when
     * another option is chosen.
     */
    private void setOtherOptionRadioButton(RadioButton other, final EditText other_edittext) {
        other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) other_edittext.setVisibility(View.VISIBLE);
                else other_edittext.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_how_many_episodes_keep_offline, null);

        final RadioButton ten = (RadioButton) view.findViewById(R.id.ten);
        final RadioButton twenty = (RadioButton) view.findViewById(R.id.twenty);
        final RadioButton fifty = (RadioButton) view.findViewById(R.id.fifty);
        final RadioButton hundred = (RadioButton) view.findViewById(R.id.hundred);
        final RadioButton other = (RadioButton) view.findViewById(R.id.other);
        final EditText other_edittext = (EditText) view.findViewById(R.id.other_edittext);
        // Must come before loadSettings so that the field's visibility follows the preloaded
        // selection.
        setOtherOptionRadioButton(other, other_edittext);
        loadSettings(ten, twenty, fifty, hundred, other, other_edittext);
        
        // The true flag makes MaterialDialog wrap the custom view in a scroll view.
        builder.customView(view, true);
        builder.title(R.string.settings_keep_offline_all_categories_count);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                // Saves before the default handling so the stored value is current when the dialog
                // closes.
                saveSettings(ten, twenty, fifty, hundred, other, other_edittext);
                super.onPositive(dialog);
            }
        });

        int textColor = ActiveTheme.getAccentColor((getContext()));
        builder.positiveColor(textColor).negativeColor(textColor).i(textColor);
        return builder.build();
    }
}
