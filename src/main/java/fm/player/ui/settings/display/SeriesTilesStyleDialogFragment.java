/*
 * Lets the user pick one of three series tile sizes in a dialog. onCreateDialog inflates the
 * layout, binds the radio buttons, fills each description with its column count and builds the
 * dialog. onResume then checks the button that matches the stored style. Clicking a button stores
 * its style number at once, posts a reload event and closes the dialog, with no confirm step.
 */
package fm.player.ui.settings.display;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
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
import fm.player.ui.themes.ActiveTheme;
import com.squareup.phrase.Phrase;

public class SeriesTilesStyleDialogFragment extends DialogFragment {
    @Bind(R.id.series_tiles_regular) RadioButton mRegular;
    @Bind(R.id.series_tiles_regular_description) TextView mRegularDesc;
    @Bind(R.id.series_tiles_small) RadioButton mSmall;
    @Bind(R.id.series_tiles_small_description) TextView mSmallDesc;
    @Bind(R.id.series_tiles_tiny) RadioButton mTiny;
    @Bind(R.id.series_tiles_tiny_description) TextView mTinyDesc;


    // Styles: 0 = regular, 1 = small, 2 = tiny
    private void loadSettings() {
        // Values outside 0 to 2 match no case, so this method checks no radio button for them.
        int styleInt = Settings.getInstance(getActivity()).display().getSeriesTilesStyle();

        switch (styleInt) {
            case 0:
                mRegular.setChecked(true);
                break;
            case 1:
                mSmall.setChecked(true);
                break;
            case 2:
                mTiny.setChecked(true);
                break;
        }
    }

    public static SeriesTilesStyleDialogFragment newInstance() {
        SeriesTilesStyleDialogFragment fragment = new SeriesTilesStyleDialogFragment();
        return fragment;
    }

    /**
     * The new style is saved and the reload event posted before dismiss closes the dialog.
     */
    private void saveSettings(int style) {
        Settings.getInstance(getActivity()).display().setSeriesTilesStyle(style);
        Settings.getInstance(getActivity()).save();
        EventBus.getDefault().post(new Events.ReloadSettings());

        dismiss();
    }

    /**
     * Each click handler passes the number that loadSettings maps back to the same button: regular
     * 0, small 1, tiny 2.
     */
    @OnClick(R.id.series_tiles_regular)
    void regular() {
        saveSettings(0);
    }

    @OnClick(R.id.series_tiles_small)
    void small() {
        saveSettings(1);
    }

    @OnClick(R.id.series_tiles_tiny)
    void tiny() {
        saveSettings(2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_series_tiles, null);
        ButterKnife.bind(this, view);

        // All three descriptions use one string with a count placeholder. Phrase fills it from the
        // matching column integer resource, so the shown number follows that resource.
        mRegularDesc.setText(Phrase.from(getResources(), R.string.settings_display_series_tiles_description)
                .put("count", getResources().getInteger(R.integer.series_columns_regular))
                .format());
        mSmallDesc.setText(Phrase.from(getResources(), R.string.settings_display_series_tiles_description)
                .put("count", getResources().getInteger(R.integer.series_columns_small))
                .format());
        mTinyDesc.setText(Phrase.from(getResources(), R.string.settings_display_series_tiles_description)
                .put("count", getResources().getInteger(R.integer.series_columns_tiny))
                .format());

        builder.title(R.string.settings_display_series_tiles_title)
                .customView(view, true);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

            }
        });

        builder.d();

        // The accent color from the active theme is applied to the positive and negative button
        // colors.
        int accentColor = ActiveTheme.getAccentColor(getContext());
        builder
                .positiveColor(accentColor)
                .negativeColor(accentColor)
                .i(accentColor);
        return builder.build();
    }

    /**
     * Loading on resume runs after onCreateDialog has bound the buttons, and it re-checks the
     * stored style each time the dialog returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

}
