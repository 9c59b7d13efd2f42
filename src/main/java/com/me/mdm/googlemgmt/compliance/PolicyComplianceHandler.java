/*
 * Keeps a single per-customer compliance profile, profile type 14 and scope 3, that enforces a
 * policy through one rule with predefined criterion 185 and two actions: block first, then wipe.
 * addOrUpdateBasicComplianceProfile looks the profile up with getBasicComplianceDO and then adds
 * it or modifies it through ComplianceFacade, depending on whether a row was found.
 * getBasicComplianceDetails runs the same lookup and reads the block and wipe settings back out of
 * the stored profile. Each public method catches any exception and logs it, so callers get no
 * error.
 */
package com.me.mdm.googlemgmt.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.compliance.ComplianceFacade;
import com.me.mdm.server.compliance.dbutil.ComplianceDBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1. This class Adds enterprise level basic compliance profile if not added already
 * 2. Change rule and action attributes accordingly
 *
 */
public class PolicyComplianceHandler {
    private Logger configLogger = Logger.getLogger("MDMConfigLogger");

    /**
     * A single facade per handler, used both to add the profile and to modify it.
     */
    ComplianceFacade complianceFacade = new ComplianceFacade();

    /**
     * This method adds the unique basic compliance profile, or modifies it if it already exists
     * Rules and Actions are filled based on the given policy details
     */
    public void addOrUpdateBasicComplianceProfile(int blockAfter, int wipeAfter, boolean blockPersonalProfile, boolean preserveFrp, Long customerId, Long userId) {
        // Any exception in building or saving the profile is logged and swallowed, so the caller
        // cannot tell whether the profile was saved.
        try {
            // -1 means no profile exists yet; the check near the end uses it to choose between add
            // and modify.
            Long complianceId = -1L;
            Long collectionId = -1L;
            DataObject dataObject = getBasicComplianceDO(customerId);
            JSONObject complianceJSON = new JSONObject();
            // When a profile exists, its profile and collection ids go into the JSON so the modify
            // call updates that profile; only the first row is used.
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ProfileToCollection");
                complianceId = (Long) row.get("PROFILE_ID");
                collectionId = (Long) row.get("COLLECTION_ID");
                complianceJSON.put("compliance_id", complianceId);
                complianceJSON.put("collection_id", collectionId);
            }

            // The nested objects and arrays are attached to their parents before they are filled.
            // Their later contents still appear in complianceJSON because org.json keeps the same
            // object references.
            JSONArray policies = new JSONArray();

            /* Add basic information about the uniquely provided enterprise basic compliance profile*/
            complianceJSON.put("user_id", userId);
            complianceJSON.put("customer_id", customerId);
            // Profile type 14 and scope 3 must match the criteria in getBasicComplianceDO.
            // Otherwise the next call would not find this profile and would add another one.
            complianceJSON.put("profile_type", 14);
            complianceJSON.put("compliance_name", "Policy Enforcement Rule");
            complianceJSON.put("description", "Policy Enforcement Rule");
            complianceJSON.put("policies", policies);
            complianceJSON.put("scope", 3);

            /* Add a policy associating the Rule with the Actions */
            JSONObject policy = new JSONObject();
            JSONObject rule = new JSONObject();
            JSONObject action = new JSONObject();

            JSONObject ruleCriteria = new JSONObject();
            JSONArray ruleCriterions = new JSONArray();
            JSONArray actionAttributes = new JSONArray();

            JSONObject wipeAction = new JSONObject();
            JSONObject blockAction = new JSONObject();


            /* Rule Details*/
            policy.put("rule", rule);

            // A single rule with a single predefined criterion is built, evaluated first.
            rule.put("evaluation_order", 1);
            rule.put("rule_name", "Policy Enforcement Rule");
            rule.put("rule_criterions", ruleCriterions);
            ruleCriterions.put(ruleCriteria);

            ruleCriteria.put("rule_criteria_type", 4); //com.me.mdm.server.compliance.ComplianceConstants.RuleCriteriaType Predefined Rule Attribute Type
            ruleCriteria.put("config_id", 185); /**
             * PREDEFINED_RULE_ENFORCE_POLICY =185
             * com.me.mdm.server.compliance.ComplianceConstants.PredefinedRules */



            /* Action Details*/
            policy.put("action", action);
            action.put("action_attributes", actionAttributes);
            // Both actions belong to one rule. Block runs before wipe because its execution_order
            // is 1 and wipe's is 2.
            actionAttributes.put(wipeAction);
            actionAttributes.put(blockAction);
            /* Wipe Action*/
            wipeAction.put("action_attribute_type", 3);// com.me.mdm.server.compliance.ComplianceConstants.ActionAttributeType Wipe Action Type
            wipeAction.put("execution_order", 2);
            // time_to_execution stays 0; the caller's delay is carried in wipe_after instead.
            wipeAction.put("time_to_execution", 0);
            wipeAction.put("wipe_after", wipeAfter);
            wipeAction.put("wipe_sd_card", false);
            wipeAction.put("wipe_but_retain_mdm", false);
            // The three wipe fields are taken from the caller; SD-card wipe and retaining MDM are
            // always turned off.
            wipeAction.put("preserve_frp", preserveFrp);

            /* Block Action*/
            blockAction.put("action_attribute_type", 6);// com.me.mdm.server.compliance.ComplianceConstants.ActionAttributeType Block Action Type
            blockAction.put("execution_order", 1);
            blockAction.put("block_after", blockAfter);
            blockAction.put("block_personal_profile", blockPersonalProfile);

            policies.put(policy);

            // complianceId is unboxed here, so the comparison is by value and not by reference.
            if (complianceId == -1L) {
                complianceFacade.addComplianceProfile(complianceJSON);
            } else {
                complianceFacade.modifyComplianceProfile(complianceJSON);
            }
        } catch (Exception e) {
            configLogger.log(Level.SEVERE, "Cannot create policy enforcement compliance profile {0}", e);
        }

    }

    private DataObject getBasicComplianceDO(Long customerId) throws DataAccessException {
        // Inner-joins Profile to ProfileToCustomerRel and ProfileToCollection on PROFILE_ID, so
        // only profiles linked to both a customer and a collection are returned.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Profile"));
        selectQuery.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));
        selectQuery.addJoin(new Join("ProfileToCustomerRel", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));
        Criteria custCriteria = new Criteria(new Column("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, 0);
        Criteria scopeCriteria = new Criteria(new Column("Profile", "SCOPE"), 3, 0);
        /* presently PROFILE_TYPE - 14 is used for basic compliance */
        Criteria complianceCriteria = new Criteria(new Column("Profile", "PROFILE_TYPE"), 14, 0);
        selectQuery.addSelectColumn(new Column("ProfileToCollection", "PROFILE_ID"));
        selectQuery.addSelectColumn(new Column("ProfileToCollection", "COLLECTION_ID"));
        // Filters on customer, scope 3 and profile type 14, the same values
        // addOrUpdateBasicComplianceProfile writes. An empty result means the customer has no such
        // profile.
        selectQuery.setCriteria((custCriteria.and(scopeCriteria)).and(complianceCriteria));
        return MDMUtil.getPersistence().get(selectQuery);
    }

    public JSONObject getBasicComplianceDetails(Long customerId) {
        JSONObject basicCompliance = new JSONObject();
        // These defaults are returned when no profile exists or when reading it fails: block after
        // 0, wipe after 10, preserve FRP, and do not block the personal profile.
        Integer blockAfter = 0;
        Integer wipeAfter = 10;
        boolean preserveFrp = true;
        boolean blockPersonalProfile = false;
        try {
            DataObject dataObject = getBasicComplianceDO(customerId);
            if (!dataObject.isEmpty()) {
                JSONObject complianceRequestJSON = new JSONObject();
                Row row = dataObject.getFirstRow("ProfileToCollection");
                Long complianceId = (Long) row.get("PROFILE_ID");
                Long collectionId = (Long) row.get("COLLECTION_ID");
                complianceRequestJSON.put("compliance_id", complianceId);
                complianceRequestJSON.put("collection_id", collectionId);
                JSONObject complianceDetailsJSON = ComplianceDBUtil.getComplianceProfile(complianceRequestJSON);
                // Only the first policy is read, matching the single policy that
                // addOrUpdateBasicComplianceProfile stores.
                JSONObject compliancePolicy = (JSONObject) ((JSONArray) complianceDetailsJSON.get("policies")).get(0);
                JSONObject action = (JSONObject) compliancePolicy.get("action");
                JSONArray actionAttributes = (JSONArray) action.get("action_attributes");
                // Attributes are matched by type: 6 is block and 3 is wipe, the types written when
                // saving. For example, a profile saved with blockAfter 2 and wipeAfter 5 gives
                // block_after 2 and wipe_after 5.
                for (int i = 0; i < actionAttributes.length(); i++) {
                    JSONObject actionAttribute = (JSONObject) actionAttributes.get(i);
                    if (actionAttribute.optInt("action_attribute_type") == 6) {
                        // A cast error or missing key throws into the catch below. Values read
                        // before the failure are kept, and the rest stay at their defaults.
                        blockAfter = (Integer) actionAttribute.get("block_after");
                        blockPersonalProfile = (Boolean) actionAttribute.get("block_personal_profile");
                    }
                    if (actionAttribute.optInt("action_attribute_type") == 3) {
                        wipeAfter = (Integer) actionAttribute.get("wipe_after");
                        preserveFrp = (Boolean) actionAttribute.get("preserve_frp");
                    }
                }
            }
        } catch (Exception e) {
            configLogger.log(Level.SEVERE, "cannot get basic compliance details {0}", e);
        }
        // The result always has all four keys, whether they came from the stored profile or the
        // defaults.
        basicCompliance.put("wipe_after", wipeAfter);
        basicCompliance.put("block_after", blockAfter);
        basicCompliance.put("preserve_frp", preserveFrp);
        basicCompliance.put("block_personal_profile", blockPersonalProfile);
        return basicCompliance;
    }
}
