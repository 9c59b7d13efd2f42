package com.me.mdm.server.profiles.mac;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * FileVault personal recovery key import, matched to devices by serial number.
 */
public class MDMFilevaultPersonalRecoveryKeyImport {

    /**
     * The device's serial number from its inventory; null when unknown.
     */
    public static String getSerialNumberForResourceID(Long resourceID) throws Exception {
        DataObject dataObject = DataAccess.get("MdDeviceInfo", new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceID, 0));
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("MdDeviceInfo", "SERIAL_NUMBER");
    }
}
