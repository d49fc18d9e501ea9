package stubs.apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's own rules over plain HTTP: who may sign in, and what a channel keeps. */
public class ApiServerTest {

    private ApiServer mServer;
    private String mCookie;

    @Before
    public void setUp() throws IOException {
        mServer = ApiServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void logInRefusesWrongPasswordAndUnknownUser() throws IOException {
        assertEquals(201, call("POST", "/users.json", "{\"user\":{\"email\":\"ann@example.org\",\"password\":\"secret\",\"role\":\"member\"}}").status);
        assertEquals(422, call("POST", "/users.json", "{\"user\":{\"email\":\"ANN@example.org\",\"password\":\"x\",\"role\":\"member\"}}").status);

        assertEquals(401, call("POST", "/users/sign_in.json", "{\"user\":{\"login\":\"ann@example.org\",\"password\":\"Secret\"}}").status);
        assertEquals(401, call("POST", "/users/sign_in.json", "{\"user\":{\"login\":\"bob@example.org\",\"password\":\"secret\"}}").status);
        mCookie = null;
        Response ok = call("POST", "/users/sign_in.json", "{\"user\":{\"login\":\"ann\",\"password\":\"secret\"}}");
        assertEquals(200, ok.status);
        assertFalse(ok.json.get("new").getAsBoolean());
        assertTrue(mCookie != null);
    }

    @Test
    public void subscriptionsAreKeptPerOwnerAndBatchOpsApply() throws IOException {
        JsonObject bob = call("POST", "/users.json", "{\"user\":{\"email\":\"bob@example.org\",\"password\":\"pw\",\"role\":\"member\"}}").json;
        String bobPrime = bob.get("primeChannelID").getAsString();
        JsonObject ann = call("POST", "/users.json", "{\"user\":{\"email\":\"ann@example.org\",\"password\":\"pw\",\"role\":\"member\"}}").json;
        String prime = ann.get("primeChannelID").getAsString();
        String annId = ann.get("id").getAsString();

        assertEquals(200, call("POST", "/subscriptions.json?channelID=" + prime + "&seriesID=1002", null).status);
        assertEquals(403, call("POST", "/subscriptions.json?channelID=" + bobPrime + "&seriesID=1002", null).status);
        assertEquals(404, call("POST", "/subscriptions.json?channelID=" + prime + "&seriesID=999", null).status);
        call("POST", "/batch", "[{\"method\":\"post\",\"path\":\"/subscriptions?channelID=" + prime + "&seriesID=1003\"},"
                + "{\"method\":\"delete\",\"path\":\"/subscriptions?channelID=" + prime + "&seriesID=1002\"}]");

        JsonObject channel = call("GET", "/" + annId + "/" + prime + ".json?series_detail=full&series_ids=true", null).json;
        assertEquals("[\"1003\"]", channel.get("seriesIDs").toString());
        assertEquals(1, call("GET", "/series/1003.json", null).json.getAsJsonObject("stats").get("numberOfSubscriptions").getAsInt());

        mCookie = null;
        assertEquals(403, call("GET", "/" + annId + "/" + prime + ".json", null).status);
        assertEquals(401, call("GET", "/" + annId + "/private.json", null).status);
    }

    static class Response {
        int status;
        JsonObject json;
    }

    private Response call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + path).openConnection();
        c.setRequestMethod(method);
        if (mCookie != null) {
            c.setRequestProperty("Cookie", mCookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Response r = new Response();
        r.status = c.getResponseCode();
        String cookie = c.getHeaderField("Set-Cookie");
        if (cookie != null) {
            mCookie = cookie.substring(0, cookie.indexOf(';'));
        }
        InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String text = out.toString(StandardCharsets.UTF_8);
        r.json = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        return r;
    }
}
