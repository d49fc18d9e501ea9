/*
 * RecyclerView adapter for a list of Series with an optional header at position 0 and an optional
 * footer at the last position. Both are single views that are stored once and wrapped in holders.
 * Series positions are shifted by one when a header is set.
 */
package fm.player.catalogue2;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import fm.player.data.io.models.Series;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.SearchSeriesItem;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class SeriesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SeriesRecyclerAdapter";

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    private ArrayList<Series> mSeries;
    private View mHeaderView;
    private View mFooterView;

    public SeriesRecyclerAdapter(ArrayList<Series> series) {
        mSeries = series;
    }

    @Override
    public int getItemCount() {
        Alog.v(TAG, "getItemCount: ");

        int itemCount = 0;

        if (mHeaderView != null) {
            itemCount += 1;
        }

        if (mFooterView != null) {
            itemCount += 1;
        }

        if (mSeries != null) {
            itemCount += mSeries.size();
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        Alog.v(TAG, "getItemViewType: ");

        if (position == 0 && mHeaderView != null) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1 && mFooterView != null) {
            return VIEW_TYPE_FOOTER;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Alog.v(TAG, "onBindViewHolder: ");

        if (holder instanceof ViewHolder) {
            Series series;

            if (mHeaderView != null) {
                series = mSeries.get(position - 1);
            } else {
                series = mSeries.get(position);
            }
            ((ViewHolder) holder).seriesItem.bind(series, Settings.getInstance(((ViewHolder) holder).seriesItem.getContext()), new ArrayList<String>());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Alog.v(TAG, "onCreateViewHolder: ");

        if (viewType == VIEW_TYPE_FOOTER){
            return new FooterViewHolder(mFooterView);
        } else if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(mHeaderView);
        }
        // Each series row is a new SearchSeriesItem whose background is cleared. setBackground
        // exists only from API 16, so older devices clear it with setBackgroundColor instead.
        SearchSeriesItem seriesItem = new SearchSeriesItem(viewGroup.getContext(), "", "Catalogue series view", null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seriesItem.getView().setBackground(null);
        } else {
            seriesItem.getView().setBackgroundColor(0x00000000);
        }

        return new ViewHolder(seriesItem);
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * Only swaps the list reference; no change notification is sent from here.
     */
    public void setSeries(ArrayList<Series> series) {
        mSeries = series;
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SearchSeriesItem seriesItem;

        public ViewHolder(SearchSeriesItem itemView) {
            super(itemView);
            seriesItem = itemView;
        }
    }
}
