/*
 * Fills a list of sort-order choices, each row showing a title, a radio button and, for the first
 * row only, a "recommended" note. The radio button is checked for the row whose position equals
 * the position given to the constructor. Tapping a row passes its position to a listener set
 * through setOnEpisodesSortOrderItemClickListener, if one is set, and checks that row's button.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import fm.player.R;
import fm.player.ui.interfaces.OnEpisodesSortOrderItemSelectedListener;

public class EpisodesSortOrderAdapter extends ArrayAdapter<String> {

    private final static String TAG = "EpisodesSortOrderAdapter";

    private LayoutInflater mLayoutInflater;
    private int mCheckedPosition;

    public EpisodesSortOrderAdapter(Context context, int textViewResourceId, String[] sortOrderItems, int checkedPosition) {
        super(context, textViewResourceId, sortOrderItems);

        mLayoutInflater = LayoutInflater.from(context);
        mCheckedPosition = checkedPosition;
    }

    private OnEpisodesSortOrderItemSelectedListener mOnEpisodesSortOrderItemSelectedListener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Recycled rows are reused as they are, so each field below is set on every call to clear
        // values left by an earlier row.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.view_sort_order_radio_button, null);
        }

        final String item = getItem(position);

        final TextView titleView = (TextView) v.findViewById(R.id.title);
        final TextView descriptionView = (TextView) v.findViewById(R.id.description);
        final RadioButton radioButton = (RadioButton) v.findViewById(R.id.radio_button);

        titleView.setText(item);
        // Position 0 is treated as the recommended sort order; all other rows hide the description
        // with GONE so it takes no space.
        if(position == 0){
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.sort_order_recommended_option);
        }else{
            descriptionView.setVisibility(View.GONE);
        }
        radioButton.setChecked(position == mCheckedPosition);

        // A new click listener replaces any earlier one, so a recycled row reports its current
        // position rather than the position it had before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnEpisodesSortOrderItemSelectedListener != null){
                    mOnEpisodesSortOrderItemSelectedListener.onChannelItemSelected(position);
                }
                radioButton.setChecked(true);
            }
        });

        return v;
    }

    public void setOnEpisodesSortOrderItemClickListener(OnEpisodesSortOrderItemSelectedListener listener){
        mOnEpisodesSortOrderItemSelectedListener = listener;
    }
}
