// Replacement for the restaurant's web API (a server that can't be had here): a small working server
// on this machine's loopback. It keeps its guests in memory while it runs and computes each answer
// from the request and that state; the merchant's own data (merchant code, rewards, printed stamp
// codes, coupons, menus, review sites) comes from merchant.json beside it, the review sites' logos
// from media/ and the menus' PDFs from media/menus/. Port 443 answers over TLS, with the key that
// the build makes in target/api.p12 (see pom.xml).
// Run on its own: see the README (it listens on the ports given, 8080 and 443 when none are).
package api;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    /** The routes, matched against the end of the path; app.php picks its work by "function". */
    private static final String[] ROUTES = {"login/login", "login/code", "stamps/get", "stamps/add",
            "stamps/use", "coupons/get", "coupons/use", "promocode/get", "promocode/use", "promocode/order",
            "menus/get", "reviewsWebsites/get", "UpdateToken", "app.php/Login", "app.php"};

    private static class Coupon {
        final String id;
        final JsonObject offer;
        final String expire;
        boolean used;

        Coupon(String id, JsonObject offer) {
            this.id = id;
            this.offer = offer;
            this.expire = LocalDate.now().plusDays(offer.get("validDays").getAsInt()).toString();
        }
    }

    private static class Guest {
        final String referral;
        final List<Coupon> coupons = new ArrayList<>();
        Coupon promo;
        boolean tookCode;
        int stamps;
        String pushToken;
        String password;

        Guest(String referral) {
            this.referral = referral;
        }
    }

    private final JsonObject merchant;
    private final File media;
    private final Map<String, Guest> guests = new HashMap<>();
    private final Map<String, Guest> accounts = new HashMap<>();
    private final Map<String, Guest> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private int lastCouponId;

    public ApiServer(File merchantFile) throws IOException {
        merchant = new JsonParser().parse(Files.readString(merchantFile.toPath())).getAsJsonObject();
        media = new File(merchantFile.getParentFile(), "media");
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        ApiServer server = new ApiServer(new File("stubs/api/merchant.json"));
        if (args.length == 0) {
            args = new String[] {"8080", "443"};
        }
        for (String port : args) {
            if (port.equals("443")) {
                server.listenSecure(443);
            } else {
                server.listen(Integer.parseInt(port));
            }
        }
        System.out.println("API replacement listening on loopback ports " + String.join(", ", args));
    }

    /** Answers on one more loopback port, with the same guests as on the others. */
    public void listen(int port) throws IOException {
        start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Answers over TLS on one more loopback port, as server.example, with the build's key. */
    public void listenSecure(int port) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/api.p12")) {
            keys.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "loopback".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        start(server);
    }

    private void start(HttpServer server) {
        server.createContext("/", this::serve);
        server.start();
        servers.add(server);
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        if (path.startsWith("/media/")) {
            String name = new File(path).getName();
            File file = new File(path.startsWith("/media/menus/") ? new File(media, "menus") : media, name);
            send(exchange, file.isFile() ? 200 : 404, name.endsWith(".pdf") ? "application/pdf" : "image/png",
                    file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            readParams(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String route = null;
        for (String candidate : ROUTES) {
            if (path.endsWith("/" + candidate)) {
                route = candidate;
                break;
            }
        }
        JsonObject answer;
        synchronized (this) {
            // Like the API, an unknown path is answered with its 404 status line as the error.
            answer = route == null ? error("HTTP/1.1 404 Not Found") : answer(route, params, exchange);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String route, Map<String, String> params, HttpExchange exchange) {
        switch (route) {
            case "login/login":
                return login(params, exchange);
            case "app.php/Login":
                return emailLogin(params, exchange);
            case "app.php":
                return account(params, exchange);
            case "menus/get":
                return with("menus", merchant.get("menus"));
            case "reviewsWebsites/get":
                return reviewsWebsites(exchange);
            case "promocode/order":
                return with("url", address(exchange) + merchant.get("orderOnline").getAsString());
            default:
                String session = session(exchange);
                if (session != null && !sessions.containsKey(session)) {
                    // A session that this server did not start, or started before it last restarted.
                    JsonObject expired = error("Your session has expired");
                    expired.addProperty("errorCode", "loginFail");
                    return expired;
                }
                Guest guest = session != null ? sessions.get(session) : named(params);
                return guest == null ? error("User not Logged in") : guestAnswer(route, guest, params);
        }
    }

    private JsonObject guestAnswer(String route, Guest guest, Map<String, String> params) {
        if (route.endsWith("/use") && !merchant.get("merchantCode").getAsString().equals(params.get("merchantCode"))) {
            // Stamps and coupons are used at the counter, where the staff type the merchant code.
            return error("Wrong merchant code");
        }
        switch (route) {
            case "stamps/get":
                JsonObject card = with("stamps", String.valueOf(guest.stamps));
                card.add("tos", merchant.get("tos"));
                card.add("stamp-message", merchant.get("rewards"));
                return card;
            case "stamps/add":
                for (JsonElement printed : merchant.getAsJsonArray("stampCodes")) {
                    JsonObject code = printed.getAsJsonObject();
                    if (code.get("idStamp").getAsString().equals(params.get("idStamp"))
                            && code.get("code").getAsString().equals(params.get("code"))) {
                        guest.stamps++;
                        return with("message", "Stamp added: you have " + guest.stamps + " stamps");
                    }
                }
                return error("This stamp code is not valid");
            case "stamps/use":
                int value;
                try {
                    value = Integer.parseInt(params.getOrDefault("value", "").trim());
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (value <= 0) {
                    return error("Please give the number of stamps to use");
                }
                if (value > guest.stamps) {
                    return error("Not enough stamps: you have " + guest.stamps);
                }
                guest.stamps -= value;
                return with("message", "success");
            case "coupons/get":
                JsonArray list = new JsonArray();
                for (Coupon coupon : guest.coupons) {
                    if (!coupon.used) {
                        JsonObject item = describe(coupon);
                        item.add("title", coupon.offer.get("title"));
                        item.addProperty("isRenewable", coupon.offer.get("isRenewable").getAsBoolean());
                        list.add(item);
                    }
                }
                return with("couponsUser", list);
            case "coupons/use":
                for (Coupon coupon : guest.coupons) {
                    if (coupon.id.equals(params.get("idCouponUser"))) {
                        return use(coupon, "Coupon used: " + coupon.offer.get("title").getAsString());
                    }
                }
                return error("No such coupon");
            case "promocode/get":
                JsonObject promo = with("referral", guest.referral);
                if (guest.promo != null && !guest.promo.used) {
                    promo = describe(guest.promo);
                    promo.addProperty("referral", guest.referral);
                    promo.add("promocode", guest.promo.offer.get("promocode"));
                    promo.addProperty("isRenewable", guest.promo.offer.get("isRenewable").getAsString());
                }
                return promo;
            case "promocode/use":
                if (guest.promo == null || !guest.promo.id.equals(params.get("idPromocodeUser"))) {
                    return error("No such promo code");
                }
                return use(guest.promo, "Promo code used: " + guest.promo.offer.get("promocode").getAsString());
            case "login/code":
                return with("data", takeCode(guest, params.getOrDefault("referral_code", "").trim()));
            default: // UpdateToken
                guest.pushToken = params.get("token");
                return with("message", "Token updated");
        }
    }

    private JsonObject login(Map<String, String> params, HttpExchange exchange) {
        String id = params.getOrDefault("idFacebook", "");
        if (id.isEmpty()) {
            return error("idFacebook is missing");
        }
        Guest guest = guests.get(id);
        if (guest == null) {
            guest = newGuest();
            guests.put(id, guest);
        }
        String code = params.getOrDefault("referral_code", "").trim();
        if (!code.isEmpty()) {
            takeCode(guest, code);
        }
        startSession(guest, exchange);
        JsonObject answer = with("message", "Welcome " + params.getOrDefault("name", ""));
        answer.addProperty("referral", guest.referral);
        return answer;
    }

    private JsonObject account(Map<String, String> params, HttpExchange exchange) {
        String email = params.getOrDefault("emailAddress", "").trim().toLowerCase();
        Guest guest = accounts.get(email);
        switch (params.getOrDefault("function", "")) {
            case "Login":
                return emailLogin(params, exchange);
            case "Registration":
                if (email.isEmpty() || params.getOrDefault("pass", "").isEmpty()) {
                    return error("An e-mail address and a password are needed");
                }
                if (guest != null) {
                    return error("This e-mail address is already registered");
                }
                guest = newGuest();
                guest.password = params.get("pass");
                accounts.put(email, guest);
                return with("message", "Registration done for " + params.getOrDefault("firstname", email));
            case "ForgotPassword":
                return guest == null ? error("No account for this e-mail address")
                        : with("message", "A reset link was sent to " + email);
            default:
                return error("Unknown function");
        }
    }

    private JsonObject emailLogin(Map<String, String> params, HttpExchange exchange) {
        Guest guest = accounts.get(params.getOrDefault("emailAddress", "").trim().toLowerCase());
        if (guest == null || !guest.password.equals(params.get("pass"))) {
            return error("Wrong e-mail address or password");
        }
        startSession(guest, exchange);
        JsonObject answer = with("message", "Logged in");
        answer.addProperty("referral", guest.referral);
        return answer;
    }

    private JsonObject reviewsWebsites(HttpExchange exchange) {
        JsonArray sites = new JsonArray();
        for (JsonElement element : merchant.getAsJsonArray("reviewsWebsites")) {
            JsonObject site = element.getAsJsonObject();
            JsonObject item = with("url", site.get("url").getAsString());
            item.addProperty("imageUrl", address(exchange) + "/media/" + site.get("logo").getAsString());
            sites.add(item);
        }
        return with("reviews-websites", sites);
    }

    /** A guest may take one other guest's referral code, and gets the referral promo for it. */
    private String takeCode(Guest guest, String code) {
        if (guest.tookCode) {
            return "You have already used a referral code";
        }
        if (code.equalsIgnoreCase(guest.referral)) {
            return "You can't use your own referral code";
        }
        for (Guest other : guests.values()) {
            if (other.referral.equalsIgnoreCase(code)) {
                guest.tookCode = true;
                guest.promo = new Coupon(String.valueOf(++lastCouponId), merchant.getAsJsonObject("referralPromo"));
                return "Referral code accepted: your promo code is waiting in Coupons";
            }
        }
        return "This referral code does not exist";
    }

    private Guest newGuest() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        Guest guest = new Guest(code.toString());
        for (JsonElement offer : merchant.getAsJsonArray("welcomeCoupons")) {
            guest.coupons.add(new Coupon(String.valueOf(++lastCouponId), offer.getAsJsonObject()));
        }
        return guest;
    }

    private JsonObject use(Coupon coupon, String message) {
        if (coupon.used) {
            return error("This coupon was already used");
        }
        coupon.used = true;
        return with("message", message);
    }

    private static JsonObject describe(Coupon coupon) {
        JsonObject item = with("idCouponUser", coupon.id);
        item.add("description", coupon.offer.get("description"));
        item.addProperty("expire", coupon.expire);
        return item;
    }

    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("session=")) {
                    return cookie.substring(8);
                }
            }
        }
        return null;
    }

    /** Without a session, the known guest that the request names, as the WebService calls do. */
    private Guest named(Map<String, String> params) {
        for (String key : new String[] {"idFacebook", "idUser", "userId"}) {
            if (guests.containsKey(params.get(key))) {
                return guests.get(params.get(key));
            }
        }
        return null;
    }

    private void startSession(Guest guest, HttpExchange exchange) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, guest);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
    }

    private static String address(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static JsonObject with(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject error(String message) {
        return with("error", message);
    }

    private static void readParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
