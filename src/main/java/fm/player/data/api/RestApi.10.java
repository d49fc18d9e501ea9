package fm.player.data.api;

import android.content.ContextWrapper;

import com.google.gson.Gson;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.Channel;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApi extends ContextWrapper {

    private final static String TAG = RestApi.class.getSimpleName();

    /**
     * Returns null when offline or logged out. Once a request is attempted it never returns null:
     * on any exception it returns a bare ApiResponse.
     */
    public ApiResponse updateChannel(String userId, String channelId, String title, String shortTitle, String summary, Boolean isPublic, String type) {
        if (!DeviceAndNetworkUtils.isOnlineShowClassicPopupToast(this) || !Settings.getInstance(this).isLoggedIn()) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        String apiUri = RestApiUrls.getUpdateChannelUrl(userId, channelId);
        int statusCode = 0;
        ApiResponse apiResponse = null;
        try {
            JSONObject updateChannelJson = new JSONObject();
            JSONObject inputChannelObject = new JSONObject();
            // Null arguments are left out of the payload rather than sent as JSON null.
            if (title != null) {
                inputChannelObject.put("title", title);
            }
            if (shortTitle != null) {
                inputChannelObject.put("short_title", shortTitle);
            }
            if (summary != null) {
                inputChannelObject.put("summary", summary);
            }
            // owner_id is always sent, even when every other field is null.
            inputChannelObject.put("owner_id", userId);
            if (type != null) {
                inputChannelObject.put("type", type);
            }
            // A null isPublic leaves the "access" field out, so the current access is not sent.
            // True is sent as "public" and false as "private".
            if (isPublic != null) {
                String access = isPublic ? "public" : "private";
                inputChannelObject.put("access", access);
            }

            updateChannelJson.putOpt("channel", inputChannelObject);
            String body = updateChannelJson.toString();

            URL url = new URL(apiUri);

            Alog.i(TAG, "apiUri: " + apiUri);

            urlConnection = (HttpURLConnection) url.openConnection();

            setRequestProperties(urlConnection, url);
            setPutProperties(urlConnection, body);

            // Request headers must be set before getOutputStream() connects. HttpURLConnection
            // rejects header changes once connected.
            urlConnection.setRequestProperty("Accept", "application/json");

            // send api request as a JSON object
            RestHelperUtils.writeStream(urlConnection.getOutputStream(), body);
            // Reading the status code is what completes the request and waits for the server's
            // reply.
            statusCode = urlConnection.getResponseCode();
            Alog.v(TAG, "statusCode: " + statusCode);
            if (isResponseStatusSuccess(statusCode)) {
                // A success response body is read as a single Channel object.
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                Gson gson = new Gson();
                Channel channel = gson.fromJson(isr, Channel.class);
                apiResponse = new ApiResponse(statusCode, channel, apiUri);
            } else {
                apiResponse = new ApiResponse(statusCode, apiUri);
                reportFailedApiCall(statusCode, apiUri, urlConnection);
            }
        } catch (UnsupportedEncodingException uee) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + uee.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + uee.getMessage()));
        } catch (IOException ioe) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + ioe.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + ioe.getMessage()));
        } catch (JSONException jsone) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + jsone.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + jsone.getMessage()));
        } catch (Exception ex) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + ex.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + ex.getMessage()));
        } finally {
            // The connection is released on every path, including the early success return.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // This runs even when an exception occurred. statusCode is then still 0 if no response
            // code was read.
            checkMaintenance(statusCode);
        }
        // Fallback for any exception, so callers past the online and login checks always get an
        // object.
        if (apiResponse == null) {
            apiResponse = new ApiResponse();
        }
        return apiResponse;
    }

    /**
     * Returns true only for a success status. Returns false when offline, logged out, on a failure
     * status, or on any exception.
     */
    public boolean updateNextAndroidReviewAfter(long nextReviewAfter) {
        String userId = Settings.getInstance(this).getUserId();
        if (!DeviceAndNetworkUtils.isOnlineShowToast(this) || !Settings.getInstance(this).isLoggedIn()) {
            return false;
        }
        HttpURLConnection urlConnection = null;
        String apiUri = RestApiUrls.getUpdateUserApiUrl(userId);
        try {
            URL url = new URL(apiUri);
            // If building the JSON fails, this empty body is still sent.
            String body = "";

            JSONObject userJson = new JSONObject();
            try {
                userJson.put("nextAndroidReviewAfter", nextReviewAfter);
                JSONObject objUser = new JSONObject();
                objUser.put("user", userJson);
                body = objUser.toString();
            } catch (JSONException e) {
                // body stays empty
            }
            Alog.v(TAG, "nextAndroidReviewAfter body: " + nextReviewAfter);

            urlConnection = (HttpURLConnection) url.openConnection();

            setRequestProperties(urlConnection, url);
            // The method is set explicitly here, because setPutProperties is not used for this
            // request.
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            // send api request as a JSON object
            RestHelperUtils.writeStream(urlConnection.getOutputStream(), body);
            int statusCode = urlConnection.getResponseCode();

            if (!isResponseStatusSuccess(statusCode)) {
                reportFailedApiCall(statusCode, apiUri, urlConnection);
            } else {
                return true;
            }

        } catch (UnsupportedEncodingException uee) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + uee.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + uee.getMessage()));
        } catch (IOException ioe) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + ioe.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + ioe.getMessage()));
        } catch (Exception ex) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + ex.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + ex.getMessage()));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }
}
