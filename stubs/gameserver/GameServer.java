/*
 * Serves the game's HTTP routes. The constructor fills a route table in which each "{}" matches
 * one path segment, and serve passes every exchange to the synchronized dispatch, so the shared
 * maps and lists change one request at a time. Dispatch takes the first route whose path and
 * method match, giving 404 for an unknown path and 405 for a wrong method; it settles closed
 * tournaments, then runs the handler. A Fail becomes its bare status code, bad JSON or arguments
 * 400, anything else 500. A returned Reply is sent as given, null as an empty 200, a String as
 * plain text, JSON_NULL as JSON null, and other values as JSON.
 */
package gameserver;

/*
 * Stand-in for the game's server, for development and tests. It keeps everything in memory,
 * listens on 127.0.0.1 only, and routes on the path alone (the app's nine host names all point
 * here). It rolls and scores nothing: the app reports rolls, round scores and totals, and this
 * server keeps turns, totals, statuses, gold, tournaments and the aggregates built from them. The
 * one thing it adds is Yatzy's upper bonus, which the app leaves out of the scores it reports.
 *
 * Sessions: login answers "Set-Cookie: JSESSIONID=..."; routes marked (s) need that cookie
 * (401 otherwise). Routes marked (k) need HTTP Basic auth with any app key.
 *
 * Routes:
 *   POST   /services/user/v2                                  (k) create user (409 name, 406 e-mail)
 *   PUT    /services/user/login                               Basic user:password -> cookie + user
 *   POST   /services/user/v2/facebooklogin                    always 401 (cannot check a Facebook code)
 *   GET    /services/user/{username}                          (s) user, 404 if none
 *   GET    /services/user/random/200                          (s) another user, 404 if none
 *   GET    /services/user/recentlyplayed/200                  (s) [user] opponents, latest first
 *   PUT    /services/user                                     (s) update username/e-mail/password
 *   POST   /services/user/avatar                              (s) multipart "file" -> 204
 *   GET    /services/user/nosec/{userID}/avatar               uploaded image, 404 if none
 *   POST   /services/user/requestpasswordreset                (k) body = username or e-mail, 404 if none
 *   PUT    /services/user/bonusrolls/200/{userID}             (k) body = gold to add
 *   PUT    /services/user/purchase/v2/200/{userID}            (k) record a purchase (409 repeated order)
 *   PUT    /services/user/rate/droid/200/{userID}             (k) body = version rated
 *   PUT    /services/user/blocks/v2/200                       (s) body = userID to block
 *   DELETE /services/user/blocks/v2/200/{userID}              (s) unblock
 *   GET    /services/user/200/{facebookID}/getfacebookuser    (s) user with that Facebook id, 404 if none
 *   PUT    /services/user/200/addfacebook                     (s) link a Facebook id to the caller
 *   POST   /services/game/dice/{kind}                         (s) invite with the first roll -> game id
 *   PUT    /services/game/dice/{kind}/{gameID}/accept         (s) invited player's first turn -> DicePlayDTO
 *   PUT    /services/game/dice/{kind}/{gameID}/play           (s) a turn -> DicePlayDTO
 *   GET    /services/game/dice/{kind}/{gameID}/gamestate      (s) the game as the caller sees it
 *   PUT    /services/game/dice/{kind}/{gameID}/finish         (s) acknowledge a finished/rejected game
 *   PUT    /services/game/dice/{kind}/{gameID}/reject         (s) decline an invitation
 *   PUT    /services/game/dice/{gameID}/nudge                 (s) record a nudge
 *   POST   /services/game/dice/{gameID}/chat                  (s) body = chat text
 *   GET    /services/game/dice/{gameID}/allchats              (s) [chat]
 *   GET    /services/game/dice/v3/gamelist                    (s) DiceGameListDTO of the caller
 *   POST   /services/game/dice/{kind}/computer                (s) result of a game against the computer
 *   POST   /services/game/dice/{kind}/queue                   (s) wait for / pair with an opponent
 *   POST   /services/game/dice/{kind}/bonusqueue              (s) same, bonus games
 *   GET    /services/game/dice/tournament/v8/active           (s) [tournament] running
 *   GET    /services/game/dice/tournament/mine                (s) [tournament] entered by the caller
 *   GET    /services/game/dice/tournament/v3/{future|lastweeks} (s) [tournament] not started / over
 *   POST   /services/game/dice/tournament/{tID}/{kind}/enter  (s) entry with round 1 -> TournamentPlayDTO
 *   PUT    /services/game/dice/tournament/{tID}/{gameID}/{kind}/play    (s) next round -> TournamentPlayDTO
 *   PUT    /services/game/dice/tournament/{tID}/{gameID}/{kind}/timeout (s) close a timed-out entry
 *   GET    /services/game/dice/tournament/{tID}/leaders?[&cursor=N]     (s) {cursor, tournamentEntries}
 *   GET    /services/game/dice/tournament/{tID}/mine          (s) [entry] of the caller
 *   GET    /services/game/dice/{highscores|monthlyhighscores}/{game}   (s) [high score]
 *   GET    /services/game/dice/{leaderboard|monthlyleaderboard}/v2/{game}?pageSize=&cursor= (s)
 *   GET    /services/game/dice/{userID}/droid/profilestats    (s) Statistics of a user
 *   POST   /admin/tournament                                  create a tournament from JSON (tests, launcher)
 *
 * Rules this stand-in decides because no request carries them (see the comments where they apply):
 * a game ends at the end of a round (after the invited player's turn); ranking points are
 * 100 per win and 50 per tie; a tournament closes at 07:00 UTC of its finishDate.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public final class GameServer {

    // ------------------------------------------------------------------ state

    private static final class User {
        long id, created, gold, referralCode, unlimitedUntil, newLevel;
        String name, email, password, country, facebookID, facebookUser, version, ratedVersion;
        boolean guest;
        int referralsSeen;
        final Set<String> owned = new HashSet<>();      // DiceGameListDTO flags bought
        final Set<Long> blocks = new HashSet<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        byte[] avatar;
        String avatarType;
    }

    private static final class Side {
        final long user;
        long total, nudged;
        Long lastScore, lastRoll;
        String detail, diceType, device;
        boolean acked;
        final List<Long> scores = new ArrayList<>(), rolls = new ArrayList<>();
        Side(long user) { this.user = user; }
    }

    private static final class Game {
        long id, created, lastPlay, round = 1, turn, finisher;
        String kind, status;                              // STARTED, ACTIVE, REJECTED, FINISHED
        boolean bonus, friends;
        Side s, i;                                        // starter, invited
        final List<Object[]> chats = new ArrayList<>();   // {userID, text, time}
        Side side(long u) { return s.user == u ? s : i.user == u ? i : null; }
        Side other(long u) { return s.user == u ? i : s; }
    }

    private static final class Result {                  // one player's outcome of one game
        long user, opp, score, oppScore, time;
        String kind;
        int outcome;                                      // 1 win, 0 tie, -1 loss
        boolean bonus;
    }

    private static final class Tourn {
        long id, created, entryFee, duration, rounds, winners, circle, honorable;
        long winnerPay, circlePay, honorPay, maxEntries;
        String name, description, kind, language, startDate, finishDate;
        boolean bonus, settled;
        final List<Entry> entries = new ArrayList<>();
    }

    private static final class Entry {
        long id, user, total, rounds, created, lastPlay, goldWon;
        String device;
        boolean timedOut, acked;
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Map<Long, Tourn> tourns = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    private final Map<String, List<Long>> queues = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    // User ids up to 20 are the app's computer players (VersusStatsActivity, PlayerProfileActivity).
    private long nextUser = 21, nextGame = 100001, nextTourn = 1;

    private static final String[] KINDS = {"Yatzy", "Farkle", "Pig", "Threes", "1-4-24", "Talnorio"};
    private static final String[][] STATS_KEYS = {{"Talnorio", "Talnorio"}, {"Farkle", "Farkle"},
            {"GLOBAL", null}, {"Pig", "Pig"}, {"Yatzy", "Yatzy"}, {"Threes", "Threes"},
            {"OneFourTwentyFour", "1-4-24"}};
    private static final String EPOCH = "1970-01-01T00:00:00.000Z";
    private static final Object JSON_NULL = new Object();
    private static final int PAGE = 20;

    // ------------------------------------------------------------------ plumbing

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code) { super(null, null, false, false); this.code = code; }
    }

    private static final class Reply {
        final int status; final byte[] body; final String type;
        Reply(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
    }

    private interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String method, Pattern path, Handler handler) { }

    private final class Req {
        final HttpExchange ex;
        final String[] p;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        Req(HttpExchange ex, String[] p) throws IOException {
            this.ex = ex;
            this.p = p;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) query.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
            }
        }
        String text() { return new String(body, StandardCharsets.UTF_8).trim(); }
        JsonNode json() throws IOException {
            JsonNode n = body.length == 0 ? null : JSON.readTree(new String(body, StandardCharsets.UTF_8));
            if (n == null || !n.isObject()) throw new Fail(400);
            return n;
        }
        long id(int k) {
            try { return Long.parseLong(p[k]); } catch (NumberFormatException e) { throw new Fail(400); }
        }
        String[] basic() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
            String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int c = s.indexOf(':');
            return c < 0 ? null : new String[]{s.substring(0, c), s.substring(c + 1)};
        }
        void appKey() { if (basic() == null) throw new Fail(401); }
        User me() {
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) for (String line : cookies) for (String c : line.split(";")) {
                String t = c.trim();
                if (t.startsWith("JSESSIONID=")) {
                    Long u = sessions.get(t.substring(11));
                    if (u != null) return users.get(u);
                }
            }
            throw new Fail(401);
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("game stand-in server on 127.0.0.1:" + server.getPort());
    }

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        String u = "/services/user", d = "/services/game/dice", t = d + "/tournament";
        route("POST", u + "/v2", this::createUser);
        route("PUT", u + "/login", this::login);
        route("POST", u + "/v2/facebooklogin", r -> { throw new Fail(401); });
        route("GET", u + "/random/200", this::randomUser);
        route("GET", u + "/recentlyplayed/200", this::recentlyPlayed);
        route("PUT", u, this::updateUser);
        route("POST", u + "/avatar", this::uploadAvatar);
        route("GET", u + "/nosec/{}/avatar", this::avatar);
        route("POST", u + "/requestpasswordreset", this::passwordReset);
        route("PUT", u + "/bonusrolls/200/{}", this::grantGold);
        route("PUT", u + "/purchase/v2/200/{}", this::purchase);
        route("PUT", u + "/rate/droid/200/{}", this::rate);
        route("PUT", u + "/blocks/v2/200", this::block);
        route("DELETE", u + "/blocks/v2/200/{}", this::unblock);
        route("GET", u + "/200/{}/getfacebookuser", this::facebookUser);
        route("PUT", u + "/200/addfacebook", this::addFacebook);
        route("GET", u + "/{}", this::fetchUser);
        route("GET", t + "/v8/active", r -> tournamentList(r, "active"));
        route("GET", t + "/mine", r -> tournamentList(r, "mine"));
        route("GET", t + "/v3/{}", r -> tournamentList(r, r.p[0]));
        route("POST", t + "/{}/{}/enter", this::enterTournament);
        route("PUT", t + "/{}/{}/{}/play", this::playTournament);
        route("PUT", t + "/{}/{}/{}/timeout", this::timeoutTournament);
        route("GET", t + "/{}/leaders", this::tournamentLeaders);
        route("GET", t + "/{}/mine", this::myEntries);
        route("GET", d + "/v3/gamelist", this::gameList);
        route("GET", d + "/{}/droid/profilestats", this::profileStats);
        route("GET", d + "/highscores/{}", r -> highScores(r, false));
        route("GET", d + "/monthlyhighscores/{}", r -> highScores(r, true));
        route("GET", d + "/leaderboard/v2/{}", r -> leaders(r, false));
        route("GET", d + "/monthlyleaderboard/v2/{}", r -> leaders(r, true));
        route("POST", d + "/{}/computer", this::computerResult);
        route("POST", d + "/{}/queue", r -> queue(r, false));
        route("POST", d + "/{}/bonusqueue", r -> queue(r, true));
        route("POST", d + "/{}/chat", this::chat);
        route("GET", d + "/{}/allchats", this::chats);
        route("PUT", d + "/{}/nudge", this::nudge);
        route("POST", d + "/{}", this::startGame);
        route("PUT", d + "/{}/{}/accept", r -> turn(r, true));
        route("PUT", d + "/{}/{}/play", r -> turn(r, false));
        route("GET", d + "/{}/{}/gamestate", this::gameState);
        route("PUT", d + "/{}/{}/finish", this::acknowledge);
        route("PUT", d + "/{}/{}/reject", this::reject);
        route("POST", "/admin/tournament", this::createTournament);
    }

    private void route(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q")), h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Fail f) {
            reply = new Reply(f.code, new byte[0], null);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            reply = new Reply(400, new byte[0], null);
        } catch (Exception | Error e) {                  // answer anyway, so no client is left waiting
            System.err.println("game stand-in server: " + ex.getRequestURI() + ": " + e);
            reply = new Reply(500, new byte[0], null);
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, reply.status == 204 || empty ? -1 : reply.body.length);
        if (!empty && reply.status != 204) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        ex.close();
    }

    private synchronized Reply dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        boolean known = false;
        for (Route rt : routes) {
            Matcher m = rt.path().matcher(path);
            if (!m.matches()) continue;
            known = true;
            if (!rt.method().equals(ex.getRequestMethod())) continue;
            String[] p = new String[m.groupCount()];
            for (int k = 0; k < p.length; k++) p[k] = decode(m.group(k + 1));
            settleTournaments();
            Object out = rt.handler().handle(new Req(ex, p));
            if (out instanceof Reply) return (Reply) out;
            if (out == null) return new Reply(200, new byte[0], null);
            if (out instanceof String) return new Reply(200, ((String) out).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            byte[] body = JSON.writeValueAsString(out == JSON_NULL ? null : out).getBytes(StandardCharsets.UTF_8);
            return new Reply(200, body, "application/json; charset=utf-8");
        }
        throw new Fail(known ? 405 : 404);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ small helpers

    private static long now() { return System.currentTimeMillis(); }

    private static String iso(long t) { return fmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(t); }

    private static SimpleDateFormat fmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    private static long day(String yyyyMMdd) {
        try { return fmt("yyyy-MM-dd").parse(yyyyMMdd).getTime(); } catch (ParseException e) { throw new Fail(400); }
    }

    private static long monthStart() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static String str(JsonNode n, String f) {
        JsonNode v = n.get(f);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static Long num(JsonNode n, String f) {
        String s = str(n, f);
        if (s == null || s.isEmpty()) return null;
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { throw new Fail(400); }
    }

    private static long num(JsonNode n, String f, long dflt) { Long v = num(n, f); return v == null ? dflt : v; }

    private static boolean flag(JsonNode n, String f) { JsonNode v = n.get(f); return v != null && v.asBoolean(); }

    private static long nz(Long v) { return v == null ? 0L : v; }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String kind(String name) {
        for (String k : KINDS) if (k.equalsIgnoreCase(name)) return k;
        throw new Fail(400);
    }

    private User userByName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404);
        return u;
    }

    private boolean blocked(User a, User b) { return a.blocks.contains(b.id) || b.blocks.contains(a.id); }

    private Map<String, Object> userJson(User u, boolean self) {
        return map("userID", u.id, "username", u.name, "email", self ? u.email : null, "country", u.country,
                "facebookID", u.facebookID, "facebookUser", u.facebookUser, "password", null, "friend", false);
    }

    /** Gold spent on bonus rolls and gold awarded in a turn, as the app reports them. */
    private static void gold(User u, JsonNode b) {
        u.gold = Math.max(0, u.gold + num(b, "numBonusRollAwarded", 0) - num(b, "numBonusRolls", 0));
    }

    // ------------------------------------------------------------------ users

    private Object createUser(Req r) throws IOException {
        r.appKey();
        JsonNode b = r.json();
        String name = str(b, "username"), email = str(b, "email"), password = str(b, "password");
        if (!blank(name) && userByName(name.trim()) != null) throw new Fail(409);
        if (!blank(email)) for (User o : users.values()) if (email.trim().equalsIgnoreCase(o.email)) throw new Fail(406);
        User u = new User();
        u.id = nextUser++;
        if (blank(name)) {                       // guest and Facebook accounts: the server names them
            name = "Player" + u.id;
            for (int k = 2; userByName(name) != null; k++) name = "Player" + u.id + "-" + k;
        }
        u.name = name.trim();
        u.email = blank(email) ? null : email.trim();
        u.password = blank(password) ? token(9) : password;
        u.country = str(b, "country");
        u.facebookID = str(b, "facebookID");
        String first = str(b, "firstname"), last = str(b, "lastname");
        if (u.facebookID != null && first != null && !blank(last)) u.facebookUser = first + " " + last.charAt(0) + ".";
        u.version = str(b, "version");
        u.guest = flag(b, "guest");
        u.referralCode = num(b, "referralCode", 0);
        u.created = now();
        users.put(u.id, u);
        return map("userID", u.id, "username", u.name, "email", u.email, "country", u.country, "password", u.password);
    }

    private Object login(Req r) {
        String[] c = r.basic();
        User u = c == null ? null : userByName(c[0]);
        if (u == null || !u.password.equals(c[1])) throw new Fail(401);
        String sid = token(18);
        sessions.put(sid, u.id);
        r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
        return userJson(u, true);
    }

    private Object fetchUser(Req r) {
        r.me();
        User u = userByName(r.p[0]);
        if (u == null) throw new Fail(404);
        return userJson(u, false);
    }

    private Object randomUser(Req r) {
        User me = r.me();
        List<User> others = new ArrayList<>();
        for (User u : users.values()) if (u != me && !blocked(me, u)) others.add(u);
        if (others.isEmpty()) throw new Fail(404);
        return userJson(others.get(random.nextInt(others.size())), false);
    }

    private Object recentlyPlayed(Req r) {
        User me = r.me();
        List<Game> mine = new ArrayList<>();
        for (Game g : games.values()) if (g.side(me.id) != null) mine.add(g);
        mine.sort(Comparator.comparingLong((Game g) -> g.lastPlay).reversed());
        Set<Long> seen = new HashSet<>();
        List<Object> out = new ArrayList<>();
        for (Game g : mine) if (seen.add(g.other(me.id).user)) out.add(userJson(users.get(g.other(me.id).user), false));
        return out;
    }

    private Object updateUser(Req r) throws IOException {
        User me = r.me();
        JsonNode b = r.json();
        String name = str(b, "username"), email = str(b, "email"), password = str(b, "password");
        User holder = blank(name) ? null : userByName(name.trim());
        if (holder != null && holder != me) throw new Fail(409);
        if (!blank(email)) for (User o : users.values()) if (o != me && email.trim().equalsIgnoreCase(o.email)) throw new Fail(406);
        if (!blank(name)) me.name = name.trim();
        if (!blank(email)) me.email = email.trim();
        if (!blank(password)) me.password = password;
        return null;
    }

    private Object uploadAvatar(Req r) {
        User me = r.me();
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new Fail(400);
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(r.body, StandardCharsets.ISO_8859_1);       // one char per byte
        for (String part : all.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?is).*;\\s*name=\"?file\"?(;|\\s|$).*")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(part.substring(0, head));
            me.avatar = data.getBytes(StandardCharsets.ISO_8859_1);
            me.avatarType = ct.find() ? ct.group(1) : "application/octet-stream";
            return new Reply(204, new byte[0], null);
        }
        throw new Fail(400);
    }

    private Object avatar(Req r) {
        User u = user(r.id(0));
        if (u.avatar == null) throw new Fail(404);
        return new Reply(200, u.avatar, u.avatarType);
    }

    private Object passwordReset(Req r) {
        r.appKey();
        String term = r.text();
        for (User u : users.values()) if (u.name.equalsIgnoreCase(term) || term.equalsIgnoreCase(u.email)) return null;
        throw new Fail(404);
    }

    private Object grantGold(Req r) {
        r.appKey();
        User u = user(r.id(0));
        try { u.gold = Math.max(0, u.gold + Long.parseLong(r.text())); } catch (NumberFormatException e) { throw new Fail(400); }
        return null;
    }

    /** Purchase types as StoreActivity sends them, and the DiceGameListDTO flag each one sets. */
    private static final Map<String, String> ITEMS = Map.ofEntries(Map.entry("adFree", "adFree"),
            Map.entry("premium", "premium"), Map.entry("stats", "stats"), Map.entry("heartsDice", "heartsDice"),
            Map.entry("skullDice", "skullDice"), Map.entry("peaceDice", "peaceDice"), Map.entry("bunnyDice", "bunnyDice"),
            Map.entry("kDice", "catDice"), Map.entry("dDice", "dogDice"), Map.entry("bDice", "beerDice"),
            Map.entry("wDice", "wineDice"), Map.entry("cDice", "clownDice"), Map.entry("bdDice", "blackDragonDice"),
            Map.entry("bwDice", "blackWidowDice"));

    private Object purchase(Req r) throws IOException {
        r.appKey();
        User u = user(r.id(0));
        JsonNode b = r.json();
        String type = str(b, "purchaseType"), order = str(b, "orderID");
        if (type == null || !(type.equals("gold") || type.equals("unlimited") || ITEMS.containsKey(type))) throw new Fail(400);
        if (order != null && !orders.add(order)) throw new Fail(409);   // the same order is recorded once
        if (type.equals("gold")) u.gold += num(b, "numBonusRolls", 0);
        else if (type.equals("unlimited"))
            u.unlimitedUntil = Math.max(u.unlimitedUntil, now()) + num(b, "numUnlimitedMinutes", 0) * 60_000L;
        else u.owned.add(ITEMS.get(type));
        return null;
    }

    private Object rate(Req r) {
        r.appKey();
        user(r.id(0)).ratedVersion = r.text();
        return null;
    }

    private Object block(Req r) {
        User me = r.me();
        long other;
        try { other = Long.parseLong(r.text()); } catch (NumberFormatException e) { throw new Fail(400); }
        me.blocks.add(user(other).id);
        return null;
    }

    private Object unblock(Req r) {
        r.me().blocks.remove(r.id(0));
        return null;
    }

    private Object facebookUser(Req r) {
        r.me();
        for (User u : users.values()) if (r.p[0].equals(u.facebookID)) return userJson(u, false);
        throw new Fail(404);
    }

    private Object addFacebook(Req r) throws IOException {
        User me = r.me();
        JsonNode b = r.json();
        if (blank(str(b, "facebookID"))) throw new Fail(400);
        me.facebookID = str(b, "facebookID");
        String first = str(b, "firstname"), last = str(b, "lastname");
        if (first != null && !blank(last)) me.facebookUser = first + " " + last.charAt(0) + ".";
        return null;
    }

    // ------------------------------------------------------------------ games between two users

    private Game game(Req r, int idAt, User me) {
        Game g = games.get(r.id(idAt));
        if (g == null || g.side(me.id) == null) throw new Fail(400);
        if (idAt > 0 && !g.kind.equalsIgnoreCase(r.p[0])) throw new Fail(400);
        return g;
    }

    private static void record(Side sd, JsonNode b, long score, String kind) {
        long upper = upper(sd);
        sd.total += score;
        sd.lastScore = score;
        sd.lastRoll = num(b, "roll");
        sd.detail = str(b, "rollDetail");
        sd.diceType = str(b, "diceType");
        if (str(b, "deviceID") != null) sd.device = str(b, "deviceID");
        sd.scores.add(score);
        sd.rolls.add(sd.lastRoll);
        // the app reports Yatzy's category scores only; the upper bonus counts once, when the
        // upper categories first reach 63, as details() shows it
        if (kind.equals("Yatzy") && upper < 63 && upper(sd) >= 63) sd.total += 35;
    }

    /** The sum of a Yatzy side's upper categories (rolls 0-5). */
    private static long upper(Side sd) {
        long upper = 0;
        for (int k = 0; k < sd.scores.size(); k++) {
            Long cat = sd.rolls.get(k);
            if (cat != null && cat >= 0 && cat <= 5) upper += sd.scores.get(k);
        }
        return upper;
    }

    /** POST /services/game/dice/{kind}: the starter's invitation carrying the first roll. */
    private Object startGame(Req r) throws IOException {
        User me = r.me();
        String kind = kind(r.p[0]);
        JsonNode b = r.json();
        User other = users.get(num(b, "userInvited", -1));
        if (other == null || other == me) throw new Fail(400);
        Game g = new Game();
        g.id = nextGame++;
        g.kind = kind;
        g.bonus = flag(b, "bonusGame");
        g.friends = flag(b, "friends");
        g.created = g.lastPlay = now();
        g.status = "STARTED";
        g.s = new Side(me.id);
        g.i = new Side(other.id);
        record(g.s, b, num(b, "score", 0), kind);     // DiceGameStartDTO.score is the total after round 1
        gold(me, b);
        g.turn = other.id;
        games.put(g.id, g);
        return String.valueOf(g.id);
    }

    /** PUT .../accept (invited player's first turn) and PUT .../play (any later turn). */
    private Object turn(Req r, boolean accept) throws IOException {
        User me = r.me();
        Game g = game(r, 1, me);
        if (g.status.equals("FINISHED") || g.status.equals("REJECTED")) throw new Fail(406);
        if (!g.status.equals(accept ? "STARTED" : "ACTIVE") || g.turn != me.id) throw new Fail(403);
        JsonNode b = r.json();
        Side sd = g.side(me.id);
        record(sd, b, num(b, "score", 0), g.kind);    // DiceRollDTO.score is the round's score
        gold(me, b);
        g.lastPlay = now();
        g.status = "ACTIVE";
        // the starter's turn opens the next round; the round count stays until then, so both
        // players see the same round (the game screens' onRoundStarted advance it for the starter)
        if (sd == g.s) { g.round++; g.turn = g.i.user; }
        else if (gameOver(g)) finishGame(g, me.id);
        else g.turn = g.s.user;
        return map("status", g.status.equals("FINISHED") ? "FINISHED" : "ACTIVE", "chatCount", chatCount(g, me.id));
    }

    /**
     * Checked at the end of each round, so both players have had the same number of turns (the
     * invited player gets the final turn FarkleGameActivity.showFinalRound / PigGameActivity
     * .offerRematch speak of). Limits as the client's own games use them
     * (BaseGameComputerActivity.isGameFinished, TalnorioGameLocalActivity: 28 rounds).
     */
    private static boolean gameOver(Game g) {
        boolean differ = g.s.total != g.i.total;
        long top = Math.max(g.s.total, g.i.total);
        switch (g.kind) {
            case "Pig": return top >= 100 && differ;
            case "Farkle": return top >= 10000 && differ;
            case "Threes": case "1-4-24": return g.round >= 10 && differ;
            case "Yatzy": return g.round >= 13;
            default: return g.round >= 28;                // Talnorio
        }
    }

    /** 1 if a beats b. Threes: the lower total wins (BaseGameActivity.handleGameStatus). */
    private static int outcome(String kind, long a, long b) {
        int c = Long.signum(Long.compare(a, b));
        return kind.equals("Threes") ? -c : c;
    }

    private void finishGame(Game g, long finisher) {
        g.status = "FINISHED";
        g.finisher = finisher;
        g.side(finisher).acked = true;                    // the other player still reviews it
        for (Side sd : new Side[]{g.s, g.i}) {
            Side o = g.other(sd.user);
            addResult(sd.user, o.user, g.kind, g.bonus, sd.total, o.total, outcome(g.kind, sd.total, o.total));
        }
    }

    private void addResult(long user, long opp, String kind, boolean bonus, long score, long oppScore, int outcome) {
        int before = level(user);
        Result res = new Result();
        res.user = user; res.opp = opp; res.kind = kind; res.bonus = bonus;
        res.score = score; res.oppScore = oppScore; res.outcome = outcome; res.time = now();
        results.add(res);
        int after = level(user);
        if (after > before) users.get(user).newLevel = after;
    }

    private Object gameState(Req r) {
        User me = r.me();
        return gameStateJson(game(r, 1, me), me);
    }

    private Object acknowledge(Req r) {
        User me = r.me();
        Game g = game(r, 1, me);
        Side sd = g.side(me.id);
        boolean review = g.status.equals("FINISHED") || (g.status.equals("REJECTED") && sd == g.s);
        if (!review || sd.acked) throw new Fail(400);
        sd.acked = true;
        return null;
    }

    private Object reject(Req r) {
        User me = r.me();
        Game g = game(r, 1, me);
        if (!g.status.equals("STARTED") || g.i.user != me.id) throw new Fail(400);
        g.status = "REJECTED";
        g.i.acked = true;
        g.turn = g.s.user;
        g.lastPlay = now();
        return null;
    }

    private Object nudge(Req r) {
        User me = r.me();
        Game g = game(r, 0, me);
        if (!(g.status.equals("STARTED") || g.status.equals("ACTIVE")) || g.turn == me.id) throw new Fail(400);
        g.side(me.id).nudged = now();
        return null;
    }

    private Object chat(Req r) {
        User me = r.me();
        game(r, 0, me).chats.add(new Object[]{me.id, r.text(), now()});
        return null;
    }

    private Object chats(Req r) {
        User me = r.me();
        long since = 0;
        String last = r.query.get("lastChecked");
        if (last != null) try { since = fmt("yyyy/MM/dd_HH:mm:ss").parse(last).getTime(); } catch (ParseException e) { throw new Fail(400); }
        List<Object> out = new ArrayList<>();
        for (Object[] c : game(r, 0, me).chats)
            if ((Long) c[2] >= since) out.add(map("chatText", c[1], "createDate", iso((Long) c[2]), "userID", c[0]));
        return out;
    }

    private static long chatCount(Game g, long me) {
        return g.chats.stream().filter(c -> (Long) c[0] != me).count();
    }

    private static String lastChat(Game g, long me) {
        long t = 0;
        for (Object[] c : g.chats) if ((Long) c[0] != me) t = Math.max(t, (Long) c[2]);
        return t == 0 ? EPOCH : iso(t);
    }

    /** The status a player sees: the finisher sees FINISHED, the other FINISHED_REVIEW until acknowledged. */
    private static String view(Game g, long me) {
        if (g.status.equals("FINISHED")) return g.side(me).acked ? "FINISHED" : "FINISHED_REVIEW";
        if (g.status.equals("REJECTED")) return g.s.user == me && !g.s.acked ? "REJECTED_REVIEW" : "REJECTED";
        return g.status;
    }

    private static boolean myTurn(Game g, long me) {
        String v = view(g, me);
        if (v.endsWith("_REVIEW")) return true;
        return (g.status.equals("STARTED") || g.status.equals("ACTIVE")) && g.turn == me;
    }

    private Map<String, Object> gameStateJson(Game g, User me) {
        Side my = g.side(me.id), th = g.other(me.id);
        Map<String, Object> m = map("gameID", String.valueOf(g.id), "gameStatus", view(g, me.id),
                "myTurn", myTurn(g, me.id), "roundCount", g.round, "lastPlayDate", iso(g.lastPlay),
                "chatCount", chatCount(g, me.id), "bonusGame", g.bonus, "myBonusRolls", 0L, "myDeviceID", my.device,
                "myTotalScore", my.total, "myLastRollScore", nz(my.lastScore), "nextScoringRound", null,
                "theirBonusRolls", 0L, "theirDeviceID", th.device, "theirLastRollScore", nz(th.lastScore),
                "theirDiceType", th.diceType, "theirRollDetail", th.detail, "theirTotalScore", th.total,
                "userStarted", g.s.user, "userInvited", g.i.user);
        if (g.kind.equals("Yatzy")) {                     // the roll is the scored category's index
            m.put("myLastRoll", nz(my.lastRoll));
            m.put("theirLastRoll", nz(th.lastRoll));
        } else if (g.kind.equals("Talnorio")) {           // roll = row index, score = value added to that row
            m.put("myLastRoll", nz(my.lastScore));
            m.put("myTotalPoints", 0L);                   // points are not reported by any request
            m.put("theirLastRoll", nz(th.lastScore));
            m.put("theirLastRollIndex", nz(th.lastRoll));
            m.put("theirTotalPoints", 0L);
        }
        return m;
    }

    /** The kind's game DTO (the app's gameDetails) rebuilt from the reported rounds. */
    private String details(Game g) throws IOException {
        Map<String, Object> d = new LinkedHashMap<>();
        User su = users.get(g.s.user), iu = users.get(g.i.user);
        Side[] sides = {g.s, g.i};
        String[] who = {"userStarted", "userInvited"};
        if (g.kind.equals("Yatzy") || g.kind.equals("Talnorio")) {
            d.putAll(map("userIDStarted", su.id, "userIDInvited", iu.id, "usernameStarted", su.name,
                    "usernameInvited", iu.name, "userStartedFacebook", su.facebookUser, "userInvitedFacebook", iu.facebookUser));
        }
        if (g.kind.equals("Yatzy")) {
            List<Map<String, Object>> state = new ArrayList<>();
            for (int k = 0; k < 13; k++) state.add(map("userStartedScore", null, "userInvitedScore", null));
            for (int s = 0; s < 2; s++) {
                int upper = 0, lower = 0, bonus = 0;
                for (int k = 0; k < sides[s].scores.size(); k++) {
                    Long cat = sides[s].rolls.get(k);
                    long sc = sides[s].scores.get(k);
                    if (cat == null || cat < 0 || cat > 12) continue;
                    state.get(cat.intValue()).put(who[s] + "Score", sc);
                    if (cat <= 5) {                       // same upper-bonus rule as GameStateRequest.updateYatzyGame
                        if (upper < 63 && upper + sc >= 63) bonus = 35;
                        upper += sc;
                    } else lower += sc;
                }
                d.put(who[s] + "UpperScoreTotal", upper);
                d.put(who[s] + "LowerScoreTotal", lower);
                d.put(who[s] + "UpperBonus", bonus);
            }
            d.put("gameState", state);
        } else if (g.kind.equals("Talnorio")) {
            for (int s = 0; s < 2; s++) {
                List<List<Long>> sheet = new ArrayList<>();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int k = 0; k < 7; k++) { sheet.add(new ArrayList<>()); rows.add(map("totalPoints", 0L, "totalScore", 0L)); }
                for (int k = 0; k < sides[s].scores.size(); k++) {
                    Long row = sides[s].rolls.get(k);
                    if (row == null || row < 0 || row > 6) continue;
                    sheet.get(row.intValue()).add(sides[s].scores.get(k));
                    rows.get(row.intValue()).put("totalScore", (Long) rows.get(row.intValue()).get("totalScore") + sides[s].scores.get(k));
                }
                d.put(who[s] + "ScoreSheet", sheet);
                d.put(who[s] + "TotalScores", rows);
                d.put(who[s] + "TotalScore", sides[s].total);
            }
        } else {                                          // Pig, Farkle, Threes, 1-4-24: one row per round
            d.put("userInvited", String.valueOf(g.i.user));
            d.put("userInvitedTotalScore", g.i.total);
            d.put("userStartedTotalScore", g.s.total);
            List<Map<String, Object>> rounds = new ArrayList<>();
            for (int k = 0; k < Math.max(g.s.scores.size(), g.i.scores.size()); k++) {
                Map<String, Object> row = map("round", (long) k + 1);
                for (int s = 0; s < 2; s++)
                    if (k < sides[s].scores.size()) row.put(who[s] + "Score", String.valueOf(sides[s].scores.get(k)));
                rounds.add(row);
            }
            d.put("rounds", rounds);
        }
        return JSON.writeValueAsString(d);
    }

    private Map<String, Object> gameListJson(Game g, User me) throws IOException {
        Side my = g.side(me.id), th = g.other(me.id);
        User them = users.get(th.user);
        boolean tal = g.kind.equals("Talnorio");
        boolean waiting = (g.status.equals("STARTED") || g.status.equals("ACTIVE")) && g.turn != me.id;
        return map("gameID", String.valueOf(g.id), "gameKind", g.kind, "status", view(g, me.id),
                "myTurn", myTurn(g, me.id), "roundCount", g.round, "createDate", iso(g.created),
                "lastPlayDate", iso(g.lastPlay), "bonusGame", g.bonus, "friends", g.friends,
                "chatCount", chatCount(g, me.id), "gameDetails", details(g),
                "myUserID", me.id, "myUsername", me.name, "myCountry", me.country, "myFacebookID", me.facebookID,
                "myFacebookUser", me.facebookUser, "myDeviceID", my.device, "myBonusRolls", 0L,
                "myTotalScore", my.total, "myTotalPoints", null, "myLastRoundScore", my.lastScore,
                "myRoll", my.lastRoll, "myRollDetail", my.detail,
                "theirUserID", them.id, "theirUsername", them.name, "theirCountry", them.country,
                "theirFacebookID", them.facebookID, "theirFacebookUser", them.facebookUser,
                "theirDeviceID", th.device, "theirBonusRolls", 0L, "theirDiceType", th.diceType,
                "theirTotalScore", th.total, "theirTotalPoints", null, "theirLastRoundScore", th.lastScore,
                "theirRoll", tal ? th.lastScore : th.lastRoll, "theirRollIndex", tal ? th.lastRoll : null,
                "theirRollDetail", th.detail, "theirRankingNumber", (double) ranking(them.id, null, 0),
                "theirLastChatDate", lastChat(g, me.id),
                // GameListActivity offers a nudge 8 h after this date while it is their turn: the time the
                // turn passed to them, or my last nudge
                "theirLastNudgeDate", waiting ? iso(Math.max(g.lastPlay, my.nudged)) : null);
    }

    private Object gameList(Req r) throws IOException {
        User me = r.me();
        List<Object> list = new ArrayList<>();
        for (Game g : games.values()) {
            if (g.side(me.id) == null) continue;
            if (g.status.equals("REJECTED") && !view(g, me.id).equals("REJECTED_REVIEW")) continue;
            list.add(gameListJson(g, me));
        }
        for (Tourn t : tourns.values()) for (Entry e : t.entries) {
            if (e.user != me.id || e.acked || e.rounds >= t.rounds) continue;
            boolean timeout = e.timedOut || over(t);
            long[] medals = medals(t);
            list.add(map("gameID", String.valueOf(e.id), "gameKind", t.kind, "status", timeout ? "TIMEOUT" : "ACTIVE",
                    "myTurn", true, "roundCount", e.rounds, "createDate", iso(e.created), "lastPlayDate", iso(e.lastPlay),
                    "bonusGame", t.bonus, "tournamentID", t.id, "tournamentName", t.name, "tournamentRoundCount", t.rounds,
                    "myUserID", me.id, "myUsername", me.name, "myCountry", me.country, "myDeviceID", e.device,
                    "myTotalScore", e.total, "myTotalPoints", null, "theirLastChatDate", EPOCH,
                    "theirTotalPoints", medals[0], "theirTotalScore", medals[1], "theirLastRoundScore", medals[2]));
        }
        Map<String, Object> totals = stats(me.id, null);
        long referrals = users.values().stream().filter(u -> u.referralCode == me.id).count();
        boolean unlimited = me.unlimitedUntil > now();
        Map<String, Object> out = map("userGames", list, "events", new ArrayList<>(me.events),
                "bonusRolls", me.gold, "country", me.country, "gamesWon", String.valueOf(totals.get("wins")),
                "gamesLost", String.valueOf(totals.get("loses")), "rankingNumber", String.valueOf(totals.get("rankingNumber")),
                "newLevel", me.newLevel, "referralCount", referrals, "newReferral", referrals > me.referralsSeen,
                "tjGoldAdded", 0L, "unlimited", unlimited, "unlimitedGoldDate", unlimited ? iso(me.unlimitedUntil) : null,
                "version", me.version, "versionRated", me.ratedVersion, "droidVersionRated", me.ratedVersion,
                "shortMessage", null, "url", null);
        for (String f : ITEMS.values()) out.put(f, me.owned.contains(f));
        me.events.clear();                                // events and a new level are told once
        me.newLevel = 0;
        me.referralsSeen = (int) referrals;
        return out;
    }

    private Object computerResult(Req r) throws IOException {
        User me = r.me();
        String kind = kind(r.p[0]);
        JsonNode b = r.json();
        int outcome = flag(b, "tie") ? 0 : flag(b, "computerWinner") ? -1 : 1;
        addResult(me.id, 0, kind, false, num(b, "userScore", 0), num(b, "computerScore", 0), outcome);
        return null;
    }

    /** First waiter gets JSON null back; the next user of the same kind gets the waiter as opponent. */
    private Object queue(Req r, boolean bonus) {
        User me = r.me();
        List<Long> waiting = queues.computeIfAbsent(kind(r.p[0]) + (bonus ? "/bonus" : ""), k -> new ArrayList<>());
        if (waiting.contains(me.id)) throw new Fail(406);
        for (Long w : waiting) {
            User u = users.get(w);
            if (!blocked(me, u)) { waiting.remove(w); return userJson(u, false); }
        }
        waiting.add(me.id);
        return JSON_NULL;
    }

    // ------------------------------------------------------------------ tournaments

    private Object createTournament(Req r) throws IOException {
        JsonNode b = r.json();
        Tourn t = new Tourn();
        t.kind = kind(str(b, "gameKind"));
        t.name = str(b, "name");
        t.startDate = str(b, "startDate");
        t.finishDate = str(b, "finishDate");
        if (blank(t.name) || t.startDate == null || t.finishDate == null || day(t.finishDate) < day(t.startDate)) throw new Fail(400);
        t.id = nextTourn++;
        t.created = now();
        t.description = str(b, "description");
        t.language = str(b, "language");
        t.bonus = flag(b, "bonusGame");
        // TournamentListActivity: Talnorio and Yatzy always play 28 and 13 rounds
        t.rounds = t.kind.equals("Talnorio") ? 28 : t.kind.equals("Yatzy") ? 13 : num(b, "numberOfRounds", 0);
        if (t.rounds < 1) throw new Fail(400);
        t.entryFee = num(b, "entryFee", 0);
        t.duration = num(b, "duration", 0);
        t.winners = num(b, "numberOfWinners", 0);
        t.circle = num(b, "numberWinnersCircle", 0);
        t.honorable = num(b, "numberHonorableMention", 0);
        t.winnerPay = num(b, "winnerPayOut", 0);
        t.circlePay = num(b, "winnersCirclePayOut", 0);
        t.honorPay = num(b, "honorableMentionPayOut", 0);
        t.maxEntries = num(b, "maxEntries", 0);
        tourns.put(t.id, t);
        Map<String, Object> out = tournamentJson(t, null);
        return new Reply(201, JSON.writeValueAsString(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static long opens(Tourn t) { return day(t.startDate); }

    /** Closed at 07:00 UTC of the finish day, as TournamentListActivity counts down to it. */
    private static boolean over(Tourn t) { return now() >= day(t.finishDate) + 7 * 3_600_000L; }

    private static List<Entry> ranked(Tourn t) {
        List<Entry> list = new ArrayList<>(t.entries);
        list.sort((a, b) -> a.total != b.total ? -outcome(t.kind, a.total, b.total) : Long.compare(a.id, b.id));
        return list;
    }

    /** Gold = place 1, silver = places 2..numberWinnersCircle+1, bronze = up to numberOfWinners (TournamentLeaderboardActivity). */
    private static String medal(Tourn t, long place) {
        if (place == 1) return "gold";
        if (place <= t.circle + 1) return "silver";
        return place <= t.winners ? "bronze" : null;
    }

    /** currentWinningScore, minWinnersCircleScore, minHonorableMentionScore. */
    private static long[] medals(Tourn t) {
        List<Entry> r = ranked(t);
        long[] m = new long[3];
        if (r.isEmpty()) return m;
        m[0] = r.get(0).total;
        if (r.size() > 1 && t.circle > 0) m[1] = r.get((int) Math.min(t.circle + 1, r.size()) - 1).total;
        if (r.size() > t.circle + 1 && t.winners > t.circle + 1) m[2] = r.get((int) Math.min(t.winners, r.size()) - 1).total;
        return m;
    }

    private static long place(Tourn t, Entry e) { return ranked(t).indexOf(e) + 1; }

    /** Pays the places of a closed tournament once and tells the medal winners in their game list. */
    private void settleTournaments() {
        for (Tourn t : tourns.values()) {
            if (t.settled || !over(t)) continue;
            t.settled = true;
            List<Entry> r = ranked(t);
            for (int k = 0; k < r.size(); k++) {
                Entry e = r.get(k);
                String medal = medal(t, k + 1);
                if (medal == null) continue;
                e.goldWon = medal.equals("gold") ? t.winnerPay : medal.equals("silver") ? t.circlePay : t.honorPay;
                User u = users.get(e.user);
                u.gold += e.goldWon;
                u.events.add(map("type", "tournwin", "value", e.total + "," + e.rounds + "," + t.kind + "," + medal));
            }
        }
    }

    private Map<String, Object> tournamentJson(Tourn t, User me) {
        long[] m = medals(t);
        long mine = me == null ? 0 : t.entries.stream().filter(e -> e.user == me.id).count();
        return map("tournamentID", t.id, "name", t.name, "description", t.description, "gameKind", t.kind,
                "bonusGame", t.bonus, "createDate", iso(t.created), "startDate", t.startDate, "finishDate", t.finishDate,
                "isTournamentOver", over(t), "entryFee", t.entryFee, "duration", t.duration,
                "numberOfWinners", t.winners, "numberOfRounds", t.rounds, "numberWinnersCircle", t.circle,
                "numberHonorableMention", t.honorable, "currentWinningScore", m[0], "minWinnersCircleScore", m[1],
                "minHonorableMentionScore", m[2], "winnerPayOut", t.winnerPay, "winnersCirclePayOut", t.circlePay,
                "honorableMentionPayOut", t.honorPay, "numEntries", (long) t.entries.size(),
                "maxEntries", t.maxEntries, "myNumEntries", mine, "language", t.language);
    }

    private Object tournamentList(Req r, String type) {
        User me = r.me();
        List<Object> out = new ArrayList<>();
        for (Tourn t : tourns.values()) {
            boolean show;
            switch (type) {
                case "active": show = now() >= opens(t) && !over(t); break;
                case "future": show = now() < opens(t); break;
                case "lastweeks": show = over(t); break;
                case "mine": show = t.entries.stream().anyMatch(e -> e.user == me.id); break;
                default: throw new Fail(404);
            }
            if (show) out.add(tournamentJson(t, me));
        }
        return out;
    }

    private Tourn tourn(Req r, int at) {
        Tourn t = tourns.get(r.id(at));
        if (t == null) throw new Fail(404);
        return t;
    }

    private Map<String, Object> playJson(Tourn t, Entry e) {
        long[] m = medals(t);
        boolean done = e.rounds >= t.rounds;
        return map("gameID", e.id, "status", done ? "FINISHED" : "ACTIVE", "over", done, "place", place(t, e),
                "round", e.rounds, "totalScore", e.total, "totalPoints", 0L,
                "currentGoldMedalist", m[0], "currentSilverMedalist", m[1], "currentBronzeMedalist", m[2]);
    }

    private Object enterTournament(Req r) throws IOException {
        User me = r.me();
        Tourn t = tourn(r, 0);
        if (!t.kind.equalsIgnoreCase(r.p[1])) throw new Fail(400);
        if (now() < opens(t) || over(t)) throw new Fail(403);
        if (t.maxEntries > 0 && t.entries.stream().filter(e -> e.user == me.id).count() >= t.maxEntries) throw new Fail(406);
        if (me.gold < t.entryFee) throw new Fail(403);
        JsonNode b = r.json();
        me.gold -= t.entryFee;
        gold(me, b);
        Entry e = new Entry();
        e.id = nextGame++;
        e.user = me.id;
        e.total = num(b, "score", 0);                  // DiceGameStartDTO.score: the total after round 1
        e.rounds = 1;
        e.device = str(b, "deviceID");
        e.created = e.lastPlay = now();
        t.entries.add(e);
        return playJson(t, e);
    }

    private Entry entry(Req r, Tourn t, User me) {
        long id = r.id(1);
        for (Entry e : t.entries) if (e.id == id && e.user == me.id) return e;
        throw new Fail(400);
    }

    private Object playTournament(Req r) throws IOException {
        User me = r.me();
        Tourn t = tourn(r, 0);
        Entry e = entry(r, t, me);
        JsonNode b = r.json();
        Long round = num(b, "round");
        if (e.rounds >= t.rounds || e.timedOut || over(t) || (round != null && round <= e.rounds)) throw new Fail(403);
        e.total += num(b, "score", 0);
        e.rounds++;
        e.lastPlay = now();
        gold(me, b);
        return playJson(t, e);
    }

    private Object timeoutTournament(Req r) {
        User me = r.me();
        Entry e = entry(r, tourn(r, 0), me);
        e.timedOut = true;
        e.acked = true;
        return null;
    }

    private Map<String, Object> entryJson(Tourn t, Entry e) {
        User u = users.get(e.user);
        return map("country", u.country, "goldWon", e.goldWon, "place", place(t, e), "totalPoints", 0L,
                "totalScore", e.total, "userID", u.id, "username", u.name);
    }

    private static int cursor(Req r) {
        try { return Math.max(0, Integer.parseInt(r.query.getOrDefault("cursor", "0"))); }
        catch (NumberFormatException e) { throw new Fail(400); }
    }

    private Object tournamentLeaders(Req r) {
        r.me();
        Tourn t = tourn(r, 0);
        List<Entry> all = ranked(t);
        int from = Math.min(cursor(r), all.size()), to = Math.min(from + PAGE, all.size());
        List<Object> page = new ArrayList<>();
        for (Entry e : all.subList(from, to)) page.add(entryJson(t, e));
        return map("cursor", String.valueOf(to), "tournamentEntries", page);
    }

    private Object myEntries(Req r) {
        User me = r.me();
        Tourn t = tourn(r, 0);
        List<Object> out = new ArrayList<>();
        for (Entry e : ranked(t)) if (e.user == me.id) out.add(entryJson(t, e));
        return out;
    }

    // ------------------------------------------------------------------ statistics, high scores, leaders

    /** Ranking points (no request reports them; this stand-in counts 100 per win and 50 per tie). */
    private long ranking(long user, String kind, long since) {
        long points = 0;
        for (Result res : results)
            if (res.user == user && res.time >= since && (kind == null || res.kind.equals(kind)))
                points += res.outcome > 0 ? 100 : res.outcome == 0 ? 50 : 0;
        return points;
    }

    /** The app's level formula (DiceUtils.computeLevel) over the global ranking points. */
    private int level(long user) {
        return Math.max(1, (int) (0.05 * Math.sqrt(ranking(user, null, 0))));
    }

    private Map<String, Object> stats(long user, String kind) {
        long wins = 0, loses = 0, ties = 0;
        Long best = null;
        Map<Long, Map<String, Object>> versus = new LinkedHashMap<>();
        for (Result res : results) {
            if (res.user != user || (kind != null && !res.kind.equals(kind))) continue;
            if (res.outcome > 0) wins++; else if (res.outcome < 0) loses++; else ties++;
            if (kind != null && (best == null || outcome(kind, res.score, best) > 0)) best = res.score;
            User o = users.get(res.opp);
            if (o == null) continue;                      // games against the computer carry no opponent id
            Map<String, Object> v = versus.computeIfAbsent(o.id, id -> map("userID", id, "username", o.name,
                    "country", o.country, "facebookName", o.facebookUser, "surrender", null,
                    "wins", 0L, "loses", 0L, "ties", 0L));
            String key = res.outcome > 0 ? "wins" : res.outcome < 0 ? "loses" : "ties";
            v.put(key, (Long) v.get(key) + 1);
            v.put("gameKind", res.kind);
            v.put("yourLastPlayScore", res.score);
            v.put("theirLastPlayScore", res.oppScore);
            v.put("lastPlayDate", iso(res.time));
        }
        return map("gameKind", kind == null ? "GLOBAL" : kind, "wins", wins, "loses", loses, "ties", ties,
                "surrenders", 0L, "highScore", nz(best), "highPoints", 0L, "username", users.get(user).name,
                "rankingNumber", (double) ranking(user, kind, 0), "versusStatsDTO", versus);
    }

    private Object profileStats(Req r) {
        r.me();
        User u = user(r.id(0));
        Map<String, Object> all = new LinkedHashMap<>();
        for (String[] k : STATS_KEYS) all.put(k[0], stats(u.id, k[1]));
        long last = results.stream().filter(x -> x.user == u.id).mapToLong(x -> x.time).max().orElse(0);
        double version = 0;
        try { version = u.version == null ? 0 : Double.parseDouble(u.version); } catch (NumberFormatException ignored) { }
        return map("userID", u.id, "username", u.name, "country", u.country, "createDate", iso(u.created),
                "lastPlayedDate", last == 0 ? null : iso(last), "version", version, "statsDTO", all);
    }

    /** A board's game name: a kind, optionally followed by "bonus" (Talnorio's bonus board is "balutbonus"). */
    private static Object[] board(String game) {
        String g = game.toLowerCase(Locale.ROOT);
        boolean bonus = g.endsWith("bonus");
        if (bonus) g = g.substring(0, g.length() - 5);
        if (g.equals("balut")) g = "talnorio";
        try { return new Object[]{kind(g), bonus}; } catch (Fail f) { throw new Fail(404); }
    }

    private Object highScores(Req r, boolean monthly) {
        r.me();
        Object[] b = board(r.p[0]);
        String kind = (String) b[0];
        long since = monthly ? monthStart() : 0;
        List<Result> list = new ArrayList<>();
        for (Result res : results) if (res.kind.equals(kind) && res.bonus == (Boolean) b[1] && res.time >= since) list.add(res);
        list.sort((x, y) -> x.score != y.score ? -outcome(kind, x.score, y.score) : Long.compare(x.time, y.time));
        List<Object> out = new ArrayList<>();
        for (Result res : list.subList(0, Math.min(PAGE, list.size()))) {
            User u = users.get(res.user);
            out.add(map("country", u.country, "finishedDate", iso(res.time), "score", res.score, "userID", u.id, "username", u.name));
        }
        return out;
    }

    private Object leaders(Req r, boolean monthly) {
        r.me();
        String kind = r.p[0].equalsIgnoreCase("global") ? null : (String) board(r.p[0])[0];
        long since = monthly ? monthStart() : 0;
        Set<Long> played = new HashSet<>();
        for (Result res : results) if (res.time >= since && (kind == null || res.kind.equals(kind))) played.add(res.user);
        List<Object[]> rows = new ArrayList<>();
        for (Long u : played) rows.add(new Object[]{users.get(u), ranking(u, kind, since)});
        rows.sort((x, y) -> x[1].equals(y[1]) ? Long.compare(((User) x[0]).id, ((User) y[0]).id) : Long.compare((Long) y[1], (Long) x[1]));
        int size;
        try { size = Integer.parseInt(r.query.getOrDefault("pageSize", String.valueOf(PAGE))); } catch (NumberFormatException e) { throw new Fail(400); }
        int from = Math.min(cursor(r), rows.size()), to = Math.min(from + Math.max(1, size), rows.size());
        List<Object> page = new ArrayList<>();
        for (Object[] row : rows.subList(from, to)) {
            User u = (User) row[0];
            page.add(map("change", 0L, "country", u.country, "facebookName", u.facebookUser,
                    "rankingNumber", (double) (Long) row[1], "userID", u.id, "username", u.name));
        }
        return map("cursor", String.valueOf(to), "leaders", page);
    }
}
