/*
 * Stores compliance profiles across the Profile, Collection, ProfileToCustomerRel,
 * ProfileToCollection and ComplianceProfileData tables. addComplianceProfile writes in two
 * batches: first the Profile and Collection rows, whose generated ids are read back, then the
 * relation and data rows that need those ids. modifyComplianceProfile rewrites the stored policies
 * JSON of a known profile and collection. Both return the caller's request object as the reply.
 */
package com.me.mdm.server.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Creates and changes compliance profiles. A compliance profile is a Profile of the customer with
 * one collection; its policies (rules and actions) are kept as JSON in ComplianceProfileData.
 */
public class ComplianceFacade {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    /**
     * Returns the request with compliance_id and collection_id of the new profile.
     */
    public JSONObject addComplianceProfile(JSONObject complianceJSON) throws Exception {
        DataObject profileDO = new WritableDataObject();
        Row profileRow = new Row("Profile");
        // The opt* reads fall back to defaults ("" or 0) when a key is missing, while customer_id
        // and policies use get* and throw.
        profileRow.set("PROFILE_NAME", complianceJSON.optString("compliance_name"));
        profileRow.set("PROFILE_DESCRIPTION", complianceJSON.optString("description"));
        profileRow.set("PROFILE_TYPE", complianceJSON.optInt("profile_type"));
        profileRow.set("SCOPE", complianceJSON.optInt("scope"));
        profileRow.set("CREATED_BY", complianceJSON.optLong("user_id"));
        profileRow.set("CREATION_TIME", System.currentTimeMillis());
        profileDO.addRow(profileRow);
        Row collectionRow = new Row("Collection");
        collectionRow.set("COLLECTION_NAME", complianceJSON.optString("compliance_name"));
        profileDO.addRow(collectionRow);
        // The returned DataObject is reassigned because the generated PROFILE_ID and COLLECTION_ID
        // are read from it just below.
        profileDO = DataAccess.add(profileDO);
        Long profileId = (Long) profileDO.getFirstValue("Profile", "PROFILE_ID");
        Long collectionId = (Long) profileDO.getFirstValue("Collection", "COLLECTION_ID");

        // This second batch can only be built after the first add, since every row here references
        // the new ids.
        DataObject relDO = new WritableDataObject();
        Row customerRel = new Row("ProfileToCustomerRel");
        customerRel.set("PROFILE_ID", profileId);
        customerRel.set("CUSTOMER_ID", complianceJSON.getLong("customer_id"));
        relDO.addRow(customerRel);
        Row collectionRel = new Row("ProfileToCollection");
        collectionRel.set("PROFILE_ID", profileId);
        collectionRel.set("COLLECTION_ID", collectionId);
        relDO.addRow(collectionRel);
        Row dataRow = new Row("ComplianceProfileData");
        dataRow.set("PROFILE_ID", profileId);
        dataRow.set("COLLECTION_ID", collectionId);
        // Policies are stored as JSON array text; ComplianceDBUtil.getComplianceProfile parses
        // this text back into a JSONArray.
        dataRow.set("COMPLIANCE_DATA", complianceJSON.getJSONArray("policies").toString());
        dataRow.set("MODIFIED_TIME", System.currentTimeMillis());
        relDO.addRow(dataRow);
        DataAccess.add(relDO);
        logger.log(Level.INFO, "Compliance profile {0} added with collection {1}", new Object[]{profileId, collectionId});
        // The caller's object is changed in place and returned, so the caller sees the new ids on
        // its own JSON.
        complianceJSON.put("compliance_id", profileId);
        complianceJSON.put("collection_id", collectionId);
        return complianceJSON;
    }

    /**
     * Replaces the policies of the profile's collection (compliance_id, collection_id).
     */
    public JSONObject modifyComplianceProfile(JSONObject complianceJSON) throws Exception {
        // getLong throws when either id is missing, before any update is built.
        Long profileId = complianceJSON.getLong("compliance_id");
        Long collectionId = complianceJSON.getLong("collection_id");
        UpdateQuery updateQuery = new UpdateQueryImpl("ComplianceProfileData");
        // The whole policies array replaces the stored one; nothing is merged with the previous
        // rules.
        updateQuery.setUpdateColumn("COMPLIANCE_DATA", complianceJSON.getJSONArray("policies").toString());
        updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
        // Both keys must match, so only the data row of this profile and collection pair is
        // changed.
        updateQuery.setCriteria(new Criteria(Column.getColumn("ComplianceProfileData", "PROFILE_ID"), profileId, 0)
                .and(new Criteria(Column.getColumn("ComplianceProfileData", "COLLECTION_ID"), collectionId, 0)));
        DataAccess.update(updateQuery);
        logger.log(Level.INFO, "Compliance profile {0} modified", profileId);
        return complianceJSON;
    }
}
