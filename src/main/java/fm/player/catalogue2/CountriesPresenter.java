/*
 * Fetches the country channels for the catalogue language on an IO thread and delivers them to a
 * CountriesView on the main thread. The language comes from the stored preference, else the device
 * language if it is supported, else "en". mDataLoaded together with mCountries acts as a cache:
 * loadData reuses them without a request, and changeLanguage clears both before reloading. onPause
 * cancels any request still in progress.
 */
package fm.player.catalogue2;

import android.content.Context;

import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Channel;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CountriesPresenter {

    private static final String TAG = "Catalogue.CountriesPresenter";

    private Context mContext;

    private CountriesView mCountriesView;

    private Observable<ArrayList<Channel>> mObservable;
    private Subscription mSubscription;
    private boolean mDataLoaded;

    private ArrayList<Channel> mCountries;

    public CountriesPresenter(Context context) {
        mContext = context.getApplicationContext();

        mObservable = Observable.create(new Observable.OnSubscribe<ArrayList<Channel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Channel>> subscriber) {
                Alog.v(TAG, "call");

                PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);

                // Resolved again on every subscription, so the next request picks up a changed
                // preference.
                String selectedLanguage = PrefUtils.getCatalogueLanguageSelected(mContext);
                if (selectedLanguage == null) {
                    if (LanguagesHelper.isCurrentLanguageSupported()) {
                        selectedLanguage = LocaleHelper.getLanguage();
                    } else {
                        selectedLanguage = "en";
                    }
                }

                ArrayList<Channel> channels = api.getCountries(selectedLanguage);

                if (channels != null) {
                    subscriber.onNext(channels);
                    subscriber.onCompleted();
                } else {
                    // A null list becomes an error without a message. onError only logs it and
                    // clears the loading state.
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    /**
     * Cancels the current request and clears the cache, so that onResume triggers a new fetch.
     */
    public void changeLanguage(String languageToChangeTo) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        mCountries = null;
        mDataLoaded = false;

        onResume();
    }

    public boolean isDataLoaded() {
        return mDataLoaded;
    }

    public void loadData() {
        Alog.v(TAG, "loadData");

        // The loading state is shown before either path below. The success, error and cached paths
        // each clear it again.
        if (mCountriesView != null) {
            mCountriesView.setLoadingCountries(true);
        }

        Subscriber<ArrayList<Channel>> subscriber = new Subscriber<ArrayList<Channel>>() {
            @Override
            public void onCompleted() {
                Alog.v(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Alog.e(TAG, e.getMessage());
                if (mCountriesView != null) {
                    mCountriesView.setLoadingCountries(false);
                }
            }

            @Override
            public void onNext(ArrayList<Channel> channels) {
                mCountries = channels;
                mDataLoaded = true;
                if (mCountriesView != null) {
                    mCountriesView.setCountries(channels);
                    mCountriesView.setLoadingCountries(false);
                }
            }
        };

        // The cached branch uses mCountriesView without a null check, so a view must be set
        // whenever data is already loaded.
        if (!mDataLoaded) {
            Alog.v(TAG, "subscribe");
            mSubscription = mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            mCountriesView.setCountries(mCountries);
            mCountriesView.setLoadingCountries(false);
        }
    }

    /**
     * A request cancelled here never reaches onNext, so mDataLoaded stays false and the next
     * onResume fetches again.
     */
    public void onPause() {
        Alog.v(TAG, "onPause");
        if (mSubscription != null) {
            Alog.v(TAG, "unsubscribe");
            mSubscription.unsubscribe();
        }
    }

    public void onResume() {
        loadData();
    }

    public void setView(CountriesView view) {
        mCountriesView = view;
    }
}
