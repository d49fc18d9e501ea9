package fm.player.data.api;
import android.content.ContextWrapper;
import android.text.TextUtils;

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
import java.net.URLEncoder;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApi extends ContextWrapper {

    private static final String TAG = RestApi.class.getSimpleName();

    /**
     * Create new channel
     */
    public ApiResponse createChannel(String channelId, String title, String shortTitle, boolean isPublic, String type) {
        // Both guards return before any connection is opened, so callers must handle null.
        if (!DeviceAndNetworkUtils.isOnlineShowClassicPopupToast(this)) return null;
        if (!Settings.getInstance(this).isLoggedIn()) return null;

        String apiUrl = RestApiUrls.getCreateChannelUrl(channelId);

        // This stays 0 unless getResponseCode returns.
        int statusCode = 0;
        ApiResponse response = null;
        HttpURLConnection c = null;
        try {

            JSONObject postParams = new JSONObject();

            JSONObject channelParams = new JSONObject();
            channelParams.put("title", title);
            channelParams.put("short_title", shortTitle);
            // The same channelId is sent as owner_id here and as user_id below.
            channelParams.put("owner_id", channelId);
            channelParams.put("type", type);
            channelParams.put("access", isPublic ? "public" : "private");

            postParams.putOpt("channel", channelParams);
            postParams.putOpt("user_id", channelId);

            String postBodyStr = postParams.toString();

            URL url = new URL(apiUrl);
            Alog.i(TAG, "apiUri: " + apiUrl);
            c = (HttpURLConnection) url.openConnection();
            setRequestProperties(c, url);
            setPostProperties(c, postBodyStr);
            // Request headers must be set before getOutputStream, because that call opens the
            // connection.
            c.setRequestProperty("Accept", "application/json");
            RestHelperUtils.writeStream(c.getOutputStream(), postBodyStr);
            statusCode = c.getResponseCode();
            Alog.v(TAG, "statusCode: " + statusCode);

            if (isResponseStatusSuccess(statusCode)) {
                InputStreamReader reader = new InputStreamReader(c.getInputStream());
                Channel res = new Gson().fromJson(reader, Channel.class);
                response = new ApiResponse(statusCode, res, apiUrl);
            } else {
                response = new ApiResponse(statusCode, apiUrl);
                reportFailedApiCall(statusCode, apiUrl, c);
            }
        } catch (UnsupportedEncodingException e) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage()));
        } catch (IOException e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new IOException("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } catch (JSONException e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } catch (Exception e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } finally {
            if (c != null) {
                c.disconnect();
            }
            // This runs on every path, including exceptions. If no response was read, it receives
            // the initial 0.
            checkMaintenance(statusCode);
        }
        return response;
    }

    /**
     * Every field goes in the query string and no body is written. Returns true only for a success
     * status. Returns false when offline, logged out, or on any caught exception.
     */
    public boolean createSelection(String userId, String channelId, long rank, long updatedAt, String segmentsProp) {

        if (!DeviceAndNetworkUtils.isOnline(this)) return false;
        if (!Settings.getInstance(this).isLoggedIn()) return false;

        String segments = "";

        if (!TextUtils.isEmpty(segmentsProp)) {
            try {
                // URLEncoder turns spaces into '+' and commas into %2C, so "1, 2" is sent as
                // "1%2C+2".
                segments = URLEncoder.encode(segmentsProp, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Alog.e(TAG, "failed to encode segments", ex, true);
            }
        }

        StringBuilder urlString = new StringBuilder();
        urlString.append(RestApiUrls.getSelectionsUrl()).append("?");
        // Only segments is encoded. The ids and numbers are appended as they stand.
        urlString.append("selection[channelID]=").append(userId);
        urlString.append("&selection[episodeID]=").append(channelId);
        urlString.append("&selection[rank]=").append(rank);
        urlString.append("&selection[updatedAt]=").append(updatedAt);

        // If segmentsProp is empty or encoding failed, segments stays "" and the parameter is left
        // out.
        if (segments != null && !segments.isEmpty()) {
            urlString.append("&selection[segments]=").append(segments);
        }

        String apiUrl = urlString.toString();

        int statusCode = 0;
        boolean response = false;
        HttpURLConnection c = null;

        try {
            URL url = new URL(apiUrl);
            c = (HttpURLConnection) url.openConnection();
            setRequestProperties(c, url);
            setPostProperties(c, null);
            c.setRequestProperty("Accept", "application/json");
            statusCode = c.getResponseCode();

            if (isResponseStatusSuccess(statusCode)) {
                response = true;
            } else {
                reportFailedApiCall(statusCode, apiUrl, c);
            }
        } catch (UnsupportedEncodingException e) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage()));
        } catch (IOException e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new IOException("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } catch (Exception e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } finally {
            // The connection is released on every path, including exceptions.
            if (c != null) {
                c.disconnect();
            }
        }
        return response;
    }

    /**
     * Sends the selection as a JSON body. The URL gets only the encoded segments copy, and only
     * when it is non-empty.
     */
    public boolean createSelectionWithBody(String userId, String channelId, long rank, long updatedAt, String segmentsProp) {

        if (!DeviceAndNetworkUtils.isOnline(this)) return false;
        if (!Settings.getInstance(this).isLoggedIn()) return false;

        String segments = "";

        if (!TextUtils.isEmpty(segmentsProp)) {
            try {
                segments = URLEncoder.encode(segmentsProp, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Alog.e(TAG, "failed to encode segments", ex, true);
            }
        }

        String apiUrl = RestApiUrls.getSelectionsUrl();

        if (!TextUtils.isEmpty(segments)) {
            apiUrl += "&selection[segments]=" + segments;
        }

        String postBodyStr;

        try {
            JSONObject obj = new JSONObject();
            JSONObject sel = new JSONObject();

            sel.put("channelID", userId);
            sel.put("episodeID", channelId);
            sel.put("rank", rank);
            sel.put("updatedAt", updatedAt);
            // This is the raw, unencoded value. org.json drops the key when given null.
            sel.put("segments", segmentsProp);

            obj.put("selection", sel);

            postBodyStr = obj.toString();
        } catch (JSONException e) {
            Alog.e(TAG, "failed to create bookmark body", e, true);
            // A body that cannot be built ends the call before any connection is opened.
            return false;
        }


        int statusCode = 0;
        boolean response = false;
        HttpURLConnection c = null;

        try {
            URL url = new URL(apiUrl);
            c = (HttpURLConnection) url.openConnection();
            setRequestProperties(c, url);
            setPostProperties(c, null);
            c.setRequestProperty("Accept", "application/json");
            // The body is written before getResponseCode, which sends the request.
            RestHelperUtils.writeStream(c.getOutputStream(), postBodyStr);
            statusCode = c.getResponseCode();

            if (isResponseStatusSuccess(statusCode)) {
                RestHelperUtils.readStream(c.getInputStream());
                response = true;
            } else {
                reportFailedApiCall(statusCode, apiUrl, c);
            }
        } catch (UnsupportedEncodingException e) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage()));
        } catch (IOException e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new IOException("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } catch (Exception e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return response;
    }

}
