/*
 * Holds one device's app status report: resource and customer ids parsed from strings, device
 * parameters, and per-identifier app details kept in step with an identifier list that the status
 * handlers iterate.
 */
package com.me.mdm.server.apps.appstatus;

import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppStatusDetailsModel {

    private List<String> identifiers = new ArrayList();
    private Long resourceId;
    private Long customerId;
    private JSONObject deviceParams;
    private HashMap<String, IndividualAppDetails> individualAppDetails = new HashMap<String, IndividualAppDetails>();

    public List<String> getIdentifiers() {
        return identifiers;
    }

    /**
     * Appends rather than replaces, and the getter returns this same list, so callers see later
     * additions.
     */
    public void setIdentifiers(String identifer) {
        this.identifiers.add(identifer);
    }

    public Long getResourceId() {
        return resourceId;
    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text, and setCustomerId
     * behaves the same way.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = Long.parseLong(resourceId);
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = Long.parseLong(customerId);
    }

    public IndividualAppDetails getIndividualAppDetails(String identifier) {
        if (individualAppDetails.containsKey(identifier)) {
            return individualAppDetails.get(identifier);
        } else {
            return null;
        }
    }

    /**
     * The first details stored for an identifier win and repeats are ignored, so each identifier
     * is listed once.
     */
    public void setIndividualAppDetails(IndividualAppDetails individualAppDetails, String identifer) {
        if (!this.individualAppDetails.containsKey(identifer)) {
            this.individualAppDetails.put(identifer, individualAppDetails);
            setIdentifiers(identifer);
        }
    }

    public JSONObject getDeviceParams() {
        return deviceParams;
    }

    public void setDeviceParams(JSONObject deviceParams) {
        this.deviceParams = deviceParams;
    }
}
