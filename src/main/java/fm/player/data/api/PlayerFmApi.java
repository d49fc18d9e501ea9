/*
 * Declares the app's server operations as one interface. Lookups return parsed models such as
 * Series, Channel, Episode or User, and account creation and login return result objects. Sync and
 * upload calls report back as a boolean, an int, a response object or nothing. Only the two
 * catalogue download methods take a Context.
 */
package fm.player.data.api;

import android.content.Context;

import fm.player.channels.playlists.PlaylistReorderOperation;
import fm.player.data.api.responses.SyncSeriesEpisodesResponse;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.ImportFeedResponse;
import fm.player.data.io.models.LoginResult;
import fm.player.data.io.models.Membership;
import fm.player.data.io.models.NetworkInfo;
import fm.player.data.io.models.Segment;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.io.models.SignupResult;
import fm.player.data.io.models.TypeableResource;
import fm.player.data.io.models.User;
import fm.player.onboarding.ChannelOnboard;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public interface PlayerFmApi {
    TypeableResource resolveDeepLink(String url);
    Series getSeriesByUrl(String seriesUrl);

    ArrayList<Channel> getCountries(String language);
    Series addSeriesToServer(String seriesUrl);

    ImportFeedResponse importFeedUrl(String feedUrl);
    ImportFeedResponse importOpmlFeed(InputStream opmlFeedInputStream);

    /**
     * The caller passes both an updatedSince long and a scroll position, and gets back only a
     * success flag.
     */
    boolean syncChannel(String channelId, long updatedSince, int scrollPosition);
    void me();
    NetworkInfo getNetworkInfo();
    User getUser(String userId);

    /**
     * Unlike signup and the two logins, this takes no credentials, only the onboarding channels to
     * subscribe to and a batch request string.
     */
    SignupResult signupTourist(ArrayList<ChannelOnboard> subscribeTo, String batchRequest);
    SignupResult signup(String email, String password, boolean newsletter);
    LoginResult classicLogin(String email, String password, boolean newsletter);
    LoginResult googleLogin(String idToken, boolean newsletter);

    /**
     * The no-argument form and the form with a force flag are both part of the contract.
     */
    void uploadBatch();
    void uploadBatch(boolean force);

    void uploadSeriesSettings(String seriesId, SeriesSetting settings);
    int updateUserProfile(String displayName, boolean publicChannel, String role, boolean publicFollowing);
    /**
     * isPlayed is an int, not a boolean.
     */
    void markPlayedUnplayed(String episid, int isPlayed);
    void addToHistory(String episodeId, int scrollPositionSeconds, long playedU, int playedLocation);
    /**
     * The caller picks the mode through synchronousExecution, so implementations must support both
     * values.
     */
    void updatePlaylistBatch(ArrayList<PlaylistReorderOperation> operations, boolean synchronousExecution);
    void addToRemoveFromPlaylist(String playlistID, boolean playlistEar, long pubDateU, String episid, ArrayList<Segment> segments);
    Membership createMembership(String channelID, String startPlayerFMID, String startRole);
    void clearHistory();

    int setSubscribeSerie(String channelID, String seriesID, boolean subscribe);
    ApiResponse createChannel(String userID, String title, boolean publicChannel, String description);
    ApiResponse deleteChannel(String userID, boolean addInforRadio);
    /**
     * publicChannel is a boxed Boolean and can be null, unlike the primitive boolean in
     * createChannel.
     */
    ApiResponse updateChannel(String userID, String title, String description, String role, Boolean publicChannel, String radioPlayerfmID);
    boolean updateNextAndroidReviewAfter(long nextAndroidReviewAfter);
    boolean updateAndroidsavvy(String action, int updatedAndroidsavvyAt);
    boolean updateDiscovery(String action, int currentTime);
    void setStarredChannel(String action, boolean value, String userID);
    /**
     * Returns an int rather than the loaded episodes themselves.
     */
    int loadMoreEpisodes(String channelPlayerfmID, String seriesID, int items, String country, boolean memberAble);
    void addSubscriptionToBatch(String subscriptionId, String channelId, boolean active);

    List<String> loadSeriesSearchEpisodes(String channelPlayerfmID, String query, String country);

    // subscription series sync
    boolean initialSeriesSettingsUpload();
    /**
     * subscribedAfter and limit bound the request; the result is only a success flag.
     */
    boolean updateSubscriptionsSeriesIdsChannel(String channelId, long subscribedAfter, int limit);
    SyncSeriesEpisodesResponse syncSeriesEpisodes(String subscriptionSeriesPlayerfmID, String seriesID, int limit, String country);

    // update history on server
    boolean initialHistoryUpload();
    /**
     * Takes the same historyUploadedUntil int that updatePlaylist also receives.
     */
    boolean updateUserApi(int historyUploadedUntil);

    boolean updatePlaylist(String playlistID, String playlistArtwork, long playlistUpdatedUntil, int historyUploadedUntil);

    //Series
    Series getSeries(String series, boolean checkCache);
    Episode getEpisode(String episodeId);

    // Catalogue
    void downloadCategoriesSuggestions(Context context);
    Channel getCatalogueAncestors(String channelId);
    Channel getCatalogueSubchannels(String channelId);
    /**
     * Returns raw JSON as a String, unlike the neighbouring methods that return a parsed Channel.
     */
    String downloadCatalogueSubChannelsJson(Context context, String channelId, String country);
    Channel getCatalogueSeries(String query, String sortOrder, int page);
    /**
     * The search variants take whitelisted or explicit flags in place of the sortOrder used by the
     * browse variants, and all paged calls take an int page.
     */
    Channel getSearchCatalogueSeries(String query, boolean whitelisted, int page);
    Channel getSearchCatalogueSubchannels(String query, boolean whitelisted);
    Channel getCatalogueEpisodes(String query, String sortOrder, int page);
    Channel getSearchCatalogueEpisodes(String query, boolean explicit, int page);

    Channel getRelatedSeries(String id);
    Channel getRelatedSeriesChannel(String id);
    Channel getRelatedSeriesIds(String id);
    Channel getChannel(String channelId);

    //FAQ
    String downloadFAQ(boolean enableCaching);
}
