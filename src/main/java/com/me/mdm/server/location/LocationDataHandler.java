/*
 * Calls the Zmaps batch reverse-geocoding API in two steps. sendBatchReqToZMapsForRGeocode submits
 * coordinates and gets back a batch id, then sendBatchResultReqToZMaps fetches the labels for that
 * id. Both build a DMHttpRequest on the same base path, pass the API key as a request parameter,
 * and go through execute, which wraps the HTTP status and the parsed body in one JSON object.
 */
package com.me.mdm.server.location;

import com.me.devicemanagement.framework.server.httpclient.DMHttpClient;
import com.me.devicemanagement.framework.server.httpclient.DMHttpRequest;
import com.me.devicemanagement.framework.server.httpclient.DMHttpResponse;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Batch reverse geocoding through the Zmaps API (base URL: setting zmaps.url, API key: setting
 * zmaps.apikey). Answers are wrapped as {Status: HTTP status, MsgResponse: the API's JSON}.
 */
public class LocationDataHandler {

    private static final Logger logger = Logger.getLogger("MDMLocationLogger");

    private static final String BATCH_PATH = "/api/v2/reversegeocode/batch";

    /**
     * Submits [{lat, lon, id}, ...] for reverse geocoding. MsgResponse carries batch_id and
     * approx_time_in_sec.
     */
    public JSONObject sendBatchReqToZMapsForRGeocode(JSONArray latLongArray) throws Exception {
        JSONObject body = new JSONObject();
        body.put("locations", latLongArray);
        DMHttpRequest request = new DMHttpRequest();
        // getBaseUrl drops one trailing slash, so a setting that ends in '/' still gives a single
        // slash before the path.
        request.url = getBaseUrl() + BATCH_PATH;
        request.method = "POST";
        request.parameters = getKeyParams();
        JSONObject headers = new JSONObject();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        request.headers = headers;
        // The body is sent as UTF-8 bytes, which matches the charset in the Content-Type header.
        request.data = body.toString().getBytes(StandardCharsets.UTF_8);
        return execute(request);
    }

    /**
     * Fetches the result of a batch. MsgResponse carries status_code, reason and result
     * {id: [{label}, ...]}.
     */
    public JSONObject sendBatchResultReqToZMaps(String batchId) throws Exception {
        DMHttpRequest request = new DMHttpRequest();
        // The batch id is appended as given, with no encoding, so it must already be safe to use
        // in a URL path.
        request.url = getBaseUrl() + BATCH_PATH + "/" + batchId;
        request.method = "GET";
        request.parameters = getKeyParams();
        return execute(request);
    }

    private JSONObject execute(DMHttpRequest request) throws Exception {
        DMHttpClient client = new DMHttpClient();
        DMHttpResponse response = client.execute(request);
        JSONObject result = new JSONObject();
        result.put("Status", response.status);
        String responseBody = response.responseBodyAsString;
        // A body that is null or does not start with '{', such as an HTML error page or a JSON
        // array, becomes an empty object instead of failing to parse. Status is then the only sign
        // of what happened.
        result.put("MsgResponse", responseBody != null && responseBody.trim().startsWith("{") ? new JSONObject(responseBody) : new JSONObject());
        logger.log(Level.INFO, "Zmaps {0} {1} returned {2}", new Object[]{request.method, request.url, response.status});
        return result;
    }

    private String getBaseUrl() {
        // zmaps.url must be set, because a null value fails at endsWith.
        String url = MDMApiFactoryProvider.getMDMUtilAPI().getProperty("zmaps.url");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private JSONObject getKeyParams() {
        JSONObject params = new JSONObject();
        String apiKey = MDMApiFactoryProvider.getMDMUtilAPI().getProperty("zmaps.apikey");
        // Without zmaps.apikey, the request is sent with no key parameter.
        if (apiKey != null) {
            params.put("key", apiKey);
        }
        return params;
    }
}
