/*
 * Shows the feeds an import could not match to a series, lets a logged-in user submit them to the
 * server, and then shows which ones resolved. The import presenter, reached through
 * ImportYourFeedsActivity, drives the screen through the ImportNotFoundView methods while the
 * fragment is resumed. setData builds the list, updateFeedsList turns matched feeds into series
 * rows, and addingFinished shows the outcome. The inner NotFoundAdapter lists matched series first
 * and the remaining feeds after them. It listens on EventBus for subscription changes, so the
 * fragment must unregister each adapter it replaces or leaves behind.
 */
package fm.player.importing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.data.io.models.Feed;
import fm.player.data.io.models.Series;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.login.LoginActivity;
import fm.player.ui.adapters.MultiColumnListAdapter;
import fm.player.ui.customviews.SearchSeriesItem;
import fm.player.ui.themes.ActiveTheme;

import java.util.ArrayList;

public class ImportNotFoundSeriesFragment extends Fragment implements ImportNotFoundView {

    private static final String TAG = ImportNotFoundSeriesFragment.class.getSimpleName();

    /**
     * These fields are filled by ButterKnife.bind in onCreateView. They are null before that call.
     */
    @Bind(R.id.progressContainer) View mProgressContainer;
    @Bind(android.R.id.list) ListView mList;
    @Bind(android.R.id.empty) TextView mEmpty;
    @Bind(R.id.suggestion) View mSuggestionContainer;
    @Bind(R.id.add_to_server) Button mAddToServer;
    @Bind(R.id.suggest) Button mSuggest;
    @Bind(R.id.adding_progress) View mAddingProgress;
    @Bind(R.id.message) TextView mMessage;

    /**
     * Replaced on every setData call. Its constructor registers it with EventBus, so the previous
     * instance has to be unregistered before it is dropped.
     */
    NotFoundAdapter mAdapter;
    /**
     * Chooses what suggest does and which label the suggest button gets: opening search for a URL
     * import, or sending an email otherwise.
     */
    boolean mImportFromUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_not_found, container, false);
        // Binding happens before the view is returned, so afterViews, called from onViewCreated,
        // can use the fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterViews();
    }

    /**
     * Sets the initial loading state: the progress container stays visible until setData hides it.
     * Once an adapter exists, the list shows mEmpty whenever the adapter has no rows.
     */
    void afterViews() {
        mList.setEmptyView(mEmpty);
        mProgressContainer.setVisibility(View.VISIBLE);
        mAddingProgress.setVisibility(View.GONE);
    }

    /**
     * setData is called by the presenter with the feeds the import could not match.
     */
    @Override
    public void setData(ArrayList<Feed> notFoundFeeds, boolean importFromUrl) {
        mImportFromUrl = importFromUrl;
        // The old adapter is unregistered first so it stops receiving subscription events once it
        // is no longer displayed.
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
        mAdapter = new NotFoundAdapter(getActivity(), notFoundFeeds);

        // The wrapper lays the adapter's rows out in the number of columns given by the resource.
        int columnsCount = getResources().getInteger(R.integer.search_results_columns);
        MultiColumnListAdapter collumnWrapper = new MultiColumnListAdapter(getActivity(), mAdapter, columnsCount,
                getResources().getDimensionPixelSize(R.dimen.episode_item_margin), false);
        mList.setAdapter(collumnWrapper);
        mProgressContainer.setVisibility(View.GONE);

        // With a null list, the button keeps its layout text and the suggestion container stays
        // visible.
        if (notFoundFeeds != null) {
            mAddToServer.setText(getResources().getQuantityString(R.plurals.import_your_feeds_not_found_add_to_pfm, notFoundFeeds.size()));
        }

        // An empty, non-null list means every feed was found. The suggestion area is hidden and
        // the list's empty view shows the all-found text.
        if (notFoundFeeds != null && notFoundFeeds.isEmpty()) {
            mSuggestionContainer.setVisibility(View.GONE);
            mEmpty.setText(R.string.import_your_feeds_all_found);
        }
    }

    /**
     * If the user is logged in and feeds exist, hands the current unmatched feeds to the
     * presenter's postFeeds. It also swaps the button for a progress view, which stays until
     * addingFinished hides it. Otherwise it shows a dialog whose positive button opens
     * LoginActivity. Nothing is posted in that case, so the user must tap again after signing in.
     */
    @OnClick(R.id.add_to_server)
    void addFeedsToServer() {
        if (Settings.getInstance(getActivity()).isLoggedIn()) {
            if (mAdapter != null && mAdapter.getFeeds() != null) {
                mAddingProgress.setVisibility(View.VISIBLE);
                mAddToServer.setVisibility(View.GONE);
                ((ImportYourFeedsActivity) getActivity()).getImportPresenter().postFeeds(mAdapter.getFeeds());
            }
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.content(R.string.alert_signin_to_create_series)
                    .positiveText(R.string.button_signin)
                    .negativeText(R.string.cancel)
                    .cancelable(true);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            int accentColorResId = ActiveTheme.getAccentColor(getContext());
            // Both dialog buttons use the theme's accent color.
            builder.positiveColor(accentColorResId).negativeColor(accentColorResId).i(accentColorResId);
            builder.show();
        }
    }

    /**
     * Hides the adding progress; mAddToServer stays hidden. If any feeds remain unmatched, it
     * shows the suggest button and the failure message, then returns early so the success text is
     * never set. Otherwise it shows the success text if at least one series matched. If both lists
     * are empty, the message is left unchanged.
     */
    @Override
    public void addingFinished() {
        mAddingProgress.setVisibility(View.GONE);
        if (mAdapter != null && mAdapter.getFeeds() != null) {
            if (mAdapter.getFeeds().size() > 0) {
                mSuggest.setVisibility(View.VISIBLE);
                mSuggest.setText(mImportFromUrl ? R.string.import_your_feeds_not_found_search : R.string.import_your_feeds_not_found_suggest_2);
                mMessage.setText(R.string.import_feed_url_failed);
                return;
            }
            if (mAdapter.getSeries().size() > 0) {
                mMessage.setText(R.string.import_feed_url_success);
            }
        }
    }

    /**
     * For a URL import, opens search. Otherwise it sends an email with each unmatched feed's title
     * and URL appended, and a null title or URL becomes an empty string. For example, feeds (T1,
     * U1) and (T2, U2) give body + "\n\nT1\nU1\n\nT2\nU2".
     */
    @OnClick(R.id.suggest)
    void suggest() {
        if (mImportFromUrl) {
            startActivity(new Intent(getContext(), SearchActivity.class));
        } else {
            String body = getString(R.string.import_suggestion_email_content);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.import_suggestion_email_subject));
            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");

            if (mAdapter != null && mAdapter.mFeeds != null) {
                for (Feed feed : mAdapter.mFeeds) {
                    body = body + "\n\n" + (feed.title == null ? "" : feed.title) + "\n" + (feed.url == null ? "" : feed.url);
                }
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT,  body);
            startActivity(Intent.createChooser(emailIntent, ""));
        }
    }

    /**
     * The fragment registers as the presenter's not-found view in onResume and clears it in
     * onPause. This means presenter callbacks reach it only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ImportYourFeedsActivity) getActivity()).getImportPresenter().setImportNotFoundView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ImportYourFeedsActivity) getActivity()).getImportPresenter().setImportNotFoundView(null);
    }

    /**
     * Drops the current adapter's EventBus registration, which its constructor created.
     */
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
        super.onDestroy();
    }

    /**
     * The update is applied only after setData has supplied a non-null list.
     */
    @Override
    public void updateFeedsList(Series series, String url) {
        if (mAdapter != null && mAdapter.getFeeds() != null) {
            mAdapter.updateFeedsList(series, url);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Rows are the matched series (mSeries) followed by the still-unmatched feeds (mFeeds).
     * getCount and getView read both lists directly instead of the ArrayAdapter's own storage.
     */
    public class NotFoundAdapter extends ArrayAdapter<Feed> {

        private Context mContext;
        private ArrayList<Feed> mFeeds;
        private ArrayList<Series> mSeries;
        private boolean mMoreThanOneFeeds;
        /**
         * Ids of series the user subscribed to, kept current by onEventMainThread and passed to
         * each series row so it can show its subscription state.
         */
        private ArrayList<String> mSubscribedSeriesIds;

        public NotFoundAdapter(Context context, ArrayList<Feed> feeds) {
            // The superclass is given the same list object as mFeeds.
            super(context, R.layout.import_not_found_item, feeds);
            mContext = context;
            mFeeds = feeds;
            mMoreThanOneFeeds = mFeeds != null && mFeeds.size() > 1;
            mSeries = new ArrayList<>();
            mSubscribedSeriesIds = new ArrayList<>();
            // Registration here must be balanced by an unregister from the owner, which the
            // fragment does in setData and onDestroy.
            EventBus.getDefault().register(this);
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return (mFeeds != null ? mFeeds.size() : 0) + (mSeries != null ? mSeries.size() : 0);
        }

        public ArrayList<Feed> getFeeds() {
            return mFeeds;
        }

        public ArrayList<Series> getSeries() {
            return mSeries;
        }

        /**
         * Each feed whose URL equals url gets the series attached. If the series' fetchStatus is
         * "ok" (any case), the series is added to mSeries and the feed removed from mFeeds. For
         * example, with feeds A(u1) and B(u2), an "ok" update for u1 leaves mSeries=[s] and
         * mFeeds=[B]. The count stays 2: row 0 becomes the series and row 1 is B. Any other status
         * keeps the feed and only changes its indicator.
         */
        public void updateFeedsList(Series series, String url) {
            for (int i = 0; i < mAdapter.getFeeds().size(); i++) {
                Feed feed = mAdapter.getFeeds().get(i);
                if (feed.url != null && feed.url.equals(url)) {
                    feed.series = series;
                    if (series != null && "ok".equalsIgnoreCase(series.fetchStatus)) {
                        mSeries.add(feed.series);
                        mFeeds.remove(feed);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Series rows come first. With 1 series and 2 feeds, position 0 is the series, and
            // positions 1 and 2 map to feeds 0 and 1 through the offset subtracted below.
            if (position < mSeries.size()) {
                // convertView is not reused, so every call builds a fresh series row and binds it
                // with the current subscribed ids.
                SearchSeriesItem item = new SearchSeriesItem(mContext, null, "Import results view", null);
                    item.bind(mSeries.get(position), Settings.getInstance(mContext), mSubscribedSeriesIds);
                return item;
            }

            int seriesOffset = mSeries.size();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.import_not_found_item, null);

            final Feed feed = mFeeds.get(position - seriesOffset);
            final TextView title = (TextView) view.findViewById(R.id.title);
            TextView url = (TextView) view.findViewById(R.id.url);

            if (feed.title == null) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(feed.title);
            }

            if (feed.url == null) {
                url.setVisibility(View.GONE);
            } else {
                url.setVisibility(View.VISIBLE);
                url.setText(feed.url);
            }

            View progress = view.findViewById(R.id.progress);
            TextView state = (TextView) view.findViewById(R.id.state);
            // fetchStatus "new" shows the progress spinner and "invalid" shows the state text. Any
            // other status, or no series yet, shows neither.
            if (feed.series != null && "new".equalsIgnoreCase(feed.series.fetchStatus)) {
                progress.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
            } else if (feed.series != null && "invalid".equalsIgnoreCase(feed.series.fetchStatus)) {
                progress.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Called on the main thread by EventBus, which picks the handler by method name. It adds
         * or removes the series id and then redraws, so series rows rebind with the new
         * subscription state.
         */
        public void onEventMainThread(Events.SubscribtionChangeEvent event) {
            if (event.subscribed) {
                mSubscribedSeriesIds.add(event.seriesId);
            } else {
                mSubscribedSeriesIds.remove(event.seriesId);
            }

            notifyDataSetChanged();
        }
    }
}
