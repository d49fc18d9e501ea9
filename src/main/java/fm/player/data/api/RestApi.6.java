package fm.player.data.api;

import android.content.ContentValues;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.SignupResult;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.onboarding.ChannelOnboard;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ServiceHelper;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApi extends ContextWrapper {
    private static final String TAG = RestApi.class.getSimpleName();


    /**
     * Creates a new tourist user from local data (local favorites and subscriptions).
     */
    public void createTouristFromLocalUser() {
		Alog.addLogMessage(TAG, "createTouristFromLocalUser: ");

		// Get locally saved favorites
		ArrayList<Favorite> favorites = QueryHelper.getAllFavorites(this);
		// Only the channel id of each favorite is carried over. With no favorites, signup gets an
		// empty list.
		ArrayList<ChannelOnboard> onboards = new ArrayList<>();
		for (Favorite f : favorites) {
			ChannelOnboard channel = new ChannelOnboard(f.channel.id);
			onboards.add(channel);
		}

        // Get locally saved subscriptions
        ArrayList<String> subscriptions = QueryHelper.getSubscribedSeriesIds(this);

		// Register tourist user, retry once on failure
        SignupResult signupResult = signup(null, null, "tourist", onboards, false, 0, "en", false);
        // Only one retry. If both attempts fail, nothing below runs: no settings are written, no
        // subscriptions are copied and services are left running.
        if (signupResult == null || !signupResult.isSuccess()) {
        	signupResult = signup(null, null, "tourist", onboards, false, 0, "en", false);
        }
        Alog.v(TAG, "createTouristFromLocalUser success: " + (signupResult != null && signupResult.isSuccess()));

        if(signupResult != null && signupResult.isSuccess()) {
        	Settings.getInstance(this).setLoginType(3);
        	Settings.getInstance(this).setUserName(signupResult.getUserName());
        	Settings.getInstance(this).setLoggedInSessionValue(signupResult.getSessionValue(), signupResult.getSessionValueExpire());
        	Settings.getInstance(this).setUserId(signupResult.getUserId());
			Settings.getInstance(this).setUserPrimeChannelId(signupResult.getPrimeChannelID());
        	Settings.getInstance(this).save();

            // Subscribe local subscriptions on the new prime channel
            for (String seriesId : subscriptions) {
                // The local rows below are written whatever this call returns, so the local tables
                // mark the series as subscribed even when the server call does not succeed.
                setSubscribeSerie(signupResult.getPrimeChannelID(), seriesId, true);
                ContentValues values = new ContentValues();
                values.put("channel_id", signupResult.getPrimeChannelID());
                values.put("series_id", seriesId);
                getContentResolver().insert(ApiContract.Subscriptions.getSubscriptionsUri(), values);

                // and update static series cache for subscription
                ContentValues seriesValues = new ContentValues();
                seriesValues.put("series_is_subscribed", true);
                getContentResolver().update(ApiContract.Series.getSeriesUri(seriesId), seriesValues, null, null);
            }

			// stop all services and sync app
			ServiceHelper.getInstance(this).stopServices();
			ServiceHelper.getInstance(this).synchronizeApp(true);
        }
    }

	public ApiResponse deleteChannel(String ownerId, String channelId, boolean deleteHistory) {
		// Returns null when offline or logged out, but an empty ApiResponse when the request
		// itself fails, so callers must handle both.
		if(!DeviceAndNetworkUtils.isOnlineShowClassicPopupToast(this) || !Settings.getInstance(this).isLoggedIn()) return null;

		String apiUri = RestApiUrls.getDeleteChannelUrl(ownerId, channelId, deleteHistory);
		HttpURLConnection con = null;
		ApiResponse response = null;
		int status = 0;
		try {

			JSONObject myDeleteChannel = new JSONObject();
			JSONObject channelJsonObject = new JSONObject();
			channelJsonObject.put("owner_id", ownerId);
			myDeleteChannel.putOpt("channel", channelJsonObject);

			URL url = new URL(apiUri);
			Alog.i(TAG, "apiUri: " + apiUri);

			con = (HttpURLConnection) url.openConnection();
			setRequestProperties(con, url);

			// Send data
			con.setRequestMethod("DELETE");
			con.setRequestProperty("Accept", "application/json");

			// getResponseCode is what actually sends the request. If an exception is thrown before
			// this, status stays 0 and checkMaintenance in the finally block receives 0.
			status = con.getResponseCode();
			Alog.v(TAG, "statusCode: " + status);

			if (isResponseStatusSuccess(status)) {
				// A successful body is parsed as a Channel.
				response = new ApiResponse(status, new Gson().fromJson(new InputStreamReader(con.getInputStream()), Channel.class), apiUri);
			} else {
				response = new ApiResponse(status, apiUri);
				reportFailedApiCall(status, apiUri, con);
			}

		} catch (UnsupportedEncodingException e) {
			Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage(),
					new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage()));
		} catch (IOException e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(),
					new IOException("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));
		} catch (JSONException e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(),
					new Exception("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));
		} catch (Exception e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(),
					new Exception("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));
		} finally {
			// Runs on every path, including exceptions, so the connection is always released and
			// the maintenance check always sees the last status.
			if (con != null) con.disconnect();
			checkMaintenance(status);
		}
		if (response == null) return new ApiResponse();
		return response;
	}

	/**
	 * True only on a success status. It is false when offline, logged out or on any exception.
	 */
	public boolean deleteSelection(String channelId, String episodeId, long updatedAt) {
		Alog.v(TAG, "deleteSelection channelId: " + channelId + " episodeId: " + episodeId);
        boolean result = false;
		if(!DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) return result;
		if(!Settings.getInstance(this).isLoggedIn()) return result;

        StringBuilder sb = new StringBuilder();
        // Builds, for channelId "c1", episodeId "e2" and updatedAt 1700, the query
        // "?selection[channelID]=c1&selection[episodeID]=e2&selection[updatedAt]=1700". Values are
        // appended as given.
        sb.append(RestApiUrls.getSelectionsUrl())
                .append("?")
                .append("selection")
                .append("[")
                .append("channelID")
                .append("]")
                .append("=")
                .append(channelId)
                .append("&")
                .append("selection")
                .append("[")
                .append("episodeID")
                .append("]")
                .append("=")
                .append(episodeId)
                .append("&")
                .append("selection")
                .append("[")
                .append("updatedAt")
                .append("]")
                .append("=")
                .append(updatedAt);


		HttpURLConnection con = null;

		try {
			URL url = new URL(sb.toString());
			Alog.v(TAG, "apiUri: " + sb.toString());
			con = (HttpURLConnection) url.openConnection();
			setRequestProperties(con, url);

			// Send data
			con.setRequestMethod("DELETE");
			con.setRequestProperty("Content-Type", "application/json");

			int status = con.getResponseCode();
			Alog.v(TAG, "deleteSelection status:" + status);

			if (!isResponseStatusSuccess(status)) {
				reportFailedApiCall(status, sb.toString(), con);
            } else {
                result = true;
            }
		} catch (UnsupportedEncodingException e) {
			Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + sb.toString() + " " + e.getMessage(),
					new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + sb.toString() + " " + e.getMessage()));
		} catch (IOException e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + sb.toString() + " " + e.getMessage(),
					new IOException("There was a problem when sending the request to:" + sb.toString() + " " + e.getMessage()));
		} catch (Exception e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + sb.toString() + " " + e.getMessage(),
					new Exception("There was a problem when sending the request to:" + sb.toString() + " " + e.getMessage()));
		} finally {
			if (con != null) con.disconnect();
		}

        return result;
	}

    /**
     * Defaults requiresAuthentication to false and signs the request if it is not yet signed.
     */
    public ApiResponse doApiHttpCall(String relativeUri, Class clazz, int pageIndex) {
		return doApiHttpCall(relativeUri, false, clazz, pageIndex, true);
	}

	/**
	 * Same as above, but the caller decides whether to sign.
	 */
	public ApiResponse doApiHttpCall(String relativeUri, Class clazz, int pageIndex, boolean signIfNotSigned) {
		return doApiHttpCall(relativeUri, false, clazz, pageIndex, signIfNotSigned);
	}

	/**
	 * Same arguments as the full overload, with clazz and requiresAuthentication in a different
	 * order.
	 */
	public ApiResponse doApiHttpCall(String relativeUri, Class clazz, boolean requiresAuthentication, int pageIndex, boolean signIfNotSigned) {
		return doApiHttpCall(relativeUri, requiresAuthentication, clazz, pageIndex, signIfNotSigned);
	}

	/**
	 * @return latest version code reported by the server, or -1 if it could not be read
	 */
	public int getLatestVersionCode() {
		HttpURLConnection con = null;
		// Holds the version code on success, not an HTTP status.
		int status = -1;
		try {
			URL url = new URL(RestApiUrls.getAppVersionInfoUrl());
			con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(true);
            // setFollowRedirects is static, so this turns on redirect following for every
            // HttpURLConnection created afterwards in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);

            // A non-success status leaves -1. A missing or non-integer latestVersionCode throws
            // JSONException, which the catch also turns into -1.
            if (isResponseStatusSuccess(con.getResponseCode())) {
				String response = RestHelperUtils.readStream(con.getInputStream());
				JSONObject jObject = new JSONObject(response);
				status = jObject.getInt("latestVersionCode");
			}

		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		} finally {
			if (con != null) con.disconnect();
		}
        return status;
	}

}
