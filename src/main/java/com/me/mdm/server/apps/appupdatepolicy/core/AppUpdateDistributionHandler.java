/*
 * Pushes a pending app update to the groups and devices selected for one customer. For each app
 * group in the supplied data, it narrows the chosen groups and devices to those still due, finds
 * the app collection each was approved for, and calls ProfileAssociateHandler to associate that
 * collection. Groups are handled before devices, and devices reached through a due group are
 * dropped from the direct device list first. In each pass, targets returned by
 * getSilentInstallDeployedResources, and non-AFW targets that already have the app, are associated
 * with isSilentInstall true. The rest get isSilentInstall false, batched per user through
 * getUserToResMap; AFW apps follow separate rules gated by two feature flags.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.AppInstallationStatusHandler;
import com.adventnet.sym.server.mdm.apps.MDMAppMgmtHandler;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;
import com.me.mdm.server.deployment.policy.AppDeploymentPolicyImpl;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state: the logger is its only field, the entry point is static, and the
 * instance helpers use only their arguments and the persistence layer.
 */
public class AppUpdateDistributionHandler {

    private static final Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

    /**
     * Expects groupDO, resourceDO and appGroupDO DataObjects and an anytimeDistribution string in
     * distributionProperties, plus optional slotStartTime and slotEndTime. Any Exception raised
     * inside, including one from a missing key, is caught and logged, so none reaches the caller
     * despite the throws clause.
     */
    public static void executeAppUpdateDistribution(Properties distributionProperties, Long customerID) throws Exception {
        try {
            logger.log(Level.INFO, "Distribution Properties:{0} for customer {1}", new Object[]{distributionProperties.get("anytimeDistribution"), customerID});
            Properties properties = null;

            // An empty DataObject gives an empty list rather than null; the same holds for the
            // resource and app group lists below.
            List<Long> totalGroupList = fetchGroupList((DataObject) distributionProperties.get("groupDO"));
            logger.log(Level.INFO, "Fetched group list from distributionProperties: {0}", new Object[]{totalGroupList});
            List<Long> totalResourceList = fetchResourceList((DataObject) distributionProperties.get("resourceDO"));
            logger.log(Level.INFO, "Fetched resource list from distributionProperties: {0}", new Object[]{totalResourceList});
            DataObject appGroupDO = (DataObject) distributionProperties.get("appGroupDO");
            List<Long> totalAppGroupList = fetchAppGroupIDList(appGroupDO);

            String anytimeDistribution = (String) distributionProperties.get("anytimeDistribution");
            // Only the exact string "true" selects anytime distribution; any other value means
            // scheduled, and a missing key throws NullPointerException, which the outer catch
            // logs.
            boolean anytime = anytimeDistribution.equals("true");

            // Packages are split into AFW and non-AFW once for the whole batch; inside the loop,
            // membership in AFWApps decides the isAFW branches.
            Map splitApps = AppUpdatePolicyDBHandler.splitAFWAppsFromGivenApps(fetchPackageIDList(appGroupDO));
            List<Long> nonAFWApps = (List<Long>) splitApps.get("NON_AFW_APPS");
            List<Long> AFWApps = (List<Long>) splitApps.get("AFWApps");
            logger.log(Level.INFO, "Fetched app list from distributionProperties: {0},non Afw Apps :{1},Afw Apps :{2}", new Object[]{totalAppGroupList, nonAFWApps, AFWApps});

            // Package-to-profile lookups are made once for all app groups instead of once per
            // iteration.
            HashMap<Long,Long> packageProfileMap = AppUpdatePolicyDBHandler.getPackageProfileMap(totalAppGroupList);
            for (Long appGroupID : totalAppGroupList) {
                // Reads the package for this app group from the rows already held in appGroupDO,
                // not from the database.
                Row mdPackageRow = appGroupDO.getRow("MdPackageToAppGroup", new Criteria(new Column("MdPackageToAppGroup", "APP_GROUP_ID"), appGroupID, QueryConstants.EQUAL));
                Long packageId = (Long) mdPackageRow.get("PACKAGE_ID");
                // profileId is null when the map has no entry for the package, and is passed on as
                // null to every later call.
                Long profileId = packageProfileMap.get(packageId);

                Row mdPackageUserRow = appGroupDO.getRow("MdPackage", new Criteria(new Column("MdPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
                Row userRow = appGroupDO.getRow("AaaUser", new Criteria(new Column("AaaUser", "USER_ID"), mdPackageUserRow.get("PACKAGE_ADDED_BY"), QueryConstants.EQUAL));
                Long userID = (Long) userRow.get("USER_ID");
                String userName = (String) userRow.get("FIRST_NAME");

                // Base properties for this app group; each collection pass below clones them, so
                // keys set for one collection never reach another.
                properties = (Properties) new Properties();
                properties.put("packageId", packageId);
                properties.put("appGroupId", appGroupID);
                properties.put("customerId", customerID);

                boolean isAFW = AFWApps.contains(packageId);
                if (isAFW) {
                    // Only AFW packages carry associateToDevice; for non-AFW packages the key is
                    // absent.
                    properties.put("associateToDevice", false);
                }
                properties.put("isAppConfig", true);

                properties.put("profileId", profileId);
                // isSchedule is the inverse of anytime: true for a scheduled window, false for
                // anytime distribution.
                properties.put("isSchedule", true);
                if (anytime) {
                    properties.put("isSchedule", false);
                }
                properties.put("profileOrigin", true);

                // Slot times are copied only when both are present; a start without an end, or the
                // reverse, is ignored.
                if (distributionProperties.containsKey("slotStartTime") && distributionProperties.containsKey("slotEndTime")) {
                    properties.put("slotStartTime", distributionProperties.get("slotStartTime"));
                    properties.put("slotEndTime", distributionProperties.get("slotEndTime"));
                }

                ArrayList<Long> groupList = null;
                // Both lists come from the helpers above, which never return null, so this reduces
                // to "at least one list has entries". When both are empty, nothing is associated
                // for this app group; this block closes together with the loop.
                if ((!totalGroupList.isEmpty() && totalGroupList.size() != 0 && totalGroupList != null) || (!totalResourceList.isEmpty() && totalResourceList.size() != 0 && totalResourceList != null)){
                if (totalGroupList!=null && !totalGroupList.isEmpty() && totalGroupList.size() > 0) {
                    // Narrows the selected groups, sent as a JSON array string, to those still due
                    // for this app group; groupList stays null when no groups were selected.
                    groupList = (ArrayList<Long>) MDMAppMgmtHandler.getInstance().getYetToUpdateCG(appGroupID, JSONUtil.getInstance().convertListToJSONArray(totalGroupList).toString(), anytime);
                    logger.log(Level.INFO, "Yet To Update resource group list:{0}", groupList);
                }
                //fetch from DB
                ArrayList<Long> resourceList = new ArrayList<>();
                if (totalResourceList!=null && !totalResourceList.isEmpty() && totalResourceList.size() > 0){
                    // resourceList starts as an empty list, so later removeAll and isEmpty calls
                    // need no null guard even when no devices were selected.
                    resourceList = (ArrayList<Long>) MDMAppMgmtHandler.getInstance().getYetToUpdateDevices(appGroupID, JSONUtil.getInstance().convertListToJSONArray(totalResourceList).toString(), anytime);
                    logger.log(Level.INFO, "Yet To Update resource  list:{0}", resourceList);
                }

                AppUpdateToCGHandler appUpdateToCGHandler = new AppUpdateToCGHandler();
                AppUpdatesToDeviceHandler appUpdatesToDeviceHandler = new AppUpdatesToDeviceHandler();
                List<Long> groupResourceList = null;
                // Devices that belong to a due group leave the direct device list, so the group
                // pass reaches them and the device pass does not repeat them. Example: group 100
                // holds devices 1 and 2, so a resourceList of [1, 3] becomes [3].
                if (groupList != null && !groupList.isEmpty() && groupList.size() > 0) {

                    List<Long> fetchDeviceFromGroupList = (List<Long>) groupList.clone();
                    groupResourceList = MDMGroupHandler.getInstance().getDeviceListFromResourceList(fetchDeviceFromGroupList);
                    resourceList.removeAll(groupResourceList);
                }

                Map<Long, List<Long>> appCollnToGroups = new HashMap<>();
                if (groupList != null && !groupList.isEmpty()) {
                    // Keys are collection IDs; each value lists the due groups approved for that
                    // collection.
                    appCollnToGroups = appUpdateToCGHandler.getApprovedCollectionForResource(appGroupID, groupList);
                    logger.log(Level.INFO, "Group list after fetching approved collection {0}", new Object[]{appCollnToGroups});
                }

                Map<Long, Long> appAssCGtoUser = new HashMap<>();
                if (!appCollnToGroups.isEmpty()) {
                    // Maps each group to a user ID that getUserToResMap uses to batch groups per
                    // loggedOnUser; fetched only when some group has an approved collection.
                    appAssCGtoUser = appUpdateToCGHandler.getAppAssociatedByUserId(profileId, groupList);
                }

                //fetch collection list for device
                Map<Long, List<Long>> appCollnToDevice = new HashMap<>();
                if (resourceList != null && !resourceList.isEmpty() && resourceList.size() != 0) {
                    // For an AFW app the device pass runs only when the
                    // EnableAppUpdatePolicyForAFWCatalogApps feature param or the global per-user
                    // flag is on; otherwise appCollnToDevice stays empty and the device loop does
                    // nothing.
                    if (isAFW && !(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableAppUpdatePolicyForAFWCatalogApps") || MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("EnableAppUpdatePolicyForAFWCatalogAppsGlobally"))) {
                        logger.log(Level.INFO, "AFW catalog apps feature param not enabled to initialize device list appGrpId -> {0}", new Object[]{appGroupID});
                    } else {
                        appCollnToDevice = appUpdatesToDeviceHandler.getApprovedCollectionForResource(appGroupID, resourceList);
                        logger.log(Level.INFO, "Device list after fetching approved collection {0}", new Object[]{appCollnToDevice});
                    }
                }
                Map<Long, Long> appAssDeviceToUser = new HashMap<>();
                if (!appCollnToDevice.isEmpty()) {
                    // Device-level counterpart of the group-to-user map, used to batch devices per
                    // loggedOnUser.
                    appAssDeviceToUser = appUpdatesToDeviceHandler.getAppAssociatedByUserId(profileId, resourceList);
                }
                
                AppInstallationStatusHandler appInstallationStatusHandler = new AppInstallationStatusHandler();
                AppDeploymentPolicyImpl appDeploymentPolicy = new AppDeploymentPolicyImpl();

                //for group
                for (Long collectionId : appCollnToGroups.keySet()) {

                    logger.log(Level.INFO, "Initiating app Update for app Group Id:{0} and package ID:{1} via group", new Object[]{appGroupID, packageId});
                    // Groups of this collection returned by getSilentInstallDeployedResources get
                    // a silent association; the remainder become catalogDistributeList.
                    List<Long> resourceGroupList = appDeploymentPolicy.getSilentInstallDeployedResources((List) appCollnToGroups.get(collectionId), profileId, null);
                    List<Long> catalogDistributeList = appCollnToGroups.get(collectionId);
                    // removeAll changes the list held in appCollnToGroups itself, so from here on
                    // that entry, which the device pass reads again, and the groupList property
                    // hold only the catalog groups.
                    catalogDistributeList.removeAll(resourceGroupList);

                    // Cloned per collection so the keys set here stay out of the base properties.
                    Properties approvedAppToGroupProperties = (Properties) properties.clone();
                    approvedAppToGroupProperties.put("groupList", appCollnToGroups.get(collectionId));
                    approvedAppToGroupProperties.put("collectionId", collectionId);
                    HashMap profileToCollectionMap = new HashMap();
                    profileToCollectionMap.put(profileId, collectionId);
                    approvedAppToGroupProperties.put("isNotify", false);
                    approvedAppToGroupProperties.put("profileCollectionMap", profileToCollectionMap);
                    approvedAppToGroupProperties.put("isSilentInstall", true);
                    approvedAppToGroupProperties.put("resourceList", resourceGroupList);

                    // One association call per user: the same Properties object is reused, with
                    // loggedOnUser and resourceList overwritten before each call.
                    if ((resourceGroupList != null && !resourceGroupList.isEmpty()) && resourceGroupList.size() != 0) {
                        Map<Long, List<Long>> userToResIdMap = getUserToResMap(resourceGroupList, appAssCGtoUser);
                        logger.log(Level.INFO, "Associate collection for resource Group called from app update distribution handler userToResIdMap - {0} \n size - {1}", new Object[]{userToResIdMap, userToResIdMap.size()});
                        Long userId;
                        List<Long> resList;
                        for (Map.Entry<Long, List<Long>> map : userToResIdMap.entrySet()) {
                            userId = map.getKey();
                            resList = map.getValue();
                            approvedAppToGroupProperties.put("loggedOnUser", userId);
                            approvedAppToGroupProperties.put("resourceList", resList);
                            ProfileAssociateHandler.associateCollectionForGroup(approvedAppToGroupProperties);
                        }
                    }

                    List<Long> appAssociateResList = new ArrayList();
                    // Expands the catalog groups into their member devices; a copy of the list is
                    // passed.
                    List<Long> catalogResList = MDMGroupHandler.getInstance().getDeviceListFromResourceList(new ArrayList<>(catalogDistributeList));
                    // AFW with the feature on: devices in catalog groups that lack the app are
                    // associated one device at a time without silent install. Example: devices [1,
                    // 2, 3] with the app installed on 2 gives [1, 3].
                    if (isAFW && (MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableAppUpdatePolicyForAFWCatalogApps") || MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("EnableAppUpdatePolicyForAFWCatalogAppsGlobally"))) {
                        List catalogInstalledDevices = appInstallationStatusHandler.getAppInstalledDevices(appGroupID, catalogResList);
                        catalogResList.removeAll(catalogInstalledDevices);

                        appAssociateResList = catalogResList;
                        approvedAppToGroupProperties.put("isSilentInstall", false);
                    } else if (!isAFW) {
                        appAssociateResList = appInstallationStatusHandler.getAppInstalledDevices(appGroupID, catalogResList);
                        appAssociateResList.removeAll(MDMGroupHandler.getInstance().getDeviceListFromResourceList(resourceGroupList));
                        approvedAppToGroupProperties.put("isSilentInstall", true);
                    }
                    approvedAppToGroupProperties.put("resourceList", appAssociateResList);
                    if (appAssociateResList.isEmpty() || appAssociateResList.size() <= 0) {
                        //nothing to perform
                    } else {
                        // The targets here are devices, so the user lookup is made at device level
                        // rather than with the group map.
                        Map collnToResToUser = appUpdatesToDeviceHandler.getAppAssociatedByUserId(profileId, appAssociateResList);
                        Map<Long, List<Long>> userToDynamicResIdMap = getUserToResMap(appAssociateResList, collnToResToUser);
                        logger.log(Level.INFO, "Associate collection for already installed devices-Group called from app update distribution handler. userToDynamicResIdMap {0} \nsize {1}", new Object[]{userToDynamicResIdMap, userToDynamicResIdMap.size()});
                        Long userId;
                        List<Long> resList;
                        for (Map.Entry<Long, List<Long>> map : userToDynamicResIdMap.entrySet()) {
                            userId = map.getKey();
                            resList = map.getValue();
                            approvedAppToGroupProperties.put("loggedOnUser", userId);
                            approvedAppToGroupProperties.put("resourceList", resList);
                            ProfileAssociateHandler.associateCollectionForResource(approvedAppToGroupProperties);
                        }
                    }
                    // Final group step: the catalog groups get a non-silent group association,
                    // batched per user with the group-level map.
                    approvedAppToGroupProperties.put("isSilentInstall", false);
                    approvedAppToGroupProperties.put("resourceList",catalogDistributeList);
                    if (catalogDistributeList.isEmpty() || catalogDistributeList == null || catalogDistributeList.size() <= 0) {
                        //nothing to perform
                    } else {
                        Map<Long, List<Long>> userToResMap = getUserToResMap(catalogDistributeList, appAssCGtoUser);
                        logger.log(Level.INFO, "Associate collection for catalog distribute Group called from app update distribution handler userToResMap -> {0} \n size{1} ", new Object[]{userToResMap, userToResMap.size()});
                        Long userId;
                        List<Long> resList;
                        for (Map.Entry<Long, List<Long>> map : userToResMap.entrySet()) {
                            userId = map.getKey();
                            resList = map.getValue();
                            approvedAppToGroupProperties.put("loggedOnUser", userId);
                            approvedAppToGroupProperties.put("resourceList", resList);
                            ProfileAssociateHandler.associateCollectionForGroup(approvedAppToGroupProperties);
                        }
                    }
                }

                //for device 
                List<Long> appInstalledDevices = appInstallationStatusHandler.getAppInstalledDevices(appGroupID, totalResourceList);

                for (Long collectionId : appCollnToDevice.keySet()) {

                    logger.log(Level.INFO, "Initiating app Update for app Group Id:{0} and package ID:{1} via device", new Object[]{appGroupID, packageId});
                    List<Long> alreadyInstalledDevices = new ArrayList<>(appInstalledDevices);
                    // Keeps only installed devices approved for this collection. Example:
                    // installed [1, 2, 5] and collection devices [2, 3] give [2].
                    alreadyInstalledDevices.retainAll((List) appCollnToDevice.get(collectionId));
                    List<Long> resourceDeviceList = appDeploymentPolicy.getSilentInstallDeployedResources((List) appCollnToDevice.get(collectionId), profileId, null);
                    // This is the map's own list, so the removals below change the
                    // appCollnToDevice entry as well.
                    List<Long> catalogDistributeList = (List<Long>) appCollnToDevice.get(collectionId);

                    // When the same collection also reached groups, the lists are reconciled.
                    // Devices that are silent or already installed leave the catalog list, and
                    // devices of silent groups leave the silent and installed lists, because the
                    // group pass covered them.
                    if (appCollnToGroups.get(collectionId) != null) {
                        List<Long> resourceGroupList = appDeploymentPolicy.getSilentInstallDeployedResources((List) appCollnToGroups.get(collectionId), profileId, null);
                        List<Long> silentlyInstalledResourcesInGroup = MDMGroupHandler.getInstance().getDeviceListFromResourceList(resourceGroupList);

                        catalogDistributeList.removeAll(resourceDeviceList);
                        catalogDistributeList.removeAll(alreadyInstalledDevices);
                        resourceDeviceList.removeAll(silentlyInstalledResourcesInGroup);
                        alreadyInstalledDevices.removeAll(silentlyInstalledResourcesInGroup);
                    }

                    Properties approvedAppToResourceProperties = (Properties) properties.clone();
                    approvedAppToResourceProperties.put("collectionId", collectionId);
                    HashMap profileToCollectionMap = new HashMap();
                    profileToCollectionMap.put(profileId, collectionId);
                    approvedAppToResourceProperties.put("isNotify", false);
                    approvedAppToResourceProperties.put("profileCollectionMap", profileToCollectionMap);
                    approvedAppToResourceProperties.put("isSilentInstall", true);
                    approvedAppToResourceProperties.put("isNotify", false);

                    // For non-AFW apps the silent targets are the union of silent-policy devices
                    // and devices with the app, and the HashSet drops devices found in both.
                    // Example: [4, 5] and [5, 6] give {4, 5, 6}. For AFW the set stays empty, so
                    // only devices without the app reach the catalog step.
                    HashSet finalResource = new HashSet();
                    if (!isAFW) {
                        finalResource.addAll(resourceDeviceList);
                        finalResource.addAll(alreadyInstalledDevices);
                    }
                    approvedAppToResourceProperties.put("resourceList", new ArrayList<>(finalResource));

                    if ((finalResource != null && !finalResource.isEmpty()) && finalResource.size() > 0) {
                        Map<Long, List<Long>> userToResMap = getUserToResMap(new ArrayList<>(finalResource), appAssDeviceToUser);
                        logger.log(Level.INFO, "Associate collection for resource called from app update distribution handler {0} \n size {1}", new Object[]{userToResMap, userToResMap.size()});
                        Long userId;
                        List<Long> resList;
                        for (Map.Entry<Long, List<Long>> map : userToResMap.entrySet()) {
                            userId = map.getKey();
                            resList = map.getValue();
                            approvedAppToResourceProperties.put("loggedOnUser", userId);
                            approvedAppToResourceProperties.put("resourceList", resList);
                            ProfileAssociateHandler.associateCollectionForResource(approvedAppToResourceProperties);
                        }
                    }
                    // Drops any deviceMap entry before the same properties are reused for the
                    // catalog association.
                    approvedAppToResourceProperties.remove("deviceMap");
                    approvedAppToResourceProperties.put("isSilentInstall", false);
                    // Aliases the map's list rather than copying it.
                    List<Long> approvedCollnResourceList = catalogDistributeList;
                    // Devices that already have the app, or were just associated silently, are
                    // never sent the catalog distribution.
                    approvedCollnResourceList.removeAll(alreadyInstalledDevices);
                    approvedCollnResourceList.removeAll(finalResource);
                    approvedAppToResourceProperties.put("resourceList", approvedCollnResourceList);
                    if (approvedCollnResourceList.isEmpty() || approvedCollnResourceList == null || approvedCollnResourceList.size() <= 0) {
                        //nothing to perform
                    } else {
                        Map<Long, List<Long>> userToResMap = getUserToResMap(approvedCollnResourceList, appAssDeviceToUser);
                        logger.log(Level.INFO, "Associate collection for  catalog distribute resource called from app update distribution handler. userToResMap -> {0} \n size {1}", new Object[]{userToResMap, userToResMap.size()});
                        Long userId;
                        List<Long> resList;
                        for (Map.Entry<Long, List<Long>> map : userToResMap.entrySet()) {
                            userId = map.getKey();
                            resList = map.getValue();
                            approvedAppToResourceProperties.put("loggedOnUser", userId);
                            approvedAppToResourceProperties.put("resourceList", resList);
                            ProfileAssociateHandler.associateCollectionForResource(approvedAppToResourceProperties);
                        }
                    }
                }
            }}
        } catch (Exception ex) {
            // Logs and swallows the failure; associations already made for earlier app groups or
            // collections are not undone.
            logger.log(Level.SEVERE, "Exception in App Update Distribution Handler", ex);
        }
    }

    /**
     * Reads GROUP_ID from every RecentProfileForGroup row; an empty DataObject gives an empty
     * list, and a null one throws NullPointerException on isEmpty.
     */
    private static List<Long> fetchGroupList(DataObject groupDO) throws DataAccessException {
        List<Long> totalGroupList = new ArrayList<>();
        if (!groupDO.isEmpty()) {
            totalGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(groupDO.getRows("RecentProfileForGroup"), "GROUP_ID"));
        }
        return totalGroupList;
    }

    /**
     * Same as fetchGroupList, reading RESOURCE_ID from the RecentProfileForResource rows.
     */
    private static List<Long> fetchResourceList(DataObject resourceDO) throws DataAccessException {
        List<Long> totalResourceList = new ArrayList<>();
        if (!resourceDO.isEmpty()) {
            totalResourceList.addAll(MDMDBUtil.getColumnValuesAsSet(resourceDO.getRows("RecentProfileForResource"), "RESOURCE_ID"));
        }
        return totalResourceList;
    }
    
    
 // fetch the app group Ids catalogued to the given groups
    private List<Long> fetchAppGroupIDListToGroup(DataObject appGroupDO,List<Long> resourceList) throws DataAccessException {
        // Filters the in-memory MdAppCatalogToGroup rows to the given resources with an IN
        // criteria and collects their APP_GROUP_ID values; an empty DataObject yields an empty
        // list.
        List<Long> totalAppGroupList = new ArrayList<>();
        Criteria resourceCriteria = new Criteria(Column.getColumn("MdAppCatalogToGroup", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
        Iterator appGroupIterator = appGroupDO.getRows("MdAppCatalogToGroup", resourceCriteria);

        if (!appGroupDO.isEmpty()) {
            totalAppGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupIterator, "APP_GROUP_ID"));
        }
        return totalAppGroupList;
    }

    /**
     * Device counterpart of the group helper above, filtering the MdAppCatalogToResource rows the
     * same way.
     */
    private List<Long> fetchAppGroupIDListToDevice(DataObject appGroupDO,List<Long> resourceList) throws DataAccessException {
        List<Long> totalAppGroupList = new ArrayList<>();
        Criteria resourceCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
        Iterator appGroupIterator = appGroupDO.getRows("MdAppCatalogToResource", resourceCriteria);

        if (!appGroupDO.isEmpty()) {
            totalAppGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupIterator, "APP_GROUP_ID"));
        }
        return totalAppGroupList;
    }

    /**
     * Reads the same MdPackageToAppGroup rows as fetchAppGroupIDList but takes PACKAGE_ID; this
     * list feeds the AFW split.
     */
    private static List<Long> fetchPackageIDList(DataObject appGroupDO) throws DataAccessException {
        List<Long> totalPackageList = new ArrayList<>();
        if (!appGroupDO.isEmpty()) {
            totalPackageList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupDO.getRows("MdPackageToAppGroup"), "PACKAGE_ID"));
        }
        return totalPackageList;
    }

    /**
     * Takes the policy ID from the first AutoAppUpdatePackageConfig row. With an empty DataObject
     * the ID stays null and is still passed on to fetchUnsuccessfulApps.
     */
    private HashSet fetchUnsuccessfulAppsInPreviousSchedule(DataObject scheduledDO,List<Long> resourceList) throws DataAccessException {
        HashSet<Long> unsuccessfulAppList = new HashSet();
        Long appUpdatePolicyID = null;
        if (!scheduledDO.isEmpty()) {
            Row appUpdatePolicyRow = scheduledDO.getFirstRow("AutoAppUpdatePackageConfig");
            appUpdatePolicyID = (Long) appUpdatePolicyRow.get("APP_UPDATE_CONF_ID");
        }

        logger.log(Level.INFO, "Going to fetch failed apps for the policy {0}", new Object[]{appUpdatePolicyID});
        // Copying into a HashSet drops app group IDs that repeat across resources.
        unsuccessfulAppList.addAll(fetchUnsuccessfulApps(appUpdatePolicyID,resourceList));
        return unsuccessfulAppList;
    }

    /**
     * Collects the app groups whose update did not land on the given resources. The database
     * matches rows for this policy with IS_UPDATE_AVAILABLE false among the given resources. Rows
     * are then kept in memory when APPROVED_VERSION_STATUS is 3 or 4 and either the published app
     * differs from the approved one or the installed app differs from the published one.
     */
    private List<Long> fetchUnsuccessfulApps(Long appUpdatePolicyID,List<Long> resourceList) throws DataAccessException {
        List<Long> unsuccessfulAppList = new ArrayList();
        SelectQuery failedAppQuery = getSelectQueryForUnsuccessfulAppsToDevice();
        Criteria appUpdatePolicyCriteria = new Criteria(Column.getColumn("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID"), appUpdatePolicyID, QueryConstants.EQUAL);
        Criteria isUpdateNotAvailableResourceCriteria = new Criteria(Column.getColumn("MdAppCatalogToResourceExtn", "IS_UPDATE_AVAILABLE"), Boolean.FALSE, QueryConstants.EQUAL);
        Criteria resourceCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
        // These three criteria run in the database; the status and app-ID comparisons below are
        // applied to the fetched rows.
        failedAppQuery.setCriteria(appUpdatePolicyCriteria.and(isUpdateNotAvailableResourceCriteria).and(resourceCriteria));
        DataObject failedAppDO = MDMUtil.getPersistence().get(failedAppQuery);
        if (!failedAppDO.isEmpty()) {
            Criteria installedAndFailedAppsCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "INSTALLED_APP_ID"), Column.getColumn("MdAppCatalogToResource", "PUBLISHED_APP_ID"), QueryConstants.NOT_EQUAL);
            Criteria catalogAndFailedAppsCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "PUBLISHED_APP_ID"), Column.getColumn("MdAppCatalogToResource", "APPROVED_APP_ID"), QueryConstants.NOT_EQUAL);
            Criteria updateDistributedCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "APPROVED_VERSION_STATUS"), new Integer[]{Integer.valueOf(3), Integer.valueOf(4)}, QueryConstants.IN);
            // The grouping is explicit: status AND (published differs from approved OR installed
            // differs from published).
            Criteria DOCriteria = updateDistributedCriteria.and(catalogAndFailedAppsCriteria.or(installedAndFailedAppsCriteria));
            Iterator failedAppsIterator = failedAppDO.getRows("MdAppCatalogToResource", DOCriteria);
            unsuccessfulAppList.addAll(MDMDBUtil.getColumnValuesAsSet(failedAppsIterator, "APP_GROUP_ID"));
        }
        logger.log(Level.INFO, "Failed apps fetched are {0}", new Object[]{unsuccessfulAppList});
        return unsuccessfulAppList;
    }

    private SelectQuery getSelectQueryForUnsuccessfulAppsToDevice() {
        // Inner joins mean a policy package appears only when it has an app group, a
        // catalog-to-resource row and an extension row matched on both RESOURCE_ID and
        // APP_GROUP_ID.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AutoAppUpdatePackageList"));
        selectQuery.addJoin(new Join("AutoAppUpdatePackageList", "MdPackageToAppGroup", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdPackageToAppGroup", "MdAppCatalogToResource", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdAppCatalogToResourceExtn", new String[]{"RESOURCE_ID", "APP_GROUP_ID"}, new String[]{"RESOURCE_ID", "APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "PUBLISHED_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "INSTALLED_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "IS_UPDATE_AVAILABLE"));
        return selectQuery;
    }

    private DataObject getDeploymentConfigOfApp(List resourceList) throws DataAccessException {
        // Reads each given resource's deployment config joined to the AppDeploymentPolicy row
        // whose DEPLOYMENT_POLICY_ID equals DEPLOYMENT_CONFIG_ID; resources without a matching
        // policy row are dropped by the inner join.
        SelectQuery depolymentSelectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("MDMResourceToDeploymentConfigs"));
        Criteria resourceCriteria = new Criteria(new Column("MDMResourceToDeploymentConfigs", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
        depolymentSelectQuery.addJoin(new Join("MDMResourceToDeploymentConfigs", "AppDeploymentPolicy", new String[]{"DEPLOYMENT_CONFIG_ID"}, new String[]{"DEPLOYMENT_POLICY_ID"}, Join.INNER_JOIN));
        depolymentSelectQuery.setCriteria(resourceCriteria);
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "RESOURCE_ID"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "PROFILE_ID"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "CONFIG_SOURCE_ID"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "DEPLOYMENT_CONFIG_SOURCE"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "FORCE_APP_INSTALL"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "EMAIL_NOTIFY_END_USER"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "DEPLOYMENT_POLICY_ID"));
        DataObject deploymentConfigDO = MDMUtil.getPersistence().get(depolymentSelectQuery);
        return deploymentConfigDO;
    }

    /**
     * APP_GROUP_ID values from the MdPackageToAppGroup rows; these app groups drive the main loop.
     */
    private static List<Long> fetchAppGroupIDList(DataObject appGroupDO) throws DataAccessException {
        List<Long> totalAppGroupList = new ArrayList<>();
        if (!appGroupDO.isEmpty()) {
            totalAppGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupDO.getRows("MdPackageToAppGroup"), "APP_GROUP_ID"));
        }
        return totalAppGroupList;
    }

    /**
     * Groups resources by the user each maps to, keeping resList order within each user. Example:
     * resList [11, 12, 13] with {11→5, 12→7, 13→5} gives {5: [11, 13], 7: [12]}; the order of
     * users follows HashMap iteration.
     */
    private static Map<Long, List<Long>> getUserToResMap(List<Long> resList, Map<Long, Long> resToUserMap) {
        Map<Long, List<Long>> retMap = new HashMap();
        // A null or empty input gives an empty map, so the caller's association loop makes no
        // calls.
        if (resList == null || resList.isEmpty() || resToUserMap == null || resToUserMap.isEmpty()) {
            return retMap;
        }
        for (Long res : resList) {
            // Every resource must have an entry in resToUserMap, or get returns null and toString
            // throws NullPointerException. Parsing the string form lets a numeric value of another
            // type, held in a raw map, still yield a Long.
            Long userId = Long.parseLong(resToUserMap.get(res).toString());
            List<Long> tempResList = retMap.get(userId);
            if (tempResList == null) {
                tempResList = new ArrayList<>();
            }
            tempResList.add(res);
            retMap.put(userId, tempResList);
        }
        return retMap;
    }
}
