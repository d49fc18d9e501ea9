package fm.player.data.api;

import android.content.ContentValues;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.LoginResult;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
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

/**
 * Extends ContextWrapper so this object serves as the Context for settings, network checks and the
 * content resolver.
 */
public class RestApi extends ContextWrapper {
    private static final String TAG = RestApi.class.getSimpleName();

    public ApiResponse addSeriesToServer(String seriesId) {
        // Unlike addToHistory, this check shows a toast to the user when the device is offline.
        if (DeviceAndNetworkUtils.isOnlineShowToast(this) && Settings.getInstance(this).isLoggedIn()) {
            String apiUrl = RestApiUrls.getSeriesUrl();
            HttpURLConnection urlConnection = null;
            // stays 0 when the request fails before a response code is read
            int statusCode = 0;
            try {

            JSONObject container = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", seriesId);
            // wrap the series object in the container object
            container.putOpt("series", jsonObject);

            // convert the container object into a string
            String body = container.toString();

                URL url = new URL(apiUrl);
                Alog.v(TAG, "apiUri: " + apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                setRequestProperties(urlConnection, url);

                setPostProperties(urlConnection, body);

                // Request headers must be set before getOutputStream opens the connection;
                // HttpURLConnection rejects header changes once connected.
                urlConnection.setRequestProperty("Accept", "application/json");


                RestHelperUtils.writeStream(urlConnection.getOutputStream(), body);


                statusCode = urlConnection.getResponseCode();
                Alog.v(TAG, "statusCode: " + statusCode);

                if (isResponseStatusSuccess(statusCode)) {
                    // Any failure while parsing the body falls through to the generic Exception
                    // handler, so the method then returns null.
                    return new ApiResponse(statusCode, (Object) new Gson().fromJson(new InputStreamReader(urlConnection.getInputStream()), Series.class), apiUrl);
                } else {
                    reportFailedApiCall(statusCode, apiUrl, urlConnection);
                }
            } catch (UnsupportedEncodingException e) {
                Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage()));
            } catch (IOException e) {
                Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new IOException("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
            } catch (JSONException e) {
                Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
            } catch (Exception e) {
                Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
            }

            finally {
                // The Series is parsed from the input stream before this block runs, so the
                // response is fully read before disconnecting.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // This runs on every exit, including the success return and any caught exception,
                // so a status of 0 reaches checkMaintenance whenever the request failed before a
                // response code was read.
                checkMaintenance(statusCode);
            }



            }

        // Null means offline, not logged in, a non-success status or any caught exception; callers
        // cannot tell these apart.
        return null;
    }

    public void addSubscriptionToBatch(String channelId, String seriesId, boolean subscribe) {


        Alog.v(TAG, "Subscribe addSubscriptionToBatch called");

        ContentValues contentValues = new ContentValues();
        // A subscribe queues a POST and an unsubscribe a DELETE on the same path, so a later row
        // for the same pair reverses an earlier one.
        contentValues.put("batch_method", (subscribe) ? "post" : "delete");
        contentValues.put("batch_path", "/subscriptions?channelID=" + channelId + "&seriesID=" + seriesId);

        getContentResolver().insert(ApiContract.Batch.getBatchUri(), contentValues);
    }


    public boolean addToHistory(String seriesId, String episodeId, int finish, long timestamp, long updatedAt, int duration) {
        if (DeviceAndNetworkUtils.isOnline(this) && Settings.getInstance(this).isLoggedIn()) {
            String apiUri = RestApiUrls.getSelectionsUrl() +
                    "?selection[channelID]=" + seriesId +
                    "&selection[episodeID]=" + episodeId +
                    "&selection[rank]=" + timestamp +
                    "&selection[finish]=" + finish +
                    "&selection[updatedAt]=" + updatedAt;
            // A zero or negative duration is left out of the query entirely rather than sent.
            if (duration > 0) {
                apiUri += "&selection[duration]=" + duration;
            }

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(apiUri);
                urlConnection = (HttpURLConnection) url.openConnection();

                setRequestProperties(urlConnection, url);

                // No body is written here; the parameters travel in the query string, and
                // getResponseCode sends the request.
                setPostProperties(urlConnection, null);

                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                urlConnection.setRequestProperty("Accept", "application/json");

                int statusCode = urlConnection.getResponseCode();

                if (!isResponseStatusSuccess(statusCode)) {
                    reportFailedApiCall(statusCode, apiUri, urlConnection);
                } else {
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage()));
            } catch (IOException e) {
                Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));
            } catch (Exception e) {
                Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reached on a non-success status or any caught exception.
            return false;
        } else {
            // Not online or not logged in; no request is made.
            return false;
        }
    }

    public LoginResult classicLogin(String email, String password, boolean isToRegister) {
        return login(0, email, password, null, isToRegister);
    }

}
