/*
 * Shows a three-option dialog for when the full-screen player opens, stored as an int in playback
 * settings: 0 never, 1 video only, 2 always. onCreateDialog inflates and binds the layout, then
 * checks the button matching the stored value. Any click reads the checked button, writes its int,
 * posts ReloadSettings on the default EventBus and dismisses, with no separate confirm step.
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

public class OpenFullScreenPlayerDialogFragment extends DialogFragment {

    @Bind(R.id.never)
    RadioButton mNever;

    @Bind(R.id.video_only)
    RadioButton mVideoOnly;

    @Bind(R.id.always)
    RadioButton mAlways;


    public static OpenFullScreenPlayerDialogFragment newInstance() {
        OpenFullScreenPlayerDialogFragment fragment = new OpenFullScreenPlayerDialogFragment();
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
        // Inflated with no parent; the builder takes it as the custom view below.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_open_fullscreen_player, null);
        // Has to run before loadSettings, which uses the bound buttons.
        ButterKnife.bind(this, headerView);

        loadSettings();

        builder.customView(headerView, false);
        builder.title(R.string.settings_open_fullscreen_player);

        return builder.build();
    }

    /**
     * The handlers differ only in which button triggers them. The clicked RadioButton is already
     * checked when saveSettings reads the state, because it toggles before its listener fires.
     */
    @OnClick(R.id.always)
    void updateSettingsAlways() {
        saveSettings();
    }

    @OnClick(R.id.video_only)
    void updateSettingsVideoOnly() {
        saveSettings();
    }

    @OnClick(R.id.never)
    void updateSettingsNever() {
        saveSettings();
    }


    private void loadSettings() {
        // Values outside 0 to 2, e.g. 5, fall to the default and check video only. saveSettings
        // uses the same fallback.
        switch (Settings.getInstance(getActivity()).playback().getOpenFullscreenPlayer()) {
            case 2:
                mAlways.setChecked(true);
                break;
            case 1:
                mVideoOnly.setChecked(true);
                break;
            case 0:
                mNever.setChecked(true);
                break;
            default:
                mVideoOnly.setChecked(true);
                break;
        }
    }

    private void saveSettings() {
        // 1 remains if nothing is checked. If several are checked, the first match in this order
        // wins.
        int openFullscreen = 1;
        if (mNever.isChecked()) {
            openFullscreen = 0;
        } else if (mVideoOnly.isChecked()) {
            openFullscreen = 1;
        } else if (mAlways.isChecked()) {
            openFullscreen = 2;
        }

        Settings.getInstance(getActivity()).playback().setOpenFullscreenPlayer(openFullscreen);

        // Posted after the write so that subscribers reloading settings see the new value.
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }
}
