/*
 * Loads one managed device's platform, agent type, UDID, customer and OS version with a single
 * joined query run from the constructor, and exposes them as public fields. The fields keep their
 * defaults when the device has no ManagedDevice row or the query fails: -1 for platform and agent
 * type, and null for the rest. Callers must check for those values, because the constructor never
 * throws.
 */
package com.adventnet.sym.server.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The basic details of one managed device, loaded on construction: platform, OS version,
 * customer, agent type and UDID.
 */
public class DeviceDetails {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * Set before the query runs, so it holds the requested id even when loading fails.
     */
    public Long resourceId;
    public int platform = -1;
    public String osVersion;
    public Long customerId;
    /** Agent managing the device (ManagedDevice.AGENT_TYPE); 9 is the Google (AMAPI) agent. */
    public int agentType = -1;
    public String udid;

    public DeviceDetails(Long resourceId) {
        this.resourceId = resourceId;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDevice"));
            selectQuery.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // This is a left join, so a device with no MdDeviceInfo row is still found, and
            // osVersion then stays null.
            selectQuery.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDevice", "AGENT_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDevice", "UDID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "OS_VERSION"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get(selectQuery);
            // An unknown resource id logs a warning and returns with every loaded field still at
            // its default.
            if (dataObject.isEmpty()) {
                logger.log(Level.WARNING, "No managed device found for resource {0}", resourceId);
                return;
            }
            Row deviceRow = dataObject.getFirstRow("ManagedDevice");
            Integer platformType = (Integer) deviceRow.get("PLATFORM_TYPE");
            Integer agent = (Integer) deviceRow.get("AGENT_TYPE");
            // A null column maps to -1, the same value the field holds when nothing was loaded.
            platform = platformType != null ? platformType : -1;
            agentType = agent != null ? agent : -1;
            udid = (String) deviceRow.get("UDID");
            customerId = (Long) dataObject.getFirstRow("Resource").get("CUSTOMER_ID");
            // Uses getRow rather than getFirstRow because the left join may leave no MdDeviceInfo
            // row.
            Row deviceInfoRow = dataObject.getRow("MdDeviceInfo");
            osVersion = deviceInfoRow != null ? (String) deviceInfoRow.get("OS_VERSION") : null;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while loading device details of " + resourceId, ex);
        }
    }
}
