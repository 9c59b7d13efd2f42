/*
 * Sets or clears the always-on VPN app from the VPN row, written under the single mask field
 * alwaysOnVpnPackage.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.AlwaysOnVpnPackage;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * VPN payload (config 564) to the policy's always-on VPN app.
 */
public class DO2VPNPolicyHandler extends DO2RowPolicyHandler {

    public DO2VPNPolicyHandler() {
        super("AndroidVPNPolicy");
    }

    @Override
    protected void addPolicyFromRow(Policy policy, Row row) {
        // VPN_PACKAGE_NAME is taken as it is, null included. Lockdown stays off unless the row
        // says "true".
        policy.setAlwaysOnVpnPackage(new AlwaysOnVpnPackage().setPackageName((String) row.get("VPN_PACKAGE_NAME")).setLockdownEnabled(getBoolean(row, "LOCKDOWN_ENABLED", false)));
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("alwaysOnVpnPackage");
    }

    @Override
    protected void setDefaultPolicy(Policy policy) {
        // An empty AlwaysOnVpnPackage, with no package name, stands for a device with no always-on
        // VPN.
        policy.setAlwaysOnVpnPackage(new AlwaysOnVpnPackage());
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        // Every policy in the map gets the same value, whatever its key.
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setAlwaysOnVpnPackage(newPolicy.getAlwaysOnVpnPackage());
        }
    }
}
