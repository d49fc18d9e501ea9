package fm.player.data.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import de.greenrobot.event.EventBus;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.TypeableResource;
import fm.player.data.io.models.TypeableResourceGsonAdapter;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.OkHttpClientWrapper;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RestApi extends ContextWrapper {

    private static final int CLASSIC_LOGIN = 0;
    private static final int GOOGLE_LOGIN = 1;
    private static final String TAG = RestApi.class.getSimpleName();

    protected RestApi(Context context) {
        super(context);
    }

    /**
     * Returns null when the network checks refuse the call, when the status is not a success, or
     * when any exception is thrown. Otherwise it returns the body, as raw text if responseClass is
     * null or parsed by Gson into responseClass.
     */
    private ApiResponse doApiHttpCall(final String url, boolean checkForMaintenance, Class responseClass, int networkType, boolean savePrivateSession) {

        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, checkForMaintenance)
                || !DeviceAndNetworkUtils.checkCanUseNetwork(this, networkType, url)) {
            Alog.addLogMessage(TAG, "Api call to url: " + url + " can not be executed." +
                    "  canRunNetworkOperation: " + DeviceAndNetworkUtils.canRunNetworkOperation(this, checkForMaintenance) +
                    " canUseNetwork: " + DeviceAndNetworkUtils.checkCanUseNetwork(this, networkType, url));
            return null;
        }

        // keep track how long does the preparation takes + url connection connect and the read of results
        long start = System.currentTimeMillis();
        // Phase durations in ms. start is reset after each phase, so the three values add up to
        // the total logged on success.
        long prepareTime = 0;
        long connectTime = 0;
        long readTime = 0;

        ApiResponse returnValue = null;
        HttpURLConnection urlConnection = null;
        InputStreamReader inputStreamReader = null;

        int responseCode = 0;

        URL apiUri = null;
        String apiUrl = null;
        // we use this variable to store the apiUri, because we can not read it after the connection disconnects
        String apiUriString = url;

        OkHttpClient okHttpClient = OkHttpClientWrapper.getApiOkHttpClient(getApplicationContext());

        try {

            apiUrl = url;
            apiUriString = apiUrl;
            // if we have a url with different hostname then the one in RestApiUrls.getHostname()
            // we replace it with the correct one
            if (!url.contains(RestApiUrls.getHostname())) {
                // String.replace swaps every occurrence of the old host text in the URL, not only
                // the host part.
                apiUrl = url.replace(RestHelperUtils.getHostFromUrl(url), RestApiUrls.getHostname());
                apiUriString = apiUrl;
            }

            // if we want to test experiment and use featured api replace it with "candidate"
            if (Settings.getInstance(this).isExperimentalUseCandidate()) {
                // Only the first "/featured" becomes "/candidate". The argument is treated as a
                // regex, which is harmless here since it has no special characters.
                apiUrl = apiUrl.replaceFirst("/featured", "/candidate");
                apiUriString = apiUrl;
            }

            URL aUrl = new URL(apiUrl);

            apiUri = aUrl;
            apiUriString = apiUrl;

            Alog.v(TAG, "apiUri: " + apiUriString);

            okHttpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
            urlConnection = new OkUrlFactory(okHttpClient).open(apiUri);

            Alog.addLogMessage(TAG, "Api call to url: " + apiUriString);

            // set connection and request properties
            setRequestProperties(urlConnection, apiUri, savePrivateSession);

            prepareTime = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();

            // connect to API endpoint
            responseCode = urlConnection.getResponseCode();

            connectTime = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();

            String okHttpStatus = urlConnection.getHeaderField("OkHttp-Response-Source");
            Alog.addLogMessage(TAG, "Response code: " + responseCode);
            Alog.v(TAG, "Test Response code: " + responseCode + " okhttp response: " + okHttpStatus + " url: " + apiUriString);

            // check status code
            if (!isResponseStatusSuccess(responseCode)) {
                // get and log the error response
                Alog.addLogMessage(TAG, "Api call FAILED. Url: " + apiUriString
                        + " prepare time: " + prepareTime + " + connect time: " + connectTime + " = " + (connectTime + prepareTime)  + " ms");
                reportFailedApiCall(responseCode, apiUriString, urlConnection);
                // The finally block still runs on this path, closing the connection and checking
                // for maintenance.
                return returnValue;
            }

            // if we have any private user api request, read the session header
            String apiUrlString = RestApiUrls.getPrivateUserApiUrl(Settings.getInstance(this).getUserId(), Settings.getInstance(this).getUserSeriesSettingsUpdatedAt());
            // The session is saved only when the final URL, after host rewrite and the candidate
            // swap, equals the private user URL exactly. Changing either rewrite can stop this
            // from matching.
            if (apiUrlString.equals(apiUriString)) {
                saveSession(urlConnection, savePrivateSession);
            }

            logResponseHeaders(urlConnection, false);

            // read results
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

            if (responseClass == null) {
                // this lets  us also read the plain text
                returnValue = new ApiResponse(responseCode, RestHelperUtils.readFully(urlConnection.getInputStream()), apiUriString);
            } else {
                Gson gson;
                // TypeableResource needs its own adapter. Every other class uses a default Gson
                // instance.
                if(responseClass.equals(TypeableResource.class)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(TypeableResource.class, new TypeableResourceGsonAdapter());
                    gson = gsonBuilder.create();
                } else {
                    gson = new Gson();
                }
                returnValue = new ApiResponse(responseCode, gson.fromJson(inputStreamReader, responseClass), apiUriString, okHttpStatus);
            }

            readTime = System.currentTimeMillis() - start;

            // True when the client fetched at the start is still the same instance the wrapper
            // returns now.
            boolean reusedConnection = (okHttpClient == OkHttpClientWrapper.getApiOkHttpClient(getApplicationContext()));
            Alog.addLogMessage(TAG, "Api call SUCCESS. Reused connection: " + reusedConnection
                    +  ". Response code: " + responseCode + " " + getCacheStatus(urlConnection)+ " Url: " + apiUriString
                    + " prepare time: " + prepareTime + " + connect time: " + connectTime + " + read time: " + readTime + " = " + (connectTime + prepareTime + readTime) + " ms");

        } catch (final UnsupportedEncodingException e) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUriString + " exception message: " + e.getMessage(), e);
            logResponseHeaders(urlConnection, true);
        } catch (Exception e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUriString +  " exception message: " + e.getMessage(), e);
            logResponseHeaders(urlConnection, true);
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // responseCode stays 0 if the call threw before a status was read, so a failed
            // connection also triggers the maintenance check.
            if (checkForMaintenance) {
                checkMaintenance(responseCode);
            }
        }

        return returnValue;
    }

    /**
     * Runs for any code outside 200..399, including 0 when no response arrived. A maintenance
     * event is posted only if the status endpoint itself answers with success, and its body
     * becomes the event's message. All errors here are swallowed so they never affect the original
     * call's result.
     */
    private void checkMaintenance(int responseCode) {
        if ( responseCode < 200 || responseCode > 399) {
            // check if the API backend is live
            OkHttpClient okHttpClient = OkHttpClientWrapper.getApiOkHttpClient(getApplicationContext());

            try {
                URL apiUrl = new URL("https://status.audiocast.example/status.txt");

                okHttpClient.setConnectTimeout(10L, TimeUnit.SECONDS);
                okHttpClient.setReadTimeout(10L, TimeUnit.SECONDS);

                HttpURLConnection urlConnection = new OkUrlFactory(okHttpClient).open(apiUrl);

                // identify the app and its version to the status endpoint
                urlConnection.setRequestProperty("x-playerfm-app-id", "YOUR_APP_ID");
                urlConnection.setRequestProperty("x-playerfm-app-version", DeviceAndNetworkUtils.getVersionName(this));

                int statusCode = urlConnection.getResponseCode();
                if (isResponseStatusSuccess(statusCode)) {
                    String returnValue = RestHelperUtils.readStream(urlConnection.getInputStream());
                    EventBus.getDefault().post(new Events.ShowMaintenanceEvent(returnValue));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 304 counts as success because the cached copy is valid to use.
     */
    public static boolean isResponseStatusSuccess(int statusCode) {
        if ((statusCode >= 200 && statusCode <= 299) || statusCode == 304) {
            return true;
        }
        return false;
    }

    private static boolean isResponseStatusClientError(int statusCode) {
        if ((statusCode >=400 && statusCode <= 499)) {
            return true;
        }
        return false;
    }

    private static boolean isResponseStatusMaintenance(int statusCode) {
        // Covers both client (4xx) and server (5xx) errors.
        if (statusCode >=400 && statusCode <= 599) {
            return true;
        }
        return false;
    }

    private void logNetworkType() {
        // Any connection that is online but not Wi-Fi is labelled " 3G ".
        Alog.addLogMessage(TAG, "Current network: " + (DeviceAndNetworkUtils.isOnline(this)  && !DeviceAndNetworkUtils.isOnWIFI(this) ? " 3G " : (DeviceAndNetworkUtils.isOnWIFI(this) ? " WIFI " : " None ")));
    }

    /**
     * error selects the error log over the plain log. Exceptions are caught so logging can never
     * fail the request path.
     */
    private void logResponseHeaders(HttpURLConnection urlConnection, boolean error) {
        try {
            if (urlConnection!=null) {
                // log headers for logs for all request types

                StringBuilder sb = new StringBuilder();
                sb.append("logResponseHeaders for: " + urlConnection.getURL().toString());

                Map<String,List<String>> map = urlConnection.getHeaderFields();
                for(String k : map.keySet()) {
                    List<String> values = map.get(k);
                    for (String value : values) {
                        sb.append("\n" + k + ": " + value);
                    }
                }
                if (error) {
                    Alog.e(TAG,  sb.toString());
                } else {
                    Alog.addLogMessage(TAG, sb.toString());
                }
            } else {
                Alog.v(TAG, "urlConnection is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Alog.e(TAG, e.getMessage(), e, true);
        }
    }

    private String getCacheStatus(HttpURLConnection urlConnection) {

        StringBuilder sb = new StringBuilder();

        if (urlConnection != null) {

            try {
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                for (String key : headers.keySet()) {
                    // HttpURLConnection maps the status line under a null key, hence the null
                    // check. The match is case-sensitive.
                    if (key != null && key.contains("cache")) {
                        for (String value : headers.get(key)) {
                            sb.append(", " + key + ": " + value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Alog.e(TAG, e.getMessage(), e, true);
            }
        }

        Alog.v(TAG, "getCacheStatus: " + sb.toString());
        return  " cache status: " + sb.toString();

    }

    /**
     * Queues the change as a batch row rather than calling the API directly: "post" to star,
     * "delete" to unstar. For userId "u1" and channelId "c9" the path is
     * "/favorites?userID=u1&channelID=c9", with both ids inserted as given.
     */
    private void addStarredChannelToBatch(boolean favorite, String channelId, String userId) {

        Alog.v(TAG, "addStarredChannelToBatch channel: " + channelId + " star:" + favorite + " userid:" + userId);

        Alog.v(TAG, "Subscribe addFavoriteToBatch called");
        ContentValues values = new ContentValues();
        values.put("batch_method", (favorite ? "post" : "delete"));
        values.put("batch_path", "/favorites?userID=" + userId + "&channelID=" + channelId);

        getContentResolver().insert(ApiContract.Batch.getBatchUri(), values);
    }

}
