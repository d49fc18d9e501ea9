/*
 * Shows a list of Series as SearchSeriesItem rows, reusing recycled rows of that type. Each row is
 * bound with the shared list of subscribed ids. Subscription change events update that list and
 * refresh the rows.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.customviews.SearchSeriesItem;

import java.util.ArrayList;

public class SeriesSearchImportAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Series> mSeries;
    private ArrayList<String> mSubscribedSeriesIds;

    private String mChannel;
    private String mAnalyticsActionSource;

    public SeriesSearchImportAdapter(Context context, ArrayList<Series> series, ArrayList<String> subscribedSeriesIds, String channel, String analyticsActionSource) {
        this.mContext = context;
        this.mSeries = series;
        this.mSubscribedSeriesIds = subscribedSeriesIds;
        this.mChannel = channel;
        this.mAnalyticsActionSource = analyticsActionSource;
    }

    /**
     * Adds or removes the event's id, then refreshes. ArrayList.remove drops only the first
     * matching id, so an id added twice remains after one removal.
     */
    public void onEventMainThread(Events.SubscribtionChangeEvent event) {
        if (event.subscribed) {
            mSubscribedSeriesIds.add(event.seriesId);
        } else {
            mSubscribedSeriesIds.remove(event.seriesId);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null series list shows as zero rows.
        if (mSeries != null) {
            return mSeries.size();
        }

        return 0;
    }


    @Override
    public Object getItem(int position) {
        return mSeries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    public ArrayList<String> getSubscribedSeriesIds() {
        return mSubscribedSeriesIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchSeriesItem seriesItem;

        // Any other view type is not reused; a new row is built with this adapter's channel,
        // analytics source and a channel URI.
        if (convertView != null && convertView instanceof SearchSeriesItem) {
            seriesItem = (SearchSeriesItem) convertView;
        } else {

            seriesItem = new SearchSeriesItem(mContext, mChannel, mAnalyticsActionSource, ApiContract.Channels.getChannelUri("-1", SearchSeriesItem.class, "SearchSeriesItem CONSTANT_CHANNEL_SERIES_SEARCH_RESULT", mContext));
        }

        Series series = (Series) getItem(position);
        seriesItem.bind(series, Settings.getInstance(mContext), mSubscribedSeriesIds);

        return seriesItem;
    }
}
