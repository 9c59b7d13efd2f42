/*
 * Fills crossProfilePolicies from the work data security row as a whole new object, so any field
 * it does not set stays unset. Removal or reset installs an empty CrossProfilePolicies.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.CrossProfilePolicies;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Work data security payload (config 568) to the policy's cross-profile sharing settings.
 */
public class DO2WorkDataSecurityPolicyHandler extends DO2RowPolicyHandler {

    public DO2WorkDataSecurityPolicyHandler() {
        super("AndroidWorkDataSecurityPolicy");
    }

    @Override
    protected void addPolicyFromRow(Policy policy, Row row) {
        CrossProfilePolicies crossProfilePolicies = new CrossProfilePolicies();
        // Copy-paste and data sharing default to their disallowed values when the column is
        // missing. Only a row value of "true" allows them.
        crossProfilePolicies.setCrossProfileCopyPaste(getBoolean(row, "ALLOW_CROSS_PROFILE_COPY_PASTE", false) ? "CROSS_PROFILE_COPY_PASTE_ALLOWED" : "COPY_FROM_WORK_TO_PERSONAL_DISALLOWED");
        crossProfilePolicies.setCrossProfileDataSharing(getBoolean(row, "ALLOW_CROSS_PROFILE_DATA_SHARING", false) ? "CROSS_PROFILE_DATA_SHARING_ALLOWED" : "DATA_SHARING_FROM_WORK_TO_PERSONAL_DISALLOWED");
        // Unlike the two settings above, work contacts are shown in the personal profile unless
        // the row sets the column to something other than "true".
        crossProfilePolicies.setShowWorkContactsInPersonalProfile(getBoolean(row, "SHOW_WORK_CONTACTS_IN_PERSONAL", true) ? "SHOW_WORK_CONTACTS_IN_PERSONAL_PROFILE_ALLOWED" : "SHOW_WORK_CONTACTS_IN_PERSONAL_PROFILE_DISALLOWED");
        policy.setCrossProfilePolicies(crossProfilePolicies);
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("crossProfilePolicies");
    }

    @Override
    protected void setDefaultPolicy(Policy policy) {
        policy.setCrossProfilePolicies(new CrossProfilePolicies());
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        for (Policy policy : policyIdToPolicyMap.values()) {
            // The whole crossProfilePolicies object is replaced on each policy, matching the
            // single mask entry.
            policy.setCrossProfilePolicies(newPolicy.getCrossProfilePolicies());
        }
    }
}
