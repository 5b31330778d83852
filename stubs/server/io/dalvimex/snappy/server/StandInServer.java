package io.dalvimex.snappy.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (the Snappy REST API), which cannot be had here. It answers
 * SnappyRESTClient's calls on 127.0.0.1:8723 (the api_root setting) from stubs/server/data.json (read
 * from the project root) and keeps what calls change in memory until reset. Run alone: see README.
 */
public class StandInServer {
    public static final int PORT = 8723;
    private static final Gson gson = new Gson();
    private static final List<Route> routes = new ArrayList<>();
    private static HttpServer server;
    /** A fresh copy of data.json after each reset. */
    private static JsonObject data;
    /** Signed-in users (their data.json entries) by token. */
    private static final Map<String, JsonObject> sessions = new HashMap<>();
    /** Open service calls: "storeId/table" to the calling user's id. */
    private static final Map<String, String> serviceCalls = new HashMap<>();

    static {
        route("POST", "reset", r -> reset());
        route("POST", "login", StandInServer::login);
        route("GET", "groups/([^/]+)", r -> find("groups", "id", r.part(1)));
        route("GET", "groups/([^/]+)/stores", StandInServer::groupStores);
        route("GET", "groups/([^/]+)/rewards", StandInServer::groupRewards);
        route("GET", "stores/([^/]+)", r -> find("stores", "storeId", r.part(1)));
        route("GET", "stores/([^/]+)/menus/([^/]+)", r -> translate(storeMenu(r).deepCopy(), r.param("lang")));
        route("POST", "stores/([^/]+)/menus/([^/]+)/version", StandInServer::changeMenu);
        route("GET", "stores/([^/]+)/rewards", StandInServer::storeRewards);
        route("GET", "stores/([^/]+)/tables/([^/]*)/service", r -> serviceCalls.containsKey(r.part(1) + "/" + r.part(2)));
        route("POST", "stores/([^/]+)/tables/([^/]*)/service", StandInServer::callForService);
        route("DELETE", "stores/([^/]+)/tables/([^/]*)/service", StandInServer::cancelService);
        route("GET", "users/me/lineups", r -> filter(r.user().getAsJsonArray("lineups"), "storeId", r.param("storeId")));
        route("GET", "users/me/reservations", r -> filter(r.user().getAsJsonArray("reservations"), "storeId", r.param("storeId")));
        route("GET", "users/me/balance", r -> r.user().get("balance"));
        route("POST", "users/me/qrcode", StandInServer::qrCode);
        route("GET", "groups/([^/]+)/news", r -> filter(data.getAsJsonArray("news"), "groupId", r.part(1)));
        route("GET", "users/me/orders", r -> r.user().get("orders"));
        route("GET", "users/me/orders/([^/]+)", r -> findIn(r.user().getAsJsonArray("orders"), "orderId", r.part(1)));
        route("DELETE", "users/me/lineups/([^/]+)", r -> r.user().getAsJsonArray("lineups").remove(findIn(r.user().getAsJsonArray("lineups"), "id", r.part(1))));
        route("POST", "users/me/reservations", StandInServer::saveReservation);
        route("POST", "users/me/payments", StandInServer::creditPayment);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/");
    }

    /** Starts the server once; when the port is taken (a copy in another class loader) that one serves. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        reset();
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    /** Reads data.json again and forgets sign-ins and service calls. */
    private static Object reset() throws IOException {
        try (Reader reader = new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        sessions.clear();
        serviceCalls.clear();
        return true;
    }

    //region Handlers
    private static Object login(Request r) {
        JsonObject account = find("users", "login", r.body("login"));
        if (!account.get("password").getAsString().equals(r.body("password"))) {
            throw new Failure(401, "The password is wrong.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject user = account.getAsJsonObject("user").deepCopy();
        user.addProperty("token", token);
        return user;
    }

    /** The group's stores whose name holds the query and that have every feature (StoreFeatures field) listed. */
    private static Object groupStores(Request r) {
        String query = r.param("query") == null ? "" : r.param("query").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement entry : filter(data.getAsJsonArray("stores"), "groupId", r.part(1))) {
            JsonObject store = entry.getAsJsonObject();
            boolean match = string(store, "name").toLowerCase().contains(query);
            for (String feature : r.param("features") == null ? new String[0] : r.param("features").split(",")) {
                match &= feature.isEmpty() || has(store, feature);
            }
            if (match) {
                found.add(store);
            }
        }
        return found;
    }

    /** The menu of the path, when the store of the path lists it. */
    private static JsonObject storeMenu(Request r) {
        JsonObject store = find("stores", "storeId", r.part(1));
        JsonArray listed = store.getAsJsonArray("menus").deepCopy();
        listed.add(store.get("sharedMenu"));
        for (JsonElement reference : listed) {
            if (reference != null && reference.isJsonObject() && string(reference.getAsJsonObject(), "id").equals(r.part(2))) {
                return data.getAsJsonObject("menus").getAsJsonObject(r.part(2));
            }
        }
        throw new Failure(404, "Menu " + r.part(2) + " not found.");
    }

    /** Stands in for the store editing its menu: the version goes up by one. */
    private static Object changeMenu(Request r) {
        JsonObject menu = storeMenu(r);
        menu.addProperty("version", menu.get("version").getAsInt() + 1);
        return menu.get("version");
    }

    /** Applies the language's "i18n" entries over the fields, everywhere in the tree. */
    private static JsonElement translate(JsonElement element, String lang) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(child -> translate(child, lang));
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement i18n = object.remove("i18n");
            object.entrySet().forEach(field -> translate(field.getValue(), lang));
            if (i18n != null && lang != null && i18n.getAsJsonObject().has(lang)) {
                i18n.getAsJsonObject().getAsJsonObject(lang).entrySet().forEach(field -> object.add(field.getKey(), field.getValue()));
            }
        }
        return element;
    }

    /** The user's rewards profiles at the group's stores. */
    private static Object groupRewards(Request r) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : r.user().getAsJsonArray("rewards")) {
            if (string(find("stores", "storeId", string(entry.getAsJsonObject(), "storeId")), "groupId").equals(r.part(1))) {
                found.add(entry);
            }
        }
        return found;
    }

    /** The user's profile at the store; an empty one (no points, empty lists) when the user has none there. */
    private static Object storeRewards(Request r) {
        JsonObject empty = new JsonObject();
        empty.add("storeId", find("stores", "storeId", r.part(1)).get("storeId"));
        for (String list : new String[]{"coupons", "punchCards", "rewardOptions"}) {
            empty.add(list, new JsonArray());
        }
        JsonArray found = filter(r.user().getAsJsonArray("rewards"), "storeId", r.part(1));
        return found.size() > 0 ? found.get(0) : empty;
    }

    /** A new token each time, valid for the lifetime data.json sets. */
    private static Object qrCode(Request r) {
        JsonObject code = new JsonObject();
        code.addProperty("qrCodeToken", r.userId() + "-" + UUID.randomUUID());
        code.add("expiredTimeInSeconds", data.get("qrCodeLifetimeSeconds"));
        return code;
    }

    private static Object callForService(Request r) {
        String userId = r.userId();
        JsonObject store = find("stores", "storeId", r.part(1));
        if (!has(store, "serviceRequestSupported")) {
            throw new Failure(400, string(store, "name") + " takes no service calls.");
        }
        if (!store.getAsJsonObject("tableDisplayIds").has(r.part(2))) {
            throw new Failure(400, "Table " + r.part(2) + " is not at " + string(store, "name") + ".");
        }
        serviceCalls.put(r.part(1) + "/" + r.part(2), userId);
        return true;
    }

    private static Object cancelService(Request r) {
        r.userId();
        if (serviceCalls.remove(r.part(1) + "/" + r.part(2)) == null) {
            throw new Failure(404, "No service call is open at this table.");
        }
        return false;
    }

    /** Updates the user's reservation with the id sent, or adds one at the store sent. */
    private static Object saveReservation(Request r) {
        if (r.body("date").isEmpty() || r.body("time").isEmpty() || Integer.parseInt(r.body("partySize")) < 1) {
            throw new Failure(400, "A reservation needs a date, a time and a party of at least one.");
        }
        JsonArray reservations = r.user().getAsJsonArray("reservations");
        JsonObject reservation;
        if (r.body("id").isEmpty()) {
            JsonObject store = find("stores", "storeId", r.body("storeId"));
            reservation = new JsonObject();
            reservation.addProperty("id", UUID.randomUUID().toString());
            reservation.add("storeId", store.get("storeId"));
            reservation.add("storeName", store.get("name"));
            reservations.add(reservation);
        } else {
            reservation = findIn(reservations, "id", r.body("id"));
        }
        reservation.addProperty("date", r.body("date"));
        reservation.addProperty("time", r.body("time"));
        reservation.addProperty("partySize", Integer.parseInt(r.body("partySize")));
        return reservation;
    }

    /** Credits a paid amount: a gift card goes to the user's gift cards, a deposit to the balance. */
    private static Object creditPayment(Request r) {
        long cents = Long.parseLong(r.body("amountInCents"));
        if (cents <= 0) {
            throw new Failure(400, "The amount must be above zero.");
        }
        JsonObject balance = r.user().getAsJsonObject("balance");
        if (Boolean.parseBoolean(r.body("giftCard"))) {
            JsonObject card = new JsonObject();
            card.addProperty("storeId", r.body("storeId"));
            card.addProperty("amountInCents", cents);
            if (!r.user().has("giftcards")) {
                r.user().add("giftcards", new JsonArray());
            }
            r.user().getAsJsonArray("giftcards").add(card);
        } else {
            balance.addProperty("currentBalance", balance.get("currentBalance").getAsDouble() + cents / 100.0);
        }
        return balance;
    }
    //endregion

    //region Plumbing
    private static JsonObject findIn(JsonArray list, String key, String id) {
        for (JsonElement entry : list) {
            if (string(entry.getAsJsonObject(), key).equalsIgnoreCase(id)) {
                return entry.getAsJsonObject();
            }
        }
        throw new Failure(404, "Not found: " + id + ".");
    }

    /** The entries whose key has the value; all of them for no value. */
    private static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : list) {
            if (value == null || value.isEmpty() || string(entry.getAsJsonObject(), key).equals(value)) {
                found.add(entry);
            }
        }
        return found;
    }

    private static JsonObject find(String list, String key, String id) {
        return findIn(data.getAsJsonArray(list), key, id);
    }

    /** Whether the store's features hold the StoreFeatures field as true. */
    private static boolean has(JsonObject store, String feature) {
        JsonElement value = store.getAsJsonObject("features").get(feature);
        return value != null && value.getAsBoolean();
    }

    private static String string(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (Failure failure) {
            status = failure.status;
            answer = Map.of("message", failure.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = Map.of("message", String.valueOf(e));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized Object dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                return route.handler.handle(new Request(exchange, matcher));
            }
        }
        throw new Failure(404, "No endpoint " + exchange.getRequestMethod() + " /" + path);
    }

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    private record Route(String method, Pattern pattern, Handler handler) {}

    /** An answer other than 200, with its message for the app. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A call: path parts, query parameters, JSON body and the signed-in user. */
    static class Request {
        private final Matcher path;
        private final Map<String, String> params = new HashMap<>();
        private final JsonElement body;
        private final String token;

        Request(HttpExchange exchange, Matcher path) {
            this.path = path;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = (pair + "=").split("=", -1);
                params.put(decode(keyValue[0]), decode(keyValue[1]));
            }
            body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            token = authorization == null ? null : authorization.replace("Bearer ", "");
        }

        String part(int index) {
            return decode(path.group(index));
        }

        /** A query parameter; null when absent. */
        String param(String name) {
            return params.get(name);
        }

        /** A string field of the JSON body; "" when absent. */
        String body(String name) {
            JsonElement value = body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        /** The signed-in user's data.json entry ("user", "balance", "rewards", ...), found by the token. */
        JsonObject user() {
            JsonObject account = token == null ? null : sessions.get(token);
            if (account == null) {
                throw new Failure(401, "Please sign in.");
            }
            return account;
        }

        String userId() {
            return string(user().getAsJsonObject("user"), "id");
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }
    //endregion
}
