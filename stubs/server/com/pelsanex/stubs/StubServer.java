// Stand-in for the app's game-and-price server, apps web service and photo host, for tests and local runs; not the real service.
package com.pelsanex.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server for everything the app calls, all under one base URL:
 * EZAuth under /api/v2|v4/..., the price/shop APIs under /api/..., the apps service at
 * /apps/appsList.php, placeholder PNGs at /photos/{ean}.png and /img/{name}.png, small HTML pages at /page/{name}.
 * Answers are computed from data.json; players, scores, push options and gift-card states live in memory.
 */
public final class StubServer {
    /** Exact body EZAuthClient compares against to resync its clock and retry. */
    static final String TIMESTAMP_ERROR = "{\"error\":\"Timestamp non synchronis\u00e9\"}";
    /** How far a request's x-zee_timestamp (milliseconds) may be from the server's clock. */
    static final long MAX_CLOCK_SKEW_MS = 5 * 60_000;
    static final String[] GAME_FLAGS = {"bGameV2Enabled", "bGameV4Enabled", "bQcmEnabled"};

    static final ObjectMapper M = new ObjectMapper();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    private final JsonNode data;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Player> tokens = new HashMap<>();
    private final Map<String, List<String>> registrations = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, byte[]> pngs = new HashMap<>();
    private int nextId = 1;

    private StubServer(int port) throws IOException {
        data = M.readTree(loadData());
        reset();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        // Started from a daemon thread so the dispatcher is a daemon too: a test that forgets stop() still exits.
        Thread t = new Thread(http::start);
        t.setDaemon(true); t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    /** "METHOD path" of every request served, oldest first. */
    public List<String> requests() { synchronized (log) { return new ArrayList<>(log); } }
    public synchronized Map<String, List<String>> registrations() { return new HashMap<>(registrations); }

    /** Back to the seed players and gift cards of data.json; no sessions. */
    public synchronized void reset() {
        players.clear(); tokens.clear(); registrations.clear(); log.clear();
        for (JsonNode s : data.get("players")) {
            Player p = new Player("P" + (nextId++));
            p.email = txt(s, "sEmail"); p.password = txt(s, "sPassword"); p.facebookId = txt(s, "sFacebookId");
            p.update(s);
            p.points = p.current = s.path("points").asInt();
            p.scans = s.path("scans").asInt(); p.sup = p.scans / 4; p.inf = p.scans / 2; p.eq = p.scans - p.sup - p.inf;
            p.day = LocalDate.now(ZoneOffset.UTC); p.today = s.path("scansToday").asInt();
            p.tickets = p.available = s.path("tickets").asInt();
            if (s.path("cards").asBoolean()) p.cards = newCards();
            players.put(p.id, p);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on http://localhost:" + s.port() + "  (EZAuth base, task hosts and photos; apps at /apps)");
        Thread.currentThread().join();
    }

    private static byte[] loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/data.json")) {
            if (in != null) return in.readAllBytes();
        }
        for (String f : new String[]{System.getProperty("stubserver.data", ""), "stubs/server/data.json", "data.json"})
            if (!f.isEmpty() && Files.isRegularFile(Path.of(f))) return Files.readAllBytes(Path.of(f));
        throw new IOException("data.json not found (classpath root, ./stubs/server/ or -Dstubserver.data)");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Res {
        final int status; final byte[] body; final String type;
        Res(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
    }
    static Res json(int status, Object o) {
        try { return new Res(status, M.writeValueAsBytes(o), "application/json; charset=utf-8"); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }
    static Res ok(Object o) { return json(200, o); }
    static Res error(int status, String msg) { return json(status, M.createObjectNode().put("error", msg)); }
    static final Res NOT_FOUND = new Res(404, null, null), NO_CONTENT = new Res(204, null, null);

    /** One request as the handlers see it. */
    final class Req {
        final String method; final String[] seg; final Map<String, String> query = new HashMap<>();
        final JsonNode body; final HttpExchange ex; final String base;
        Req(HttpExchange ex) throws IOException {
            this.ex = ex; method = ex.getRequestMethod();
            seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty())
                    .map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonNode b;
            try { b = raw.isEmpty() ? M.createObjectNode() : M.readTree(raw); } catch (IOException e) { b = M.createObjectNode(); }
            body = b;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        }
        String seg(int i) { return i < seg.length ? seg[i] : null; }
        String b(String k) { return txt(body, k); }
        String header(String k) { return ex.getRequestHeaders().getFirst(k); }
        /** The player of the session headers (x-zee_playerid + x-zee_authtoken), or null. */
        Player player() {
            Player p = tokens.get(header("x-zee_authtoken"));
            return p != null && p.id.equals(header("x-zee_playerid")) ? p : null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Res r;
        try {
            Req q = new Req(ex);
            String path = ex.getRequestURI().getPath();
            log.add(q.method + " " + path);
            String ts = q.header("x-zee_timestamp");
            if (ts != null && (!ts.matches("\\d{1,18}") || Math.abs(Long.parseLong(ts) - System.currentTimeMillis()) > MAX_CLOCK_SKEW_MS))
                r = new Res(403, TIMESTAMP_ERROR.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            else synchronized (this) { r = route(q); }
        } catch (Exception e) {
            e.printStackTrace();
            r = error(500, String.valueOf(e));
        }
        if (r == null) r = NOT_FOUND;
        if (r.body == null) ex.sendResponseHeaders(r.status, -1);
        else {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
        }
        ex.close();
    }

    private Res route(Req q) throws IOException {
        String s0 = q.seg(0), s1 = q.seg(1);
        if (s0 == null) return NOT_FOUND;
        switch (s0) {
            case "photos": case "img": return png(String.join("/", q.seg));
            case "page": return new Res(200, ("<html><head><title>" + s1 + "</title></head><body><h1>" + s1 + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            case "apps": return "appsList.php".equals(s1) ? apps(q) : NOT_FOUND;
            case "api": break;
            default: return NOT_FOUND;
        }
        if ("v2".equals(s1) || "v4".equals(s1)) return ezauth(q, q.seg(2), q.seg(3));
        switch (s1 == null ? "" : s1) {
            case "v3": return "getShopList".equals(q.seg(2)) ? shopList() : NOT_FOUND;
            case "register": return register(q);
            case "predefinedLists": return predefinedLists(q, q.seg(2));
            case "homescreenWidgetsByLsa": return widgets(q, q.seg(2));
            case "comparableProducts": return catalogue(q, true);
            case "conceptProducts": return catalogue(q, false);
            case "biggestProductDifferences": return differences(q);
            case "getHighlightedSections": return highlightedSections(q);
            default: return NOT_FOUND;
        }
    }

    // ---------------------------------------------------------------- EZAuth

    private Res ezauth(Req q, String area, String op) {
        if (area == null || op == null) return NOT_FOUND;
        switch (area + "/" + op) {
            // In microseconds: the client keeps the last three digits and takes a thousandth as its millisecond clock.
            case "system/auth_systemTime": { Instant n = Instant.now(); return ok(M.createObjectNode().put("timestamp", n.getEpochSecond() * 1_000_000 + n.getNano() / 1000)); }
            case "game/enabled": return gameEnabled(q.query.get("sAppCode"), norm(q.query.get("nShopId")));
            case "player/create": return create(q);
            case "player/login": return login(q);
            case "player/track": return ok(M.createObjectNode());
            case "player/passwordLost":
                return findByEmail(q.b("sEmail")) != null ? ok(M.createObjectNode()) : error(404, "Adresse e-mail inconnue");
            case "scan/scanProductForShops": return scan(q);
            case "stats/winners": return winners();
            case "stats/top100": return top100(q.player());
            case "draws/next": return ok(draw(0));
            case "draws/list": { ObjectNode o = M.createObjectNode(); ArrayNode a = o.putArray("draws"); for (int i = 0; i < 3; i++) a.add(draw(i)); return ok(o); }
        }
        Player p = q.player();
        if (p == null) return error(401, "Session invalide");
        switch (area + "/" + op) {
            case "player/logout": tokens.values().removeIf(t -> t == p); return ok(M.createObjectNode());
            case "player/infos": return ok(loginCmd(p));
            case "player/update": return update(q, p);
            case "player/newTicketCompleted": {
                int d = q.body.path("nGameDuration").asInt();
                int pts = data.at("/game/ticketPoints").asInt();
                p.tickets++; p.available++; p.points += pts; p.current += pts;
                if (d > 0 && (p.best == 0 || d < p.best)) p.best = d;
                return ok(M.createObjectNode().put("playerRank", rank(p, false)).put("totalPlayersCount", players.size()).put("nTickets", p.tickets));
            }
            case "player/betTickets": {
                int n = q.body.path("nTicketsBet").asInt();
                if (n <= 0 || n > p.available) return error(400, "Pas assez de tickets");
                p.available -= n; p.ticketsBet += n;
                return ok(M.createObjectNode());
            }
            case "scan/alert": return alert(q, p);
            case "scan/share": return share(q, p);
            case "card/list": {
                if (p.cards.isEmpty()) return NO_CONTENT;
                ObjectNode o = M.createObjectNode();
                ArrayNode a = o.putArray("giftCards");
                for (ObjectNode c : p.cards) a.add(c.deepCopy().put("sPassbookUrl", q.base + c.path("sPassbookUrl").asText()));
                return ok(o);
            }
            case "card/setAsUsed":
                for (ObjectNode c : p.cards) if (c.path("sGencod").asText().equals(q.b("sGencod"))) {
                    String st = q.b("sStatus");
                    if (!"U".equals(st) && !"A".equals(st)) return error(400, "Statut inconnu");
                    c.put("sStatus", st);
                    return ok(M.createObjectNode());
                }
                return error(404, "Carte inconnue");
        }
        return NOT_FOUND;
    }

    /** The shop's flags in data.json; before a shop is chosen (no id), a flag is on where some shop has it on. */
    private Res gameEnabled(String app, String id) {
        if (app == null) return error(400, "sAppCode manquant");
        boolean anyShop = id == null || id.isEmpty();
        JsonNode shop = anyShop ? null : shopOf(id);
        if (!anyShop && shop == null) return error(404, "Magasin inconnu");
        ObjectNode o = M.createObjectNode();
        for (String f : GAME_FLAGS) {
            boolean on = false;
            for (JsonNode s : data.get("shops")) on |= (anyShop || s == shop) && s.path(f).asBoolean();
            o.put(f, on);
        }
        return ok(o);
    }

    private Res create(Req q) {
        String email = q.b("sEmail"), fb = q.b("sFacebookId");
        if (email == null && fb == null) return error(400, "Adresse e-mail manquante");
        if (email != null && findByEmail(email) != null) return error(409, "Cette adresse e-mail est déjà utilisée");
        if (fb != null && findByFacebook(fb) != null) return error(409, "Ce compte Facebook est déjà utilisé");
        if (fb == null && (q.b("sPassword") == null || q.b("sPassword").length() < 4)) return error(400, "Mot de passe trop court");
        Player p = newPlayer();
        p.email = email; p.facebookId = fb; p.password = q.b("sPassword");
        p.update(q.body);
        return ok(session(p));
    }

    private Player newPlayer() {
        Player p = new Player("P" + (nextId++));
        p.cards = newCards();
        players.put(p.id, p);
        return p;
    }

    /** By Facebook id, by e-mail and password, or, with no e-mail, as the device's own player (kept by its UDID). */
    private Res login(Req q) {
        String fb = q.b("sFacebookId"), email = q.b("sEmail"), udid = q.b("sUDID");
        Player p = fb != null ? findByFacebook(fb) : findByEmail(email);
        if (p == null && fb != null) return error(401, "Aucun joueur pour ce compte Facebook");
        if (fb == null && (email == null || email.isEmpty())) {
            if (udid == null || udid.isEmpty()) return error(400, "sUDID manquant");
            for (Player o : players.values()) if (udid.equals(o.udid)) p = o;
            if (p == null) (p = newPlayer()).udid = udid;
        } else if (p == null || (fb == null && !Objects.equals(p.password, q.b("sPassword"))))
            return error(401, "Adresse e-mail ou mot de passe incorrect");
        if (q.b("sLeclercId") != null) p.setShop(q.b("sLeclercId"));
        return ok(session(p));
    }

    private Res update(Req q, Player p) {
        if (q.body.has("pushD")) {
            for (String k : p.push.keySet()) if (q.body.has("push" + k)) p.push.put(k, "1".equals(q.b("push" + k)));
        } else {
            String email = q.b("sEmail");
            if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(String.valueOf(p.email))) {
                if (findByEmail(email) != null) return error(409, "Cette adresse e-mail est déjà utilisée");
                p.email = email;
            }
            String pw = q.b("sPassword");
            if (pw != null && !pw.isEmpty()) p.password = pw;
            p.update(q.body);
        }
        return ok(loginCmd(p));
    }

    private ObjectNode session(Player p) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, p);
        return loginCmd(p).put("sAuthToken", t);
    }

    private ObjectNode loginCmd(Player p) {
        ObjectNode o = M.createObjectNode().put("sPlayerId", p.id);
        for (Map.Entry<String, Player> e : tokens.entrySet()) if (e.getValue() == p) o.put("sAuthToken", e.getKey());
        o.set("oPlayer", p.json());
        return o;
    }

    private Player findByEmail(String e) {
        for (Player p : players.values()) if (e != null && e.equalsIgnoreCase(p.email)) return p;
        return null;
    }
    private Player findByFacebook(String f) {
        for (Player p : players.values()) if (f != null && f.equals(p.facebookId)) return p;
        return null;
    }

    /** 1-based place by points (ties by nickname), among everyone or the player's region. */
    private int rank(Player p, boolean region) {
        int i = 1;
        for (Player o : ranking(region ? p.region : null)) { if (o == p) return i; i++; }
        return 0;
    }
    private List<Player> ranking(String region) {
        List<Player> l = new ArrayList<>();
        for (Player p : players.values()) if (region == null || region.equals(p.region)) l.add(p);
        l.sort(Comparator.comparingInt((Player p) -> -p.points).thenComparing(p -> String.valueOf(p.nickname)));
        return l;
    }

    private Res top100(Player me) {
        ObjectNode o = M.createObjectNode();
        o.set("aNational", rankingJson(null, me));
        o.set("aRegion", me != null ? rankingJson(me.region, me) : rankingJson("\u0000", null));
        o.put("nCumulatedPoints", me != null ? me.points : 0);
        return ok(o);
    }
    private ObjectNode rankingJson(String region, Player me) {
        ObjectNode r = M.createObjectNode();
        ArrayNode a = r.putArray("ranking");
        int i = 0;
        for (Player p : ranking(region)) {
            if (++i > 100) break;
            a.addObject().put("sDispName", p.nickname).put("nPoints", p.points).put("nScans", p.scans).put("nRank", i);
        }
        if (me != null) r.put("nRank", rank(me, region != null));
        return r;
    }

    // Draws happen every Monday 12:00 UTC; the open draw collects until then.
    private static ZonedDateTime drawDate(int weeksAhead) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime d = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)).withHour(12).withMinute(0).withSecond(0).withNano(0);
        if (!d.isAfter(now)) d = d.plusWeeks(1);
        return d.plusWeeks(weeksAhead);
    }
    private ObjectNode draw(int i) {
        ZonedDateTime d = drawDate(i);
        return M.createObjectNode().put("sLabel", data.at("/draws/label").asText()).put("sStatus", i == 0 ? "open" : "planned")
                .put("dDate", d.toInstant().toEpochMilli()).put("dStartDate", d.minusWeeks(1).toInstant().toEpochMilli())
                .put("dEndDate", d.minusSeconds(1).toInstant().toEpochMilli());
    }
    private Res winners() {
        JsonNode last = null;
        for (JsonNode r : data.at("/draws/results")) if (last == null || r.path("weeksAgo").asInt() < last.path("weeksAgo").asInt()) last = r;
        if (last == null) return NO_CONTENT;
        ObjectNode o = M.createObjectNode().put("dDate", drawDate(-last.path("weeksAgo").asInt()).toInstant().toEpochMilli());
        o.set("list", last.get("winners"));
        return ok(o);
    }

    private List<ObjectNode> newCards() {
        List<ObjectNode> l = new ArrayList<>();
        for (JsonNode c : data.get("giftCards")) {
            ObjectNode n = ((ObjectNode) c).deepCopy();
            n.put("dValidityDate", System.currentTimeMillis() + n.remove("validDays").asLong() * 86_400_000L);
            n.put("sPassbookUrl", "/page/passbook-" + n.path("sShortCode").asText());
            l.add(n);
        }
        return l;
    }

    // ---------------------------------------------------------------- scan game

    /** shopIds is "0012-101_0012-001" (shop lsaId-act pairs, a concept named by its shop and act); the first priced one is the scan's shop. */
    private Res scan(Req q) {
        String ids = q.seg(5), ean = q.seg(6), mode = q.seg(7);
        JsonNode prod = product(ean);
        if (ids == null || mode == null || prod == null) return error(404, "Produit inconnu");
        List<String> shops = new ArrayList<>();
        for (String pair : ids.split("_")) shops.add(conceptOf(norm(pair.split("-")[0]), pair.substring(pair.indexOf('-') + 1)));
        String mag = shops.get(0);
        for (String s : shops) if (price(prod, s) != null) { mag = s; break; }
        JsonNode shop = shopOrConcept(mag);
        Integer own = price(prod, mag);
        JsonNode fam = family(prod.path("family").asText());
        // Each rival's price of the product itself, else of a product marked similar to it.
        ArrayNode same = M.createArrayNode(), similar = M.createArrayNode();
        int min = Integer.MAX_VALUE;
        for (JsonNode comp : competitorsOf(mag)) {
            String cs = comp.path("callsign").asText();
            JsonNode cp = prod.path("comp").get(cs);
            ArrayNode to = cp != null ? same : similar;
            if (cp != null) min = Math.min(min, cp.asInt());
            else for (JsonNode o : data.get("products")) if (cp == null && ean.equals(o.path("similarTo").asText())) cp = o.path("comp").get(cs);
            if (cp != null) to.addObject().put("callsign", cs).put("name", comp.path("name").asText())
                    .put("price", cp.asText()).put("datePrice", comp.path("pricesDate").asText()).put("source", comp.path("source").asText())
                    .put("surface", comp.path("surface").asInt());
        }
        // 2: priced here; 5: only similar products at the rivals; 0: not priced here; 4: nor at any rival.
        int kase = own == null ? (same.isEmpty() ? 4 : 0) : same.isEmpty() && !similar.isEmpty() ? 5 : 2;
        ObjectNode c = M.createObjectNode().put("case", kase);
        ObjectNode d = c.putObject("product").put("label", prod.path("label").asText()).put("codelec", "C" + ean.substring(7))
                .put("univers", section(fam.path("sectionCode").asText()).path("sectionLabel").asText())
                .put("fam", fam.path("familyCode").asText()).put("ray", fam.path("sectionCode").asText())
                .put("famComp", fam.path("familyCode").asText()).put("act", shop == null ? "" : shop.path("act").asText())
                .put("mag", parentOf(mag)).put("typeprod", prod.path("typeprod").asText());
        if (prod.has("page")) d.put("url", q.base + "/page/" + prod.path("page").asText());
        ArrayNode products = c.putArray("products");
        for (String s : shops) {
            Integer pr = price(prod, s);
            if (pr != null) products.addObject().put("label", prod.path("label").asText()).put("codelec", "C" + ean.substring(7))
                    .put("univers", d.path("univers").asText()).put("price", String.valueOf(pr)).put("date", shopOf(s).path("pricesDate").asText()).put("ean", ean);
        }
        c.set("concurrents", kase == 5 ? similar : same);
        Player p = q.player();
        JsonNode rules = data.get("game");
        if (p != null && "scan".equals(mode) && own != null) {
            String res = min == Integer.MAX_VALUE || own == min ? "eq" : own < min ? "inf" : "sup";
            // Past the day's scan limit a scan wins nothing (case 7), as a scan already made does.
            boolean dup = p.scanned.containsKey(ean), full = p.scansToday() >= rules.path("scansPerDay").asInt();
            if (full) c.put("case", 7);
            // The shop's truth-scan product (home's truth-scan card) wins more.
            JsonNode[] truth = largestGap(mag);
            boolean verite = truth != null && truth[0] == prod;
            int pts = dup || full ? 0 : rules.path(verite ? "truthScanPoints" : "scanPoints").asInt();
            Scan sc = dup ? p.scanned.get(ean) : new Scan("S" + (nextId++), ean, "sup".equals(res));
            p.scanned.put(ean, sc);
            if (!dup && !full) {
                p.scans++; p.today++; p.points += pts; p.current += pts;
                if (res.equals("inf")) p.inf++; else if (res.equals("eq")) p.eq++; else p.sup++;
            }
            String txt = "J'ai comparé " + prod.path("label").asText() + " : " + String.format(Locale.FRANCE, "%.2f €", own / 100f);
            ObjectNode g = c.putObject("game").put("nPoints", pts).put("bDuplicate", dup).put("bPreviouslyShared", sc.shared)
                    .put("sScanId", sc.id).put("sRes", res).put("sharePoints", rules.path("sharePoints").asInt()).put("alertPoints", rules.path("alertPoints").asInt())
                    .put("isCandidateForScanAlert", sc.candidate && !sc.alerted).put("bVerite", verite).put("bVeriteDuplicate", verite && dup)
                    .put("sFacebook", txt).put("sFacebookTwiter", txt);
            g.set("oScore", score(p));
        }
        return ok(c);
    }

    private Scan scanOf(Player p, String id) {
        for (Scan s : p.scanned.values()) if (s.id.equals(id)) return s;
        return null;
    }
    private Res alert(Req q, Player p) {
        Scan s = scanOf(p, q.b("sScanId"));
        ObjectNode o = M.createObjectNode().put("bNotFound", s == null).put("bAlreadyAlerted", s != null && s.alerted);
        int pts = s != null && !s.alerted && s.candidate ? data.at("/game/alertPoints").asInt() : 0;
        if (s != null) s.alerted = true;
        p.points += pts; p.current += pts;
        o.put("nPoints", pts).set("oScore", score(p));
        return ok(o);
    }
    private Res share(Req q, Player p) {
        Scan s = scanOf(p, q.b("sScanId"));
        if (s == null) return error(404, "Scan inconnu");
        boolean any = q.body.path("bTwitter").asBoolean() || q.body.path("bFacebook").asBoolean();
        int pts = !s.shared && any ? data.at("/game/sharePoints").asInt() : 0;
        ObjectNode o = M.createObjectNode().put("nPoints", pts).put("bPreviouslyShared", s.shared).put("bDuplicate", false).put("sScanId", s.id);
        s.shared |= any;
        p.points += pts; p.current += pts;
        o.set("oScore", score(p));
        return ok(o);
    }
    private ObjectNode score(Player p) {
        return M.createObjectNode().put("nScansCount", p.scans).put("nScansCountSup", p.sup).put("nScansCountEq", p.eq)
                .put("nScansCountInf", p.inf).put("nCumulatedPoints", p.points).put("nCurrentPoints", p.current)
                .put("nTicketsBet", p.ticketsBet).put("nRegRank", rank(p, true)).put("nNatRank", rank(p, false))
                .put("nAvailableTickets", p.available);
    }

    // ---------------------------------------------------------------- shops, catalogue, prices

    private Res shopList() {
        ArrayNode a = M.createArrayNode();
        for (JsonNode s : data.get("shops")) {
            ObjectNode o = ((ObjectNode) s).deepCopy();
            o.remove(List.of("region", "competitors", "pricesDate", "widgets"));
            o.remove(List.of(GAME_FLAGS));
            for (JsonNode c : o.withArray("conceptsList")) ((ObjectNode) c).put("shopId", o.path("lsaId").asLong());
            a.add(o);
        }
        return ok(a);
    }

    private Res register(Req q) {
        if (!"POST".equals(q.method) || q.b("udid") == null) return error(400, "udid manquant");
        List<String> ids = new ArrayList<>();
        for (JsonNode s : q.body.path("shopIds")) {
            if (shopOrConcept(norm(s.asText())) == null) return error(404, "Magasin inconnu: " + s.asText());
            ids.add(norm(s.asText()));
        }
        registrations.put(q.b("udid"), ids);
        return ok(M.createObjectNode());
    }

    private Res predefinedLists(Req q, String shopId) {
        String lsa = norm(shopId);
        if (shopOrConcept(lsa) == null) return NOT_FOUND;
        ArrayNode a = M.createArrayNode();
        for (JsonNode l : data.get("predefinedLists")) {
            ObjectNode o = a.addObject().put("name", l.path("name").asText()).put("description", l.path("description").asText())
                    .put("iconUrl", q.base + "/img/list-" + l.path("id").asText() + ".png");
            ArrayNode ps = o.putArray("products");
            for (JsonNode e : l.get("eans")) {
                JsonNode p = product(e.asText());
                Integer pr = p == null ? null : price(p, lsa);
                if (pr != null) ps.addObject().put("ean", e.asText()).put("label", p.path("label").asText()).put("price", pr);
            }
        }
        return ok(a);
    }

    /** Catalogue walk: {lsa}[/{compLsa}]/sections[/{sec}/families[/{fam}/products]] (competitor only for comparableProducts). */
    private Res catalogue(Req q, boolean comparable) {
        String lsa = norm(q.seg(2));
        if (shopOrConcept(lsa) == null) return NOT_FOUND;
        int i = 3;
        String callsign = null;
        if (comparable && q.seg(3) != null && !"sections".equals(q.seg(3))) {
            JsonNode comp = competitor(norm(q.seg(3)));
            if (comp == null) return NOT_FOUND;
            callsign = comp.path("callsign").asText();
            i = 4;
        }
        if (!"sections".equals(q.seg(i))) return NOT_FOUND;
        String sec = q.seg(i + 1), fam = q.seg(i + 3);
        if (sec != null && !"families".equals(q.seg(i + 2))) return NOT_FOUND;
        if (fam != null && !"products".equals(q.seg(i + 4))) return NOT_FOUND;
        List<JsonNode> prods = new ArrayList<>();
        for (JsonNode p : data.get("products"))
            if (price(p, lsa) != null && (callsign == null || p.path("comp").has(callsign))) prods.add(p);
        if (sec == null) return ok(sections(q, prods, s -> true));
        if (fam == null) return ok(families(q, prods, sec));
        ArrayNode a = M.createArrayNode();
        for (JsonNode p : prods) {
            JsonNode f = family(p.path("family").asText());
            if (!f.path("familyCode").asText().equals(fam) || !f.path("sectionCode").asText().equals(sec)) continue;
            ObjectNode o = a.addObject().put("label", p.path("label").asText()).put("ean", p.path("ean").asText());
            o.putObject("classification").put("familyCode", fam).put("sectionCode", sec).put("compFamilyCode", fam).put("compSectionCode", sec);
        }
        return ok(a);
    }

    private Res highlightedSections(Req q) {
        List<JsonNode> all = new ArrayList<>();
        data.get("products").forEach(all::add);
        return ok(sections(q, all, s -> s.path("highlighted").asBoolean()));
    }

    private ArrayNode sections(Req q, List<JsonNode> prods, java.util.function.Predicate<JsonNode> keep) {
        ArrayNode a = M.createArrayNode();
        for (JsonNode s : data.get("sections")) {
            String code = s.path("sectionCode").asText();
            long n = prods.stream().filter(p -> family(p.path("family").asText()).path("sectionCode").asText().equals(code)).count();
            if (n > 0 && keep.test(s)) a.addObject().put("sectionCode", code).put("sectionLabel", s.path("sectionLabel").asText())
                    .put("sectionImageUrl", q.base + "/img/section-" + code + ".png").put("productsCount", n);
        }
        return a;
    }

    private ArrayNode families(Req q, List<JsonNode> prods, String sec) {
        ArrayNode a = M.createArrayNode();
        for (JsonNode f : data.get("families")) {
            String code = f.path("familyCode").asText();
            long n = prods.stream().filter(p -> p.path("family").asText().equals(code)).count();
            if (n > 0 && f.path("sectionCode").asText().equals(sec)) a.addObject().put("familyCode", code)
                    .put("familyLabel", f.path("familyLabel").asText()).put("familyImageUrl", q.base + "/img/family-" + code + ".png").put("productsCount", n);
        }
        return a;
    }

    /** {lsa}/{compLsa}/{period}/{fam|ALL}/products, or .../{fam|ALL}/{udid}/products/{ean} for one product. */
    private Res differences(Req q) {
        String lsa = norm(q.seg(2)), fam = q.seg(5), period = q.seg(4);
        JsonNode comp = competitor(norm(q.seg(3)));
        if (shopOrConcept(lsa) == null || comp == null || fam == null || !data.get("periods").findValuesAsText("code").contains(period)) return NOT_FOUND;
        String cs = comp.path("callsign").asText();
        // The rival's prices count in the period they were surveyed in.
        JsonNode surveyed = periodOf(comp.path("pricesDate").asText());
        boolean inPeriod = surveyed != null && surveyed.path("code").asText().equals(period);
        boolean one = "products".equals(q.seg(7)) && q.seg(8) != null;
        if (!one && !("products".equals(q.seg(6)) && q.seg(7) == null)) return NOT_FOUND;
        List<ObjectNode> l = new ArrayList<>();
        for (JsonNode p : data.get("products")) {
            Integer own = price(p, lsa);
            JsonNode cp = p.path("comp").get(cs);
            if (own == null || cp == null || !inPeriod || (!"ALL".equals(fam) && !fam.equals(p.path("family").asText()))) continue;
            float gap = Math.round((cp.asInt() - own) * 1000f / own) / 10f;
            if (one && p.path("ean").asText().equals(q.seg(8)))
                return ok(M.createObjectNode().put("label", p.path("label").asText()).put("ean", p.path("ean").asText())
                        .put("lecPrice", (float) own).put("typeprod", p.path("typeprod").asText()).put("lecDate", shopOf(lsa).path("pricesDate").asText())
                        .put("concPrice", cp.floatValue()).put("concDate", comp.path("pricesDate").asText()).put("p", gap));
            if (gap > 0) l.add(M.createObjectNode().put("label", p.path("label").asText()).put("ean", p.path("ean").asText()).put("p", gap));
        }
        if (one) return NOT_FOUND;
        l.sort(Comparator.comparingDouble(o -> -o.path("p").asDouble()));
        return ok(M.createArrayNode().addAll(l));
    }

    // ---------------------------------------------------------------- home widgets

    /** How much dearer (in %) the rival is than the shop for that product. */
    private static float gap(JsonNode p, String lsa, JsonNode comp) {
        return (p.path("comp").get(comp.path("callsign").asText()).asInt() - price(p, lsa)) * 100f / price(p, lsa);
    }

    /** The product and rival of the shop's largest positive price gap, or null. */
    private JsonNode[] largestGap(String lsa) {
        JsonNode[] best = null;
        for (JsonNode p : data.get("products")) for (JsonNode c : competitorsOf(lsa))
            if (price(p, lsa) != null && p.path("comp").has(c.path("callsign").asText()) && gap(p, lsa, c) > (best == null ? 0 : gap(best[0], lsa, best[1])))
                best = new JsonNode[]{p, c};
        return best;
    }

    private Res widgets(Req q, String shopId) {
        String lsa = norm(shopId);
        if (shopOrConcept(lsa) == null) return NOT_FOUND;
        if (!shopOf(lsa).path("widgets").asBoolean(true)) return ok(M.createArrayNode());
        List<JsonNode> comps = competitorsOf(lsa);
        String shopDate = shopOf(lsa).path("pricesDate").asText();
        // The product with the largest gap against any competitor of the shop drives the duel and truth-scan cards.
        JsonNode[] largest = largestGap(lsa);
        JsonNode best = largest == null ? null : largest[0], bestComp = largest == null ? null : largest[1];
        float bestGap = best == null ? 0 : gap(best, lsa, bestComp);
        ArrayNode a = M.createArrayNode();
        for (JsonNode w : data.get("widgets")) {
            String type = w.path("type").asText();
            ObjectNode o = M.createObjectNode().put("type", type).put("displayDuration", w.path("displayDuration").asInt());
            if (w.has("legalNotes")) o.put("legalNotes", w.path("legalNotes").asText());
            ObjectNode c = M.createObjectNode();
            switch (type) {
                case "localShopComparison": {
                    if (comps.isEmpty()) continue;
                    c.put("leclercShopId", Long.parseLong(lsa)).put("legalNotes", w.path("legalNotes").asText());
                    ArrayNode cs = c.putArray("concurrents");
                    for (JsonNode comp : comps) {
                        long own = 0, other = 0; int n = 0;
                        for (JsonNode p : data.get("products")) {
                            Integer pr = price(p, lsa);
                            JsonNode cp = p.path("comp").get(comp.path("callsign").asText());
                            if (pr != null && cp != null) { own += pr; other += cp.asInt(); n++; }
                        }
                        JsonNode period = periodOf(comp.path("pricesDate").asText());
                        if (n == 0 || period == null) continue;
                        ObjectNode e = cs.addObject().put("callsign", comp.path("callsign").asText()).put("lsaId", comp.path("lsaId").asLong())
                                .put("periodCode", period.path("code").asText()).put("name", comp.path("name").asText()).put("productsCount", n)
                                .put("priceDifference", Math.round((other - own) * 1000f / own) / 10f)
                                .put("beginDate", period.path("begin").asText() + "T00:00:00.000Z").put("endDate", period.path("end").asText() + "T23:59:59.999Z")
                                .put("surface", comp.path("surface").asInt());
                        e.putArray("priceSources").add(comp.path("source").asText());
                    }
                    o.put("verifUrl", q.base + "/page/verification-" + lsa);
                    break;
                }
                case "localProductDualComparison":
                    if (best == null) continue;
                    c.put("ean", best.path("ean").asText()).put("productLabel", best.path("label").asText()).put("prodtype", best.path("typeprod").asText())
                            .put("leclercShopId", lsa).put("leclercDate", shopDate + "T00:00:00.000Z").put("leclercPrice", price(best, lsa))
                            .put("concCallsign", bestComp.path("callsign").asText()).put("concShopId", bestComp.path("lsaId").asText())
                            .put("concShopName", bestComp.path("name").asText()).put("concDate", bestComp.path("pricesDate").asText() + "T00:00:00.000Z")
                            .put("concPrice", best.path("comp").path(bestComp.path("callsign").asText()).asInt())
                            .put("concSource", bestComp.path("source").asText()).put("priceDiff", Math.round(bestGap * 10) / 10f)
                            .put("screenTitle", w.path("screenTitle").asText());
                    break;
                case "truthScan":
                    if (best == null) continue;
                    c.put("ean", best.path("ean").asText()).put("label", best.path("label").asText())
                            .put("prodtype", best.path("typeprod").asText()).put("callsign", bestComp.path("callsign").asText()).put("points", data.at("/game/truthScanPoints").asInt());
                    break;
                case "thematic":
                    for (String k : new String[]{"title", "subTitle", "description", "mentions", "sectionCode", "color"}) c.put(k, w.path(k).asText());
                    c.put("imgUrl", q.base + "/img/thematic-" + w.path("sectionCode").asText() + ".png");
                    break;
                case "image":
                    c.put("imgUrl", q.base + "/img/" + w.path("image").asText() + ".png")
                            .put("expiryDate", System.currentTimeMillis() + w.path("expiresInDays").asLong() * 86_400_000L);
                    break;
                case "webview":
                    c.put("url", q.base + "/page/" + w.path("page").asText());
                    break;
                default:
                    continue;
            }
            o.set("contentValues", c);
            a.add(o);
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- apps and images

    private Res apps(Req q) {
        String os = q.query.getOrDefault("os", "android");
        ObjectNode o = M.createObjectNode();
        ArrayNode a = o.putArray("apps");
        for (JsonNode app : data.get("apps")) {
            boolean forOs = false;
            for (JsonNode s : app.path("os")) forOs |= s.asText().equals(os);
            if (!forOs) continue;
            String id = app.path("id").asText();
            ObjectNode n = a.addObject().put("id", id);
            for (String k : new String[]{"title", "description", "version", "releaseNotes", "gradient"}) n.put(k, app.path(k).asText());
            n.put("icon", q.base + "/img/app-" + id + ".png");
            ArrayNode shots = n.putArray("screenShots");
            for (int i = 1; i <= app.path("shots").asInt(); i++) shots.add(q.base + "/img/shot-" + id + "-" + i + ".png");
        }
        return ok(o);
    }

    /** A 96x96 PNG in a colour derived from the path, so photos differ per product. */
    private Res png(String path) throws IOException {
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f) & 0xffffff;
        byte[] b = pngs.get(rgb);
        if (b == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(rgb)); g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE); g.fillRect(24, 24, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pngs.put(rgb, b = out.toByteArray());
        }
        return new Res(200, b, "image/png");
    }

    // ---------------------------------------------------------------- data helpers

    static String txt(JsonNode n, String k) { JsonNode v = n.get(k); return v == null || v.isNull() ? null : v.asText(); }
    /** "0012" and "12" name the same shop. */
    static String norm(String id) { return id != null && id.matches("\\d+") ? String.valueOf(Long.parseLong(id)) : id; }

    private JsonNode product(String ean) {
        for (JsonNode p : data.get("products")) if (p.path("ean").asText().equals(ean)) return p;
        return null;
    }
    private static Integer price(JsonNode p, String lsa) { JsonNode v = p.path("prices").get(lsa); return v == null ? null : v.asInt(); }
    private JsonNode family(String code) {
        for (JsonNode f : data.get("families")) if (f.path("familyCode").asText().equals(code)) return f;
        return M.createObjectNode();
    }
    private JsonNode section(String code) {
        for (JsonNode s : data.get("sections")) if (s.path("sectionCode").asText().equals(code)) return s;
        return M.createObjectNode();
    }
    private JsonNode competitor(String lsa) {
        for (JsonNode c : data.get("competitors")) if (c.path("lsaId").asText().equals(lsa)) return c;
        return null;
    }
    /** Own shop, or concept (returned with its parent shop's competitors reachable through competitorsOf). */
    private JsonNode shopOrConcept(String lsa) {
        JsonNode s = shopOf(lsa);
        if (s != null) for (JsonNode c : s.path("conceptsList")) if (c.path("lsaId").asText().equals(lsa)) return c;
        return s;
    }
    /** The shop of that lsaId, or the one holding a concept of that lsaId; null when the data has neither. */
    private JsonNode shopOf(String lsa) {
        for (JsonNode s : data.get("shops")) {
            if (s.path("lsaId").asText().equals(lsa)) return s;
            for (JsonNode c : s.path("conceptsList")) if (c.path("lsaId").asText().equals(lsa)) return s;
        }
        return null;
    }
    /** A scan names a concept by its parent shop and its act ("0034-111"): that concept's lsaId, else lsa itself. */
    private String conceptOf(String lsa, String act) {
        for (JsonNode s : data.get("shops"))
            if (s.path("lsaId").asText().equals(lsa)) for (JsonNode c : s.path("conceptsList")) if (c.path("act").asText().equals(act)) return c.path("lsaId").asText();
        return lsa;
    }
    /** The shop a concept belongs to (the app finds a scan's shop in its shop table), else lsa itself. */
    private String parentOf(String lsa) {
        JsonNode s = shopOf(lsa);
        return s == null ? lsa : s.path("lsaId").asText();
    }
    private List<JsonNode> competitorsOf(String lsa) {
        List<JsonNode> l = new ArrayList<>();
        JsonNode s = shopOf(lsa);
        if (s != null) for (JsonNode id : s.path("competitors")) { JsonNode c = competitor(id.asText()); if (c != null) l.add(c); }
        return l;
    }
    private String regionOf(String shopId) {
        JsonNode s = shopOf(norm(shopId));
        return s == null ? "" : s.path("region").asText();
    }
    /** The data's price survey period whose begin..end holds that day (yyyy-MM-dd), or null. */
    private JsonNode periodOf(String day) {
        for (JsonNode p : data.get("periods")) if (p.path("begin").asText().compareTo(day) <= 0 && day.compareTo(p.path("end").asText()) <= 0) return p;
        return null;
    }

    // ---------------------------------------------------------------- in-memory players


    static final class Scan {
        final String id, ean; final boolean candidate; boolean alerted, shared;
        Scan(String id, String ean, boolean candidate) { this.id = id; this.ean = ean; this.candidate = candidate; }
    }

    final class Player {
        final String id;
        String udid, email, password, facebookId, firstname, name, gender, nickname, panonceau, card, region = "";
        int points, current, scans, sup, eq, inf, tickets, ticketsBet, available, best, today;
        LocalDate day;
        final Map<String, Boolean> push = new LinkedHashMap<>();
        final Map<String, Scan> scanned = new LinkedHashMap<>();
        List<ObjectNode> cards = new ArrayList<>();

        Player(String id) { this.id = id; data.get("pushOptions").fieldNames().forEachRemaining(k -> push.put(k, true)); }

        /** Profile keys from a create/update body or a seed entry; absent or null keys keep their value. */
        void update(JsonNode b) {
            firstname = or(b, "sFirstname", firstname); name = or(b, "sName", name); gender = or(b, "sGender", gender);
            nickname = or(b, "sNickname", nickname);
            card = or(b, "sLeclercCardNumber", or(b, "sCardNumber", card));
            String shop = or(b, "sPanonceau", txt(b, "sLeclercId"));
            if (shop != null) setShop(shop);
        }
        /** Scans counted today (UTC); a new day starts at 0. */
        int scansToday() {
            if (!LocalDate.now(ZoneOffset.UTC).equals(day)) { day = LocalDate.now(ZoneOffset.UTC); today = 0; }
            return today;
        }
        void setShop(String shop) { panonceau = norm(shop); region = regionOf(shop); }
        private String or(JsonNode b, String k, String def) { String v = txt(b, k); return v != null ? v : def; }

        ObjectNode json() {
            ObjectNode o = M.createObjectNode().put("sEmail", email).put("sFacebookId", facebookId).put("sFirstname", firstname)
                    .put("sName", name).put("sGender", gender).put("sNickname", nickname).put("sPanonceau", panonceau)
                    .put("sLeclercCardNumber", card).put("sRegionId", region).put("nTickets", tickets)
                    .put("_nTotalPlayers", players.size());
            if (best > 0) o.put("nBestTicketDuration", best);
            o.setAll(score(this));
            ArrayNode a = o.putArray("aPush");
            push.forEach((k, v) -> a.addObject().put("id", k).put("label", data.at("/pushOptions/" + k).asText()).put("enabled", v));
            return o;
        }
    }
}
