// Stand-in program (not part of the product): vpp.itunes.apple.com (Apps and Books for Organizations, MDM v2 API) and its content lookup for the OutsideWorld proxy; locations, assets, users, assignments and events kept per sToken.
package standin.world;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the MDM v2 endpoints and the content lookup from Location records kept per sToken, which
 * control() creates (tokens) and fills (assets, users/accept). Users come from users/create;
 * assignments come from assets/associate. Each accepted users, associate, disassociate or revoke
 * request raises versionId and stores an event that status returns later.
 */
public class Vpp implements Http.Host {

    static final String BASE = "https://vpp.itunes.apple.com/mdm/v2/";
    static final String LOOKUP = "https://uclient-api.itunes.apple.com/WebObjects/MZStorePlatform.woa/wa/lookup?version=2&p=mdm-lockup&caller=MDM&platform=enterprisestore&cc=us&l=en";

    static final Map<Integer, String> ERRORS = new LinkedHashMap<>();

    static {
        ERRORS.put(9600, "Missing required argument");
        ERRORS.put(9602, "Invalid argument");
        ERRORS.put(9604, "Result not found");
        ERRORS.put(9610, "License not found for the asset");
        ERRORS.put(9616, "Not enough licenses available");
        ERRORS.put(9618, "User not found or retired");
        ERRORS.put(9620, "License is not associated");
        ERRORS.put(9622, "Invalid authentication token");
        ERRORS.put(9624, "Expired authentication token");
        ERRORS.put(9632, "Too many items in the request");
    }

    static final class Location {
        String sToken;
        String uId;
        JSONObject config = new JSONObject();
        Instant expires;
        final Map<String, JSONObject> assets = new LinkedHashMap<>();
        final Map<String, JSONObject> users = new LinkedHashMap<>();
        final List<JSONObject> assignments = new ArrayList<>();
        final Map<String, JSONObject> events = new LinkedHashMap<>();
        long versionId = 1;
    }

    private final Map<String, Location> locations = new LinkedHashMap<>();
    private final int pageSize = Integer.getInteger("world.vpp.pageSize", 1000);

    private int limit(String name, int fallback) {
        return Integer.getInteger("world.vpp." + name, fallback);
    }

    private JSONObject limits() {
        return new JSONObject().put("maxAssets", limit("maxAssets", 25)).put("maxUsers", limit("maxUsers", 250))
                .put("maxClientUserIds", limit("maxClientUserIds", 1000)).put("maxSerialNumbers", limit("maxSerialNumbers", 1000))
                .put("maxRevokeClientUserIds", limit("maxRevokeClientUserIds", 1000)).put("maxRevokeSerialNumbers", limit("maxRevokeSerialNumbers", 1000))
                .put("maxNotificationLength", limit("maxNotificationLength", 4000)).put("maxMdmNameLength", limit("maxMdmNameLength", 256))
                .put("maxMdmMetadataLength", limit("maxMdmMetadataLength", 256)).put("maxMdmIdLength", limit("maxMdmIdLength", 256));
    }

    private static Http.Response error(int status, int number) {
        return Http.Response.json(status, new JSONObject().put("errorNumber", number).put("errorMessage", ERRORS.get(number)));
    }

    public synchronized Http.Response serve(Http.Request request) {
        if (request.host.equals("uclient-api.itunes.apple.com")) {
            return lookup(request);
        }
        if (!request.path.startsWith("/mdm/v2/")) {
            return error(404, 9604);
        }
        String path = request.path.substring("/mdm/v2/".length());
        if (path.equals("service/config") && request.method.equals("GET")) {
            return Http.Response.json(200, serviceConfig());
        }
        String auth = Http.bearer(request);
        if (auth != null && auth.startsWith("{") && auth.endsWith("}")) {
            auth = auth.substring(1, auth.length() - 1);
        }
        Location location = auth == null ? null : locations.get(auth);
        if (location == null) {
            return error(401, 9622);
        }
        if (location.expires.isBefore(Instant.now())) {
            return error(401, 9624);
        }
        boolean post = request.method.equals("POST");
        JSONObject body = post ? request.json() : new JSONObject();
        switch (path) {
            case "client/config":
                if (post) {
                    for (String key : new String[]{"clientContext", "notificationAuthToken", "notificationUrl", "notificationTypes", "mdmInfo"}) {
                        if (body.has(key)) {
                            location.config.put(key, body.get(key));
                        }
                    }
                }
                return Http.Response.json(200, stamp(location, new JSONObject(location.config.toString())));
            case "assets":
                if (post) {
                    break;
                }
                refreshCounts(location);
                return Http.Response.json(200, page(location, new ArrayList<>(location.assets.values()), "assets", request,
                        a -> matches(a, request, "adamId") && matches(a, request, "pricingParam") && matches(a, request, "productType")));
            case "assignments":
                return Http.Response.json(200, page(location, location.assignments, "assignments", request,
                        a -> matches(a, request, "adamId") && matches(a, request, "clientUserId") && matches(a, request, "serialNumber")));
            case "users":
                boolean retired = "true".equals(request.param("includeRetired"));
                return Http.Response.json(200, page(location, new ArrayList<>(location.users.values()), "users", request,
                        u -> matches(u, request, "clientUserId") && matches(u, request, "email") && (retired || !"Retired".equals(u.optString("status")))));
            case "users/create":
            case "users/update":
            case "users/retire":
                return post ? users(location, path.substring(6), body) : error(405, 9602);
            case "assets/associate":
            case "assets/disassociate":
                return post ? associate(location, path.endsWith("/associate"), body) : error(405, 9602);
            case "assets/revoke":
                return post ? revoke(location, body) : error(405, 9602);
            case "status":
                JSONObject event = request.param("eventId") == null ? null : location.events.get(request.param("eventId"));
                return event == null ? error(400, 9604) : Http.Response.json(200, stamp(location, new JSONObject(event.toString())));
            default:
                break;
        }
        return error(404, 9604);
    }

    private JSONObject serviceConfig() {
        JSONObject urls = new JSONObject().put("clientConfig", BASE + "client/config").put("getAssets", BASE + "assets")
                .put("getAssignments", BASE + "assignments").put("associateAssets", BASE + "assets/associate")
                .put("disassociateAssets", BASE + "assets/disassociate").put("revokeAssets", BASE + "assets/revoke")
                .put("getUsers", BASE + "users").put("createUsers", BASE + "users/create").put("updateUsers", BASE + "users/update")
                .put("retireUsers", BASE + "users/retire").put("eventStatus", BASE + "status").put("contentMetadataLookup", LOOKUP);
        JSONArray errorCodes = new JSONArray();
        ERRORS.forEach((number, message) -> errorCodes.put(new JSONObject().put("errorNumber", number).put("errorMessage", message)));
        return new JSONObject().put("urls", urls).put("limits", limits()).put("errorCodes", errorCodes)
                .put("notificationTypes", new JSONArray().put("ASSET_MANAGEMENT").put("ASSET_COUNT").put("USER_MANAGEMENT").put("USER_ASSOCIATED"));
    }

    private static JSONObject stamp(Location location, JSONObject answer) {
        return answer.put("uId", location.uId).put("tokenExpirationDate", location.expires.toString());
    }

    private static boolean matches(JSONObject item, Http.Request request, String key) {
        String wanted = request.param(key);
        return wanted == null || wanted.equals(item.optString(key));
    }

    private void refreshCounts(Location location) {
        for (JSONObject asset : location.assets.values()) {
            String adamId = asset.getString("adamId");
            long assigned = location.assignments.stream().filter(a -> a.getString("adamId").equals(adamId)).count();
            asset.put("assignedCount", assigned).put("availableCount", asset.getLong("totalCount") - assigned);
        }
    }

    /** pageIndex paging: currentPageIndex, size, totalPages and, when more pages follow, nextPageIndex. */
    private JSONObject page(Location location, List<JSONObject> all, String key, Http.Request request, Predicate<JSONObject> filter) {
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject item : all) {
            if (filter.test(item)) {
                selected.add(item);
            }
        }
        int index = request.param("pageIndex") == null ? 0 : Integer.parseInt(request.param("pageIndex"));
        int totalPages = Math.max(1, (selected.size() + pageSize - 1) / pageSize);
        JSONArray items = new JSONArray();
        for (int i = index * pageSize; i < Math.min(selected.size(), (index + 1) * pageSize); i++) {
            items.put(selected.get(i));
        }
        JSONObject page = new JSONObject().put(key, items).put("currentPageIndex", index).put("size", items.length())
                .put("totalPages", totalPages).put("versionId", String.valueOf(location.versionId));
        if (index + 1 < totalPages) {
            page.put("nextPageIndex", index + 1);
        }
        return stamp(location, page);
    }

    private Http.Response event(Location location, String type, int requested, JSONArray failures) {
        String eventId = java.util.UUID.randomUUID().toString();
        location.versionId++;
        // The event is stored as COMPLETE at once, with its failures, so a status call right after
        // the request already shows the final counts. Apple's service handles these requests
        // asynchronously and can first report an event as pending or in progress.
        location.events.put(eventId, new JSONObject().put("eventId", eventId).put("eventType", type).put("eventStatus", "COMPLETE")
                .put("numRequested", requested).put("numCompleted", requested - failures.length()).put("failures", failures));
        return Http.Response.json(200, stamp(location, new JSONObject().put("eventId", eventId)));
    }

    private Http.Response users(Location location, String action, JSONObject body) {
        JSONArray users = body.optJSONArray("users");
        if (users == null || users.isEmpty()) {
            return error(400, 9600);
        }
        if (users.length() > limits().getInt("maxUsers")) {
            return error(400, 9632);
        }
        JSONArray failures = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject sent = users.getJSONObject(i);
            String clientUserId = sent.optString("clientUserId", "");
            JSONObject user = location.users.get(clientUserId);
            boolean active = user != null && !"Retired".equals(user.optString("status"));
            if (clientUserId.isEmpty() || (action.equals("create") && active) || (!action.equals("create") && !active)) {
                failures.put(new JSONObject().put("clientUserId", clientUserId).put("errorNumber", clientUserId.isEmpty() ? 9600 : action.equals("create") ? 9602 : 9618)
                        .put("errorMessage", ERRORS.get(clientUserId.isEmpty() ? 9600 : action.equals("create") ? 9602 : 9618)));
                continue;
            }
            if (action.equals("create")) {
                user = new JSONObject().put("clientUserId", clientUserId).put("userId", String.valueOf(Math.abs(Http.RANDOM.nextLong() % 10000000000L)))
                        .put("idHash", Http.randomId(28)).put("inviteCode", Http.randomHex(32)).put("status", "Registered");
                location.users.put(clientUserId, user);
            }
            if (action.equals("retire")) {
                user.put("status", "Retired");
                location.assignments.removeIf(a -> clientUserId.equals(a.optString("clientUserId")));
            } else {
                for (String key : new String[]{"email", "managedAppleId"}) {
                    if (sent.has(key)) {
                        user.put(key, sent.getString(key));
                    }
                }
            }
        }
        return event(location, action.toUpperCase() + "_USERS", users.length(), failures);
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                list.add(value instanceof JSONObject ? ((JSONObject) value).optString("adamId") : String.valueOf(value));
            }
        }
        return list;
    }

    private Http.Response associate(Location location, boolean associate, JSONObject body) {
        List<String> adamIds = strings(body.has("assets") ? body.optJSONArray("assets") : body.optJSONArray("adamIds"));
        List<String> serials = strings(body.optJSONArray("serialNumbers"));
        List<String> clientUserIds = strings(body.optJSONArray("clientUserIds"));
        if (adamIds.isEmpty() || (serials.isEmpty() == clientUserIds.isEmpty())) {
            return error(400, adamIds.isEmpty() || (serials.isEmpty() && clientUserIds.isEmpty()) ? 9600 : 9602);
        }
        if (adamIds.size() > limits().getInt("maxAssets") || serials.size() > limits().getInt("maxSerialNumbers")
                || clientUserIds.size() > limits().getInt("maxClientUserIds")) {
            return error(400, 9632);
        }
        String targetKey = serials.isEmpty() ? "clientUserId" : "serialNumber";
        List<String> targets = serials.isEmpty() ? clientUserIds : serials;
        refreshCounts(location);
        JSONArray failures = new JSONArray();
        for (String adamId : adamIds) {
            JSONObject asset = location.assets.get(adamId);
            for (String target : targets) {
                int failure = 0;
                JSONObject existing = null;
                for (JSONObject a : location.assignments) {
                    if (a.getString("adamId").equals(adamId) && target.equals(a.optString(targetKey))) {
                        existing = a;
                    }
                }
                if (asset == null) {
                    failure = 9610;
                } else if (targetKey.equals("clientUserId") && (!location.users.containsKey(target) || "Retired".equals(location.users.get(target).optString("status")))) {
                    failure = 9618;
                } else if (associate && existing == null && asset.getLong("availableCount") <= 0) {
                    failure = 9616;
                } else if (!associate && existing == null) {
                    failure = 9620;
                } else if (targetKey.equals("serialNumber") && !asset.optBoolean("deviceAssignable", true)) {
                    failure = 9602;
                }
                if (failure != 0) {
                    failures.put(new JSONObject().put("adamId", adamId).put(targetKey, target).put("errorNumber", failure).put("errorMessage", ERRORS.get(failure)));
                } else if (associate && existing == null) {
                    location.assignments.add(new JSONObject().put("adamId", adamId).put("pricingParam", asset.getString("pricingParam")).put(targetKey, target));
                    asset.put("assignedCount", asset.getLong("assignedCount") + 1).put("availableCount", asset.getLong("availableCount") - 1);
                } else if (!associate) {
                    location.assignments.remove(existing);
                }
            }
        }
        return event(location, associate ? "ASSOCIATE" : "DISASSOCIATE", adamIds.size() * targets.size(), failures);
    }

    private Http.Response revoke(Location location, JSONObject body) {
        List<String> serials = strings(body.optJSONArray("serialNumbers"));
        List<String> clientUserIds = strings(body.optJSONArray("clientUserIds"));
        if (serials.isEmpty() && clientUserIds.isEmpty()) {
            return error(400, 9600);
        }
        int before = location.assignments.size();
        location.assignments.removeIf(a -> serials.contains(a.optString("serialNumber")) || clientUserIds.contains(a.optString("clientUserId")));
        return event(location, "REVOKE", before - location.assignments.size(), new JSONArray());
    }

    /** The content lookup: metadata of assets added through the control API, by id. */
    private Http.Response lookup(Http.Request request) {
        // Only assets given a name or bundleId through control() appear here, searched in every
        // location. Apple's lookup returns store metadata for any published id, whereas here an id
        // without such an asset is simply missing from results. The other query parameters are
        // ignored.
        JSONObject results = new JSONObject();
        String ids = request.param("id");
        if (ids != null) {
            for (String id : ids.split(",")) {
                for (Location location : locations.values()) {
                    JSONObject asset = location.assets.get(id);
                    if (asset != null && asset.has("metadata")) {
                        results.put(id, asset.getJSONObject("metadata"));
                    }
                }
            }
        }
        return Http.Response.json(200, new JSONObject().put("results", results));
    }

    /**
     * POST tokens {orgName, locationName, countryISO2ACode, expiresInDays} -> {sToken}; POST
     * assets {sToken, adamId, totalCount, pricingParam, productType, deviceAssignable, revocable,
     * name, bundleId, version}; POST users/accept {sToken, clientUserId}; GET state?sToken=.
     */
    public synchronized Http.Response control(Http.Request request, String path) {
        JSONObject body = request.method.equals("POST") ? request.json() : new JSONObject();
        if (path.equals("tokens") && request.method.equals("POST")) {
            Location location = new Location();
            location.expires = Instant.now().plus(body.optInt("expiresInDays", 365), ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
            String orgName = body.optString("orgName", "Stand-in Org");
            JSONObject token = new JSONObject().put("token", Http.randomId(88)).put("expDate", location.expires.toString()).put("orgName", orgName);
            location.sToken = Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
            location.uId = String.valueOf(Math.abs(Http.RANDOM.nextLong() % 100000000000L));
            location.config.put("locationName", body.optString("locationName", orgName)).put("countryISO2ACode", body.optString("countryISO2ACode", "US"))
                    .put("defaultPlatform", "volumestore");
            locations.put(location.sToken, location);
            return Http.Response.json(200, stamp(location, new JSONObject().put("sToken", location.sToken)));
        }
        Location location = locations.get(body.optString("sToken", String.valueOf(request.param("sToken"))));
        if (location == null) {
            return Http.Response.json(404, new JSONObject().put("error", "unknown sToken"));
        }
        if (path.equals("assets") && request.method.equals("POST")) {
            String adamId = body.getString("adamId");
            JSONObject asset = location.assets.computeIfAbsent(adamId, k -> new JSONObject().put("adamId", adamId).put("assignedCount", 0).put("retiredCount", 0));
            asset.put("totalCount", body.optLong("totalCount", asset.optLong("totalCount", 1)))
                    .put("pricingParam", body.optString("pricingParam", "STDQ")).put("productType", body.optString("productType", "App"))
                    .put("deviceAssignable", body.optBoolean("deviceAssignable", true)).put("revocable", body.optBoolean("revocable", true));
            if (body.has("name") || body.has("bundleId")) {
                asset.put("metadata", new JSONObject().put("id", adamId).put("name", body.optString("name")).put("bundleId", body.optString("bundleId"))
                        .put("version", body.optString("version", "1.0")).put("kind", "software"));
            }
            location.versionId++;
            refreshCounts(location);
            return Http.Response.json(200, asset);
        }
        if (path.equals("users/accept") && request.method.equals("POST")) {
            JSONObject user = location.users.get(body.optString("clientUserId"));
            if (user == null) {
                return Http.Response.json(404, new JSONObject().put("error", "unknown clientUserId"));
            }
            return Http.Response.json(200, user.put("status", "Associated"));
        }
        if (path.equals("state")) {
            refreshCounts(location);
            return Http.Response.json(200, new JSONObject().put("config", location.config).put("assets", new JSONArray(location.assets.values()))
                    .put("users", new JSONArray(location.users.values())).put("assignments", new JSONArray(location.assignments))
                    .put("events", new JSONArray(location.events.values())));
        }
        return Http.Response.text(404, "vpp control: POST tokens, POST assets, POST users/accept, GET state?sToken=");
    }
}
