/*
 * Reads and writes each customer's Android DPC type in EnrollmentSettings. It also answers
 * questions a deprovision flow asks about a list of device ids: which are managed or wipe pending,
 * how they split by ownership, and whether any is Windows with an ENTRA_DEVICE_ID criterion match,
 * Android, or on agent type 9. Storing the Google DPC type also starts the Google enrollment sync
 * for that customer. For a null or empty list, the managed, count, Windows and agent-type helpers
 * return an empty or false result without a query. getListOfUnManagedDevices needs a non-null
 * list, and checkIfAndroidDeviceExist passes its list on unchanged.
 */
package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.enrollment.googlemgmt.GoogleMgmtEnrollmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enrollment settings per customer (EnrollmentSettings: CUSTOMER_ID, ANDROID_DPC_TYPE) and the
 * enrollment facts of devices that deprovisioning needs (ManagedDevice, and the ownership of the
 * enrollment request through EnrollmentRequestToDevice and DeviceEnrollmentRequest.OWNED_BY).
 */
public class EnrollmentSettingsHandler {

    private static final Logger logger = Logger.getLogger("MDMEnrollment");

    /** EnrollmentSettings.ANDROID_DPC_TYPE values: the product's own agent, or Google's Android Device Policy. */
    public static final int ANDROID_DPC_NATIVE_AGENT = 1;
    public static final int ANDROID_DPC_GOOGLE = 2;

    /** ManagedDevice.AGENT_TYPE of devices managed through Android Management (Google's agent). */
    public static final int GOOGLE_AGENT_TYPE = 9;

    /**
     * Lazily created shared instance. getInstance is synchronized, so concurrent first calls still
     * create only one handler.
     */
    private static EnrollmentSettingsHandler handler = null;

    public static synchronized EnrollmentSettingsHandler getInstance() {
        if (handler == null) {
            handler = new EnrollmentSettingsHandler();
        }
        return handler;
    }

    /**
     * False when the customer has no setting or it cannot be read.
     */
    public boolean isGoogleDPCTypeEnabled(Long customerId) {
        try {
            // Compared through intValue because the column may come back as any Number subtype. A
            // null value gives false, and so does a non-number, because the failed cast is caught
            // below.
            Object dpcType = MDMDBUtil.getValueFromDB("EnrollmentSettings", "CUSTOMER_ID", customerId, "ANDROID_DPC_TYPE");
            return dpcType != null && ((Number) dpcType).intValue() == ANDROID_DPC_GOOGLE;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading the Android DPC type of customer " + customerId, e);
        }
        return false;
    }

    /**
     * Stores the customer's Android DPC type. Switching to Google's DPC starts the daily Google
     * enrollment sync of the customer.
     */
    public void updateAndroidDPCType(Long customerId, int dpcType) throws DataAccessException {
        // The customer's existing row decides between insert and update. Repeated calls therefore
        // rewrite the same row instead of adding new ones.
        Criteria criteria = new Criteria(Column.getColumn("EnrollmentSettings", "CUSTOMER_ID"), customerId, 0);
        DataObject dataObject = MDMUtil.getPersistence().get("EnrollmentSettings", criteria);
        if (dataObject.isEmpty()) {
            Row row = new Row("EnrollmentSettings");
            row.set("CUSTOMER_ID", customerId);
            row.set("ANDROID_DPC_TYPE", dpcType);
            dataObject.addRow(row);
            MDMUtil.getPersistence().add(dataObject);
        } else {
            // If several rows exist for the customer, only the first is changed.
            Row row = dataObject.getFirstRow("EnrollmentSettings");
            row.set("ANDROID_DPC_TYPE", dpcType);
            dataObject.updateRow(row);
            MDMUtil.getPersistence().update(dataObject);
        }
        logger.log(Level.INFO, "Android DPC type of customer {0} set to {1}", new Object[]{customerId, dpcType});
        // The sync starts only after the write above succeeded, since a persistence failure throws
        // before reaching here. Setting any other DPC type triggers nothing in this method.
        if (dpcType == ANDROID_DPC_GOOGLE) {
            new GoogleMgmtEnrollmentManager().initializeGoogleMgmtEnrollmentSync(customerId);
        }
    }

    /**
     * The given devices that are managed or have a wipe pending, in the given order.
     */
    public static List<Long> getListOfManagedOrWipePendingDevices(List<Long> resourceIds) throws DataAccessException {
        // The result is built in the caller's order, and the query only decides membership, so
        // input order and repeated ids are kept. Example: input [5, 3, 5] with 3 unmanaged gives
        // [5, 5].
        List<Long> devices = new ArrayList<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return devices;
        }
        // A single query covers all ids and both status values, instead of one query per device.
        Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"),
                        new Integer[]{ManagedDeviceHandler.MANAGED_STATUS_MANAGED, ManagedDeviceHandler.MANAGED_STATUS_WIPE_PENDING}, 8));
        DataObject dataObject = MDMUtil.getPersistence().get("ManagedDevice", criteria);
        // These values come back as plain Objects of the column's type, which is why containsId
        // compares them by number.
        List found = MDMDBUtil.getColumnValuesAsList(dataObject.getRows("ManagedDevice"), "RESOURCE_ID");
        for (Long resourceId : resourceIds) {
            if (containsId(found, resourceId)) {
                devices.add(resourceId);
            }
        }
        return devices;
    }

    /**
     * The given devices that are neither managed nor wipe pending.
     */
    public List<Long> getListOfUnManagedDevices(List<Long> resourceIds) throws DataAccessException {
        // The input is copied first so the caller's list is not changed, and a null list fails at
        // this copy. removeAll drops every occurrence of a managed id. Example: [5, 3, 5] with 5
        // managed leaves [3].
        List<Long> unmanaged = new ArrayList<>(resourceIds);
        unmanaged.removeAll(getListOfManagedOrWipePendingDevices(resourceIds));
        return unmanaged;
    }

    /**
     * Number of the given devices per ownership of their enrollment request (1 = corporate,
     * 2 = personal).
     */
    public Map<Integer, Integer> getCountOfPersonalAndCorporateDevices(List<Long> resourceIds) throws DataAccessException {
        // Keys are raw OWNED_BY values. An ownership value with no device is absent rather than 0,
        // so a missing key means zero.
        Map<Integer, Integer> ownedByCount = new HashMap<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return ownedByCount;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("EnrollmentRequestToDevice"));
        query.addJoin(new Join("EnrollmentRequestToDevice", "DeviceEnrollmentRequest", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID"));
        query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"));
        query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"));
        query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "OWNED_BY"));
        // Both tables' ENROLLMENT_REQUEST_ID columns are selected so each relation row can be
        // paired with its request row in the loop below.
        query.setCriteria(new Criteria(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"), resourceIds.toArray(), 8));
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        Iterator<Row> rows = dataObject.getRows("EnrollmentRequestToDevice");
        while (rows.hasNext()) {
            Row relRow = rows.next();
            // Each relation row is paired with its request by ENROLLMENT_REQUEST_ID, and the count
            // is per relation row, so a device linked to two requests counts twice. Example: rows
            // owned by 1, 1 and 2 give {1=2, 2=1}.
            Row requestRow = dataObject.getRow("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), relRow.get("ENROLLMENT_REQUEST_ID"), 0));
            // Relation rows with no matching request, or with a null OWNED_BY, are skipped and
            // counted nowhere.
            if (requestRow != null && requestRow.get("OWNED_BY") != null) {
                int ownedBy = ((Number) requestRow.get("OWNED_BY")).intValue();
                ownedByCount.merge(ownedBy, 1, Integer::sum);
            }
        }
        return ownedByCount;
    }

    /**
     * Windows devices joined to Entra ID (Azure AD): they have an Entra device id.
     */
    public Boolean checkIfWindowsAzureDeviceExist(List<Long> resourceIds) throws DataAccessException {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return Boolean.FALSE;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        query.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        // A device must be in the list, have PLATFORM_WINDOWS and have a joined MdDeviceInfo row
        // matching the ENTRA_DEVICE_ID criterion. One such device is enough for true.
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), MDMUtil.PLATFORM_WINDOWS, 0))
                .and(new Criteria(Column.getColumn("MdDeviceInfo", "ENTRA_DEVICE_ID"), null, 1)));
        return !MDMUtil.getPersistence().get(query).isEmpty();
    }

    public Boolean checkIfAndroidDeviceExist(List<Long> resourceIds) throws DataAccessException {
        // Unlike the sibling checks, this one has no shortcut for an empty list. The list goes to
        // the platform filter as given.
        return !ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resourceIds, MDMUtil.PLATFORM_ANDROID).isEmpty();
    }

    /**
     * Devices managed through Google's Android Device Policy agent.
     */
    public Boolean checkIfGoogleAgentDeviceExists(List<Long> resourceIds) throws DataAccessException {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return Boolean.FALSE;
        }
        // True as soon as any listed device has AGENT_TYPE 9 in ManagedDevice. No columns are
        // read, only whether a row exists.
        Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("ManagedDevice", "AGENT_TYPE"), GOOGLE_AGENT_TYPE, 0));
        return !MDMUtil.getPersistence().get("ManagedDevice", criteria).isEmpty();
    }

    /**
     * Compares by long value because ids read from the database may not be Long objects, and
     * List.contains uses equals, which is false between Long and other Number types. Null entries
     * are skipped, but the id itself must not be null, since it is unboxed.
     */
    private static boolean containsId(List values, Long id) {
        for (Object value : values) {
            if (value != null && ((Number) value).longValue() == id) {
                return true;
            }
        }
        return false;
    }
}
