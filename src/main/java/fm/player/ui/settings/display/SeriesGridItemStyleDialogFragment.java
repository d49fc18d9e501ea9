/*
 * Shows a dialog of four switches that choose which parts a series grid item displays, and keeps
 * them in step with the display settings. onCreateDialog inflates the layout and binds the
 * switches, and onResume then fills them from the stored settings. Tapping a row toggles its
 * switch. onPause packs the switches into a bit mask, stores it and posts a reload event. Changes
 * are written only on pause, so nothing is stored while the dialog stays in front.
 */
package fm.player.ui.settings.display;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.settings.DisplaySettings;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;

public class SeriesGridItemStyleDialogFragment extends DialogFragment {

    @Bind(R.id.menu_switch)     SwitchCompat mMenuSwitch;
    @Bind(R.id.title_switch)    SwitchCompat mTitleSwitch;
    @Bind(R.id.time_swich)      SwitchCompat mTimeSwitch;
    @Bind(R.id.episodes_count_switch) SwitchCompat mEpisodesCountSwitch;


    /**
     * Runs from onResume, after onCreateDialog has bound the switches, so each switch shows the
     * stored flag every time the dialog comes back.
     */
    private void loadSettings() {
        DisplaySettings displaySettings = Settings.getInstance(getContext()).display();
        mEpisodesCountSwitch.setChecked(displaySettings.hasSeriesGridItemStyleEpisodesCount());
        mMenuSwitch.setChecked(displaySettings.hasSeriesGridItemStyleMenu());
        mTimeSwitch.setChecked(displaySettings.hasSeriesGridItemStyleTime());
        mTitleSwitch.setChecked(displaySettings.hasSeriesGridItemStyleTitle());
    }

    public static SeriesGridItemStyleDialogFragment newInstance() {
        SeriesGridItemStyleDialogFragment fragment = new SeriesGridItemStyleDialogFragment();
        return fragment;
    }


    /**
     * Example: with only episodes count and title checked the mask is 1 | 8 = 9; all four checked
     * gives 15, and none checked gives 0.
     */
    private void saveSettings() {
        // Bit flags: 1 = episodes count, 2 = menu, 4 = time, 8 = title
        int styles = 0;

        if (mEpisodesCountSwitch.isChecked()) {
            styles = styles | 1;
        }

        if (mMenuSwitch.isChecked()) {
            styles = styles | 2;
        }

        if (mTimeSwitch.isChecked()) {
            styles = styles | 4;
        }

        if (mTitleSwitch.isChecked()) {
            styles = styles | 8;
        }

        // The settings are saved before the reload event is posted, so the event follows the
        // stored change.
        Settings.getInstance(getActivity()).display().setSeriesGridItemStyles(styles);
        Settings.getInstance(getActivity()).save();
        EventBus.getDefault().post(new Events.ReloadSettings());
    }

    @OnClick(R.id.episodes_count_row)
    void episodesCount() {
        mEpisodesCountSwitch.toggle();
    }

    @OnClick(R.id.menu_row)
    void menu() {
        mMenuSwitch.toggle();
    }

    @OnClick(R.id.time_row)
    void time() {
        mTimeSwitch.toggle();
    }

    @OnClick(R.id.title_row)
    void title() {
        mTitleSwitch.toggle();
    }

    /**
     * Binding must happen here, before loadSettings in onResume touches the switch fields.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_series_grid_item_style, null);
        ButterKnife.bind(this, view);


        builder.title(R.string.settings_display_series_grid_item_style)
                .customView(view, true);

        // Only a positive button is set, and no click handling is added for it here; the switches
        // are stored on pause.
        builder.positiveText(R.string.ok);

        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder
                .positiveColor(accentColor)
                .negativeColor(accentColor)
                .i(accentColor);

        return builder.build();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

}
