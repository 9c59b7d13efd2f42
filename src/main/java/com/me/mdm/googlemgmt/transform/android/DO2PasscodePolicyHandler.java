package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.PasswordRequirements;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Passcode payload (config 185) to the policy's password requirements.
 */
public class DO2PasscodePolicyHandler implements DO2PolicyHandler {

    private static Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            if (dataObject != null && dataObject.containsTable("AndroidPasscodePolicy")) {
                Row row = dataObject.getFirstRow("AndroidPasscodePolicy");
                PasswordRequirements requirements = new PasswordRequirements();
                requirements.setPasswordScope("SCOPE_UNSPECIFIED");
                Integer quality = getInteger(row, "PASSCODE_TYPE");
                // 1 numeric, 2 numeric complex, 3 alphabetic, 4 alphanumeric, 5 complex; anything
                // else only asks for some password.
                String[] qualities = {"SOMETHING", "NUMERIC", "NUMERIC_COMPLEX", "ALPHABETIC", "ALPHANUMERIC", "COMPLEX"};
                requirements.setPasswordQuality(quality != null && quality > 0 && quality < qualities.length ? qualities[quality] : qualities[0]);
                requirements.setPasswordMinimumLength(getInteger(row, "MIN_PASSCODE_LENGTH"));
                requirements.setMaximumFailedPasswordsForWipe(getInteger(row, "MAX_FAILED_ATTEMPTS"));
                requirements.setPasswordHistoryLength(getInteger(row, "NO_OF_PASSCODE_MAINTAINED"));
                Integer maxAge = getInteger(row, "MAX_PASSCODE_AGE");
                if (maxAge != null && maxAge > 0) {
                    requirements.setPasswordExpirationTimeout((maxAge * 86400L) + "s");
                }
                policy.setPasswordPolicies(new ArrayList<>(Arrays.asList(requirements)));
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "[DO2PasscodePolicyHandler] Exception while reading AndroidPasscodePolicy data", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        return getDefaultPolicy(policy, null, props);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("passwordPolicies");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        policy.setPasswordPolicies(new ArrayList<>());
        if (updateMask != null) {
            updateMask.addAll(getUpdateMask());
        }
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            policy.setPasswordPolicies(newPolicy.getPasswordPolicies());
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
