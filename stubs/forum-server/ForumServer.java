/*
 * Stand-in for the forum server, which cannot be had here: a JDK HttpServer on 127.0.0.1 speaking the
 * forum protocol (GET config, user, forum, statistics; POST signout; errors as a status >= 400 with
 * {"message": ...}). Every answer is computed from forum.properties beside this file and from the clients
 * seen in the last 15 minutes: members by their token, guests by their address. Sign-out removes the token.
 *
 * Run from the project's folder: java stubs/forum-server/ForumServer.java [port]   (8089 by default)
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request is answered on the server's own threads, so the maps that requests update are
 * concurrent collections.
 */
public final class ForumServer {
    /**
     * 15 minutes in milliseconds: clients seen within this window count as online.
     */
    static final long ONLINE_MILLIS = 15 * 60 * 1000;

    private final Properties data = new Properties();
    /** "member:<id>" or "guest:<address>", to when it was last seen. */
    private final Map<String, Long> seen = new ConcurrentHashMap<>();
    /**
     * Signed-out tokens are never removed again, so a token stays rejected for the life of the
     * server even with its correct secret.
     */
    private final Set<String> signedOutTokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        // The path is relative, so the server must be started from the project folder; otherwise
        // the constructor throws before any port is bound.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/forum-server/forum.properties"))) {
            data.load(reader);
        }
        // Port 0 lets the system pick a free port, which port() then reports; a backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the port is 8089; a non-numeric argument throws
        // NumberFormatException.
        ForumServer forum = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Forum server stand-in on http://127.0.0.1:" + forum.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges in progress.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Dropping the leading slash turns "/statistics" into "statistics" and "/gone/statistics"
        // into "gone/statistics", which the switch then fails to match.
        String path = exchange.getRequestURI().getPath().substring(1);
        String memberId = memberOf(exchange.getRequestHeaders());
        // Every request marks its caller as seen before it is answered, including failing requests
        // and the statistics request itself. All unauthenticated clients on one address share one
        // guest entry.
        seen.put(memberId != null ? "member:" + memberId
                : "guest:" + exchange.getRemoteAddress().getAddress().getHostAddress(), System.currentTimeMillis());
        int status = 200;
        String body;
        // The switch matches method and path together, so a known path with another method falls
        // through to 404.
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET config":
                body = "{\"sign_up\":" + quote(data.getProperty("config.sign_up"))
                        + ",\"guest_member_list\":" + quote(data.getProperty("config.guest_member_list"))
                        + ",\"guest_search\":" + quote(data.getProperty("config.guest_search"))
                        + ",\"messages\":" + quote(data.getProperty("config.messages"))
                        + ",\"conversations\":" + quote(data.getProperty("config.conversations")) + "}";
                break;
            case "GET forum":
                body = "{\"name\":" + quote(data.getProperty("forum.name")) + "}";
                break;
            case "GET user":
            case "POST signout":
                // The token is checked before the switch, so a token already signed out gets 401
                // here as well.
                if (memberId == null) {
                    status = 401;
                    body = error("Unknown or signed-out token");
                } else if (path.equals("signout")) {
                    signedOutTokens.add(exchange.getRequestHeaders().getFirst("X-Token"));
                    // The request has just been recorded as this member, so removing the entry
                    // takes the member off Online at once.
                    seen.remove("member:" + memberId);
                    body = "{}";
                } else {
                    String[] member = member(memberId);
                    // Member fields are name, avatar, token, secret and restricted; restricted is
                    // true only for the text "true" in any case.
                    body = "{\"id\":" + quote(memberId) + ",\"name\":" + quote(member[0]) + ",\"avatar\":"
                            + quote(member[1]) + ",\"restricted\":" + Boolean.parseBoolean(member[4]) + "}";
                }
                break;
            case "GET statistics":
                body = statistics();
                break;
            default:
                status = 404;
                body = error("No such request: " + exchange.getRequestMethod() + " " + path);
        }
        // The length is counted in UTF-8 bytes rather than characters, since sendResponseHeaders
        // expects the exact byte count of the body.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String statistics() {
        int threads = 0, posts = 0, members = 0, online = 0, guests = 0;
        Set<String> posters = new HashSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("thread."))
                threads++;
            else if (key.startsWith("member."))
                members++;
            else if (key.startsWith("post.")) {
                posts++;
                // The second field of a post is its poster, and the set counts each poster once.
                // For example, three posts by two members give active_members 2.
                posters.add(data.getProperty(key).split("\\|")[1]);
            }
        }
        long since = System.currentTimeMillis() - ONLINE_MILLIS;
        for (Map.Entry<String, Long> client : seen.entrySet()) {
            // Older entries are kept but not counted, so a client that returns counts as online
            // again.
            if (client.getValue() >= since) {
                online++;
                if (client.getKey().startsWith("guest:"))
                    guests++;
            }
        }
        return "{\"total_threads\":" + threads + ",\"total_posts\":" + posts + ",\"total_members\":" + members
                + ",\"active_members\":" + posters.size() + ",\"total_online\":" + online
                + ",\"guest_online\":" + guests + "}";
    }

    /** The member whose token and secret these headers carry, unless signed out; else null. */
    private String memberOf(Headers headers) {
        String token = headers.getFirst("X-Token");
        String secret = headers.getFirst("X-Token-Secret");
        // A request without a token, or with a signed-out token, is treated as a guest.
        if (token == null || signedOutTokens.contains(token))
            return null;
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("member.")) {
                // The limit -1 keeps trailing empty fields, so a member whose secret or restricted
                // field is empty still has every index; a missing secret header is null and never
                // matches.
                String[] member = data.getProperty(key).split("\\|", -1);
                if (member[2].equals(token) && member[3].equals(secret))
                    return key.substring("member.".length());
            }
        }
        return null;
    }

    private String[] member(String id) {
        // Only called with an id that memberOf found, so the property exists.
        return data.getProperty("member." + id).split("\\|", -1);
    }

    private static String error(String message) {
        return "{\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        // Only backslashes and quotes are escaped, and null becomes JSON null: a"b becomes "a\"b".
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
