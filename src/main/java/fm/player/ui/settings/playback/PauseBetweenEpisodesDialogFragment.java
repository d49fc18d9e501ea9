/*
 * Shows a dialog for choosing the pause between episodes: off, or 1, 3 or 5 seconds.
 * onCreateDialog inflates the layout and binds the four radio buttons through the generated
 * binder. It then labels them with afterViews and checks the stored value with loadSettings, in
 * that order, because both need the bound fields. Clicking any option goes through checkedChanged
 * to saveSettings, which maps the checked button to seconds, stores and saves it, posts
 * ReloadSettings and dismisses. There is no confirm button; the click alone commits the choice.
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
import com.squareup.phrase.Phrase;

public class PauseBetweenEpisodesDialogFragment extends DialogFragment {
    
    private static final String TAG = PauseBetweenEpisodesDialogFragment.class.getSimpleName();

    @Bind(R.id.off)     RadioButton mOff;
    @Bind(R.id.one)     RadioButton mOne;
    @Bind(R.id.three)   RadioButton mThree;
    @Bind(R.id.five)    RadioButton mFive;
    
    public PauseBetweenEpisodesDialogFragment() {
        // Required empty constructor
    }

    /**
     * Each label is built in two steps: getQuantityString picks the plural form for the count, and
     * Phrase fills that form's {number} key. For example, count 3 selects the form for three, and
     * "number" becomes 3. The Off button keeps its text from the layout.
     */
    private void afterViews() {

        String pauseBeforePlayNoDelay = getResources().getQuantityString(R.plurals.settings_play_pause_between_episodes_value, 1);
        String pauseBeforePlayDelay3 = getResources().getQuantityString(R.plurals.settings_play_pause_between_episodes_value, 3);
        String pauseBeforePlayDelay5 = getResources().getQuantityString(R.plurals.settings_play_pause_between_episodes_value, 5);
        String pauseBeforePlayArgs1 = Phrase.from(pauseBeforePlayNoDelay).put("number", 1).format().toString();
        String pauseBeforePlayArgs3 = Phrase.from(pauseBeforePlayDelay3).put("number", 3).format().toString();
        String pauseBeforePlayArgs5 = Phrase.from(pauseBeforePlayDelay5).put("number", 5).format().toString();

        mOne.setText(pauseBeforePlayArgs1);
        mThree.setText(pauseBeforePlayArgs3);
        mFive.setText(pauseBeforePlayArgs5);
    }

    private void loadSettings() {

        // Stored values other than 0, 1, 3 or 5 fall back to Off, so one button is checked when
        // the dialog opens.
        switch (Settings.getInstance(getContext()).playback().getPauseBetweenEpisodes()) {
            case 0:
                mOff.setChecked(true);
                break;
            case 1:
                mOne.setChecked(true);
                break;
            case 3:
                mThree.setChecked(true);
                break;
            case 5:
                mFive.setChecked(true);
                break;
            default:
                mOff.setChecked(true);
        }
    }

    public static PauseBetweenEpisodesDialogFragment newInstance() {
        return new PauseBetweenEpisodesDialogFragment();
    }

    /**
     * A RadioButton click toggles its checked state before the click listener runs, so the clicked
     * option is the one found checked here. If no button is checked, the value stays 0 (off).
     */
    private void saveSettings() {

        int pauseBetweenEpisodesSeconds = 0;
        if (mOff.isChecked()) {
            pauseBetweenEpisodesSeconds = 0;
        } else if (mOne.isChecked()) {
            pauseBetweenEpisodesSeconds = 1;
        } else if (mThree.isChecked()) {
            pauseBetweenEpisodesSeconds = 3;
        } else if (mFive.isChecked()) {
            pauseBetweenEpisodesSeconds = 5;
        }

        Settings settings = Settings.getInstance(getContext());
        settings.playback().setPauseBetweenEpisodes(pauseBetweenEpisodesSeconds);
        // The value is written before ReloadSettings is posted, so subscribers that re-read
        // Settings get the new pause.
        settings.save();

        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }

    /**
     * All four ids share one handler, because the choice is read from the checked state, not from
     * the clicked view.
     */
    @OnClick({
            R.id.off,
            R.id.one,
            R.id.three,
            R.id.five
    })
    void checkedChanged() {
        saveSettings();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        // ButterKnife.bind must run before afterViews and loadSettings, since both use the bound
        // fields.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_pause_between_episodes, null);
        ButterKnife.bind(this, v);

        afterViews();
        loadSettings();

        // The true argument has MaterialDialogs wrap the custom view in a scroll view.
        builder.customView(v, true);

        builder.title(R.string.settings_play_pause_between_episodes_title);

        // The dialog's buttons are tinted with the theme's accent color.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(accentColor)
                .negativeColor(accentColor)
                .i(accentColor);

        return builder.build();
    }
}
