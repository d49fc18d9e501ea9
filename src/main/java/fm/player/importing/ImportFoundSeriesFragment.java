/*
 * Fragment that lists series found by an import and lets the user subscribe to all of them at
 * once. While resumed it is registered both with `EventBus` and, as the `ImportFoundView`, with
 * the presenter of its host `ImportYourFeedsActivity`, and `onPause` undoes both. The presenter
 * delivers results through `setData`. `setData` wraps a `SeriesSearchImportAdapter` in a
 * multi-column adapter and hides the progress indicator. Subscription-change events are forwarded
 * to that adapter so rows reflect current subscriptions.
 */
package fm.player.importing;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.io.models.Series;
import fm.player.eventsbus.Events;
import fm.player.ui.adapters.MultiColumnListAdapter;
import fm.player.ui.adapters.SeriesSearchImportAdapter;
import fm.player.ui.interfaces.SeriesSearchImportAdapterInterface;
import fm.player.ui.utils.SeriesUtils;

import java.util.ArrayList;

public class ImportFoundSeriesFragment extends Fragment implements ImportFoundView, SeriesSearchImportAdapterInterface {

    private static final String TAG = "ImportFoundSeriesFragment";

    @Bind(R.id.progressContainer)
    View mProgressContainer;
    @Bind(android.R.id.list)
    ListView mList;
    @Bind(android.R.id.empty)
    View mEmpty;
    @Bind(R.id.add_all_container)
    LinearLayout mAddAllContainer;

    Handler handler = new Handler();

    SeriesSearchImportAdapter mAdapter;
    ArrayList<Series> mSeries;

    /**
     * Initial state: progress shown and add-all hidden until `setData` delivers results.
     */
    void afterViews() {
        mList.setEmptyView(mEmpty);

        mAddAllContainer.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    private void updateCurrentSubscriptions() {
        if (mSeries != null) {
            mAdapter.getSubscribedSeriesIds().size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_found, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onEventMainThread(Events.SubscribtionChangeEvent event) {
        if (mAdapter != null) {
            mAdapter.onEventMainThread(event);
        }

        updateCurrentSubscriptions();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in `onResume`, so events are only
        // received while the fragment is in the foreground.
        EventBus.getDefault().unregister(this);
        ((ImportYourFeedsActivity)getActivity()).getImportPresenter().setImportFoundView(null);

        // Drops anything still queued on this fragment's handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering in `onResume`, after `onViewCreated`, ensures the presenter can only call
        // `setData` once the bound views exist; the host activity must be an
        // `ImportYourFeedsActivity` or the cast fails.
        EventBus.getDefault().register(this);
        ((ImportYourFeedsActivity)getActivity()).getImportPresenter().setImportFoundView(ImportFoundSeriesFragment.this);

        updateCurrentSubscriptions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        afterViews();
    }

    @Override
    public void setData(ArrayList<Series> series, ArrayList<String> pendingSubscribedSeriesIds, String categoryId) {

        // Add-all appears only for two or more series; `setData` never hides it again, so a later
        // smaller result keeps it visible.
        if (series != null && series.size() > 1) {
            mAddAllContainer.setVisibility(View.VISIBLE);
        }

        mSeries = series;
        // The last argument is a fixed label passed to the adapter identifying where these results
        // are shown.
        mAdapter = new SeriesSearchImportAdapter(getActivity(), series, pendingSubscribedSeriesIds, categoryId, "Import results view");
        // Column count comes from a resource, so it can differ by screen configuration; the
        // wrapper lays the single-series adapter out in that many columns.
        int numColumns = getResources().getInteger(R.integer.search_results_columns);
        MultiColumnListAdapter adapter = new MultiColumnListAdapter(getActivity(), mAdapter, numColumns, getResources().getDimensionPixelSize(R.dimen.episode_item_margin), false);
        mList.setAdapter(adapter);

        updateCurrentSubscriptions();

        mProgressContainer.setVisibility(View.GONE);
    }

    @OnClick(R.id.add_all)
    void subscribeAll() {
        // Only series not already marked subscribed are subscribed, so repeated taps send nothing
        // twice; the flag is set before the call so the refreshed rows show the new state.
        if (mSeries != null) {
            for (Series series : mSeries) {
                if (!series.isSubscribed) {
                    series.isSubscribed = true;
                    SeriesUtils.subscribe(getContext(), series, "import", false);
                }
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
