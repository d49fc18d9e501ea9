/*
 * One dialog edits any of three remote-button settings, chosen by the int passed to newInstance:
 * play/pause, next/prev or prev/next. The five radio buttons map to an action code: 0 none, 1 jump
 * forward, 2 jump back, 3 next, 4 previous. onCreateDialog binds the layout, sets the title for
 * the action type and checks the button for the stored code. Either a click on an option or the
 * positive button then writes the code to the matching setting, posts ReloadSettings on the
 * default EventBus and dismisses.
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
import fm.player.ui.themes.ActiveTheme;

public class HeadsetActionSettingDialogFragment extends DialogFragment {

    private static final String TAG = HeadsetActionSettingDialogFragment.class.getSimpleName();

    /**
     * Arguments key under which newInstance stores the action type and parseArguments reads it.
     */
    private static final String KEY_ACTION = "KEY_ACTION";

    /**
     * These select which setting the dialog edits; they are the values callers pass to
     * newInstance.
     */
    public final static int ACTION_PLAY_PAUSE = 0;
    public final static int ACTION_NEXT_PREV = 1;
    public final static int ACTION_PREV_NEXT = 2;

    @Bind(R.id.none)
    RadioButton mNone;

    @Bind(R.id.next)
    RadioButton mNext;

    @Bind(R.id.previous)
    RadioButton mPrevious;

    @Bind(R.id.jump_forward)
    RadioButton mForward;

    @Bind(R.id.jump_back)
    RadioButton mBackward;

    /**
     * Stays 0, i.e. ACTION_PLAY_PAUSE, when there is no arguments bundle. It becomes -1 when the
     * bundle lacks KEY_ACTION.
     */
    private int mActionType;

    /**
     * Example: newInstance(ACTION_NEXT_PREV) stores 1. onCreate reads it back, so the title and
     * both load and save use the next/prev setting.
     */
    public static HeadsetActionSettingDialogFragment newInstance(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION, action);

        HeadsetActionSettingDialogFragment fragment = new HeadsetActionSettingDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            parseArguments(args);
        }
    }


    private void parseArguments(Bundle args) {
        // -1 marks a missing key. dismiss is requested then, because no setting can be chosen.
        mActionType = args.getInt(KEY_ACTION, -1);
        if (mActionType == -1) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // create dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.dialog_headset_actions, null);
        ButterKnife.bind(this, headerView);

        loadSettings();

        // true wraps the five options in a scroll view.
        builder.customView(headerView, true);
        builder.title(getDialogTitle());
        // Negative keeps the default handling only. Positive saves the checked option first, and
        // saveSettings itself also dismisses.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                saveSettings();
                super.onPositive(dialog);
            }
        });

        // The positive and negative buttons take the current theme's accent colour.
        int color = ActiveTheme.getAccentColor(getContext());
        builder
                .positiveColor(color)
                .negativeColor(color)
                .i(color);

        return builder.build();
    }

    /**
     * Any other type, such as -1, falls through and gets an empty title.
     */
    public String getDialogTitle() {
        switch (mActionType) {
            case ACTION_PLAY_PAUSE:
                return getString(R.string.settings_headset_actions_title_play_pause);
            case ACTION_NEXT_PREV:
                return getString(R.string.settings_headset_actions_title_next_prev);
            case ACTION_PREV_NEXT:
                return getString(R.string.settings_headset_actions_title_prev_next);
        }

        return "";
    }

    private void loadSettings() {
        // Stays -1 for an unknown type, which lands in the default case below and checks mNone.
        int action = -1;
        switch (mActionType) {
            case ACTION_PLAY_PAUSE:
                action = Settings.getInstance(getContext()).playback().getRemotePlayPauseAction();
                // Only the play/pause setting relabels the none option, with its default-action
                // text.
                mNone.setText(R.string.settings_headset_action_play_pause_default);
                break;
            case ACTION_NEXT_PREV:
                action = Settings.getInstance(getContext()).playback().getRemoteNextPrevAction();
                break;
            case ACTION_PREV_NEXT:
                action = Settings.getInstance(getContext()).playback().getRemotePrevNextAction();
                break;
        }

        // 0 none, 1 jump forward, 2 jump back, 3 next, 4 previous
        switch (action) {
            case 0:
                mNone.setChecked(true);
                break;
            case 1:
                mForward.setChecked(true);
                break;
            case 2:
                mBackward.setChecked(true);
                break;
            case 3:
                mNext.setChecked(true);
                break;
            case 4:
                mPrevious.setChecked(true);
                break;
            default:
                mNone.setChecked(true);
                break;
        }
    }

    /**
     * One handler serves all five buttons. The clicked RadioButton is already checked when it
     * runs, because the button toggles itself before its click listener fires.
     */
    @OnClick({R.id.none, R.id.next, R.id.previous, R.id.jump_forward, R.id.jump_back})
    void optionChanged() {
        saveSettings();
    }

    private void saveSettings() {
        // 0 is kept if nothing is checked. Next (3) and previous (4) are tested before forward (1)
        // and back (2), so with several checked, e.g. forward and next, next is saved.
        int action = 0;
        if (mNone.isChecked()) {
            action = 0;
        } else if (mNext.isChecked()) {
            action = 3;
        } else if (mPrevious.isChecked()) {
            action = 4;
        } else if (mForward.isChecked()) {
            action = 1;
        } else if (mBackward.isChecked()) {
            action = 2;
        }

        // For an unknown type nothing is written, yet the event below is still posted and the
        // dialog dismissed.
        switch (mActionType) {
            case ACTION_PLAY_PAUSE:
                Settings.getInstance(getContext()).playback().setRemotePlayPauseAction(action);
                break;
            case ACTION_NEXT_PREV:
                Settings.getInstance(getContext()).playback().setRemoteNextPrevAction(action);
                break;
            case ACTION_PREV_NEXT:
                Settings.getInstance(getContext()).playback().setRemotePrevNextAction(action);
                break;
        }

        // Posted after the write so that listeners reloading settings pick up the new action.
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }
}
