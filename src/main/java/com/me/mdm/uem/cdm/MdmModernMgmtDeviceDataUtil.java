/*
 * Loads device records for a list of resource ids with one select query. The query inner-joins
 * ManagedDevice to Resource and left-joins MdDeviceInfo and AgentContact. It then walks the
 * ManagedDevice rows in the returned DataObject and, for each one, finds the row with the same
 * RESOURCE_ID in each joined table to fill an MdmModernMgmtDevice. Fields from a joined table stay
 * null when that table has no row for the device. Results go into an insertion-ordered set, and
 * because device equality is by resource id, an id appears at most once.
 */
package com.me.mdm.uem.cdm;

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
import com.me.mdm.uem.model.MdmModernMgmtDevice;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the core data of managed devices (identity, platform, OS, managed status, last contact)
 * that is synced to the endpoint management server.
 */
public class MdmModernMgmtDeviceDataUtil
{
    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtLogger");

    /**
     * Only the static method is used, so no instance is ever created.
     */
    private MdmModernMgmtDeviceDataUtil()
    {
    }

    /**
     * One entry per given resource that has a ManagedDevice row, built from ManagedDevice,
     * Resource, MdDeviceInfo and AgentContact. An empty list gives an empty set.
     */
    public static Set<MdmModernMgmtDevice> getModernMgmtDeviceDataForResources(List<Long> resources) throws DataAccessException
    {
        // LinkedHashSet keeps the order in which the ManagedDevice rows come back and drops a
        // second device with the same resource id.
        Set<MdmModernMgmtDevice> devices = new LinkedHashSet<>();
        // A null or empty list returns before any query is run, so no criteria is built over an
        // empty array.
        if (resources == null || resources.isEmpty())
        {
            return devices;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        // The inner join leaves out a device that has no Resource row; the left joins keep a
        // device even when it has no info or contact row.
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ManagedDevice", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        // Each joined table's RESOURCE_ID is selected so that its rows carry the key the
        // per-device lookups below match on.
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "UDID"));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "MANAGED_STATUS"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("MdDeviceInfo", "SERIAL_NUMBER"));
        query.addSelectColumn(Column.getColumn("MdDeviceInfo", "OS_VERSION"));
        query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
        // Ids that have no ManagedDevice row simply produce no entry.
        query.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resources.toArray(), 8));

        DataObject deviceDO = MDMUtil.getPersistence().get(query);
        Iterator<Row> managedDeviceRows = deviceDO.getRows("ManagedDevice");
        while (managedDeviceRows.hasNext())
        {
            Row managedDeviceRow = managedDeviceRows.next();
            Long resourceId = (Long) managedDeviceRow.get("RESOURCE_ID");
            MdmModernMgmtDevice device = new MdmModernMgmtDevice();
            device.setResourceId(resourceId);
            device.setUdid((String) managedDeviceRow.get("UDID"));
            device.setPlatformType((Integer) managedDeviceRow.get("PLATFORM_TYPE"));
            device.setManagedStatus((Integer) managedDeviceRow.get("MANAGED_STATUS"));

            // Looks up the Resource row inside the fetched DataObject, not in the database, so no
            // extra query is made per device.
            Row resourceRow = deviceDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, 0));
            if (resourceRow != null)
            {
                device.setCustomerId((Long) resourceRow.get("CUSTOMER_ID"));
                device.setDeviceName((String) resourceRow.get("NAME"));
            }
            Row deviceInfoRow = deviceDO.getRow("MdDeviceInfo", new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceId, 0));
            if (deviceInfoRow != null)
            {
                device.setSerialNumber((String) deviceInfoRow.get("SERIAL_NUMBER"));
                device.setOsVersion((String) deviceInfoRow.get("OS_VERSION"));
            }
            // With no AgentContact row, the last contact time stays null.
            Row agentContactRow = deviceDO.getRow("AgentContact", new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceId, 0));
            if (agentContactRow != null)
            {
                device.setLastContactTime((Long) agentContactRow.get("LAST_CONTACT_TIME"));
            }
            devices.add(device);
        }
        // For example, "3 of 5" means two of the requested ids gave no device; a duplicated id in
        // the input also counts toward the second number.
        LOGGER.log(Level.INFO, "Modern mgmt device data fetched for {0} of {1} resources", new Object[]{devices.size(), resources.size()});
        return devices;
    }
}
