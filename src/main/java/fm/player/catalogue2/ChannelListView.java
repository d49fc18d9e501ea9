/*
 * A frame layout that shows one of three children at a time: a list, a loading indicator or an
 * empty view used for errors. Its fields are bound once inflation finishes, so the visibility
 * setters can only be used after that point.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fm.player.R;

public class ChannelListView extends FrameLayout {

    @Bind(R.id.channels_list_view)
    ListView mListView;
    @Bind(R.id.loading)
    View mLoading;
    @Bind(R.id.empty)
    View mEmpty;

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here rather than in the constructor is needed because the child views with these
        // ids exist only once inflation has finished.
        ButterKnife.bind(this);
    }

    public void setError() {
        mEmpty.setVisibility(VISIBLE);
        mLoading.setVisibility(GONE);
        mListView.setVisibility(GONE);
    }

    /**
     * setLoading(false) shows the list and also hides the empty view, so it clears an earlier
     * setError as well.
     */
    public void setLoading(boolean loading) {
        mLoading.setVisibility(loading ? VISIBLE : GONE);
        mListView.setVisibility(loading ? GONE : VISIBLE);
        mEmpty.setVisibility(GONE);
    }
}
