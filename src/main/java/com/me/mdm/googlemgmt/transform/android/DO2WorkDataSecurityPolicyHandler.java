package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.CrossProfilePolicies;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Work data security payload (config 568) to the policy's cross-profile sharing settings.
 */
public class DO2WorkDataSecurityPolicyHandler implements DO2PolicyHandler {

    private static Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            if (dataObject != null && dataObject.containsTable("AndroidWorkDataSecurityPolicy")) {
                Row row = dataObject.getFirstRow("AndroidWorkDataSecurityPolicy");
                CrossProfilePolicies crossProfilePolicies = new CrossProfilePolicies();
                crossProfilePolicies.setCrossProfileCopyPaste(getBoolean(row, "ALLOW_CROSS_PROFILE_COPY_PASTE", false) ? "CROSS_PROFILE_COPY_PASTE_ALLOWED" : "COPY_FROM_WORK_TO_PERSONAL_DISALLOWED");
                crossProfilePolicies.setCrossProfileDataSharing(getBoolean(row, "ALLOW_CROSS_PROFILE_DATA_SHARING", false) ? "CROSS_PROFILE_DATA_SHARING_ALLOWED" : "DATA_SHARING_FROM_WORK_TO_PERSONAL_DISALLOWED");
                crossProfilePolicies.setShowWorkContactsInPersonalProfile(getBoolean(row, "SHOW_WORK_CONTACTS_IN_PERSONAL", true) ? "SHOW_WORK_CONTACTS_IN_PERSONAL_PROFILE_ALLOWED" : "SHOW_WORK_CONTACTS_IN_PERSONAL_PROFILE_DISALLOWED");
                policy.setCrossProfilePolicies(crossProfilePolicies);
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "[DO2WorkDataSecurityPolicyHandler] Exception while reading AndroidWorkDataSecurityPolicy data", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        return getDefaultPolicy(policy, null, props);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("crossProfilePolicies");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        policy.setCrossProfilePolicies(new CrossProfilePolicies());
        if (updateMask != null) {
            updateMask.addAll(getUpdateMask());
        }
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setCrossProfilePolicies(newPolicy.getCrossProfilePolicies());
        }
    }

    private static boolean getBoolean(Row row, String column, boolean defaultValue) {
        Object value = row.get(column);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    private static Integer getInteger(Row row, String column) {
        Object value = row.get(column);
        return value == null ? null : Integer.valueOf(String.valueOf(value));
    }
}
