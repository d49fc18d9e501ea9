package fm.player.data.api;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.TypeableResource;
import fm.player.data.io.models.TypeableResourceGsonAdapter;
import fm.player.data.io.models.User;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Subclasses ContextWrapper so each call can pass itself wherever a Context is needed, such as the
 * network check and Settings lookup.
 */
public class RestApi extends ContextWrapper {

	private static final String TAG = RestApi.class.getSimpleName();

	public void me() {
		ApiResponse apiResponse = doApiHttpCall(RestApiUrls.getHostname() + "/me.json", User.class, 1);

		String jsonData = apiResponse.getJsonAsString();

		Alog.v(TAG, "me:\n" + jsonData);
	}

	/**
	 * Returns false without sending anything when offline or logged out. Any non-success status or
	 * thrown exception is logged and also yields false.
	 */
	public boolean markPlayedUnplayed(String channelID, String episodeID, int playedAt, long updatedAt) {

		if (!DeviceAndNetworkUtils.isOnline(this) || !Settings.getInstance(this).isLoggedIn()) {
			return false;
		}

		boolean isSucess = false;

		String markEpisodeUrl = RestApiUrls.getSelectionsUrl() + "?selection[channelID]=" + channelID
				+ "&selection[episodeID]=" + episodeID + "&selection[playedAt]=" + playedAt
				+ "&selection[updatedAt]=" + updatedAt;

		HttpURLConnection connection = null;
		try {

			URL url = new URL(markEpisodeUrl);

			connection = (HttpURLConnection) url.openConnection();

			setRequestProperties(connection, url);

			// A null body is passed, so no output stream is written here.
			setPostProperties(connection, null);

			// Both limits are 5000 ms, so a stalled server fails this call within seconds rather
			// than hanging the caller.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);

			// Set after the shared request properties, so this value replaces any Accept header
			// they set. It must come before getResponseCode, which opens the connection.
			connection.setRequestProperty("Accept", "application/json");

			int responseStatus = connection.getResponseCode();

			if (isResponseStatusSuccess(responseStatus)) {
				isSucess = true;
			} else {
				reportFailedApiCall(responseStatus, markEpisodeUrl, connection);
			}
		} catch (UnsupportedEncodingException e) {
			Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + markEpisodeUrl + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + markEpisodeUrl + " " + e.getMessage()));
		} catch (IOException ioe) {
			Alog.e(TAG, "There was a problem when sending the request to:" + markEpisodeUrl + " " + ioe.getMessage(), new IOException("There was a problem when sending the request to:" + markEpisodeUrl + " " + ioe.getMessage()));
		} catch (Exception e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + markEpisodeUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + markEpisodeUrl + " " + e.getMessage()));
		} finally {
            if (connection != null) {
                connection.disconnect();
            }
		}
		return isSucess;
	}

	/**
	 * Returns true only for a success status. A disallowed network, a logged-out user, an error
	 * status or any exception all give false.
	 */
	public boolean post(String url, String strCollections) {

		if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, false) || !Settings.getInstance(this).isLoggedIn()) {
			return false;
		}

		boolean isSucess = false;

		String userID = Settings.getInstance(this).getUserId();

		URL apiurl;
		HttpURLConnection connection = null;

		try {
			apiurl = new URL(url);

			Alog.v(TAG, "apiurl: " + url);
			connection = (HttpURLConnection) apiurl.openConnection();

			setRequestProperties(connection, apiurl);

			// add post properties for this connection
			setPostProperties(connection, strCollections);

			// A null payload means nothing is written to the request body.
			if (strCollections != null) {
				RestHelperUtils.writeStream(connection.getOutputStream(), strCollections);
			}

			int responseStatus = connection.getResponseCode();

			if (isResponseStatusSuccess(responseStatus)) {
				Alog.v(TAG, "Batch uploaded, userid:" + userID);
				isSucess = true;
			} else {
				Alog.v(TAG, "Batch not uploaded status code: " + responseStatus);
				reportFailedApiCall(responseStatus, url, connection);
				isSucess = false;
			}
		} catch (UnsupportedEncodingException e) {
			Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + url + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + url + " " + e.getMessage()));
			isSucess = false;
		} catch (IOException ioe) {
			Alog.e(TAG, "There was a problem when sending the request to:" + url + " " + ioe.getMessage(), new IOException("There was a problem when sending the request to:" + url + " " + ioe.getMessage()));
			isSucess = false;
		} catch (Exception e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + url + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + url + " " + e.getMessage()));
			isSucess = false;
		} finally {
			if (connection != null) {
				try {
					// On an error status getInputStream throws. The catch keeps that from skipping
					// disconnect.
					connection.getInputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				connection.disconnect();
				connection = null;
			}
		}
		return isSucess;
	}

	/**
	 * Unlike post, this skips the login check and only requires connectivity. It returns null when
	 * offline, on a non-success status or on any exception.
	 */
	public ApiResponse postUnconditionally(String url, String strCollections, boolean setAuthProperties, Class clazz) {

		if (!DeviceAndNetworkUtils.isOnline(this)) {
			return null;
		}

		String userID = Settings.getInstance(this).getUserId();

		URL apiurl;
		InputStreamReader in = null;
		HttpURLConnection connection = null;
		ApiResponse apiResponse = null;

		try {
			apiurl = new URL(url);

			Alog.v(TAG, "apiurl: " + url);
			connection = (HttpURLConnection) apiurl.openConnection();

			setRequestProperties(connection, apiurl, setAuthProperties);

			// add post properties for this connection
			setPostProperties(connection, strCollections);

			// With redirects off, a 3xx status is returned directly rather than being followed.
			connection.setInstanceFollowRedirects(false);

			RestHelperUtils.writeStream(connection.getOutputStream(), strCollections);

			int responseStatus = connection.getResponseCode();

			if (isResponseStatusSuccess(responseStatus)) {

				Alog.v(TAG, "Batch uploaded, userid:" + userID);

				logResponseHeaders(connection, false);

				in = new InputStreamReader(connection.getInputStream());

				// With no target class the raw body is kept as a string. Otherwise it is parsed
				// into clazz.
				if (clazz == null) {
					String apiResponseString = RestHelperUtils.readFully(connection.getInputStream());
					apiResponse = new ApiResponse(responseStatus, apiResponseString, url);
				} else {
					Gson gson;
					// TypeableResource needs its registered adapter to be deserialized; every
					// other class uses a default Gson.
					if (clazz.equals(TypeableResource.class)) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.registerTypeAdapter(TypeableResource.class, new TypeableResourceGsonAdapter());
						gson = gsonBuilder.create();
					} else {
						gson = new Gson();
					}

					apiResponse = new ApiResponse(responseStatus, (Object) gson.fromJson(in, clazz), url);
				}
			} else {
				Alog.v(TAG, "Batch not uploaded status code: " + responseStatus);
				reportFailedApiCall(responseStatus, url, connection);
			}
		} catch (UnsupportedEncodingException e) {
			Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + url + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + url + " " + e.getMessage()));
		} catch (IOException ioe) {
			Alog.e(TAG, "There was a problem when sending the request to:" + url + " " + ioe.getMessage(), new IOException("There was a problem when sending the request to:" + url + " " + ioe.getMessage()));
		} catch (Exception e) {
			Alog.e(TAG, "There was a problem when sending the request to:" + url + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + url + " " + e.getMessage()));
		} finally {
			// The reader is closed before the connection stream. Each close is caught separately
			// so disconnect is still reached.
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				try {
					connection.getInputStream().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				connection.disconnect();
				connection = null;
			}
		}
		return apiResponse;
	}

}
