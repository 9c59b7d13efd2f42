package com.adventnet.sym.server.mdm.inv;

import com.adventnet.sym.server.mdm.util.MDMDBUtil;

/**
 * Admin-set details of a device, such as its name.
 */
public class MDCustomDetailsRequestHandler {

    /**
     * Stores NAME (and IS_MODIFIED) for MANAGED_DEVICE_ID.
     */
    public static void addOrUpdateCustomDeviceDetails(org.json.JSONObject details) throws Exception {
        Long resourceId = details.getLong("MANAGED_DEVICE_ID");
        MDMDBUtil.addOrUpdateRow("MdCustomDeviceDetails", "RESOURCE_ID", resourceId, new Object[][]{
                {"NAME", details.optString("NAME", null)}, {"IS_MODIFIED", details.optBoolean("IS_MODIFIED")},
                {"UPDATED_TIME", System.currentTimeMillis()}});
    }
}
