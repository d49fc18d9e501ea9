/*
 * Shows a dialog for choosing the order in which one series' episodes are downloaded, using the
 * codes 0 to 3. newInstance stores the series id, the current order and an optional style color in
 * the arguments. onCreateDialog checks the radio button for the current order and then attaches
 * one shared listener to all four buttons. Choosing a button saves its code through
 * SeriesUtils.setDownloadOrder, posts SeriesDownloadsOrderChanged and dismisses the dialog. There
 * is no save button, only cancel.
 */
package fm.player.ui.settings.downloads;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.SeriesUtils;

public class SeriesDownloadOrderDialogFragment extends DialogFragment {

    /**
     * No styleColor key is stored here, so onCreateDialog falls back to -1 and the radio buttons
     * keep their default tint.
     */
    public static SeriesDownloadOrderDialogFragment newInstance(String seriesId, int order) {
        SeriesDownloadOrderDialogFragment f = new SeriesDownloadOrderDialogFragment();

        // Supply series id and order as arguments.
        Bundle args = new Bundle();
        args.putString("seriesId", seriesId);
        args.putInt("order", order);
        f.setArguments(args);

        return f;
    }

    public static SeriesDownloadOrderDialogFragment newInstance(String seriesId, int order, int styleColor) {
        SeriesDownloadOrderDialogFragment f = new SeriesDownloadOrderDialogFragment();

        // Supply series id, order and style color as arguments.
        Bundle args = new Bundle();
        args.putString("seriesId", seriesId);
        args.putInt("order", order);
        args.putInt("styleColor", styleColor);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String seriesId = getArguments().getString("seriesId");
        int order = getArguments().getInt("order");
        // -1 is the sentinel for no style color.
        int styleColor = getArguments().getInt("styleColor", -1);

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_series_download_order, null);

        AppCompatRadioButton newestRadioButton = (AppCompatRadioButton) view.findViewById(R.id.series_download_order_option_newest);
        AppCompatRadioButton newestUnplayedRadioButton = (AppCompatRadioButton) view.findViewById(R.id.series_download_order_option_newest_unplayed);
        AppCompatRadioButton oldestRadioButton = (AppCompatRadioButton) view.findViewById(R.id.series_download_order_option_oldest);
        AppCompatRadioButton oldestUnplayedRadioButton = (AppCompatRadioButton) view.findViewById(R.id.series_download_order_option_oldest_unplayed);

        // order values: 0 newest, 1 newest unplayed, 2 oldest, 3 oldest unplayed
        switch (order) {
            case 0:
                newestRadioButton.setChecked(true);
                break;
            case 1:
                newestUnplayedRadioButton.setChecked(true);
                break;
            case 2:
                oldestRadioButton.setChecked(true);
                break;
            case 3:
                oldestUnplayedRadioButton.setChecked(true);
                break;
        }

        // One listener serves all four buttons and maps the clicked button's id back to its order
        // code, matching the switch above.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking events, such as the previous choice losing its check, are ignored, so
                // each pick is saved and posted only once.
                if (isChecked == false) {
                    return;
                }

                int optionSelected = 0;
                switch(buttonView.getId()) {
                    case R.id.series_download_order_option_newest:
                        optionSelected = 0;
                        break;
                    case R.id.series_download_order_option_newest_unplayed:
                        optionSelected = 1;
                        break;
                    case R.id.series_download_order_option_oldest:
                        optionSelected = 2;
                        break;
                    case R.id.series_download_order_option_oldest_unplayed:
                        optionSelected = 3;
                        break;
                }
                // The choice is saved and announced as soon as it is tapped, then the dialog
                // closes.
                SeriesUtils.setDownloadOrder(getContext(), seriesId, optionSelected);
                EventBus.getDefault().post(new Events.SeriesDownloadsOrderChanged(seriesId, optionSelected));

                dismiss();
            }
        };

        // The listeners are attached only after the initial setChecked above, so preselecting the
        // current order does not save it again or dismiss the dialog.
        newestRadioButton.setOnCheckedChangeListener(listener);
        newestUnplayedRadioButton.setOnCheckedChangeListener(listener);
        oldestRadioButton.setOnCheckedChangeListener(listener);
        oldestUnplayedRadioButton.setOnCheckedChangeListener(listener);

        if (styleColor != -1) {
            builder.positiveColor(styleColor);
            builder.i(styleColor);
            builder.negativeColor(styleColor);

            ColorStateList colorStateList = ColorStateList.valueOf(styleColor);
            // The support tint is applied to each of the four buttons so they all match the style
            // color.
            newestRadioButton.setSupportButtonTintList(colorStateList);
            newestUnplayedRadioButton.setSupportButtonTintList(colorStateList);
            oldestRadioButton.setSupportButtonTintList(colorStateList);
            oldestUnplayedRadioButton.setSupportButtonTintList(colorStateList);
        }

        builder.customView(view, true);
        builder.title(R.string.series_detail_settings_download_order_title);
        // Only a cancel button is added, because tapping an option already commits the choice.
        builder.negativeText(R.string.cancel);

        return builder.build();
    }

}
