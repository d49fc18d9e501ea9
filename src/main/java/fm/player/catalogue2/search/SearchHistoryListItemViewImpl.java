/*
 * A history row that holds a query title and an edit-query control. Its fields are bound in
 * onFinishInflate, so it must be inflated from a layout containing both ids before bindView or
 * getEditQueryView is used. The adapter sets the text through bindView and attaches its own click
 * handler to the edit view.
 */
package fm.player.catalogue2.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;

public class SearchHistoryListItemViewImpl extends LinearLayout {

    @Bind(R.id.search_query)
    TextView mSearchQueryTitle;

    @Bind(R.id.search_edit_query)
    TextView mEditQuery;

    public SearchHistoryListItemViewImpl(Context context) {
        super(context);
    }

    public SearchHistoryListItemViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHistoryListItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchHistoryListItemViewImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Target and source are both this row, so the views are looked up among its own children.
        ButterKnife.bind(this, this);
    }

    public void bindView(String query) {
        mSearchQueryTitle.setText(query);
    }

    /**
     * Exposes the edit control so the adapter can attach a listener; it is null until inflation
     * has finished.
     */
    public TextView getEditQueryView() {
        return mEditQuery;
    }
}
