/*
 * Shows a dialog for choosing how many downloads run in parallel, using presets of 1, 2, 5 and 10
 * plus an "other" number field. The stored count is preloaded into the radio buttons when the
 * dialog is built. On OK the count is written through Settings' download section and a
 * ReloadSettings event is posted. A text watcher keeps a lone "0" out of the number field.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ParallelDownloadsCountDialogFragment extends DialogFragment {

    /**
     * Selects the preset that matches the stored count exactly. Any other value, for example 3,
     * checks "other" and shows "3" in the field.
     */
    private void loadSettings(RadioButton one, RadioButton two, RadioButton five, RadioButton ten, RadioButton other, EditText other_edittext) {
        other_edittext.setVisibility(View.GONE);
        int value = Settings.getInstance(getActivity()).download().getPowerDownloadingParallelCount();

        switch (value) {
            case 1:
                one.setChecked(true);
                break;

            case 2:
                two.setChecked(true);
                break;

            case 5:
                five.setChecked(true);
                break;

            case 10:
                ten.setChecked(true);
                break;

            default:
                other.setChecked(true);
                // Makes the field visible directly, in addition to the change listener attached
                // before this method is called.
                other_edittext.setVisibility(View.VISIBLE);
                other_edittext.setText(String.valueOf(value));
                break;
        }
    }

    public static ParallelDownloadsCountDialogFragment newInstance() {
        ParallelDownloadsCountDialogFragment fragment = new ParallelDownloadsCountDialogFragment();
        return fragment;
    }

    private void saveSettings(RadioButton one, RadioButton two, RadioButton five, RadioButton ten, RadioButton other, EditText other_edittext) {
        // Falls back to 1 when no radio button is checked.
        int value = 1;// default value
        if (one.isChecked()) {
            value = 1;
        } else if (two.isChecked()) {
            value = 2;
        } else if (five.isChecked()) {
            value = 5;
        } else if (ten.isChecked()) {
            value = 10;
        } else if (other.isChecked()) {
            // Custom text is parsed by NumberUtils.intValueOf. Its handling of empty or invalid
            // text is not decided here.
            value = NumberUtils.intValueOf(other_edittext.getText().toString());
        }

        Settings.getInstance(getActivity()).download().setPowerDownloadingParallelCount(value);
        EventBus.getDefault().post(new Events.ReloadSettings());
    }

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
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_parallel_downloads_count, null);

        final RadioButton one = (RadioButton) view.findViewById(R.id.one);
        final RadioButton two = (RadioButton) view.findViewById(R.id.two);
        final RadioButton five = (RadioButton) view.findViewById(R.id.five);
        final RadioButton ten = (RadioButton) view.findViewById(R.id.ten);
        final RadioButton other = (RadioButton) view.findViewById(R.id.other);
        final EditText other_edittext = (EditText) view.findViewById(R.id.other_edittext);
        setOtherOptionRadioButton(other, other_edittext);
        loadSettings(one, two, five, ten, other, other_edittext);
        // Added after loadSettings, so the preloaded text does not pass through this watcher.
        other_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the field when its entire content is "0", so a count cannot start with
                // zero. Typing "10" is kept because its length is 2. The setText call triggers the
                // watcher again with empty text, which fails the length check, so the clearing
                // does not loop.
                if (s.length() == 1 && s.toString().equals("0")) other_edittext.setText("");
            }
        });

        // False means the custom view is not wrapped in a scroll view, unlike the keep-offline
        // dialog.
        builder.customView(view, false);
        builder.title(R.string.power_downloading_parallel_count_title);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                // Saves first, then lets the default positive handling close the dialog.
                saveSettings(one, two, five, ten, other, other_edittext);
                super.onPositive(dialog);
            }
        });

        int textColor = ActiveTheme.getAccentColor((getContext()));
        builder.positiveColor(textColor).negativeColor(textColor).i(textColor);
        return builder.build();
    }
}
