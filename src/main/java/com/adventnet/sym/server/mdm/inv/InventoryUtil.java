package com.adventnet.sym.server.mdm.inv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.CommandConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Inventory helpers for Apple devices.
 */
public class InventoryUtil {

    private static final Logger logger = Logger.getLogger("MDMInventoryLogger");

    private static InventoryUtil inventoryUtil = null;

    public static synchronized InventoryUtil getInstance() {
        if (inventoryUtil == null) {
            inventoryUtil = new InventoryUtil();
        }
        return inventoryUtil;
    }

    /**
     * The inventory scan commands for an Apple device of the model type (1 iPhone, 2 iPad, 3 Mac,
     * 4 iPod, 5 Apple TV), as a new list the caller may change. The installed apps and the
     * location are asked for only when the privacy settings allow fetching them; provisioning
     * profiles and location only exist on iOS and iPadOS; a multi-user device (shared iPad, Mac)
     * is also asked for its users.
     */
    public List getIosInvScanCommandList(int modelType, boolean isMultiUser, JSONObject privacySettings, String udid) {
        boolean isMac = modelType == MDMUtil.MODEL_TYPE_MAC;
        boolean isAppleTV = modelType == MDMUtil.MODEL_TYPE_APPLE_TV;
        List<String> commands = new ArrayList<>();
        commands.add(CommandConstants.DEVICE_INFORMATION);
        commands.add(CommandConstants.SECURITY_INFO);
        if (privacySettings == null || privacySettings.optInt("fetch_installed_app", 0) != 2) {
            commands.add(CommandConstants.INSTALLED_APPLICATION_LIST);
        }
        commands.add(CommandConstants.MANAGED_APPLICATION_LIST);
        commands.add(CommandConstants.CERTIFICATE_LIST);
        commands.add(CommandConstants.PROFILE_LIST);
        commands.add(CommandConstants.RESTRICTIONS);
        if (!isMac && !isAppleTV) {
            commands.add(CommandConstants.PROVISIONING_PROFILE_LIST);
            if (privacySettings == null || privacySettings.optInt("fetch_location", 0) != 2) {
                commands.add("GetLocation");
            }
        }
        commands.add("AvailableOSUpdates");
        if (isMultiUser) {
            commands.add("UserList");
        }
        logger.log(Level.INFO, "Inventory scan commands for udid {0} (model type {1}): {2}", new Object[]{udid, modelType, commands});
        return commands;
    }

    /**
     * True when any of the devices reports an eSIM (an EID in MdDeviceInfo).
     */
    public boolean isEsimAvailableInDevices(List<Long> resourceIds) throws DataAccessException {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return false;
        }
        DataObject dataObject = MDMUtil.getPersistence().get("MdDeviceInfo", new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceIds.toArray(), 8));
        Iterator<Row> rows = dataObject.getRows("MdDeviceInfo");
        while (rows.hasNext()) {
            Object eid = rows.next().get("EID");
            if (eid != null && !eid.toString().trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
