/*
 * Both entry points read the same Properties keys (resourceList, profileId, collectionId,
 * appGroupId, loggedOnUser), and each call stamps every row it writes with one shared timestamp.
 * The group path batches new RecentProfileForGroup rows into one DataObject that is added after
 * the loop, and updates existing rows on the spot. It then expands the groups to their devices and
 * re-enters the device path with a cloned Properties. The device path writes per device and
 * collects silent-install devices by platform, so each platform gets one notification call.
 * updateCatalog serves both paths, but only when the collection belongs to an app and an app group
 * is given.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Associates a profile collection (for apps, the app version's collection) to groups or devices.
 * Group association records the group's recent profile and its catalog entry, then extends the
 * collection to the member devices (unless associateToDevice is false). Device association records
 * the device's recent profile, the collection status and the catalog entry; a silent install also
 * queues the install command and, when isNotify is set, wakes the devices up.
 */
public class ProfileAssociateHandler {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    /**
     * Values written to CollnToResources.STATUS: IN_PROGRESS when a silent install is queued,
     * YET_TO_APPLY otherwise.
     */
    private static final int COLLN_STATUS_IN_PROGRESS = 3;
    private static final int COLLN_STATUS_YET_TO_APPLY = 12;

    public static void associateCollectionForGroup(Properties properties) throws Exception {
        List<Long> groupList = (List<Long>) properties.get("resourceList");
        Long profileId = (Long) properties.get("profileId");
        Long collectionId = (Long) properties.get("collectionId");
        Long appGroupId = (Long) properties.get("appGroupId");
        Long userId = (Long) properties.get("loggedOnUser");
        // A missing or empty list returns before any database read or write.
        if (groupList == null || groupList.isEmpty()) {
            return;
        }
        // Null when the collection is not an app's, which skips every catalog update below.
        Long appId = getAppIdForCollection(collectionId);
        // One timestamp for the whole call, so all groups and devices in it share the same
        // ASSOCIATED_TIME.
        Long now = MDMUtil.getCurrentTimeInMillis();
        // Collects only new rows, which are added in one call after the loop; existing rows are
        // updated immediately for each group.
        DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
        for (Long groupId : groupList) {
            Criteria criteria = new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), profileId, QueryConstants.EQUAL));
            // Matched on GROUP_ID and PROFILE_ID, so a group keeps one row per profile, and
            // re-associating overwrites its collection, user and time.
            DataObject existing = MDMUtil.getPersistence().get("RecentProfileForGroup", criteria);
            Row row = existing.isEmpty() ? null : existing.getFirstRow("RecentProfileForGroup");
            if (row == null) {
                row = new Row("RecentProfileForGroup");
                row.set("GROUP_ID", groupId);
                row.set("PROFILE_ID", profileId);
            }
            row.set("COLLECTION_ID", collectionId);
            // Re-association clears the deletion mark, so a previously removed profile becomes
            // current again.
            row.set("MARKED_FOR_DELETE", false);
            row.set("ASSOCIATED_BY", userId);
            row.set("ASSOCIATED_TIME", now);
            if (existing.isEmpty()) {
                dataObject.addRow(row);
            } else {
                existing.updateRow(row);
                MDMUtil.getPersistence().update(existing);
            }
            if (appGroupId != null && appId != null) {
                updateCatalog("MdAppCatalogToGroup", groupId, appGroupId, appId, now);
            }
        }
        // Skips the add when every group already had a row.
        if (!dataObject.isEmpty()) {
            MDMUtil.getPersistence().add(dataObject);
        }
        logger.log(Level.INFO, "Collection {0} of profile {1} associated to groups {2} by user {3}", new Object[]{collectionId, profileId, groupList, userId});

        Object associateToDevice = properties.get("associateToDevice");
        // Only an explicit Boolean false stops the spread to devices; a missing key means devices
        // are associated too.
        if (associateToDevice != null && !((Boolean) associateToDevice)) {
            return;
        }
        // Passes a copy, so the caller's group list is not the one handed over.
        List<Long> deviceList = MDMGroupHandler.getInstance().getDeviceListFromResourceList(new ArrayList<>(groupList));
        if (!deviceList.isEmpty()) {
            // The clone keeps every other key (profileId, collectionId, isSilentInstall, isNotify
            // and so on) and replaces only resourceList, leaving the caller's Properties
            // unchanged.
            Properties deviceProperties = (Properties) properties.clone();
            deviceProperties.put("resourceList", deviceList);
            associateCollectionForResource(deviceProperties);
        }
    }

    public static void associateCollectionForResource(Properties properties) throws Exception {
        List<Long> resourceList = (List<Long>) properties.get("resourceList");
        Long profileId = (Long) properties.get("profileId");
        Long collectionId = (Long) properties.get("collectionId");
        Long appGroupId = (Long) properties.get("appGroupId");
        Long userId = (Long) properties.get("loggedOnUser");
        // Only Boolean.TRUE enables a silent install; a missing key or the string "true" leaves it
        // off.
        boolean isSilentInstall = Boolean.TRUE.equals(properties.get("isSilentInstall"));
        // Defaults to notifying; only Boolean.FALSE turns it off, and an absent key means true.
        boolean isNotify = !Boolean.FALSE.equals(properties.get("isNotify"));
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        Long appId = getAppIdForCollection(collectionId);
        Long now = MDMUtil.getCurrentTimeInMillis();
        // Platform type to device ids, filled only for silent installs, so one notification call
        // goes out per platform.
        Map<Integer, List> platformToResources = new HashMap<>();
        for (Long resourceId : resourceList) {
            // Keyed on resource and profile, as in the group path, so each device keeps one row
            // per profile.
            MDMDBUtil.addOrUpdateRow("RecentProfileForResource", new Object[][]{{"RESOURCE_ID", resourceId}, {"PROFILE_ID", profileId}},
                    new Object[][]{{"COLLECTION_ID", collectionId}, {"MARKED_FOR_DELETE", false}, {"ASSOCIATED_BY", userId}, {"ASSOCIATED_TIME", now}});

            // For example, a silent install stores 3 and a manual one stores 12.
            int status = isSilentInstall ? COLLN_STATUS_IN_PROGRESS : COLLN_STATUS_YET_TO_APPLY;
            MDMDBUtil.addOrUpdateRow("CollnToResources", new Object[][]{{"RESOURCE_ID", resourceId}, {"COLLECTION_ID", collectionId}},
                    new Object[][]{{"STATUS", status}, {"APPLIED_TIME", now}});

            if (appGroupId != null && appId != null) {
                updateCatalog("MdAppCatalogToResource", resourceId, appGroupId, appId, now);
            }
            if (isSilentInstall) {
                // For collection 5 this queues "InstallApplication;Collection=5", whose command
                // type is InstallApplication; a command already pending for the device is
                // refreshed rather than queued again.
                DeviceCommandRepository.getInstance().assignCommandToDevice("InstallApplication;Collection=" + collectionId, resourceId);
                Integer platform = MDMUtil.getInstance().getPlatformType(resourceId);
                List platformList = platformToResources.get(platform);
                if (platformList == null) {
                    platformList = new ArrayList();
                    platformToResources.put(platform, platformList);
                }
                platformList.add(resourceId);
            }
        }
        // Without any silent install the map is empty, so nothing is sent even when isNotify is
        // true.
        if (isNotify) {
            for (Map.Entry<Integer, List> entry : platformToResources.entrySet()) {
                NotificationHandler.getInstance().SendNotification(entry.getValue(), entry.getKey());
            }
        }
        logger.log(Level.INFO, "Collection {0} of profile {1} associated to devices {2} by user {3}, silent install: {4}", new Object[]{collectionId, profileId, resourceList, userId, isSilentInstall});
    }

    /**
     * APP_ID of the first MdAppToCollection row for the collection, or null when there is none.
     */
    private static Long getAppIdForCollection(Long collectionId) throws Exception {
        DataObject dataObject = MDMUtil.getPersistence().get("MdAppToCollection", new Criteria(Column.getColumn("MdAppToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        if (dataObject.isEmpty()) {
            return null;
        }
        return (Long) dataObject.getFirstRow("MdAppToCollection").get("APP_ID");
    }

    /**
     * Points the catalog entry of the resource (device or group) for the app group at the app
     * version being distributed; a new entry starts as not installed.
     */
    private static void updateCatalog(String catalogTable, Long resourceId, Long appGroupId, Long appId, Long now) throws Exception {
        // One entry for each pair of resource and app group.
        Criteria criteria = new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL));
        DataObject catalogDO = MDMUtil.getPersistence().get(catalogTable, criteria);
        if (catalogDO.isEmpty()) {
            Row row = new Row(catalogTable);
            row.set("RESOURCE_ID", resourceId);
            row.set("APP_GROUP_ID", appGroupId);
            row.set("PUBLISHED_APP_ID", appId);
            // A new entry starts with both the published and the approved app set to this version;
            // later calls change only the published one.
            row.set("APPROVED_APP_ID", appId);
            // STATUS and UPDATED_AT are set only in the device table, never in
            // MdAppCatalogToGroup.
            if (catalogTable.equals("MdAppCatalogToResource")) {
                row.set("STATUS", 0);
                row.set("UPDATED_AT", now);
            }
            catalogDO.addRow(row);
            MDMUtil.getPersistence().add(catalogDO);
        } else {
            Row row = catalogDO.getFirstRow(catalogTable);
            // APPROVED_APP_ID is left unchanged, so it can differ from the newly published
            // version.
            row.set("PUBLISHED_APP_ID", appId);
            if (catalogTable.equals("MdAppCatalogToResource")) {
                row.set("UPDATED_AT", now);
            }
            catalogDO.updateRow(row);
            MDMUtil.getPersistence().update(catalogDO);
        }
    }
}
