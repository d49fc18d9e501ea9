/*
 * Lets the user pick a rank from 1 to 5 for one series, using radio buttons inside a
 * MaterialDialog. newInstance puts the series id and current rank in the argument bundle, and
 * onCreate reads them back. onCreateDialog pre-checks the button for the current rank and then
 * attaches one shared listener to all five buttons. Picking a button saves the new rank through
 * SeriesUtils, posts a SeriesRankChanged event on the default EventBus and closes the dialog; the
 * cancel button closes it without a change.
 */
package fm.player.ui.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.SeriesUtils;

public class SeriesRankDialogFragment extends DialogFragment {

    private static final String TAG = "SeriesRankDialogFragmen";

    private static final String ARG_SERIES_RANK = "ARG_SERIES_RANK";
    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";

    private int mRank;
    private String mSeriesId;

    public static SeriesRankDialogFragment newInstance(String seriesId, int rank) {
        SeriesRankDialogFragment f = new SeriesRankDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SERIES_ID, seriesId);
        args.putInt(ARG_SERIES_RANK, rank);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // A bundle without the rank key gives 3; with no bundle at all mRank stays 0, which
            // the switch below also maps to rank 3.
            mRank = args.getInt(ARG_SERIES_RANK, 3);
            mSeriesId = args.getString(ARG_SERIES_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_series_rank, null);

        AppCompatRadioButton rank1 = (AppCompatRadioButton) v.findViewById(R.id.rank_1);
        AppCompatRadioButton rank2 = (AppCompatRadioButton) v.findViewById(R.id.rank_2);
        AppCompatRadioButton rank3 = (AppCompatRadioButton) v.findViewById(R.id.rank_3);
        AppCompatRadioButton rank4 = (AppCompatRadioButton) v.findViewById(R.id.rank_4);
        AppCompatRadioButton rank5 = (AppCompatRadioButton) v.findViewById(R.id.rank_5);

        // Any value outside 1 to 5 falls to the default case and checks rank 3; for example, both
        // 0 and 7 check the third button.
        switch (mRank) {
            case 1:
                rank1.setChecked(true);
                break;
            case 2:
                rank2.setChecked(true);
                break;
            case 3:
                rank3.setChecked(true);
                break;
            case 4:
                rank4.setChecked(true);
                break;
            case 5:
                rank5.setChecked(true);
                break;
            default:
                rank3.setChecked(true);
        }

        CompoundButton.OnCheckedChangeListener listener =  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecked callbacks are ignored, so only a button turning on saves a rank.
                if(checked) {
                    // The rank stays 3 if the view id matches none of the five cases.
                    int rank = 3;
                    switch (compoundButton.getId()) {
                        case R.id.rank_1:
                            rank = 1;
                            break;
                        case R.id.rank_2:
                            rank = 2;
                            break;
                        case R.id.rank_3:
                            rank = 3;
                            break;
                        case R.id.rank_4:
                            rank = 4;
                            break;
                        case R.id.rank_5:
                            rank = 5;
                            break;
                    }

                    // The rank is saved and announced with the same series id and value, then the
                    // dialog closes on the first choice.
                    SeriesUtils.setRank(getContext(), mSeriesId, rank);
                    EventBus.getDefault().post(new Events.SeriesRankChanged(mSeriesId, rank));

                    dismiss();
                }
            }
        };

        // Listeners are attached only after the initial setChecked above, so pre-checking the
        // current rank neither saves it nor dismisses the dialog.
        rank1.setOnCheckedChangeListener(listener);
        rank2.setOnCheckedChangeListener(listener);
        rank3.setOnCheckedChangeListener(listener);
        rank4.setOnCheckedChangeListener(listener);
        rank5.setOnCheckedChangeListener(listener);

        builder.customView(v, true);
        builder.title(R.string.series_settings_rank_title);
        builder.negativeText(R.string.cancel);

        // The same accent colour from the active theme is passed to each of the three builder
        // colour calls.
        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color).negativeColor(color).i(color);

        return builder.build();
    }
}
