package com.me.mdm.server.enrollment.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Whether the MDM profile of an Apple enrollment request has been installed on the device.
 */
public class MDMProfileInstallationHandler {

    public static void addOrUpdateProfileInstallationStatus(Long enrollmentRequestId, boolean isInstalled) throws Exception {
        upsert("MdProfileInstallationStatus", "ENROLLMENT_REQUEST_ID", enrollmentRequestId,
                new Object[][]{{"IS_PROFILE_INSTALLED", isInstalled}, {"UPDATED_TIME", System.currentTimeMillis()}});
    }

    private static void upsert(String table, String keyColumn, Object keyValue, Object[][] values) throws Exception {
        DataObject dataObject = DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), keyValue, 0));
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row(table) : dataObject.getFirstRow(table);
        row.set(keyColumn, keyValue);
        for (Object[] value : values) {
            row.set((String) value[0], value[1]);
        }
        if (isNew) {
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } else {
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }
}
