package com.adventnet.sym.server.mdm.inv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Admin-set details of a device, such as its name.
 */
public class MDCustomDetailsRequestHandler {

    /**
     * Stores NAME (and IS_MODIFIED) for MANAGED_DEVICE_ID.
     */
    public static void addOrUpdateCustomDeviceDetails(org.json.JSONObject details) throws Exception {
        String table = "MdCustomDeviceDetails";
        Long resourceId = details.getLong("MANAGED_DEVICE_ID");
        DataObject dataObject = DataAccess.get(table, new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceId, 0));
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row(table) : dataObject.getFirstRow(table);
        row.set("RESOURCE_ID", resourceId);
        row.set("NAME", details.optString("NAME", null));
        row.set("IS_MODIFIED", details.optBoolean("IS_MODIFIED"));
        row.set("UPDATED_TIME", System.currentTimeMillis());
        if (isNew) {
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }
}
