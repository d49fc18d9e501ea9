/*
 * Shows a dialog with four radio choices for wired headphone or Bluetooth actions and stores the
 * chosen one as an int in playback settings. newInstance puts a boolean in the arguments, and
 * onCreate reads it back. That flag picks the dialog title and decides which of the two settings
 * is read and written. onCreateDialog inflates and binds the layout, checks the stored option and
 * styles both descriptions. Each radio click saves the checked option, posts a ReloadSettings
 * event and dismisses the dialog.
 */
package fm.player.ui.settings.playback;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.StringUtils;

public class WiredHeadphonesBluetoothActionsDialogFragment extends DialogFragment {

    @Bind(R.id.resume_pause) RadioButton mResumePause;
    @Bind(R.id.resume) RadioButton mResume;
    @Bind(R.id.pause) RadioButton mPause;
    @Bind(R.id.none) RadioButton mNone;
    @Bind(R.id.resume_description) TextView mResumeDescription;
    @Bind(R.id.pause_description) TextView mPauseDescription;

    /**
     * True selects the wired headphone setting and false selects Bluetooth. The field stays false
     * when no arguments were supplied.
     */
    private boolean isWiredHeadphonesSetting;
    private static final String IS_WIRED_HEADPHONES_SETTING = "IS_WIRED_HEADPHONES_SETTING";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A fragment built without newInstance has no arguments, so it falls back to the Bluetooth
        // setting.
        if (args != null) {
            parseArguments(args);
        }
    }

    public static WiredHeadphonesBluetoothActionsDialogFragment newInstance(boolean isWiredHeadphonesSetting) {
        Bundle args = new Bundle();
        args.putBoolean(IS_WIRED_HEADPHONES_SETTING, isWiredHeadphonesSetting);

        WiredHeadphonesBluetoothActionsDialogFragment f = new WiredHeadphonesBluetoothActionsDialogFragment();
        f.setArguments(args);
        return f;
    }

    private void parseArguments(Bundle args) {
        isWiredHeadphonesSetting = args.getBoolean(IS_WIRED_HEADPHONES_SETTING, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_wired_headphones_bluetooth_actions, null);
        // Binding must run before loadSettings and afterViews, because both use the bound fields,
        // which would otherwise still be null.
        ButterKnife.bind(this, dialogView);

        loadSettings();
        afterViews();

        builder.customView(dialogView, false);
        builder.title(isWiredHeadphonesSetting ? R.string.settings_wired_headphone_actions_title : R.string.settings_bluetooth_actions_title);
        return builder.build();
    }

    private void afterViews() {
        String resumeDescription = getString(R.string.option_resume_description);
        String pauseDescription = getString(R.string.option_pause_description);
        setSpannedTitle(resumeDescription, mResumeDescription);
        setSpannedTitle(pauseDescription, mPauseDescription);
    }

    private void loadSettings() {
        int action;
        if (isWiredHeadphonesSetting) {
            action = Settings.getInstance(getActivity()).playback().getWiredHeadphoneActions();
        } else {
            action = Settings.getInstance(getActivity()).playback().getBluetoothActions();
        }
        // Stored values map as 0 to none, 1 to resume, 2 to pause and 3 to resume and pause. Any
        // other value checks resume and pause, which matches the default of 3 in saveSettings.
        switch (action) {
            case 0:
                mNone.setChecked(true);
                break;
            case 1:
                mResume.setChecked(true);
                break;
            case 2:
                mPause.setChecked(true);
                break;
            case 3:
                mResumePause.setChecked(true);
                break;
            default:
                mResumePause.setChecked(true);
        }
    }

    /**
     * A radio button checks itself before its click listener runs, so saveSettings reads the newly
     * chosen option.
     */
    @OnClick(R.id.resume_pause)
    void updateSettingsResumePause(){
        saveSettings();
    }

    @OnClick(R.id.resume)
    void updateSettingsResume(){
        saveSettings();
    }

    @OnClick(R.id.pause)
    void updateSettingsPause(){
        saveSettings();
    }

    @OnClick(R.id.none)
    void updateSettingsNone(){
        saveSettings();
    }

    private void saveSettings() {
        // The value starts at 3, so resume and pause is stored when no button is checked. For
        // example, tapping Pause leaves only mPause checked and stores 2.
        int action = 3;
        if (mResumePause.isChecked()) {
            action = 3;
        } else if (mResume.isChecked()) {
            action = 1;
        } else if (mPause.isChecked()) {
            action = 2;
        } else if (mNone.isChecked()) {
            action = 0;
        }
        if (isWiredHeadphonesSetting) {
            Settings.getInstance(getActivity()).playback().setWiredHeadphoneActions(action);
        } else {
            Settings.getInstance(getActivity()).playback().setBluetoothActions(action);
        }
        // Posting ReloadSettings on the default bus lets subscribers pick up the changed value.
        // Dismissing right after means one tap both saves and closes the dialog.
        EventBus.getDefault().post(new Events.ReloadSettings());
        dismiss();
    }

    private void setSpannedTitle(String title, TextView textView) {
        // The subtitle color is resolved from the current theme's attribute, so it follows the
        // active theme.
        int subTitleColor = UiUtils.attributeToColor(getContext(), R.attr.themedBodyText2Color);
        // The marker string and four spans are passed together: 0.9 relative size, the themed
        // color, the serif family and normal style. The SPANNABLE buffer type keeps the spans
        // attached to the text.
        textView.setText(StringUtils.setSpanBetweenTokens(title, "[token-##]",
                new RelativeSizeSpan(0.9f),
                new ForegroundColorSpan(subTitleColor),
                new TypefaceSpan(Typeface.SERIF.toString()),
                new StyleSpan(Typeface.NORMAL)), TextView.BufferType.SPANNABLE);
    }

}
