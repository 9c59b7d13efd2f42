/*
 * Reads the stored policies of one compliance profile from ComplianceProfileData, optionally
 * narrowed to one collection, and answers with the row whose MODIFIED_TIME is largest.
 */
package com.me.mdm.server.compliance.dbutil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads compliance profiles.
 */
public class ComplianceDBUtil {

    /**
     * Returns {compliance_id, collection_id, policies}. Without collection_id the most recently
     * modified collection of the profile is read. Numbers and flags come back as Integer and
     * Boolean, as they were stored.
     */
    public static JSONObject getComplianceProfile(JSONObject request) throws Exception {
        Long profileId = request.getLong("compliance_id");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ComplianceProfileData"));
        selectQuery.addSelectColumn(Column.getColumn("ComplianceProfileData", "*"));
        Criteria criteria = new Criteria(Column.getColumn("ComplianceProfileData", "PROFILE_ID"), profileId, 0);
        // Without collection_id every collection of the profile matches, and the loop below
        // chooses among them.
        if (request.has("collection_id")) {
            criteria = criteria.and(new Criteria(Column.getColumn("ComplianceProfileData", "COLLECTION_ID"), request.getLong("collection_id"), 0));
        }
        selectQuery.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(selectQuery);
        JSONObject compliance = new JSONObject();
        compliance.put("compliance_id", profileId);
        Row latest = null;
        Iterator rows = dataObject.getRows("ComplianceProfileData");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // The strict comparison keeps the first row met among equal times, e.g. times 100,
            // 250, 250 keep the first row with 250.
            if (latest == null || ((Long) row.get("MODIFIED_TIME")) > ((Long) latest.get("MODIFIED_TIME"))) {
                latest = row;
            }
        }
        if (latest != null) {
            compliance.put("collection_id", latest.get("COLLECTION_ID"));
            // The text written by ComplianceFacade is parsed back into a JSONArray here.
            compliance.put("policies", new JSONArray((String) latest.get("COMPLIANCE_DATA")));
        } else {
            // With no matching row the answer holds an empty policies array and no collection_id
            // key.
            compliance.put("policies", new JSONArray());
        }
        return compliance;
    }
}
