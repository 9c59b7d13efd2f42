package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.AlwaysOnVpnPackage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VPN payload (config 564) to the policy's always-on VPN app.
 */
public class DO2VPNPolicyHandler implements DO2PolicyHandler {

    private static Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            if (dataObject != null && dataObject.containsTable("AndroidVPNPolicy")) {
                Row row = dataObject.getFirstRow("AndroidVPNPolicy");
                policy.setAlwaysOnVpnPackage(new AlwaysOnVpnPackage().setPackageName((String) row.get("VPN_PACKAGE_NAME")).setLockdownEnabled(getBoolean(row, "LOCKDOWN_ENABLED", false)));
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "[DO2VPNPolicyHandler] Exception while reading AndroidVPNPolicy data", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        return getDefaultPolicy(policy, null, props);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("alwaysOnVpnPackage");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        policy.setAlwaysOnVpnPackage(new AlwaysOnVpnPackage());
        if (updateMask != null) {
            updateMask.addAll(getUpdateMask());
        }
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setAlwaysOnVpnPackage(newPolicy.getAlwaysOnVpnPackage());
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
