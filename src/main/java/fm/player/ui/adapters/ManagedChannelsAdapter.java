/*
 * Spinner adapter over a list of Channel objects that shows each channel's title in both the
 * closed spinner and its dropdown rows.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fm.player.data.io.models.Channel;

import java.util.ArrayList;

public class ManagedChannelsAdapter extends ArrayAdapter<Channel> {

    public ManagedChannelsAdapter(Context context, ArrayList<Channel> channels) {
        super(context, android.R.layout.simple_spinner_item, channels);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reuses the standard dropdown row built by ArrayAdapter, then overwrites its text with
        // the title instead of the item's toString value.
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        Channel channel = getItem(position);
        textView.setText(channel.title);
        return view;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same title override for the selected-item view, so both views show identical text.
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        Channel channel = getItem(position);
        textView.setText(channel.title);
        return view;
    }

}
