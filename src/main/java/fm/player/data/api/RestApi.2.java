package fm.player.data.api;

import android.content.ContextWrapper;

import fm.player.analytics.AnalyticsUtils;
import fm.player.data.io.models.LoginResult;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApi extends ContextWrapper {
    private static final String TAG = RestApi.class.getSimpleName();

    // loginType: 0 = classic login with name and password, 1 = Google OAuth access token
    private LoginResult login(int loginType, String name, String password, String accessToken, boolean touristLogin) {
        LoginResult loginResult = null;

        Alog.addLogMessage(TAG, "STARTING_LOGIN");

        // Returns null rather than a failed LoginResult, so callers must tell "no network" apart
        // from a rejected login.
        if(!DeviceAndNetworkUtils.canRunNetworkOperation(this, true)){
            Alog.addLogMessage(TAG, "Login no internet connection");
            Alog.saveLogs(RestApi.this);
            return null;
        }

        int statusCode = 0;
        HttpURLConnection conn = null;
        // Any loginType other than 0 or 1 leaves this empty, so the POST goes out with an empty
        // body.
        String jsonData = "";

        // Both login types post to the same URL; only the body fields differ.
        String apiUrl = RestApiUrls.getClassicLoginUrl();

        try {
            JSONObject json;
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
            Alog.v(TAG, "apiUri: " + apiUrl.toString());
            // prepare standard post request
            conn = (HttpURLConnection) url.openConnection();
            // set request properties
            setRequestProperties(conn, url, true);
            // Headers must be set before getOutputStream below, because HttpURLConnection connects
            // there and rejects property changes after connecting.
            setPostProperties(conn, jsonData);

            // add body to request
            RestHelperUtils.writeStream(conn.getOutputStream(), jsonData);

            // execute request
            statusCode = conn.getResponseCode();

            // Created only once a response code exists; a non-success status returns this object
            // with no error reason set.
            loginResult = new LoginResult();
            Alog.v(TAG, "statusCode: " + statusCode);
            if(isResponseStatusSuccess(statusCode)){
                // read response if ok
                // log header names only, values may hold session cookies
                Alog.v(TAG, "headerfields: " + conn.getHeaderFields().keySet());
                logResponseHeaders(conn, false);

                loginResult.setLoginSuccess(true);
                String data = RestHelperUtils.readStream(conn.getInputStream());

                try {
                    JSONObject json_data = new JSONObject(data);
                    // getString and getBoolean throw JSONException when a key is missing, which
                    // turns a 2xx reply into a failed login.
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
                    // Expects parseSession to return at least two entries; a shorter array throws
                    // here and lands in the generic Exception catch as a failed login.
                    loginResult.setPfmSessionValue(sessionPfmValue[0], sessionPfmValue[1]);
                } catch (JSONException je) {
                    Alog.e(TAG, "JSON response Exception", new JSONException("Login response JSON Exception. " + je.getMessage()));
                    Alog.e(TAG, "Failed to parse json response", je);
                    // A fresh result replaces the one already marked successful, so any user id or
                    // name set above is dropped.
                    loginResult = new LoginResult();
                    loginResult.setLoginSuccess(false);
                    loginResult.setErrorReason("Failed to parse json response");
                }
            } else {
                reportFailedApiCall(statusCode, apiUrl, conn);
                loginResult.setLoginSuccess(false);
            }
        } catch (SocketTimeoutException ste){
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
                conn.disconnect();
            }
            // Runs even when the request threw, so it can get statusCode 0 if no response code was
            // ever read.
            checkMaintenance(statusCode);
        }

        // The early no-network return saves logs itself; every other path saves them here.
        Alog.saveLogs(RestApi.this);
        return loginResult;
    }

}
