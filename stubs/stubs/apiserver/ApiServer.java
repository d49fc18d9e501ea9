/*
 * Stand-in: a small working replacement of the podcast API server that the app talks to
 * (fm.player.data.api.RestApiUrls, RestApi, PlayerFmApiImpl). It runs on the JDK's
 * com.sun.net.httpserver on a free loopback port, answers the paths that the app builds with JSON
 * shaped as fm.player.data.io.models parses it, computes its answers from the catalogue in
 * data.json (countries, topics, series, episodes) and keeps what clients send (users and sessions,
 * channels, subscriptions, favourites, selections and plays, series settings, added feeds) in
 * memory while it runs. Google sign-in and memberships (billing) are not served: the first is
 * refused, the second answers unpaid (402).
 *
 * Start by hand: java -cp <classes + gson> stubs.apiserver.ApiServer [port]; it prints its URL,
 * which goes into the app's KEY_HOST_NAME preference.
 */
package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final int SERIES_PAGE = 50;
    private static final int EPISODE_PAGE = 20;
    private static final int SELECTION_PAGE = 50;
    private static final Pattern XML_URL = Pattern.compile("xmlUrl=\"([^\"]+)\"");
    /** The schemes a feed link comes with: http(s), the podcast schemes, and feed: before an http(s) link. */
    private static final String FEED_SCHEME = "(?i)^(feed:)?(https?|itpc|pcast|feed|rss)://";

    private final HttpServer mServer;
    private final String mBase;

    // catalogue from data.json
    private final Map<String, String> mCountryLanguage = new HashMap<>();
    private final List<JsonObject> mCountries = new ArrayList<>();
    private final List<JsonObject> mTopics = new ArrayList<>();
    private final Map<String, JsonObject> mSeries = new LinkedHashMap<>();
    private final Map<String, JsonObject> mEpisodes = new LinkedHashMap<>();

    // what clients send
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, Chan> mChannels = new LinkedHashMap<>();
    private int mNextId = 20000;

    static class User {
        String id, name, email, password, role, access = "public";
        boolean mailDigest;
        long createdAt, nextAndroidReviewAfter;
        String prime, plays, playLater, bookmarks, seriesSettings;
        final List<String[]> favorites = new ArrayList<>(); // {topic id, language}
        final Map<String, JsonObject> settings = new LinkedHashMap<>();
    }

    static class Chan {
        String id, ownerId, slug, title, shortTitle, summary, type, access = "private";
        long createdAt, updatedAt;
        final Map<String, Long> series = new LinkedHashMap<>(); // series id -> subscribed at
        final Map<String, JsonObject> selections = new LinkedHashMap<>(); // episode id -> selection
    }

    static class Reply {
        final int status;
        final JsonElement json;
        String session;

        Reply(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    private ApiServer(HttpServer server) throws IOException {
        mServer = server;
        mBase = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server on a free loopback port. */
    public static ApiServer start() throws IOException {
        return start(0);
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** The value for the app's KEY_HOST_NAME preference, e.g. http://127.0.0.1:41234 */
    public String url() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private void load() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("data.json is not on the class path");
        }
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement c : data.getAsJsonArray("countries")) {
            mCountries.add(c.getAsJsonObject());
            mCountryLanguage.put(str(c, "code"), str(c, "language"));
        }
        for (JsonElement t : data.getAsJsonArray("topics")) {
            mTopics.add(t.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            mSeries.put(str(s, "id"), s);
            for (JsonElement ep : s.getAsJsonArray("episodes")) {
                ep.getAsJsonObject().addProperty("seriesId", str(s, "id"));
                mEpisodes.put(str(ep, "id"), ep.getAsJsonObject());
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = readBody(ex.getRequestBody());
            User me = sessionUser(ex.getRequestHeaders().getFirst("Cookie"));
            reply = route(ex.getRequestMethod().toUpperCase(Locale.US), ex.getRequestURI().getRawPath(),
                    query(ex.getRequestURI().getRawQuery()), body, me);
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e);
        }
        byte[] out = reply.json == null ? new byte[0] : reply.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.session != null) {
            ex.getResponseHeaders().add("Set-Cookie", "pfm-session=" + reply.session + "; Max-Age=2592000; Path=/");
        }
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private User sessionUser(String cookies) {
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("pfm-session") && mSessions.containsKey(kv[1])) {
                return mUsers.get(mSessions.get(kv[1]));
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String method, String path, Map<String, String> q, String body, User me) {
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                seg.add(decode(s));
            }
        }
        if (!seg.isEmpty()) {
            String last = seg.get(seg.size() - 1);
            if (last.endsWith(".json")) {
                seg.set(seg.size() - 1, last.substring(0, last.length() - 5));
            }
        }
        // an optional country or language prefix: /us/podcasts/news, /de/featured/topics; mu is every language
        String lang = null;
        if (seg.size() > 1 && seg.get(0).matches("[a-z]{2}")) {
            lang = seg.get(0).equals("mu") ? null : mCountryLanguage.getOrDefault(seg.get(0), seg.get(0));
            seg.remove(0);
        }
        if (seg.isEmpty()) {
            return error(404, "no such resource");
        }
        String a = seg.get(0);
        String b = seg.size() > 1 ? seg.get(1) : null;

        switch (method) {
            case "GET":
                return get(seg, a, b, lang, q, me);
            case "POST":
            case "PUT":
                if (a.equals("users") && b == null && method.equals("POST")) return signup(body, me);
                if (a.equals("users") && "sign_in".equals(b)) return login(body);
                if (a.equals("batch")) return batch(body, me);
                if (a.equals("series") && b == null) return addSeries(body);
                if (a.equals("feeds")) return importFeeds(body);
                if (a.equals("subscriptions")) return subscribe(q, me, true);
                if (a.equals("favorites")) return favorite(q, me, true);
                if (a.equals("selections")) return select(q, body, me, false);
                if (a.equals("memberships")) return error(402, "no membership was bought");
                if (seg.size() == 3 && "series_settings".equals(b)) return seriesSetting(a, seg.get(2), q, me);
                if (seg.size() == 2 && "channels".equals(b)) return createChannel(a, body, me);
                if (seg.size() == 2 && method.equals("PUT")) return updateChannel(a, b, body, me);
                if (seg.size() == 1 && method.equals("PUT")) return updateUser(a, body, me);
                break;
            case "DELETE":
                if (a.equals("subscriptions")) return subscribe(q, me, false);
                if (a.equals("favorites")) return favorite(q, me, false);
                if (a.equals("selections")) return select(q, body, me, true);
                if (seg.size() == 2) return deleteChannel(a, b, me);
                break;
            default:
                return error(405, "method not allowed");
        }
        return error(404, "no such resource");
    }

    private Reply get(List<String> seg, String a, String b, String lang, Map<String, String> q, User me) {
        if (a.equals("series") && b != null) {
            JsonObject s = findSeries(b);
            return s == null ? error(404, "no such series") : ok(seriesJson(s, me, q, true));
        }
        if (a.equals("episodes") && b != null) {
            JsonObject e = mEpisodes.get(b);
            return e == null ? error(404, "no such episode") : ok(episodeJson(e, null));
        }
        if (a.equals("related-to") && b != null) {
            JsonObject s = findSeries(b);
            return s == null ? error(404, "no such series") : ok(relatedChannel(s, me, q));
        }
        if (a.equals("podcasts") && b != null) return ok(searchChannel(b, lang, me, q));
        if ((a.equals("featured") || a.equals("candidate") || a.equals("androidsavvy")) && b != null
                || seg.size() == 3 && (seg.get(1).equals("featured") || seg.get(1).equals("androidsavvy"))) {
            String slug = seg.get(seg.size() - 1);
            if (slug.equals("topics")) return ok(topicsChannel(lang != null ? lang : q.get("language"), me, q));
            JsonObject topic = findTopic(slug);
            return topic == null ? error(404, "no such channel") : ok(topicChannel(topic, lang, me, q));
        }
        if (a.equals("countries")) return ok(countriesChannel());
        if (a.equals("guru") && b != null && b.startsWith("channels-")) return ok(guruChannel(b.substring(9), lang, me, q));
        if (a.equals("resources")) return resolve(q.get("url"), me, q);
        if (seg.size() == 1 && (a.equals("me") || a.equals("androidsavvy"))) {
            return me == null ? error(401, "not signed in") : ok(userJson(me, q));
        }
        if (seg.size() == 2) {
            User owner = findUser(a);
            if (owner == null) return error(404, "no such user");
            if (b.equals("private")) {
                return owner != me ? error(401, "not signed in as this user") : ok(userJson(owner, q));
            }
            if (b.equals("discovery")) return ok(discoveryChannel(owner, me, q));
            Chan c = findChannel(owner, b);
            if (c == null) return error(404, "no such channel");
            if (!"public".equals(c.access) && owner != me) return error(403, "private channel");
            return ok(userChannelJson(c, me, q, true));
        }
        return error(404, "no such resource");
    }

    // ---------------------------------------------------------------- accounts

    private Reply signup(String body, User me) {
        JsonObject u = obj(parse(body), "user");
        String role = str(u, "role");
        if ("member".equals(role)) {
            String email = str(u, "email");
            String password = str(u, "password");
            if (email == null || !email.contains("@")) return errors("email", "is invalid");
            if (password == null || password.isEmpty()) return errors("password", "can't be blank");
            if (findUser(email) != null) return errors("email", "has already been taken");
            // a signed-in tourist becomes the member and keeps what it has
            User user = me != null && "tourist".equals(me.role) ? me : newUser();
            user.email = email;
            user.password = password;
            user.role = "member";
            user.name = uniqueName(email.substring(0, email.indexOf('@')));
            return signedIn(user, 201, true, true);
        }
        if ("tourist".equals(role)) {
            User user = newUser();
            user.role = "tourist";
            user.name = "tourist" + user.id;
            String language = str(u, "starredChannelLanguage");
            if (u.has("starredChannelIDs")) {
                for (JsonElement id : u.getAsJsonArray("starredChannelIDs")) {
                    if (findTopic(id.getAsString()) != null) {
                        user.favorites.add(new String[]{str(findTopic(id.getAsString()), "id"), language});
                    }
                }
            }
            return signedIn(user, 201, true, true);
        }
        return errors("role", "is not included in the list");
    }

    private Reply login(String body) {
        JsonObject u = obj(parse(body), "user");
        if (u.has("googleOAuthAccessToken")) {
            return error(401, "Google sign-in is not available on this server");
        }
        User user = findUser(str(u, "login"));
        if (user == null || user.password == null || !user.password.equals(str(u, "password"))) {
            return error(401, "Invalid login or password.");
        }
        return signedIn(user, 200, false, false);
    }

    private Reply signedIn(User user, int status, boolean isNew, boolean withPrime) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("new", isNew);
        if (withPrime) {
            o.addProperty("primeChannelID", user.prime);
        }
        Reply r = new Reply(status, o);
        r.session = UUID.randomUUID().toString();
        mSessions.put(r.session, user.id);
        return r;
    }

    private User newUser() {
        User u = new User();
        u.id = nextId();
        u.createdAt = now();
        mUsers.put(u.id, u);
        u.prime = newChannel(u, "subscriptions", "Subscriptions", "super").id;
        u.plays = newChannel(u, "plays", "Plays", "playlist").id;
        u.playLater = newChannel(u, "play-later", "Play Later", "playlist").id;
        u.bookmarks = newChannel(u, "bookmarks", "Bookmarks", "playlist").id;
        u.seriesSettings = newChannel(u, "series-settings", "Series settings", "series_settings").id;
        return u;
    }

    private Chan newChannel(User owner, String slug, String title, String type) {
        Chan c = new Chan();
        c.id = nextId();
        c.ownerId = owner.id;
        c.slug = slug;
        c.title = title;
        c.shortTitle = title;
        c.type = type;
        c.createdAt = c.updatedAt = now();
        mChannels.put(c.id, c);
        return c;
    }

    private String uniqueName(String wanted) {
        String name = wanted.replaceAll("[^A-Za-z0-9_]", "");
        if (name.isEmpty()) name = "user";
        String candidate = name;
        for (int i = 2; findUser(candidate) != null; i++) {
            candidate = name + i;
        }
        return candidate;
    }

    private Reply updateUser(String userId, String body, User me) {
        if (me == null || !me.id.equals(userId)) return error(401, "not signed in as this user");
        JsonObject u = obj(parse(body), "user");
        String name = str(u, "name");
        String email = str(u, "email");
        if (name != null) {
            User other = findUser(name);
            if (name.trim().isEmpty()) return errors("name", "can't be blank");
            if (other != null && other != me) return errors("name", "has already been taken");
        }
        if (email != null) {
            User other = findUser(email);
            if (!email.contains("@") || other != null && other != me) return errors("email", "is invalid or taken");
            me.email = email;
        }
        if (name != null) me.name = name;
        if (u.has("access")) me.access = str(u, "access");
        if (u.has("mailDigest")) me.mailDigest = u.get("mailDigest").getAsBoolean();
        if (u.has("nextAndroidReviewAfter")) me.nextAndroidReviewAfter = u.get("nextAndroidReviewAfter").getAsLong();
        return ok(userJson(me, new HashMap<>()));
    }

    // ---------------------------------------------------------------- writes

    private Reply batch(String body, User me) {
        JsonArray results = new JsonArray();
        for (JsonElement op : new JsonParser().parse(body).getAsJsonArray()) {
            String path = str(op, "path");
            int mark = path.indexOf('?');
            Reply r = route(str(op, "method").toUpperCase(Locale.US), mark < 0 ? path : path.substring(0, mark),
                    query(mark < 0 ? null : path.substring(mark + 1)), null, me);
            JsonObject result = new JsonObject();
            result.addProperty("path", path);
            result.addProperty("status", r.status);
            results.add(result);
        }
        return ok(results);
    }

    private Reply subscribe(Map<String, String> q, User me, boolean add) {
        Chan c = mChannels.get(q.get("channelID"));
        if (me == null) return error(401, "not signed in");
        if (c == null || !c.ownerId.equals(me.id)) return error(403, "not your channel");
        JsonObject s = findSeries(q.get("seriesID"));
        if (s == null) return error(404, "no such series");
        if (add) {
            c.series.putIfAbsent(str(s, "id"), now());
        } else {
            c.series.remove(str(s, "id"));
        }
        c.updatedAt = now();
        return ok(userChannelJson(c, me, new HashMap<>(), false));
    }

    private Reply favorite(Map<String, String> q, User me, boolean add) {
        if (me == null || !me.id.equals(q.get("userID"))) return error(401, "not signed in as this user");
        JsonObject topic = findTopic(q.get("channelID"));
        if (topic == null) return error(404, "no such channel");
        String language = q.get("language");
        me.favorites.removeIf(f -> f[0].equals(str(topic, "id")) && java.util.Objects.equals(f[1], language));
        if (add) {
            me.favorites.add(new String[]{str(topic, "id"), language});
        }
        return ok(topicChannel(topic, language, me, new HashMap<>()));
    }

    /** selection[...] parameters, or a JSON body {"selection": {...}}; null values clear a field. */
    private Reply select(Map<String, String> q, String body, User me, boolean delete) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().startsWith("selection[") && e.getKey().endsWith("]")) {
                p.put(e.getKey().substring(10, e.getKey().length() - 1), e.getValue());
            }
        }
        if (body != null && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : obj(parse(body), "selection").entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? "null" : e.getValue().getAsString());
            }
        }
        if (me == null) return error(401, "not signed in");
        Chan c = mChannels.get(p.get("channelID"));
        if (c == null || !c.ownerId.equals(me.id)) return error(403, "not your channel");
        JsonObject episode = mEpisodes.get(p.get("episodeID"));
        if (episode == null) return error(404, "no such episode");
        long updatedAt = p.containsKey("updatedAt") ? Long.parseLong(p.get("updatedAt")) : now();
        JsonObject sel = c.selections.computeIfAbsent(str(episode, "id"), k -> new JsonObject());
        if (delete || "null".equals(p.get("rank"))) {
            JsonObject archived = new JsonObject();
            archived.addProperty("at", updatedAt);
            sel.add("archived", archived);
        } else {
            sel.remove("archived");
            for (String field : new String[]{"rank", "finish", "playedAt", "duration"}) {
                if ("null".equals(p.get(field))) {
                    sel.remove(field);
                } else if (p.containsKey(field)) {
                    sel.addProperty(field, Long.parseLong(p.get(field)));
                }
            }
            if (p.containsKey("segments")) {
                sel.add("segments", "null".equals(p.get("segments")) ? JsonNull.INSTANCE : parse(p.get("segments")));
            }
        }
        sel.addProperty("updatedAt", updatedAt);
        c.updatedAt = now();
        return ok(sel);
    }

    private static final String[][] SETTINGS = {
            {"speed", "speed"}, {"boost", "boost"}, {"reduce", "reduce"}, {"skip", "skip"},
            {"use_custom_audio", "useCustomAudio"}, {"played_until", "playedUntil"}, {"order", "order"},
            {"download_order", "downloadOrder"}, {"rank", "rank"}, {"notify", "notify"}};

    private Reply seriesSetting(String userId, String seriesId, Map<String, String> q, User me) {
        if (me == null || !me.id.equals(userId)) return error(401, "not signed in as this user");
        JsonObject s = findSeries(seriesId);
        if (s == null) return error(404, "no such series");
        JsonObject setting = me.settings.computeIfAbsent(str(s, "id"), k -> new JsonObject());
        setting.addProperty("type", "series_setting");
        setting.addProperty("seriesID", str(s, "id"));
        for (String[] name : SETTINGS) {
            String v = q.get("seriesSetting[" + name[0] + "]");
            if (v == null) continue;
            if (v.equals("true") || v.equals("false")) {
                setting.addProperty(name[1], Boolean.parseBoolean(v));
            } else if (v.matches("-?\\d+") && !name[1].equals("speed")) {
                setting.addProperty(name[1], Long.parseLong(v));
            } else {
                setting.addProperty(name[1], v);
            }
        }
        setting.addProperty("updatedAt", now());
        return ok(setting);
    }

    private Reply createChannel(String userId, String body, User me) {
        if (me == null || !me.id.equals(userId)) return error(401, "not signed in as this user");
        JsonObject ch = obj(parse(body), "channel");
        String title = str(ch, "title");
        if (title == null || title.trim().isEmpty()) return errors("title", "can't be blank");
        String slug = title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        for (int i = 2; findChannel(me, slug) != null; i++) {
            slug = slug.replaceAll("-\\d+$", "") + "-" + i;
        }
        Chan c = newChannel(me, slug, title, ch.has("type") ? str(ch, "type") : "playlist");
        applyChannelFields(c, ch);
        return new Reply(201, userChannelJson(c, me, new HashMap<>(), false));
    }

    private Reply updateChannel(String userId, String channelId, String body, User me) {
        Chan c = mChannels.get(channelId);
        if (me == null || !me.id.equals(userId) || c == null || !c.ownerId.equals(me.id)) return error(403, "not your channel");
        applyChannelFields(c, obj(parse(body), "channel"));
        c.updatedAt = now();
        return ok(userChannelJson(c, me, new HashMap<>(), false));
    }

    private static void applyChannelFields(Chan c, JsonObject ch) {
        if (ch.has("title")) c.title = str(ch, "title");
        if (ch.has("short_title")) c.shortTitle = str(ch, "short_title");
        if (ch.has("summary")) c.summary = str(ch, "summary");
        if (ch.has("access")) c.access = str(ch, "access");
    }

    private Reply deleteChannel(String userId, String channelId, User me) {
        Chan c = mChannels.get(channelId);
        if (me == null || !me.id.equals(userId) || c == null || !c.ownerId.equals(me.id)) return error(403, "not your channel");
        if (channelId.equals(me.prime) || channelId.equals(me.plays) || channelId.equals(me.playLater)
                || channelId.equals(me.bookmarks) || channelId.equals(me.seriesSettings)) {
            return error(422, "fixed channels can't be deleted");
        }
        mChannels.remove(channelId);
        return ok(userChannelJson(c, me, new HashMap<>(), false));
    }

    /** {"series": {"url": feed}}: the known series of that feed, or a new one for it. */
    private Reply addSeries(String body) {
        String url = str(obj(parse(body), "series"), "url");
        if (url == null || !url.matches("(?i)https?://.+")) return errors("url", "is invalid");
        JsonObject s = seriesByFeed(url);
        if (s == null) {
            s = new JsonObject();
            String id = nextId();
            s.addProperty("id", id);
            s.addProperty("slug", "feed-" + id);
            s.addProperty("title", url.replaceFirst("(?i)^https?://", ""));
            s.addProperty("url", url);
            s.add("topics", new JsonArray());
            s.add("episodes", new JsonArray());
            s.addProperty("fetchStatus", "pending");
            mSeries.put(id, s);
        }
        return new Reply(201, seriesJson(s, null, new HashMap<>(), false));
    }

    /** {"list": [feed urls]} or {"opml": "..."}: each feed with its known series, if any; a file without feeds is refused. */
    private Reply importFeeds(String body) {
        JsonObject in = parse(body).getAsJsonObject();
        List<String> urls = new ArrayList<>();
        if (in.has("list")) {
            for (JsonElement u : in.getAsJsonArray("list")) urls.add(u.getAsString());
        } else if (in.has("opml")) {
            Matcher m = XML_URL.matcher(in.get("opml").getAsString());
            while (m.find()) urls.add(m.group(1).replace("&amp;", "&"));
            if (urls.isEmpty()) return errors("opml", "holds no feeds");
        }
        JsonArray feeds = new JsonArray();
        for (String url : urls) {
            JsonObject feed = new JsonObject();
            feed.addProperty("url", url);
            JsonObject s = seriesByFeed(url);
            if (s != null) {
                feed.addProperty("title", str(s, "title"));
                feed.add("series", seriesJson(s, null, new HashMap<>(), false));
            }
            feeds.add(feed);
        }
        JsonObject out = new JsonObject();
        out.add("feeds", feeds);
        return ok(out);
    }

    // ---------------------------------------------------------------- reads

    private Reply resolve(String url, User me, Map<String, String> q) {
        if (url != null) {
            String u = url.replaceFirst("(?i)^https?://[^/]+", "").replaceFirst("\\.json$", "");
            for (JsonObject s : mSeries.values()) {
                if (url.equals(str(s, "url")) || url.equals(str(s, "home")) || (u + "/").contains("/series/" + str(s, "slug") + "/")) {
                    for (JsonElement e : s.getAsJsonArray("episodes")) {
                        if (u.endsWith("/series/" + str(s, "slug") + "/" + str(e, "id"))) {
                            return ok(episodeJson(e.getAsJsonObject(), null));
                        }
                    }
                    return ok(seriesJson(s, me, q, false));
                }
            }
            for (JsonObject t : mTopics) {
                if (u.endsWith("/featured/" + str(t, "slug"))) return ok(topicChannel(t, null, me, q));
            }
        }
        return error(404, "nothing found at " + url);
    }

    private JsonObject searchChannel(String term, String lang, User me, Map<String, String> q) {
        String t = term.toLowerCase(Locale.ROOT);
        List<JsonObject> series = new ArrayList<>();
        List<JsonObject> episodes = new ArrayList<>();
        JsonArray subChannels = new JsonArray();
        for (JsonObject s : inLanguage(lang)) {
            if (matches(t, s, "title", "author", "description") || topicTitles(s).contains(t)) {
                series.add(s);
            }
            for (JsonElement e : s.getAsJsonArray("episodes")) {
                if (matches(t, e.getAsJsonObject(), "title", "description")) episodes.add(e.getAsJsonObject());
            }
        }
        for (JsonObject topic : mTopics) {
            if (matches(t, topic, "title", "shortTitle", "summary")) subChannels.add(channelHead(topic, lang, me));
        }
        JsonObject c = channel("search-" + term, term, term, "search", mBase + "/" + (lang == null ? "" : lang + "/") + "podcasts/" + term + ".json");
        fill(c, series, episodes, me, q);
        c.add("subChannels", subChannels);
        c.addProperty("numberOfSubChannels", subChannels.size());
        return c;
    }

    private JsonObject topicsChannel(String lang, User me, Map<String, String> q) {
        JsonArray subs = new JsonArray();
        for (JsonObject t : mTopics) subs.add(channelHead(t, lang, me));
        JsonObject c = channel("topics", "topics", "Topics", "topic", mBase + "/" + (lang == null ? "en" : lang) + "/featured/topics.json");
        c.add("subChannels", subs);
        c.add("descendentChannels", subs);
        c.addProperty("numberOfSubChannels", subs.size());
        List<JsonObject> series = inLanguage(lang);
        fill(c, series, episodesOf(series), me, q);
        return c;
    }

    private JsonObject topicChannel(JsonObject topic, String lang, User me, Map<String, String> q) {
        JsonObject c = channelHead(topic, lang, me);
        c.addProperty("summary", str(topic, "summary"));
        JsonArray ancestors = new JsonArray();
        ancestors.add(channel("topics", "topics", "Topics", "topic", mBase + "/" + (lang == null ? "en" : lang) + "/featured/topics.json"));
        c.add("ancestors", ancestors);
        c.add("subChannels", new JsonArray());
        List<JsonObject> series = new ArrayList<>();
        for (JsonObject s : inLanguage(lang)) {
            if (s.getAsJsonArray("topics").contains(topic.get("id"))) series.add(s);
        }
        fill(c, series, episodesOf(series), me, q);
        return c;
    }

    private JsonObject countriesChannel() {
        JsonArray subs = new JsonArray();
        for (JsonObject country : mCountries) {
            JsonObject c = channel(str(country, "id"), str(country, "code"), str(country, "title"), "topic",
                    mBase + "/" + str(country, "code") + "/featured/topics.json");
            c.add("filter", filter(str(country, "language"), null));
            subs.add(c);
        }
        JsonObject c = channel("countries", "podcasts-by-country", "Podcasts by country", "topic", mBase + "/countries/podcasts-by-country.json");
        c.add("subChannels", subs);
        c.addProperty("numberOfSubChannels", subs.size());
        return c;
    }

    private JsonObject guruChannel(String topicIds, String lang, User me, Map<String, String> q) {
        List<JsonObject> series = new ArrayList<>();
        for (JsonObject s : inLanguage(lang)) {
            for (String id : topicIds.split(",")) {
                if (s.getAsJsonArray("topics").contains(new com.google.gson.JsonPrimitive(id.trim())) && !series.contains(s)) series.add(s);
            }
        }
        JsonObject c = channel("guru-" + topicIds, "channels-" + topicIds, "Suggestions", "topic", mBase + "/guru/channels-" + topicIds + ".json");
        fill(c, series, episodesOf(series), me, q);
        return c;
    }

    private JsonObject relatedChannel(JsonObject of, User me, Map<String, String> q) {
        List<JsonObject> series = new ArrayList<>();
        for (JsonObject s : mSeries.values()) {
            if (s == of) continue;
            for (JsonElement t : of.getAsJsonArray("topics")) {
                if (s.getAsJsonArray("topics").contains(t) && !series.contains(s)) series.add(s);
            }
        }
        JsonObject c = channel("related-" + str(of, "id"), "related-to-" + str(of, "slug"), "Related to " + str(of, "title"), "topic",
                mBase + "/related-to/" + str(of, "slug") + ".json");
        fill(c, series, episodesOf(series), me, q);
        return c;
    }

    /** Series of the user's starred topics, or every series when nothing is starred. */
    private JsonObject discoveryChannel(User owner, User me, Map<String, String> q) {
        List<JsonObject> series = new ArrayList<>();
        for (JsonObject s : mSeries.values()) {
            for (String[] f : owner.favorites) {
                if (s.getAsJsonArray("topics").contains(new com.google.gson.JsonPrimitive(f[0])) && !series.contains(s)) series.add(s);
            }
        }
        if (series.isEmpty()) series.addAll(mSeries.values());
        JsonObject c = channel("discovery-" + owner.id, "discovery", "Discover", "discovery", mBase + "/" + owner.id + "/discovery.json");
        fill(c, series, episodesOf(series), me, q);
        return c;
    }

    // ---------------------------------------------------------------- JSON shapes

    private JsonObject userJson(User u, Map<String, String> q) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "user");
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("mailDigest", u.mailDigest);
        o.addProperty("access", u.access);
        o.addProperty("createdAt", u.createdAt);
        o.addProperty("nextAndroidReviewAfter", String.valueOf(u.nextAndroidReviewAfter));
        o.addProperty("primeChannelID", u.prime);
        o.addProperty("playsChannelID", u.plays);
        o.addProperty("playLaterChannelID", u.playLater);
        o.addProperty("bookmarksChannelID", u.bookmarks);
        o.addProperty("seriesSettingsChannelID", u.seriesSettings);
        JsonArray channels = new JsonArray();
        for (Chan c : mChannels.values()) {
            if (c.ownerId.equals(u.id)) channels.add(userChannelJson(c, u, new HashMap<>(), false));
        }
        o.add("channels", channels);
        JsonArray favorites = new JsonArray();
        for (String[] f : u.favorites) {
            JsonObject fav = new JsonObject();
            fav.add("channel", channelHead(findTopic(f[0]), f[1], u));
            favorites.add(fav);
        }
        o.add("favorites", favorites);
        long since = q.containsKey("series_setting_updated_since") ? Long.parseLong(q.get("series_setting_updated_since")) : 0;
        JsonArray settings = new JsonArray();
        for (JsonObject s : u.settings.values()) {
            if (s.get("updatedAt").getAsLong() >= since) settings.add(s);
        }
        o.add("seriesSettings", settings);
        return o;
    }

    private JsonObject userChannelJson(Chan c, User me, Map<String, String> q, boolean withContent) {
        String lookup = mBase + "/" + c.ownerId + "/" + c.id + ".json";
        JsonObject o = channel(c.id, c.slug, c.title, c.type, lookup);
        o.addProperty("shortTitle", c.shortTitle);
        o.addProperty("summary", c.summary);
        o.addProperty("access", c.access);
        o.addProperty("createdAt", c.createdAt);
        o.addProperty("updatedAt", c.updatedAt);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", c.ownerId);
        owner.addProperty("name", mUsers.get(c.ownerId).name);
        o.add("owner", owner);
        JsonArray ids = new JsonArray();
        for (String id : c.series.keySet()) ids.add(id);
        o.add("seriesIDs", ids);
        if (!withContent) {
            return o;
        }
        List<JsonObject> series = new ArrayList<>();
        for (String id : c.series.keySet()) series.add(mSeries.get(id));
        fill(o, series, new ArrayList<>(), me, q);
        long since = q.containsKey("updated_since") ? Long.parseLong(q.get("updated_since")) : 0;
        boolean any = "any".equals(q.get("selection_active"));
        List<JsonObject> selections = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : c.selections.entrySet()) {
            JsonObject sel = e.getValue();
            if ((any || !sel.has("archived")) && sel.get("updatedAt").getAsLong() >= since) {
                JsonObject out = sel.deepCopy();
                out.addProperty("type", "selection");
                out.add("episode", episodeJson(mEpisodes.get(e.getKey()), null));
                selections.add(out);
            }
        }
        selections.sort(Comparator.comparingLong((JsonObject s) -> s.has("rank") ? s.get("rank").getAsLong() : 0).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject s : page(selections, q, "selection", SELECTION_PAGE)) page.add(s);
        o.add("selections", page);
        return o;
    }

    private JsonObject channel(String id, String slug, String title, String type, String lookup) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "channel");
        o.addProperty("id", id);
        o.addProperty("slug", slug);
        o.addProperty("title", title);
        o.addProperty("shortTitle", title);
        o.addProperty("channelType", type);
        o.addProperty("access", "public");
        o.addProperty("lookup", lookup);
        o.addProperty("latestLookup", lookup);
        o.addProperty("share", lookup.replaceFirst("\\.json$", ""));
        JsonObject owner = new JsonObject();
        owner.addProperty("id", "0");
        o.add("owner", owner);
        return o;
    }

    private JsonObject channelHead(JsonObject topic, String lang, User me) {
        String prefix = lang == null ? "en" : lang;
        JsonObject c = channel(str(topic, "id"), str(topic, "slug"), str(topic, "title"), "topic",
                mBase + "/" + prefix + "/featured/" + str(topic, "slug") + ".json");
        c.addProperty("shortTitle", str(topic, "shortTitle"));
        c.add("filter", filter(lang, c.get("lookup").getAsString()));
        JsonArray languages = new JsonArray();
        for (String l : new java.util.TreeSet<>(mCountryLanguage.values())) languages.add(l);
        c.add("languages", languages);
        boolean starred = false;
        if (me != null) {
            for (String[] f : me.favorites) starred |= f[0].equals(str(topic, "id"));
        }
        c.addProperty("isFavorite", starred);
        return c;
    }

    private static JsonObject filter(String language, String lookup) {
        JsonObject f = new JsonObject();
        f.addProperty("language", language);
        f.addProperty("lookup", lookup);
        return f;
    }

    /** Adds the series (with series_detail=id, entries of their ids only) and, when asked, the episodes, one page each. */
    private void fill(JsonObject c, List<JsonObject> series, List<JsonObject> episodes, User me, Map<String, String> q) {
        List<JsonObject> sorted = new ArrayList<>(series);
        if ("popular".equals(q.get("series_order"))) {
            sorted.sort(Comparator.comparingInt((JsonObject s) -> -subscribers(s)));
        } else if ("newest".equals(q.get("series_order"))) {
            sorted.sort(Comparator.comparingLong((JsonObject s) -> -latest(s)));
        }
        JsonArray ids = new JsonArray();
        for (JsonObject s : sorted) ids.add(str(s, "id"));
        c.add("seriesIDs", ids);
        JsonArray out = new JsonArray();
        for (JsonObject s : page(sorted, q, "series", SERIES_PAGE)) {
            JsonObject entry = "id".equals(q.get("series_detail")) ? new JsonObject() : seriesJson(s, me, new HashMap<>(), false);
            entry.addProperty("id", str(s, "id"));
            out.add(entry);
        }
        c.add("series", out);
        if (q.containsKey("episode_detail")) {
            List<JsonObject> eps = new ArrayList<>(episodes);
            eps.sort(Comparator.comparingLong((JsonObject e) -> -e.get("publishedAt").getAsLong()));
            if ("oldest".equals(q.get("episodes_order"))) java.util.Collections.reverse(eps);
            JsonArray epsOut = new JsonArray();
            for (JsonObject e : page(eps, q, "episode", EPISODE_PAGE)) epsOut.add(episodeJson(e, null));
            c.add("episodes", epsOut);
        }
    }

    private JsonObject seriesJson(JsonObject s, User me, Map<String, String> q, boolean withEpisodes) {
        String id = str(s, "id");
        String slug = str(s, "slug");
        JsonObject o = new JsonObject();
        o.addProperty("type", "series");
        o.addProperty("id", id);
        o.addProperty("slug", slug);
        o.addProperty("title", str(s, "title"));
        o.addProperty("author", str(s, "author"));
        o.addProperty("description", str(s, "description"));
        o.addProperty("url", str(s, "url"));
        o.addProperty("home", str(s, "home"));
        o.addProperty("share", mBase + "/series/" + slug);
        o.addProperty("lookup", mBase + "/series/" + slug + ".json");
        o.addProperty("latestLookup", mBase + "/series/" + slug + ".json");
        o.addProperty("relatedLookup", mBase + "/related-to/" + slug + ".json");
        String status = s.has("fetchStatus") ? str(s, "fetchStatus") : "ok";
        o.addProperty("fetchStatus", status);
        JsonObject fetch = new JsonObject();
        fetch.addProperty("status", status);
        o.add("fetch", fetch);
        o.addProperty("updatedAt", String.valueOf(latest(s)));
        if (s.has("palette")) {
            JsonObject image = new JsonObject();
            image.add("palette", s.get("palette"));
            o.add("image", image);
        }
        JsonArray tags = new JsonArray();
        for (JsonElement t : s.getAsJsonArray("topics")) {
            JsonObject topic = findTopic(t.getAsString());
            JsonObject tag = new JsonObject();
            tag.addProperty("title", str(topic, "title"));
            tag.addProperty("shortTitle", str(topic, "shortTitle"));
            JsonArray sources = new JsonArray();
            sources.add("featured");
            tag.add("sources", sources);
            tags.add(tag);
        }
        o.add("tags", tags);
        JsonArray all = s.getAsJsonArray("episodes");
        JsonObject stats = new JsonObject();
        stats.addProperty("numberOfEpisodes", all.size());
        stats.addProperty("numberOfSubscriptions", subscribers(s));
        if (all.size() > 0) {
            long earliest = Long.MAX_VALUE, total = 0;
            for (JsonElement e : all) {
                earliest = Math.min(earliest, e.getAsJsonObject().get("publishedAt").getAsLong());
                total += e.getAsJsonObject().get("duration").getAsLong();
            }
            stats.addProperty("latestPublishedAt", String.valueOf(latest(s)));
            stats.addProperty("earliestPublishedAt", String.valueOf(earliest));
            stats.addProperty("averageDuration", String.valueOf(total / all.size()));
        }
        o.add("stats", stats);
        boolean subscribed = me != null && mChannels.containsKey(me.prime) && mChannels.get(me.prime).series.containsKey(id);
        o.addProperty("isSubscribed", subscribed);
        if (withEpisodes) {
            List<JsonObject> eps = new ArrayList<>();
            String term = q.get("episode_query");
            for (JsonElement e : all) {
                if (term == null || matches(term.toLowerCase(Locale.ROOT), e.getAsJsonObject(), "title", "description")) {
                    eps.add(e.getAsJsonObject());
                }
            }
            eps.sort(Comparator.comparingLong((JsonObject e) -> -e.get("publishedAt").getAsLong()));
            if ("oldest".equals(q.get("episode_order"))) java.util.Collections.reverse(eps);
            JsonObject head = o.deepCopy();
            JsonArray out = new JsonArray();
            for (JsonObject e : page(eps, q, "episode", EPISODE_PAGE)) out.add(episodeJson(e, head));
            o.add("episodes", out);
        }
        return o;
    }

    private JsonObject episodeJson(JsonObject e, JsonObject seriesHead) {
        JsonObject s = mSeries.get(str(e, "seriesId"));
        if (seriesHead == null) {
            seriesHead = seriesJson(s, null, new HashMap<>(), false);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "episode");
        o.addProperty("id", str(e, "id"));
        o.addProperty("slug", str(e, "title").toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}0-9]+", "-"));
        o.addProperty("title", str(e, "title"));
        o.addProperty("rawTitle", str(e, "title"));
        o.addProperty("description", str(e, "description"));
        o.addProperty("duration", str(e, "duration"));
        o.addProperty("publishedAt", str(e, "publishedAt"));
        o.addProperty("size", str(e, "size"));
        o.addProperty("mediaType", "audio/mpeg");
        // Every media link points at a host under the reserved example.org domain, so, unlike
        // links from the real service, none leads to any audio.
        o.addProperty("url", "https://media.example.org/" + str(s, "slug") + "/" + str(e, "id") + ".mp3");
        o.addProperty("home", str(s, "home"));
        o.addProperty("share", mBase + "/series/" + str(s, "slug") + "/" + str(e, "id"));
        o.add("series", seriesHead);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** Numbers are read from their leading digits, so a second "?" that a URL carries on is ignored. */
    private static <T> List<T> page(List<T> all, Map<String, String> q, String prefix, int size) {
        int offset = q.containsKey(prefix + "_offset") ? leadingInt(q.get(prefix + "_offset")) : 0;
        int limit = q.containsKey(prefix + "_limit") ? leadingInt(q.get(prefix + "_limit")) : size;
        if (limit < 0) limit = all.size();
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    private static int leadingInt(String value) {
        return Integer.parseInt(value.replaceAll("^(-?[0-9]+).*", "$1"));
    }

    private List<JsonObject> inLanguage(String lang) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : mSeries.values()) {
            if (s.has("language") && (lang == null || lang.equals(str(s, "language")))) out.add(s);
        }
        return out;
    }

    private static List<JsonObject> episodesOf(List<JsonObject> series) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : series) {
            for (JsonElement e : s.getAsJsonArray("episodes")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private String topicTitles(JsonObject s) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement t : s.getAsJsonArray("topics")) sb.append(str(findTopic(t.getAsString()), "title").toLowerCase(Locale.ROOT)).append(' ');
        return sb.toString();
    }

    private static boolean matches(String term, JsonObject o, String... fields) {
        for (String f : fields) {
            String v = str(o, f);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(term)) return true;
        }
        return false;
    }

    private int subscribers(JsonObject s) {
        int n = 0;
        for (User u : mUsers.values()) {
            Chan prime = mChannels.get(u.prime);
            if (prime != null && prime.series.containsKey(str(s, "id"))) n++;
        }
        return n;
    }

    private static long latest(JsonObject s) {
        long latest = 0;
        for (JsonElement e : s.getAsJsonArray("episodes")) latest = Math.max(latest, e.getAsJsonObject().get("publishedAt").getAsLong());
        return latest;
    }

    private JsonObject findSeries(String idOrSlug) {
        if (idOrSlug == null) return null;
        if (mSeries.containsKey(idOrSlug)) return mSeries.get(idOrSlug);
        for (JsonObject s : mSeries.values()) {
            if (idOrSlug.equals(str(s, "slug"))) return s;
        }
        return null;
    }

    private JsonObject seriesByFeed(String url) {
        String u = url.replaceFirst(FEED_SCHEME, "").replaceFirst("/$", "");
        for (JsonObject s : mSeries.values()) {
            String feed = str(s, "url");
            if (feed != null && feed.replaceFirst(FEED_SCHEME, "").replaceFirst("/$", "").equalsIgnoreCase(u)) return s;
        }
        return null;
    }

    private JsonObject findTopic(String idOrSlug) {
        for (JsonObject t : mTopics) {
            if (str(t, "id").equals(idOrSlug) || str(t, "slug").equals(idOrSlug)) return t;
        }
        return null;
    }

    private User findUser(String idNameOrEmail) {
        if (idNameOrEmail == null) return null;
        if (mUsers.containsKey(idNameOrEmail)) return mUsers.get(idNameOrEmail);
        for (User u : mUsers.values()) {
            if (idNameOrEmail.equalsIgnoreCase(u.name) || idNameOrEmail.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private Chan findChannel(User owner, String idOrSlug) {
        for (Chan c : mChannels.values()) {
            if (c.ownerId.equals(owner.id) && (c.id.equals(idOrSlug) || c.slug.equals(idOrSlug))) return c;
        }
        return null;
    }

    private String nextId() {
        return String.valueOf(mNextId++);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static JsonElement parse(String json) {
        return json == null || json.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(json);
    }

    private static JsonObject obj(JsonElement e, String member) {
        JsonElement m = e.isJsonObject() ? e.getAsJsonObject().get(member) : null;
        return m != null && m.isJsonObject() ? m.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonElement o, String member) {
        JsonElement v = o.getAsJsonObject().get(member);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    /** 422 with {"errors": {field: [message]}}, which names the field that was refused. */
    private static Reply errors(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        errors.add(field, list);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return new Reply(422, o);
    }
}
