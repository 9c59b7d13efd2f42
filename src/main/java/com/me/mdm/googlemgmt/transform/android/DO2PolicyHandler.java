package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Turns one profile payload (config data object) into Android Management policy fields.
 */
public interface DO2PolicyHandler {

    Policy addPolicy(Policy policy, DataObject dataObject, Properties props);

    Policy removePolicy(Policy policy, DataObject dataObject, Properties props);

    /**
     * The policy fields this handler writes.
     */
    List<String> getUpdateMask();

    /**
     * Resets this handler's fields on policy to the values of a device with no such payload.
     */
    Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props);

    /**
     * Copies this handler's fields from newPolicy to every policy in the map.
     */
    void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props);
}
