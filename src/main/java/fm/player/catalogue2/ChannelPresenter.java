/*
 * Loads a catalogue channel, its subchannels and, for a leaf channel, its sibling channels from
 * the API on an IO thread, then hands the result to a ChannelView on the main thread. The
 * constructor builds one Observable whose body runs again on every subscription and reads the
 * current mCatalogueChannel. Because of this, loadData and changeLanguage can both reuse it, and
 * changeLanguage only has to rewrite the channel's filter lookup before it resubscribes.
 * mDataLoaded and mIsError record the outcome of the last load. The star and unstar methods update
 * the favourite flag and the view at once, then start a background task.
 */
package fm.player.catalogue2;

import android.content.Context;

import fm.player.analytics.AnalyticsUtils;
import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.Filter;
import fm.player.ui.asynctask.StarUnstarChannelTask;
import fm.player.utils.Alog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelPresenter {

    private static final String TAG = "Catalogue.ChannelPresenter";

    private Context mContext;

    private ChannelView mView;

    /**
     * Shared between the observable body, which runs on the IO thread, and the main-thread
     * callbacks. The body changes this object in place (channel, subchannels, siblings) and emits
     * that same object, so the reassignment in onNext keeps the same reference.
     */
    private CatalogueChannel mCatalogueChannel;
    private Observable<CatalogueChannel> mObservable;
    private Subscription mSubscription;
    /**
     * Set to true only in onNext and reset only by loadData(true). While it is true, loadData
     * makes no request.
     */
    private boolean mDataLoaded;
    /**
     * Set in onError and cleared only when loadData(true) runs, so it stays true across later
     * plain reloads.
     */
    private boolean mIsError;

    private ChannelPage.ChannelPageListener mChannelPageListener;

    /**
     * Only the application context is kept, so the presenter holds no reference to the context it
     * was given.
     */
    public ChannelPresenter(Context context, CatalogueChannel catalogueChannel) {
        mContext = context.getApplicationContext();
        mCatalogueChannel = catalogueChannel;

        mObservable = Observable.create(new Observable.OnSubscribe<CatalogueChannel>() {
            @Override
            public void call(Subscriber<? super CatalogueChannel> subscriber) {
                Alog.v(TAG, "Observable call()");

                PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);

                // A filter lookup, such as one written by changeLanguage, takes precedence over
                // latestLookup.
                String url = mCatalogueChannel.channel.filter != null ? mCatalogueChannel.channel.filter.lookup : mCatalogueChannel.channel.latestLookup;
                Alog.v(TAG, "call url" + url);

                // Runs synchronously on the subscribing thread, which loadData sets to the IO
                // scheduler.
                Channel channel = getChannelForSubchannels(mContext, url);
                // After onPause or changeLanguage has unsubscribed, the fetched channel is
                // dropped. mCatalogueChannel is not updated and nothing is emitted.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                if (channel != null) {
                    mCatalogueChannel.channel = channel;
                    // The favourite flag is recomputed from the locally stored favourites on every
                    // load. Matching depends on Favorite's equals.
                    if (QueryHelper.getAllFavorites(mContext).contains(new Favorite(channel))) {
                        channel.isFavorite = true;
                    } else {
                        channel.isFavorite = false;
                    }

                    // Subchannels are replaced only when the response carries a list. A null list
                    // keeps the previous subchannels.
                    if (channel.subChannels != null) {
                        mCatalogueChannel.clearSubChannels();

                        for (Channel subChannel : channel.subChannels) {
                            // Each child gets the current channel as its parent and inherits its
                            // channelStyle.
                            CatalogueChannel catalogueChannel1 = new CatalogueChannel(mCatalogueChannel, subChannel, mCatalogueChannel.channelStyle);
                            mCatalogueChannel.addSubChannel(catalogueChannel1);
                        }
                    }

                    // Siblings are fetched only for a leaf channel that has a parent. This is a
                    // second request on the same thread.
                    if (mCatalogueChannel.isLeafChannel() && mCatalogueChannel.parent != null) {
                        // Example: parent language "en" and selected "de" turn the first "/en/" in
                        // the parent lookup into "/de/". If "/en/" does not occur, or the channel
                        // has no filter, the URL stays unchanged.
                        String parentLanguageSelected = mCatalogueChannel.parent.channel.language();
                        String selectedLanguage = channel.filter != null ? channel.filter.language : parentLanguageSelected;

                        // load the parent's subchannels in the selected language as siblings of this leaf channel
                        String parentUrl = mCatalogueChannel.parent.channel.lookup().replaceFirst("/" + parentLanguageSelected + "/", "/" + selectedLanguage + "/");
                        Channel parentChannel = api.getCatalogueSubchannels(parentUrl);
                        // If the parent request fails or the subscription has ended, the existing
                        // siblings stay as they are.
                        if (parentChannel != null && !subscriber.isUnsubscribed()) {
                            mCatalogueChannel.clearSiblingChannels();
                            for (Channel subChannel : parentChannel.subChannels) {
                                // The current channel is left out of the sibling list by id. Every
                                // sibling keeps the shared parent as its parent.
                                if (!mCatalogueChannel.getChannel().id.equals(subChannel.id)) {
                                    mCatalogueChannel.addSiblingChannel(new CatalogueChannel(mCatalogueChannel.parent, subChannel, mCatalogueChannel.channelStyle));
                                }
                            }
                        }
                    }

                    // Emits the same object that was changed in place above.
                    subscriber.onNext(mCatalogueChannel);
                    subscriber.onCompleted();
                } else {
                    // A null channel becomes an error without a message. The subscriber's onError
                    // then sets mIsError.
                    subscriber.onError(new Exception());
                }
            }
        });
    }

    /**
     * Always pushes the channel to the view when a view is set. The page listener is told only
     * once real data has arrived, so the early call from loadData does not count as a loaded page
     * part.
     */
    private void onChannelLoaded() {
        if (mView != null) {
            Alog.v(TAG, "onChannelLoaded: setChannel");
            mView.setChannel(mCatalogueChannel);
        }
        if (mChannelPageListener != null && mDataLoaded) {
            Alog.v(TAG, "onChannelLoaded: onPagePartLoaded");
            mChannelPageListener.onPagePartLoaded();
        }
    }

    /**
     * Cancels any load in progress, points the channel's filter lookup at the new language, then
     * reloads with loadData(true).
     */
    public void changeLanguage(String languageToChangeTo) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }

        // Captured before the filter's language is overwritten below.
        String oldLanguage = mCatalogueChannel.channel.language();
        if (mCatalogueChannel.channel.filter != null) {
            mCatalogueChannel.channel.filter.language = languageToChangeTo;
            // Example: old "en", new "de", lookup ".../en/tech" becomes ".../de/tech". Only the
            // first "/en/" changes, and the URL stays the same if that segment is absent.
            String l = mCatalogueChannel.channel.lookup().replaceFirst("/" + oldLanguage + "/", "/" + languageToChangeTo + "/");
            mCatalogueChannel.channel.filter.lookup = l;
        } else {
            mCatalogueChannel.channel.filter = new Filter(languageToChangeTo);
            // Example: latestLookup "host/tech" with "de" becomes "host/de/tech". The first
            // argument of replaceFirst is a regular expression, so dots in the hostname match any
            // character.
            String l = mCatalogueChannel.channel.latestLookup.replaceFirst(RestApiUrls.getHostname(), RestApiUrls.getHostname() + "/" + languageToChangeTo);
            mCatalogueChannel.channel.filter.lookup = l;
        }
        loadData(true);
    }

    public CatalogueChannel getCatalogueChannel() {
        return mCatalogueChannel;
    }

    /**
     * Runs synchronously on the caller's thread and may make two requests. The observable calls it
     * on the IO scheduler.
     */
    public Channel getChannelForSubchannels(Context context, String lookup) {
        PlayerFmApiImpl api = new PlayerFmApiImpl(context);

        Alog.v(TAG, "call url" + lookup);
        Channel channel = api.getCatalogueSubchannels(lookup);

        String url = ChannelUtils.checkChannelLookup(channel, lookup, "en");
        // When checkChannelLookup returns a URL, a second request is made and its result replaces
        // the first, even if that result is null.
        if (url != null) {
            channel = api.getCatalogueSubchannels(url);
        }

        return channel;
    }

    public boolean isError() {
        return mIsError;
    }

    public boolean isLoaded() {
        return mDataLoaded;
    }

    /**
     * With changingLanguage false, this shows the cached channel and makes a request only if
     * nothing has loaded yet. With true, it resets the state and always makes a request.
     */
    public void loadData(boolean changingLanguage) {
        Alog.v(TAG, "loadData");
        Subscriber<CatalogueChannel> subscriber = new Subscriber<CatalogueChannel>() {
            @Override
            public void onCompleted() {
                Alog.v(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Alog.e(TAG, "onError " + e.getMessage(), e);
                mIsError = true;
            }

            @Override
            public void onNext(CatalogueChannel channel) {
                Alog.v(TAG, "onNext");
                // The body emits mCatalogueChannel itself, so this assignment keeps the same
                // object.
                mCatalogueChannel = channel;
                mDataLoaded = true;
                onChannelLoaded();
            }
        };

        // Shows the current, possibly not yet loaded, channel at once while a request may still
        // follow.
        if (mCatalogueChannel != null && !changingLanguage) {
            onChannelLoaded();
        }

        // Clearing mDataLoaded here makes the block below subscribe again. The view is told before
        // the new request starts.
        if (changingLanguage) {
            mDataLoaded = false;
            mIsError = false;
            if (mView != null) {
                mView.onChangingLanguage();
            }
        }

        if (!mDataLoaded) {
            Alog.v(TAG, "subscribe");
            // The work runs on an IO thread and the callbacks run on the main thread, so the
            // subscriber's field writes and view calls happen on the main thread.
            mSubscription = mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * A request cancelled here never reaches onNext, so mDataLoaded stays false and the next
     * loadData fetches again.
     */
    public void onPause() {
        Alog.v(TAG, "onPause");
        if (mSubscription != null) {
            Alog.v(TAG, "unsubscribe");
            mSubscription.unsubscribe();
        }
    }

    public void setChannelPageListener(ChannelPage.ChannelPageListener channelPageListener) {
        mChannelPageListener = channelPageListener;
    }

    public void setView(ChannelView view) {
        mView = view;
    }

    /**
     * Requires a view to be set, because mView is used without a null check. The flag and the view
     * change before the background task runs.
     */
    public void starExploredChannel() {
        mCatalogueChannel.channel.isFavorite = true;

        Alog.v(TAG, "starExploredChannel: setChannel");
        mView.setChannel(mCatalogueChannel);

        AnalyticsUtils.starAction(mContext, "Exploring channel view", mCatalogueChannel.channel.id, mCatalogueChannel.channel.title(), true);
        new StarUnstarChannelTask(mContext, mCatalogueChannel.channel.id, true, mCatalogueChannel.channel.language(), mCatalogueChannel.channel).execute();
    }

    /**
     * Same sequence as starExploredChannel, with the flag set to false. It also requires a view to
     * be set.
     */
    public void unstarChannel() {
        mCatalogueChannel.channel.isFavorite = false;

        Alog.v(TAG, "unstarChannel: setChannel");
        mView.setChannel(mCatalogueChannel);

        AnalyticsUtils.starAction(mContext, "Exploring channel view", mCatalogueChannel.channel.id, mCatalogueChannel.channel.title(), false);
        new StarUnstarChannelTask(mContext, mCatalogueChannel.channel.id, false, mCatalogueChannel.channel.language(), mCatalogueChannel.channel).execute();
    }
}
