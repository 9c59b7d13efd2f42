package com.me.mdm.server.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;

/**
 * Push (APNs) communication details of Apple devices.
 */
public class PushNotificationHandler {

    /**
     * Stores the push details of an enrolled device from a TokenUpdate check-in.
     */
    public static void cloneIOSCommunicationDetails(Long resourceID, String udid, HashMap details) throws Exception {
        upsert("IOSCommunicationDetails", "RESOURCE_ID", resourceID, new Object[][]{
                {"UDID", udid}, {"TOPIC", details.get("Topic")}, {"DEVICE_TOKEN", details.get("DeviceToken")},
                {"PUSH_MAGIC", details.get("PushMagic")}, {"UNLOCK_TOKEN", details.get("UnlockToken")},
                {"UPDATED_TIME", System.currentTimeMillis()}});
    }

    /**
     * Keeps the push details of a device that is still enrolling, until its enrollment completes.
     */
    public static void updateiOSEnrollmentTempData(HashMap details) throws Exception {
        upsert("IOSEnrollmentTempData", "UDID", details.get("UDID"), new Object[][]{
                {"TOPIC", details.get("Topic")}, {"DEVICE_TOKEN", details.get("DeviceToken")},
                {"PUSH_MAGIC", details.get("PushMagic")}, {"UNLOCK_TOKEN", details.get("UnlockToken")},
                {"FIRST_WAKEUP_TIME", details.get("firstWakeUpTime")}});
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
