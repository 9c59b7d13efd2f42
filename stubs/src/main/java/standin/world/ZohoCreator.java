// Stand-in program (not part of the product): creator.zoho.com form posts (api/v2 with an OAuth token, publishapi/v2 with a private link) for the OutsideWorld proxy; records kept per owner/app/form.
package standin.world;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accepts form posts on the api path with an access token checked by the accounts host, or on the
 * publishapi path with a private link set per form, and keeps each added record in memory under
 * its owner/app/form key; unlike the Zoho Creator service, which stores records durably and shows
 * them through its reports, records here last only as long as this object and are read back only
 * through the control records call.
 */
public class ZohoCreator implements Http.Host {

    private static final Pattern FORM = Pattern.compile("/(api|publishapi)/v2/([^/]+)/([^/]+)/form/([^/]+)");

    private final ZohoAccounts accounts;
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private final Map<String, String> privateLinks = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(4000000000000000000L + System.currentTimeMillis());

    public ZohoCreator(ZohoAccounts accounts) {
        this.accounts = accounts;
    }

    private static JSONObject code(int code, String text) {
        return new JSONObject().put("code", code).put(code == 3000 ? "message" : "description", text);
    }

    public synchronized Http.Response serve(Http.Request request) {
        Matcher m = FORM.matcher(request.path);
        if (!m.matches() || !request.method.equals("POST")) {
            return Http.Response.json(404, code(2892, "No such form or method: " + request.path));
        }
        String form = m.group(2) + "/" + m.group(3) + "/" + m.group(4);
        String type = String.valueOf(request.header("content-type"));
        boolean multipart = type.toLowerCase().startsWith("multipart/form-data");
        List<Http.Part> parts = multipart ? Http.parseMultipart(request.body, Http.typeParameter(type, "boundary")) : new ArrayList<>();
        if (m.group(1).equals("publishapi")) {
            String link = request.param("privatelink");
            for (Http.Part part : parts) {
                if ("privatelink".equals(part.dispositionParameter("name"))) {
                    link = new String(part.content, StandardCharsets.UTF_8);
                }
            }
            if (link == null || !link.equals(privateLinks.get(form))) {
                return Http.Response.json(400, code(2899, "Permission denied to add record(s). The private link is invalid."));
            }
        } else if (accounts.check(request) == null) {
            return Http.Response.json(401, code(1030, "Authorization Failure. The access token is either invalid or has expired."));
        }
        List<JSONObject> added = new ArrayList<>();
        if (multipart) {
            JSONObject record = new JSONObject();
            for (Http.Part part : parts) {
                String name = part.dispositionParameter("name");
                if (name == null || name.equals("privatelink")) {
                    continue;
                }
                String fileName = part.dispositionParameter("filename");
                if (fileName == null) {
                    record.put(name, new String(part.content, StandardCharsets.UTF_8));
                } else {
                    record.put(name, new JSONObject().put("fileName", fileName).put("contentType", String.valueOf(part.headers.get("content-type")))
                            .put("size", part.content.length).put("content", Base64.getEncoder().encodeToString(part.content)));
                }
            }
            added.add(record);
        } else {
            JSONObject body;
            try {
                body = request.json();
            } catch (Exception ex) {
                return Http.Response.json(400, code(3001, "Invalid JSON body"));
            }
            Object data = body.opt("data");
            if (data instanceof JSONArray array) {
                for (int i = 0; i < array.length(); i++) {
                    Object record = array.get(i);
                    added.add(record instanceof JSONObject ? (JSONObject) record : null);
                }
            } else if (data instanceof JSONObject) {
                added.add((JSONObject) data);
            }
        }
        if (added.isEmpty()) {
            return Http.Response.json(400, code(3001, "No data given"));
        }
        List<JSONObject> kept = records.computeIfAbsent(form, k -> new ArrayList<>());
        JSONArray result = new JSONArray();
        int overall = 3000;
        for (JSONObject record : added) {
            if (record == null || record.isEmpty()) {
                result.put(code(3001, "Record has no fields"));
                overall = 3001;
                continue;
            }
            String id = String.valueOf(ids.incrementAndGet());
            kept.add(new JSONObject(record.toString()).put("ID", id).put("Added_Time", System.currentTimeMillis()));
            result.put(code(3000, "Data Added Successfully!").put("data", new JSONObject().put("ID", id)));
        }
        JSONObject answer = result.length() == 1 ? result.getJSONObject(0) : new JSONObject().put("code", overall).put("result", result);
        return Http.Response.json(200, answer);
    }

    /** POST forms {owner, app, form} -> {privatelink}; GET records?owner=&app=&form= (all forms without them). */
    public synchronized Http.Response control(Http.Request request, String path) {
        if (path.equals("forms") && request.method.equals("POST")) {
            JSONObject body = request.json();
            String form = body.getString("owner") + "/" + body.getString("app") + "/" + body.getString("form");
            String link = body.optString("privatelink", Http.randomId(48));
            privateLinks.put(form, link);
            return Http.Response.json(200, new JSONObject().put("form", form).put("privatelink", link));
        }
        if (path.equals("records")) {
            JSONObject all = new JSONObject();
            String wanted = request.param("form") == null ? null : request.param("owner") + "/" + request.param("app") + "/" + request.param("form");
            records.forEach((form, list) -> {
                if (wanted == null || wanted.equals(form)) {
                    all.put(form, new JSONArray(list));
                }
            });
            return Http.Response.json(200, all);
        }
        return Http.Response.text(404, "creator control: POST forms, GET records[?owner=&app=&form=]");
    }
}
