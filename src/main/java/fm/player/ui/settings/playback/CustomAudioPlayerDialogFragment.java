/*
 * Shows a single-choice dialog whose three radio buttons set the speed-control mode, stored as an
 * int in playback settings: 0 always, 1 offline episodes only, 2 never. onCreateDialog inflates
 * the layout, binds the buttons and checks the one matching the stored value. Each click then
 * reads the checked button, writes its int, posts ReloadSettings on the default EventBus and
 * dismisses. There is no confirm button, so a click commits at once.
 */
package fm.player.ui.settings.playback;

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

public class CustomAudioPlayerDialogFragment extends DialogFragment {

    @Bind(R.id.never)
    RadioButton mNever;

    @Bind(R.id.offline_episodes_only)
    RadioButton mOfflineEpisodesOnly;

    @Bind(R.id.always)
    RadioButton mAlways;


    public static CustomAudioPlayerDialogFragment newInstance() {
        CustomAudioPlayerDialogFragment fragment = new CustomAudioPlayerDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // create dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // A null parent inflates the layout detached; the builder attaches it as the custom view
        // below.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_audio_player, null);
        // Binding must come before loadSettings, which dereferences the bound fields.
        ButterKnife.bind(this, headerView);

        loadSettings();

        // false leaves the custom view unwrapped, without a scroll container.
        builder.customView(headerView, false);
        builder.title(R.string.settings_speed_player_title);

        return builder.build();
    }

    /**
     * All three handlers do the same thing. The clicked button is already checked when they run,
     * because a RadioButton toggles itself before its click listener fires.
     */
    @OnClick(R.id.always)
    void updateSettingsAlways() {
        saveSettings();
    }

    @OnClick(R.id.offline_episodes_only)
    void updateSettingsOfflineEpisodesOnly() {
        saveSettings();
    }

    @OnClick(R.id.never)
    void updateSettingsNever() {
        saveSettings();
    }


    private void loadSettings() {
        // An unknown stored value, e.g. 7, falls to the default and checks offline episodes only.
        // That is the same value saveSettings writes when nothing is checked.
        switch (Settings.getInstance(getActivity()).playback().getSpeedControlEnabled()) {
            case 0:
                mAlways.setChecked(true);
                break;
            case 1:
                mOfflineEpisodesOnly.setChecked(true);
                break;
            case 2:
                mNever.setChecked(true);
                break;
            default:
                mOfflineEpisodesOnly.setChecked(true);
                break;
        }
    }

    private void saveSettings() {
        // 1 is kept if no button is checked. If several are checked, the first match in this order
        // wins.
        int type = 1;
        if (mAlways.isChecked()) {
            type = 0;
        } else if (mOfflineEpisodesOnly.isChecked()) {
            type = 1;
        } else if (mNever.isChecked()) {
            type = 2;
        }

        Settings.getInstance(getActivity()).playback().setSpeedControlEnabled(type);

        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }
}
