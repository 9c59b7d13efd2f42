/*
 * Stores and reads back each device's remote wipe options. addOrUpdateDeviceWipeOptions copies the
 * recognised option keys from a JSON request into the device's row through
 * MDMDBUtil.addOrUpdateRow. getWipeOptionDataMap loads those rows for a batch of devices, joins
 * them to ManagedDevice and returns the options keyed by UDID. Both methods use
 * WIPE_OPTION_COLUMNS, so a column listed there is both written and read back.
 */
package com.adventnet.sym.server.mdm.security;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The options chosen for a device's next remote wipe, kept in MdDeviceWipeOptions (RESOURCE_ID,
 * WIPE_SD_CARD, WIPE_LOCK_PIN, WIPE_BUT_RETAIN_ESIM, WIPE_BUT_RETAIN_MDM, PRESERVE_FRP).
 */
public class RemoteWipeHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    /**
     * RESOURCE_ID is not listed because it is the row key rather than an option.
     */
    private static final String[] WIPE_OPTION_COLUMNS = {"WIPE_SD_CARD", "WIPE_LOCK_PIN", "WIPE_BUT_RETAIN_ESIM", "WIPE_BUT_RETAIN_MDM", "PRESERVE_FRP"};

    /**
     * Writes the options present in the JSON (keys as the column names, plus RESOURCE_ID) to the
     * device's row, adding the row when there is none. False when nothing could be stored.
     */
    public boolean addOrUpdateDeviceWipeOptions(JSONObject wipeOptionData) {
        try {
            // getLong throws when RESOURCE_ID is missing or not numeric; the catch below turns
            // that into false with nothing stored.
            Long resourceId = wipeOptionData.getLong("RESOURCE_ID");
            List<Object[]> columnValues = new ArrayList<>();
            for (String column : WIPE_OPTION_COLUMNS) {
                // Only keys present in the request are set, so on an existing row the other option
                // columns keep their stored values; with no option keys, a new row holds only
                // RESOURCE_ID.
                if (wipeOptionData.has(column)) {
                    columnValues.add(new Object[]{column, wipeOptionData.get(column)});
                }
            }
            // Yields the {{column, value}, ...} pairs that addOrUpdateRow expects; that method
            // sets the key column on the row as well.
            MDMDBUtil.addOrUpdateRow("MdDeviceWipeOptions", "RESOURCE_ID", resourceId, columnValues.toArray(new Object[0][]));
            logger.log(Level.INFO, "Wipe options saved for resource {0}", resourceId);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while saving wipe options", e);
        }
        return false;
    }

    /**
     * The stored wipe options of the devices, keyed by the device's UDID; devices without options
     * are left out.
     */
    public Map<String, JSONObject> getWipeOptionDataMap(List<Long> resourceIds) throws DataAccessException {
        Map<String, JSONObject> wipeOptions = new HashMap<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return wipeOptions;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdDeviceWipeOptions"));
        // The inner join drops option rows whose device has no ManagedDevice row.
        query.addJoin(new Join("MdDeviceWipeOptions", "ManagedDevice", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MdDeviceWipeOptions", "*"));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "UDID"));
        // The criteria takes the whole id array, so one query serves the batch.
        query.setCriteria(new Criteria(Column.getColumn("MdDeviceWipeOptions", "RESOURCE_ID"), resourceIds.toArray(), 8));
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        Iterator<Row> rows = dataObject.getRows("MdDeviceWipeOptions");
        while (rows.hasNext()) {
            Row row = rows.next();
            // Finds the device within the fetched DataObject, not the database, to read its UDID.
            Row deviceRow = dataObject.getRow("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), row.get("RESOURCE_ID"), 0));
            // A device without a UDID is skipped because the UDID is the map key.
            if (deviceRow == null || deviceRow.get("UDID") == null) {
                continue;
            }
            JSONObject options = new JSONObject();
            // Each value carries RESOURCE_ID as well; null option columns are left out instead of
            // being stored as JSON nulls.
            options.put("RESOURCE_ID", row.get("RESOURCE_ID"));
            for (String column : WIPE_OPTION_COLUMNS) {
                if (row.get(column) != null) {
                    options.put(column, row.get(column));
                }
            }
            // If two rows had the same UDID, the later one would replace the earlier.
            wipeOptions.put((String) deviceRow.get("UDID"), options);
        }
        return wipeOptions;
    }
}
