package com.me.mdm.server.enrollment.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The access rights an Apple device granted the MDM server in its enrollment profile (the MDM
 * payload's AccessRights bit field), kept in MdDeviceAccessRights (RESOURCE_ID, ACCESS_RIGHTS).
 */
public class AppleAccessRightsHandler {

    /** Bits of the MDM payload AccessRights value. */
    public static final Map<String, Integer> ACCESS_RIGHT_BITS;

    static {
        Map<String, Integer> bits = new LinkedHashMap<>();
        bits.put("PROFILE_INSPECTION", 1);
        bits.put("PROFILE_INSTALLATION", 2);
        bits.put("DEVICE_LOCK_AND_PASSCODE_REMOVAL", 4);
        bits.put("DEVICE_ERASE", 8);
        bits.put("QUERY_DEVICE_INFORMATION", 16);
        bits.put("QUERY_NETWORK_INFORMATION", 32);
        bits.put("PROVISIONING_PROFILE_INSPECTION", 64);
        bits.put("PROVISIONING_PROFILE_INSTALLATION", 128);
        bits.put("APPLICATION_INSPECTION", 256);
        bits.put("RESTRICTION_QUERIES", 512);
        bits.put("SECURITY_QUERIES", 1024);
        bits.put("SETTINGS_MANIPULATION", 2048);
        bits.put("APP_MANAGEMENT", 4096);
        ACCESS_RIGHT_BITS = java.util.Collections.unmodifiableMap(bits);
    }

    private static AppleAccessRightsHandler handler = null;

    public static synchronized AppleAccessRightsHandler getInstance() {
        if (handler == null) {
            handler = new AppleAccessRightsHandler();
        }
        return handler;
    }

    /**
     * True when the access rights value has the named right's bit; false for null rights or an
     * unknown right name.
     */
    public static boolean isAccessRightProvided(String accessRight, Integer accessRights) {
        Integer bit = ACCESS_RIGHT_BITS.get(accessRight);
        return accessRights != null && bit != null && (accessRights & bit) == bit;
    }

    /**
     * The stored access rights of each device that has them; devices without a row are left out.
     */
    public HashMap<Long, Integer> getResourceIosAccessRightsMapForResourceIds(List<Long> resourceIds) throws DataAccessException {
        HashMap<Long, Integer> accessRightsMap = new HashMap<>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return accessRightsMap;
        }
        DataObject dataObject = MDMUtil.getPersistence().get("MdDeviceAccessRights", new Criteria(Column.getColumn("MdDeviceAccessRights", "RESOURCE_ID"), resourceIds.toArray(), 8));
        Iterator<Row> rows = dataObject.getRows("MdDeviceAccessRights");
        while (rows.hasNext()) {
            Row row = rows.next();
            if (row.get("ACCESS_RIGHTS") != null) {
                accessRightsMap.put(((Number) row.get("RESOURCE_ID")).longValue(), ((Number) row.get("ACCESS_RIGHTS")).intValue());
            }
        }
        return accessRightsMap;
    }

    /**
     * Null when no access rights are stored for the device.
     */
    public Integer getAccessRightsForResourceId(Long resourceId) throws DataAccessException {
        Object accessRights = MDMDBUtil.getValueFromDB("MdDeviceAccessRights", "RESOURCE_ID", resourceId, "ACCESS_RIGHTS");
        return accessRights == null ? null : ((Number) accessRights).intValue();
    }
}
