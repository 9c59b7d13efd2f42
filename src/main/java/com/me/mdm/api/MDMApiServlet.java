/*
 * Routes REST API calls to handler classes named in a properties file. init splits each pattern
 * into segments and stores it with its class name, fixed patterns first. Each request path is
 * split the same way and matched in that order; the first match fills the path params, a new
 * handler is created and its method for the HTTP verb runs. The result or the error is written as
 * JSON.
 */
package com.me.mdm.api;

import com.adventnet.i18n.I18N;
import com.me.mdm.api.error.APIHTTPException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The MDM REST API: maps the URL below the servlet mount to an ApiRequestHandler by the patterns
 * of ${server.home}/conf/mdm/api-request-handlers.properties ({name} segments become path params),
 * calls the handler's method for the HTTP method and writes its result as JSON. A result
 * {"status", "RESPONSE"} answers that status with RESPONSE as the body; a null result answers 204.
 * An APIHTTPException answers {"error_code", "error_description"}.
 */
public class MDMApiServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger("MDMApiLogger");

    /**
     * Parallel lists: the segments at index i belong to the class name at index i, and both are
     * fixed after init.
     */
    private final List<String[]> patterns = new ArrayList<>();
    private final List<String> handlerClasses = new ArrayList<>();

    @Override
    public void init() throws ServletException {
        // The server.home system property gives the base folder; an unreadable file makes init
        // throw, so the servlet does not start.
        File confFile = new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "mdm" + File.separator + "api-request-handlers.properties");
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(confFile)) {
            properties.load(in);
        } catch (IOException e) {
            throw new ServletException("Cannot read the MDM API handler mapping " + confFile, e);
        }
        // Patterns with fewer {name} segments are tried first, so a fixed segment wins over a
        // path param.
        List<String> keys = new ArrayList<>(properties.stringPropertyNames());
        // Counts the pieces around '{': "devices/{device_id}" gives 2 and "devices/actions" gives
        // 1, so /devices/actions reaches the fixed pattern before device_id could take the value
        // actions.
        keys.sort((a, b) -> Integer.compare(a.split("\\{").length, b.split("\\{").length));
        for (String key : keys) {
            patterns.add(split(key));
            handlerClasses.add(properties.getProperty(key).trim());
        }
        logger.log(Level.INFO, "MDM API handlers loaded: {0}", keys.size());
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handle("GET", request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handle("POST", request, response);
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handle("PUT", request, response);
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handle("DELETE", request, response);
    }

    private void handle(String method, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // No path info gives zero segments, which only a pattern key with no segments can match.
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        try {
            JSONObject pathParams = new JSONObject();
            ApiRequestHandler handler = getHandler(split(path), pathParams);
            if (handler == null) {
                throw new APIHTTPException("COM0008", new Object[]{path});
            }
            APIRequest apiRequest = new APIRequest(request, pathParams);
            Object result;
            switch (method) {
                case "GET":
                    result = handler.doGet(apiRequest);
                    break;
                case "POST":
                    result = handler.doPost(apiRequest);
                    break;
                case "PUT":
                    result = handler.doPut(apiRequest);
                    break;
                // Only the four verbs overridden above reach here, so the default case is DELETE.
                default:
                    result = handler.doDelete(apiRequest);
                    break;
            }
            writeResult(result, response);
        } catch (APIHTTPException e) {
            logger.log(Level.INFO, "MDM API {0} {1} failed: {2}", new Object[]{method, path, e.getMessage()});
            writeError(e.getErrorCode(), e.getErrorArgs(), response);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "MDM API " + method + " " + path + " failed", e);
            writeError("COM0004", null, response);
        }
    }

    /**
     * Returns the first pattern, in init order, with the path's segment count whose fixed segments
     * all equal the path's. Captured values go into a local object and reach pathParams only on a
     * full match, so a pattern that fails part way leaves nothing behind.
     */
    private ApiRequestHandler getHandler(String[] segments, JSONObject pathParams) throws Exception {
        for (int i = 0; i < patterns.size(); i++) {
            String[] pattern = patterns.get(i);
            if (pattern.length != segments.length) {
                continue;
            }
            JSONObject params = new JSONObject();
            boolean matches = true;
            for (int j = 0; j < pattern.length && matches; j++) {
                if (pattern[j].startsWith("{") && pattern[j].endsWith("}")) {
                    // For pattern devices/{device_id} and path devices/7 this stores device_id as
                    // the text "7".
                    params.put(pattern[j].substring(1, pattern[j].length() - 1), segments[j]);
                } else {
                    matches = pattern[j].equals(segments[j]);
                }
            }
            if (matches) {
                for (String name : params.keySet()) {
                    pathParams.put(name, params.get(name));
                }
                // A new handler is made for each matching request through its no-argument
                // constructor; a missing class, or one that is not an ApiRequestHandler, ends in
                // the COM0004 answer.
                return (ApiRequestHandler) Class.forName(handlerClasses.get(i)).getDeclaredConstructor().newInstance();
            }
        }
        return null;
    }

    /**
     * Drops empty pieces, so "/devices//7/" and "devices/7" both give [devices, 7].
     */
    private static String[] split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    private void writeResult(Object result, HttpServletResponse response) throws IOException {
        // A handler that already sent its own output keeps it; setting a status now would have no
        // effect.
        if (response.isCommitted()) {
            return;
        }
        if (result == null) {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        int status = HttpServletResponse.SC_OK;
        Object body = result;
        // Envelope form: {"status": 201, "RESPONSE": {"id": 5}} answers 201 with body {"id": 5};
        // any other result, such as a JSONArray, is sent whole with 200.
        if (result instanceof JSONObject && ((JSONObject) result).has("status") && ((JSONObject) result).has("RESPONSE")) {
            JSONObject resultJSON = (JSONObject) result;
            status = resultJSON.getInt("status");
            body = resultJSON.get("RESPONSE");
        }
        writeJSON(status, JSONObject.valueToString(body), response);
    }

    private void writeError(String errorCode, Object[] errorArgs, HttpServletResponse response) throws IOException {
        // Only three codes have their own status; every other code, such as COM0005 for a bad
        // resource id, answers 400.
        int status;
        if ("COM0015".equals(errorCode)) {
            status = HttpServletResponse.SC_METHOD_NOT_ALLOWED;
        } else if ("COM0008".equals(errorCode)) {
            status = HttpServletResponse.SC_NOT_FOUND;
        } else if ("COM0004".equals(errorCode)) {
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        } else {
            status = HttpServletResponse.SC_BAD_REQUEST;
        }
        JSONObject error = new JSONObject();
        error.put("error_code", errorCode);
        error.put("error_description", I18N.getMsg(errorCode, errorArgs));
        writeJSON(status, error.toString(), response);
    }

    private static void writeJSON(int status, String json, HttpServletResponse response) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        // The encoding is set before getWriter, as the servlet API ignores a change made after the
        // writer is obtained.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json);
    }
}
