/*
 * Holds one REST API call and turns it into the request JSON the handlers read: path params under
 * resource_identifier, query params under filters, the request URI and, when present, the parsed
 * body under msg_body.
 */
package com.me.mdm.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * An MDM REST API call: the servlet request, its path parameters and JSON body.
 */
public class APIRequest {

    private final HttpServletRequest httpServletRequest;
    private final JSONObject pathParams;
    private final String body;

    public APIRequest(HttpServletRequest httpServletRequest, JSONObject pathParams) throws IOException {
        this.httpServletRequest = httpServletRequest;
        // A null map becomes an empty one, so resource_identifier is always present.
        this.pathParams = pathParams == null ? new JSONObject() : pathParams;
        StringBuilder builder = new StringBuilder();
        // The body is read once here, even for GET, and kept as text; its lines are joined without
        // line breaks.
        try (BufferedReader reader = httpServletRequest.getReader()) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        this.body = builder.toString();
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    /**
     * The call as JSON: msg_header (resource, path params, query params) and, when a body was
     * sent, msg_body.
     */
    public JSONObject toJSONObject() {
        JSONObject requestJSON = new JSONObject();
        JSONObject header = new JSONObject();
        header.put("resource_identifier", pathParams);
        JSONObject filters = new JSONObject();
        Enumeration<String> names = httpServletRequest.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // A repeated parameter keeps its first value: ?id=1&id=2 gives id 1.
            filters.put(name, httpServletRequest.getParameter(name));
        }
        header.put("filters", filters);
        header.put("request_url", httpServletRequest.getRequestURI());
        requestJSON.put("msg_header", header);
        // A blank body adds no msg_body; a body that is not a JSON object makes the JSONObject
        // constructor throw.
        if (body != null && !body.trim().isEmpty()) {
            requestJSON.put("msg_body", new JSONObject(body));
        }
        return requestJSON;
    }
}
