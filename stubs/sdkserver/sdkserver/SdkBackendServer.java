// Stand-in for the in-app messaging SDK's backend (the hosts of app.rich.api.DefaultServerUrls), for
// the tests and the start command: a small HTTP server on 127.0.0.1 that keeps what it is sent
// (events, device registrations, sessions, read and acknowledge marks, message analytics) and
// answers from what it holds (config, mailbox messages, interstitials, geo regions and their
// content, images). Content is put in through its methods; every request is recorded.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkBackendServer {

    /** The port that app-config.properties' sdkBaseUrl names. */
    public static final int PORT = 8766;

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The JSON body, or the JSON in a form's "payload" field. */
        public JSONObject json() {
            try {
                String text = body;
                if (text.startsWith("payload=")) {
                    text = URLDecoder.decode(text.substring("payload=".length()), "UTF-8");
                }
                return new JSONObject(text);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    private static SdkBackendServer shared;

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private JSONObject config = new JSONObject();
    private final Map<Long, JSONObject> messages = new LinkedHashMap<>();
    private final Map<String, Set<Long>> readByDevice = new HashMap<>();
    private final Map<String, Set<Long>> acknowledgedByDevice = new HashMap<>();
    private final Map<String, JSONObject> interstitials = new HashMap<>();
    private final Map<String, JSONObject> regions = new LinkedHashMap<>();
    private final Map<String, JSONObject> geoContent = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private SdkBackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        try {
            config.put("inbox", new JSONObject().put("sync_time_limit_s", 60));
            config.put("geo", new JSONObject().put("geo_mode", 1).put("max_regions", 20));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server of this JVM, started on its first call on PORT, or on a free port when another
     * program holds PORT; the SDK is pointed at it through the sdkBaseUrl system property.
     */
    public static synchronized SdkBackendServer startShared() {
        if (shared == null) {
            try {
                try {
                    shared = new SdkBackendServer(PORT);
                } catch (java.net.BindException busy) {
                    shared = new SdkBackendServer(0);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the SDK backend stand-in", e);
            }
            System.setProperty("sdkBaseUrl", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // content

    /** Empties what it holds and what it received; the default config comes back. */
    public synchronized void reset() {
        received.clear();
        messages.clear();
        readByDevice.clear();
        acknowledgedByDevice.clear();
        interstitials.clear();
        regions.clear();
        geoContent.clear();
        images.clear();
        try {
            config = new JSONObject().put("inbox", new JSONObject().put("sync_time_limit_s", 60))
                    .put("geo", new JSONObject().put("geo_mode", 1).put("max_regions", 20));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }

    /** A mailbox message (its "id" is the key); delivered now unless it says "delivered_at". */
    public synchronized void putMessage(JSONObject message) throws JSONException {
        if (!message.has("delivered_at")) {
            message.put("delivered_at", System.currentTimeMillis());
        }
        messages.put(message.getLong("id"), message);
    }

    public synchronized void removeMessage(long id) {
        messages.remove(id);
    }

    /** The interstitial for a placement: its html and its phash. */
    public synchronized void putInterstitial(String placement, String html, String phash) throws JSONException {
        JSONObject content = new JSONObject().put("html", uriEncode(html));
        interstitials.put(placement, new JSONObject()
                .put("messagecontent", uriEncode(content.toString()))
                .put("phash", phash));
    }

    public synchronized void putRegion(String id, double latitude, double longitude, double radius) throws JSONException {
        regions.put(id, new JSONObject().put("id", id).put("latitude", latitude).put("longitude", longitude).put("radius", radius));
    }

    /** What entering a region shows: its text, phash and extra data. */
    public synchronized void putGeoContent(String regionId, String pushText, String phash, JSONObject data) throws JSONException {
        geoContent.put(regionId, new JSONObject().put("pushtext", pushText).put("phash", phash)
                .put("messagecontent", uriEncode(data.toString())));
    }

    /** An image served at baseUrl() + "/images/" + name. */
    public synchronized String putImage(String name, byte[] png) {
        images.put(name, png);
        return baseUrl() + "/images/" + name;
    }

    // what it was sent

    public synchronized List<Received> received(String pathPrefix) {
        List<Received> found = new ArrayList<>();
        for (Received r : received) {
            if (r.path.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    public synchronized boolean isRead(String deviceId, long messageId) {
        return readByDevice.getOrDefault(deviceId, new HashSet<Long>()).contains(messageId);
    }

    public synchronized boolean isAcknowledged(String deviceId, long messageId) {
        return acknowledgedByDevice.getOrDefault(deviceId, new HashSet<Long>()).contains(messageId);
    }

    // serving

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Received request = new Received(method, path, query, body);
        try {
            byte[] image;
            String answer;
            synchronized (this) {
                received.add(request);
                image = path.startsWith("/images/") ? images.get(path.substring("/images/".length())) : null;
                answer = image == null ? answer(request) : null;
            }
            if (image != null) {
                send(exchange, 200, "image/png", image);
            } else if (answer == null) {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(Received r) throws JSONException {
        String[] p = r.path.substring(1).split("/");
        // /config/{appKey}/config
        if (p[0].equals("config") && p.length == 3 && r.method.equals("GET")) {
            return config.toString();
        }
        // /rich/{appKey}/{device}/rich/mailbox[/messages/{id}]
        if (p[0].equals("rich") && p.length >= 5 && p[3].equals("rich") && p[4].equals("mailbox")) {
            String device = decode(p[2]);
            if (p.length == 5 && r.method.equals("POST")) {
                JSONArray list = new JSONArray();
                for (JSONObject m : messages.values()) {
                    long id = m.getLong("id");
                    list.put(new JSONObject().put("id", id).put("read", isRead(device, id) ? 1 : 0)
                            .put("delivered_at", m.getLong("delivered_at")));
                }
                return new JSONObject().put("messages", list).toString();
            }
            if (p.length == 7 && p[5].equals("messages")) {
                long id = Long.parseLong(p[6]);
                JSONObject m = messages.get(id);
                if (m == null) {
                    return null;
                }
                if (r.method.equals("PUT")) {
                    JSONObject marks = r.json();
                    if (marks.optBoolean("read")) {
                        readByDevice.computeIfAbsent(device, k -> new HashSet<>()).add(id);
                    }
                    if (marks.optBoolean("acknowledged")) {
                        acknowledgedByDevice.computeIfAbsent(device, k -> new HashSet<>()).add(id);
                    }
                    return "{\"status\":\"ok\"}";
                }
                return new JSONObject(m.toString()).put("read", isRead(device, id) ? 1 : 0).toString();
            }
        }
        // /interstitial/{appKey}/{trackingId}/interstitial/{placement}
        if (p[0].equals("interstitial") && p.length == 5 && r.method.equals("POST")) {
            JSONObject message = interstitials.get(decode(p[4]));
            return new JSONObject().put("message", message != null ? message : "").toString();
        }
        // /geoconfig/{appKey}/{device}/geo/regions
        if (p[0].equals("geoconfig") && p.length == 5 && p[4].equals("regions")) {
            return new JSONObject().put("regions", new JSONArray(regions.values())).toString();
        }
        // /geo-content/{appKey}/{device}/geo
        if (p[0].equals("geo-content") && p.length == 4 && r.method.equals("POST")) {
            JSONObject region = r.json().optJSONObject("geoRegion");
            JSONObject content = region != null && "enter".equals(region.optString("status"))
                    ? geoContent.get(region.optString("segmentId")) : null;
            return content != null ? content.toString() : "{}";
        }
        // events, device registrations, sessions, message analytics: kept
        if (r.method.equals("POST") && (r.path.startsWith("/events/0.8/register_app_event") || r.path.equals("/ws/v1/device")
                || r.path.startsWith("/api/0.8/session") || r.path.equals("/mdn/message/analytics"))) {
            return "{\"status\":\"ok\"}";
        }
        return null;
    }

    private static String decode(String part) {
        try {
            return URLDecoder.decode(part, "UTF-8");
        } catch (Exception e) {
            return part;
        }
    }

    private static String uriEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
