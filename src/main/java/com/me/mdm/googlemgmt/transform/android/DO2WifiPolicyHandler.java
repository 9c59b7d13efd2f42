/*
 * Builds an Open Network Configuration holding one Wi-Fi network from the Wi-Fi row and writes it
 * as openNetworkConfiguration. Removal replaces it with an empty map.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Wi-Fi payload (config 556) to the policy's open network configuration.
 */
public class DO2WifiPolicyHandler extends DO2RowPolicyHandler {

    public DO2WifiPolicyHandler() {
        super("AndroidWifiPolicy");
    }

    @Override
    protected void addPolicyFromRow(Policy policy, Row row) {
        // The Wi-Fi network is sent as an Open Network Configuration entry.
        String ssid = (String) row.get("SERVICE_SET_IDENTIFIER");
        String security = (String) row.get("SECURITY_TYPE");
        // Insertion order is kept, so the keys come out in the order they are put.
        Map<String, Object> wifi = new java.util.LinkedHashMap<>();
        wifi.put("SSID", ssid);
        // A row without SECURITY_TYPE yields an open network with Security "None".
        wifi.put("Security", security != null ? security : "None");
        // Auto-join defaults to on when the column is empty.
        wifi.put("AutoConnect", getBoolean(row, "AUTO_JOIN", true));
        // When the row has no password, Passphrase is left out entirely rather than set to null.
        if (row.get("PASSWORD") != null) {
            wifi.put("Passphrase", row.get("PASSWORD"));
        }
        Map<String, Object> network = new java.util.LinkedHashMap<>();
        // The SSID serves as both GUID and Name, so two rows with the same SSID give network
        // entries with the same identity.
        network.put(GoogleMgmtConstants.WiFi.GUID, ssid);
        network.put("Name", ssid);
        network.put("Type", "WiFi");
        network.put("WiFi", wifi);
        Map<String, Object> onc = new java.util.LinkedHashMap<>();
        // The list is a mutable ArrayList, not the fixed-size Arrays.asList view.
        onc.put("NetworkConfigurations", new ArrayList<>(Arrays.asList(network)));
        policy.setOpenNetworkConfiguration(onc);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("openNetworkConfiguration");
    }

    @Override
    protected void setDefaultPolicy(Policy policy) {
        policy.setOpenNetworkConfiguration(new java.util.HashMap<>());
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setOpenNetworkConfiguration(newPolicy.getOpenNetworkConfiguration());
        }
    }
}
