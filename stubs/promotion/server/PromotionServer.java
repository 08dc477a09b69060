// Stands in for the promotion REST server (OAuth tokens, promotions, counters), which can't be had: a small local replacement.
package promotion.server;

import app.strings.store.StringStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /oauth/v2/token (password and refresh_token grants), GET /rest_api/apps, POST
 * /rest_api/apps/incrementViews and incrementClicks, GET /backgrounds/NAME.png. Access tokens live
 * ttlSeconds (system property promotion.tokenTtl, default 3600); a missing, unknown or expired one
 * gets "401 Unauthorized". Client and user come from StringStore 0..3.
 */
public class PromotionServer {
    private final HttpServer http;
    private final long ttlMillis;
    private final String clientId = StringStore.get(0), clientSecret = StringStore.get(1), user = StringStore.get(2), pass = StringStore.get(3);
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<Integer, AtomicInteger> views = new ConcurrentHashMap<>(), clicks = new ConcurrentHashMap<>();
    private final AtomicInteger passwordGrants = new AtomicInteger(), refreshGrants = new AtomicInteger(), unauthorized = new AtomicInteger();
    private final String promotions;

    private PromotionServer(int port, long ttlSeconds) throws IOException {
        ttlMillis = ttlSeconds * 1000;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String data = new String(resource("promotions.json"), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*//.*\\R", "");
        promotions = data.replaceAll("(\"path_background\"\\s*:\\s*\")(?!https?:)/?", "$1" + url() + "/");
        http.createContext("/", this::handle);
        http.start();
    }

    public static PromotionServer start(int port) {
        return start(port, Long.getLong("promotion.tokenTtl", 3600));
    }

    /** port 0 picks a free port (see port() and url()). */
    public static PromotionServer start(int port, long tokenTtlSeconds) {
        try {
            return new PromotionServer(port, tokenTtlSeconds);
        } catch (IOException e) {
            throw new IllegalStateException("promotion server cannot bind 127.0.0.1:" + port, e);
        }
    }

    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public int views(int id) { return count(views, id); }
    public int clicks(int id) { return count(clicks, id); }
    public int passwordGrants() { return passwordGrants.get(); }
    public int refreshGrants() { return refreshGrants.get(); }
    /** Requests refused with 401 so far. */
    public int unauthorized() { return unauthorized.get(); }
    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public void expireAccessTokens() { accessTokens.clear(); }
    /** Revokes every refresh token issued so far. */
    public void revokeRefreshTokens() { refreshTokens.clear(); }

    private static int count(Map<Integer, AtomicInteger> m, int id) {
        AtomicInteger n = m.get(id);
        return n == null ? 0 : n.get();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = PromotionServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("no resource promotion/server/" + name);
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery()), form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            q.putAll(form);
            if (path.equals("/oauth/v2/token")) {
                token(ex, method.equals("POST") ? form : Map.of()); // credentials only from a POSTed form (RFC 6749)
            } else if (path.startsWith("/backgrounds/")) {
                String name = path.substring(13);
                byte[] png = name.matches("[\\w-]+\\.png") && PromotionServer.class.getResource(name) != null ? resource(name) : null;
                if (png == null) send(ex, 404, "application/json", "{\"error\":\"not_found\"}".getBytes());
                else send(ex, 200, "image/png", png);
            } else if (path.equals("/rest_api/apps") || path.equals("/rest_api/apps/incrementViews") || path.equals("/rest_api/apps/incrementClicks")) {
                Long expiry = accessTokens.get(q.getOrDefault("access_token", ""));
                boolean list = path.equals("/rest_api/apps");
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    unauthorized.incrementAndGet();
                    ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                    json(ex, 401, "{\"error\":\"invalid_token\"}");
                } else if (!method.equals(list ? "GET" : "POST")) {
                    json(ex, 405, "{\"error\":\"method_not_allowed\"}");
                } else if (list) {
                    json(ex, 200, promotions);
                } else if (!q.getOrDefault("id_promotion", "").matches("\\d+")) {
                    json(ex, 400, "{\"error\":\"id_promotion required\"}");
                } else {
                    int id = Integer.parseInt(q.get("id_promotion"));
                    int n = (path.endsWith("Views") ? views : clicks).computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
                    json(ex, 200, "{\"id_promotion\":" + id + ",\"count\":" + n + "}");
                }
            } else {
                json(ex, 404, "{\"error\":\"not_found\"}");
            }
        } catch (RuntimeException e) {
            json(ex, 500, "{\"error\":\"server_error\"}");
        } finally {
            ex.close();
        }
    }

    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        String grant = q.getOrDefault("grant_type", "");
        if (!clientId.equals(q.get("client_id")) || !clientSecret.equals(q.get("client_secret"))) {
            json(ex, 400, "{\"error\":\"invalid_client\"}");
        } else if (grant.equals("password") && user.equals(q.get("username")) && pass.equals(q.get("password"))) {
            passwordGrants.incrementAndGet();
            issue(ex);
        } else if (grant.equals("refresh_token") && refreshTokens.remove(q.getOrDefault("refresh_token", ""))) {
            refreshGrants.incrementAndGet();
            issue(ex);
        } else {
            json(ex, 400, grant.equals("password") || grant.equals("refresh_token") ? "{\"error\":\"invalid_grant\"}" : "{\"error\":\"unsupported_grant_type\"}");
        }
    }

    private void issue(HttpExchange ex) throws IOException {
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, System.currentTimeMillis() + ttlMillis);
        refreshTokens.add(refresh);
        json(ex, 200, "{\"access_token\":\"" + access + "\",\"expires_in\":" + ttlMillis / 1000
                + ",\"token_type\":\"bearer\",\"scope\":null,\"refresh_token\":\"" + refresh + "\"}");
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(StringStore.get(4)).getPort();
        PromotionServer s = start(port);
        System.out.println("promotion server listening on " + s.url() + " (token ttl " + s.ttlMillis / 1000 + " s)");
    }
}
