package fm.player.data.api;

import android.content.ContextWrapper;
import android.text.TextUtils;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a ContextWrapper lets each call pass itself as the context to Settings and
 * DeviceAndNetworkUtils.
 */
public class RestApi extends ContextWrapper {

    private static final String TAG = RestApi.class.getSimpleName();

    /**
     * Updates user profile.
     *
     * @return status code:
     *
     * status code  0 if everything went Ok
     * status code -1 if there was an unexpected error
     * status code  1 if name is not valid
     * status code  2 if mail is not valid
     * status code  3 if both mail and name are not valid
     *
     */
    public int updateUserProfile(String name, boolean userPublic, String email, boolean mailDigest) {

        // default return status
        int returnValue = -1;

        // don't do update if user is not loggedin or offline
        if (!DeviceAndNetworkUtils.isOnlineShowClassicPopupToast(this)
                || !Settings.getInstance(this).isLoggedIn())
            return returnValue;

        // Only read after the logged-in check above.
        String userId = Settings.getInstance(this).getUserId();

        String apiUri = RestApiUrls.getUpdateUserApiUrl(userId);

        HttpURLConnection urlConnection = null;
        // Stays 0 when an exception happens before the server answers.
        int responseStatusCode = 0;
        try {
            URL url = new URL(apiUri);

            String jsonMessage = "";
            try{
                JSONObject jsonUser = new JSONObject();
                jsonUser.put("name", name);
                String access = (userPublic) ? "public" : "private";
                jsonUser.put("access", access);

                // mailDigest is sent only together with a non-empty email; otherwise both keys are
                // left out of the body.
                if (!TextUtils.isEmpty(email)){
                    jsonUser.put("email", email);
                    jsonUser.put("mailDigest", mailDigest);
                }

                JSONObject json = new JSONObject();
                json.put("user", jsonUser);
                jsonMessage = json.toString();
            }catch (JSONException e) {}



            urlConnection = (HttpURLConnection) url.openConnection();
            setRequestProperties(urlConnection, url);
            // Method and headers must be set before getOutputStream, because HttpURLConnection
            // rejects these changes once it has connected.
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            RestHelperUtils.writeStream(urlConnection.getOutputStream(), jsonMessage);


            // getResponseCode sends the written body and waits for the server, so it must come
            // after writeStream.
            responseStatusCode = urlConnection.getResponseCode();
            // Local profile settings change only after the server accepts the update.
            if (isResponseStatusSuccess(responseStatusCode)) {
                // update user data
                Settings.getInstance(this).setUserName(name);
                Settings.getInstance(this).setUserEmail(email);
                String access = (userPublic) ? "public" : "private";
                Settings.getInstance(this).setUserAccess(access);
                Settings.getInstance(this).save();
                returnValue = 0;
            } else if (isResponseStatusClientError(responseStatusCode)){

                String jsonStr = RestHelperUtils.readStream(urlConnection.getErrorStream());

                // the error body names the invalid fields
                boolean containsName = jsonStr.contains("name");
                // An error body mentioning "email" overrides this below, so a body with both
                // fields gives 3 and one with only "email" gives 2.
                returnValue = containsName ? 1 : -1;
                boolean containsEmail = jsonStr.contains("email");
                if (containsEmail) {
                    returnValue = containsName ? 3 : 2;
                }

                reportFailedApiCall(responseStatusCode, apiUri, urlConnection);

            } else {
                reportFailedApiCall(responseStatusCode, apiUri, urlConnection);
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
            // Runs even when no response arrived; responseStatusCode is then still 0.
            checkMaintenance(responseStatusCode);
        }

        return returnValue;
    }

    /**
     * Sends the log lines to the batch endpoint in chunks. Returns false when offline or logged
     * out, or when any chunk gets a non-success status.
     */
    public boolean uploadBatch(ArrayList<JSONObject> logLines) {
        Alog.v(TAG, "uploadBatch: start");
        boolean result = false;

        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, false)
                || !Settings.getInstance(this).isLoggedIn())
            return result;

        String userId = Settings.getInstance(this).getUserId();

        int linesPerRequest = 2000;
        int totalLineCount = logLines.size();
        int i = 0;
        // Starts true so an empty list returns true without any request; only a non-success status
        // sets it back to false.
        result = true;
        JSONArray jsonPlayActions = new JSONArray();
        for (JSONObject log : logLines) {
            jsonPlayActions.put(log);
            // send a request every linesPerRequest lines and for the last line
            if ((i != 0 && i % linesPerRequest == 0) || i == totalLineCount - 1) {
                String body = jsonPlayActions.toString();
                long size = body.getBytes().length;
                Alog.addLogMessage(TAG, "uploadBatch: total lines: " + totalLineCount + " current position: " + i + " size: " + FileUtils.humanReadableByteCount(size));
                Alog.v(TAG, "uploadBatch: body: " + body);
                String apiUri = RestApiUrls.getBatchUrl();
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(apiUri);
                    Alog.v(TAG, "apiUri: " + apiUri);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    setRequestProperties(urlConnection, url);
                    setPostProperties(urlConnection, body);
                    RestHelperUtils.writeStream(urlConnection.getOutputStream(), body);
                    int responseStatusCode = urlConnection.getResponseCode();
                    if (isResponseStatusSuccess(responseStatusCode)) {
                        Alog.v(TAG, "uploadBatch: Batch uploaded, userid:" + userId);
                    } else {
                        result = false;
                        Alog.v(TAG, "uploadBatch: Batch not uploaded status code: " + responseStatusCode);
                        reportFailedApiCall(responseStatusCode, apiUri, urlConnection);
                        Alog.v(TAG, "uploadBatch: reportED FailedApiCall");
                    }
                } catch (UnsupportedEncodingException e) {

                    Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage()));

                } catch (IOException e) {

                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));

                } catch (Exception e) {

                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));

                } finally {
                    Alog.v(TAG, "uploadBatch: urlConnection disconnect");
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                }
                // Start a fresh array after each send so no line is uploaded twice.
                jsonPlayActions = new JSONArray();
            }
            i++;
        }
        Alog.v(TAG, "uploadBatch: for end");
        return result;
    }
}
