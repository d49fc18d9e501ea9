/*
 * List adapter that shows series as checkbox-style SearchSeriesItem rows and keeps each
 * Series.isSubscribed flag in step with the rows. Rows are built with setExecuteSubsribe(false)
 * and this adapter as their listener, so toggles come back through onSubscribe, which updates the
 * matching series, tells the optional SubscribeListener and redraws. addAll and removeAll flip
 * every flag at once without calling that listener. The series list is the caller's own instance,
 * held by reference, so changes show in it and in getSeries.
 */
package fm.player.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.SearchSeriesItem;
import fm.player.ui.utils.SeriesUtils;

import java.util.ArrayList;

public class OnboardingSeriesAdapter extends BaseAdapter implements SeriesUtils.SubscribeSeriesListener {

    private Context mContext;
    private ArrayList<Series> mSeries;

    private String mChannel;
    private String mAnalyticsActionSource;

    SubscribeListener mSubscribeListener;

    private boolean mOnboardingCheckboxStyle;
    /**
     * Starts empty and is only passed to each row's bind; nothing in this class adds to it.
     */
    private ArrayList<String> mSubscribedSeriesIds = new ArrayList<>();

    private ArrayList<ChannelOnboard> mSelectedChannels;

    public OnboardingSeriesAdapter(Context context, ArrayList<Series> series, String channel, String analyticsActionSource, SubscribeListener subscribeListener, ArrayList<ChannelOnboard> selectedChannels) {
        mContext = context;
        mSeries = series;

        mChannel = channel;
        mAnalyticsActionSource = analyticsActionSource;

        mSubscribeListener = subscribeListener;
        mOnboardingCheckboxStyle = true;

        mSelectedChannels = selectedChannels;
    }

    public void addAll() {
        for (Series series : mSeries) {
            series.isSubscribed = true;
        }

        notifyDataSetChanged();
    }

    public void removeAll() {
        for (Series series : mSeries) {
            series.isSubscribed = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSeries != null ? mSeries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSeries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<Series> getSeries() {
        return mSeries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchSeriesItem searchSeriesItem = null;

        // A recycled view of any other type is discarded; only new rows get the listener and flag,
        // which a reused row already carries.
        if (convertView == null || !(convertView instanceof SearchSeriesItem)) {
            searchSeriesItem = new SearchSeriesItem(mContext, mChannel, mAnalyticsActionSource, ApiContract.Channels.getChannelUri("-1", SearchSeriesItem.class, "SearchSeriesItem OnboardingSeriesAdapter", mContext), mOnboardingCheckboxStyle);

            searchSeriesItem.setExecuteSubsribe(false);
            searchSeriesItem.setSubscribeListener(this);
        } else {
            searchSeriesItem = (SearchSeriesItem)convertView;
        }

        Series series = mSeries.get(position);

        // Done on every call because a recycled row may now show a different series.
        searchSeriesItem.setSelectedChannels(mSelectedChannels);
        searchSeriesItem.bind(series, Settings.getInstance(mContext), mSubscribedSeriesIds);

        return  searchSeriesItem;
    }

    @Override
    public void onSubscribeStarted() {

    }

    @Override
    public void onSubscribe(String seriesId, boolean isSubscribe) {
        // Every series with that id is updated, so duplicates stay in step; onSubscribe("42",
        // false) clears the flag on each matching entry before the listener hears of it.
        for (Series series : mSeries) {
            if (seriesId.equals(series.id)) {
                series.isSubscribed = isSubscribe;
            }
        }

        if (mSubscribeListener != null) {
            mSubscribeListener.onSubscribeStatusChanged(seriesId, isSubscribe);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onSubscribeFinished() {

    }

    public interface SubscribeListener {
        public void onSubscribeStatusChanged(String seriesId, boolean isSubscribed);
    }

}
