/*
 * Loads tracks.json once and starts serving on loopback before the constructor returns, so baseUrl
 * works at once. Each tracks request is checked in order: path, then client id, then limit, then
 * the title filter. Links are built from the request's Host header, so they match the address the
 * client called. send sets the headers before writing the body because the JDK server fixes the
 * length when the headers go out.
 */
package catalogue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the track catalogue's API, for runs and tests on this machine: a JDK HttpServer on
 * loopback serving the tracks of tracks.json.
 * <ul>
 * <li>GET /tracks?client_id=&amp;q=&amp;limit= answers, as JSON, the tracks whose titles contain q,
 * ignoring case, at most limit of them (50 when not given), each with id, title, stream_url and
 * artwork_url pointing back here; 401 when client_id is missing, empty, or not among the ids it
 * was started to accept (any id, when it was given none).</li>
 * <li>GET /artwork/&lt;id&gt;.png answers a placeholder image.</li>
 * </ul>
 * Start: java -cp target/classes:&lt;gson jar&gt; catalogue.CatalogueServer [port [client id ...]]
 */
public class CatalogueServer {

    static class Entry {
        int id;
        String title;
    }

    private final HttpServer server;
    private final Set<String> acceptedIds;
    private final Entry[] catalogue;
    private final Gson gson = new Gson();

    public CatalogueServer(int port, String... acceptedIds) throws IOException {
        this.acceptedIds = new HashSet<>(Arrays.asList(acceptedIds));
        try (InputStream in = CatalogueServer.class.getResourceAsStream("tracks.json")) {
            catalogue = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Entry[].class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tracks", this::tracks);
        server.createContext("/artwork/", this::artwork);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void tracks(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/tracks")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String clientId = query.get("client_id");
        if (clientId == null || clientId.isEmpty()
                || (!acceptedIds.isEmpty() && !acceptedIds.contains(clientId))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid client_id\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int limit;
        try {
            limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid limit\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Entry entry : catalogue) {
            if (found.size() >= limit) {
                break;
            }
            if (entry.title.toLowerCase(Locale.ROOT).contains(q)) {
                Map<String, Object> track = new LinkedHashMap<>();
                track.put("id", entry.id);
                track.put("title", entry.title);
                track.put("stream_url", base + "/tracks/" + entry.id + "/stream");
                track.put("artwork_url", base + "/artwork/" + entry.id + ".png");
                found.add(track);
            }
        }
        send(exchange, 200, "application/json", gson.toJson(found).getBytes(StandardCharsets.UTF_8));
    }

    private void artwork(HttpExchange exchange) throws IOException {
        try (InputStream in = CatalogueServer.class.getResourceAsStream("artwork.png")) {
            send(exchange, 200, "image/png", in.readAllBytes());
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CatalogueServer server = new CatalogueServer(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        System.out.println("Catalogue stand-in at " + server.baseUrl());
    }
}
