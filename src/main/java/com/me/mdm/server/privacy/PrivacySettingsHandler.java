/*
 * Reads device privacy settings and sorts devices for wipe and lost mode handling. Every lookup
 * goes through getPrivacySettings, which starts with everything allowed and raises each setting to
 * the most restrictive value among the matching rows. The public methods differ only in how they
 * find the customer and the ownership: from a customer alone, from an enrollment request, or from
 * a managed device through its enrollment request. findWipePrivacyAndLostModeEnabledDevices
 * combines those settings with platform, ownership and lost mode status for each device.
 */
package com.me.mdm.server.privacy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Device privacy settings per customer and ownership: MDMPrivacySettings (PRIVACY_SETTINGS_ID,
 * DISABLE_WIPE, FETCH_INSTALLED_APP, FETCH_LOCATION) mapped by MDPrivacyToOwnedBy
 * (PRIVACY_SETTINGS_ID, OWNED_BY, CUSTOMER_ID). Each setting is 0 when allowed and 2 when
 * disabled; a customer without settings has everything allowed.
 */
public class PrivacySettingsHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    public static final int PRIVACY_ALLOWED = 0;
    public static final int PRIVACY_DISABLED = 2;

    /**
     * Columns read from MDMPrivacySettings. Each is reported under its lowercase name, for example
     * disable_wipe.
     */
    private static final String[] PRIVACY_COLUMNS = {"DISABLE_WIPE", "FETCH_INSTALLED_APP", "FETCH_LOCATION"};

    public PrivacySettingsHandler() {
    }

    /**
     * The settings of the customer and ownership as {disable_wipe, fetch_installed_app,
     * fetch_location}; ownedBy null merges the settings of every ownership, keeping the most
     * restrictive value of each.
     */
    private JSONObject getPrivacySettings(Long customerId, Integer ownedBy) throws DataAccessException {
        // Every key starts allowed, so a customer or ownership with no mapping rows still gets all
        // three keys at 0.
        JSONObject privacyJSON = new JSONObject();
        for (String column : PRIVACY_COLUMNS) {
            privacyJSON.put(column.toLowerCase(), PRIVACY_ALLOWED);
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("MDPrivacyToOwnedBy"));
        // The inner join keeps only the mappings that have a settings row.
        query.addJoin(new Join("MDPrivacyToOwnedBy", "MDMPrivacySettings", new String[]{"PRIVACY_SETTINGS_ID"}, new String[]{"PRIVACY_SETTINGS_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("MDPrivacyToOwnedBy", "PRIVACY_SETTINGS_ID"));
        query.addSelectColumn(Column.getColumn("MDPrivacyToOwnedBy", "OWNED_BY"));
        query.addSelectColumn(Column.getColumn("MDMPrivacySettings", "*"));
        Criteria criteria = new Criteria(Column.getColumn("MDPrivacyToOwnedBy", "CUSTOMER_ID"), customerId, 0);
        // Without an ownership the query matches every mapping of the customer, so several
        // settings rows can come back and are merged below.
        if (ownedBy != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("MDPrivacyToOwnedBy", "OWNED_BY"), ownedBy, 0));
        }
        query.setCriteria(criteria);
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        Iterator<Row> rows = dataObject.getRows("MDMPrivacySettings");
        while (rows.hasNext()) {
            Row row = rows.next();
            for (String column : PRIVACY_COLUMNS) {
                Object value = row.get(column);
                if (value != null) {
                    String key = column.toLowerCase();
                    // Keeps the largest value seen. If the personal settings have DISABLE_WIPE 2
                    // and the corporate ones 0, the merged disable_wipe is 2. A null value leaves
                    // the current value unchanged.
                    privacyJSON.put(key, Math.max(privacyJSON.getInt(key), ((Number) value).intValue()));
                }
            }
        }
        return privacyJSON;
    }

    /**
     * The customer's settings over all ownerships, most restrictive value of each. On failure the
     * object is empty.
     */
    public JSONObject getPrivacyDetails(Long customerId) {
        // Unlike the other getters, a failure here returns an object with no keys at all, so
        // callers cannot count on disable_wipe being present.
        try {
            return getPrivacySettings(customerId, null);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting privacy details of customer " + customerId, e);
        }
        return new JSONObject();
    }

    /**
     * The settings that apply to the device enrolling through the request: its ownership, and the
     * customer of the user it is enrolled for.
     */
    public JSONObject getPrivacySettingsJSONForEnrollmentRequest(long enrollmentRequestId) throws DataAccessException {
        // A missing request throws instead of falling back to the all-allowed default.
        Row requestRow = MDMDBUtil.getFirstRow("DeviceEnrollmentRequest", new Object[][]{{"ENROLLMENT_REQUEST_ID", enrollmentRequestId}});
        if (requestRow == null) {
            throw new DataAccessException("No enrollment request " + enrollmentRequestId);
        }
        // The customer is that of the user resource named by MANAGED_USER_ID. A null OWNED_BY
        // leaves the ownership filter off, so all of the customer's ownerships are merged.
        Object customerId = MDMDBUtil.getValueFromDB("Resource", "RESOURCE_ID", requestRow.get("MANAGED_USER_ID"), "CUSTOMER_ID");
        Integer ownedBy = requestRow.get("OWNED_BY") == null ? null : ((Number) requestRow.get("OWNED_BY")).intValue();
        return getPrivacySettings(customerId == null ? null : ((Number) customerId).longValue(), ownedBy);
    }

    /**
     * The settings that apply to the managed device: its customer and the ownership of its
     * enrollment request.
     */
    public JSONObject getPrivacySettingsJSON(Long resourceId) throws DataAccessException {
        Object customerId = MDMDBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceId, "CUSTOMER_ID");
        // A device with no enrollment request has a null ownership, so its settings merge every
        // ownership of the customer.
        return getPrivacySettings(customerId == null ? null : ((Number) customerId).longValue(), getOwnedBy(resourceId));
    }

    /**
     * Uses two lookups: the device's enrollment request through EnrollmentRequestToDevice, then
     * that request's OWNED_BY. A null at either step gives null.
     */
    private Integer getOwnedBy(Long resourceId) throws DataAccessException {
        Object erid = MDMDBUtil.getValueFromDB("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID", resourceId, "ENROLLMENT_REQUEST_ID");
        if (erid == null) {
            return null;
        }
        Object ownedBy = MDMDBUtil.getValueFromDB("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID", erid, "OWNED_BY");
        return ownedBy == null ? null : ((Number) ownedBy).intValue();
    }

    /**
     * Sorts the devices into the lists of devices that may be wiped completely: by ownership and
     * platform when the privacy settings allow wipe, and by platform when lost mode is on or being
     * turned on. Every key is present, with an empty list when nothing matches.
     */
    public HashMap<String, List<Long>> findWipePrivacyAndLostModeEnabledDevices(List<Long> resourceIds) throws DataAccessException {
        // All ten keys get empty lists up front, so callers can read any key without a null check.
        HashMap<String, List<Long>> devicesMap = new HashMap<>();
        String[] keys = {"personal_device_wipe_enabled_ios_list", "personal_device_wipe_enabled_windows_list",
                "personal_device_wipe_enabled_android_device_owner_list", "personal_device_wipe_enabled_chrome_list",
                "corporate_device_wipe_enabled_ios_list", "corporate_device_wipe_enabled_non_ios_list",
                "lost_mode_enabled_ios_list", "lost_mode_enabled_android_list", "lost_mode_enabled_windows_list", "lost_mode_enabled_chrome_list"};
        for (String key : keys) {
            devicesMap.put(key, new ArrayList<>());
        }
        LostModeDataHandler lostModeDataHandler = new LostModeDataHandler();
        for (Long resourceId : resourceIds) {
            // Each device needs several separate lookups: platform, ownership, settings and lost
            // mode status.
            int platformType = MDMUtil.getInstance().getPlatformType(resourceId);
            Integer ownedBy = getOwnedBy(resourceId);
            JSONObject privacyJSON = getPrivacySettingsJSON(resourceId);
            // Only PRIVACY_DISABLED blocks a wipe; any other value counts as allowed.
            boolean wipeEnabled = privacyJSON.getInt("disable_wipe") != PRIVACY_DISABLED;
            // A device with no known ownership goes into no wipe list, whatever its settings.
            if (wipeEnabled && ownedBy != null) {
                if (ownedBy == ManagedDeviceHandler.OWNED_BY_PERSONAL) {
                    if (platformType == MDMUtil.PLATFORM_IOS) {
                        devicesMap.get("personal_device_wipe_enabled_ios_list").add(resourceId);
                    } else if (platformType == MDMUtil.PLATFORM_WINDOWS) {
                        devicesMap.get("personal_device_wipe_enabled_windows_list").add(resourceId);
                    } else if (platformType == MDMUtil.PLATFORM_ANDROID && !ManagedDeviceHandler.getInstance().isProfileOwner(resourceId)) {
                        devicesMap.get("personal_device_wipe_enabled_android_device_owner_list").add(resourceId);
                    } else if (platformType == MDMUtil.PLATFORM_CHROME) {
                        devicesMap.get("personal_device_wipe_enabled_chrome_list").add(resourceId);
                    }
                } else if (ownedBy == ManagedDeviceHandler.OWNED_BY_CORPORATE) {
                    if (platformType == MDMUtil.PLATFORM_IOS) {
                        devicesMap.get("corporate_device_wipe_enabled_ios_list").add(resourceId);
                    } else {
                        devicesMap.get("corporate_device_wipe_enabled_non_ios_list").add(resourceId);
                    }
                }
            }
            // Lost mode is checked whether or not the device went into a wipe list, so one device
            // can appear in both kinds of list.
            int lostModeStatus = lostModeDataHandler.getLostModeStatus(resourceId);
            // 1 = lost mode on, 2 = lost mode being turned on
            if (lostModeStatus == LostModeDataHandler.LOST_MODE_ENABLED || lostModeStatus == LostModeDataHandler.LOST_MODE_ENABLE_PENDING) {
                if (platformType == MDMUtil.PLATFORM_IOS) {
                    devicesMap.get("lost_mode_enabled_ios_list").add(resourceId);
                } else if (platformType == MDMUtil.PLATFORM_ANDROID) {
                    devicesMap.get("lost_mode_enabled_android_list").add(resourceId);
                } else if (platformType == MDMUtil.PLATFORM_WINDOWS) {
                    devicesMap.get("lost_mode_enabled_windows_list").add(resourceId);
                } else if (platformType == MDMUtil.PLATFORM_CHROME) {
                    devicesMap.get("lost_mode_enabled_chrome_list").add(resourceId);
                }
            }
        }
        return devicesMap;
    }
}
