// Stand-in program (not part of the product): APNs provider API (POST /3/device/{token}) for the OutsideWorld proxy, over HTTP/1.1 on TLS; pushes kept per device token.
package standin.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Apns implements Http.Host {

    private final Map<String, List<JSONObject>> pushes = new ConcurrentHashMap<>();
    private final Map<String, Long> unregistered = new ConcurrentHashMap<>();

    private static Http.Response reason(int status, String reason, String apnsId) {
        return Http.Response.json(status, new JSONObject().put("reason", reason)).header("apns-id", apnsId);
    }

    public Http.Response serve(Http.Request request) {
        String apnsId = request.header("apns-id") != null ? request.header("apns-id") : UUID.randomUUID().toString().toUpperCase();
        if (!request.path.startsWith("/3/device/")) {
            return reason(404, "BadPath", apnsId);
        }
        if (!request.method.equals("POST")) {
            return reason(405, "MethodNotAllowed", apnsId);
        }
        String token = request.path.substring("/3/device/".length()).toLowerCase();
        if (!token.matches("[0-9a-f]{64,200}") || token.length() % 2 != 0) {
            return reason(400, "BadDeviceToken", apnsId);
        }
        String authorization = request.header("authorization");
        // Any authorization header passes in this stub and its value is never checked, unlike
        // APNs, which answers 403 InvalidProviderToken or ExpiredProviderToken for a bad or stale
        // provider token.
        if (request.clientCertSubject == null && authorization == null) {
            return reason(403, "MissingProviderToken", apnsId);
        }
        // This stub always requires apns-topic, unlike APNs, which falls back to the certificate's
        // topic when certificate authentication is used and the header is omitted.
        if (request.header("apns-topic") == null || request.header("apns-topic").isEmpty()) {
            return reason(400, "MissingTopic", apnsId);
        }
        if (request.body.length == 0) {
            return reason(400, "PayloadEmpty", apnsId);
        }
        // One 4096-byte limit applies to every push type here, unlike APNs, which allows 5120
        // bytes for VoIP pushes.
        if (request.body.length > 4096) {
            return reason(413, "PayloadTooLarge", apnsId);
        }
        JSONObject payload;
        try {
            payload = request.json();
        } catch (Exception ex) {
            return reason(400, "BadPayload", apnsId);
        }
        Long gone = unregistered.get(token);
        if (gone != null) {
            return Http.Response.json(410, new JSONObject().put("reason", "Unregistered").put("timestamp", gone)).header("apns-id", apnsId);
        }
        List<JSONObject> kept = pushes.computeIfAbsent(token, k -> new ArrayList<>());
        synchronized (kept) {
            kept.add(new JSONObject().put("apnsId", apnsId).put("topic", request.header("apns-topic"))
                    .put("pushType", String.valueOf(request.header("apns-push-type"))).put("priority", String.valueOf(request.header("apns-priority")))
                    .put("host", request.host).put("certificate", request.clientCertSubject == null ? JSONObject.NULL : request.clientCertSubject)
                    .put("receivedAt", System.currentTimeMillis()).put("payload", payload));
        }
        return new Http.Response(200, null, new byte[0]).header("apns-id", apnsId);
    }

    /** GET pushes?token= -> kept pushes (all tokens without it); POST unregister?token= -> later pushes answer 410 Unregistered. */
    public Http.Response control(Http.Request request, String path) {
        String token = request.param("token") == null ? null : request.param("token").toLowerCase();
        if (path.equals("pushes")) {
            if (token == null) {
                JSONObject all = new JSONObject();
                for (String t : pushes.keySet()) {
                    all.put(t, new JSONArray(pushes.get(t)));
                }
                return Http.Response.json(200, all);
            }
            List<JSONObject> kept = pushes.getOrDefault(token, new ArrayList<>());
            synchronized (kept) {
                return Http.Response.json(200, new JSONArray(kept));
            }
        }
        if (path.equals("unregister") && token != null) {
            unregistered.put(token, System.currentTimeMillis());
            return Http.Response.json(200, new JSONObject().put("unregistered", token));
        }
        return Http.Response.text(404, "apns control: GET pushes[?token=], POST unregister?token=");
    }
}
