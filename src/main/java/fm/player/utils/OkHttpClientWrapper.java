/*
 * Gives out OkHttp clients: a single API client, built on the first request and kept for the
 * process, with a disk response cache, plus new unconfigured clients for every other call. The
 * synchronized getter keeps concurrent first calls from building two API clients over one cache
 * directory.
 */
package fm.player.utils;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

/**
 * The OkHttp clients of the app. The API client is one shared instance with an HTTP cache, so
 * its connections are reused (RestApi logs whether they were). The "unique" clients are new
 * instances for each caller, which may set their own timeouts on them.
 */
public class OkHttpClientWrapper {

    /**
     * 10 × 1024 × 1024 bytes, so the cache keeps at most 10,485,760 bytes on disk.
     */
    private static final long API_CACHE_SIZE = 10L * 1024 * 1024;

    private static OkHttpClient sApiOkHttpClient;

    public static synchronized OkHttpClient getApiOkHttpClient(Context context) {
        if (sApiOkHttpClient == null) {
            OkHttpClient client = new OkHttpClient();
            // The application context keeps the static client from holding an activity.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "api-http-cache");
            client.setCache(new Cache(cacheDir, API_CACHE_SIZE));
            sApiOkHttpClient = client;
        }
        return sApiOkHttpClient;
    }

    /**
     * A new client for calls to the app's own server outside the cached API calls.
     */
    public static OkHttpClient getUniqueOkHttpClientPlayerFMServerInstance() {
        return new OkHttpClient();
    }

    /**
     * A new client for servers the app does not control: feeds, episode files, images.
     */
    public static OkHttpClient getUniqueOkHttpClientNonControledServerInstance() {
        return new OkHttpClient();
    }
}
