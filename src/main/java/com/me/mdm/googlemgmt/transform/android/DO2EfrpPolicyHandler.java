/*
 * Maps EFRP account rows onto a Policy's frpAdminEmails field. addPolicy collects the email IDs of
 * every account referenced by AndroidEFRPPolicy rows, removePolicy and getDefaultPolicy set an
 * empty list, and updatePolicy copies the new policy's list into each existing policy.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DO2EfrpPolicyHandler implements DO2PolicyHandler {

    private static Logger logger = java.util.logging.Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            // A null DataObject leaves the policy untouched, including any emails it already had.
            if(dataObject!=null) {
                Iterator iterator = dataObject.getRows("AndroidEFRPPolicy");
                // Unlike the certificate handler, the list starts empty and replaces the policy's
                // emails rather than appending to them.
                List<String> frpAdminEmails = new ArrayList<String>();

                while (iterator.hasNext()) {
                  Row row = (Row) iterator.next();
                  Long efrpAccountID = (Long) row.get("EFRP_ACC_ID");

                  // Matches EFRPAccDetails rows to this account ID; an account with several email
                  // rows adds each one, and duplicates are kept.
                  Criteria CfgDataItemCriteria = new Criteria(new Column("EFRPAccDetails","EFRP_ACC_ID"), efrpAccountID, 0);
                  Iterator emailDetailsIterator = dataObject.getRows("EFRPAccDetails", CfgDataItemCriteria);

                  while (emailDetailsIterator.hasNext()) {
                     Row mailDetailRow = (Row) emailDetailsIterator.next();
                     frpAdminEmails.add((String) mailDetailRow.get("EMAIL_ID"));
                  }
                }
                // Set only after both loops finish: with no AndroidEFRPPolicy rows the policy gets
                // an empty list, and if a DataAccessException is thrown first the policy keeps its
                // earlier emails.
                policy.setFrpAdminEmails(frpAdminEmails);
            }
        } catch (DataAccessException exception) {
            logger.log(Level.SEVERE, "[DO2EfrpPolicyHandler] Exception while fetching EFRP data from DB", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        policy.setFrpAdminEmails(new ArrayList<>());
        return policy;
    }

    @Override
    public List<String> getUpdateMask() {
        return Arrays.asList("frpAdminEmails");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        policy.setFrpAdminEmails(new ArrayList<>());
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties props) {
        Iterator<String> policyIds = policyIdToPolicyMap.keySet().iterator();

        while (policyIds.hasNext()) {
            String policyId = policyIds.next();
            Policy policy = policyIdToPolicyMap.get(policyId);
            // Overwrites each policy's emails with the list from newPolicy; nothing from the old
            // list is kept.
            policy.setFrpAdminEmails(newPolicy.getFrpAdminEmails());
        }
    }
}
