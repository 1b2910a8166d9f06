// Stand-in for the tram web service that the app calls (the legacy REST operations under the first
// base of app-config.properties, the v2 API under the second, the web pages and the service-change
// feed under the third), for the tests and the start command: a small HTTP server on 127.0.0.1.
// Its network is the app's own bundled data (src/main/sql/tramtracker.sql), its timetable is its
// own: on every route and direction a tram leaves the first stop every 10 minutes, day and night,
// and takes 2 minutes from stop to stop. Predictions and schedules are worked out from that
// timetable and the clock. It issues device tokens and checks them, and records the registrations,
// notification requests and data changes that it is sent or given; the network maps it is given it
// lists in every data update and serves their images under the web pages base.
package tramserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TramWebService implements AutoCloseable {
    /** The app's identity in the queries (aid=, authid=) and its own key, valid as a token. */
    public static final String APP_ID = "TTANDROID";
    public static final String APP_KEY = "tt-android-app-key";
    public static final String INVALID_TOKEN = "No or invalid device token";

    static final int HEADWAY_MINUTES = 10;
    static final int MINUTES_BETWEEN_STOPS = 2;
    static final int TRIPS_PER_DAY = 24 * 60 / HEADWAY_MINUTES;
    static final int FLEET_PER_DIRECTION = 6;

    private final HttpServer server;
    private final String legacyPath;
    private final String apiPath;
    private final String webPath;
    private final String webBase;
    private volatile LongSupplier clock = System::currentTimeMillis;

    // the network, as in the app's bundled data
    private final Map<Integer, Map<String, Object>> routes = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> stops = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> connections = new HashMap<>();
    private final Map<Integer, Map<String, Object>> outlets = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> pois = new LinkedHashMap<>();
    private final List<Map<String, Object>> poiStops = new ArrayList<>();
    private final List<Map<String, Object>> turns = new ArrayList<>();
    // route number -> direction (true = up) -> stops in order
    private final Map<Integer, Map<Boolean, List<Integer>>> routeStops = new LinkedHashMap<>();

    // what it issues, is sent and is given
    private final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, JSONObject> registrations = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JSONObject> notificationRequests = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> disruptions = Collections.synchronizedMap(new HashMap<>());
    private final List<Change> changes = new CopyOnWriteArrayList<>();
    private final List<FeedItem> feed = new CopyOnWriteArrayList<>();
    private final List<NetworkMapImage> networkMaps = new CopyOnWriteArrayList<>();
    // the app's features that the service turns on or off
    private final Map<String, Boolean> features = Map.of("Advertising", true, "SpecialOffers", true);

    private static final class Change {
        final String day;
        final String kind;
        final JSONObject item;

        Change(String day, String kind, JSONObject item) {
            this.day = day;
            this.kind = kind;
            this.item = item;
        }
    }

    private static final class FeedItem {
        final String title;
        final String date;
        final String content;
        final String page;

        FeedItem(String title, String date, String content, String page) {
            this.title = title;
            this.date = date;
            this.content = content;
            this.page = page;
        }
    }

    private static final class NetworkMapImage {
        final String fileName;
        final String activeDay;
        final byte[] png;

        NetworkMapImage(String fileName, String activeDay, byte[] png) {
            this.fileName = fileName;
            this.activeDay = activeDay;
            this.png = png;
        }
    }

    /**
     * Starts the service at the addresses of the app's settings file, with the network of the
     * given SQL file.
     */
    public static TramWebService start() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = TramWebService.class.getResourceAsStream("/app-config.properties")) {
            settings.load(in);
        }
        File sql = new File(System.getProperty("user.dir"), "src/main/sql/tramtracker.sql");
        return new TramWebService(URI.create(settings.getProperty("apiKey")), URI.create(settings.getProperty("baseUrl")),
                URI.create(settings.getProperty("clientId")), sql);
    }

    public TramWebService(URI legacyBase, URI apiBase, URI webBase, File networkSql) throws IOException {
        loadNetwork(networkSql);
        this.legacyPath = legacyBase.getPath();
        this.apiPath = apiBase.getPath();
        this.webPath = webBase.getPath();
        this.webBase = webBase.toString();
        feed.add(new FeedItem("Route 11 stops moved at Spring St", "10 Nov 2025",
                "<p>Route 11 trams stop at the new platform in Spring St.</p>", "servicechanges/route-11-spring-st.html"));
        feed.add(new FeedItem("Route 1 and 5 night works on Swanston St", "14 Nov 2025",
                "<p>Buses replace trams between Flinders St and La Trobe St after 11pm.</p>", "servicechanges/swanston-st-works.html"));
        server = bind(legacyBase.getPort());
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tram-web-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Binds the port, waiting while another run on this machine (a test or the start command)
     * still holds it.
     */
    private static HttpServer bind(int port) throws IOException {
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    private boolean closed;

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            server.stop(0);
        }
    }

    // ---- what tests and the start command put in and read back

    /** Runs the service's clock from the given source (milliseconds since the epoch). */
    public void setClock(LongSupplier clock) {
        this.clock = clock;
    }

    /** A disruption on a route, reported with its trams until cleared (null). */
    public void setDisruption(int routeNo, String message) {
        if (message == null) {
            disruptions.remove(routeNo);
        } else {
            disruptions.put(routeNo, message);
        }
    }

    /** Renames a stop from today on; the change is handed out by the updates endpoint. */
    public void renameStop(int trackerId, String newName) {
        Map<String, Object> stop = stops.get(trackerId);
        stop.put("StopName", newName);
        changes.add(new Change(today(), "updatedStops", stopUpdate(trackerId)));
    }

    /** Takes a stop out of the network from today on. */
    public void removeStop(int trackerId) {
        stops.remove(trackerId);
        changes.add(new Change(today(), "deletedStops", new JSONObject(Map.of("trackerId", trackerId))));
    }

    /** Publishes a network map (a PNG image), active from the day given (yyyy-MM-dd) on. */
    public void addNetworkMap(String fileName, String activeDay, byte[] png) {
        networkMaps.add(new NetworkMapImage(fileName, activeDay, png));
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public Set<String> issuedTokens() {
        return new HashSet<>(issuedTokens);
    }

    public Map<String, JSONObject> registrations() {
        return new LinkedHashMap<>(registrations);
    }

    public List<JSONObject> notificationRequests() {
        return new ArrayList<>(notificationRequests);
    }

    // ---- the timetable

    /** A run of one tram along a route in one direction, leaving the first stop at start. */
    final class Trip {
        final int routeNo;
        final boolean up;
        final int index;
        final long start;

        Trip(int routeNo, boolean up, int index, long dayStart) {
            this.routeNo = routeNo;
            this.up = up;
            this.index = index;
            // each route keeps its own minutes past the hour, and its down trips leave five
            // minutes after its up trips
            this.start = dayStart + (index * HEADWAY_MINUTES + routeNo * 3 % HEADWAY_MINUTES + (up ? 0 : HEADWAY_MINUTES / 2)) * 60000L;
        }

        int tripId() {
            return routeNo * 1000 + (up ? 0 : 500) + index;
        }

        int vehicle() {
            return routeNo * 100 + (up ? 0 : FLEET_PER_DIRECTION) + index % FLEET_PER_DIRECTION + 1000;
        }

        List<Integer> stops() {
            return routeStops.get(routeNo).get(up);
        }

        long arrivalAt(int trackerId) {
            return start + stops().indexOf(trackerId) * MINUTES_BETWEEN_STOPS * 60000L;
        }

        long end() {
            return start + (stops().size() - 1) * MINUTES_BETWEEN_STOPS * 60000L;
        }

        boolean lowFloor() {
            return vehicle() % 2 == 0;
        }

        String destination() {
            return (String) routes.get(routeNo).get(up ? "UpDestination" : "DownDestination");
        }
    }

    private static long dayStart(long time) {
        return dayStart(time, 0);
    }

    /** The start of the day of time, moved by days. */
    private static long dayStart(long time, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    /** The trips of a route and direction that pass the stop at or after time, soonest first. */
    List<Trip> tripsAt(int routeNo, boolean up, int trackerId, long time, int count, boolean lowFloorOnly) {
        List<Trip> found = new ArrayList<>();
        if (!routeStops.get(routeNo).get(up).contains(trackerId)) {
            return found;
        }
        for (int d = -1; d <= 1 && found.size() < count; d++) {
            long day = dayStart(time, d);
            for (int i = 0; i < TRIPS_PER_DAY && found.size() < count; i++) {
                Trip trip = new Trip(routeNo, up, i, day);
                if (trip.arrivalAt(trackerId) >= time && (!lowFloorOnly || trip.lowFloor())) {
                    found.add(trip);
                }
            }
        }
        return found;
    }

    /** The trip that the tram is running at time, or the next one it will run. */
    Trip tripOfVehicle(int vehicle, long time) {
        for (Map.Entry<Integer, Map<Boolean, List<Integer>>> route : routeStops.entrySet()) {
            for (boolean up : new boolean[] {true, false}) {
                int slot = vehicle - 1000 - route.getKey() * 100 - (up ? 0 : FLEET_PER_DIRECTION);
                if (slot < 0 || slot >= FLEET_PER_DIRECTION) {
                    continue;
                }
                for (int d = -1; d <= 1; d++) {
                    long day = dayStart(time, d);
                    for (int i = slot; i < TRIPS_PER_DAY; i += FLEET_PER_DIRECTION) {
                        Trip trip = new Trip(route.getKey(), up, i, day);
                        if (trip.end() >= time) {
                            return trip;
                        }
                    }
                }
            }
        }
        return null;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.startsWith(legacyPath)) {
                handleLegacy(exchange, decode(path.substring(legacyPath.length())), query);
            } else if (path.startsWith(apiPath)) {
                handleApi(exchange, decode(path.substring(apiPath.length())), query, body);
            } else if (path.startsWith(webPath)) {
                handleWeb(exchange, decode(path.substring(webPath.length())));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", "Server error: " + e);
        }
    }

    private void handleLegacy(HttpExchange exchange, String operation, Map<String, String> query) throws IOException, JSONException {
        String[] parts = operation.split("/");
        String op = parts[0];
        if (!APP_ID.equals(query.get("aid")) && !op.equals("GetRouteColours")) {
            sendEnvelope(exchange, error("Invalid application id"));
            return;
        }
        if (op.equals("GetDeviceToken")) {
            String token = UUID.randomUUID().toString();
            issuedTokens.add(token);
            sendEnvelope(exchange, ok(new JSONArray().put(new JSONObject().put("DeviceToken", token))));
            return;
        }
        if (op.equals("GetRouteColours")) {
            sendEnvelope(exchange, ok(routeColours()));
            return;
        }
        String token = query.get("tkn");
        if (token == null || !(APP_KEY.equals(token) || issuedTokens.contains(token))) {
            sendEnvelope(exchange, error(INVALID_TOKEN));
            return;
        }
        long now = clock.getAsLong();
        switch (op) {
            case "GetNextPredictedRoutesCollection":
                sendEnvelope(exchange, predictionsAtStop(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Boolean.parseBoolean(parts[3]), now));
                return;
            case "GetNextPredictedArrivalTimeAtStopsForTramNo":
                sendEnvelope(exchange, predictionsForTram(parts[1], now));
                return;
            case "GetSchedulesCollection":
                sendEnvelope(exchange, schedulesAtStop(Integer.parseInt(parts[1]), parts[2], Boolean.parseBoolean(parts[3]),
                        parseDateTime(parts[4])));
                return;
            case "GetSchedulesForTrip":
                sendEnvelope(exchange, scheduleOfTrip(Integer.parseInt(parts[1]), parseDateTime(parts[2])));
                return;
            case "GetRouteStopsByRoute":
                sendEnvelope(exchange, routeStopsOf(Integer.parseInt(parts[1])));
                return;
            case "GetDestinationsForRoute": {
                Map<String, Object> route = routes.get(Integer.parseInt(parts[1]));
                sendEnvelope(exchange, route == null ? noResponse() : ok(new JSONArray().put(new JSONObject()
                        .put("UpDestination", route.get("UpDestination")).put("DownDestination", route.get("DownDestination")))));
                return;
            }
            case "GetStopInformation":
                sendEnvelope(exchange, stopInformation(Integer.parseInt(parts[1])));
                return;
            case "GetPointOfInterestById":
                sendEnvelope(exchange, pointOfInterest(Integer.parseInt(parts[1])));
                return;
            case "GetStopsByPointOfInterestId": {
                JSONArray list = new JSONArray();
                for (Map<String, Object> link : poiStops) {
                    if (((Number) link.get("POIId")).intValue() == Integer.parseInt(parts[1])) {
                        list.put(new JSONObject().put("StopNo", link.get("StopNo")));
                    }
                }
                sendEnvelope(exchange, list.length() == 0 ? noResponse() : ok(list));
                return;
            }
            case "GetTicketOutletById":
                sendEnvelope(exchange, ticketOutlet(Integer.parseInt(parts[1])));
                return;
            default:
                sendEnvelope(exchange, error("Unknown operation " + op));
        }
    }

    private void handleApi(HttpExchange exchange, String resource, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        if (!APP_ID.equals(query.get("authid")) || !APP_KEY.equals(query.get("token"))) {
            send(exchange, 401, "application/json", new JSONObject().put("msg", "unauthorised").toString());
            return;
        }
        String method = exchange.getRequestMethod();
        String[] parts = resource.split("/");
        switch (parts[0]) {
            case "updates":
                send(exchange, 200, "application/json", updatesSince(parts[1]).toString());
                return;
            case "infopages":
                send(exchange, 200, "application/json", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("url", webBase + "tutorial/welcome.html").put("deviceType", 3))
                        .put(new JSONObject().put("id", 2).put("url", webBase + "tutorial/android.html").put("deviceType", 1))
                        .put(new JSONObject().put("id", 3).put("url", webBase + "tutorial/other.html").put("deviceType", 2))
                        .toString());
                return;
            case "Features":
                JSONArray answer = new JSONArray();
                for (Map.Entry<String, Boolean> feature : features.entrySet()) {
                    answer.put(new JSONObject().put("featureName", feature.getKey()).put("isEnabled", feature.getValue()));
                }
                send(exchange, 200, "application/json", answer.toString());
                return;
            case "NotificationRequests":
                if (method.equals("POST")) {
                    notificationRequests.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    send(exchange, 200, "application/json", new JSONObject().put("msg", "success").toString());
                    return;
                }
                break;
            case "Registrations":
                if (method.equals("POST")) {
                    JSONObject registration = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    registrations.put(registration.getString("deviceId"), registration);
                    send(exchange, 200, "application/json", new JSONObject().put("msg", "success").toString());
                    return;
                }
                if (method.equals("DELETE") && parts.length > 1) {
                    boolean known = registrations.remove(parts[1]) != null;
                    send(exchange, known ? 200 : 404, "application/json",
                            new JSONObject().put("msg", known ? "success" : "not registered").toString());
                    return;
                }
                break;
            case "predictions":
                if (parts.length > 2 && parts[1].equals("widget")) {
                    send(exchange, 200, "application/json", widgetPredictions(Integer.parseInt(parts[2]),
                            query.getOrDefault("routeNo", ""), Boolean.parseBoolean(query.get("lowFloorOnly"))).toString());
                    return;
                }
                break;
            default:
                break;
        }
        send(exchange, 404, "application/json", new JSONObject().put("msg", "not found").toString());
    }

    private void handleWeb(HttpExchange exchange, String page) throws IOException {
        for (NetworkMapImage map : networkMaps) {
            if (page.equals("networkmaps/" + map.fileName)) {
                send(exchange, 200, "image/png", map.png);
                return;
            }
        }
        if (page.equals("rss/servicechanges")) {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                    + "<title>Service changes</title><link>" + webBase + "servicechanges/</link>");
            for (FeedItem item : feed) {
                rss.append("<item><title>").append(escape(item.title + " - " + item.date)).append("</title>")
                        .append("<description>").append(escape(item.content)).append("</description>")
                        .append("<content:encoded><![CDATA[").append(item.content).append("]]></content:encoded>")
                        .append("<link>").append(webBase).append(item.page).append("</link></item>");
            }
            rss.append("</channel></rss>");
            send(exchange, 200, "application/rss+xml", rss.toString());
            return;
        }
        String title = page.replaceAll("\\.html$", "").replaceAll(".*/", "").replace('-', ' ');
        send(exchange, 200, "text/html", "<html><head><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>tramTRACKER " + escape(page) + "</p></body></html>");
    }

    // ---- answers

    private JSONObject predictionsAtStop(int trackerId, int routeNo, boolean lowFloor, long now) throws JSONException {
        if (!stops.containsKey(trackerId)) {
            return error("Stop " + trackerId + " was not found");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Map<Boolean, List<Integer>>> route : routeStops.entrySet()) {
            if (routeNo != 0 && route.getKey() != routeNo) {
                continue;
            }
            for (boolean up : new boolean[] {true, false}) {
                for (Trip trip : tripsAt(route.getKey(), up, trackerId, now, 3, lowFloor)) {
                    list.put(prediction(trip, trip.arrivalAt(trackerId)));
                }
            }
        }
        return list.length() == 0 ? noResponse() : ok(list);
    }

    private JSONObject prediction(Trip trip, long arrival) throws JSONException {
        Map<String, Object> route = routes.get(trip.routeNo);
        String message = disruptions.get(trip.routeNo);
        JSONObject p = new JSONObject()
                .put("IsTTAvailable", true)
                .put("Destination", trip.destination())
                .put("RouteNo", String.valueOf(trip.routeNo))
                .put("HeadBoardRouteNo", route.get("HeadboardRouteNo"))
                .put("InternalRouteNo", trip.routeNo)
                .put("VehicleNo", trip.vehicle())
                .put("TripID", trip.tripId())
                .put("TramClass", trip.lowFloor() ? "E" : "Z3")
                .put("IsLowFloorTram", trip.lowFloor())
                .put("AirConditioned", trip.lowFloor())
                .put("DisplayAC", true)
                .put("HasDisruption", message != null)
                .put("HasPlannedOccupation", false)
                .put("HasSpecialEvent", false)
                .put("OccupancyLevel", "")
                .put("SpecialEventMessage", "")
                .put("PlannedOccupationMessage", "")
                .put("PredictedArrivalDateTime", wcfDate(arrival))
                .put("DisruptionMessage", JSONObject.NULL);
        if (message != null) {
            p.put("DisruptionMessage", new JSONObject().put("MessageCount", 1).put("DisplayType", "Text")
                    .put("Messages", new JSONArray().put(new JSONObject().put("Message", message)
                            .put("Route", route.get("HeadboardRouteNo")).put("AdditionalInfoOnWebsite", true)
                            .put("MessageId", "D" + trip.routeNo))));
        }
        return p;
    }

    private JSONObject predictionsForTram(String vehicleText, long now) throws JSONException {
        int vehicle;
        try {
            vehicle = Integer.parseInt(vehicleText);
        } catch (NumberFormatException e) {
            return noResponse();
        }
        Trip trip = tripOfVehicle(vehicle, now);
        if (trip == null) {
            return noResponse();
        }
        JSONArray next = new JSONArray();
        for (int stop : trip.stops()) {
            long arrival = trip.arrivalAt(stop);
            if (arrival >= now) {
                next.put(new JSONObject().put("StopNo", stop).put("PredictedArrivalDateTime", wcfDate(arrival)));
            }
        }
        String message = disruptions.get(trip.routeNo);
        Map<String, Object> route = routes.get(trip.routeNo);
        JSONObject result = new JSONObject()
                .put("NextPredictedStopsDetails", next)
                .put("Up", trip.up)
                .put("HeadBoardRouteNo", route.get("HeadboardRouteNo"))
                .put("RouteNo", String.valueOf(trip.routeNo))
                .put("Available", true)
                .put("AtLayover", trip.start > now)
                .put("HasDisruption", message != null)
                .put("DisruptionMessage", message == null ? JSONObject.NULL : new JSONObject()
                        .put("AdditionalInfoOnWebsite", true).put("MessageId", "D" + trip.routeNo).put("Message", message))
                .put("HasSpecialEvent", false)
                .put("SpecialEventMessage", "")
                .put("HasPlannedOccupation", false)
                .put("PlannedOccupationMessage", "");
        return ok(result);
    }

    private JSONObject schedulesAtStop(int trackerId, String routeText, boolean up, long from) throws JSONException {
        Integer routeNo = routeNumber(routeText);
        if (routeNo == null || !stops.containsKey(trackerId)) {
            return noResponse();
        }
        JSONArray list = new JSONArray();
        // a page of 3: the timetable screen adds whole pages while it shows fewer than 7 and stops at 10
        for (Trip trip : tripsAt(routeNo, up, trackerId, from, 3, false)) {
            list.put(new JSONObject()
                    .put("TripID", trip.tripId())
                    .put("VehicleNo", trip.vehicle())
                    .put("Destination", trip.destination())
                    .put("HeadBoardRouteNo", routes.get(routeNo).get("HeadboardRouteNo"))
                    .put("RouteNo", String.valueOf(routeNo))
                    .put("IsLowFloorTram", trip.lowFloor())
                    .put("AirConditioned", trip.lowFloor())
                    .put("DisplayAC", true)
                    .put("HasDisruption", disruptions.containsKey(routeNo))
                    .put("HasPlannedOccupation", false)
                    .put("HasSpecialEvent", false)
                    .put("SpecialEventMessage", "")
                    .put("OccupancyLevel", "")
                    .put("PredictedArrivalDateTime", wcfDate(trip.arrivalAt(trackerId))));
        }
        return list.length() == 0 ? noResponse() : ok(list);
    }

    private JSONObject scheduleOfTrip(int tripId, long day) throws JSONException {
        int routeNo = tripId / 1000;
        boolean up = tripId % 1000 < 500;
        int index = tripId % 500;
        if (!routeStops.containsKey(routeNo) || index >= TRIPS_PER_DAY) {
            return noResponse();
        }
        Trip trip = new Trip(routeNo, up, index, dayStart(day));
        JSONArray list = new JSONArray();
        for (int stop : trip.stops()) {
            list.put(new JSONObject().put("StopNo", stop).put("ScheduledArrivalDateTime", wcfDate(trip.arrivalAt(stop))));
        }
        return ok(list);
    }

    private JSONArray widgetPredictions(int trackerId, String routeFilter, boolean lowFloor) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<Object[]> found = new ArrayList<>();
        // the widget sends its favourite's first route entry: a route, or the "All routes" entry (or none)
        boolean allRoutes = routeFilter.isEmpty() || routeFilter.toLowerCase().contains("all");
        for (int routeNo : routeStops.keySet()) {
            if (!allRoutes && !routeFilter.equals(routes.get(routeNo).get("HeadboardRouteNo"))) {
                continue;
            }
            for (boolean up : new boolean[] {true, false}) {
                for (Trip trip : tripsAt(routeNo, up, trackerId, clock.getAsLong(), 3, lowFloor)) {
                    found.add(new Object[] {trip.arrivalAt(trackerId), trip});
                }
            }
        }
        found.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        JSONArray list = new JSONArray();
        for (Object[] entry : found) {
            Trip trip = (Trip) entry[1];
            list.put(new JSONObject()
                    .put("tramNo", trip.vehicle())
                    .put("headboardRouteNo", routes.get(trip.routeNo).get("HeadboardRouteNo"))
                    .put("routeNo", String.valueOf(trip.routeNo))
                    .put("arrivalTime", format.format(new Date((Long) entry[0])))
                    .put("hasAirCon", trip.lowFloor())
                    .put("hasDisruption", disruptions.containsKey(trip.routeNo))
                    .put("hasSpecialEvent", false)
                    .put("isLowFloor", trip.lowFloor())
                    .put("destination", trip.destination()));
        }
        return list;
    }

    private JSONArray routeColours() throws JSONException {
        Map<String, String[]> colours = Map.of("YELLOW", new String[] {"F7C200", "000000"}, "CYAN",
                new String[] {"00A8C6", "FFFFFF"}, "GREEN", new String[] {"2E8B3A", "FFFFFF"});
        JSONArray list = new JSONArray();
        for (Map<String, Object> route : routes.values()) {
            String[] c = colours.getOrDefault(route.get("Colour"), new String[] {"808080", "FFFFFF"});
            list.put(new JSONObject().put("RouteNo", route.get("HeadboardRouteNo")).put("PIDColour", c[0]).put("TextColour", c[1]));
        }
        return list;
    }

    private JSONObject routeStopsOf(int routeNo) throws JSONException {
        if (!routeStops.containsKey(routeNo)) {
            return noResponse();
        }
        JSONArray list = new JSONArray();
        for (boolean up : new boolean[] {true, false}) {
            List<Integer> order = routeStops.get(routeNo).get(up);
            for (int i = 0; i < order.size(); i++) {
                Map<String, Object> turn = turnAt(routeNo, order.get(i), i + 1);
                list.put(new JSONObject().put("StopNo", order.get(i)).put("StopSequence", i + 1).put("UpStop", up)
                        .put("TurnType", turn == null ? JSONObject.NULL : turn.get("TurnType"))
                        .put("TurnMessage", turn == null ? JSONObject.NULL : turn.get("TurnMessage"))
                        .put("SuburbName", stops.get(order.get(i)).get("StopSuburbName")));
            }
        }
        return ok(list);
    }

    private JSONObject stopInformation(int trackerId) throws JSONException {
        Map<String, Object> s = stops.get(trackerId);
        if (s == null) {
            return noResponse();
        }
        Map<String, Object> c = connections.getOrDefault(trackerId, Map.of());
        return ok(new JSONArray().put(new JSONObject()
                .put("Latitude", s.get("StopLatitude")).put("Longitude", s.get("StopLongitude"))
                .put("StopName", s.get("StopName")).put("CityDirection", s.get("CityDirection"))
                .put("FlagStopNo", s.get("FlagStopNo")).put("IsInFreeZone", flag(s, "IsInFreeZone"))
                .put("IsCityStop", flag(s, "IsCityStop")).put("IsEasyAccess", flag(s, "IsEasyAccess"))
                .put("IsPlatformStop", flag(s, "IsPlatFormStop")).put("IsShelter", flag(s, "IsShelter"))
                .put("IsYTShelter", flag(s, "IsYTShelter")).put("StopLength", s.get("StopLength"))
                .put("Zones", s.get("Zones"))
                .put("HasConnectingBuses", has(c, "ConnectingBuses")).put("ConnectingBus", text(c, "ConnectingBuses"))
                .put("HasConnectingTrams", has(c, "ConnectingTrams")).put("ConnectingTrams", text(c, "ConnectingTrams"))
                .put("HasConnectingTrains", has(c, "ConnectingTrains")).put("ConnectingTrains", text(c, "ConnectingTrains"))));
    }

    private JSONObject pointOfInterest(int id) throws JSONException {
        Map<String, Object> p = pois.get(id);
        if (p == null) {
            return noResponse();
        }
        return ok(new JSONArray().put(new JSONObject()
                .put("CategoryName", p.get("CategoryName")).put("EmailAddress", p.get("EmailAddress"))
                .put("DisabledAccess", flag(p, "HasDisabledAccess")).put("HasEntryFee", flag(p, "HasEntryFee"))
                .put("HasToilets", flag(p, "HasToilets")).put("Latitude", p.get("Latitude")).put("Longitude", p.get("Longitude"))
                .put("MoreInfo", p.get("MoreInfo")).put("Name", p.get("Name")).put("OpeningHours", p.get("OpeningHours"))
                .put("POIDescription", p.get("POIDescription")).put("PhoneNumber", p.get("PhoneNumber"))
                .put("Postcode", p.get("PostCode")).put("StreetAddress", p.get("StreetAddress"))
                .put("Suburb", p.get("Suburb")).put("WebAddress", p.get("WebAddress"))));
    }

    private JSONObject ticketOutlet(int id) throws JSONException {
        Map<String, Object> o = outlets.get(id);
        if (o == null) {
            return noResponse();
        }
        return ok(new JSONArray().put(new JSONObject()
                .put("Name", o.get("Name")).put("Address", o.get("Address")).put("Suburb", o.get("Suburb"))
                .put("HasMetcard", flag(o, "HasMetcard")).put("HasMyki", flag(o, "HasMyki"))
                .put("HasMykiTopUp", flag(o, "HasMykiTopUp")).put("Is24Hour", flag(o, "Is24Hour"))
                .put("Latitude", o.get("Latitude")).put("Longitude", o.get("Longitude"))));
    }

    private JSONObject updatesSince(String day) throws JSONException {
        JSONObject updates = new JSONObject();
        for (String kind : new String[] {"updatedRoutes", "deletedRoutes", "updatedStops", "deletedStops",
                "updatedTicketOutlets", "deletedTicketOutlets", "updatedPoi", "deletedPoi", "addedNetworkMaps"}) {
            updates.put(kind, new JSONArray());
        }
        for (Change change : changes) {
            if (change.day.compareTo(day) >= 0) {
                updates.getJSONArray(change.kind).put(change.item);
            }
        }
        // every map it holds, whatever the day asked for: the app drops saved maps that the list leaves out
        for (NetworkMapImage map : networkMaps) {
            updates.getJSONArray("addedNetworkMaps").put(new JSONObject().put("fileName", map.fileName)
                    .put("url", webBase + "networkmaps/" + map.fileName).put("activeDate", map.activeDay + "T00:00:00")
                    .put("IsMapAvailable", 0));
        }
        return updates;
    }

    private JSONObject stopUpdate(int trackerId) {
        Map<String, Object> s = stops.get(trackerId);
        Map<String, Object> c = connections.getOrDefault(trackerId, Map.of());
        try {
            return new JSONObject().put("trackerId", trackerId).put("latitude", s.get("StopLatitude"))
                    .put("longitude", s.get("StopLongitude")).put("stopName", s.get("StopName"))
                    .put("direction", s.get("CityDirection")).put("flagStopNo", s.get("FlagStopNo"))
                    .put("isInFreeZone", flag(s, "IsInFreeZone")).put("isCityStop", flag(s, "IsCityStop"))
                    .put("isEasyAccess", flag(s, "IsEasyAccess")).put("isShelter", flag(s, "IsShelter"))
                    .put("zones", s.get("Zones")).put("suburbName", s.get("StopSuburbName"))
                    .put("connectingBuses", c.getOrDefault("ConnectingBuses", JSONObject.NULL))
                    .put("connectingTrams", c.getOrDefault("ConnectingTrams", JSONObject.NULL))
                    .put("connectingTrains", c.getOrDefault("ConnectingTrains", JSONObject.NULL));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> turnAt(int routeNo, int trackerId, int sequence) {
        for (Map<String, Object> turn : turns) {
            if (((Number) turn.get("RouteNo")).intValue() == routeNo && ((Number) turn.get("StopNo")).intValue() == trackerId
                    && ((Number) turn.get("StopSequence")).intValue() == sequence) {
                return turn;
            }
        }
        return null;
    }

    private Integer routeNumber(String headboard) {
        for (Map.Entry<Integer, Map<String, Object>> route : routes.entrySet()) {
            if (headboard.equals(route.getValue().get("HeadboardRouteNo"))) {
                return route.getKey();
            }
        }
        return null;
    }

    // ---- envelope, dates, queries

    private JSONObject envelope(boolean hasError, boolean hasResponse, String errorMessage, Object response) throws JSONException {
        return new JSONObject().put("hasError", hasError).put("hasResponse", hasResponse)
                .put("errorMessage", errorMessage == null ? JSONObject.NULL : errorMessage)
                .put("timeRequested", wcfDate(clock.getAsLong())).put("timeResponded", wcfDate(clock.getAsLong()))
                .put("responseObject", response == null ? JSONObject.NULL : response);
    }

    private JSONObject ok(Object response) throws JSONException {
        return envelope(false, true, null, response);
    }

    private JSONObject noResponse() throws JSONException {
        return envelope(false, false, null, null);
    }

    private JSONObject error(String message) throws JSONException {
        return envelope(true, false, message, null);
    }

    /** The service's date form: milliseconds since the epoch and a zone, "/Date(1700000000000+0000)/". */
    static String wcfDate(long time) {
        return "/Date(" + time + "+0000)/";
    }

    /** "2025-11-20T14:30:00..." as the app sends it (hour 1-24), in the service's time zone. */
    static long parseDateTime(String text) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        int hour = Integer.parseInt(text.substring(11, 13));
        cal.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1,
                Integer.parseInt(text.substring(8, 10)), hour == 24 ? 0 : hour, Integer.parseInt(text.substring(14, 16)), 0);
        return cal.getTimeInMillis();
    }

    private String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(clock.getAsLong()));
    }

    private static boolean flag(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value instanceof Number && ((Number) value).intValue() == 1;
    }

    private static boolean has(Map<String, Object> row, String column) {
        return !text(row, column).isEmpty();
    }

    private static String text(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null || "-".equals(value) ? "" : value.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void sendEnvelope(HttpExchange exchange, JSONObject envelope) throws IOException {
        send(exchange, 200, "application/json", envelope.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the network, read from the INSERT rows of the app's SQL file

    private void loadNetwork(File sql) throws IOException {
        String table = null;
        List<String> columns = null;
        for (String line : Files.readAllLines(sql.toPath(), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("INSERT INTO ")) {
                table = trimmed.substring(12, trimmed.indexOf(' ', 12));
                columns = new ArrayList<>();
                for (String column : trimmed.substring(trimmed.indexOf('(') + 1, trimmed.indexOf(')')).split(",")) {
                    columns.add(column.trim());
                }
            } else if (trimmed.startsWith("(") && table != null) {
                List<Object> values = parseRow(trimmed.substring(1, trimmed.lastIndexOf(')')));
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    row.put(columns.get(i), values.get(i));
                }
                addRow(table, row);
            } else {
                table = trimmed.isEmpty() ? null : table;
            }
        }
    }

    private final Map<Integer, Integer> sequenceOf = new HashMap<>();

    private void addRow(String table, Map<String, Object> row) {
        switch (table) {
            case "routes":
                routes.put(((Number) row.get("RouteNo")).intValue(), row);
                break;
            case "stops":
                stops.put(((Number) row.get("StopNo")).intValue(), row);
                break;
            case "connections":
                connections.put(((Number) row.get("StopNo")).intValue(), row);
                break;
            case "ticketoutlets":
                outlets.put(((Number) row.get("TicketOutletId")).intValue(), row);
                break;
            case "pois":
                pois.put(((Number) row.get("POIId")).intValue(), row);
                break;
            case "poistops":
                poiStops.add(row);
                break;
            case "turns":
                turns.add(row);
                break;
            case "routesandstops": {
                int routeNo = ((Number) row.get("RouteNo")).intValue();
                boolean up = ((Number) row.get("IsUpDestination")).intValue() == 1;
                List<Integer> order = routeStops.computeIfAbsent(routeNo, r -> new HashMap<>())
                        .computeIfAbsent(up, u -> new SequencedStops());
                ((SequencedStops) order).put(((Number) row.get("StopSequence")).intValue(), ((Number) row.get("StopNo")).intValue());
                break;
            }
            default:
                break;
        }
    }

    /** The stops of a route direction, kept in StopSequence order. */
    private static final class SequencedStops extends ArrayList<Integer> {
        private final List<Integer> sequences = new ArrayList<>();

        void put(int sequence, int stop) {
            int at = 0;
            while (at < sequences.size() && sequences.get(at) < sequence) {
                at++;
            }
            sequences.add(at, sequence);
            add(at, stop);
        }
    }

    private static List<Object> parseRow(String text) {
        List<Object> values = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (ch == ' ' || ch == ',') {
                i++;
            } else if (ch == '\'') {
                StringBuilder value = new StringBuilder();
                i++;
                while (true) {
                    if (text.charAt(i) == '\'') {
                        if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                            value.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    value.append(text.charAt(i++));
                }
                values.add(value.toString());
            } else {
                int end = text.indexOf(',', i);
                String token = (end < 0 ? text.substring(i) : text.substring(i, end)).trim();
                i = end < 0 ? text.length() : end;
                if (token.equals("NULL")) {
                    values.add(null);
                } else if (token.contains(".")) {
                    values.add(Double.parseDouble(token));
                } else {
                    values.add(Long.parseLong(token));
                }
            }
        }
        return values;
    }
}
