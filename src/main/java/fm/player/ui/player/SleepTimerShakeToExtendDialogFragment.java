/*
 * Shows a dialog with three radio choices for the sleep timer's shake-to-extend mode.
 * onCreateDialog binds the buttons and checks the one that matches the stored mode. A click on any
 * button at once stores the mode, posts a settings reload event and closes the dialog, so the
 * dialog needs no OK button.
 */
package fm.player.ui.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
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

public class SleepTimerShakeToExtendDialogFragment extends DialogFragment {

    @Bind(R.id.disabled)
    RadioButton mDisabled;
    @Bind(R.id.small)
    RadioButton mSmall;
    @Bind(R.id.big)
    RadioButton mBig;

    public static SleepTimerShakeToExtendDialogFragment newInstance() {
        SleepTimerShakeToExtendDialogFragment frag = new SleepTimerShakeToExtendDialogFragment();
        return frag;
    }

    private void loadSettings() {
        int shakeDetectorMode = Settings.getInstance(getContext()).playback().getSleepTimerShakeToExtend();
        // Stored modes map 0 to mDisabled, 1 to mSmall and 3 to mBig; any other value, such as 2,
        // shows mDisabled checked.
        switch (shakeDetectorMode) {
            case 0:
                mDisabled.setChecked(true);
                break;
            case 1:
                mSmall.setChecked(true);
                break;
            case 3:
                mBig.setChecked(true);
                break;
            default:
                mDisabled.setChecked(true);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sleep_timer_shake_to_extend_setting, null);
        // Binding must come before loadSettings, which reads the three fields.
        ButterKnife.bind(this, dialogView);

        loadSettings();

        builder.customView(dialogView, true);
        builder.title(R.string.settings_playback_sleep_timer_shake_to_extend);
        return builder.build();
    }

    @OnClick({R.id.disabled, R.id.small, R.id.big})
    void checkedChanged() {
        saveSetting();
    }

    private void saveSetting() {
        // Starts at 3, so if no button reads as checked the big mode is saved; the codes match
        // those read in loadSettings.
        int shake = 3;
        if (mDisabled.isChecked()) {
            shake = 0;
        } else if (mSmall.isChecked()) {
            shake = 1;
        } else if (mBig.isChecked()) {
            shake = 3;
        }
        Settings.getInstance(getContext()).playback().setSleepTimerShakeToExtend(shake);
        EventBus.getDefault().post(new Events.ReloadSettings());
        dismiss();
    }
}
