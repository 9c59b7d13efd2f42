package com.me.devicemanagement.framework.server.httpclient;

import org.json.JSONObject;

/**
 * One HTTP request for DMHttpClient: the URL, the method, the query parameters, the headers and the
 * body.
 */
public class DMHttpRequest {

    public String url;

    /** GET, POST, PUT, DELETE, ...; GET when not set. */
    public String method;

    /** Query parameters appended to the URL (name to value). */
    public JSONObject parameters;

    /** Request headers (name to value). */
    public JSONObject headers;

    /** Request body. */
    public byte[] data;
}
