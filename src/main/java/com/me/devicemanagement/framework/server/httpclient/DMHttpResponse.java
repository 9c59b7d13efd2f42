package com.me.devicemanagement.framework.server.httpclient;

import org.json.JSONObject;

/**
 * Result of DMHttpClient.execute: the status code, the body as text and the response headers.
 * Header values made only of digits are held as Long, all others as String.
 */
public class DMHttpResponse {

    public int status;

    public String responseBodyAsString;

    public JSONObject responseHeaders;
}
