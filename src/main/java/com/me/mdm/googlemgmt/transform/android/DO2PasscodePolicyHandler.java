/*
 * Turns a passcode payload row into the password requirements of an Android Management policy.
 * addPolicyFromRow builds one PasswordRequirements entry from the row's columns and replaces the
 * policy's password policies with it, setDefaultPolicy clears them, and updatePolicy copies the
 * built list onto every fetched policy, which is why the update mask names only passwordPolicies.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.PasswordRequirements;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Passcode payload (config 185) to the policy's password requirements.
 */
public class DO2PasscodePolicyHandler extends DO2RowPolicyHandler {

    public DO2PasscodePolicyHandler() {
        super("AndroidPasscodePolicy");
    }

    @Override
    protected void addPolicyFromRow(Policy policy, Row row) {
        PasswordRequirements requirements = new PasswordRequirements();
        requirements.setPasswordScope("SCOPE_UNSPECIFIED");
        Integer quality = getInteger(row, "PASSCODE_TYPE");
        // 1 numeric, 2 numeric complex, 3 alphabetic, 4 alphanumeric, 5 complex; anything
        // else only asks for some password.
        String[] qualities = {"SOMETHING", "NUMERIC", "NUMERIC_COMPLEX", "ALPHABETIC", "ALPHANUMERIC", "COMPLEX"};
        // Example: quality 4 gives "ALPHANUMERIC", while null, 0, a negative value or 6 fall back
        // to "SOMETHING".
        requirements.setPasswordQuality(quality != null && quality > 0 && quality < qualities.length ? qualities[quality] : qualities[0]);
        requirements.setPasswordMinimumLength(getInteger(row, "MIN_PASSCODE_LENGTH"));
        requirements.setMaximumFailedPasswordsForWipe(getInteger(row, "MAX_FAILED_ATTEMPTS"));
        requirements.setPasswordHistoryLength(getInteger(row, "NO_OF_PASSCODE_MAINTAINED"));
        Integer maxAge = getInteger(row, "MAX_PASSCODE_AGE");
        if (maxAge != null && maxAge > 0) {
            // The timeout is a seconds string; days are multiplied as a long, e.g. 30 days gives
            // "2592000s". A null or non-positive age leaves no expiration set.
            requirements.setPasswordExpirationTimeout((maxAge * 86400L) + "s");
        }
        policy.setPasswordPolicies(new ArrayList<>(Arrays.asList(requirements)));
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("passwordPolicies");
    }

    @Override
    protected void setDefaultPolicy(Policy policy) {
        policy.setPasswordPolicies(new ArrayList<>());
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // Every policy gets the same list object from newPolicy rather than a copy of it.
            policy.setPasswordPolicies(newPolicy.getPasswordPolicies());
        }
    }
}
