/*
 * Runs PlayerFmApiImpl's real requests against the local test server and checks the models it
 * parses: search, a series with its episodes, a featured channel, and sign-up followed by log-in.
 * setUp lets TestEnv prepare the application context and builds the API on it. It then swaps the
 * DNS of the shared API OkHttp client so that only the loopback address resolves. Each test builds
 * its URLs with RestApiUrls, so the expected titles and ids must match the data the server holds.
 */
package fm.player.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.squareup.okhttp.Dns;

import fm.player.TestEnv;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.LoginResult;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SignupResult;
import fm.player.utils.OkHttpClientWrapper;

import java.net.UnknownHostException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own API calls, pointed at the local API server through the KEY_HOST_NAME preference. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFmApiServerTest {

    private PlayerFmApiImpl mApi;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        TestEnv.setUp(context);
        mApi = new PlayerFmApiImpl(context);
        // a refused call makes the app probe its fixed status host: tests look up none but the server
        OkHttpClientWrapper.getApiOkHttpClient(context).setDns(host -> {
            // Any other host name throws UnknownHostException at once, so a stray call fails fast
            // instead of leaving the machine.
            if (!host.equals("127.0.0.1")) {
                throw new UnknownHostException(host + " is not looked up in tests");
            }
            // For an IP literal the system resolver returns the address without a lookup.
            return Dns.SYSTEM.lookup(host);
        });
    }

    @Test
    public void searchFindsSeriesAndEpisodes() {
        String lookup = RestApiUrls.getSearchChannelsUrl("us", "star");
        // Proves the URL builders use the test server's host. A URL on any other host would fail
        // in the DNS hook set up above.
        assertTrue(lookup.startsWith(TestEnv.server().url()));

        Channel series = mApi.getSearchCatalogueSeries(lookup, false, 0);
        assertEquals(1, series.series.size());
        assertEquals("Starlight Hours", series.series.get(0).title);

        Channel episodes = mApi.getSearchCatalogueEpisodes(RestApiUrls.getSearchChannelsUrl("us", "telescope"), false, 0);
        assertEquals("Telescopes for beginners", episodes.episodes.get(0).title);
    }

    @Test
    public void seriesComesWithItsEpisodesNewestFirst() {
        Series series = mApi.getSeries("1001", true);
        assertEquals("Byte Sized", series.title);
        assertEquals(3, series.episodes.length);
        // The episodes come newest first, so the first of the three is 5003, and its series link
        // points back to 1001.
        assertEquals("5003", series.episodes[0].id);
        assertEquals("1001", series.episodes[0].series.id);
        assertEquals(3, series.numberOfEpisodes());
    }

    @Test
    public void featuredChannelListsItsSeriesAndEpisodes() {
        String lookup = RestApiUrls.getFeaturedChannelBaseUrl("en", "science");
        // The same base URL serves both lists. The second argument picks the order: "popular" for
        // the series, "newest" for the episodes below.
        Channel channel = mApi.getCatalogueSeries(lookup, "popular", 0);
        assertEquals("Science", channel.title);
        assertEquals(1, channel.series.size());
        assertEquals("1003", channel.series.get(0).id);

        Channel episodes = mApi.getCatalogueEpisodes(lookup, "newest", 0);
        assertEquals("5202", episodes.episodes.get(0).id);
    }

    @Test
    public void signUpThenLogInAndRefuseWrongPassword() {
        // The nano-time makes the address new on every run, so sign-up isn't refused for an
        // account that a previous run left on the server.
        String email = "ann" + System.nanoTime() + "@example.org";
        SignupResult signup = mApi.signup(email, "secret", false);
        assertTrue(signup.isSuccess());
        assertNotNull(signup.getUserId());
        assertNotNull(signup.getSessionValue());

        LoginResult refused = mApi.classicLogin(email, "wrong", false);
        assertFalse(refused.isLoginSuccess());

        LoginResult login = mApi.classicLogin(email, "secret", false);
        assertTrue(login.isLoginSuccess());
        // Log-in finds the account that sign-up made, so the ids match and the user is not
        // reported as new.
        assertEquals(signup.getUserId(), login.getUserId());
        assertFalse(login.isNewUser());
        assertNotNull(login.getSessionValue());
    }
}
