// Stand-in program (not part of the product): the batch reverse-geocoding service at the zmaps.url setting, answering from the coordinates it is sent.
package standin.local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Batch reverse geocoding as LocationDataHandler calls it (base URL = setting zmaps.url, key =
 * query parameter "key"):
 * <ul>
 * <li>POST {base}/api/v2/reversegeocode/batch?key=K with {"locations":[{"lat":..,"lon":..,"id":..}]}
 * answers {"status_code":200,"batch_id":..,"approx_time_in_sec":..}. The batch is kept.</li>
 * <li>GET {base}/api/v2/reversegeocode/batch/{batch_id}?key=K answers, before the batch's time is
 * up, {"status_code":200,"reason":"batch in progress","completed_percentage":n}; after it,
 * {"status_code":200,"reason":"batch completed","result":{id:[{"label":..,...}]}}. A batch
 * older than the keep time, or unknown, answers status_code 154; a missing or wrong key answers
 * HTTP 400 with status_code 400.</li>
 * </ul>
 * Each address is computed from the coordinates: the country is the smallest box of a table of
 * country bounding boxes holding the point (an ocean name otherwise), the region the part of
 * that box, and the street, house number and cell name come from the 0.01 degree grid cell.
 * <p>
 * System properties: standin.geocode.port (default 8095), standin.bind (default localhost),
 * standin.geocode.apikey (when set, the only key accepted; otherwise any non-empty key),
 * standin.geocode.secondsPer100 (processing time per 100 locations, default 1),
 * standin.geocode.keepSeconds (how long a batch is kept, default 86400).
 */
public class GeocodeServer {

    private static final Logger LOGGER = Logger.getLogger("StandInGeocode");

    static final String BATCH_PATH = "/api/v2/reversegeocode/batch";

    private static final String[] STREET_NAMES = {"Oak", "Maple", "Cedar", "Lake", "Hill", "River", "Park", "Station",
            "Market", "Garden", "Mill", "Church", "Bridge", "Harbour", "Forest", "Meadow"};
    private static final String[] STREET_KINDS = {"Street", "Road", "Avenue", "Lane", "Way"};

    /** Country bounding boxes: name, min lat, max lat, min lon, max lon. Sorted by area at load. */
    private static final List<Box> COUNTRIES = new ArrayList<>();

    static {
        box("Singapore", 1.15, 1.48, 103.6, 104.1);
        box("Luxembourg", 49.44, 50.19, 5.73, 6.53);
        box("Belgium", 49.5, 51.5, 2.5, 6.4);
        box("Netherlands", 50.75, 53.56, 3.36, 7.23);
        box("Switzerland", 45.8, 47.8, 5.95, 10.5);
        box("Denmark", 54.56, 57.75, 8.07, 12.7);
        box("Ireland", 51.4, 55.4, -10.5, -6.0);
        box("Sri Lanka", 5.9, 9.85, 79.6, 81.9);
        box("Portugal", 36.96, 42.15, -9.5, -6.19);
        box("United Kingdom", 49.9, 58.7, -8.2, 1.8);
        box("Austria", 46.37, 49.02, 9.53, 17.16);
        box("Czechia", 48.55, 51.06, 12.09, 18.86);
        box("Greece", 34.8, 41.75, 19.37, 28.24);
        box("Israel", 29.5, 33.3, 34.27, 35.9);
        box("United Arab Emirates", 22.6, 26.1, 51.5, 56.4);
        box("New Zealand", -47.3, -34.4, 166.4, 178.6);
        box("Italy", 36.6, 47.1, 6.6, 18.5);
        box("Germany", 47.27, 55.06, 5.87, 15.04);
        box("Poland", 49.0, 54.84, 14.12, 24.15);
        box("Japan", 24.0, 45.55, 122.9, 145.8);
        box("Philippines", 4.6, 21.1, 116.9, 126.6);
        box("Malaysia", 0.85, 7.4, 99.6, 119.3);
        box("Spain", 36.0, 43.8, -9.3, 3.3);
        box("France", 42.3, 51.1, -4.8, 8.2);
        box("Sweden", 55.3, 69.1, 11.1, 24.2);
        box("Norway", 57.9, 71.2, 4.6, 31.1);
        box("South Korea", 33.1, 38.6, 125.0, 129.6);
        box("Vietnam", 8.4, 23.4, 102.1, 109.5);
        box("Thailand", 5.6, 20.5, 97.3, 105.6);
        box("Egypt", 22.0, 31.7, 24.7, 36.9);
        box("Turkey", 35.8, 42.1, 25.7, 44.8);
        box("Pakistan", 23.6, 37.1, 60.9, 77.8);
        box("Iran", 25.1, 39.8, 44.0, 63.3);
        box("Saudi Arabia", 16.3, 32.2, 34.5, 55.7);
        box("South Africa", -34.9, -22.1, 16.4, 32.9);
        box("Nigeria", 4.2, 13.9, 2.7, 14.7);
        box("Kenya", -4.7, 5.0, 33.9, 41.9);
        box("Indonesia", -11.0, 6.1, 95.0, 141.0);
        box("India", 6.7, 35.5, 68.1, 97.4);
        box("Mexico", 14.5, 32.7, -118.4, -86.7);
        box("Colombia", -4.2, 12.5, -79.0, -66.9);
        box("Argentina", -55.1, -21.8, -73.6, -53.6);
        box("Brazil", -33.8, 5.3, -74.0, -34.8);
        box("Australia", -43.7, -10.7, 113.1, 153.6);
        box("United States", 24.5, 49.4, -124.8, -66.9);
        box("United States", 51.2, 71.4, -179.2, -129.9);
        box("Mongolia", 41.6, 52.1, 87.7, 119.9);
        box("Kazakhstan", 40.6, 55.4, 46.5, 87.3);
        box("Canada", 41.7, 83.1, -141.0, -52.6);
        box("China", 18.2, 53.6, 73.5, 134.8);
        box("Russia", 41.2, 81.9, 19.6, 180.0);
        COUNTRIES.sort(Comparator.comparingDouble(Box::area));
    }

    private static void box(String name, double minLat, double maxLat, double minLon, double maxLon) {
        COUNTRIES.add(new Box(name, minLat, maxLat, minLon, maxLon));
    }

    private static final class Box {
        final String name;
        final double minLat, maxLat, minLon, maxLon;

        Box(String name, double minLat, double maxLat, double minLon, double maxLon) {
            this.name = name;
            this.minLat = minLat;
            this.maxLat = maxLat;
            this.minLon = minLon;
            this.maxLon = maxLon;
        }

        double area() {
            return (maxLat - minLat) * (maxLon - minLon);
        }

        boolean contains(double lat, double lon) {
            return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
        }
    }

    private static final class Batch {
        final String id;
        final String key;
        final long created;
        final long readyAt;
        final Map<String, List<Object>> result = new LinkedHashMap<>();

        Batch(String id, String key, long created, long readyAt) {
            this.id = id;
            this.key = key;
            this.created = created;
            this.readyAt = readyAt;
        }
    }

    private final Map<String, Batch> batches = new ConcurrentHashMap<>();
    private final int port;
    private final String bindHost;
    private final String apiKey;
    private final double secondsPer100;
    private final long keepMillis;
    private HttpServer server;

    public GeocodeServer(int port, String bindHost, String apiKey, double secondsPer100, long keepSeconds) {
        this.port = port;
        this.bindHost = bindHost;
        this.apiKey = apiKey;
        this.secondsPer100 = secondsPer100;
        this.keepMillis = keepSeconds * 1000L;
    }

    public static GeocodeServer fromSystemProperties() {
        return new GeocodeServer(Integer.getInteger("standin.geocode.port", 8095),
                System.getProperty("standin.bind", "localhost"),
                System.getProperty("standin.geocode.apikey"),
                Double.parseDouble(System.getProperty("standin.geocode.secondsPer100", "1")),
                Long.getLong("standin.geocode.keepSeconds", 86400L));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(bindHost, port), 0);
        server.createContext(BATCH_PATH, this::handleBatch);
        server.createContext("/", this::handleMapPage);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        LOGGER.log(Level.INFO, "Geocoding stand-in listening on {0}:{1}", new Object[]{bindHost, String.valueOf(server.getAddress().getPort())});
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    private void handleBatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String key = query.get("key");
            String rest = path.substring(BATCH_PATH.length());
            if (rest.startsWith("/")) {
                rest = rest.substring(1);
            }
            if (!isKeyAccepted(key)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status_code", 400);
                answer.put("reason", "invalid api key");
                send(exchange, 400, answer);
                return;
            }
            if (rest.isEmpty() && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                submit(exchange, key, body);
            } else if (!rest.isEmpty() && !rest.contains("/") && "GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                result(exchange, key, rest);
            } else {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status_code", 405);
                answer.put("reason", "method not allowed for this path");
                send(exchange, 405, answer);
            }
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, "Geocoding stand-in: bad request", e);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status_code", 422);
            answer.put("reason", "invalid request: " + e.getMessage());
            send(exchange, 422, answer);
        }
    }

    private boolean isKeyAccepted(String key) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        // When no key is configured, any non-empty key is accepted, whereas a real keyed service
        // accepts only keys it has issued.
        return apiKey == null || apiKey.equals(key);
    }

    private void submit(HttpExchange exchange, String key, String body) throws IOException {
        Object parsed = new JSONObject(body).toMap();
        if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get("locations") instanceof List)) {
            throw new IllegalArgumentException("body must be {\"locations\":[...]}");
        }
        List<?> locations = (List<?>) ((Map<?, ?>) parsed).get("locations");
        if (locations.isEmpty()) {
            throw new IllegalArgumentException("no locations");
        }
        long now = System.currentTimeMillis();
        // Processing time is only simulated. The results are computed at once below and held back
        // until readyAt, which is secondsPer100 per 100 locations, rounded up, with at least one
        // second. For example, 250 locations at 1 gives ceil(2.5) = 3 seconds.
        long seconds = Math.max(1L, (long) Math.ceil(locations.size() * secondsPer100 / 100.0));
        Batch batch = new Batch(UUID.randomUUID().toString().replace("-", ""), key, now, now + seconds * 1000L);
        int accepted = 0;
        for (Object item : locations) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<?, ?> location = (Map<?, ?>) item;
            Double lat = toDouble(location.get("lat"));
            Double lon = toDouble(location.get("lon"));
            Object id = location.get("id");
            // Entries without a usable id or coordinates get no result, as the service gives none.
            if (id == null || lat == null || lon == null || lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                continue;
            }
            List<Object> places = new ArrayList<>();
            places.add(reverseGeocode(lat, lon));
            batch.result.put(String.valueOf(id), places);
            accepted++;
        }
        batches.put(batch.id, batch);
        LOGGER.log(Level.INFO, "Geocoding batch {0}: {1} of {2} locations accepted", new Object[]{batch.id, accepted, locations.size()});
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status_code", 200);
        answer.put("reason", "batch accepted");
        answer.put("batch_id", batch.id);
        answer.put("approx_time_in_sec", seconds);
        answer.put("total_locations", locations.size());
        answer.put("accepted_locations", accepted);
        send(exchange, 200, answer);
    }

    private void result(HttpExchange exchange, String key, String batchId) throws IOException {
        long now = System.currentTimeMillis();
        batches.values().removeIf(b -> now - b.created > keepMillis);
        Batch batch = batches.get(batchId);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (batch == null) {
            answer.put("status_code", 154);
            answer.put("reason", "batch id expired or not found");
            send(exchange, 200, answer);
            return;
        }
        if (!batch.key.equals(key) && apiKey == null) {
            answer.put("status_code", 400);
            answer.put("reason", "api key does not own this batch");
            send(exchange, 400, answer);
            return;
        }
        answer.put("status_code", 200);
        answer.put("batch_id", batch.id);
        if (now < batch.readyAt) {
            long done = (now - batch.created) * 100 / Math.max(1L, batch.readyAt - batch.created);
            answer.put("reason", "batch in progress");
            answer.put("completed_percentage", done);
            answer.put("approx_time_in_sec", (batch.readyAt - now + 999) / 1000);
        } else {
            answer.put("reason", "batch completed");
            answer.put("completed_percentage", 100);
            answer.put("result", batch.result);
        }
        send(exchange, 200, answer);
    }

    /** The place for a point: label plus the parts it is made of. */
    static Map<String, Object> reverseGeocode(double lat, double lon) {
        long latCell = (long) Math.floor(lat * 100 + 1e-7);
        long lonCell = (long) Math.floor(lon * 100 + 1e-7);
        String country = null;
        String region = null;
        // The country is the first box holding the point, smallest area first. A point where boxes
        // overlap is therefore named for the country with the smaller box, while a real reverse
        // geocoder goes by actual borders.
        for (Box box : COUNTRIES) {
            if (box.contains(lat, lon)) {
                country = box.name;
                region = regionOf(box, lat, lon);
                break;
            }
        }
        Map<String, Object> place = new LinkedHashMap<>();
        String cell = String.format(Locale.ROOT, "%s%.2f %s%.2f", latCell < 0 ? "S" : "N", Math.abs(latCell) / 100.0,
                lonCell < 0 ? "W" : "E", Math.abs(lonCell) / 100.0);
        String label;
        if (country == null) {
            // A point outside every box is named an ocean from coarse latitude and longitude bands
            // alone, so an inland point in a country that has no box is also called an ocean. A
            // real service would name the land place there.
            country = oceanOf(lat, lon);
            label = "Cell " + cell + ", " + country;
            place.put("type", "water");
        } else {
            // House number, street and sector are made up from the 0.01 degree cell numbers,
            // unlike a real reverse geocoder, which returns the address recorded for the point.
            // For example, lat 12.345 gives latitude cell 1234, and 1234 % 16 = 2 picks the street
            // name Cedar. Every point in one cell gets the same address.
            long mix = Math.abs(latCell * 7919L + lonCell * 104729L);
            int houseNumber = (int) (mix % 240) + 1;
            String street = STREET_NAMES[(int) (Math.abs(latCell) % STREET_NAMES.length)] + " "
                    + STREET_KINDS[(int) (Math.abs(lonCell) % STREET_KINDS.length)];
            String sector = String.valueOf((char) ('A' + (int) (Math.abs(latCell / 10) % 26))) + (Math.abs(lonCell / 10) % 100);
            label = houseNumber + " " + street + ", Sector " + sector + ", " + region + " " + country + ", Cell " + cell;
            place.put("type", "address");
            place.put("house_number", String.valueOf(houseNumber));
            place.put("street", street);
            place.put("sector", sector);
            place.put("region", region + " " + country);
        }
        place.put("label", label);
        place.put("country", country);
        place.put("cell", cell);
        place.put("lat", lat);
        place.put("lon", lon);
        return place;
    }

    private static String regionOf(Box box, double lat, double lon) {
        double fy = (lat - box.minLat) / Math.max(1e-9, box.maxLat - box.minLat);
        double fx = (lon - box.minLon) / Math.max(1e-9, box.maxLon - box.minLon);
        String ns = fy > 2.0 / 3 ? "North" : fy < 1.0 / 3 ? "South" : "";
        String ew = fx > 2.0 / 3 ? "East" : fx < 1.0 / 3 ? "West" : "";
        if (ns.isEmpty() && ew.isEmpty()) {
            return "Central";
        }
        if (ns.isEmpty() || ew.isEmpty()) {
            return ns + ew;
        }
        return ns + "-" + ew;
    }

    private static String oceanOf(double lat, double lon) {
        if (lat > 66) {
            return "Arctic Ocean";
        }
        if (lat < -60) {
            return "Southern Ocean";
        }
        if (lon >= -70 && lon < 20) {
            return "Atlantic Ocean";
        }
        if (lon >= 20 && lon < 120 && lat < 30) {
            return "Indian Ocean";
        }
        return "Pacific Ocean";
    }

    private static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                double d = Double.parseDouble(((String) value).trim());
                return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The map link in the report (zmaps.url + "/#17.0z/lat/lon/...") lands here; the point is in the fragment. */
    private void handleMapPage(HttpExchange exchange) throws IOException {
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status_code", 404);
            answer.put("reason", "no such path");
            send(exchange, 404, answer);
            return;
        }
        // The page only prints the point read from the fragment as text and draws no map, unlike a
        // real map page.
        String page = "<!DOCTYPE html><html><head><title>Map</title></head><body><p id=\"p\"></p><script>"
                + "var m=/([-0-9.]+)\\/([-0-9.]+)/.exec(decodeURIComponent(location.hash));"
                + "document.getElementById('p').textContent=m?('Point '+m[1]+', '+m[2]):'No point given';"
                + "</script></body></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GeocodeServer geocodeServer = fromSystemProperties();
        geocodeServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(geocodeServer::stop));
    }
}
