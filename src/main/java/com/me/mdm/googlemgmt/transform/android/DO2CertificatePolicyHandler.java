/*
 * Turns certificate profile rows into ChoosePrivateKeyRule entries on a Policy. For each
 * CertificatePolicy row, addPolicy takes the URL pattern, finds the certificate's alias in
 * CredentialCertificateInfo, and collects package names of apps linked to that config data item
 * through MDConfigToApps and MdAppGroupDetails. removePolicy and getDefaultPolicy leave the policy
 * unchanged, so defaults do not clear certificate rules, and updatePolicy copies the new policy's
 * rules into every existing policy.
 */
package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.google.api.services.androidmanagement.v1.model.ChoosePrivateKeyRule;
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

public class DO2CertificatePolicyHandler implements DO2PolicyHandler {

    private Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject,Properties properties) {
        // Appends to any rules already on the policy instead of replacing them, so running
        // addPolicy twice on one Policy yields both sets of rules.
        List<ChoosePrivateKeyRule> privateKeyRules = policy.getChoosePrivateKeyRules() != null? policy.getChoosePrivateKeyRules() : new ArrayList<>();
        try {
            Iterator<Row> iterator = dataObject.getRows("CertificatePolicy");
            while (iterator.hasNext()) {
                Row certificateRow = iterator.next();
                Long certificateID = (Long) certificateRow.get("CERTIFICATE_ID");
                Long configDataItemID = (Long) certificateRow.get("CONFIG_DATA_ITEM_ID");

                // Finds the alias by CERTIFICATE_ID within the same DataObject, so
                // CredentialCertificateInfo rows must be loaded into it alongside the
                // CertificatePolicy rows.
                Criteria certificateIDCriteria = new Criteria(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_ID"), certificateID, 0);
                Row credentialCertRow = dataObject.getRow("CredentialCertificateInfo", certificateIDCriteria);
                String privateKeyAlias = (String) credentialCertRow.get("CERTIFICATE_ALIAS");

                String urlPattern = (String) certificateRow.get("URL_PATTERN");
                // Packages are looked up per config data item, so every certificate row of the
                // same item gets the same package list.
                List<String> installationApps = getAppIdentifierForPayload(dataObject, configDataItemID);

                ChoosePrivateKeyRule privateKeyRule = new ChoosePrivateKeyRule();
                privateKeyRule.setUrlPattern(urlPattern);
                privateKeyRule.setPrivateKeyAlias(privateKeyAlias);
                privateKeyRule.setPackageNames(installationApps);
                privateKeyRules.add(privateKeyRule);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "DO2CertificatePolicyHandler:Exception while creating certificate payload ", ex);
        }

        policy.setChoosePrivateKeyRules(privateKeyRules);
        return policy;
    }


    /**
     * Two-step lookup inside the DataObject: MDConfigToApps rows for this config data item give
     * app group IDs, and MdAppGroupDetails rows for those groups give IDENTIFIER values that
     * become the rule's package names.
     */
    private List<String> getAppIdentifierForPayload(DataObject dataObject, Long configDataItemID) throws DataAccessException {
        Iterator itr = dataObject.getRows("MDConfigToApps", new Criteria(Column.getColumn("MDConfigToApps", "CONFIG_DATA_ITEM_ID"), configDataItemID, 0));
        List<String> appGroupList = MDMDBUtil.getColumnValuesAsList(itr, "APP_GROUP_ID");

        Iterator packageIterator = dataObject.getRows("MdAppGroupDetails", new Criteria(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"), appGroupList.toArray(), 8));
        List<String> packageNames = MDMDBUtil.getColumnValuesAsList(packageIterator, "IDENTIFIER");

        return packageNames;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject,Properties properties) {
        return policy;
    }

    @Override
    public List<String> getUpdateMask() {
        // Names the single Policy field this handler writes, which AndroidDO2PolicyHandler adds to
        // the update mask.
        return Arrays.asList("choosePrivateKeyRules");
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask,Properties properties) {
        return policy;
    }

    @Override
    public void updatePolicy(Map<String, Policy> policyIdToPolicyMap, Policy newPolicy, Properties properties) {
        Iterator<String> policyIds =  policyIdToPolicyMap.keySet().iterator();
        while(policyIds.hasNext()) {
            String policyId=policyIds.next();
            Policy policy = policyIdToPolicyMap.get(policyId);
            // Replaces each policy's rules with those of newPolicy, without merging in the rules
            // it had before.
            policy.setChoosePrivateKeyRules(newPolicy.getChoosePrivateKeyRules()) ;
        }
    }
}
