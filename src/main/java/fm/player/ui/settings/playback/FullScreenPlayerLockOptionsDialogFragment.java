/*
 * Presents a three-option dialog for when the full-screen player locks, stored as an int in
 * playback settings: 0 follow the OS rules, 1 while playing, 2 always. onCreateDialog inflates and
 * binds the layout, then checks the button for the stored value. A click on any option reads the
 * checked button, saves its int, posts a ReloadSettings event on the default EventBus and closes
 * the dialog. There is no confirm step.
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

public class FullScreenPlayerLockOptionsDialogFragment extends DialogFragment {
    @SuppressWarnings("unused")
    private static final String TAG = FullScreenPlayerLockOptionsDialogFragment.class.getSimpleName();


    @Bind(R.id.os_rules)
    RadioButton mFollowOsRules;

    @Bind(R.id.while_playing)
    RadioButton mWhilePlaying;

    @Bind(R.id.always)
    RadioButton mAlways;


    public static FullScreenPlayerLockOptionsDialogFragment newInstance() {
        FullScreenPlayerLockOptionsDialogFragment fragment = new FullScreenPlayerLockOptionsDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // create dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // Inflated without a parent; the builder below attaches it as the dialog's custom view.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fullscreen_lock_options, null);
        // Must run before loadSettings, which calls setChecked on the bound buttons.
        ButterKnife.bind(this, headerView);

        loadSettings();

        builder.customView(headerView, false);
        builder.title(R.string.settings_fullscreen_lock_options_title);

        return builder.build();
    }

    /**
     * Each handler only saves. The clicked RadioButton has already toggled to checked before its
     * click listener runs, so saveSettings sees the new choice.
     */
    @OnClick(R.id.os_rules)
    void updateSettingsOsRules() {
        saveSettings();
    }

    @OnClick(R.id.while_playing)
    void updateSettingsWhilePlaying() {
        saveSettings();
    }

    @OnClick(R.id.always)
    void updateSettingsAlways() {
        saveSettings();
    }

    private void loadSettings() {
        // Any value outside 0 to 2, e.g. -1, falls to the default and checks always. This matches
        // the fallback saveSettings uses.
        switch (Settings.getInstance(getActivity()).playback().getFullScreenPlayerLockOption()) {
            case 0:
                mFollowOsRules.setChecked(true);
                break;
            case 1:
                mWhilePlaying.setChecked(true);
                break;
            case 2:
                mAlways.setChecked(true);
                break;
            default:
                mAlways.setChecked(true);
                break;
        }
    }

    private void saveSettings() {
        // 2 is kept when nothing is checked. When several are checked, the earliest match in this
        // chain decides.
        int option = 2;
        if (mFollowOsRules.isChecked()) {
            option = 0;
        } else if (mWhilePlaying.isChecked()) {
            option = 1;
        } else if (mAlways.isChecked()) {
            option = 2;
        }

        Settings.getInstance(getActivity()).playback().setFullScreenPlayerLockOption(option);

        // Posted after the write so subscribers that reload settings read the new option.
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();

    }
}
