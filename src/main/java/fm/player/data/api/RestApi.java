/*
 * Sends the app's REST requests over HttpURLConnection and turns the responses into ApiResponse,
 * LoginResult, SignupResult, boolean or int results. Most request methods follow the same order:
 * open a connection, call setRequestProperties to add the app headers and the stored session
 * cookie, set the method and body, write the body, then read the status. A non-success status goes
 * through reportFailedApiCall. For the private-user URL, that call can clear the stored session
 * and then either post a relogin event or build a new tourist user. Many methods then call
 * checkMaintenance, which polls a status endpoint for any status outside 200–399. Session cookies
 * are parsed from Set-Cookie headers and kept in the shared Settings instance. Star and
 * subscription changes that cannot be sent are written as batch rows through the content resolver.
 */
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
import android.text.TextUtils;
import android.util.Base64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fm.player.analytics.AnalyticsUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.LoginResult;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SignupResult;
import fm.player.data.io.models.User;
import fm.player.onboarding.ChannelOnboard;
import fm.player.utils.FileUtils;
import fm.player.utils.JsonUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ReportExceptionHandler;
import fm.player.utils.ServiceHelper;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpCookie;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ContextWrapper so each method can pass the instance itself as the Context that Settings,
 * DeviceAndNetworkUtils, Alog, analytics and the content resolver need, without holding a separate
 * context field.
 */
public class RestApi extends ContextWrapper {

    /**
     * Labels for the two loginType values that login branches on (0 classic name and password, 1
     * Google access token); classicLogin and googleLogin pass the literal numbers 0 and 1 rather
     * than these constants.
     */
    private static final int CLASSIC_LOGIN = 0;
    private static final int GOOGLE_LOGIN = 1;
    private static final String TAG = RestApi.class.getSimpleName();

    /**
     * Protected, so instances come from this package or from subclasses; the wrapped context
     * becomes the base context behind every getApplicationContext, getBaseContext and
     * getContentResolver call in this class.
     */
    protected RestApi(Context context) {
        super(context);
    }

    /**
     * Performs a GET through the API OkHttp client and returns the body wrapped in ApiResponse, or
     * null when the network checks refuse the call, the status is not a success, or an exception
     * is thrown. A null responseClass keeps the body as plain text; otherwise Gson parses it into
     * that class. savePrivateSession decides both whether the stored session cookie is sent and
     * whether a returned session is saved. When checkForMaintenance is true, the finally block
     * passes the status to checkMaintenance; the status stays 0 if no response was read, and 0
     * triggers the poll.
     */
    private ApiResponse doApiHttpCall(final String url, boolean checkForMaintenance, Class responseClass, int networkType, boolean savePrivateSession) {

        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, checkForMaintenance)
                || !DeviceAndNetworkUtils.checkCanUseNetwork(this, networkType, url)) {
            // Both checks are evaluated again inside the message, so the log shows which of the
            // two refused the call. Because this return comes before the try block, neither the
            // finally block nor checkMaintenance runs on this path.
            Alog.addLogMessage(TAG, "Api call to url: " + url + " can not be executed." +
                    "  canRunNetworkOperation: " + DeviceAndNetworkUtils.canRunNetworkOperation(this, checkForMaintenance) +
                    " canUseNetwork: " + DeviceAndNetworkUtils.checkCanUseNetwork(this, networkType, url));
            return null;
        }

        // keep track how long does the preparation takes + url connection connect and the read of results
        long start = System.currentTimeMillis();
        // Each phase is timed by resetting start: prepareTime ends once request properties are
        // set, connectTime once getResponseCode returns, and readTime once the body is parsed. For
        // example, 40 + 120 + 15 ms is logged as a total of 175 ms.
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

        // Fetched before the try so that, after a successful read, a second fetch from the wrapper
        // can be compared with this one; the log then reports whether the same client instance was
        // handed back.
        OkHttpClient okHttpClient = OkHttpClientWrapper.getApiOkHttpClient(getApplicationContext());

        try {

            apiUrl = url;
            apiUriString = apiUrl;
            // if we have a url with different hostname then the one in RestApiUrls.getHostname()
            // we replace it with the correct one
            if (!url.contains(RestApiUrls.getHostname())) {
                // getHostFromUrl extracts the host of the incoming url, and String.replace swaps
                // every literal occurrence of that text for getHostname(). apiUriString is kept in
                // step because it is the only copy of the URL still readable after disconnect.
                apiUrl = url.replace(RestHelperUtils.getHostFromUrl(url), RestApiUrls.getHostname());
                apiUriString = apiUrl;
            }

            // if we want to test experiment and use featured api replace it with "candidate"
            if (Settings.getInstance(this).isExperimentalUseCandidate()) {
                // replaceFirst takes a regular expression, but "/featured" contains no special
                // characters, so only the first literal occurrence becomes "/candidate". URLs
                // without "/featured" pass through unchanged.
                apiUrl = apiUrl.replaceFirst("/featured", "/candidate");
                apiUriString = apiUrl;
            }

            URL aUrl = new URL(apiUrl);

            apiUri = aUrl;
            apiUriString = apiUrl;

            Alog.v(TAG, "apiUri: " + apiUriString);

            // These setters change the client object that the wrapper returned, not just this one
            // request. checkMaintenance calls the same setters with 10 seconds on the client it
            // obtains from the wrapper.
            okHttpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
            // OkUrlFactory exposes the OkHttp client through the standard HttpURLConnection
            // interface, so the rest of the method uses the ordinary connection API. Nothing is
            // sent until getResponseCode is called.
            urlConnection = new OkUrlFactory(okHttpClient).open(apiUri);

            Alog.addLogMessage(TAG, "Api call to url: " + apiUriString);

            // set connection and request properties
            setRequestProperties(urlConnection, apiUri, savePrivateSession);

            prepareTime = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();

            // connect to API endpoint
            responseCode = urlConnection.getResponseCode();

            // getResponseCode above both sends the request and waits for the status line, so
            // connectTime covers the network round trip up to the headers, not only the TCP
            // connect.
            connectTime = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();

            // OkHttp adds this header to report whether the response came from the network or from
            // its cache. The value is logged and stored in the ApiResponse built on the Gson path.
            String okHttpStatus = urlConnection.getHeaderField("OkHttp-Response-Source");
            Alog.addLogMessage(TAG, "Response code: " + responseCode);
            Alog.v(TAG, "Test Response code: " + responseCode + " okhttp response: " + okHttpStatus + " url: " + apiUriString);

            // check status code
            if (!isResponseStatusSuccess(responseCode)) {
                // get and log the error response
                Alog.addLogMessage(TAG, "Api call FAILED. Url: " + apiUriString
                        + " prepare time: " + prepareTime + " + connect time: " + connectTime + " = " + (connectTime + prepareTime)  + " ms");
                // Success here means 2xx or 304. Any other status is reported and null is
                // returned; the finally block still closes the reader, disconnects and, if
                // requested, runs checkMaintenance.
                reportFailedApiCall(responseCode, apiUriString, urlConnection);
                return returnValue;
            }

            // if we have any private user api request, read the session header
            String apiUrlString = RestApiUrls.getPrivateUserApiUrl(Settings.getInstance(this).getUserId(), Settings.getInstance(this).getUserSeriesSettingsUpdatedAt());
            if (apiUrlString.equals(apiUriString)) {
                saveSession(urlConnection, savePrivateSession);
            }

            // Response headers are logged on every successful call, not only on errors, so the log
            // contains the full header set of each API response.
            logResponseHeaders(urlConnection, false);

            // read results
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

            // The reader created just above is used only on the Gson branch. The plain-text branch
            // calls getInputStream again and reads it with readFully. The finally block closes the
            // reader in both cases.
            if (responseClass == null) {
                // this lets  us also read the plain text
                returnValue = new ApiResponse(responseCode, RestHelperUtils.readFully(urlConnection.getInputStream()), apiUriString);
            } else {
                Gson gson;
                // TypeableResource needs its custom adapter registered, so a dedicated Gson is
                // built for that class. Every other response class goes through a default Gson,
                // which maps JSON fields to the class's fields by name.
                if(responseClass.equals(TypeableResource.class)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(TypeableResource.class, new TypeableResourceGsonAdapter());
                    gson = gsonBuilder.create();
                } else {
                    gson = new Gson();
                }
                // Only this Gson path passes okHttpStatus into the ApiResponse; the plain-text
                // constructor above takes the status, the text and the URL only.
                returnValue = new ApiResponse(responseCode, gson.fromJson(inputStreamReader, responseClass), apiUriString, okHttpStatus);
            }

            readTime = System.currentTimeMillis() - start;

            boolean reusedConnection = (okHttpClient == OkHttpClientWrapper.getApiOkHttpClient(getApplicationContext()));
            Alog.addLogMessage(TAG, "Api call SUCCESS. Reused connection: " + reusedConnection
                    +  ". Response code: " + responseCode + " " + getCacheStatus(urlConnection)+ " Url: " + apiUriString
                    + " prepare time: " + prepareTime + " + connect time: " + connectTime + " + read time: " + readTime + " = " + (connectTime + prepareTime + readTime) + " ms");

        } catch (final UnsupportedEncodingException e) {
            // The general Exception clause below also catches Gson parse errors, malformed URLs
            // and timeouts. Each failure logs the response headers as an error and returns
            // returnValue, which stays null unless the failure came after the parse.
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

            // Runs after the reader is closed and the connection is disconnected, so the status
            // poll never overlaps with the API connection. It also runs on the failure return
            // above, because that return is inside the try.
            if (checkForMaintenance) {
                checkMaintenance(responseCode);
            }
        }

        return returnValue;
    }

    /**
     * Any status below 200 or above 399 triggers a GET to a fixed status URL; this includes 0,
     * which callers pass when no response arrived. For example, 503 or 0 triggers the poll, while
     * 304 or 302 does not. If the status endpoint itself answers with a success status, its whole
     * body is posted on the default EventBus as a ShowMaintenanceEvent. Exceptions from this poll
     * are only printed.
     */
    private void checkMaintenance(int responseCode) {
        if ( responseCode < 200 || responseCode > 399) {
            // check if the API backend is live
            OkHttpClient okHttpClient = OkHttpClientWrapper.getApiOkHttpClient(getApplicationContext());

            try {
                URL apiUrl = new URL("https://status.audiocast.example/status.txt");

                // Like doApiHttpCall, this sets timeouts on the client object the wrapper returns,
                // here 10 seconds for both connect and read, so the poll cannot block for the 30
                // or 60 seconds used by API calls.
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
     * Returns true for 200 through 299 and for 304 Not Modified, so a not-modified answer is
     * handled like a 2xx. For example, 204 gives true, while 302 and 0 give false.
     */
    public static boolean isResponseStatusSuccess(int statusCode) {
        if ((statusCode >= 200 && statusCode <= 299) || statusCode == 304) {
            return true;
        }
        return false;
    }

    /**
     * True only for 400 through 499. updateUserProfile uses it to decide whether the error body
     * should be scanned for the names of invalid fields.
     */
    private static boolean isResponseStatusClientError(int statusCode) {
        if ((statusCode >=400 && statusCode <= 499)) {
            return true;
        }
        return false;
    }

    /**
     * True for any status from 400 to 599, for example 404 or 503; 0, 2xx, 3xx and 304 give false.
     */
    private static boolean isResponseStatusMaintenance(int statusCode) {
        if (statusCode >=400 && statusCode <= 599) {
            return true;
        }
        return false;
    }

    /**
     * Logs "3G" when the device is online but not on Wi-Fi, "WIFI" when it is on Wi-Fi, and "None"
     * otherwise, so "3G" here stands for any non-Wi-Fi connection. setRequestProperties calls
     * this, so every request logs its network type.
     */
    private void logNetworkType() {
        Alog.addLogMessage(TAG, "Current network: " + (DeviceAndNetworkUtils.isOnline(this)  && !DeviceAndNetworkUtils.isOnWIFI(this) ? " 3G " : (DeviceAndNetworkUtils.isOnWIFI(this) ? " WIFI " : " None ")));
    }

    /**
     * Writes the request URL and then one "name: value" line per header value, to the error log
     * when error is true and to the normal log otherwise. A null connection only logs a verbose
     * note. Exceptions raised while reading headers are caught here, so header logging never
     * breaks the calling request flow.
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

    /**
     * Collects only the headers whose name contains the lowercase text "cache". The match is
     * case-sensitive, so for example "x-cache: HIT" is included but a name spelled "Cache-Control"
     * is not. The result looks like " cache status: , x-cache: HIT"; with no matching headers or a
     * null connection it is just " cache status: ".
     */
    private String getCacheStatus(HttpURLConnection urlConnection) {

        StringBuilder sb = new StringBuilder();

        if (urlConnection != null) {

            try {
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                for (String key : headers.keySet()) {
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
     * Records a star change as a batch row holding an HTTP method and path, through the Batch URI
     * of ApiContract, instead of calling the network. Starring maps to post and unstarring to
     * delete; for example, favorite true, channel 7 and user 42 give method post and path
     * /favorites?userID=42&channelID=7.
     */
    private void addStarredChannelToBatch(boolean favorite, String channelId, String userId) {

        Alog.v(TAG, "addStarredChannelToBatch channel: " + channelId + " star:" + favorite + " userid:" + userId);

        Alog.v(TAG, "Subscribe addFavoriteToBatch called");
        ContentValues values = new ContentValues();
        values.put("batch_method", (favorite ? "post" : "delete"));
        values.put("batch_path", "/favorites?userID=" + userId + "&channelID=" + channelId);

        getContentResolver().insert(ApiContract.Batch.getBatchUri(), values);
    }


    // loginType: 0 = classic login with name and password, 1 = Google OAuth access token
    private LoginResult login(int loginType, String name, String password, String accessToken, boolean touristLogin) {
        // Stays null only when the network check below fails. After that, any successful path or
        // caught exception produces a LoginResult, so callers must tell null (no attempt made)
        // apart from a result whose loginSuccess is false.
        LoginResult loginResult = null;

        Alog.addLogMessage(TAG, "STARTING_LOGIN");

        // The true argument also lets the check consider maintenance state. Logs are saved on this
        // early exit as well as at the normal end, so a refused login still leaves a log record.
        if(!DeviceAndNetworkUtils.canRunNetworkOperation(this, true)){
            Alog.addLogMessage(TAG, "Login no internet connection");
            Alog.saveLogs(RestApi.this);
            return null;
        }

        int statusCode = 0;
        HttpURLConnection conn = null;
        String jsonData = "";

        String apiUrl = RestApiUrls.getClassicLoginUrl();

        try {
            JSONObject json;
            // Classic login sends login, password and rememberMe true; Google login sends only the
            // access token. Both add currentRole "tourist" when touristLogin is set, for example
            // {"user":{"login":"a","password":"b","rememberMe":true}}. Any other loginType leaves
            // jsonData as the empty string, and that string is still posted.
            if(loginType == 0){
                json = new JSONObject();
                JSONObject jsonUser = new JSONObject();
                try {
                    jsonUser.put("login", name);
                    jsonUser.put("password", password);
                    jsonUser.put("rememberMe", true);
                    if(touristLogin){
                        jsonUser.put("currentRole", "tourist");
                    }
                    json.put("user", jsonUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonData = json.toString();
            } else if(loginType == 1){
                json = new JSONObject();
                JSONObject jsonUser = new JSONObject();
                try {
                    jsonUser.put("googleOAuthAccessToken", accessToken);
                    if(touristLogin){
                        jsonUser.put("currentRole", "tourist");
                    }
                    json.put("user", jsonUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonData = json.toString();
            }

            // open connection with apiUrl
            URL url = new URL(apiUrl);
            // The connection is opened with URL.openConnection rather than the OkHttp client used
            // by doApiHttpCall, so the OkHttp timeouts do not apply; setPostProperties sets
            // 60-second timeouts on this connection instead.
            Alog.v(TAG, "apiUri: " + apiUrl.toString());
            // prepare standard post request
            conn = (HttpURLConnection) url.openConnection();
            // set request properties
            setRequestProperties(conn, url, true);
            // setRequestProperties runs with authenticate true, so a session cookie already stored
            // for a logged-in user is sent with the login. The fixed-length mode set by
            // setPostProperties uses jsonData's byte count, so the bytes written next must match
            // that count exactly.
            setPostProperties(conn, jsonData);

            // add body to request
            RestHelperUtils.writeStream(conn.getOutputStream(), jsonData);

            // execute request
            statusCode = conn.getResponseCode();

            // A fresh result is created before the branch, so a non-success status returns a
            // result with loginSuccess false and no error reason, while the status itself goes
            // through reportFailedApiCall.
            loginResult = new LoginResult();
            Alog.v(TAG, "statusCode: " + statusCode);
            if(isResponseStatusSuccess(statusCode)){
                // read response if ok
                // log header names only, values may hold session cookies
                Alog.v(TAG, "headerfields: " + conn.getHeaderFields().keySet());
                // logResponseHeaders writes the full header values to the log, unlike the key-only
                // line above.
                logResponseHeaders(conn, false);

                // loginSuccess is set before the body is parsed. If parsing fails, the catch below
                // replaces the whole object with a new failed one, so a half-filled success result
                // is never returned.
                loginResult.setLoginSuccess(true);
                String data = RestHelperUtils.readStream(conn.getInputStream());

                try {
                    JSONObject json_data = new JSONObject(data);
                    // getString and getBoolean throw JSONException when id, name or new is missing
                    // or has the wrong type, which routes to the failure result in the catch
                    // below.
                    String userId = json_data.getString("id");
                    String userName = json_data.getString("name");
                    boolean newUser = json_data.getBoolean("new");

                    // track event
                    if(newUser && loginType == 0){
                        AnalyticsUtils.eventSignupClassic(RestApi.this, userId, userName);
                    } else if(newUser && loginType == 1){
                        AnalyticsUtils.eventSignupGPlus(RestApi.this, userId, userName);
                    } else if(!newUser && loginType == 0){
                        AnalyticsUtils.eventLoginClassic(RestApi.this, userId, userName);
                    } else if(!newUser && loginType == 1){
                        AnalyticsUtils.eventLoginGPlus(RestApi.this, userId, userName);
                    }

                    loginResult.setUserId(userId);
                    loginResult.setUserName(userName);
                    loginResult.setNewUser(newUser);

                    // get session info
                    String[] sessionPfmValue = parseSession(conn);
                    // parseSession returns {value, expiry}. Both entries are null when the
                    // response has no pfm-session cookie, and they are passed to the result
                    // unchanged in that case.
                    loginResult.setPfmSessionValue(sessionPfmValue[0], sessionPfmValue[1]);
                } catch (JSONException je) {
                    Alog.e(TAG, "JSON response Exception", new JSONException("Login response JSON Exception. " + je.getMessage()));
                    Alog.e(TAG, "Failed to parse json response", je);
                    loginResult = new LoginResult();
                    loginResult.setLoginSuccess(false);
                    loginResult.setErrorReason("Failed to parse json response");
                }
            } else {
                reportFailedApiCall(statusCode, apiUrl, conn);
                loginResult.setLoginSuccess(false);
            }
        } catch (SocketTimeoutException ste){
            // SocketTimeoutException and UnsupportedEncodingException are subclasses of
            // IOException, so they must be caught before the IOException clause to get their own
            // messages. The timeout case is the only one with a different user-facing reason.
            loginResult = new LoginResult();
            loginResult.setLoginSuccess(false);
            loginResult.setErrorReason("Connection timeout. Try again later.");
            Alog.e(TAG, "Login timeout: " + apiUrl.toString() + " " + ste.getMessage(), new Exception("Login timeout: " + apiUrl.toString() + " " + ste.getMessage()));
        } catch (UnsupportedEncodingException uee) {
            loginResult = new LoginResult();
            loginResult.setLoginSuccess(false);
            loginResult.setErrorReason("Login failed. Try again later.");
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl.toString() + " " + uee.getMessage(), new Exception("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl.toString() + " " + uee.getMessage()));
        } catch (IOException ioe) {
            loginResult = new LoginResult();
            loginResult.setLoginSuccess(false);
            loginResult.setErrorReason("Login failed. Try again later.");
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl.toString() + " " + ioe.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl.toString() + " " + ioe.getMessage()));
        } catch (Exception e) {
            loginResult = new LoginResult();
            loginResult.setLoginSuccess(false);
            loginResult.setErrorReason("Login failed. Try again later.");
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl.toString() + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUrl.toString() + " " + e.getMessage()));
        } finally {
            // release the used connection
            if (conn != null) {
                // The connection is released in the finally block so that success, non-success and
                // exception paths all disconnect.
                conn.disconnect();
            }
            // Runs on every path that entered the try. After an exception the status is still 0,
            // which checkMaintenance treats as a failure, so a failed login also polls the status
            // endpoint.
            checkMaintenance(statusCode);
        }

        // Reached only after the try block; every branch above has set loginResult by then.
        Alog.saveLogs(RestApi.this);
        return loginResult;
    }

    /**
     * Collects cookies from every Set-Cookie and Set-Cookie2 header, matching the header name
     * case-insensitively and skipping the entry with a null key. HttpCookie.parse can return
     * several cookies for one header value. A value it cannot parse throws
     * IllegalArgumentException and is skipped, while the other values are still kept. Null headers
     * give an empty list, never null.
     */
    private static List<HttpCookie> parseCookie(Map<String, List<String>> headers) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        if (headers == null) return cookies;

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String headerKey = entry.getKey();

            if (headerKey == null ||
                    !( headerKey.equalsIgnoreCase("Set-cookie") ||
                       headerKey.equalsIgnoreCase("Set-cookie2")
                       )) {
                continue;
            }

            for (String headerValue : entry.getValue()) {
                try {
                    for (HttpCookie cookie : HttpCookie.parse(headerValue)) {
                        cookies.add(cookie);
                    }
                } catch (IllegalArgumentException ex) {
                    // ignore
                }
            }
        }

        return cookies;
    }

    /**
     * Returns a two-element array: index 0 holds the pfm-session value and index 1 its expiry as
     * Date.toString text. Both are null when no such cookie exists. The cookie name is matched in
     * any letter case, and if several match, the last one wins.
     */
    private static String[] parseSession(HttpURLConnection urlConn) {

        String pfmSessionValue = null;
        String pfmSessionExpireAt = null;

        List<HttpCookie> cookies = parseCookie(urlConn.getHeaderFields());

        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase("pfm-session")) {
                pfmSessionValue = cookie.getValue();
                // Expiry is the current time plus Max-Age seconds; getMaxAge returns a long, so
                // the multiplication by 1000 is done in long arithmetic. For example, Max-Age 3600
                // gives a date one hour from now. A cookie with neither Max-Age nor Expires
                // reports -1, which gives a time one second in the past.
                Date expireDate = new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                pfmSessionExpireAt = expireDate.toString();
            }
        }

        return new String[]{pfmSessionValue, pfmSessionExpireAt};
    }

    /**
     * Builds a report containing the status, stored user id, tourist flag, error body and session
     * details. A 401, 403 or 550 on exactly the private-user URL is treated as a lost session: the
     * stored session is cleared and saved. Then a tourist account, or any 550, gets a new tourist
     * user built from local data, while a member gets a ShowReloginEvent. Every other failure is
     * sent to ReportExceptionHandler. In every case the response headers are logged as an error.
     */
    private void reportFailedApiCall(int statusCode, String url, HttpURLConnection urlConn){

        String errorStream = null;
        try {
            // If reading the error body throws, for example because no error stream is available,
            // the exception message takes the body's place in the report.
            errorStream = RestHelperUtils.readStream(urlConn.getErrorStream());
        } catch (Exception ex){
            errorStream = ex.getMessage();
        }

        String errorMessage = "Failed api call. Response: " + statusCode + " UserID: "+Settings.getInstance(this).getUserId() +" url: "+url;

        String u =  errorMessage;
        u += "\nis tourist: " + Settings.getInstance(this).isLoggedInAsTourist();
        u += "\nresponse content: "  + errorStream;
        u += "\nsession expires: "   + Settings.getInstance(this).getLoggedInSessionValueExpire();
        // Only whether a session value exists is written, never the value itself.
        u += "\nhas session: "       + (Settings.getInstance(this).getLoggedInSessionValue() != null);

        // Built from the same Settings fields as in doApiHttpCall, so the equality test below
        // matches only the exact private-user URL. For example, a 403 from that URL resets the
        // session, while the same 403 from any other URL is only reported.
        String userUrl = RestApiUrls.getPrivateUserApiUrl(Settings.getInstance(this).getUserId(), Settings.getInstance(this).getUserSeriesSettingsUpdatedAt());

        if ((statusCode == HttpURLConnection.HTTP_FORBIDDEN ||
             statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
             statusCode == 550) &&
            userUrl.equals(url)) {

            // failed to get the private user: only log it, reset the session and recover
            Alog.addLogMessageError(TAG, u);

            Alog.addLogMessage(TAG, "reportFailedApiCall: reset session to null");
            // The rejected session is cleared and persisted before either recovery path runs. The
            // tourist check below then reads the login role, which this reset does not change.
            Settings.getInstance(getApplicationContext()).setLoggedInSessionValue(null, null);
            Settings.getInstance(getApplicationContext()).save();

            // createTouristFromLocalUser runs synchronously on this thread, with up to two signup
            // requests plus one subscription request per local series. The method that hit the
            // failure regains control only after all of that finishes.
            if(Settings.getInstance(this).isLoggedInAsTourist() || statusCode == 550){
                // we received not 200 response while getting private user, let's create a new tourist user
                createTouristFromLocalUser();
            } else {
                EventBus.getDefault().post(new Events.ShowReloginEvent());
            }
        } else {
            // api call failed for an unknown reason, report it
            ReportExceptionHandler.reportHandledException(u, new Exception(u));
        }

        logResponseHeaders(urlConn, true);
    }

    /**
     * Stores the pfm-session cookie from the response in Settings, but only when authenticate is
     * true and a value was found. A response without the cookie leaves the stored session
     * untouched rather than clearing it. Each step is wrapped in its own catch, so a failure here
     * is only logged and never reaches doApiHttpCall.
     */
    private void saveSession(HttpURLConnection urlConn, boolean authenticate){

        if (!authenticate) {
            //if we are not log in we don't need to save
            return;
        }

        try {

            String[] session = parseSession(urlConn);

            try {
                if (session[0] != null) {
                    Settings.getInstance(getBaseContext()).setLoggedInSessionValue(session[0], session[1]);
                    Settings.getInstance(getBaseContext()).save();
                }
            } catch (Exception ex) {
                Alog.e(TAG, ex.getMessage());
                return;
            }

            try {
                Alog.addLogMessage(TAG, "saveSession: expires:" + session[1] + "\nhas session:" + (session[0] != null));
            } catch (Exception ex) {
                Alog.e(TAG, ex.getMessage());
            }

        } catch (Exception ex) {
            Alog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Makes the connection a POST with output enabled, a JSON content type, and 60-second connect
     * and read timeouts. It must run before getOutputStream or getResponseCode, because these
     * settings cannot change once the connection is open. With a non-null body, fixed-length
     * streaming is set to the body's byte length in the default charset, for example 7 for
     * {"a":1}. With null, no length is declared.
     */
    private void setPostProperties(HttpURLConnection urlConn, String json) throws ProtocolException {

        urlConn.setRequestMethod("POST");
        urlConn.setDoOutput(true);

        if(json != null) {
            urlConn.setFixedLengthStreamingMode(json.getBytes().length);
        }

        urlConn.setRequestProperty("Content-Type", "application/json");
        urlConn.setConnectTimeout(60000);
        urlConn.setReadTimeout(60000);
    }

    /**
     * Same settings as setPostProperties but with the PUT method. updateChannel is the only
     * caller; the other PUT requests set the method themselves.
     */
    private void setPutProperties(HttpURLConnection urlConn, String json) throws ProtocolException {

        urlConn.setRequestMethod("PUT");
        urlConn.setDoOutput(true);

        if(json != null) {
            urlConn.setFixedLengthStreamingMode(json.getBytes().length);
        }

        urlConn.setRequestProperty("Content-Type", "application/json");
        urlConn.setConnectTimeout(60000);
        urlConn.setReadTimeout(60000);
    }

    /**
     * Shorthand that always sends the stored session cookie whenever the user is logged in.
     */
    private void setRequestProperties(HttpURLConnection urlConn, URL uri) {
        setRequestProperties(urlConn, uri, true);
    }

    /**
     * Adds the app id and version headers to every request. A Basic Authorization header is added
     * when the URL carries user info; for example, "u:p@" becomes "Basic " plus the Base64 of
     * those bytes with no line wraps. The pfm-session cookie is added only when authenticate is
     * true, the user is logged in, and a session value is stored. It must run before the
     * connection connects.
     */
    private void setRequestProperties(HttpURLConnection urlConn, URL uri, boolean authenticate) {

        logNetworkType();

        urlConn.setRequestProperty("x-playerfm-app-id", "playerapps/android");
        urlConn.setRequestProperty("x-playerfm-app-version", DeviceAndNetworkUtils.getVersionName(this));

        if (uri != null && uri.getUserInfo() != null) {
            urlConn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(uri.getUserInfo().getBytes(), Base64.NO_WRAP)));
        }

        if(authenticate && Settings.getInstance(this).isLoggedIn()) {

            String sessionValue = Settings.getInstance(this).getLoggedInSessionValue();

            if(sessionValue != null) {
                urlConn.setRequestProperty("Cookie", "pfm-session=" + sessionValue);
            }

            Alog.addLogMessage(TAG, "Set session value: " + (sessionValue != null));

        } else {
            Alog.v(TAG, "authenticate: " + authenticate + " isLoggedIn:" + Settings.getInstance(this).isLoggedIn());
        }
    }

    /**
     * Posts a user object whose fields depend on role. Member sends email and password, plus
     * currentRole "tourist" when asTourist is set. Tourist sends the onboarding channel ids as
     * integers, a seed limit and a language; role itself is always added. Returns null when the
     * network check fails or when a success body lacks id, name or primeChannelID. Otherwise it
     * returns a SignupResult with the status, the body or error text, and the session.
     */
    private SignupResult signup(String email, String password, String role, ArrayList<ChannelOnboard> channels, boolean asTourist, int seedLimit, String language, boolean authenticate) {

        Alog.addLogMessage(TAG, "STARTING_SIGNUP");

        // Created before the request, so the exception branches below return this object rather
        // than null; only the early network-check exit and a JSON parse failure return null.
        SignupResult response = new SignupResult();

        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) {
            // there is no internet, skip api call
            Alog.addLogMessage(TAG, "Signup no internet connection");
            Alog.saveLogs(this);
            return null;
        }

        HttpURLConnection urlConn = null;

        int statusCode = 0;
        String uri = RestApiUrls.getSignupUrl();

        try {

            JSONObject json = new JSONObject();

            try {
                JSONObject user = new JSONObject();

                if("member".equals(role)) {
                    user.put("email", email);
                    user.put("password", password);
                    if(asTourist){
                        user.put("currentRole", "tourist");
                    }
                }
                if("tourist".equals(role)){
                    // add onboarding details
                    int[] ids = new int[channels.size()];
                    // For the tourist role, channels must not be null, because its size is read.
                    // NumberUtils.intValueOf converts each onboarding id, so for example ids "12"
                    // and "40" become the JSON array [12,40].
                    for(int i=0; i<channels.size(); ++i) {
                        ChannelOnboard ch = channels.get(i);
                        ids[i] = NumberUtils.intValueOf(ch.id);
                    }

                    user.put("starredChannelIDs", JsonUtils.newJSONArray(ids));
                    user.put("subscriptionsSeedLimit", 0);
                    user.put("starredChannelLanguage", language);
                }
                user.put("role", role);
                json.put("user", user);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String jsonString = json.toString();

            URL url = new URL(uri);
            Alog.addLogMessage(TAG, "signup uri: " + uri);

            urlConn = (HttpURLConnection) url.openConnection();

            // authenticate decides whether a stored session cookie goes out with the signup:
            // signupTourist and the member overload pass true, while createTouristFromLocalUser
            // passes false.
            setRequestProperties(urlConn, url, authenticate);
            setPostProperties(urlConn, jsonString);

            RestHelperUtils.writeStream(urlConn.getOutputStream(), jsonString);

            statusCode = urlConn.getResponseCode();

            // The status is stored before branching, so a caller can read it from the result even
            // when the signup failed.
            response.setResponseCode(statusCode);

            Alog.addLogMessage(TAG, "signup: statusCode: " + statusCode);

            if (isResponseStatusSuccess(statusCode)) {

                // The raw success body is kept as the response string before it is parsed, so
                // callers receive it even though only three fields are extracted below.
                String jsonResponse = RestHelperUtils.readStream(urlConn.getInputStream());
                response.setResponseString(jsonResponse);
                response.setSuccess(true);

                Alog.addLogMessage(TAG, "signup: response json " + jsonResponse);

                try {
                    JSONObject rootJson = new JSONObject(jsonResponse);
                    String userId = rootJson.getString("id");
                    String userName = rootJson.getString("name");
                    String primeChannelID = rootJson.getString("primeChannelID");

                    response.setUserId(userId);
                    response.setUserName(userName);
                    response.setPrimeChannelID(primeChannelID);
                } catch (JSONException e) {
                    Alog.e(TAG, "JSON response Exception", new JSONException("Login response JSON Exception. " + e.getMessage() + " response text: " + jsonResponse));
                    e.printStackTrace();
                    // This return is inside the try, so the finally block still disconnects and
                    // polls maintenance before null reaches the caller.
                    return null;
                }

                // The session is read from the Set-Cookie headers of the signup response itself,
                // so a new user gets a session without a separate login call.
                String[] session = parseSession(urlConn);
                response.setPfmSessionValue(session[0], session[1]);

            } else {
                // Read error message
                String error = RestHelperUtils.readStream(urlConn.getErrorStream());
                // The server's error body is stored as the response string, so the caller receives
                // it along with the status code.
                response.setResponseString(error);
                Alog.v(TAG, "signup: error: " + error);

                reportFailedApiCall(statusCode, uri, urlConn);
            }

        } catch (UnsupportedEncodingException ex) {
            response.setSuccess(false);
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" +
                    uri.toString() + " " + ex.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" +
                    uri.toString() + " " + ex.getMessage()));
        } catch (java.io.IOException ex) {
            response.setSuccess(false);
            Alog.e(TAG, "There was a problem when sending the request to:" +
                    uri.toString() + " " + ex.getMessage(), new java.io.IOException("There was a problem when sending the request to:" +
                    uri.toString() + " " + ex.getMessage()));
        } catch (Exception ex) {
            // This clause catches everything that is not an IOException, for example a runtime
            // exception while building the body; it only logs, and the result object is returned
            // as it stands.
            Alog.e(TAG, "There was a problem when sending the request to:" +
                    uri.toString() + " " + ex.getMessage(), new Exception("There was a problem when sending the request to:" +
                    uri.toString() + " " + ex.getMessage()));
        } finally {

            if (urlConn != null) {
                urlConn.disconnect();
            }

            // Like login, signup polls maintenance for any non-success status, including 0 after
            // an exception.
            checkMaintenance(statusCode);
        }
        Alog.saveLogs(this);
        return response;
    }

    /**
     * Posts the series under the key url and returns an ApiResponse with the parsed Series on
     * success. For example, seriesId "abc" gives {"series":{"url":"abc"}}. Returns null when
     * offline, when logged out, on a non-success status, or after an exception.
     */
    public ApiResponse addSeriesToServer(String seriesId) {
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

                urlConnection.setRequestProperty("Accept", "application/json");


                RestHelperUtils.writeStream(urlConnection.getOutputStream(), body);


                statusCode = urlConnection.getResponseCode();
                Alog.v(TAG, "statusCode: " + statusCode);

                if (isResponseStatusSuccess(statusCode)) {
                    // The return expression is evaluated first, so Gson reads the whole body
                    // before the finally block disconnects the connection.
                    return new ApiResponse(statusCode, new Gson().fromJson(new InputStreamReader(urlConnection.getInputStream()), Series.class), apiUrl);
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
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Runs on every path inside the online and logged-in branch. statusCode stays 0
                // when the request fails before a response arrives, which checkMaintenance treats
                // as a failure.
                checkMaintenance(statusCode);
            }



            }

        return null;
    }

    /**
     * Records a subscribe (post) or unsubscribe (delete) for one channel and series in the batch
     * table. For example, channel 5 and series 9 give the path
     * /subscriptions?channelID=5&seriesID=9. setSubscribeSerie calls this when it cannot send the
     * change directly or the direct request fails.
     */
    public void addSubscriptionToBatch(String channelId, String seriesId, boolean subscribe) {


        Alog.v(TAG, "Subscribe addSubscriptionToBatch called");

        ContentValues contentValues = new ContentValues();
        contentValues.put("batch_method", (subscribe) ? "post" : "delete");
        contentValues.put("batch_path", "/subscriptions?channelID=" + channelId + "&seriesID=" + seriesId);

        getContentResolver().insert(ApiContract.Batch.getBatchUri(), contentValues);
    }


    /**
     * Records a play position as a POST whose fields are all in the query string and whose body is
     * empty. finish, rank, updatedAt and the ids are always sent, while duration is sent only when
     * greater than 0. Returns true only for a success status; offline, logged out, failure and
     * exceptions all give false.
     */
    public boolean addToHistory(String seriesId, String episodeId, int finish, long timestamp, long updatedAt, int duration) {
        if (DeviceAndNetworkUtils.isOnline(this) && Settings.getInstance(this).isLoggedIn()) {
            String apiUri = RestApiUrls.getSelectionsUrl() +
                    "?selection[channelID]=" + seriesId +
                    "&selection[episodeID]=" + episodeId +
                    "&selection[rank]=" + timestamp +
                    "&selection[finish]=" + finish +
                    "&selection[updatedAt]=" + updatedAt;
            if (duration > 0) {
                apiUri += "&selection[duration]=" + duration;
            }

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(apiUri);
                urlConnection = (HttpURLConnection) url.openConnection();

                setRequestProperties(urlConnection, url);

                // With a null body no fixed length is declared, and nothing is written to the
                // output stream before getResponseCode sends the request.
                setPostProperties(urlConnection, null);

                // These 5-second timeouts replace the 60-second values that setPostProperties has
                // just set, because the later setter wins.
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
            return false;
        } else {
            return false;
        }
    }

    /**
     * isToRegister is passed as touristLogin, so true adds currentRole "tourist" to the classic
     * login body.
     */
    public LoginResult classicLogin(String email, String password, boolean isToRegister) {
        return login(0, email, password, null, isToRegister);
    }

    /**
     * Create new channel
     */
    public ApiResponse createChannel(String channelId, String title, String shortTitle, boolean isPublic, String type) {
        // Returns null when offline (isOnlineShowClassicPopupToast also shows a notice) or when
        // logged out. After that, success gives an ApiResponse with the parsed Channel, a
        // non-success status gives one holding only the status and URL, and an exception leaves
        // null.
        if (!DeviceAndNetworkUtils.isOnlineShowClassicPopupToast(this)) return null;
        if (!Settings.getInstance(this).isLoggedIn()) return null;

        String apiUrl = RestApiUrls.getCreateChannelUrl(channelId);

        int statusCode = 0;
        ApiResponse response = null;
        HttpURLConnection c = null;
        try {

            JSONObject postParams = new JSONObject();

            JSONObject channelParams = new JSONObject();
            channelParams.put("title", title);
            channelParams.put("short_title", shortTitle);
            // channelId fills the create URL, owner_id and the top-level user_id; for example,
            // "u1" gives owner_id "u1" and user_id "u1". access is "public" or "private" according
            // to isPublic.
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
            checkMaintenance(statusCode);
        }
        return response;
    }

    /**
     * Creates a selection with every field in the query string and no body. The parameters are
     * shifted against the query keys: userId is sent as selection[channelID] and channelId as
     * selection[episodeID]. Returns true only for a success status, and there is no maintenance
     * poll.
     */
    public boolean createSelection(String userId, String channelId, long rank, long updatedAt, String segmentsProp) {

        if (!DeviceAndNetworkUtils.isOnline(this)) return false;
        if (!Settings.getInstance(this).isLoggedIn()) return false;

        String segments = "";

        if (!TextUtils.isEmpty(segmentsProp)) {
            try {
                // Only segments are URL-encoded, as UTF-8, so for example "a b" becomes "a+b". If
                // encoding throws, segments stays empty and the parameter is left out of the URL.
                segments = URLEncoder.encode(segmentsProp, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Alog.e(TAG, "failed to encode segments", ex, true);
            }
        }

        StringBuilder urlString = new StringBuilder();
        urlString.append(RestApiUrls.getSelectionsUrl()).append("?");
        urlString.append("selection[channelID]=").append(userId);
        urlString.append("&selection[episodeID]=").append(channelId);
        urlString.append("&selection[rank]=").append(rank);
        urlString.append("&selection[updatedAt]=").append(updatedAt);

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
            if (c != null) {
                c.disconnect();
            }
        }
        return response;
    }

    /**
     * Sends the same selection as createSelection, but as a JSON body; when non-empty, the encoded
     * segments are also added to the query string. The userId and channelId parameters map to
     * channelID and episodeID in the body, the same way they do in createSelection.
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
            apiUrl += "?selection[segments]=" + segments;
        }

        String postBodyStr;

        try {
            JSONObject obj = new JSONObject();
            JSONObject sel = new JSONObject();

            sel.put("channelID", userId);
            sel.put("episodeID", channelId);
            sel.put("rank", rank);
            sel.put("updatedAt", updatedAt);
            // segmentsProp may be null, and JSONObject.put with a null value removes the key, so
            // the body then has no segments field.
            sel.put("segments", segmentsProp);

            obj.put("selection", sel);

            postBodyStr = obj.toString();
        } catch (JSONException e) {
            // A failure while building the body returns false before any connection is opened.
            Alog.e(TAG, "failed to create bookmark body", e, true);
            return false;
        }


        int statusCode = 0;
        boolean response = false;
        HttpURLConnection c = null;

        try {
            URL url = new URL(apiUrl);
            c = (HttpURLConnection) url.openConnection();
            setRequestProperties(c, url);
            // Passing null declares no fixed length, so the body written next is streamed at
            // whatever length it has instead of being checked against a declared count.
            setPostProperties(c, null);
            c.setRequestProperty("Accept", "application/json");
            RestHelperUtils.writeStream(c.getOutputStream(), postBodyStr);
            statusCode = c.getResponseCode();

            if (isResponseStatusSuccess(statusCode)) {
                // The success body is read and discarded so the response is fully consumed before
                // the finally block disconnects.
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


    /**
     * Creates a new tourist user from local data (local favorites and subscriptions).
     */
    public void createTouristFromLocalUser() {
		// Rebuilds the account as a tourist: local favorites become onboarding channel ids, and
		// signup is tried at most twice. On success, the tourist's name, session, id and prime
		// channel are saved with login type 3. Each locally subscribed series is then sent to the
		// new prime channel, inserted as a local subscription row and flagged as subscribed in the
		// series cache. Finally, services are stopped and a sync is started. If both signups fail,
		// nothing local changes.
		Alog.addLogMessage(TAG, "createTouristFromLocalUser: ");

		// Get locally saved favorites
		ArrayList<Favorite> favorites = QueryHelper.getAllFavorites(this);
		// Each favorite's channel id becomes one ChannelOnboard, so signup sends them as starred
		// channels; no favorites gives an empty id array.
		ArrayList<ChannelOnboard> onboards = new ArrayList<>();
		for (Favorite f : favorites) {
			ChannelOnboard channel = new ChannelOnboard(f.channel.id);
			onboards.add(channel);
		}

        // Get locally saved subscriptions
        ArrayList<String> subscriptions = QueryHelper.getSubscribedSeriesIds(this);

		// Register tourist user, retry once on failure
        SignupResult signupResult = signup(null, null, "tourist", onboards, false, 0, "en", false);
        // A null result (network check refused or body unparsable) and a failed result both
        // trigger exactly one retry with the same arguments. authenticate false keeps any stored
        // session cookie off both attempts, and the language is fixed to "en".
        if (signupResult == null || !signupResult.isSuccess()) {
        	signupResult = signup(null, null, "tourist", onboards, false, 0, "en", false);
        }
        Alog.v(TAG, "createTouristFromLocalUser success: " + (signupResult != null && signupResult.isSuccess()));

        if(signupResult != null && signupResult.isSuccess()) {
        	// All the new identity fields are set before the single save, so Settings is persisted
        	// once with a consistent user id, session and prime channel.
        	Settings.getInstance(this).setLoginType(3);
        	Settings.getInstance(this).setUserName(signupResult.getUserName());
        	Settings.getInstance(this).setLoggedInSessionValue(signupResult.getSessionValue(), signupResult.getSessionValueExpire());
        	Settings.getInstance(this).setUserId(signupResult.getUserId());
			Settings.getInstance(this).setUserPrimeChannelId(signupResult.getPrimeChannelID());
        	Settings.getInstance(this).save();

            // Subscribe local subscriptions on the new prime channel
            for (String seriesId : subscriptions) {
                // setSubscribeSerie writes a batch row when the direct request cannot be made or
                // fails, so each series is recorded even offline. The local subscription row and
                // the series-cache update below happen regardless.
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
			// The services are stopped first so that the sync started with true runs against the
			// new tourist identity saved above.
			ServiceHelper.getInstance(this).synchronizeApp(true);
        }
    }

	/**
	 * Sends DELETE to the channel URL built from the owner, the channel and the deleteHistory
	 * flag, with no request body. Returns null only when offline or logged out; in every other
	 * case it returns an ApiResponse, with the parsed Channel on success.
	 */
	public ApiResponse deleteChannel(String ownerId, String channelId, boolean deleteHistory) {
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
			// The method is set after setRequestProperties but before getResponseCode, because
			// HttpURLConnection rejects method changes once connected.
			con.setRequestProperty("Accept", "application/json");

			status = con.getResponseCode();
			Alog.v(TAG, "statusCode: " + status);

			if (isResponseStatusSuccess(status)) {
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
			if (con != null) con.disconnect();
			checkMaintenance(status);
		}
		// An exception leaves response null, and callers get an empty ApiResponse instead. So null
		// from this method can only mean offline or logged out.
		if (response == null) return new ApiResponse();
		return response;
	}

	/**
	 * Deletes one selection identified by channel, episode and updatedAt in the query string, for
	 * example <selections
	 * url>?selection[channelID]=3&selection[episodeID]=8&selection[updatedAt]=100. Returns true
	 * only for a success status.
	 */
	public boolean deleteSelection(String channelId, String episodeId, long updatedAt) {
		Alog.v(TAG, "deleteSelection channelId: " + channelId + " episodeId: " + episodeId);
        boolean result = false;
		// Unlike the other selection methods, which use isOnline, this uses canRunNetworkOperation
		// with its maintenance flag set to true.
		if(!DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) return result;
		if(!Settings.getInstance(this).isLoggedIn()) return result;

        StringBuilder sb = new StringBuilder();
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
			// The DELETE carries no body; the content type is only declared in the header.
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
     * Public entry point that never checks maintenance, always sends the session and saves a
     * returned one. The argument named pageIndex is passed on as the private method's networkType
     * argument.
     */
    public ApiResponse doApiHttpCall(String relativeUri, Class clazz, int pageIndex) {
		return doApiHttpCall(relativeUri, false, clazz, pageIndex, true);
	}

	/**
	 * signIfNotSigned becomes savePrivateSession, which controls both sending the stored session
	 * cookie and saving a new one from the private-user response.
	 */
	public ApiResponse doApiHttpCall(String relativeUri, Class clazz, int pageIndex, boolean signIfNotSigned) {
		return doApiHttpCall(relativeUri, false, clazz, pageIndex, signIfNotSigned);
	}

	/**
	 * requiresAuthentication is passed as checkForMaintenance, so true makes the private method
	 * include maintenance state in its pre-check and poll the status endpoint after a failure.
	 */
	public ApiResponse doApiHttpCall(String relativeUri, Class clazz, boolean requiresAuthentication, int pageIndex, boolean signIfNotSigned) {
		return doApiHttpCall(relativeUri, requiresAuthentication, clazz, pageIndex, signIfNotSigned);
	}

	/**
	 * @return latest version code reported by the server, or -1 if it could not be read
	 */
	public int getLatestVersionCode() {
		// Reads latestVersionCode from the app-version JSON. Returns -1 on a non-success status, a
		// missing or non-integer key, or any exception. No app headers or session cookie are sent
		// with this request.
		HttpURLConnection con = null;
		int status = -1;
		try {
			URL url = new URL(RestApiUrls.getAppVersionInfoUrl());
			con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(true);
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // created afterwards in the process, not only this one. The instance setter above
            // covers this connection.
            HttpURLConnection.setFollowRedirects(true);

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

    /* Gets information about the network the user is connected to from the cloud util endpoint. */
    public String getNetworkInfo() {
        // Returns the raw body only when the status is exactly 200; other 2xx codes, 304 and any
        // exception give null. No app headers or session cookie are sent.
        String jsonStringResponse = null;

        String apiUrl = RestApiUrls.getCloudUtilNetworkInfoUrl();

        HttpURLConnection urlCon = null;
        URL url;
        try {
            url = new URL(apiUrl);
            urlCon = (HttpURLConnection)url.openConnection();
            urlCon.setInstanceFollowRedirects(true);
            // As in getLatestVersionCode, this static call changes the redirect default for all
            // later connections in the process.
            HttpURLConnection.setFollowRedirects(true);

            int statusCode = urlCon.getResponseCode();

            if(statusCode == 200)
                jsonStringResponse = RestHelperUtils.readStream(urlCon.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if(urlCon != null) urlCon.disconnect();
        }

        return jsonStringResponse;
    }

    /**
	 * Handles Google login/registration on remote server.
	 */
	public LoginResult googleLogin(String googleAccessToken, boolean smartLock) {
		// smartLock is passed as touristLogin, so true adds currentRole "tourist" to the Google
		// login body.
		return login(1, null, null, googleAccessToken, smartLock);
	}



    /**
     * Imports feed url by sending the url in the JSON body field: list
     */
	public ApiResponse importFeedUrl(String url) {
        // Posts the single URL inside a list, for example "x" becomes {"list":["x"]}. Returns the
        // body text on success and null when offline, on a non-success status, or after an
        // exception.
        String feedUrl = url;
        ApiResponse response = null;
        if(!DeviceAndNetworkUtils.isOnlineShowToast(this))
            return null;

        String apiUrl = RestApiUrls.getFeedsUrl();
        HttpURLConnection httpPost = null;
        int statusCode = 0;

        // A separate client from OkHttpClientWrapper, not the API client used by doApiHttpCall, so
        // the 30- and 60-second timeouts set there do not carry over; setPostProperties sets 60
        // seconds on this connection.
        OkHttpClient okHttpClientRestInstance = OkHttpClientWrapper.getUniqueOkHttpClientPlayerFMServerInstance();

        URL aurl;
        try {
            aurl = new URL(apiUrl);

            Alog.v(TAG, "apiUri: " + apiUrl);

            httpPost = new OkUrlFactory(okHttpClientRestInstance).open(aurl);

            JSONObject params = new JSONObject();
            JSONArray array = new JSONArray();

            array.put(feedUrl);
            params.putOpt("list", array);

            String requestBodyInJson = params.toString();


            setRequestProperties(httpPost, aurl);
            setPostProperties(httpPost, requestBodyInJson);
            httpPost.setRequestProperty("Accept", "application/json");

            RestHelperUtils.writeStream(httpPost.getOutputStream(), requestBodyInJson);

            statusCode = httpPost.getResponseCode();
            Alog.v(TAG, "statusCode: " + statusCode);
            if(isResponseStatusSuccess(statusCode)) {
                String responseStr = RestHelperUtils.readStream(httpPost.getInputStream());
                response = new ApiResponse(statusCode, responseStr, apiUrl);
            } else {
                reportFailedApiCall(statusCode, apiUrl, httpPost);
            }

        } catch (UnsupportedEncodingException e) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage(),
                    new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage()));
        } catch (IOException e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(),
                    new IOException("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } catch (Exception e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(),
                    new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } finally {
            if(httpPost != null){
                httpPost.disconnect();
            }
            checkMaintenance(statusCode);
        }

        return response;
	}



    /**
     * Sends OPML xml with feeds to the server
     */
    public ApiResponse importOpmlFeed(InputStream opmlStream) {
        // Streams the OPML text as the single string field of {"opml": "..."} rather than building
        // the whole body in memory first. Returns the response text on success and null when
        // offline, on failure, or after an exception.
        ApiResponse response = null;
        if(!DeviceAndNetworkUtils.isOnlineShowToast(this))
            return null;

        URL url;
        HttpURLConnection httpPost = null;
        String apiUrl = RestApiUrls.getFeedsUrl();
        int statusCode = 0;

        OkHttpClient okHttpClientRestInstance = OkHttpClientWrapper.getUniqueOkHttpClientPlayerFMServerInstance();
        try {
            url = new URL(apiUrl);

            Alog.v(TAG, "apiUri: " + apiUrl);
            httpPost = new OkUrlFactory(okHttpClientRestInstance).open(url);

            setRequestProperties(httpPost, url);
            // Passing null declares no fixed length, which lets the body be written incrementally
            // line by line without knowing its total size in advance.
            setPostProperties(httpPost, null);
            httpPost.setRequestProperty("Accept", "application/json");

            BufferedReader reader = new BufferedReader(new InputStreamReader(opmlStream));
            BufferedWriter buff = new BufferedWriter(new OutputStreamWriter(httpPost.getOutputStream()));
            // The opening brace, key and quote are written raw, then each escaped line, then the
            // closing quote and brace, so the result is one JSON object holding one string value.
            buff.write("{\"opml\": \"");

            String line = null;
            while ((line = reader.readLine()) != null) {
                // JSONObject.quote escapes quotes, backslashes and control characters and wraps
                // the result in quote marks.
                String quotedLine = JSONObject.quote(line);

                // The result is not used, so the line is sent unchanged
                quotedLine.replace("&", "&amp;");

                // We have to remove quotation marks at the beginning and at the end of the line
                for (int i = 1; i < (quotedLine.length()-1); i++) {
                    // Writes characters 1 through length-2, which drops the surrounding quote
                    // marks; for example, line a"b is quoted as "a\"b" and written as a\"b.
                    buff.write(quotedLine.charAt(i));
                }
                buff.flush();
            }

            buff.write("\"}");
            buff.flush();

            // Closing everything
            reader.close();
            // Closing the writer closes the connection's output stream before getResponseCode
            // sends the request. Closing the reader also closes the caller's opmlStream, since
            // InputStreamReader closes its underlying stream.
            buff.close();

            statusCode = httpPost.getResponseCode();
            Alog.v(TAG, "statusCode: " + statusCode);

            if(isResponseStatusSuccess(statusCode))
                response = new ApiResponse(statusCode, RestHelperUtils.readStream(httpPost.getInputStream()), apiUrl);
            else {
                reportFailedApiCall(statusCode, apiUrl, httpPost);
            }

        } catch (UnsupportedEncodingException e) {
            Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage(),
                    new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUrl + " " + e.getMessage()));
        } catch (IOException e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(),
                    new IOException("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } catch (Exception e) {
            Alog.e(TAG, "There was a problem when sending the request to:" + apiUrl + " " + e.getMessage(),
                    new Exception("There was a problem when sending the request to:" + apiUrl + " " + e.getMessage()));
        } finally {
            if(httpPost != null){
                httpPost.disconnect();
            }
            checkMaintenance(statusCode);
        }

        return response;
    }

	public void me() {
		// The URL contains getHostname(), so doApiHttpCall's host replacement leaves it unchanged.
		// The 1 is passed on as networkType. Maintenance is not checked, and a returned session is
		// saved.
		ApiResponse apiResponse = doApiHttpCall(RestApiUrls.getHostname() + "/me.json", User.class, 1);
		if (apiResponse == null) {
			return;
		}

		// The result is only logged; nothing is stored or returned, and a null response (refused
		// or failed call) ends the method silently.
		String jsonData = apiResponse.getJsonAsString();

		Alog.v(TAG, "me:\n" + jsonData);
	}

	/**
	 * Marks an episode played or unplayed with playedAt and updatedAt in the query string, no
	 * body, and 5-second timeouts that replace the 60 seconds from setPostProperties. Returns true
	 * only for a success status.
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

			setPostProperties(connection, null);

			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);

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

	public boolean post(String url, String strCollections) {

		// Posts an optional body to any URL with the session cookie. With a null body, nothing is
		// written. Returns false when offline, logged out, on a non-success status, or after any
		// exception.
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

			// setPostProperties declared a fixed length only for a non-null body, so writing only
			// in that case keeps the declared and written sizes in step.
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
					// On a non-success status getInputStream throws, and this inner catch absorbs
					// it so that disconnect still runs.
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

	public ApiResponse postUnconditionally(String url, String strCollections, boolean setAuthProperties, Class clazz) {

		// Posts without the logged-in check and without a maintenance poll. Returns null when
		// offline, on a non-success status, or after an exception; a session returned by the
		// server is not saved.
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

			// setAuthProperties decides whether the stored session cookie is sent, so this method
			// can also reach endpoints while logged out.
			setRequestProperties(connection, apiurl, setAuthProperties);

			// add post properties for this connection
			setPostProperties(connection, strCollections);

			// Applies to this connection only, unlike the static setFollowRedirects calls
			// elsewhere. A 3xx other than 304 therefore reaches the failure branch instead of
			// being followed.
			connection.setInstanceFollowRedirects(false);

			RestHelperUtils.writeStream(connection.getOutputStream(), strCollections);

			int responseStatus = connection.getResponseCode();

			if (isResponseStatusSuccess(responseStatus)) {

				Alog.v(TAG, "Batch uploaded, userid:" + userID);

				logResponseHeaders(connection, false);

				in = new InputStreamReader(connection.getInputStream());

				// Parses the body the same way as doApiHttpCall: plain text via readFully when
				// clazz is null, otherwise Gson, with the TypeableResource adapter registered only
				// for that class.
				if (clazz == null) {
					String apiResponseString = RestHelperUtils.readFully(connection.getInputStream());
					apiResponse = new ApiResponse(responseStatus, apiResponseString, url);
				} else {
					Gson gson;
					if (clazz.equals(TypeableResource.class)) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.registerTypeAdapter(TypeableResource.class, new TypeableResourceGsonAdapter());
						gson = gsonBuilder.create();
					} else {
						gson = new Gson();
					}

					apiResponse = new ApiResponse(responseStatus, gson.fromJson(in, clazz), url);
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
					// On a failed request getInputStream throws, and the catch absorbs it so that
					// disconnect is still reached.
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

    public SignupResult signup(String providerId, String tokenSecret, boolean signupOnly) {
        // Member signup: providerId is sent as email and tokenSecret as password. signupOnly
        // becomes asTourist, so true adds currentRole "tourist". Any stored session cookie is
        // sent.
        return signup(providerId, tokenSecret, "member", null, signupOnly, 0, null, true);
    }

    public void setStarredChannel(String channelId, boolean starred, String schedulePid) {
        // Read before the checks because the batch fallback below also needs it, even when the
        // user is not logged in.
        String userId = Settings.getInstance(this).getUserId();
        if (DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) {
            if (Settings.getInstance(this).isLoggedIn()) {
                // schedulePid is passed to the URL builder together with the user and channel ids.
                // Starring sends POST and unstarring sends DELETE, both without a body.
                String apiUri = RestApiUrls.getFavoritesUrl(userId, channelId, schedulePid);
                URL requestURL = null;
                HttpURLConnection urlConnection = null;
                try {
                    requestURL = new URL(apiUri.toString());
                    Alog.v(TAG, "apiUri: " + apiUri.toString());
                    urlConnection = (HttpURLConnection) requestURL.openConnection();
                    setRequestProperties(urlConnection, requestURL);
                    if (starred) {
                        urlConnection.setRequestMethod("POST");
                    } else {
                        urlConnection.setRequestMethod("DELETE");
                    }
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    int statusCode = urlConnection.getResponseCode();
                    if (isResponseStatusSuccess(statusCode)) {
                        Alog.v(TAG, "setted FavoriteChannel channel: " + channelId + " star:" + starred);
                    } else {
                        Alog.v(TAG, "Subscribe statusCode: " + statusCode);
                        addStarredChannelToBatch(starred, channelId, userId);
                        reportFailedApiCall(statusCode, apiUri, urlConnection);
                    }
                } catch (UnsupportedEncodingException e) {
                    Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage()));
                } catch (IOException e2) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e2.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + e2.getMessage()));
                    addStarredChannelToBatch(starred, channelId, userId);
                } catch (Exception e4) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e4.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e4.getMessage()));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // Returning here skips the batch fallback below. An online, logged-in attempt is
                // queued on a non-success status or a network error; other exceptions leave it unqueued.
                return;
            }
        }
        addStarredChannelToBatch(starred, channelId, userId);
    }

    public int setSubscribeSerie(String channelId, String serieId, boolean subscribe) {
        Alog.v(TAG, "Subscribe setSubscribeSerie called. ChannelId: " + channelId + " serieId: " + serieId);
        // Same structure as setStarredChannel: a direct POST or DELETE when the network check
        // passes and the user is logged in, and a batch row otherwise.
        if (DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) {
            if (Settings.getInstance(this).isLoggedIn()) {
                String apiUri = RestApiUrls.getSubscriptionsUrl(channelId, serieId);
                Alog.v(TAG, "Subscribe uri: " + apiUri.toString());
                URL requestURL = null;
                HttpURLConnection urlConnection = null;
                try {
                    requestURL = new URL(apiUri.toString());
                    Alog.v(TAG, "apiUri: " + apiUri.toString());
                    urlConnection = (HttpURLConnection) requestURL.openConnection();
                    setRequestProperties(urlConnection, requestURL);
                    if (subscribe) {
                        urlConnection.setRequestMethod("POST");
                    } else {
                        urlConnection.setRequestMethod("DELETE");
                    }
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    int statusCode = urlConnection.getResponseCode();
                    Alog.v(TAG, "Subscribe status:" + statusCode);
                    if (isResponseStatusSuccess(statusCode)) {
                        Alog.v(TAG, "Subscribe setted subscription channel: " + channelId + " serie: " + serieId + " subscribe: " + subscribe);
                    } else {
                        Alog.v(TAG, "Subscribe statusCode: " + statusCode);
                        addSubscriptionToBatch(channelId, serieId, subscribe);
                        reportFailedApiCall(statusCode, apiUri, urlConnection);
                    }
                } catch (UnsupportedEncodingException e) {
                    Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage()));
                } catch (IOException e2) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e2.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + e2.getMessage()));
                    addSubscriptionToBatch(channelId, serieId, subscribe);
                } catch (Exception e4) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e4.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e4.getMessage()));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // Always returns 200, whether the request succeeded, got a non-success status or
                // threw, so callers cannot tell the outcome from this value. A non-success status
                // or a network error is queued in the batch; other exceptions are only logged.
                return 200;
            }
        }
        Alog.v(TAG, "Subscribe http no network or not loged in");
        // Reached when offline, in maintenance or logged out; the change is only queued in the
        // batch table, and 200 is still returned.
        addSubscriptionToBatch(channelId, serieId, subscribe);
        return 200;
    }

    public SignupResult signupTourist(ArrayList<ChannelOnboard> channels, String language) {
        // Tourist signup with the onboarding channels and language. authenticate true sends any
        // stored session cookie, and 10 is passed as the seedLimit argument.
        return signup(null, null, "tourist", channels, false, 10, language, true);
    }

    public ApiResponse updateChannel(String userId, String channelId, String title, String shortTitle, String summary, Boolean isPublic, String type) {
        // Returns null when offline or logged out. Otherwise: success gives the parsed Channel, a
        // non-success status gives an ApiResponse holding only the status and URL, and an
        // exception gives an empty ApiResponse.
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
            // Only non-null fields are sent, plus owner_id always. For example, title "News" with
            // isPublic false gives {"channel":{"title":"News","owner_id":…,"access":"private"}}.
            // isPublic is a Boolean, so null leaves access out of the body.
            if (title != null) {
                inputChannelObject.put("title", title);
            }
            if (shortTitle != null) {
                inputChannelObject.put("short_title", shortTitle);
            }
            if (summary != null) {
                inputChannelObject.put("summary", summary);
            }
            inputChannelObject.put("owner_id", userId);
            if (type != null) {
                inputChannelObject.put("type", type);
            }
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
            // setPutProperties declares the body's byte length, so the writeStream call below must
            // write exactly this body string.
            setPutProperties(urlConnection, body);

            urlConnection.setRequestProperty("Accept", "application/json");

            // send api request as a JSON object
            RestHelperUtils.writeStream(urlConnection.getOutputStream(), body);
            statusCode = urlConnection.getResponseCode();
            Alog.v(TAG, "statusCode: " + statusCode);
            if (isResponseStatusSuccess(statusCode)) {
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
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            checkMaintenance(statusCode);
        }
        if (apiResponse == null) {
            apiResponse = new ApiResponse();
        }
        return apiResponse;
    }

    public boolean updateNextAndroidReviewAfter(long nextReviewAfter) {
        // Sends {"user":{"nextAndroidReviewAfter":value}} by PUT to the user URL. Returns true
        // only for a success status; offline, logged out, failure and exceptions give false, with
        // no maintenance poll.
        String userId = Settings.getInstance(this).getUserId();
        if (!DeviceAndNetworkUtils.isOnlineShowToast(this) || !Settings.getInstance(this).isLoggedIn()) {
            return false;
        }
        HttpURLConnection urlConnection = null;
        String apiUri = RestApiUrls.getUpdateUserApiUrl(userId);
        try {
            URL url = new URL(apiUri);
            // If building the JSON fails, the empty string is still sent as the PUT body.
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
            // Only the value is logged, not the full body.
            Alog.v(TAG, "nextAndroidReviewAfter body: " + nextReviewAfter);

            urlConnection = (HttpURLConnection) url.openConnection();

            setRequestProperties(urlConnection, url);
            // The method and output are set explicitly here, because setPutProperties is not used
            // for this request.
            urlConnection.setRequestMethod("PUT");
            urlConnection.setDoOutput(true);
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

        // The user id comes from Settings, so the profile URL always targets the logged-in user.
        String userId = Settings.getInstance(this).getUserId();

        String apiUri = RestApiUrls.getUpdateUserApiUrl(userId);

        HttpURLConnection urlConnection = null;
        int responseStatusCode = 0;
        try {
            URL url = new URL(apiUri);

            // If building the JSON fails, the empty string is still sent as the PUT body.
            String jsonMessage = "";
            try{
                JSONObject jsonUser = new JSONObject();
                jsonUser.put("name", name);
                String access = (userPublic) ? "public" : "private";
                jsonUser.put("access", access);

                // email and mailDigest are sent together and only for a non-empty email; name and
                // access are always sent.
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
            urlConnection.setRequestMethod("PUT");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            RestHelperUtils.writeStream(urlConnection.getOutputStream(), jsonMessage);


            // The PUT declares no fixed length or timeouts, because neither setPutProperties nor
            // the timeout setters are used here.
            responseStatusCode = urlConnection.getResponseCode();
            if (isResponseStatusSuccess(responseStatusCode)) {
                // update user data
                Settings.getInstance(this).setUserName(name);
                // On success, the local copies are updated from the arguments rather than from the
                // response, so an empty email is stored exactly as it was passed in.
                Settings.getInstance(this).setUserEmail(email);
                String access = (userPublic) ? "public" : "private";
                Settings.getInstance(this).setUserAccess(access);
                Settings.getInstance(this).save();
                returnValue = 0;
            } else if (isResponseStatusClientError(responseStatusCode)){

                // Only a 4xx body is scanned. Other failures, such as a 5xx or status 0 after an
                // exception, keep the default -1.
                String jsonStr = RestHelperUtils.readStream(urlConnection.getErrorStream());

                // the error body names the invalid fields
                boolean containsName = jsonStr.contains("name");
                // The scan uses plain substring tests. A body mentioning only "email" gives 2,
                // both "name" and "email" give 3, only "name" gives 1, and neither gives -1. Any
                // text containing these words, such as a key named username, also counts.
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
            checkMaintenance(responseStatusCode);
        }

        return returnValue;
    }

    /**
     * Sends the log lines to the batch endpoint in chunks. Returns false when offline or logged
     * out, or when any chunk gets a non-success status or a network error.
     */
    public boolean uploadBatch(ArrayList<JSONObject> logLines) {
        // The log lines are sent as JSON arrays in sequence, each chunk on its own connection.
        Alog.v(TAG, "uploadBatch: start");
        boolean result = false;

        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, false)
                || !Settings.getInstance(this).isLoggedIn())
            return result;

        String userId = Settings.getInstance(this).getUserId();

        // The chunk size counts lines, not bytes; the byte size of each chunk is only logged.
        int linesPerRequest = 2000;
        int totalLineCount = logLines.size();
        int i = 0;
        // Starts true so an empty list returns true without any request; only a non-success status
        // or a network error sets it back to false.
        result = true;
        JSONArray jsonPlayActions = new JSONArray();
        // A chunk is sent when the index is a nonzero multiple of 2000 or is the last index. So
        // the first request carries 2001 lines (0–2000) and later ones carry 2000 each. For
        // example, 4500 lines give requests of 2001, 2000 and 499 lines; 2001 lines give one
        // request, because index 2000 meets both conditions.
        for (JSONObject log : logLines) {
            jsonPlayActions.put(log);
            // send a request every linesPerRequest lines and for the last line
            if ((i != 0 && i % linesPerRequest == 0) || i == totalLineCount - 1) {
                String body = jsonPlayActions.toString();
                // The byte length uses the default charset and feeds only the human-readable size
                // in the log.
                long size = body.getBytes().length;
                Alog.addLogMessage(TAG, "uploadBatch: total lines: " + totalLineCount + " current position: " + i + " size: " + FileUtils.humanReadableByteCount(size));
                Alog.v(TAG, "uploadBatch: body: " + body);
                String apiUri = RestApiUrls.getBatchUrl();
                HttpURLConnection urlConnection = null;
                // A failing chunk sets result to false, but the loop continues, so later chunks
                // are still sent. Exceptions other than IOException are logged without changing
                // result.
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
                    result = false;

                } catch (Exception e) {

                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e.getMessage()));

                } finally {
                    Alog.v(TAG, "uploadBatch: urlConnection disconnect");
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                }
                // The array is replaced after each send whatever the outcome, so the lines of a
                // failed chunk are not retried within this call.
                jsonPlayActions = new JSONArray();
            }
            i++;
        }
        Alog.v(TAG, "uploadBatch: for end");
        return result;
    }

}
