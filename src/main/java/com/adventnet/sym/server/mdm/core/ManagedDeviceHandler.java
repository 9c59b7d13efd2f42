/*
 * Reads the ManagedDevice table, joined where needed with Resource, MdDeviceInfo and the
 * enrollment request tables. It translates between resource ids and UDIDs, reads a device's
 * status, and selects devices by platform, managed status, ownership and work-profile mode.
 * getResourceIDFromUDID and isProfileOwner log exceptions and return null or false, while the
 * other queries throw DataAccessException. Methods that take an id or UDID list return an empty
 * result without querying when the list is null or empty. One shared instance also holds the
 * listener registry, which addManagedDeviceListener fills and invokeDeviceListeners walks when a
 * device event is raised.
 */
package com.adventnet.sym.server.mdm.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.role.RBDAUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Managed devices (ManagedDevice: RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE, AGENT_TYPE),
 * and the registry of ManagedDeviceListeners that are told of device events.
 */
public class ManagedDeviceHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /** ManagedDevice.MANAGED_STATUS values. */
    public static final int MANAGED_STATUS_ENROLLMENT_PENDING = 1;
    /**
     * Of these status values, only MANAGED is used in this class, as the filter of the resource-id
     * query and the Android device count.
     */
    public static final int MANAGED_STATUS_MANAGED = 2;
    public static final int MANAGED_STATUS_UNMANAGED = 4;
    public static final int MANAGED_STATUS_WIPE_PENDING = 11;

    /** DeviceEnrollmentRequest.OWNED_BY values. */
    public static final int OWNED_BY_CORPORATE = 1;
    /**
     * getBYODDevicesList passes OWNED_BY_PERSONAL and getWPCODevicesList passes OWNED_BY_CORPORATE
     * to getProfileOwnerDevices.
     */
    public static final int OWNED_BY_PERSONAL = 2;

    /** Operation codes of invokeDeviceListeners. */
    public static final int DEVICE_REGISTERED = 1;

    /**
     * Created on the first getInstance call; the synchronized getter makes concurrent first calls
     * share one instance.
     */
    private static ManagedDeviceHandler handler = null;

    /**
     * CopyOnWriteArrayList lets invokeDeviceListeners iterate over a snapshot while listeners are
     * added or removed on other threads, without ConcurrentModificationException. Each write
     * copies the array, which suits a registry that rarely changes.
     */
    private final List<ManagedDeviceListener> deviceListeners = new CopyOnWriteArrayList<>();

    public static synchronized ManagedDeviceHandler getInstance() {
        if (handler == null) {
            handler = new ManagedDeviceHandler();
        }
        return handler;
    }

    public void addManagedDeviceListener(ManagedDeviceListener listener) {
        // contains compares with the listener's equals, so registering the same listener a second
        // time is ignored and it is still called only once per event.
        if (!deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
            logger.log(Level.INFO, "Managed device listener added: {0}", listener.getClass().getName());
        }
    }

    public void removeManagedDeviceListener(ManagedDeviceListener listener) {
        // Removing a listener that was never added leaves the registry unchanged.
        deviceListeners.remove(listener);
    }

    public List<ManagedDeviceListener> getManagedDeviceListeners() {
        // Returns a copy, so a caller changing the list does not alter the registry.
        return new ArrayList<>(deviceListeners);
    }

    /**
     * Calls every registered listener, in registration order, for the operation. A failing
     * listener is logged and the others still run.
     */
    public void invokeDeviceListeners(DeviceEvent deviceEvent, int operation) {
        logger.log(Level.INFO, "Invoking managed device listeners for operation {0}: {1}", new Object[]{operation, deviceEvent});
        // The loop walks the snapshot taken when it starts, so listeners added during the call are
        // not invoked for this event.
        for (ManagedDeviceListener listener : deviceListeners) {
            try {
                switch (operation) {
                    case DEVICE_REGISTERED:
                        listener.deviceRegistered(deviceEvent);
                        break;
                    default:
                        logger.log(Level.WARNING, "Unknown managed device operation {0}", operation);
                        // An unknown operation returns from the whole method at the first
                        // listener, so no listener runs and the warning is logged only once.
                        return;
                }
            } catch (Exception e) {
                // Catching per listener keeps one failure from stopping the rest, and the
                // exception is not passed on to the caller.
                logger.log(Level.SEVERE, "Exception in managed device listener " + listener.getClass().getName(), e);
            }
        }
    }

    /**
     * The managed device enrolled through the enrollment request (EnrollmentRequestToDevice).
     */
    public long getResourceIdFromErid(Long enrollmentRequestId) throws DataAccessException {
        Row row = MDMDBUtil.getFirstRow("EnrollmentRequestToDevice", new Object[][]{{"ENROLLMENT_REQUEST_ID", enrollmentRequestId}});
        // A missing row and a null MANAGED_DEVICE_ID both become a DataAccessException, because
        // the primitive long return type cannot carry null.
        if (row == null || row.get("MANAGED_DEVICE_ID") == null) {
            throw new DataAccessException("No managed device for enrollment request " + enrollmentRequestId);
        }
        // Going through Number accepts whichever numeric type the row holds.
        return ((Number) row.get("MANAGED_DEVICE_ID")).longValue();
    }

    /**
     * The given devices that have the platform type.
     */
    public static Set<Long> filterDevicesBasedOnGivenPlatform(List resourceIds, int platformType) throws DataAccessException {
        Set<Long> devices = new HashSet<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return devices;
        }
        // Combines a criterion on the given resource ids with the exact platform type; ids that
        // have no ManagedDevice row are simply absent from the result.
        Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, 0));
        DataObject dataObject = MDMUtil.getPersistence().get("ManagedDevice", criteria);
        // Collected into a Set, so duplicate ids in the input collapse and the input order is not
        // kept.
        devices.addAll(MDMDBUtil.getColumnValuesAsSet(dataObject.getRows("ManagedDevice"), "RESOURCE_ID"));
        return devices;
    }

    /**
     * Null when no managed device has the UDID.
     */
    public Long getResourceIDFromUDID(String udid) {
        try {
            Object resourceId = MDMDBUtil.getValueFromDB("ManagedDevice", "UDID", udid, "RESOURCE_ID");
            // Null for an unknown UDID; otherwise the stored number is widened to a Long.
            return resourceId == null ? null : ((Number) resourceId).longValue();
        } catch (Exception e) {
            // The exception is logged, and the method falls through to null, the same answer as an
            // unknown UDID.
            logger.log(Level.SEVERE, "Exception while getting resource id for udid " + udid, e);
        }
        return null;
    }

    /**
     * MANAGED_STATUS of the device with the UDID, or -1 when there is none.
     */
    public int getManagedDeviceStatus(String udid) throws DataAccessException {
        Object status = MDMDBUtil.getValueFromDB("ManagedDevice", "UDID", udid, "MANAGED_STATUS");
        // -1 means no device has the UDID, as it lies outside every status value above.
        return status == null ? -1 : ((Number) status).intValue();
    }

    /**
     * Managed devices (joined with Resource for the criteria) that the login may see.
     */
    public List<Long> getManagedDeviceResourceIDs(Criteria criteria, Long loginId) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        // The inner join drops managed devices that have no Resource row and lets the caller's
        // criteria refer to Resource columns.
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        // The managed-status filter always applies, and MDMDBUtil.andCriteria combines it with the
        // caller's criteria.
        query.setCriteria(MDMDBUtil.andCriteria(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), MANAGED_STATUS_MANAGED, 0), criteria));
        // RBDAUtil returns the query narrowed for the login, and that returned query replaces the
        // local one before it runs.
        query = RBDAUtil.getRBDAQuery(query, loginId);
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        // Unlike the set-based lookups, this keeps the rows as read, and toLongList passes null
        // values through.
        return toLongList(MDMDBUtil.getColumnValuesAsList(dataObject.getRows("ManagedDevice"), "RESOURCE_ID"));
    }

    public int getAndroidManagedDeviceCount(Long customerId) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        // The join with Resource is needed because CUSTOMER_ID is a Resource column; all three
        // conditions must hold for a device to count.
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), MANAGED_STATUS_MANAGED, 0)
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), MDMUtil.PLATFORM_ANDROID, 0))
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0)));
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        // Counting through a Set makes a device that appears in several rows count once.
        return MDMDBUtil.getColumnValuesAsSet(dataObject.getRows("ManagedDevice"), "RESOURCE_ID").size();
    }

    /**
     * True when the Android device is managed as a profile owner (work profile),
     * MdDeviceInfo.IS_PROFILEOWNER.
     */
    public boolean isProfileOwner(Long resourceId) {
        try {
            Object profileOwner = MDMDBUtil.getValueFromDB("MdDeviceInfo", "RESOURCE_ID", resourceId, "IS_PROFILEOWNER");
            // Parses the stored value's text, so only text equal to "true", in any case, yields
            // true and anything else yields false.
            return profileOwner != null && Boolean.parseBoolean(profileOwner.toString());
        } catch (Exception e) {
            // A failed lookup is logged and reads as not a profile owner.
            logger.log(Level.SEVERE, "Exception while checking profile owner of " + resourceId, e);
        }
        return false;
    }

    public List<String> getUDIDListForResourceIDList(List<Long> resourceIds) throws DataAccessException {
        List<String> udids = new ArrayList<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return udids;
        }
        // The UDIDs follow the row order of the result, not the order of resourceIds, and ids with
        // no row add nothing.
        DataObject dataObject = MDMUtil.getPersistence().get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8));
        Iterator<Row> rows = dataObject.getRows("ManagedDevice");
        while (rows.hasNext()) {
            udids.add((String) rows.next().get("UDID"));
        }
        return udids;
    }

    public List<Long> getResourceIDListForUDIDList(List<String> udids) throws DataAccessException {
        if (udids == null || udids.isEmpty()) {
            return new ArrayList<>();
        }
        // The ids follow the result's row order; UDIDs with no row add nothing, and duplicates in
        // the input are not repeated.
        DataObject dataObject = MDMUtil.getPersistence().get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "UDID"), udids.toArray(), 8));
        return toLongList(MDMDBUtil.getColumnValuesAsList(dataObject.getRows("ManagedDevice"), "RESOURCE_ID"));
    }

    /**
     * Personally owned devices of the platform managed as profile owner (work profile).
     */
    public List<Long> getBYODDevicesList(List<Long> resourceIds, int platformType) throws DataAccessException {
        return getProfileOwnerDevices(resourceIds, platformType, OWNED_BY_PERSONAL);
    }

    /**
     * Corporate owned Android devices with a work profile (WPCO).
     */
    public List<Long> getWPCODevicesList(List<Long> resourceIds) throws DataAccessException {
        return getProfileOwnerDevices(resourceIds, MDMUtil.PLATFORM_ANDROID, OWNED_BY_CORPORATE);
    }

    private List<Long> getProfileOwnerDevices(List<Long> resourceIds, int platformType, int ownedBy) throws DataAccessException {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        // These inner joins exclude any device that lacks an MdDeviceInfo row or a link to an
        // enrollment request.
        query.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedDevice", "EnrollmentRequestToDevice", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("EnrollmentRequestToDevice", "DeviceEnrollmentRequest", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        // All four conditions must hold. For example, getWPCODevicesList([5, 7]) returns [7] only
        // when device 7 is Android, a profile owner and corporate owned, and device 5 fails at
        // least one condition.
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceIds.toArray(), 8)
                .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, 0))
                .and(new Criteria(Column.getColumn("MdDeviceInfo", "IS_PROFILEOWNER"), Boolean.TRUE, 0))
                .and(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "OWNED_BY"), ownedBy, 0)));
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        List<Long> devices = new ArrayList<>();
        // The Set drops duplicate rows, such as a device linked to two enrollment requests, before
        // the ids are copied into the list.
        for (Object resourceId : MDMDBUtil.getColumnValuesAsSet(dataObject.getRows("ManagedDevice"), "RESOURCE_ID")) {
            devices.add(((Number) resourceId).longValue());
        }
        return devices;
    }

    private static List<Long> toLongList(List values) {
        List<Long> list = new ArrayList<>();
        for (Object value : values) {
            // Nulls are kept as null entries, so the output has as many entries as the input.
            list.add(value == null ? null : ((Number) value).longValue());
        }
        return list;
    }
}
