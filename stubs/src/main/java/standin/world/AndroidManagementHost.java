// Stand-in program (not part of the product): androidmanagement.googleapis.com (Android Management API v1) for the OutsideWorld proxy; enterprises, policies, devices, enrollment tokens, provisioning info and commands kept in memory.
package standin.world;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves Android Management API v1 paths under /v1/ from in-memory maps, after the OAuth check,
 * with serve and control sharing one lock, so all state is lost when the process ends. Unlike the
 * real service, no device exists until control enrols one, and nothing ever reaches a device:
 * device fields come only from control calls, PATCH requests and fixed defaults.
 */
public class AndroidManagementHost implements Http.Host {

    static final String SCOPE = "https://www.googleapis.com/auth/androidmanagement";

    static final class Enterprise {
        JSONObject json;
        final Map<String, JSONObject> policies = new LinkedHashMap<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
        final Map<String, JSONObject> tokens = new LinkedHashMap<>();
        final Map<String, List<JSONObject>> commands = new LinkedHashMap<>();
        /** Each device's enrolment body, whose figures it reports again under each policy it takes. */
        final Map<String, JSONObject> enrolments = new LinkedHashMap<>();
    }

    private final GoogleOAuth oauth;
    private final Map<String, Enterprise> enterprises = new LinkedHashMap<>();
    private final Map<String, JSONObject> provisioningInfo = new LinkedHashMap<>();

    public AndroidManagementHost(GoogleOAuth oauth) {
        this.oauth = oauth;
    }

    private static Http.Response notFound() {
        return Http.Response.json(404, GoogleOAuth.error(404, "Requested entity was not found.", "NOT_FOUND"));
    }

    private static Http.Response badRequest(String message) {
        return Http.Response.json(400, GoogleOAuth.error(400, message, "INVALID_ARGUMENT"));
    }

    public synchronized Http.Response serve(Http.Request request) {
        if (!request.path.startsWith("/v1/")) {
            return notFound();
        }
        Http.Response refused = oauth.refuse(request, SCOPE);
        if (refused != null) {
            return refused;
        }
        String path = request.path.substring(4);
        String verb = null;
        int colon = path.lastIndexOf(':');
        if (colon > path.lastIndexOf('/')) {
            verb = path.substring(colon + 1);
            path = path.substring(0, colon);
        }
        String[] seg = path.split("/");
        String method = request.method;
        if (seg[0].equals("provisioningInfo") && seg.length == 2 && method.equals("GET")) {
            JSONObject info = provisioningInfo.get(path);
            return info == null ? notFound() : Http.Response.json(200, info);
        }
        if (!seg[0].equals("enterprises") || seg.length < 2) {
            return notFound();
        }
        String enterpriseName = "enterprises/" + seg[1];
        Enterprise enterprise = enterprises.get(enterpriseName);
        if (seg.length == 2) {
            if (method.equals("GET")) {
                return enterprise == null ? notFound() : Http.Response.json(200, enterprise.json);
            }
            // A PATCH naming an enterprise that does not exist creates it here, whereas the real
            // API answers not found and makes enterprises only through enterprises.create.
            if (method.equals("PATCH")) {
                if (enterprise == null) {
                    enterprise = newEnterprise(enterpriseName);
                }
                patch(enterprise.json, request.json(), request.param("updateMask"));
                enterprise.json.put("name", enterpriseName);
                signinTokens(enterprise.json.optJSONArray("signinDetails"));
                return Http.Response.json(200, enterprise.json);
            }
            return Http.Response.json(405, GoogleOAuth.error(405, "Method not allowed", "INVALID_ARGUMENT"));
        }
        if (enterprise == null) {
            return notFound();
        }
        String collection = seg[2];
        String name = seg.length >= 4 ? enterpriseName + "/" + collection + "/" + seg[3] : null;
        if (collection.equals("policies") && name != null) {
            return policy(enterprise, name, request);
        }
        if (collection.equals("devices")) {
            return device(enterprise, enterpriseName, name, verb, request);
        }
        if (collection.equals("enrollmentTokens")) {
            return enrollmentToken(enterprise, enterpriseName, name, request);
        }
        return notFound();
    }

    private Enterprise newEnterprise(String name) {
        Enterprise enterprise = new Enterprise();
        enterprise.json = new JSONObject().put("name", name);
        enterprises.put(name, enterprise);
        return enterprise;
    }

    /** Copies the fields named in updateMask (top-level part of each path), or all fields without a mask. */
    private static void patch(JSONObject target, JSONObject body, String updateMask) {
        if (updateMask == null || updateMask.isEmpty()) {
            for (String key : body.keySet()) {
                target.put(key, body.get(key));
            }
            return;
        }
        for (String field : updateMask.split(",")) {
            // Only the first part of each mask path counts, so a mask of a.b copies or removes all
            // of a, unlike real field masks, which touch just the named subfield.
            String key = field.trim().split("\\.")[0];
            if (body.has(key)) {
                target.put(key, body.get(key));
            } else {
                target.remove(key);
            }
        }
    }

    private Http.Response policy(Enterprise enterprise, String name, Http.Request request) {
        JSONObject policy = enterprise.policies.get(name);
        if (request.method.equals("GET")) {
            return policy == null ? notFound() : Http.Response.json(200, policy);
        }
        if (request.method.equals("PATCH")) {
            long version = policy == null ? 0 : Long.parseLong(policy.optString("version", "0"));
            JSONObject updated;
            if (request.param("updateMask") == null || policy == null) {
                updated = request.json();
            } else {
                updated = new JSONObject(policy.toString());
                patch(updated, request.json(), request.param("updateMask"));
            }
            updated.put("name", name);
            updated.put("version", String.valueOf(version + 1));
            enterprise.policies.put(name, updated);
            // Devices on this policy take the new version at once, inside this same call, whereas
            // real devices pick it up when they next sync.
            for (JSONObject device : enterprise.devices.values()) {
                if (name.equals(device.optString("policyName"))) {
                    applyPolicy(enterprise, device);
                }
            }
            return Http.Response.json(200, updated);
        }
        if (request.method.equals("DELETE")) {
            for (JSONObject device : enterprise.devices.values()) {
                if (name.equals(device.optString("policyName"))) {
                    return badRequest("Policy " + name + " is in use by " + device.getString("name"));
                }
            }
            return enterprise.policies.remove(name) == null ? notFound() : Http.Response.json(200, new JSONObject());
        }
        return notFound();
    }

    private Http.Response device(Enterprise enterprise, String enterpriseName, String name, String verb, Http.Request request) {
        if (name == null) {
            if (!request.method.equals("GET")) {
                return notFound();
            }
            return Http.Response.json(200, page(new ArrayList<>(enterprise.devices.values()), "devices", request));
        }
        JSONObject device = enterprise.devices.get(name);
        if (device == null) {
            return notFound();
        }
        // The command is only stored as an operation that stays done: false. Nothing here ever
        // completes it or changes the device, and only a non-empty type is checked, whereas the
        // real API validates the command and finishes the operation once the device carries it
        // out.
        if ("issueCommand".equals(verb) && request.method.equals("POST")) {
            JSONObject command = request.json();
            if (command.optString("type", "").isEmpty()) {
                return badRequest("Command type is required.");
            }
            JSONObject metadata = new JSONObject(command.toString())
                    .put("@type", "type.googleapis.com/google.android.devicemanagement.v1.Command")
                    .put("createTime", now());
            if (device.has("userName")) {
                metadata.put("userName", device.getString("userName"));
            }
            JSONObject operation = new JSONObject().put("name", name + "/operations/" + System.currentTimeMillis() + Http.randomHex(6))
                    .put("metadata", metadata).put("done", false);
            enterprise.commands.computeIfAbsent(name, k -> new ArrayList<>()).add(operation);
            return Http.Response.json(200, operation);
        }
        if (verb != null) {
            return notFound();
        }
        switch (request.method) {
            case "GET":
                return Http.Response.json(200, device);
            case "PATCH":
                JSONObject body = request.json();
                if (body.has("policyName")) {
                    String policyName = fullPolicyName(enterpriseName, body.getString("policyName"));
                    body.put("policyName", policyName);
                }
                patch(device, body, request.param("updateMask"));
                device.put("name", name);
                if (body.has("policyName")) {
                    applyPolicy(enterprise, device);
                }
                return Http.Response.json(200, device);
            case "DELETE":
                enterprise.devices.remove(name);
                enterprise.commands.remove(name);
                enterprise.enrolments.remove(name);
                return Http.Response.json(200, new JSONObject());
            default:
                return notFound();
        }
    }

    private static String fullPolicyName(String enterpriseName, String policyName) {
        if (policyName.startsWith("enterprises/")) {
            return policyName;
        }
        return enterpriseName + "/policies/" + (policyName.startsWith("policies/") ? policyName.substring(9) : policyName);
    }

    private Http.Response enrollmentToken(Enterprise enterprise, String enterpriseName, String name, Http.Request request) {
        dropExpired(enterprise);
        if (name == null) {
            if (request.method.equals("GET")) {
                return Http.Response.json(200, page(new ArrayList<>(enterprise.tokens.values()), "enrollmentTokens", request));
            }
            if (!request.method.equals("POST")) {
                return notFound();
            }
            JSONObject token = request.json();
            long seconds = 3600;
            String duration = token.optString("duration", "");
            if (!duration.isEmpty()) {
                try {
                    // Any positive number of seconds is accepted and fractions are cut off. For
                    // example, 0.5s becomes 0 and is refused, while 30s passes, although the real
                    // API requires at least one minute.
                    seconds = (long) Double.parseDouble(duration.endsWith("s") ? duration.substring(0, duration.length() - 1) : duration);
                } catch (NumberFormatException ex) {
                    return badRequest("Invalid value at 'enrollment_token.duration'");
                }
            }
            if (seconds <= 0) {
                return badRequest("Invalid duration " + duration);
            }
            String value = Http.randomId(20).toUpperCase();
            String tokenName = enterpriseName + "/enrollmentTokens/" + Http.randomId(43);
            token.put("name", tokenName);
            token.put("value", value);
            token.put("duration", seconds + "s");
            token.put("expirationTimestamp", Instant.now().plusSeconds(seconds).toString());
            if (token.has("policyName")) {
                token.put("policyName", fullPolicyName(enterpriseName, token.getString("policyName")));
            }
            JSONObject extras = new JSONObject().put("com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN", value);
            JSONObject qr = new JSONObject()
                    .put("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", "com.google.android.apps.work.clouddpc/.receivers.CloudDeviceAdminReceiver")
                    .put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", "https://play.google.com/managed/downloadManagingApp?identifier=setup")
                    .put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", extras);
            token.put("qrCode", qr.toString());
            enterprise.tokens.put(tokenName, token);
            return Http.Response.json(200, token);
        }
        JSONObject token = enterprise.tokens.get(name);
        if (token == null) {
            return notFound();
        }
        if (request.method.equals("GET")) {
            return Http.Response.json(200, token);
        }
        if (request.method.equals("DELETE")) {
            enterprise.tokens.remove(name);
            return Http.Response.json(200, new JSONObject());
        }
        return notFound();
    }

    /** Google fills the output-only signinEnrollmentToken and qrCode of each new sign-in detail. */
    private static void signinTokens(JSONArray signinDetails) {
        for (int i = 0; signinDetails != null && i < signinDetails.length(); i++) {
            JSONObject detail = signinDetails.optJSONObject(i);
            if (detail == null || detail.has("signinEnrollmentToken")) {
                continue;
            }
            String value = Http.randomId(20).toUpperCase();
            JSONObject extras = new JSONObject().put("com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN", value);
            detail.put("signinEnrollmentToken", value);
            detail.put("qrCode", new JSONObject()
                    .put("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", "com.google.android.apps.work.clouddpc/.receivers.CloudDeviceAdminReceiver")
                    .put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", "https://play.google.com/managed/downloadManagingApp?identifier=setup")
                    .put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", extras).toString());
        }
    }

    /** Google's device and operation times: UTC with milliseconds, e.g. 2024-05-01T10:20:30.123Z. */
    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    private static void dropExpired(Enterprise enterprise) {
        Instant now = Instant.now();
        enterprise.tokens.values().removeIf(t -> Instant.parse(t.getString("expirationTimestamp")).isBefore(now));
    }

    /** pageSize/pageToken paging; the page token is the base64 of the next offset. */
    private static JSONObject page(List<JSONObject> all, String key, Http.Request request) {
        int size = 100;
        int offset = 0;
        try {
            if (request.param("pageSize") != null) {
                size = Math.max(1, Math.min(100, Integer.parseInt(request.param("pageSize"))));
            }
            if (request.param("pageToken") != null && !request.param("pageToken").isEmpty()) {
                offset = Integer.parseInt(new String(Base64.getUrlDecoder().decode(request.param("pageToken")), StandardCharsets.UTF_8));
            }
        } catch (RuntimeException ex) {
            offset = 0;
        }
        JSONObject page = new JSONObject();
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            items.put(all.get(i));
        }
        if (!items.isEmpty()) {
            page.put(key, items);
        }
        if (offset + size < all.size()) {
            page.put("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(offset + size).getBytes(StandardCharsets.UTF_8)));
        }
        return page;
    }

    /**
     * The device takes the policy it names, when that policy exists, and reports under it what its
     * enrolment reported, dropping what the policy does not enable.
     */
    private static void applyPolicy(Enterprise enterprise, JSONObject device) {
        JSONObject policy = enterprise.policies.get(device.optString("policyName"));
        if (policy == null) {
            return;
        }
        device.put("appliedPolicyName", policy.getString("name")).put("appliedPolicyVersion", policy.getString("version"));
        for (String field : new String[] {"deviceSettings", "memoryInfo", "memoryEvents", "applicationReports"}) {
            device.remove(field);
        }
        statusReport(device, policy, enterprise.enrolments.getOrDefault(device.getString("name"), new JSONObject()));
        device.put("lastPolicySyncTime", now()).put("lastStatusReportTime", now());
    }

    /**
     * What the device reports under its policy's statusReportingSettings: its settings, its memory
     * (totalRam and totalInternalStorage of the enrolment, half free unless freeRam and
     * freeInternalStorage say otherwise) and a report with its source for each app it has (the
     * Android Device Policy app and the policy's installed apps, from Play).
     */
    private static void statusReport(JSONObject device, JSONObject policy, JSONObject body) {
        JSONObject settings = policy.optJSONObject("statusReportingSettings", new JSONObject());
        if (settings.optBoolean("deviceSettingsEnabled")) {
            device.put("deviceSettings", new JSONObject().put("isDeviceSecure", body.optBoolean("isDeviceSecure", false)).put("isEncrypted", true)
                    .put("verifyAppsEnabled", true).put("developmentSettingsEnabled", false));
        }
        if (settings.optBoolean("memoryInfoEnabled")) {
            // Sizes the enrolment body leaves out fall back to fixed values: 8 GiB of RAM and 128
            // GiB of storage, with half of each reported free. isEncrypted, verifyAppsEnabled and
            // developmentSettingsEnabled are also fixed, where the real API reports what the
            // device measured.
            long ram = body.optLong("totalRam", 8L << 30);
            long storage = body.optLong("totalInternalStorage", 128L << 30);
            device.put("memoryInfo", new JSONObject().put("totalRam", String.valueOf(ram)).put("totalInternalStorage", String.valueOf(storage)));
            device.put("memoryEvents", new JSONArray()
                    .put(new JSONObject().put("eventType", "RAM_MEASURED").put("byteCount", String.valueOf(body.optLong("freeRam", ram / 2))).put("createTime", now()))
                    .put(new JSONObject().put("eventType", "INTERNAL_STORAGE_MEASURED").put("byteCount", String.valueOf(body.optLong("freeInternalStorage", storage / 2)))
                            .put("createTime", now())));
        }
        if (settings.optBoolean("applicationReportsEnabled")) {
            JSONArray reports = new JSONArray().put(appReport("com.google.android.apps.work.clouddpc", "Android Device Policy",
                    device.getJSONObject("softwareInfo").getInt("androidDevicePolicyVersionCode")));
            JSONArray apps = policy.optJSONArray("applications", new JSONArray());
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.optString("installType").matches("FORCE_INSTALLED|PREINSTALLED|REQUIRED_FOR_SETUP|KIOSK")) {
                    reports.put(appReport(app.getString("packageName"), app.getString("packageName"), app.optInt("minimumVersionCode", 1)));
                }
            }
            device.put("applicationReports", reports);
        }
    }

    private static JSONObject appReport(String packageName, String displayName, int versionCode) {
        // Every report says INSTALLED from the Play Store, with versionName equal to the version
        // code. For policy apps that code is minimumVersionCode, or 1, rather than a version any
        // device reported.
        return new JSONObject().put("packageName", packageName).put("displayName", displayName).put("versionCode", versionCode)
                .put("versionName", String.valueOf(versionCode)).put("state", "INSTALLED").put("applicationSource", "INSTALLED_FROM_PLAY_STORE");
    }

    /** Plays a device enrolling with an enrollment token value. */
    private Http.Response enrol(JSONObject body) {
        String value = body.optString("token", body.optString("enrollmentTokenValue", ""));
        for (Map.Entry<String, Enterprise> entry : enterprises.entrySet()) {
            Enterprise enterprise = entry.getValue();
            dropExpired(enterprise);
            for (JSONObject token : enterprise.tokens.values()) {
                if (!token.getString("value").equals(value)) {
                    continue;
                }
                String enterpriseName = entry.getKey();
                String now = now();
                String deviceName = enterpriseName + "/devices/" + Http.randomHex(16);
                boolean workProfile = body.optBoolean("workProfile", false);
                JSONObject device = new JSONObject()
                        .put("name", deviceName)
                        .put("managementMode", workProfile ? "PROFILE_OWNER" : "DEVICE_OWNER")
                        .put("ownership", workProfile ? "PERSONALLY_OWNED" : "COMPANY_OWNED")
                        .put("state", "ACTIVE").put("appliedState", "ACTIVE")
                        .put("enrollmentTime", now).put("lastStatusReportTime", now).put("lastPolicySyncTime", now)
                        .put("enrollmentTokenName", token.getString("name"))
                        .put("userName", enterpriseName + "/users/" + Http.randomHex(16))
                        .put("apiLevel", body.optInt("apiLevel", 33))
                        .put("hardwareInfo", new JSONObject()
                                .put("serialNumber", body.optString("serialNumber", Http.randomId(12).toUpperCase()))
                                .put("brand", body.optString("brand", "google"))
                                .put("model", body.optString("model", "Pixel 7"))
                                .put("manufacturer", body.optString("manufacturer", "Google"))
                                .put("hardware", body.optString("hardware", "panther")))
                        .put("softwareInfo", new JSONObject().put("androidVersion", body.optString("androidVersion", "13"))
                                .put("androidDevicePolicyVersionCode", body.optInt("androidDevicePolicyVersionCode", 3290)));
                if (token.has("additionalData")) {
                    device.put("enrollmentTokenData", token.getString("additionalData"));
                }
                if (body.has("imei")) {
                    device.put("networkInfo", new JSONObject().put("imei", body.getString("imei")));
                }
                enterprise.enrolments.put(deviceName, body);
                if (token.has("policyName")) {
                    device.put("policyName", token.getString("policyName"));
                    applyPolicy(enterprise, device);
                }
                enterprise.devices.put(deviceName, device);
                String infoName = "provisioningInfo/" + Http.randomId(32);
                provisioningInfo.put(infoName, new JSONObject().put("name", infoName).put("enterprise", enterpriseName)
                        .put("apiLevel", device.getInt("apiLevel")).put("managementMode", device.getString("managementMode"))
                        .put("ownership", device.getString("ownership"))
                        .put("brand", device.getJSONObject("hardwareInfo").getString("brand"))
                        .put("model", device.getJSONObject("hardwareInfo").getString("model"))
                        .put("serialNumber", device.getJSONObject("hardwareInfo").getString("serialNumber")));
                if (token.optBoolean("oneTimeOnly", false)) {
                    enterprise.tokens.remove(token.getString("name"));
                }
                return Http.Response.json(200, new JSONObject().put("device", device).put("provisioningInfo", infoName));
            }
        }
        return Http.Response.json(404, new JSONObject().put("error", "no unexpired enrollment token with value " + value));
    }

    /**
     * POST enterprises {name?, enterpriseDisplayName, ...} -> enterprise; POST devices {token,
     * serialNumber, model, brand, imei, apiLevel, workProfile, totalRam, totalInternalStorage,
     * freeRam, freeInternalStorage, isDeviceSecure} -> enrolled device; POST
     * devices/report {name, ...fields} -> device with the reported fields; GET
     * commands?device=name -> operations issued.
     */
    public synchronized Http.Response control(Http.Request request, String path) {
        if (path.equals("enterprises") && request.method.equals("POST")) {
            JSONObject body = request.json();
            String name = body.optString("name", "enterprises/LC" + Http.randomHex(8));
            Enterprise enterprise = enterprises.containsKey(name) ? enterprises.get(name) : newEnterprise(name);
            patch(enterprise.json, body, null);
            return Http.Response.json(200, enterprise.json);
        }
        if (path.equals("devices") && request.method.equals("POST")) {
            return enrol(request.json());
        }
        if (path.equals("devices/report") && request.method.equals("POST")) {
            JSONObject body = request.json();
            String name = body.optString("name");
            Enterprise enterprise = enterprises.get(name.contains("/devices/") ? name.substring(0, name.indexOf("/devices/")) : "");
            JSONObject device = enterprise == null ? null : enterprise.devices.get(name);
            if (device == null) {
                return Http.Response.json(404, new JSONObject().put("error", "no device " + name));
            }
            patch(device, body, null);
            device.put("lastStatusReportTime", now());
            return Http.Response.json(200, device);
        }
        if (path.equals("commands")) {
            String name = String.valueOf(request.param("device"));
            Enterprise enterprise = enterprises.get(name.contains("/devices/") ? name.substring(0, name.indexOf("/devices/")) : "");
            List<JSONObject> commands = enterprise == null ? null : enterprise.commands.get(name);
            return Http.Response.json(200, new JSONArray(commands == null ? new ArrayList<>() : commands));
        }
        return Http.Response.text(404, "amapi control: POST enterprises, POST devices, POST devices/report, GET commands?device=");
    }
}
