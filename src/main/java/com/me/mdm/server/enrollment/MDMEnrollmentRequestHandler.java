/*
 * Static helpers over DeviceEnrollmentRequest rows. Two readers return one column, or -1 when the
 * request or the value is missing. One helper adds group links for a request. A joined read
 * flattens a request, its user Resource and its token attributes into a JSONObject keyed
 * "Table.COLUMN". getEnrollmentTokenAttributesData consumes that JSONObject, so it depends on both
 * the key format and the skipping of null values. Database errors are not caught in this class and
 * reach the caller.
 */
package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Enrollment requests (DeviceEnrollmentRequest) and their attributes.
 */
public class MDMEnrollmentRequestHandler {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    /**
     * Looks the request up by ENROLLMENT_REQUEST_ID. Returns null when no row matches, which the
     * readers below turn into -1.
     */
    private static Row getRequestRow(Long erid) throws Exception {
        DataObject dataObject = DataAccess.get("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), erid, 0));
        return dataObject.isEmpty() ? null : dataObject.getFirstRow("DeviceEnrollmentRequest");
    }

    /**
     * 1 invite, 2 self enrollment, 3 admin enrollment; -1 when the request does not exist.
     */
    public static int getEnrollmentType(Long erid) throws Exception {
        Row row = getRequestRow(erid);
        // -1 also covers an existing row whose ENROLLMENT_TYPE is null.
        return row == null || row.get("ENROLLMENT_TYPE") == null ? -1 : ((Number) row.get("ENROLLMENT_TYPE")).intValue();
    }

    /**
     * The request's status (REQUEST_STATUS); -1 when the request does not exist.
     */
    public static int getEnrollmentRequestStatus(Long erid, String udid) throws Exception {
        // The udid is used only in the log message and plays no part in the lookup.
        Row row = getRequestRow(erid);
        if (row == null || row.get("REQUEST_STATUS") == null) {
            logger.log(Level.INFO, "No enrollment request {0} for {1}", new Object[]{erid, udid});
            return -1;
        }
        return ((Number) row.get("REQUEST_STATUS")).intValue();
    }

    /**
     * Adds the groups the device joins once the request is enrolled. Existing entries stay.
     */
    public static void addEnrollmentToGroupEntries(Long erid, List<Long> groupIds) throws Exception {
        String table = "EnrollmentRequestToGroup";
        // Existing links are read once, so each group is checked in memory instead of with a query
        // per group.
        DataObject existing = DataAccess.get(table, new Criteria(Column.getColumn(table, "ENROLLMENT_REQUEST_ID"), erid, 0));
        DataObject dataObject = new WritableDataObject();
        for (Long groupId : groupIds) {
            // Only groups without a row for this request are added, so a second call with the same
            // list adds nothing.
            if (existing.getRow(table, new Criteria(Column.getColumn(table, "GROUP_RESOURCE_ID"), groupId, 0)) == null) {
                Row row = new Row(table);
                row.set("ENROLLMENT_REQUEST_ID", erid);
                row.set("GROUP_RESOURCE_ID", groupId);
                dataObject.addRow(row);
            }
        }
        // Skips the write when every group is already linked or the list is empty.
        if (!dataObject.isEmpty()) {
            DataAccess.add(dataObject);
        }
    }

    /**
     * The request of the customer with its token attributes, as "Table.COLUMN" keys. The
     * customer comes from the request's user resource.
     */
    public static JSONObject getEnrollmentRequestProperties(Long erid, Long customerID) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeviceEnrollmentRequest"));
        // The CUSTOMER_ID criterion on the joined Resource keeps requests of other customers out.
        // When no EnrollmentTokenAttributes row comes back, that table's keys are simply absent
        // from the result.
        selectQuery.addJoin(new Join("DeviceEnrollmentRequest", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, 2));
        selectQuery.addJoin(new Join("DeviceEnrollmentRequest", "EnrollmentTokenAttributes", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, 1));
        selectQuery.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("EnrollmentTokenAttributes", "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), erid, 0)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0)));
        DataObject dataObject = DataAccess.get(selectQuery);
        JSONObject properties = new JSONObject();
        // Only the first row of each table is flattened.
        for (String table : new String[]{"DeviceEnrollmentRequest", "Resource", "EnrollmentTokenAttributes"}) {
            if (dataObject.containsTable(table)) {
                Row row = dataObject.getFirstRow(table);
                for (Object column : row.getColumns()) {
                    Object value = row.get((String) column);
                    // Null columns are skipped, so has() on a key later means the value is present
                    // and non-null. For example, a row with OWNED_BY 2 yields the key
                    // "DeviceEnrollmentRequest.OWNED_BY" with value 2.
                    if (value != null) {
                        properties.put(table + "." + column, value);
                    }
                }
            }
        }
        return properties;
    }

    /**
     * The Google enrollment token settings of a request: the stored token attributes where set,
     * the defaults otherwise, and the additional data that ties the token to the request.
     */
    public static JSONObject getEnrollmentTokenAttributesData(JSONObject requestProperties) throws Exception {
        GoogleMgmtEnrollmentManager enrollmentManager = new GoogleMgmtEnrollmentManager();
        // Starts from the manager's default token settings. Each stored attribute below overrides
        // only its own key.
        JSONObject tokenData = enrollmentManager.getDefaultEnrollmentTokenDetails();
        if (requestProperties.has("EnrollmentTokenAttributes.POLICY_NAME")) {
            tokenData.put("POLICY_NAME", requestProperties.get("EnrollmentTokenAttributes.POLICY_NAME"));
        }
        if (requestProperties.has("EnrollmentTokenAttributes.VALIDITY")) {
            tokenData.put("VALIDITY", requestProperties.getLong("EnrollmentTokenAttributes.VALIDITY"));
        }
        if (requestProperties.has("EnrollmentTokenAttributes.ONE_TIME_ONLY")) {
            tokenData.put("ONE_TIME_ONLY", requestProperties.getBoolean("EnrollmentTokenAttributes.ONE_TIME_ONLY"));
        }
        // Ownership goes under the lowercase key owned_by, unlike the upper-case attribute keys
        // above.
        if (requestProperties.has("DeviceEnrollmentRequest.OWNED_BY")) {
            tokenData.put("owned_by", requestProperties.getInt("DeviceEnrollmentRequest.OWNED_BY"));
        }
        // This changes the caller's object. Without a token attributes row, the request's own id
        // is copied in so the additional data can still identify the request.
        if (!requestProperties.has("EnrollmentTokenAttributes.ENROLLMENT_REQUEST_ID")) {
            requestProperties.put("EnrollmentTokenAttributes.ENROLLMENT_REQUEST_ID", requestProperties.opt("DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"));
        }
        // Built from the full request properties after the id fill-in, so this step must stay
        // after it.
        tokenData.put("additionalData", enrollmentManager.buildEnrollmentTokenAdditionalData(requestProperties));
        return tokenData;
    }
}
