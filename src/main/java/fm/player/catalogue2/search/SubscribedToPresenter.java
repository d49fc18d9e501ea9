/*
 * Looks up the subscribed series that match a search query on a background thread and pushes the
 * result to whichever views are attached. The constructor builds one observable that reads
 * mSearchQuery when subscribed; loadData sets the query, subscribes until a result has arrived,
 * and re-sends the cached list after that. Views and the page listener come through setters and
 * may be null, and onPause cancels a pending lookup.
 */
package fm.player.catalogue2.search;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import fm.player.catalogue2.ChannelPage;
import fm.player.catalogue2.EpisodesSeriesTopicsListView;
import fm.player.catalogue2.SeriesListView;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Series;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubscribedToPresenter {

    private static final String TAG = "SubscribedToPresenter";

    /**
     * Stored as the application context rather than the context passed in.
     */
    private Context mContext;
    private Observable<ArrayList<Series>> mObservable;
    private Subscription mSubscription;
    /**
     * Set only in onNext, so it is non-null whenever mDataLoaded is true.
     */
    private ArrayList<Series> mSubscribedToSeries;

    private String mSearchQuery;

    private boolean mDataLoaded;
    /**
     * Set by onError and never cleared in this class.
     */
    private boolean mIsError;

    private SeriesListView mSeriesView;
    private EpisodesSeriesTopicsListView mEpisodesSeriesTopicsListView;
    ChannelPage.ChannelPageListener mChannelPageListener;

    public SubscribedToPresenter(Context context, String query) {
        mSearchQuery = query;
        mContext = context.getApplicationContext();

        // The query is read from the field at subscription time, so the value loadData assigns is
        // the one the next subscription uses.
        mObservable = Observable.create(new Observable.OnSubscribe<ArrayList<Series>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Series>> subscriber) {
                Alog.v(TAG, "call");
                long start = System.currentTimeMillis();

                ArrayList<Series> subscribedToSeries = null;

                // An empty or null query leaves the result null and ends in onError rather than in
                // an empty list.
                if (!TextUtils.isEmpty(mSearchQuery)) {
                    Alog.v(TAG, "call: query: " + mSearchQuery);
                    subscribedToSeries = QueryHelper.getSubscribedSeriesByTitle(mContext, mSearchQuery);
                }

                Alog.v(TAG, "call: SubscribedToPresenter call duration: " + (System.currentTimeMillis() - start) + "ms");
                if (subscribedToSeries != null) {

                    subscriber.onNext(subscribedToSeries);
                    subscriber.onCompleted();

                } else {
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    /**
     * Once a result has arrived, later calls with any query, including those from onResume,
     * refreshItems and changeLanguage, reuse the cached list instead of querying again; only the
     * channel title shows the new query.
     */
    public void loadData(String query) {
        mSearchQuery = query;
        
        Alog.v(TAG, "loadData");

        Subscriber<ArrayList<Series>> subscriber = new Subscriber<ArrayList<Series>>() {

            @Override
            public void onCompleted() {
                Alog.v(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                mIsError = true;
                Alog.e(TAG, e.getMessage());

                if (mEpisodesSeriesTopicsListView!=null) {
                    mEpisodesSeriesTopicsListView.setError();
                }
            }

            @Override
            public void onNext(ArrayList<Series> subscribedSeries) {
                Alog.v(TAG, "onNext");
                mSubscribedToSeries = subscribedSeries;
                mDataLoaded = true;

                if (mChannelPageListener!=null) {
                    mChannelPageListener.onPagePartLoaded();
                }

                if (mSeriesView!=null) {

                    mSeriesView.setChannelTitle(mSearchQuery);
                    mSeriesView.setSeries(mSubscribedToSeries, 0);
                }

                // The size check passes whenever the list is non-null, because -1 means nothing
                // has loaded.
                if (mEpisodesSeriesTopicsListView!=null && getSubscribedSeriesSize()>=0) {

                    EventBus.getDefault().post(new Events.SearchSubscribedSeriesLoaded(mSubscribedToSeries.size()));

                    mEpisodesSeriesTopicsListView.setSubscribedSeries(mSubscribedToSeries, 0);
                }
            }
        };

        // A call made while a first lookup is still running subscribes again, because mDataLoaded
        // is only set in onNext.
        if (!mDataLoaded) {
            Alog.v(TAG, "subscribe");
            mSubscription = mObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {

            if (mSeriesView!=null) {

                mSeriesView.setChannelTitle(mSearchQuery);
                mSeriesView.setSeries(mSubscribedToSeries, 0);
            }

            if (mEpisodesSeriesTopicsListView!=null) {

                // mSubscribedToSeries is non-null here because mDataLoaded is only set together
                // with it.
                EventBus.getDefault().post(new Events.SearchSubscribedSeriesLoaded(mSubscribedToSeries.size()));

                mEpisodesSeriesTopicsListView.setSubscribedSeries(mSubscribedToSeries, 0);
            }
        }
    }

    /**
     * The lookup does not depend on language, so this only runs the resume path.
     */
    public void changeLanguage() {
        onResume();
    }

    public void onPause() {
        Alog.v(TAG, "onPause");
        // mDataLoaded is kept, so onResume re-sends any cached list instead of querying again.
        if (mSubscription!=null) {
            Alog.v(TAG, "unsubscribe");
            mSubscription.unsubscribe();
        }
    }

    public void onResume() {
        // reload data
        loadData(mSearchQuery);
    }

    public void refreshItems() {
        loadData(mSearchQuery);
    }

    public int getSubscribedSeriesSize() {
        // -1 means no result has loaded yet, which tells it apart from an empty result (0).
        return mSubscribedToSeries !=null ? mSubscribedToSeries.size() : -1;
    }

    public ArrayList<Series> getSubscribedToSeries() {
        return mSubscribedToSeries;
    }

    public boolean isLoaded() {
        return mDataLoaded;
    }

    public boolean isError() {
        return mIsError;
    }

    public void setChannelPageListener(ChannelPage.ChannelPageListener listener) {
        mChannelPageListener = listener;
    }

    public void setView(SeriesListView view) {
        mSeriesView = view;
    }

    public void setEpisodesSeriesView(EpisodesSeriesTopicsListView view) {
        mEpisodesSeriesTopicsListView = view;
    }
}
