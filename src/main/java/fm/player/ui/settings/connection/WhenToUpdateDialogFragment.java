/*
 * Shows a dialog with three radio buttons for the auto-update mode. onCreateDialog inflates the
 * layout, binds the buttons and checks the one for the stored mode before building the dialog.
 * Each click then stores the mode of the checked button, posts ReloadSettings and dismisses the
 * dialog.
 */
package fm.player.ui.settings.connection;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;

public class WhenToUpdateDialogFragment extends DialogFragment {

    @Bind(R.id.wifi_and_3g) RadioButton mWifiAnd3g;
    @Bind(R.id.wifi) RadioButton mWifi;
    @Bind(R.id.manual_only) RadioButton mManualOnly;

	public static WhenToUpdateDialogFragment newInstance() {
		return new WhenToUpdateDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_when_update, null);
        // Binding must come before loadSettings, which sets the checked state on the bound
        // buttons.
        ButterKnife.bind(this, v);

        loadSettings();

		builder.customView(v, false);
		builder.title(R.string.settings_auto_update);

		return builder.build();

	}

    @OnClick(R.id.wifi_and_3g)
    void updateSettingsWifiAnd3g() {
        saveSettings();
    }

    @OnClick(R.id.wifi)
    void updateSettingsWifi() {
        saveSettings();
    }

    @OnClick(R.id.manual_only)
    void updateSettingsManualOnly() {
        saveSettings();
    }

    // Auto update modes: 0 manual only, 1 wifi, 2 wifi and 3g
    private void saveSettings() {
        // Starts at 1, so the Wi-Fi mode is stored if no button reports being checked.
        int whenToUpdate = 1;
        if (mWifiAnd3g.isChecked()) {
            whenToUpdate = 2;
        } else if (mWifi.isChecked()) {
            whenToUpdate = 1;
        } else if(mManualOnly.isChecked()) {
            whenToUpdate = 0;
        }

        Settings.getInstance(getActivity()).setAutoUpdate(whenToUpdate);

        // Listeners of ReloadSettings learn about the new mode right after it is set.
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }

    private void loadSettings() {
        int whenToUpdate = Settings.getInstance(getActivity()).getAutoUpdate();

        switch (whenToUpdate) {
            case 2:
                mWifiAnd3g.setChecked(true);
                break;
            case 1:
                mWifi.setChecked(true);
                break;
            case 0:
                mManualOnly.setChecked(true);
                break;
            // Any stored value other than 0, 1 or 2 shows Wi-Fi as checked, matching the fallback
            // in saveSettings.
            default:
                mWifi.setChecked(true);
                break;
        }
    }
}
