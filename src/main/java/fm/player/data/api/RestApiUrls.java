/*
 * Builds absolute URL strings for the REST endpoints by joining getHostname() with path segments,
 * the .json extension and fixed query strings. Arguments are inserted as given, and only
 * getResouceUrl URL-encodes its input. Two methods use fixed hosts and ignore getHostname: the
 * network-info URL and the plain-http app-version URL.
 */
package fm.player.data.api;

import android.text.TextUtils;

import fm.player.App;
import fm.player.utils.Alog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RestApiUrls {

    private static final String TAG = "RestApiUrls";

	private final static String API_URL = "https://player.fm";
	private final static String API_FILE_EXTENSION = ".json";
    
    private static final String API_CLASSIC_LOGIN = "/users/sign_in";
    private static final String API_SIGNUP = "/users";
    private static final String API_BATCH = "batch";
    
    private static final String API_FAVORITES = "favorites";
    private static final String API_SUBSCRIPTIONS = "subscriptions";
    private static final String API_EPISODES = "episodes";
    private static final String API_SERIES = "series";
    private static final String API_MEMBERSHIPS = "memberships";
    private static final String API_CHANNELS = "channels";
    private static final String API_FEEDS = "feeds";
    private static final String API_FEATURED_ID = "featured";

    public static String getSearchChannelsUrl(String country, String query){
        Alog.v(TAG, "getSearchChannelsUrl: languageCode: "+country+" query: "+query);

        String url;
        // For example, country "us" and query "news" give host + "/us/podcasts/news.json". A null
        // country drops the country segment: host + "/podcasts/news.json".
        if(country != null) {
            url = getHostname() + "/" + country + "/podcasts" + "/" + query + API_FILE_EXTENSION;
        } else {
            url = getHostname() + "/podcasts" + "/" + query + API_FILE_EXTENSION;
        }

    	Alog.v(TAG, "getSearchChannelsUrl: url: "+url);

    	return url;
    }
    
    public static String getResouceUrl(String link){
		String encoded = "";
		// The whole link becomes a single query value, so its ":" and "/" are percent-encoded. If
		// encoding throws, encoded stays empty and the URL ends in "?url=".
		try {
	        encoded = URLEncoder.encode(link, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
		return getHostname() + "/resources" + API_FILE_EXTENSION + "?url=" + encoded;
	}
    
    public static String getRelatedToApiUrl(String seriesId){
    	return getHostname() + "/related-to/"+seriesId + API_FILE_EXTENSION + "?series_detail=full";
    }
    
    public static String getPrivateUserApiUrl(String userId, int historyPublishedTill){
    	// historyPublishedTill becomes series_setting_updated_since, and cache=false is always
    	// appended.
    	return getHostname() + "/"+userId+"/private"+API_FILE_EXTENSION + "?channel_detail=full&favorite_detail=full&fixed_channels=play-later,bookmarks,plays"+
                "&membership_detail=full&series_setting_detail=full&series_setting_active=any&series_setting_updated_since="+historyPublishedTill+"&cache=false";
    }

    public static String getChannelApiUrlFromChannelUrl(String channelUrl){
        if(channelUrl.contains("?")) {
            channelUrl = channelUrl.substring(0, channelUrl.indexOf("?"));
        }
    	// The extension is added only when missing, so a URL already ending in ".json" never gets
    	// it twice.
    	if(!channelUrl.endsWith(API_FILE_EXTENSION)) {
            channelUrl += API_FILE_EXTENSION;
        }
    	return channelUrl + "?episode_detail=full&series_detail=full";
    }
    
    public static String getUpdateUserApiUrl(String userId){
    	// No .json extension is added, unlike most endpoints here.
    	return getHostname() + "/"+ userId;
    }

    public static String getAndroidSavvyUserApiUrl(){
        return getHostname() + "/androidsavvy" + API_FILE_EXTENSION + "?channel_detail=full&favorite_detail=full";
    }
    
    public static String getAndroidSavvyApiUrl(String playlistId){
    	return getHostname() + "/"+playlistId+"/androidsavvy/topics" + API_FILE_EXTENSION + "?series_order=popular&series_detail=full&episode_detail=full";
    }
    
    public static String getCountriesApiUrl(String playlistId){
        return getHostname() + "/"+playlistId+"/countries/podcasts-by-country" + API_FILE_EXTENSION + "?sub_channel_detail=full&filtering=false&redirect=false";
    }
    
    public static String getFeaturedChannelEpisodesSeriesApiUrl(String featuredId){
    	return getHostname() + "/"+API_FEATURED_ID+"/"+featuredId+API_FILE_EXTENSION+"?episode_detail=full&series_detail=full";
    }
    
    public static String getFeaturedChannelBaseUrl(String userId, String featuredId){
    	return getHostname() + "/"+userId+"/"+API_FEATURED_ID+"/"+featuredId+API_FILE_EXTENSION;
    }

    public static String getCategoriesSuggestionsUrl(String categoriesCountry) {
        return getHostname() + "/"+API_FEATURED_ID+"/topics" + API_FILE_EXTENSION+"?descendent_channel_detail=full&language="+categoriesCountry;
    }
    
    public static String getClassicLoginUrl(){
    	return getHostname() + API_CLASSIC_LOGIN + API_FILE_EXTENSION;
    }

    public static String getCloudUtilNetworkInfoUrl() {
        String url = "https://cloudutil.player.fm/network.json";
        return url;
    }

    public static String getSignupUrl() {
        return getHostname() + API_SIGNUP + API_FILE_EXTENSION;
    }

    public static String getBatchUrl() {
        return getHostname() + "/"+API_BATCH;
    }
    
    public static String getUpdateChannelUrl(String playerfmID, String userId) {
        return getHostname() + "/"+playerfmID+"/"+ userId;
    }

    public static String getSeriesUrl() {
        return getHostname() + "/"+API_SERIES;
    }

    public static String getAppVersionInfoUrl(){
        // Fixed http host and path, not affected by the experimental hostname.
        return "http://player.fm/androidsavvy/apps/playerfm" + API_FILE_EXTENSION;
    }

    public static String getMembershipsUrl() {
        return getHostname() + "/"+API_MEMBERSHIPS + API_FILE_EXTENSION;
    }

    public static String getHostname() {
        // A non-null experimental hostname replaces the whole default base, scheme included, so it
        // must be given without a trailing slash.
        if(App.getExperimantalHostname() == null){
            return API_URL;
        } else {
            return App.getExperimantalHostname();
        }
    }

    public static String getSubscriptionsUrl(String sId, String eId) {
        // sId fills the channelID parameter and eId fills seriesID.
        return getHostname() + "/"+API_SUBSCRIPTIONS+ API_FILE_EXTENSION+"?channelID="+sId+"&seriesID="+eId;
    }

    public static String getEpisodeJsonUrl(String episodeId) {
        return getHostname() + "/"+API_EPISODES+"/"+episodeId+API_FILE_EXTENSION;
    }

    public static String getSeriesJsonUrl(String seriesId) {
        return getHostname() + "/"+API_SERIES+"/"+seriesId+API_FILE_EXTENSION;
    }

    public static String getCreateChannelUrl(String userId) {
        return getHostname() + "/"+userId+"/"+API_CHANNELS;
    }

    public static String getDeleteChannelUrl(String userId, String channelID, boolean deleteEpisodes) {
        // The boolean is written as "true" or "false" in propagate.
        return getHostname() +"/"+userId+"/"+channelID+"?propagate="+deleteEpisodes;
    }

    public static String getUploadSeriesSettingPath(String userId, String seriesId) {
        // Returns only the path, with no host, so callers can use it either relative to the host
        // or through getUploadSeriesSettingUrl.
        return "/"+userId+"/series_settings/"+seriesId+API_FILE_EXTENSION;
    }

    public static String getUploadSeriesSettingUrl(String userId, String seriesId) {
        return getHostname()+getUploadSeriesSettingPath(userId, seriesId);
    }

    public static String getFeedsUrl() {
        return getHostname() + "/" +API_FEEDS;
    }

    public static String getSelectionsUrl() {
        return getHostname() + "/selections"+API_FILE_EXTENSION;
    }

    public static String getFavoritesUrl(String channelID, String seriesId, String language) {
        // The channelID argument fills the userID parameter and seriesId fills channelID. The
        // language parameter is appended only when language is non-null and non-empty.
        return getHostname() + "/"+API_FAVORITES+API_FILE_EXTENSION+"?userID="+ channelID + "&channelID="+seriesId+ (!TextUtils.isEmpty(language) ? "&language="+language : "");
    }
}
