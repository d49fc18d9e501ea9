package fm.player.data.api;
import android.content.ContextWrapper;
import fm.player.data.io.models.SignupResult;
import fm.player.data.settings.Settings;
import fm.player.onboarding.ChannelOnboard;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Wraps a Context so Settings and the network checks can use this instance directly.
 */
public class RestApi extends ContextWrapper {

    private static final String TAG = RestApi.class.getSimpleName();

    public SignupResult signup(String providerId, String tokenSecret, boolean signupOnly) {
        return signup(providerId, tokenSecret, "member", null, signupOnly, 0, null, true);
    }

    public void setStarredChannel(String channelId, boolean starred, String schedulePid) {
        // Read before the checks because the batch fallback needs the user id even when no request
        // is made.
        String userId = Settings.getInstance(this).getUserId();
        if (DeviceAndNetworkUtils.canRunNetworkOperation(this, true)) {
            if (Settings.getInstance(this).isLoggedIn()) {
                String apiUri = RestApiUrls.getFavoritesUrl(userId, channelId, schedulePid);
                URL requestURL = null;
                HttpURLConnection urlConnection = null;
                try {
                    requestURL = new URL(apiUri.toString());
                    Alog.v(TAG, "apiUri: " + apiUri.toString());
                    urlConnection = (HttpURLConnection) requestURL.openConnection();
                    // Headers must be set before getResponseCode(), which opens the connection;
                    // HttpURLConnection rejects header changes once connected.
                    setRequestProperties(urlConnection, requestURL);
                    // The same URL serves both actions: POST stars the channel, DELETE unstars it.
                    if (starred) {
                        urlConnection.setRequestMethod("POST");
                    } else {
                        urlConnection.setRequestMethod("DELETE");
                    }
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // This call sends the request, so the method and headers above must already be
                    // in place.
                    int statusCode = urlConnection.getResponseCode();
                    if (isResponseStatusSuccess(statusCode)) {
                        Alog.v(TAG, "setted FavoriteChannel channel: " + channelId + " star:" + starred);
                    } else {
                        Alog.v(TAG, "Subscribe statusCode: " + statusCode);
                        // The change is queued before the failure is reported, so it is kept even
                        // if reporting throws.
                        addStarredChannelToBatch(starred, channelId, userId);
                        reportFailedApiCall(statusCode, apiUri, urlConnection);
                    }
                } catch (UnsupportedEncodingException e) {
                    Alog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage(), new UnsupportedEncodingException("A UrlEncodedFormEntity was created with an unsupported encoding to:" + apiUri + " " + e.getMessage()));
                } catch (IOException e2) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e2.getMessage(), new IOException("There was a problem when sending the request to:" + apiUri + " " + e2.getMessage()));
                } catch (Exception e4) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e4.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e4.getMessage()));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // Returning here skips the batch fallback below. An online, logged-in attempt is
                // queued only on a non-success status; an exception leaves it unqueued.
                return;
            }
        }
        // Reached when the network check fails or the user is not logged in. The star change is
        // kept in the batch instead of being sent.
        addStarredChannelToBatch(starred, channelId, userId);
    }

    public int setSubscribeSerie(String channelId, String serieId, boolean subscribe) {
        Alog.v(TAG, "Subscribe setSubscribeSerie called. ChannelId: " + channelId + " serieId: " + serieId);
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
                } catch (Exception e4) {
                    Alog.e(TAG, "There was a problem when sending the request to:" + apiUri + " " + e4.getMessage(), new Exception("There was a problem when sending the request to:" + apiUri + " " + e4.getMessage()));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // Always returns 200, whether the request succeeded, got a non-success status or
                // threw, so callers cannot tell the outcome from this value. A non-success status
                // is queued in the batch, while a thrown exception is only logged.
                return 200;
            }
        }
        Alog.v(TAG, "Subscribe http no network or not loged in");
        addSubscriptionToBatch(channelId, serieId, subscribe);
        // Offline or logged-out calls also report 200, after the change has been queued in the
        // batch.
        return 200;
    }

    public SignupResult signupTourist(ArrayList<ChannelOnboard> channels, String language) {
        // Tourist signup passes no provider id or secret, and sends the chosen channels and
        // language.
        return signup(null, null, "tourist", channels, false, 10, language, true);
    }

}
