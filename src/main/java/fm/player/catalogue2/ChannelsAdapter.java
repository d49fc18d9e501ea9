/*
 * Binds CatalogueChannel items to recycled list rows and reports row taps to a listener. Each row
 * is inflated from channel_list_item and cast to ChannelListItemViewImpl, so that layout's root
 * must be that class. The displayingCountries flag, fixed at construction, is passed to every
 * bind.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fm.player.R;

import java.util.List;

public class ChannelsAdapter extends ArrayAdapter<CatalogueChannel> {

    private LayoutInflater mLayoutInflater;
    private OnChannelItemSelectedListener mOnChannelItemSelectedListener;
    private boolean mDisplayingCountries;

    public ChannelsAdapter(Context context, int resource, List<CatalogueChannel> objects, boolean displayingCountries) {
        super(context, resource, objects);
        mLayoutInflater = LayoutInflater.from(context);
        mDisplayingCountries = displayingCountries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.channel_list_item, null);
        }
        final CatalogueChannel channel = getItem(position);
        // A null item leaves the row unbound and without a new click listener.
        if (channel != null) {
            ((ChannelListItemViewImpl) convertView).bindChannel(channel, mDisplayingCountries);

            // A new listener is set on every bind, so a recycled row reports the item it currently
            // shows. The selection listener is read at click time, so it can be set after rows are
            // bound.
            convertView.findViewById(R.id.click_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnChannelItemSelectedListener != null) {
                        mOnChannelItemSelectedListener.onChannelItemSelected(channel);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnChannelClickListener(OnChannelItemSelectedListener onChannelItemSelectedListener) {
        mOnChannelItemSelectedListener = onChannelItemSelectedListener;
    }
}
