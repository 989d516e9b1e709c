// Stands in for every remote service the app calls, on one port of 127.0.0.1: the dispatch
// server's HTTP API (handlers/core/api.ashx, handlers/api/api.ashx, handlers/autocomplete.ashx)
// and its SignalR-style socket (signalr/negotiate, connect, start), driver photos
// (handlers/taxi/image.ashx, handlers/app/image.ashx), HERE (6.2/suggest.json, 6.2/geocode.json,
// 6.2/reversegeocode.json, routing/7.2/calculateroute.json, mia/1.6/routing), Nominatim (reverse),
// the Yandex geocoder (1.x/), hh.ru metro lines (metro/{city}) and the SendPulse e-mail API
// (oauth/access_token, smtp/emails). Requests are routed by path and query only. Besides the
// calls in the app's tree it serves q=set_rating (orderid, rating, comment), which ServerManager uses.
//
// JSON keys chosen for the app's model classes that are not in its tree yet (PascalCase, like
// the sibling models):
//   LoginInfo:          ID, Name, SecondName, Email, Gender, Phones[{Number, Type}],
//                       Balance{Currency, Credit, Value, Locked}, Currency, QiwiPaymentPhone, UserKey,
//                       Birthday (login/activation_key: new Date(ms) or null; get_profile: ISO text or null)
//   OrderOperationInfo: Success, Message, ObjectID
//   Order:              ID, Date, Cost, Currency, Discount, Details, Description, ReferenceCardId,
//                       IsRush, IsCashless, IsCustomerPrice, IsMinimumCost, CostCalculationId,
//                       Status{ID, Name}, Tariff{ID, Name}, Specs[{ID, Name}], Route{Points, Length},
//                       Customer{ID, Name, Phone}, Driver, DriverCarInfo, Rating{Rate, Comment}
//   _Driver:            ID, Name, Phone, Geo, Car{ID, Name, Number, Props{iD, Properties[{Key, Name, Value{ID, Name}}]}}
//   _Point:             ID (the data file's address id, else the server's own for that address),
//                       CityName, StreetName, HouseNumber, LocalityName, PostalCode, CountryName,
//                       PointName, EntranceNumber, Checked, CoordinatesOnly, GeoPoint
//   GeoPoint and newdatasharing.Geo (Driver.Geo, _Point.GeoPoint, DriverCoordinates[].Geo): Lat, Lon
//   _Bill:              ID, Sum, Currency, Service{ID, Name}, Status{ID, Name}, PayUrl
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ReplacementServer {

    public final Places places;
    public final Accounts accounts;
    public final Orders orders;
    /** Messages posted to the e-mail API (the serialized contents the app sends), oldest first. */
    public final List<JsonObject> emails = new CopyOnWriteArrayList<>();
    /** Longest time between two socket frames; the app reconnects after 20 s of silence. */
    public volatile long keepAliveMs = 10000;
    /** While set, the dispatch API (api.ashx) answers 503, as during an outage. */
    public volatile boolean outage;
    /** The next this many e-mail token requests (oauth/access_token) answer 503, as a passing failure. */
    public volatile int mailTokenFailures;
    /** How late the map-image service answers its next request (then at once again); tests may set it. */
    public volatile long nextMapImageDelayMs;

    private final MockWebServer server = new MockWebServer();
    private final Map<WebSocket, Integer> sockets = new ConcurrentHashMap<>(); // socket -> account id
    private final Map<String, Integer> connectionTokens = new ConcurrentHashMap<>();
    private final Set<String> mailTokens = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger messageId = new AtomicInteger();
    private long lastKeepAlive;

    private ReplacementServer(JsonObject data) {
        places = new Places(data);
        accounts = new Accounts(this);
        orders = new Orders(this, data);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static ReplacementServer start(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        final ReplacementServer s = new ReplacementServer(loadData());
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.timer.scheduleWithFixedDelay(s::tick, 250, 250, TimeUnit.MILLISECONDS);
        System.out.println("[stub] replacement server on " + s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() {
        timer.shutdownNow();
        for (WebSocket ws : sockets.keySet()) ws.close(1001, "server shutdown");
        try {
            server.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The last one-time code issued for a phone, or null. */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    /** How many app sockets are open. */
    public int openSockets() {
        return sockets.size();
    }

    /** Forgets the open sockets without closing them, as a connection that silently died: nothing reaches them any more. */
    public void dropSockets() {
        sockets.clear();
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.url());
        Runtime.getRuntime().addShutdownHook(new Thread(s::shutdown));
        Thread.currentThread().join();
    }

    /** data.json from -Dstubserver.data, else stubs/server/data.json under the working directory, else the class path. */
    static JsonObject loadData() throws IOException {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        InputStream in = new File(path).exists() ? new FileInputStream(path) : ReplacementServer.class.getResourceAsStream("/data.json");
        if (in == null) throw new FileNotFoundException(path + " (set -Dstubserver.data=<path of data.json>)");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- request parameters, looked up ignoring case ----

    static class Req {
        final RecordedRequest raw;
        final String path;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(RecordedRequest raw) {
            this.raw = raw;
            HttpUrl url = raw.getRequestUrl();
            path = url.encodedPath();
            for (String name : url.queryParameterNames()) params.put(name, url.queryParameter(name));
        }

        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return !str(name).isEmpty();
        }

        double dbl(String name, double def) {
            try {
                return Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int integer(String name, int def) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean bool(String name) {
            return str(name).equalsIgnoreCase("true");
        }

        String cookie(String name) {
            String header = raw.getHeader("Cookie");
            if (header != null) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return "";
        }

        JsonObject body() {
            JsonElement e = JsonParser.parseString(raw.getBody().readUtf8());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    // ---- responses ----

    static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static MockResponse status(int code, String reason, Object body) {
        return json(body).setStatus("HTTP/1.1 " + code + " " + reason);
    }

    static MockResponse png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    private static final Gson GSON = new Gson();

    /** A JSON object from key, value pairs; values may be JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(GSON.toJsonTree(item));
        return a;
    }

    /** The OrderOperationInfo shape. */
    static JsonObject result(boolean success, String message, int objectId) {
        return obj("Success", success, "Message", message, "ObjectID", objectId);
    }

    static JsonObject nameId(String id, String name) {
        return obj("ID", id, "Name", name);
    }

    // ---- routing ----

    private MockResponse dispatch(RecordedRequest raw) {
        try {
            Req r = new Req(raw);
            String p = r.path;
            if (!p.startsWith("/signalr/")) System.out.println("[stub] " + raw.getMethod() + " " + raw.getPath());
            synchronized (this) {
                if (p.endsWith("/api.ashx")) return api(r);
                if (p.endsWith("/autocomplete.ashx")) return json(places.sediAutocomplete(r));
                if (p.endsWith("/suggest.json")) return json(places.hereSuggest(r));
                if (p.endsWith("/geocode.json")) return json(places.hereGeocode(r, false));
                if (p.endsWith("/reversegeocode.json")) return json(places.hereGeocode(r, true));
                if (p.startsWith("/pay/")) return accounts.payPage(Integer.parseInt(p.substring(5)));
                if (p.startsWith("/signalr/")) return signalr(r);
            }
            if (p.endsWith("/calculateroute.json")) {
                List<double[]> wp = Places.waypoints(r);
                if (wp.size() < 2) return status(400, "Bad Request", "{\"type\":\"ApplicationError\",\"subtype\":\"InvalidInputData\",\"details\":\"at least two waypoints are needed\"}");
                return json(places.hereRoute(wp));
            }
            if (p.startsWith("/mia/")) {
                long delay = nextMapImageDelayMs;
                nextMapImageDelayMs = 0;
                return png(places.routeImage(r)).setHeadersDelay(delay, TimeUnit.MILLISECONDS);
            }
            if (p.endsWith("/image.ashx")) return png(photo(r.integer("ID", 0)));
            if (p.equals("/reverse") || p.equals("/reverse.php")) return json(places.nominatim(r.dbl("lat", 0), r.dbl("lon", 0)));
            if (p.startsWith("/1.x")) return json(places.yandex(r));
            if (p.startsWith("/metro/")) {
                Places.City c = places.city(p.substring(7).replace("/", ""));
                return c == null ? status(404, "Not Found", "{\"errors\":[{\"type\":\"not_found\"}]}") : json(places.metro(c, url() + p));
            }
            if (p.equals("/oauth/access_token") || p.equals("/smtp/emails")) return mail(r);
            return status(404, "Not Found", "{\"error\":\"no such path here\"}");
        } catch (Exception e) {
            e.printStackTrace();
            return status(500, "Internal Server Error", result(false, String.valueOf(e), 0));
        }
    }

    private MockResponse api(Req r) {
        String q = r.str("q");
        if (outage) return status(503, "Service Unavailable", result(false, "Сервис временно недоступен", 0));
        if (q.equals("get_activation_key")) return json(accounts.sendCode(r.str("phone")));
        if (q.equals("activation_key")) return accounts.activate(r);
        Accounts.Account a = accounts.who(r);
        if (a == null) return status(401, "Unauthorized", result(false, "Пользователь не найден, войдите заново", 0));
        switch (q) {
            case "login": return json(accounts.loginText(a, r.str("userkey")));
            case "get_profile": return json(accounts.profile(a, r.str("userkey")));
            case "set_profile": return json(accounts.setProfile(a, r));
            case "balance": return json(obj("Balance", accounts.balance(a)));
            case "get_cards": return json(accounts.cards(a));
            case "add_card": return accounts.bill(a, r, "card");
            case "set_card": return json(accounts.setCard(a, r));
            case "bill": return accounts.bill(a, r, "balance");
            case "get_payments": return json(accounts.payments(a, r));
            case "calccost": return json(orders.calculate(r));
            case "get_costcalculationresult": return json(orders.calculation(r.integer("costCalculationID", 0)));
            case "add_order": return json(orders.add(a, r));
            case "get_orders": return json(orders.list(a, r));
            case "cancel_order": return json(orders.cancel(a, r.integer("orderid", 0)));
            case "set_rating": return json(orders.rate(a, r));
            case "get_drivercoordinates": return json(orders.nearby(r));
            default: return status(400, "Bad Request", result(false, "Неизвестный запрос q=" + q, 0));
        }
    }

    /** A small round picture standing in for a driver's photo, its colour taken from the id. */
    static BufferedImage photo(int id) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.137f) % 1f, 0.45f, 0.85f));
        g.fillOval(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 14, 36, 36);
        g.fillOval(16, 56, 64, 56);
        g.dispose();
        return img;
    }

    // ---- SignalR-style socket ----

    private MockResponse signalr(Req r) {
        if (r.path.endsWith("/negotiate")) {
            Accounts.Account a = r.cookie("auth").isEmpty() ? null : accounts.who(r);
            if (a == null) return status(403, "Forbidden", "{\"Error\":\"the auth cookie names no user\"}");
            String token = UUID.randomUUID().toString().replace("-", "");
            connectionTokens.put(token, a.id);
            return json(obj("Url", "/signalr", "ConnectionToken", token, "ConnectionId", UUID.randomUUID().toString(),
                    "KeepAliveTimeout", keepAliveMs / 1000.0, "DisconnectTimeout", 30.0, "ConnectionTimeout", 110.0, "TryWebSockets", true,
                    "ProtocolVersion", "1.5", "TransportConnectTimeout", 5.0, "LongPollDelay", 0.0));
        }
        Integer owner = connectionTokens.get(r.str("connectionToken"));
        if (owner == null) return status(403, "Forbidden", "{\"Error\":\"unknown connection token\"}");
        if (r.path.endsWith("/connect")) return new MockResponse().withWebSocketUpgrade(new SocketListener(owner));
        if (r.path.endsWith("/start")) return json("{\"Response\":\"started\"}");
        return status(404, "Not Found", "{}");
    }

    private class SocketListener extends WebSocketListener {
        private final int owner;

        SocketListener(int owner) {
            this.owner = owner;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            sockets.put(ws, owner);
            ws.send("{\"C\":\"s-0\",\"S\":1,\"M\":[]}");
            System.out.println("[stub] socket open for account " + owner);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            System.out.println("[stub] socket message ignored: " + text);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            sockets.remove(ws);
            ws.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            sockets.remove(ws);
        }
    }

    /** Sends {"C":..,"M":[{"H":..,"M":type,"A":[type,"<payload json>"]}]} to every open socket of the account. */
    void push(int accountId, String type, JsonObject payload) {
        JsonObject frame = obj("C", "s-" + messageId.incrementAndGet(),
                "M", arr(obj("H", "customershub", "M", type, "A", arr(type, payload.toString()))));
        int sent = 0;
        for (Map.Entry<WebSocket, Integer> e : sockets.entrySet()) {
            if (e.getValue() == accountId) {
                e.getKey().send(frame.toString());
                sent++;
            }
        }
        System.out.println("[stub] push " + type + " " + payload + " to " + sent + " socket(s)");
    }

    private void tick() {
        try {
            long now = System.currentTimeMillis();
            synchronized (this) {
                orders.tick(now);
            }
            if (now - lastKeepAlive >= keepAliveMs) {
                lastKeepAlive = now;
                for (WebSocket ws : sockets.keySet()) ws.send("{}");
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                    // the recorded requests are not needed; dropping them keeps memory flat
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // ---- SendPulse ----

    private MockResponse mail(Req r) {
        JsonObject body = r.body();
        if (r.path.equals("/oauth/access_token")) {
            if (mailTokenFailures > 0) {
                mailTokenFailures--;
                return status(503, "Service Unavailable", "{\"error\":\"temporarily_unavailable\"}");
            }
            if (!body.has("grant_type") || !body.get("grant_type").getAsString().equals("client_credentials")) {
                return status(400, "Bad Request", "{\"error\":\"unsupported_grant_type\"}");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            mailTokens.add(token);
            return json(obj("access_token", token, "token_type", "Bearer", "expires_in", 3600));
        }
        String auth = r.raw.getHeader("Authorization");
        if (auth == null || !mailTokens.contains(auth.replaceFirst("^Bearer ", ""))) return status(401, "Unauthorized", "{\"error\":\"invalid_token\"}");
        JsonElement e = body.get("email");
        if (e == null) return status(400, "Bad Request", "{\"error\":\"no email\"}");
        JsonObject email = e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
        emails.add(email);
        System.out.println("[stub] e-mail from " + email.get("from") + " to " + email.get("to") + ", subject \""
                + (email.has("subject") ? email.get("subject").getAsString() : "") + "\", text \""
                + (email.has("text") ? email.get("text").getAsString() : "") + "\", html "
                + (email.has("html") ? email.get("html").getAsString().length() : 0) + " chars (base64)");
        return json("{\"result\":true,\"id\":\"" + UUID.randomUUID() + "\"}");
    }
}
