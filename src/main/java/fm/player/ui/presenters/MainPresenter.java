/*
 * Coordinates the main screen: lifecycle callbacks start syncs and downloads, show the intro tour
 * or promo dialogs, and hold the EventBus registration between onResume and onPause. setView
 * starts three cursor loaders (favorites, managed channels, playlists), and onLoadFinished turns
 * their rows into Channel lists cached in mManagedChannels and mPlaylists before handing them to
 * the MainView. The category and playlist getters match the last selected id from preferences
 * against those cached lists and fall back to the first entry. A fourth loader narrows the
 * category list to channels with matching episodes while the downloaded-only preference is on. The
 * remaining public methods open activities or dialog fragments for navigation actions.
 */
package fm.player.ui.presenters;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import de.greenrobot.event.EventBus;
import fm.player.App;
import fm.player.R;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.channels.playlists.FileSystemPlaylistsDialogFragment;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.FavoritesCursorLoaderHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.FavoritesWrapper;
import fm.player.data.io.models.Membership;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.importing.ImportActivity;
import fm.player.intro.AppIntroTour;
import fm.player.login.LoginActivity;
import fm.player.onboarding.OnboardingFragment;
import fm.player.playback.PlaybackHelper;
import fm.player.premium.Features;
import fm.player.premium.MembershipUtils;
import fm.player.ui.asynctask.ClearHistory;
import fm.player.ui.fragments.dialog.ClearSuggestionsDialogFragment;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.MarkEpisodesPlayedDialogFragment;
import fm.player.ui.fragments.dialog.SortOrderEpisodesDialogFragment;
import fm.player.ui.fragments.dialog.SortOrderSeriesDialogFragment;
import fm.player.ui.player.MainView;
import fm.player.ui.settings.SettingsMainActivity;
import fm.player.ui.settings.about.FaqHelpActivity;
import fm.player.ui.settings.connection.ChannelSettingsActivity;
import fm.player.ui.settings.display.SwipePromoDialog;
import fm.player.ui.settings.downloads.DownloadSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Presenter for MainView that also receives the results of its own cursor loaders and EventBus
 * events delivered on the main thread.
 */
public class MainPresenter extends ActivityPresenter<MainView> implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = MainPresenter.class.getSimpleName();

    /**
     * User id as seen at the last check; onResume compares it with the stored id to notice a login
     * or logout.
     */
    private String mUserId;
    /**
     * Categories in display order: the "All" entry, then non-general channels in cursor order,
     * then the general channel. It is null when the managed-channel cursor had fewer than two
     * rows.
     */
    private ArrayList<Channel> mManagedChannels;
    /**
     * Playlists in display order: play later first, the others sorted by short title, and the
     * history entry last. It is null when the playlist cursor was null or empty.
     */
    private ArrayList<Channel> mPlaylists;
    /**
     * Set to true only when the managed-channel cursor had more than one row. It gates the
     * downloaded-only filtering in onLoadFinished and in the DownloadedOnlyChangedEvent handler.
     */
    boolean mMultipleManagedChannels;
    /**
     * Created in verifyMemberShip on resume and dropped in onPause, so each resume may build a
     * fresh instance.
     */
    private BillingProcessor mBillingProcessor = null;

    /**
     * Loader ids within the activity's LoaderManager; onCreateLoader and onLoadFinished dispatch
     * on these values.
     */
    private static final int LOADER_FAVORITES = 1;
    private static final int LOADER_MANAGED_CHANNELS = 2;
    private static final int LOADER_CHANNELS_WITH_DOWNLOADS = 3;
    private static final int LOADER_PLAYLISTS = 4;

    /**
     * Linear scan comparing ids with equals, returning the first matching index or -1. A null
     * channelId never matches, so it gives -1, but every element's id is dereferenced and must be
     * non-null.
     */
    public static int getChannelPosition(ArrayList<Channel> channels, String channelId) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).id.equals(channelId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreate(AppCompatActivity activity) {
        super.onCreate(activity);

        // What's-new and the post-open sync run only for users who have finished onboarding.
        if (PrefUtils.isPassedOnboard(mActivity)) {
            VersionUtils.showWhatsNew(mActivity);
            ServiceHelper.getInstance(mActivity).synchronizeAfterOpen();
        }

        mUserId = Settings.getInstance(mActivity).getUserId();

        // The launch counter is updated on a background thread with the application context, so
        // the write does not run on the UI thread and does not hold on to the activity.
        new Thread() {
            @Override
            public void run() {
                PrefUtils.increaseLaunchesCount(getContext().getApplicationContext());
            }
        }.start();

        // Episode downloads are requested on every creation, whether or not onboarding has been
        // passed.
        ServiceHelper.getInstance(mActivity).downloadEpisodes("MainPresenter onCreate");
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        // Registration must pair with the unregister in onPause; the onEventMainThread handlers
        // below only receive events while the activity is resumed.
        EventBus.getDefault().register(this);

        // The intro tour is launched on every resume until the onboarding flag is set.
        if (!PrefUtils.isPassedOnboard(mActivity)) {
            getActivity().startActivity(new Intent(getActivity(), AppIntroTour.class));
        }

        // A full sync plus a scheduled sync run when onboarding is done but either the initialized
        // flag or the favorites-synced flag is still false.
        if (
                PrefUtils.isPassedOnboard(mActivity) &&
                (!App.getSharedPreferences(mActivity).getBoolean("PREF_IS_INITIALIZED", false) ||
                 !PrefUtils.isFavoritesSynced(mActivity))
           ) {
            Alog.addLogMessage(TAG, "App is not initialised. Sync now.");
            ServiceHelper.getInstance(mActivity.getApplicationContext()).synchronizeApp(false);
            ServiceHelper.getInstance(mActivity.getApplicationContext()).scheduleSync("mainactivity");
        }

        // The swipe promo appears only after onboarding, while swipe actions are off, and only
        // until the promo is marked as displayed.
        if (
                PrefUtils.isPassedOnboard(mActivity) &&
                !Settings.getInstance(mActivity).getSwipeEpisodeEnabled() &&
                !PrefUtils.getSwipePromotionWasDisplayed(mActivity)) {

            DialogFragmentUtils.showDialog(SwipePromoDialog.newInstance(false), "SwipePromoDialog", mActivity);
        }

        //force reload navigation if user logged in or logged out
        if (mUserId != null && !mUserId.equals(Settings.getInstance(mActivity).getUserId())) {
            mUserId = Settings.getInstance(mActivity).getUserId();
            mView.selectLastNavigationDrawerItem();
        }

        // Asks for the current sync state; the answer is expected as an event rather than a return
        // value.
        EventBus.getDefault().post(new Events.GetSyncState());
        updateNavigationLogin();
        // Runs on every resume, so a billing processor may be created again after each onPause has
        // dropped the previous one.
        verifyMemberShip();
    }

    private void updateNavigationLogin() {
        // A tourist login counts as logged out, so the login entry stays visible for tourists.
        boolean isLoggedIn = !Settings.getInstance(mActivity).isLoggedInAsTourist() && Settings.getInstance(mActivity).isLoggedIn();
        mView.setLoginVisible(!isLoggedIn);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        // The processor is released here through b() and set to null, which lets verifyMemberShip
        // build a new one on the next resume.
        if (mBillingProcessor != null) {
            mBillingProcessor.b();
            mBillingProcessor = null;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void settings() {
        Intent intent = new Intent(mActivity, SettingsMainActivity.class);
        mActivity.startActivity(intent);
    }

    public void helpFaq() {
        FaqHelpActivity.start(mActivity);
    }

    public void openStarredChannel(Favorite channel) {
        mActivity.startActivity(CatalogueNewActivity.createIntentOpenStarredChannel(mActivity, channel));
    }

    /**
     * In both offline branches a SyncState(false, empty lists) is posted, so subscribers receive a
     * not-syncing state even though no sync was started. Only the online branch starts a manual
     * sync.
     */
    public void sync() {
        if (Settings.getInstance(mActivity).isForceOffline()) {
            App.getApp().showToast(mActivity.getResources().getString(R.string.alert_force_offline_note));
            EventBus.getDefault().post(new Events.SyncState(false, new ArrayList<String>(), new ArrayList<String>()));
        } else if (!DeviceAndNetworkUtils.isOnline(mActivity)) {
            App.getApp().showToast(mActivity.getResources().getString(R.string.alert_no_network_connection));
            EventBus.getDefault().post(new Events.SyncState(false, new ArrayList<String>(), new ArrayList<String>()));
        } else {
            ServiceHelper.getInstance(mActivity).synchronizeAppManual();
            App.getApp().showToast(mActivity.getResources().getString(R.string.alert_updating));
        }
    }

    /**
     * Looks up the dialog by tag first, so repeated calls while it is showing do not stack a
     * second onboarding dialog; show commits the transaction.
     */
    public void startOnboarding(FragmentManager fragmentManager) {

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create and show the dialog.
        OnboardingFragment fragment = (OnboardingFragment)(fragmentManager.findFragmentByTag("OnboardingStarChannelsFragment"));
        if (fragment == null) {
            fragment = OnboardingFragment.newInstance();
            fragment.show(ft, "OnboardingStarChannelsFragment");
        }
    }

    /**
     * Uses the same tag as startOnboarding, so an onboarding dialog opened by either method blocks
     * the other.
     */
    public void startOnboardingForScreenshots(FragmentManager fragmentManager, boolean screenshot) {

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Create and show the dialog.
        OnboardingFragment fragment = (OnboardingFragment)(fragmentManager.findFragmentByTag("OnboardingStarChannelsFragment"));
        if (fragment == null) {
            fragment = OnboardingFragment.newInstance(screenshot);
            fragment.show(ft, "OnboardingStarChannelsFragment");
        }
    }

    /**
     * Builds a yes/no confirmation from a custom layout; ClearHistory runs only when the positive
     * button is pressed, and No just closes the dialog.
     */
    public void clearHistory() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View dialogContent = inflater.inflate(R.layout.md_dialog_layout, null);
        builder.title(R.string.alert_clear_history_confirmation_title);
        TextView textView = (TextView) dialogContent.findViewById(R.id.message);
        textView.setText(R.string.alert_clear_history_confirmation);

        builder.customView(dialogContent, true);

        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                new ClearHistory(mActivity).execute();
            }
        });

        // The theme's accent color is applied to both buttons and also passed to the builder's
        // i().
        int color = ActiveTheme.getAccentColor(getContext());
        builder.positiveColor(color);
        builder.negativeColor(color);
        builder.i(color);

        builder.show();
    }

    public void clearSubsriptions() {
        ClearSuggestionsDialogFragment dialog = ClearSuggestionsDialogFragment.newInstance();
        dialog.show(mActivity.getSupportFragmentManager(), "ClearSuggestionsDialogFragment");
    }

    public void markAllEpisodesAsPlayed(String title, Uri uri, String endpoint) {
        MarkEpisodesPlayedDialogFragment dialog = MarkEpisodesPlayedDialogFragment.newInstance(title, uri, endpoint);
        dialog.show(mActivity.getSupportFragmentManager(), "MarkEpisodesPlayedDialogFragment");
    }

    public void showEpisodesCount(boolean visible) {
        // style 1 shows the episodes count on series grid items
        if (visible) {
            Settings.getInstance(getContext()).display().addSeriesGridItemStyle(1);
        } else {
            Settings.getInstance(getContext()).display().removeSeriesGridItemStyle(1);
        }
        // Settings are saved before the event is posted, so listeners that re-read settings see
        // the new style set.
        Settings.getInstance(getContext()).save();
        EventBus.getDefault().post(new Events.ShowEpisodesCountEvent(visible));
    }

    /**
     * Three cases: subscribed with the selected playlist of type "file_system_playlist" gets the
     * file-system dialog, other subscribed views get newInstance(uri, true), and the rest get
     * newInstance(uri, false). getPlaylistType may return null, which falls through to the second
     * case.
     */
    public void sortOrder(Uri episodesUri, boolean subscribed) {
        if (subscribed) {
            if ("file_system_playlist".equals(getPlaylistType())) {
                DialogFragment dialog = SortOrderEpisodesDialogFragment.newInstanceFileSystemPlaylist(episodesUri);
                dialog.show(mActivity.getSupportFragmentManager(), "SortOrderDialogFragment");
            } else {
                DialogFragment dialog = SortOrderEpisodesDialogFragment.newInstance(episodesUri, true);
                dialog.show(mActivity.getSupportFragmentManager(), "SortOrderDialogFragment");
            }
        } else {
            DialogFragment dialog = SortOrderEpisodesDialogFragment.newInstance(episodesUri, false);
            dialog.show(mActivity.getSupportFragmentManager(), "SortOrderDialogFragment");
        }
    }

    public void sortOrderSeries(Uri uri) {
        DialogFragment dialog = SortOrderSeriesDialogFragment.newInstance(uri);
        dialog.show(mActivity.getSupportFragmentManager(), "SortOrderSeriesDialogFragment");
    }

    public void editChannel(String channelTitle, Uri channelUri) {
        // The channel id is parsed out of the content URI; ChannelSettingsActivity receives null
        // as its third argument.
        String channelId = ApiContract.Channels.getChannelId(channelUri);
        mActivity.startActivity(ChannelSettingsActivity.newIntent(mActivity, channelTitle, null, channelId));
    }

    public void addToLocalPlaylist(ArrayList<Uri> episodeUris) {
        FileSystemPlaylistsDialogFragment fragment = FileSystemPlaylistsDialogFragment.newInstanceFiles(episodeUris);
        DialogFragmentUtils.showDialog(fragment, "LocalPlaylistsDialogFragment", mActivity);
    }

    /**
     * True only after a managed-channel load with more than one row; it is false again after a
     * load with zero or one row.
     */
    public boolean hasCategories() {
        return mMultipleManagedChannels;
    }
    
    public Channel getCategory() {

        // Returns null until the managed-channel loader has delivered at least two rows.
        if (mManagedChannels == null) return null;

        String categoryId = PrefUtils.getLastSelectedSubscriptionsCategoryId(mActivity);
        int position = getChannelPosition(mManagedChannels, categoryId);
        // An unknown or missing saved id gives -1, which is replaced by 0. Example: a saved id of
        // a channel no longer managed gives position -1 → 0 → the "All" entry.
        if (position < 0 || position >= mManagedChannels.size()) {
            position = 0;
        }

        Channel category = mManagedChannels.get(position);

        return category;
    }

    /**
     * Uses the same lookup and fallback as getCategory but returns only the title, or null when
     * the list is null.
     */
    public String getCategoryTitle() {

        if (mManagedChannels == null) return null;

        String categoryId = PrefUtils.getLastSelectedSubscriptionsCategoryId(mActivity);
        int position = getChannelPosition(mManagedChannels, categoryId);
        if (position < 0 || position >= mManagedChannels.size()) {
            position = 0;
        }

        Channel category = mManagedChannels.get(position);
        String title = null;
        if (category != null) {
            title = category.title;
        }

        return title;
    }

    /**
     * Matches the last selected playlist id from preferences; when it is not found, the first
     * entry is used, which is play later when that channel exists.
     */
    public Channel getPlaylist() {

        if (mPlaylists == null) return null;

        String categoryId = PrefUtils.getLastSelectedPlaylistId(mActivity);
        int position = getChannelPosition(mPlaylists, categoryId);
        if (position < 0 || position >= mPlaylists.size()) {
            position = 0;
        }

        Channel category = mPlaylists.get(position);

        return category;
    }

    /**
     * Uses the same lookup and fallback as getPlaylist and returns the title.
     */
    public String getPlaylistTitle() {

        if (mPlaylists == null) return null;

        String categoryId = PrefUtils.getLastSelectedPlaylistId(mActivity);
        int position = getChannelPosition(mPlaylists, categoryId);
        if (position < 0 || position >= mPlaylists.size()) {
            position = 0;
        }

        Channel category = mPlaylists.get(position);
        String title = null;
        if (category != null) {
            title = category.title;
        }

        return title;
    }

    /**
     * Uses the same lookup and fallback and returns channelType. The appended history entry never
     * has a type set, so selecting it yields null.
     */
    public String getPlaylistType() {

        if (mPlaylists == null) return null;

        String categoryId = PrefUtils.getLastSelectedPlaylistId(mActivity);
        int position = getChannelPosition(mPlaylists, categoryId);
        if (position < 0 || position >= mPlaylists.size()) {
            position = 0;
        }

        Channel category = mPlaylists.get(position);
        String type = null;
        if (category != null) {
            type = category.channelType;
        }

        return type;
    }

    public void openDownloadSettings() {
        Intent intent = new Intent(mActivity, DownloadSettingsActivity.class);
        mActivity.startActivity(intent);
    }

    public void openSearch() {
        Intent intent = SearchActivity.newInstance(mActivity, true);
        mActivity.startActivity(intent);
    }

    public void openImportFeeds() {
        Intent intent = new Intent(mActivity, ImportActivity.class);
        mActivity.startActivity(intent);
    }

    public void catalogue() {
        mActivity.startActivity(CatalogueNewActivity.createIntentOpenCatalogue(mActivity));
    }

    /**
     * Shares the selected category or playlist. When nothing is selected (the list is null), id,
     * slug and title are passed as null and isPublic defaults to true; the type string depends
     * only on isSubscriptions.
     */
    public void shareChannel(boolean isSubscriptions) {

        Channel subscription = null;
        if (isSubscriptions) {
            subscription = getCategory();
        } else {
            subscription = getPlaylist();
        }

        String channelId = subscription != null ? subscription.id : null;
        String slug = subscription != null ? subscription.slug : null;
        String title = subscription != null ? subscription.title : null;
        String type = isSubscriptions ? "subscription" : "playlist";
        boolean isPublic = subscription != null ? subscription.isPublic() : true;

        fm.player.channels.ChannelUtils.share((FragmentActivity) getActivity(), channelId, slug, title, type, isPublic);
    }

    public void login() {
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
    }

    @Override
    public void setView(MainView view) {
        super.setView(view);

        // Loaders start only for a non-null view. initLoader reuses an existing loader with the
        // same id, so re-attaching a view redelivers the last result instead of querying again.
        if (view != null) {
            mActivity.getSupportLoaderManager().initLoader(LOADER_FAVORITES, null, this);
            mActivity.getSupportLoaderManager().initLoader(LOADER_MANAGED_CHANNELS, null, this);
            mActivity.getSupportLoaderManager().initLoader(LOADER_PLAYLISTS, null, this);
        }
    }

    /**
     * Builds the loader for each id constant and returns null for any other id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_FAVORITES) {
            return FavoritesCursorLoaderHelper.getFavoritesCursorLoader(mActivity);
        } else if (id == LOADER_MANAGED_CHANNELS) {
            Alog.v(TAG, "setCategories onCreateLoader: ");
            return ChannelCursorLoaderHelper.getMannagedChannelTitleCursorLoader(mActivity);
        } else if (id == LOADER_CHANNELS_WITH_DOWNLOADS) {
            // Selects subscribed-series episodes whose episode_state_id equals "3". The projection
            // order matters because the handler reads channel id and title by column index 0 and
            // 1.
            return new CursorLoader(
                    mActivity,
                    ApiContract.Episodes.getEpisodesUri(),
                    new String[]{ "channel_id", "episode_title" },
                    "series_is_subscribed=? AND episode_state_id=?",
                    new String[] { "1", "3" },
                    null);
        } else if (id == LOADER_PLAYLISTS) {
            Alog.v(TAG, "setCategories onCreateLoader: ");
            return ChannelCursorLoaderHelper.getAllPlaylistsTitlesCursorLoader(mActivity);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_FAVORITES) {
            // Favorites are converted from the cursor and passed straight to the view without
            // being cached.
            FavoritesWrapper favorites = FavoritesCursorLoaderHelper.cursorToFavorites(data);
            mView.setFavorites(favorites);
        } else if (loader.getId() == LOADER_MANAGED_CHANNELS) {

            // A cursor with zero or one row clears the categories. Example: a user with a single
            // managed channel gets mManagedChannels = null and no category list.
            if (data == null || data.getCount() <= 1 || !data.moveToFirst()) {
                mManagedChannels = null;
                mMultipleManagedChannels = false;
                mView.setCategories(null);
                return;
            }

            mMultipleManagedChannels = true;

            ArrayList<Channel> channels = new ArrayList<>();
            Channel general = null;

            while (!data.isAfterLast()) {
                Channel channel = new Channel();
                channel.id = data.getString(data.getColumnIndex("channel_id"));
                channel.title = data.getString(data.getColumnIndex("channel_title"));
                channel.shortTitle = data.getString(data.getColumnIndex("channel_short_title"));
                channel.slug = data.getString(data.getColumnIndex("channel_slug"));
                channel.access = data.getString(data.getColumnIndex("channel_access"));

                // The general channel gets the localized prime-channel name and is held back to be
                // appended last. If several rows count as general, only the last one is kept.
                if (ChannelUtils.isGeneralChannel(channel, mActivity)) {
                    channel.title = mActivity.getString(R.string.subscribe_category_prime_channel_name);
                    channel.shortTitle = mActivity.getString(R.string.subscribe_category_prime_channel_name);
                    general = channel;
                } else {
                    channels.add(channel);
                }

                Alog.v(TAG, "setCategories onLoadFinished: title: " + channel.title);

                data.moveToNext();
            }

            // The synthetic "All" entry (id "-7") goes to index 0. Example: rows A, General, B
            // become [All, A, B, General].
            Channel allChannel = new Channel();
            allChannel.id = "-7";
            allChannel.title = mActivity.getString(R.string.subscribe_category_all);
            channels.add(0, allChannel);

            if (general != null) {
                channels.add(general);
            }

            mManagedChannels = channels;
            Alog.v(TAG, "setCategories onLoadFinished: size: " + mManagedChannels.size());
            mView.setCategories(mManagedChannels);

            // When downloaded-only is on, the episode loader is started to narrow the list just
            // shown.
            if (mMultipleManagedChannels && PrefUtils.isShowDownloadedOnly(mActivity)) {
                mActivity.getSupportLoaderManager().initLoader(LOADER_CHANNELS_WITH_DOWNLOADS, null, this);
            }
        }else if (loader.getId() == LOADER_CHANNELS_WITH_DOWNLOADS) {
            // Collects each distinct channel id found in the episode rows; an empty or null cursor
            // leaves the categories already on screen unchanged.
            if (data != null && data.moveToFirst()) {

                ArrayList<String> ids = new ArrayList<>();

                while (!data.isAfterLast()) {

                    String channelId = data.getString(0);
                    String episodeTitle = data.getString(1);
                    Alog.v(TAG, "onLoadFinished: LOADER_CHANNELS_WITH_DOWNLOADS, channel id: " + channelId + " episode: " + episodeTitle);

                    if (!ids.contains(channelId)) {
                        ids.add(channelId);
                    }
                    data.moveToNext();
                }

                ArrayList<Channel> managedChannels = new ArrayList<>();
                // Keeps the "All" entry and every category with at least one matching episode, in
                // the original order. mManagedChannels itself is not replaced, so the full list
                // can be restored when the preference is turned off.
                for (Channel channel : mManagedChannels) {
                    if (ids.contains(channel.id) || ChannelUtils.isAllChannel(channel)) {
                        managedChannels.add(channel);
                    }
                }

                mView.setCategories(managedChannels);
            } else {
                Alog.v(TAG, "onLoadFinished: LOADER_CHANNELS_WITH_DOWNLOADS cursor is null or empty");
            }
        } else if (loader.getId() == LOADER_PLAYLISTS) {

            // A null or empty cursor clears the playlists, and then no history entry is added
            // either.
            if (data == null || !data.moveToFirst()) {
                mPlaylists = null;
                mView.setPlaylists(null);
                return;
            }

            ArrayList<Channel> playlists = new ArrayList<>();

            while (!data.isAfterLast()) {
                Channel channel = new Channel();
                channel.id = data.getString(data.getColumnIndex("channel_id"));
                channel.title = data.getString(data.getColumnIndex("channel_title"));
                channel.shortTitle = data.getString(data.getColumnIndex("channel_short_title"));
                channel.slug = data.getString(data.getColumnIndex("channel_slug"));
                channel.channelType = data.getString(data.getColumnIndex("channel_type"));
                channel.access = data.getString(data.getColumnIndex("channel_access"));

                // The play later channel is renamed and inserted at index 0; the bookmarks channel
                // is listed only when the bookmarks feature is enabled for this user.
                if (ChannelUtils.isPlayLaterChannel(channel, mActivity)) {
                    channel.title = mActivity.getString(R.string.main_tab_play_later);
                    channel.shortTitle = mActivity.getString(R.string.main_tab_play_later);

                    //play later is first always
                    playlists.add(0, channel);
                } else if (ChannelUtils.isBookmarksChannel(channel, mActivity)) {
                    if (Features.bookmarks(mActivity)) {
                        playlists.add(channel);
                    }
                } else {
                    playlists.add(channel);
                }

                Alog.v(TAG, "setPlaylists onLoadFinished: title: " + channel.title);
                data.moveToNext();
            }

            //sort but exclude play later
            if (playlists.size() > 1) {
                // Sorting a subList view reorders the backing list in place, so index 0 stays
                // fixed and only the rest are ordered case-insensitively by shortTitle().
                Collections.sort(playlists.subList(1, playlists.size()), new Comparator<Channel>() {
                    @Override
                    public int compare(Channel c1, Channel c2) {
                        return c1.shortTitle().compareToIgnoreCase(c2.shortTitle());
                    }
                });
            }

            // The history entry is appended after sorting, so it is always last. Its id comes from
            // the user's plays channel in settings, and it has no type or slug.
            Channel playedChannel = new Channel();
            playedChannel.id = Settings.getInstance(getContext()).getUserPlaysChannelId();
            playedChannel.title = mActivity.getString(R.string.navigation_history);
            playlists.add(playedChannel);

            Alog.v(TAG, "setPlaylists onLoadFinished: size: " + playlists.size());
            mPlaylists = playlists;

            mView.setPlaylists(playlists);
        }
    }

    public void playGeneralAudio(Intent intent) {
        // Intents without a data URI are ignored, so only an intent that carries a data URI
        // reaches playback.
        if (intent != null && intent.getData() != null) {
            PlaybackHelper.getInstance(mActivity).playGeneralAudio(mActivity, intent);
        }
    }

    /**
     * Turning downloaded-only on starts the episode loader; if that loader already exists,
     * initLoader reuses it and redelivers its last result. Turning it off restores the full cached
     * list. Both branches do nothing unless there are multiple managed channels.
     */
    public void onEventMainThread(Events.DownloadedOnlyChangedEvent event) {
        if (mMultipleManagedChannels && PrefUtils.isShowDownloadedOnly(mActivity)) {
            mActivity.getSupportLoaderManager().initLoader(LOADER_CHANNELS_WITH_DOWNLOADS, null, this);
        }
        if (mMultipleManagedChannels && !PrefUtils.isShowDownloadedOnly(mActivity)) {
            mView.setCategories(mManagedChannels);
        }
    }

    /**
     * Refreshes the login entry when the user changes while the activity is resumed.
     */
    public void onEventMainThread(Events.UserChangedEvent event) {
        updateNavigationLogin();
    }

    private void verifyMemberShip()
    {
        final Membership m = Settings.getInstance(mActivity).getUserMembership();

        // Proceeds only for a stored membership that is manual and when
        // BillingProcessor.a(mActivity) returns true; otherwise no processor is created.
        if (m != null && m.isManual() && BillingProcessor.a(mActivity)) {

            Alog.addLogMessage(TAG, "membership plan is manual, upload transaction details");

            mBillingProcessor = new BillingProcessor(mActivity, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {

                }

                @Override
                public void onPurchaseHistoryRestored() {

                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {

                }

                @Override
                public void onBillingInitialized() {

                    if ("gold_plan_yearly".equals(m.plan) && mBillingProcessor.a("gold_plan_yearly")) {
                        TransactionDetails transactionDetails = mBillingProcessor.c("gold_plan_yearly");
                        MembershipUtils.uploadMemberships(getContext(), transactionDetails, false);
                    }

                    if ("platinum_plan_monthly".equals(m.plan) && mBillingProcessor.a("platinum_plan_monthly")) {
                        TransactionDetails transactionDetails = mBillingProcessor.c("platinum_plan_monthly");
                        MembershipUtils.uploadMemberships(getContext(), transactionDetails, false);
                    }

                    if ("platinum_plan_yearly".equals(m.plan) && mBillingProcessor.a("platinum_plan_yearly")) {
                        TransactionDetails transactionDetails = mBillingProcessor.c("platinum_plan_yearly");
                        MembershipUtils.uploadMemberships(getContext(), transactionDetails, false);
                    }
                }
            });
        }
    }
}
