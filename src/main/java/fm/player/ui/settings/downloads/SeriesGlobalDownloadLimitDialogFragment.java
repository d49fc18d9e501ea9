/*
 * Shows a dialog for choosing how many episodes to keep offline per series. The preset choices are
 * 1, 2, 5 and 10, plus an "other" option with a text field for any number, shown only while that
 * option is checked. onCreateDialog inflates the layout, attaches the other-option listener, then
 * fills the buttons from the stored value. The OK callback reads the same six views back, writes
 * the count to Settings and posts a ReloadSettings event. loadSettings and saveSettings must keep
 * the same mapping of buttons to counts, or a saved value would reload as a different choice.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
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

public class SeriesGlobalDownloadLimitDialogFragment extends DialogFragment {

    /**
     * Hides the field first so that only the fallback branch can reveal it. For example, a stored
     * 3 matches no preset, so "other" is checked and the field shows "3"; a stored 5 checks the
     * five button and the field stays hidden.
     */
    private void loadSettings(RadioButton one, RadioButton two, RadioButton five, RadioButton ten, RadioButton other, EditText otherEditText) {
        otherEditText.setVisibility(View.GONE);

        int keepOfflinePerSeries = Settings.getInstance(getActivity()).getKeepOfflineSubscriptionsPerSeries();

        switch (keepOfflinePerSeries) {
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
                otherEditText.setVisibility(View.VISIBLE);
                otherEditText.setText(String.valueOf(keepOfflinePerSeries));
        }
    }

    public static SeriesGlobalDownloadLimitDialogFragment newInstance() {
        return new SeriesGlobalDownloadLimitDialogFragment();
    }

    private void saveSettings(RadioButton one, RadioButton two, RadioButton five, RadioButton ten, RadioButton other, EditText otherEditText) {
        // Starts at 1, so if no button is checked the saved count is 1.
        int keepOfflinePerSeries = 1;

        if (one.isChecked()) {
            keepOfflinePerSeries = 1;
        } else if (two.isChecked()) {
            keepOfflinePerSeries = 2;
        } else if (five.isChecked()) {
            keepOfflinePerSeries = 5;
        } else if (ten.isChecked()) {
            keepOfflinePerSeries = 10;
        } else if (other.isChecked()) {
            // The typed text is converted by NumberUtils.intValueOf; for example, typing "7" saves
            // 7.
            String str = otherEditText.getText().toString();
            keepOfflinePerSeries = NumberUtils.intValueOf(str);
        }

        Settings.getInstance(getActivity()).setKeepOfflineSubscriptionsPerSeries(keepOfflinePerSeries);

        // Lets any ReloadSettings subscriber pick up the new count without reading it again
        // itself.
        EventBus.getDefault().post(new Events.ReloadSettings());
    }

    /**
     * Keeps the field's visibility tied to the other option's checked state, so choosing a preset
     * hides a previously typed number.
     */
    private void setOtherOptionRadioButton(RadioButton otherRadioButton, final EditText otherEditText) {
        otherRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_series_global_download_limit, null);

        final RadioButton one = (RadioButton) root.findViewById(R.id.one);
        final RadioButton two = (RadioButton) root.findViewById(R.id.two);
        final RadioButton five = (RadioButton) root.findViewById(R.id.five);
        final RadioButton ten = (RadioButton) root.findViewById(R.id.ten);
        final RadioButton other = (RadioButton) root.findViewById(R.id.other);
        final EditText otherEditText = (EditText) root.findViewById(R.id.other_edittext);
        // The listener is attached before loadSettings, so checking "other" while loading already
        // shows the field through it.
        setOtherOptionRadioButton(other, otherEditText);

        loadSettings(one, two, five, ten, other, otherEditText);

        builder.customView(root, false);

        builder.title(R.string.settings_keep_offline_per_series_count);

        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);

        // Only the positive button saves; the negative button just lets the dialog close without
        // touching Settings.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                saveSettings(one, two, five, ten, other, otherEditText);
                super.onPositive(dialog);
            }
        });

        // The theme accent colour is used for both buttons so the dialog matches the active theme.
        int activeThemeAccentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(activeThemeAccentColor)
                .negativeColor(activeThemeAccentColor)
                .i(activeThemeAccentColor);

        return builder.build();
    }


}
