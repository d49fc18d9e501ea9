package fm.player.data.api;
import android.content.ContextWrapper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.LoginResult;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.OkHttpClientWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestApi extends ContextWrapper {

    private static final String TAG = RestApi.class.getSimpleName();

    /* Gets information about the network the user is connected to from the cloud util endpoint. */
    public String getNetworkInfo() {
        // Returns null when the request throws or the status is anything but 200, including other
        // 2xx codes.
        String jsonStringResponse = null;

        String apiUrl = RestApiUrls.getCloudUtilNetworkInfoUrl();

        HttpURLConnection urlCon = null;
        URL url;
        try {
            url = new URL(apiUrl);
            urlCon = (HttpURLConnection)url.openConnection();
            urlCon.setInstanceFollowRedirects(true);
            // This static setting changes the default for every HttpURLConnection created later in
            // the process, not just this one.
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
		// Only the Google token is passed; the username and password arguments stay null.
		return login(1, null, null, googleAccessToken, smartLock);
	}



    /**
     * Imports feed url by sending the url in the JSON body field: list
     */
	public ApiResponse importFeedUrl(String url) {
        String feedUrl = url;
        ApiResponse response = null;
        if(!DeviceAndNetworkUtils.isOnlineShowToast(this))
            return null;

        String apiUrl = RestApiUrls.getFeedsUrl();
        HttpURLConnection httpPost = null;
        // Stays 0 when no response was read, so checkMaintenance in the finally block sees 0 after
        // an exception.
        int statusCode = 0;

        OkHttpClient okHttpClientRestInstance = OkHttpClientWrapper.getUniqueOkHttpClientPlayerFMServerInstance();

        URL aurl;
        try {
            aurl = new URL(apiUrl);

            Alog.v(TAG, "apiUri: " + apiUrl);

            httpPost = new OkUrlFactory(okHttpClientRestInstance).open(aurl);

            JSONObject params = new JSONObject();
            JSONArray array = new JSONArray();

            // The body is a one-element array, e.g. {"list":["<feed url>"]}.
            array.put(feedUrl);
            params.putOpt("list", array);

            String requestBodyInJson = params.toString();


            // Request headers must be set before getOutputStream connects, otherwise
            // HttpURLConnection throws IllegalStateException.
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
            // Runs on every path, including failures and non-success codes.
            checkMaintenance(statusCode);
        }

        return response;
	}



    /**
     * Sends OPML xml with feeds to the server
     */
    public ApiResponse importOpmlFeed(InputStream opmlStream) {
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
            setPostProperties(httpPost, null);
            httpPost.setRequestProperty("Accept", "application/json");

            // Decodes with the platform default charset. readLine drops line terminators, so the
            // OPML lines are sent joined with no newline between them.
            BufferedReader reader = new BufferedReader(new InputStreamReader(opmlStream));
            BufferedWriter buff = new BufferedWriter(new OutputStreamWriter(httpPost.getOutputStream()));
            // The JSON wrapper is written by hand, so each line must be escaped as a JSON string
            // body. An empty stream sends {"opml": ""}.
            buff.write("{\"opml\": \"");

            String line = null;
            while ((line = reader.readLine()) != null) {
                // quote() returns the line escaped and wrapped in double quotes, e.g. a"b becomes
                // "a\"b". The loop below writes only the inner characters.
                String quotedLine = JSONObject.quote(line);

                // The result is not used, so the line is sent unchanged
                quotedLine.replace("&", "&amp;");

                // We have to remove quotation marks at the beginning and at the end of the line
                for (int i = 1; i < (quotedLine.length()-1); i++) {
                    buff.write(quotedLine.charAt(i));
                }
                buff.flush();
            }

            // Closes the JSON string and object opened before the loop.
            buff.write("\"}");
            buff.flush();

            // Closing everything
            reader.close();
            // The body must be complete before getResponseCode, which sends the request and waits
            // for the reply. Closing the reader also closes opmlStream.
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
            // Receives 0 if the request failed before a status code was read.
            checkMaintenance(statusCode);
        }

        return response;
    }
}
