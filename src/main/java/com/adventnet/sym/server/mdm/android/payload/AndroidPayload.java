/*
 * The constructor builds the common JSON envelope of an Android payload. Subclasses add their own
 * keys into the nested PayloadData object, which they fetch through getPayloadData.
 */
package com.adventnet.sym.server.mdm.android.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Android agent policy payload, kept as JSON: PayloadVersion, PayloadType, PayloadIdentifier and
 * the payload's own keys under PayloadData.
 */
public class AndroidPayload {

    protected JSONObject payloadJSON;

    public AndroidPayload(String payloadVersion, String payloadType, String payloadName) throws JSONException {
        payloadJSON = new JSONObject();
        payloadJSON.put("PayloadVersion", payloadVersion);
        payloadJSON.put("PayloadType", payloadType);
        // The identifier reuses the payload type, so two payloads of the same type share one
        // identifier.
        payloadJSON.put("PayloadIdentifier", payloadType);
        payloadJSON.put("PayloadName", payloadName);
        payloadJSON.put("PayloadData", new JSONObject());
    }

    /**
     * Returns the live object, so later changes made through a subclass still appear in it.
     */
    public JSONObject getPayloadJSON() {
        return payloadJSON;
    }

    protected JSONObject getPayloadData() throws JSONException {
        return payloadJSON.getJSONObject("PayloadData");
    }

    @Override
    public String toString() {
        return payloadJSON.toString();
    }
}
