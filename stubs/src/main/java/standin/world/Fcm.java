// Stand-in program (not part of the product): fcm.googleapis.com (FCM HTTP v1 send) for the OutsideWorld proxy; devices register tokens through the control API and pushes are kept per token.
package standin.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fcm implements Http.Host {

    static final String SCOPE = "https://www.googleapis.com/auth/firebase.messaging";
    private static final Pattern SEND = Pattern.compile("/v1/projects/([^/]+)/messages:send");

    /** A registered app instance: the project it registered with (may be null: any) and its pushes. */
    static final class Registration {
        String project;
        final List<JSONObject> pushes = new ArrayList<>();
    }

    private final GoogleOAuth oauth;
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> topicPushes = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());

    public Fcm(GoogleOAuth oauth) {
        this.oauth = oauth;
    }

    static JSONObject fcmError(int code, String message, String status, String errorCode) {
        JSONObject error = GoogleOAuth.error(code, message, status);
        error.getJSONObject("error").put("details", new JSONArray().put(new JSONObject()
                .put("@type", "type.googleapis.com/google.firebase.fcm.v1.FcmError").put("errorCode", errorCode)));
        return error;
    }

    public Http.Response serve(Http.Request request) {
        Matcher m = SEND.matcher(request.path);
        if (!m.matches() || !request.method.equals("POST")) {
            return Http.Response.json(404, GoogleOAuth.error(404, "Requested entity was not found.", "NOT_FOUND"));
        }
        Http.Response refused = oauth.refuse(request, SCOPE);
        if (refused != null) {
            return refused;
        }
        String project = m.group(1);
        JSONObject body;
        try {
            body = request.json();
        } catch (Exception ex) {
            return Http.Response.json(400, fcmError(400, "Invalid JSON payload received.", "INVALID_ARGUMENT", "INVALID_ARGUMENT"));
        }
        JSONObject message = body.optJSONObject("message");
        if (message == null) {
            return Http.Response.json(400, fcmError(400, "Request contains an invalid argument.", "INVALID_ARGUMENT", "INVALID_ARGUMENT"));
        }
        // Only the number of targets is checked here, and the rest of the message is stored
        // unvalidated, unlike FCM, which rejects, for example, non-string values in data with
        // INVALID_ARGUMENT.
        int targets = (message.has("token") ? 1 : 0) + (message.has("topic") ? 1 : 0) + (message.has("condition") ? 1 : 0);
        if (targets != 1) {
            return Http.Response.json(400, fcmError(400, "Request contains an invalid argument.", "INVALID_ARGUMENT", "INVALID_ARGUMENT"));
        }
        List<JSONObject> kept;
        if (message.has("token")) {
            String token = message.getString("token");
            Registration registration = registrations.get(token);
            // Only an empty token counts as malformed in this stub, and any other unknown string
            // gets 404 UNREGISTERED, whereas FCM answers INVALID_ARGUMENT for a token that is not
            // well-formed.
            if (token.isEmpty()) {
                return Http.Response.json(400, fcmError(400, "The registration token is not a valid FCM registration token", "INVALID_ARGUMENT", "INVALID_ARGUMENT"));
            }
            if (registration == null) {
                return Http.Response.json(404, fcmError(404, "Requested entity was not found.", "NOT_FOUND", "UNREGISTERED"));
            }
            if (registration.project != null && !registration.project.equals(project)) {
                return Http.Response.json(403, fcmError(403, "SenderId mismatch", "PERMISSION_DENIED", "SENDER_ID_MISMATCH"));
            }
            kept = registration.pushes;
        } else {
            // Condition strings are kept as given without parsing, unlike FCM, which rejects a
            // malformed condition expression with INVALID_ARGUMENT.
            String key = message.has("topic") ? "topic:" + message.getString("topic") : "condition:" + message.getString("condition");
            kept = topicPushes.computeIfAbsent(key, k -> new ArrayList<>());
        }
        String name = "projects/" + project + "/messages/0:" + messageIds.incrementAndGet() + "%" + Http.randomHex(16);
        if (!body.optBoolean("validate_only", false)) {
            GoogleOAuth.Token token = oauth.check(request);
            synchronized (kept) {
                kept.add(new JSONObject().put("name", name).put("project", project).put("sender", token.clientEmail)
                        .put("receivedAt", System.currentTimeMillis()).put("message", message));
            }
        }
        return Http.Response.json(200, new JSONObject().put("name", name));
    }

    /**
     * GET register[?project=p] -> {token}; GET|POST unregister?token=; GET pushes?token=|topic=
     * -> kept pushes.
     */
    public Http.Response control(Http.Request request, String path) {
        if (path.equals("register")) {
            String token = Http.randomId(22) + ":APA91b" + Http.randomId(134);
            Registration registration = new Registration();
            registration.project = request.param("project");
            registrations.put(token, registration);
            return Http.Response.json(200, new JSONObject().put("token", token).put("project", registration.project == null ? JSONObject.NULL : registration.project));
        }
        if (path.equals("unregister")) {
            Registration removed = request.param("token") == null ? null : registrations.remove(request.param("token"));
            return Http.Response.json(removed == null ? 404 : 200, new JSONObject().put("unregistered", removed != null));
        }
        if (path.equals("pushes")) {
            List<JSONObject> kept;
            if (request.param("topic") != null) {
                kept = topicPushes.get("topic:" + request.param("topic"));
            } else {
                Registration registration = request.param("token") == null ? null : registrations.get(request.param("token"));
                if (registration == null) {
                    return Http.Response.json(404, new JSONObject().put("error", "token not registered"));
                }
                kept = registration.pushes;
            }
            JSONArray pushes = new JSONArray();
            if (kept != null) {
                synchronized (kept) {
                    kept.forEach(pushes::put);
                }
            }
            return Http.Response.json(200, pushes);
        }
        return Http.Response.text(404, "fcm control: GET register[?project=], unregister?token=, pushes?token=|topic=");
    }
}
