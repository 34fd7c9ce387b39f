/*
 * Stand-in for the two servers the app talks to and that can't be had here: the issuing REST API
 * (https://issuing.example/api/..., images at https://issuing.example/<file>) and the places
 * ("place-of-business") API (https://api.places.example/api/v1/place-of-business). One in-process
 * HTTPS server with the self-signed key stubs/stub.p12 answers both host names; its state is seeded
 * from stubs/data.json (keys starting with "_" are stub-only and never served), the images come
 * from stubs/img and the web pages the app opens (/pages/..., /ohjeet/... and /qa/ohjeet/...) from
 * stubs/pages. Tests and the start example call start() and reset().
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers HTTPS requests from one shared static state. exchange logs each request, then, under the
 * class lock, routes it by Host header and path to places, to api, or to a file under stubs/pages
 * or stubs/img; any RuntimeException on that path becomes a 400. In api, only identity/token and
 * pushnotification/deregister work without a token; other routes map the Bearer token to a person
 * Id through the tokens map or answer 401. api then checks that cards, coupons and purchases
 * belong to that person and edits the parsed data.json objects in place, so changes last until
 * reset(). Replies go through reply, which serialises JSON with nulls kept and gives a 400 or 409
 * a Message body; start() must run before requests arrive, and it seeds state only when none is
 * loaded yet.
 */
public final class StubServer {
    /** R.string.aa_issuing_url: the issuing API lives under this path. */
    public static final String API = "/api/";
    public static final String PASSWORD = "stubpass";

    /** Every request, as "METHOD /path?query body", oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Sent in the X-ANDROID-APP-Version header of every reply; reset() sets it from data.json. */
    public static volatile String appVersion = "";

    private static final StubServer INSTANCE = new StubServer();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, String> tokens = new HashMap<>();
    private static HttpsServer server;
    private static JsonObject data;
    private static int sequence;

    private StubServer() {
    }

    /** Starts the server once (on the address issuing.example resolves to, port 443) and seeds it. */
    public static synchronized StubServer start() {
        if (server != null) return INSTANCE;
        try {
            // A copy loaded by another class loader (another Robolectric sandbox) gives way to this one.
            Object old = System.getProperties().get("stub.server");
            if (old instanceof HttpServer) ((HttpServer) old).stop(0);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("stubs/stub.p12")) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("issuing.example"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::exchange);
            server.start();
            System.getProperties().put("stub.server", server);
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("stub server: " + e, e);
        }
        if (data == null) reset();
        return INSTANCE;
    }

    /** Not synchronized while stopping: a request being answered may need the lock to finish. */
    public static void stop() {
        HttpsServer running;
        synchronized (StubServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** Reseeds all state from stubs/data.json and forgets issued tokens and logged requests. */
    public static synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        requests.clear();
        appVersion = data.get("appVersion").getAsString();
    }

    /** The live state (the parsed data.json and what requests changed since). */
    public static synchronized JsonObject data() {
        return data;
    }

    /** The first object of a top-level array whose field has the value, or null. */
    public static synchronized JsonObject find(String collection, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, field))) return o;
        }
        return null;
    }

    /** The stored mobile settings of the person with this username. */
    public static synchronized JsonObject settings(String username) {
        return find("people", "_Username", username).getAsJsonObject("_Settings");
    }

    /** Issues a token for the person with this username, as a successful login would. */
    public static synchronized String login(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(find("people", "_Username", username), "Id"));
        return token;
    }

    /** Forgets every issued token, so the next call that needs one answers 401. */
    public static synchronized void expireTokens() {
        tokens.clear();
    }

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply reply(int code, Object json) {
        // The client reads the body of a 400 or 409 answer, so those always carry one.
        if (json == null && (code == 400 || code == 409)) {
            json = Collections.singletonMap("Message", code == 400 ? "Bad request" : "Conflict");
        }
        byte[] body = json == null ? new byte[0] : GSON.toJson(served(GSON.toJsonTree(json))).getBytes(StandardCharsets.UTF_8);
        return new Reply(code, body, "application/json; charset=utf-8");
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (StubServer.class) {
                requests.add(method + " " + path + (query == null ? "" : "?" + query) + " " + body);
                Map<String, List<String>> q = query(query);
                if (host.startsWith("api.places.example")) {
                    r = places(path, q);
                } else if (path.startsWith(API)) {
                    JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    String personId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                    r = api(method, path.substring(API.length()), q, in, personId);
                } else if (path.matches("/pages/[\\w-]+|(/qa)?/ohjeet/[\\w-]+")) {
                    File f = new File("stubs/pages", new File(path).getName() + ".html");
                    r = f.isFile() ? new Reply(200, Files.readAllBytes(f.toPath()), "text/html; charset=utf-8") : reply(404, null);
                } else {
                    File f = new File("stubs/img", new File(path).getName());
                    r = f.isFile() ? new Reply(200, Files.readAllBytes(f.toPath()), "image/png") : reply(404, null);
                }
            }
        } catch (RuntimeException e) {
            r = reply(400, null);
        }
        ex.getResponseHeaders().add("X-ANDROID-APP-Version", appVersion);
        ex.getResponseHeaders().add("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Reply api(String method, String p, Map<String, List<String>> q, JsonObject in, String pid) {
        String[] w;
        if (method.equals("POST") && p.equals("identity/token")) {
            JsonObject person = find("people", "_Username", str(in, "username"));
            if (person == null || !str(person, "_Password").equals(str(in, "password"))) return reply(401, null);
            return reply(200, login(str(person, "_Username")));
        }
        if (method.equals("POST") && p.equals("pushnotification/deregister")) {
            for (JsonElement person : data.getAsJsonArray("people")) {
                person.getAsJsonObject().getAsJsonArray("_PushTokens").remove(in.get("ServiceToken"));
            }
            return reply(200, null);
        }
        if (pid == null) return reply(401, null);
        JsonObject person = find("people", "Id", pid);
        JsonObject settings = person.getAsJsonObject("_Settings");
        if (method.equals("GET")) {
            if (p.equals("person/contextperson")) return reply(200, person);
            if ((w = match(p, "person/mobile/*/cards")) != null) {
                return w[0].equals(pid) ? reply(200, select("cards", "_PersonId", pid)) : reply(400, null);
            }
            if ((w = match(p, "card/mobile/*/*")) != null) {
                JsonObject card = card(pid, w[0]);
                if (card == null) return reply(400, null);
                JsonObject out = new JsonObject();
                switch (w[1].toLowerCase(Locale.ROOT)) {
                    case "disposablefunds":
                        out.add("DisposableFunds", card.get("_DisposableFunds"));
                        out.add("CardLimit", card.get("_CardLimit"));
                        return reply(200, out);
                    case "cvv2":
                        out.add("Cvv2", card.get("_Cvv2"));
                        return reply(200, out);
                    case "cardpin":
                        out.add("Pin", card.get("_Pin"));
                        return reply(200, out);
                    default:
                        return reply(404, null);
                }
            }
            if (p.equals("badge/search")) {
                JsonArray out = new JsonArray();
                String cardId = param(q, "cardId");
                for (JsonElement b : select("badges", "PersonId", pid)) {
                    if (cardId.isEmpty() || cardId.equals("null") || cardId.equals(str(b.getAsJsonObject(), "CardId"))) out.add(b);
                }
                return reply(200, out);
            }
            if (p.equals("settings/mobile")) return reply(200, settings);
            if (p.equals("settings/mobile/image")) {
                JsonObject out = new JsonObject();
                out.add("FrontPageImageUrl", data.get("frontPageImageUrl"));
                return reply(200, out);
            }
            if (p.equals("coupon/mobile/search")) {
                JsonArray out = new JsonArray();
                String cardId = param(q, "CardId");
                for (JsonElement c : select("coupons", "_PersonId", pid)) {
                    String own = str(c.getAsJsonObject(), "CardId");
                    if (cardId.isEmpty() || own == null || own.equals(cardId)) out.add(c);
                }
                return reply(200, out);
            }
            if ((w = match(p, "coupon/mobile/*")) != null) {
                JsonObject coupon = coupon(pid, w[0]);
                return coupon == null ? reply(400, null) : reply(200, coupon);
            }
            if ((w = match(p, "authorization/mobile/*")) != null) {
                JsonObject a = purchase("authorizations", "AuthorizationId", w[0], pid);
                if (a != null) return reply(200, a);
                // An authorization that has become a transaction is found under .../transaction.
                return reply(purchase("transactions", "AuthorizationId", w[0], pid) != null ? 404 : 400, null);
            }
            if ((w = match(p, "authorization/mobile/*/transaction")) != null) {
                JsonObject t = purchase("transactions", "AuthorizationId", w[0], pid);
                return t == null ? reply(400, null) : reply(200, withAccountOptions(t));
            }
            if ((w = match(p, "transaction/mobile/*")) != null) {
                JsonObject t = purchase("transactions", "Id", w[0], pid);
                return t == null ? reply(400, null) : reply(200, withAccountOptions(t));
            }
            if (p.equals("referencetemplate/search")) {
                String cardId = param(q, "cardId");
                if (card(pid, cardId) == null) return reply(400, null);
                int top = param(q, "top").matches("\\d+") ? Integer.parseInt(param(q, "top")) : Integer.MAX_VALUE;
                JsonArray out = new JsonArray();
                for (JsonElement t : newestFirst(select("referenceTemplates", "CardId", cardId), "CreateDateTime")) {
                    if (out.size() < top && t.getAsJsonObject().get("IsActive").getAsBoolean()) out.add(t);
                }
                return reply(200, out);
            }
            if ((w = match(p, "projectcode/mobile/*")) != null || (w = match(p, "costcentre/mobile/*")) != null) {
                JsonObject card = card(pid, w[0]);
                if (card == null) return reply(400, null);
                return reply(200, select(p.startsWith("project") ? "projectCodes" : "costCentres", "_CompanyId", str(card, "CompanyId")));
            }
            if (p.equals("map/icons")) return reply(200, data.get("mapIcons"));
            if (p.equals("map/configuration")) return reply(200, data.get("mapConfiguration"));
            if ((w = match(p, "message/*")) != null) {
                JsonObject m = find("messages", "Id", w[0]);
                // The thread screen draws the replies in reverse, so they are served newest first.
                if (m != null) (m = m.deepCopy()).add("Messages", newestFirst(m.getAsJsonArray("Messages"), "CreatedDateTime"));
                return m == null || !pid.equals(str(m, "PersonId")) ? reply(400, null) : reply(200, m);
            }
            return reply(404, null);
        }
        if (!method.equals("POST")) return reply(404, null);
        if (p.equals("person/mobile/contextperson")) {
            if (str(in, "Mobile") == null || str(in, "Mobile").trim().isEmpty()) return reply(400, null);
            person.add("Mobile", in.get("Mobile"));
            if (in.has("ServiceTermsAccepted")) settings.add("ServiceTermsAccepted", in.get("ServiceTermsAccepted"));
            if (in.has("LanguageId")) settings.add("LanguageId", in.get("LanguageId"));
            return reply(200, null);
        }
        if ((w = match(p, "card/*/*")) != null) {
            JsonObject card = card(pid, w[0]);
            if (card == null || card.get("IsClosed").getAsBoolean() || !w[1].matches("open|close")) return reply(400, null);
            card.addProperty("IsTemporarilyClosed", w[1].equals("close"));
            return reply(200, null);
        }
        if ((w = match(p, "badge/reset/*")) != null) {
            String field = w[0].equals("0") ? "AuthorizationCount" : w[0].equals("1") ? "CouponCount"
                    : w[0].equals("2") ? "MessageCount" : null;
            if (field == null) return reply(400, null);
            for (JsonElement b : select("badges", "PersonId", pid)) b.getAsJsonObject().addProperty(field, 0);
            return reply(200, null);
        }
        if (p.equals("settings/mobile")) {
            for (Map.Entry<String, JsonElement> e : in.entrySet()) settings.add(e.getKey(), e.getValue());
            return reply(200, null);
        }
        if ((w = match(p, "coupon/mobile/*/use")) != null) {
            JsonObject coupon = coupon(pid, w[0]);
            if (coupon == null) return reply(400, null);
            boolean unlimited = coupon.get("IsUnlimited").getAsBoolean();
            if (coupon.get("IsUsed").getAsBoolean() && !unlimited) return reply(409, null);
            coupon.addProperty("IsUsed", !unlimited);
            coupon.addProperty("UsedTime", now());
            return reply(200, null);
        }
        if (p.equals("authorization/mobile/search") || p.equals("transaction/mobile/search")) {
            String cardId = str(in, "CardId");
            if (cardId == null || card(pid, cardId) == null) return reply(400, null);
            boolean auth = p.startsWith("auth");
            return reply(200, newestFirst(select(auth ? "authorizations" : "transactions", "CardId", cardId),
                    auth ? "AuthorizationTime" : "TransactionDateTime"));
        }
        if (p.equals("transaction/mobile/updateaccount")) {
            JsonObject t = purchase("transactions", "Id", str(in, "TransactionToken"), pid);
            if (t == null || !in.has("TransactionLineItemDetailAccountRows")) return reply(400, null);
            for (JsonElement row : in.getAsJsonArray("TransactionLineItemDetailAccountRows")) {
                JsonObject r = row.getAsJsonObject(), rowData = r.getAsJsonObject("RowData");
                JsonObject item = null;
                for (JsonElement li : t.getAsJsonArray("LineItems")) {
                    if (str(r, "TransactionLineItemDetailToken").equals(str(li.getAsJsonObject(), "LineItemDetailId"))) item = li.getAsJsonObject();
                }
                if (item == null) return reply(400, null);
                item.add("SelectedAccountName", rowData.get("ExternalAccountName"));
                item.add("SelectedAccountNumber", rowData.get("ExternalAccountNumber"));
            }
            JsonObject out = new JsonObject();
            out.add("LineItems", withAccountOptions(t).get("LineItems"));
            return reply(200, out);
        }
        if (p.equalsIgnoreCase("referenceTemplate")) {
            String cardId = str(in, "CardId"), text = str(in, "ReferenceTemplate");
            if (cardId == null || card(pid, cardId) == null || text == null || text.trim().isEmpty()) return reply(400, null);
            JsonObject t = null;
            for (JsonElement e : select("referenceTemplates", "CardId", cardId)) {
                if (text.equals(str(e.getAsJsonObject(), "ReferenceTemplate"))) t = e.getAsJsonObject();
            }
            if (t == null) {
                t = new JsonObject();
                t.addProperty("Id", "rt-" + (++sequence) + "-" + System.nanoTime());
                t.addProperty("CardId", cardId);
                t.addProperty("PersonId", pid);
                t.addProperty("ReferenceTemplate", text);
                data.getAsJsonArray("referenceTemplates").add(t);
            }
            t.addProperty("IsActive", true);
            t.addProperty("CreateDateTime", now());
            return reply(200, null);
        }
        if ((w = match(p, "authorization/mobile/*/*/*")) != null || (w = match(p, "transaction/mobile/*/*/*")) != null) {
            boolean auth = p.startsWith("auth");
            JsonObject purchase = purchase(auth ? "authorizations" : "transactions", auth ? "AuthorizationId" : "Id", w[0], pid);
            String kind = w[1].toLowerCase(Locale.ROOT).replace("settransaction", "set");
            boolean cost = kind.equals("setcostcentre");
            if (purchase == null || !(cost || kind.equals("setprojectcode"))) return reply(400, null);
            JsonObject code = find(cost ? "costCentres" : "projectCodes", "Token", w[2]);
            if (code == null || !str(code, "_CompanyId").equals(str(purchase, "CompanyId"))) return reply(400, null);
            if (cost) {
                purchase.add("CostCentreToken", code.get("Token"));
                purchase.add("CostCentreCode", code.get("CostCentreCode"));
                purchase.add("CostCentreName", code.get("Name"));
            } else {
                purchase.add("ProjectCodeToken", code.get("Token"));
                purchase.add("ProjectCode", code.get("ProjectCode"));
                purchase.add("ProjectCodeName", code.get("Name"));
            }
            return reply(200, null);
        }
        if ((w = match(p, "authorization/*/reference")) != null) {
            JsonObject a = purchase("authorizations", "AuthorizationId", w[0], pid);
            if (a != null) {
                a.add("CardUserReference", in.get("Reference"));
                return reply(200, null);
            }
            JsonObject t = purchase("transactions", "AuthorizationId", w[0], pid);
            if (t == null) return reply(400, null);
            JsonObject out = new JsonObject();
            out.addProperty("ErrorCode", 5106);
            out.add("DatabaseObjectGuid", t.get("Id"));
            return reply(400, out);
        }
        if ((w = match(p, "transaction/*/reference")) != null) {
            JsonObject t = purchase("transactions", "Id", w[0], pid);
            if (t == null) return reply(400, null);
            if (t.get("IsBilled").getAsBoolean()) return reply(500, null);
            t.add("CustomerReference", in.get("Reference"));
            return reply(200, null);
        }
        if (p.equals("pushnotification")) {
            JsonArray pushTokens = person.getAsJsonArray("_PushTokens");
            if (!in.has("ServiceToken")) return reply(400, null);
            if (!pushTokens.contains(in.get("ServiceToken"))) pushTokens.add(in.get("ServiceToken"));
            return reply(200, null);
        }
        if (p.equals("message/search")) {
            JsonArray mine = new JsonArray();
            for (JsonElement m : newestFirst(select("messages", "PersonId", pid), "CreatedDateTime")) {
                if (!in.has("OnlyStartMessages") || !in.get("OnlyStartMessages").getAsBoolean()
                        || m.getAsJsonObject().get("IsStartMsg").getAsBoolean()) mine.add(m);
            }
            List<JsonElement> list = mine.asList();
            if (in.has("Reverse") && in.get("Reverse").getAsBoolean()) Collections.reverse(list);
            int skip = in.has("Skip") ? in.get("Skip").getAsInt() : 0;
            int top = in.has("Top") ? in.get("Top").getAsInt() : list.size();
            JsonArray out = new JsonArray();
            for (int i = skip; i < list.size() && i < skip + top; i++) out.add(list.get(i));
            return reply(200, out);
        }
        if (p.equals("message")) {
            String content = str(in, "Content"), startId = str(in, "StartMessageId");
            if (content == null || content.trim().isEmpty()) return reply(400, null);
            JsonObject start = startId == null || startId.isEmpty() ? null : find("messages", "Id", startId);
            if (start != null && !pid.equals(str(start, "PersonId"))) return reply(400, null);
            JsonObject m = new JsonObject();
            m.addProperty("Id", "m-" + (++sequence) + "-" + System.nanoTime());
            m.addProperty("PersonId", pid);
            m.addProperty("StartMessageId", start == null ? null : str(start, "Id"));
            m.addProperty("MessageTypeId", 2);
            m.addProperty("IsCompleted", false);
            m.addProperty("IsEndUserMessage", true);
            m.addProperty("IsStartMsg", start == null);
            m.addProperty("CreatedDateTime", now());
            m.addProperty("Content", content);
            m.add("Messages", new JsonArray());
            (start == null ? data.getAsJsonArray("messages") : start.getAsJsonArray("Messages")).add(m);
            return reply(200, null);
        }
        return reply(404, null);
    }

    /** GET /api/v1/place-of-business[/by-chains]?limit=&name=&chainId=&min-lat=&max-lat=&min-long=&max-long= */
    private static Reply places(String path, Map<String, List<String>> q) {
        boolean byChains = path.equals("/api/v1/place-of-business/by-chains");
        if (!byChains && !path.equals("/api/v1/place-of-business")) return reply(404, null);
        String name = param(q, "name").toLowerCase(Locale.ROOT);
        List<String> chains = new ArrayList<>(java.util.Arrays.asList(String.join(",", q.getOrDefault("chainId", Collections.emptyList())).split(",")));
        chains.removeIf(String::isEmpty);
        int limit = param(q, "limit").matches("\\d+") ? Integer.parseInt(param(q, "limit")) : Integer.MAX_VALUE;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject().deepCopy();
            double lat = place.get("latitude").getAsDouble(), lon = place.get("longitude").getAsDouble();
            String chain = place.getAsJsonObject("metaData").getAsJsonObject("chain").get("id").getAsString();
            if (!str(place, "name").toLowerCase(Locale.ROOT).contains(name) || (byChains && !chains.contains(chain))
                    || !within(q, "min-lat", lat, true) || !within(q, "max-lat", lat, false)
                    || !within(q, "min-long", lon, true) || !within(q, "max-long", lon, false) || out.size() >= limit) continue;
            JsonObject times = place.getAsJsonObject("placeOfBusinessOpeningTimes");
            times.addProperty("is_open_now", openNow(times.getAsJsonArray("defaultOpeningTimes")));
            out.add(place);
        }
        // No match answers with an empty body, which the app reads as "no results".
        return reply(200, out.size() == 0 ? null : out);
    }

    private static boolean within(Map<String, List<String>> q, String key, double value, boolean min) {
        String bound = param(q, key);
        if (bound.isEmpty()) return true;
        return min ? value >= Double.parseDouble(bound) : value <= Double.parseDouble(bound);
    }

    private static boolean openNow(JsonArray days) {
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.ENGLISH), time = new SimpleDateFormat("HH:mm");
        TimeZone helsinki = TimeZone.getTimeZone("Europe/Helsinki");
        day.setTimeZone(helsinki);
        time.setTimeZone(helsinki);
        Date now = new Date();
        for (JsonElement e : days) {
            JsonObject d = e.getAsJsonObject();
            if (!str(d, "day").equals(day.format(now))) continue;
            String t = time.format(now);
            return str(d, "type").equals("24H")
                    || (str(d, "type").equals("TIMES") && t.compareTo(str(d, "start")) >= 0 && t.compareTo(str(d, "end")) < 0);
        }
        return false;
    }

    // ---- state helpers

    private static JsonObject card(String pid, String cardId) {
        JsonObject card = find("cards", "Id", cardId == null ? "" : cardId);
        return card != null && pid.equals(str(card, "_PersonId")) ? card : null;
    }

    private static JsonObject coupon(String pid, String id) {
        JsonObject coupon = find("coupons", "Id", id);
        return coupon != null && pid.equals(str(coupon, "_PersonId")) ? coupon : null;
    }

    private static JsonObject purchase(String collection, String field, String id, String pid) {
        JsonObject purchase = id == null ? null : find(collection, field, id);
        return purchase != null && card(pid, str(purchase, "CardId")) != null ? purchase : null;
    }

    private static JsonObject withAccountOptions(JsonObject transaction) {
        JsonObject out = transaction.deepCopy();
        for (JsonElement li : out.getAsJsonArray("LineItems")) {
            if (!li.getAsJsonObject().has("AccountOptions")) li.getAsJsonObject().add("AccountOptions", data.get("accountOptions"));
        }
        return out;
    }

    private static JsonArray select(String collection, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(collection)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) out.add(e);
        }
        return out;
    }

    private static JsonArray newestFirst(JsonArray items, String dateField) {
        List<JsonElement> list = new ArrayList<>(items.asList());
        list.sort((a, b) -> String.valueOf(str(b.getAsJsonObject(), dateField)).compareTo(String.valueOf(str(a.getAsJsonObject(), dateField))));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** A deep copy without the stub-only "_" keys. */
    private static JsonElement served(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(served(x)));
            return out;
        }
        if (!e.isJsonObject()) return e;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (!x.getKey().startsWith("_")) out.add(x.getKey(), served(x.getValue()));
        }
        return out;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String[] match(String path, String pattern) {
        String[] a = path.split("/", -1), b = pattern.split("/", -1);
        if (a.length != b.length) return null;
        List<String> wild = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (b[i].equals("*")) wild.add(URLDecoder.decode(a[i], StandardCharsets.UTF_8));
            else if (!b[i].equalsIgnoreCase(a[i])) return null;
        }
        return wild.toArray(new String[0]);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return q;
    }

    private static String param(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null ? "" : values.get(0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
    }
}
