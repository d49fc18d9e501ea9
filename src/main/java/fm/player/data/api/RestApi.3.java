package fm.player.data.api;
import android.content.ContextWrapper;
import android.util.Base64;

import de.greenrobot.event.EventBus;
import fm.player.data.io.models.SignupResult;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.onboarding.ChannelOnboard;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.JsonUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ReportExceptionHandler;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApi extends ContextWrapper {

    private static final String TAG = RestApi.class.getSimpleName();

    /**
     * Collects every cookie from Set-Cookie and Set-Cookie2 headers. Null headers give an empty
     * list.
     */
    private static List<HttpCookie> parseCookie(Map<String, List<String>> headers) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        if (headers == null) return cookies;

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String headerKey = entry.getKey();

            // HttpURLConnection puts the status line under a null key, so a null key must be
            // skipped before equalsIgnoreCase.
            if (headerKey == null ||
                    !( headerKey.equalsIgnoreCase("Set-cookie") ||
                       headerKey.equalsIgnoreCase("Set-cookie2")
                       )) {
                continue;
            }

            for (String headerValue : entry.getValue()) {
                try {
                    // HttpCookie.parse throws on a malformed header; catching per value keeps the
                    // cookies from the other headers.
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
     * Returns {session value, expiry text}; both are null when no pfm-session cookie was sent.
     */
    private static String[] parseSession(HttpURLConnection urlConn) {

        String pfmSessionValue = null;
        String pfmSessionExpireAt = null;

        List<HttpCookie> cookies = parseCookie(urlConn.getHeaderFields());

        for (HttpCookie cookie : cookies) {
            // If several pfm-session cookies arrive, the last one wins.
            if (cookie.getName().equalsIgnoreCase("pfm-session")) {
                pfmSessionValue = cookie.getValue();
                // getMaxAge is a long in seconds, so the product cannot overflow int; a Max-Age of
                // 3600 gives an expiry one hour from now.
                Date expireDate = new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000);
                pfmSessionExpireAt = expireDate.toString();
            }
        }

        return new String[]{pfmSessionValue, pfmSessionExpireAt};
    }

    /**
     * Logs a failed call. For an auth failure on the private user URL, it resets the session and
     * recovers instead of reporting.
     */
    private void reportFailedApiCall(int statusCode, String url, HttpURLConnection urlConn){

        String errorStream = null;
        try {
            errorStream = RestHelperUtils.readStream(urlConn.getErrorStream());
        } catch (Exception ex){
            errorStream = ex.getMessage();
        }

        String errorMessage = "Failed api call. Response: " + statusCode + " UserID: "+Settings.getInstance(this).getUserId() +" url: "+url;

        String u =  errorMessage;
        u += "\nis tourist: " + Settings.getInstance(this).isLoggedInAsTourist();
        u += "\nresponse content: "  + errorStream;
        u += "\nsession expires: "   + Settings.getInstance(this).getLoggedInSessionValueExpire();
        u += "\nhas session: "       + (Settings.getInstance(this).getLoggedInSessionValue() != null);

        String userUrl = RestApiUrls.getPrivateUserApiUrl(Settings.getInstance(this).getUserId(), Settings.getInstance(this).getUserSeriesSettingsUpdatedAt());

        // 550 is treated like 401/403, but only for the private user URL; any other failed call is
        // reported instead.
        if ((statusCode == HttpURLConnection.HTTP_FORBIDDEN ||
             statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
             statusCode == 550) &&
            userUrl.equals(url)) {

            // failed to get the private user: only log it, reset the session and recover
            Alog.addLogMessageError(TAG, u);

            Alog.addLogMessage(TAG, "reportFailedApiCall: reset session to null");
            // The session is cleared before recovery, so later requests stop sending the rejected
            // cookie.
            Settings.getInstance(getApplicationContext()).setLoggedInSessionValue(null, null);
            Settings.getInstance(getApplicationContext()).save();

            // A tourist, or any 550, gets a fresh tourist account; a member is asked to log in
            // again.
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
     * Saves the pfm-session cookie only for authenticated calls. All errors are logged, never
     * thrown.
     */
    private void saveSession(HttpURLConnection urlConn, boolean authenticate){

        if (!authenticate) {
            //if we are not log in we don't need to save
            return;
        }

        try {

            String[] session = parseSession(urlConn);

            try {
                // The stored session is replaced only when the response carried a pfm-session
                // cookie; otherwise the old one is kept.
                if (session[0] != null) {
                    Settings.getInstance(getBaseContext()).setLoggedInSessionValue(session[0], session[1]);
                    Settings.getInstance(getBaseContext()).save();
                }
            } catch (Exception ex) {
                Alog.e(TAG, ex.getMessage());
                // A failed save returns early and skips the log line below.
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

    private void setPostProperties(HttpURLConnection urlConn, String json) throws ProtocolException {

        urlConn.setRequestMethod("POST");
        urlConn.setDoOutput(true);

        if(json != null) {
            // The fixed length counts bytes, not chars: "é" is one char but two bytes in UTF-8.
            // The body written later must be exactly this many bytes. Without a body, the default
            // streaming mode is kept.
            urlConn.setFixedLengthStreamingMode(json.getBytes().length);
        }

        urlConn.setRequestProperty("Content-Type", "application/json");
        urlConn.setConnectTimeout(60000);
        urlConn.setReadTimeout(60000);
    }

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
     * Authenticates by default.
     */
    private void setRequestProperties(HttpURLConnection urlConn, URL uri) {
        setRequestProperties(urlConn, uri, true);
    }

    private void setRequestProperties(HttpURLConnection urlConn, URL uri, boolean authenticate) {

        logNetworkType();

        urlConn.setRequestProperty("x-playerfm-app-id", "playerapps/android");
        urlConn.setRequestProperty("x-playerfm-app-version", DeviceAndNetworkUtils.getVersionName(this));

        if (uri != null && uri.getUserInfo() != null) {
            // Credentials in the URL, as in user:pass@host, become a Basic header. NO_WRAP keeps
            // the Base64 on one line, since a line break would corrupt the header.
            urlConn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(uri.getUserInfo().getBytes(), Base64.NO_WRAP)));
        }

        // The cookie is sent only for authenticated calls while logged in. A logged-in user with
        // no stored session sends no Cookie header.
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
     * Posts a member or tourist signup and returns the parsed user and session.
     */
    private SignupResult signup(String email, String password, String role, ArrayList<ChannelOnboard> channels, boolean asTourist, int seedLimit, String language, boolean authenticate) {

        Alog.addLogMessage(TAG, "STARTING_SIGNUP");

        SignupResult response = new SignupResult();

        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) {
            // there is no internet, skip api call
            Alog.addLogMessage(TAG, "Signup no internet connection");
            Alog.saveLogs(this);
            // No network returns null, while failed calls return a response with a status code;
            // callers must handle both.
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
                    // A member signup can still start in the tourist role.
                    if(asTourist){
                        user.put("currentRole", "tourist");
                    }
                }
                if("tourist".equals(role)){
                    // add onboarding details
                    int[] ids = new int[channels.size()];
                    // For the tourist role, channels must not be null.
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

            setRequestProperties(urlConn, url, authenticate);
            setPostProperties(urlConn, jsonString);

            RestHelperUtils.writeStream(urlConn.getOutputStream(), jsonString);

            statusCode = urlConn.getResponseCode();

            response.setResponseCode(statusCode);

            Alog.addLogMessage(TAG, "signup: statusCode: " + statusCode);

            if (isResponseStatusSuccess(statusCode)) {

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
                    // A success response missing id, name or primeChannelID yields null, not a
                    // failed response.
                    return null;
                }

                // The session is handed back in the result rather than saved here.
                String[] session = parseSession(urlConn);
                response.setPfmSessionValue(session[0], session[1]);

            } else {
                // Read error message
                String error = RestHelperUtils.readStream(urlConn.getErrorStream());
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
            Alog.e(TAG, "There was a problem when sending the request to:" +
                    uri.toString() + " " + ex.getMessage(), new Exception("There was a problem when sending the request to:" +
                    uri.toString() + " " + ex.getMessage()));
        } finally {

            if (urlConn != null) {
                urlConn.disconnect();
            }

            // This runs on every outcome; statusCode stays 0 when no response was read.
            checkMaintenance(statusCode);
        }
        Alog.saveLogs(this);
        return response;
    }

}
