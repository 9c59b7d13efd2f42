package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wi-Fi payload (config 556) to the policy's open network configuration.
 */
public class DO2WifiPolicyHandler implements DO2PolicyHandler {

    private static Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            if (dataObject != null && dataObject.containsTable("AndroidWifiPolicy")) {
                Row row = dataObject.getFirstRow("AndroidWifiPolicy");
                // The Wi-Fi network is sent as an Open Network Configuration entry.
                String ssid = (String) row.get("SERVICE_SET_IDENTIFIER");
                String security = (String) row.get("SECURITY_TYPE");
                Map<String, Object> wifi = new java.util.LinkedHashMap<>();
                wifi.put("SSID", ssid);
                wifi.put("Security", security != null ? security : "None");
                wifi.put("AutoConnect", getBoolean(row, "AUTO_JOIN", true));
                if (row.get("PASSWORD") != null) {
                    wifi.put("Passphrase", row.get("PASSWORD"));
                }
                Map<String, Object> network = new java.util.LinkedHashMap<>();
                network.put(GoogleMgmtConstants.WiFi.GUID, ssid);
                network.put("Name", ssid);
                network.put("Type", "WiFi");
                network.put("WiFi", wifi);
                Map<String, Object> onc = new java.util.LinkedHashMap<>();
                onc.put("NetworkConfigurations", new ArrayList<>(Arrays.asList(network)));
                policy.setOpenNetworkConfiguration(onc);
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "[DO2WifiPolicyHandler] Exception while reading AndroidWifiPolicy data", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        return getDefaultPolicy(policy, null, props);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("openNetworkConfiguration");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        policy.setOpenNetworkConfiguration(new java.util.HashMap<>());
        if (updateMask != null) {
            updateMask.addAll(getUpdateMask());
        }
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setOpenNetworkConfiguration(newPolicy.getOpenNetworkConfiguration());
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
