/*
 * Shows a list of past search query strings as rows. Tapping a row reports its query to the
 * item-selected listener, and tapping the row's edit control reports it to the edit listener. Both
 * listeners are read when the click happens, so they can be set or replaced after rows are shown,
 * and a null listener makes the click do nothing.
 */
package fm.player.catalogue2.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;

import java.util.List;

public class SearchHistoryAdapter extends ArrayAdapter<String> {
    private LayoutInflater mLayoutInflater;
    private OnSearchHistoryItemSelectedListener mOnSearchHistoryItemSelectedListener;
    private OnSearchEditQueryListener mOnSearchEditQueryListener;

    public SearchHistoryAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Theme colours are only applied to freshly inflated rows; recycled rows keep the colours
        // they already had.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.search_history_list_item, null);
            view.setBackgroundColor(ActiveTheme.getCardColor(getContext()));
            TextView editQueryView = (TextView)view.findViewById(R.id.search_edit_query);
            editQueryView.setTextColor(ActiveTheme.getBodyText2Color(getContext()));
        }

        final String searchQuery = getItem(position);

        // For a null item the view is returned as it is, so a recycled row keeps its previous text
        // and listeners.
        if (searchQuery != null) {
            // The cast requires the root of search_history_list_item to be a
            // SearchHistoryListItemViewImpl.
            SearchHistoryListItemViewImpl searchItemView = (SearchHistoryListItemViewImpl) view;
            searchItemView.bindView(searchQuery);

            // Listeners are set again on every bind so that each one captures the query for the
            // current position rather than the query a recycled view held before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSearchHistoryItemSelectedListener != null) {
                        mOnSearchHistoryItemSelectedListener.onSearchHistoryItemSelected(searchQuery);
                    }
                }
            });
            ((SearchHistoryListItemViewImpl) view).getEditQueryView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSearchEditQueryListener != null) {
                        mOnSearchEditQueryListener.onSearchEditQuery(searchQuery);
                    }
                }
            });
        }

        return view;
    }

    public void setOnSearchEditQueryListener(OnSearchEditQueryListener listener) {
        mOnSearchEditQueryListener = listener;
    }


    public void setOnSearchHistoryItemSelectedListener(OnSearchHistoryItemSelectedListener listener) {
        mOnSearchHistoryItemSelectedListener = listener;
    }
}
