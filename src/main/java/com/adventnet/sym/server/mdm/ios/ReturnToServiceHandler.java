/*
 * Decides which managed devices may go through return to service. One joined query loads device,
 * model, enrollment and privacy rows for the first id's customer. The requested ids then pass, in
 * a fixed order, through platform, model, OS version, activation lock, wipe privacy and erase
 * access-right checks, and a shrinking working list decides what each later check sees. Failures
 * are grouped under the Errors codes, whose two maps turn a code into audit or hover-text keys.
 * Other methods read the WiFi profile bound to a device's RTS collection, adjust RTS WiFi payloads
 * and detect in-progress returns by enrollment request or REMARKS keys.
 */
package com.adventnet.sym.server.mdm.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.server.enrollment.ios.AppleAccessRightsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Handler for Return to service feature
 */

public class ReturnToServiceHandler {
    public static Logger logger = Logger.getLogger("MDMEnrollment");
    /**
     * Both remark keys also act as state markers: the two in-progress methods at the end of the
     * class treat a device whose ManagedDevice.REMARKS equals either key as returning to service.
     */
    public static final String INITIATED_REMARKS = "mdm.managed.return_to_service.status.initiated";
    public static final String REENROLLING_REMARKS = "mdm.managed.return_to_service.remark";
    public static final String KB_URL = "/help/enrollment/ios-return-to-service.html";

    /**
     * Incompatibility codes used as keys of the map returned by
     * getReturnToServiceNotCompatibleDevices; the two maps below turn each code into a
     * localisation key, one for audit entries and one for hover text.
     */
    public static class Errors {
        public static final Integer PLATFORM_NOT_COMPATIBLE = 1;
        public static final Integer MODEL_NOT_COMPATIBLE = 2;
        public static final Integer OS_NOT_COMPATIBLE = 3;
        public static final Integer ACTIVATION_LOCK_ENABLED = 4;
        public static final Integer PRIVACY_SETTING_DISABLED_FOR_WIPE = 5;
        public static final Integer ACCESS_RIGHTS_NOT_COMPATIBLE = 6;

        /**
         * Double-brace initialisation builds an anonymous HashMap subclass; the map stays mutable,
         * so a put by any caller changes the text for every later lookup.
         */
        public static final HashMap<Integer, String> auditRemarks = new HashMap<Integer, String>() {{
            put(PLATFORM_NOT_COMPATIBLE, "mdm.actionlog.return_to_service.not_supported.platform");
            put(MODEL_NOT_COMPATIBLE, "mdm.actionlog.return_to_service.not_supported.model");
            put(OS_NOT_COMPATIBLE, "mdm.actionlog.return_to_service.not_supported.os");
            put(ACTIVATION_LOCK_ENABLED, "mdm.actionlog.return_to_service.not_supported.activation_lock");
            put(PRIVACY_SETTING_DISABLED_FOR_WIPE, "mdm.actionlog.return_to_service.not_supported.privacy_setting");
            put(ACCESS_RIGHTS_NOT_COMPATIBLE, "mdm.actionlog.return_to_service.not_supported.access_rights");
        }};

        /**
         * Holds the same six codes as auditRemarks, so any code taken from the result map can be
         * looked up in either map.
         */
        public static final HashMap<Integer, String> disabledRemarks = new HashMap<Integer, String>() {{
            put(PLATFORM_NOT_COMPATIBLE, "mdm.hovertext.return_to_service.not_supported.platform");
            put(MODEL_NOT_COMPATIBLE, "mdm.hovertext.return_to_service.not_supported.model");
            put(OS_NOT_COMPATIBLE, "mdm.hovertext.return_to_service.not_supported.platform"); // Incompatible platform text is dispalyed for OS
            put(ACTIVATION_LOCK_ENABLED, "mdm.hovertext.return_to_service.not_supported.activation_lock");
            put(PRIVACY_SETTING_DISABLED_FOR_WIPE, "mdm.hovertext.return_to_service.not_supported.privacy_setting");
            put(ACCESS_RIGHTS_NOT_COMPATIBLE, "mdm.hovertext.return_to_service.not_supported.access_rights");
        }};
    }

    /**
     * Sorts the given resource ids into lists keyed by Errors codes, or returns null if anything
     * throws, including an empty resourceList, whose get(0) fails. PLATFORM and ACTIVATION_LOCK
     * keys are present only when some row matched; the other four are always put, possibly with
     * empty lists, so callers should null-check each get on the map.
     */
    public HashMap<Integer, List<Long>> getReturnToServiceNotCompatibleDevices(List<Long> resourceList) {
        try {
            // Working copy that the checks shrink; later checks build their lists from what
            // remains here, so reordering the checks changes which code a device is reported
            // under.
            List<Long> deviceList = new ArrayList<>(resourceList);
            HashMap<Integer, List<Long>> incompatibleDeviceMap = new HashMap<>();
            // Only the first id's customer is read; ids of other customers are dropped by
            // customerCriteria and, never appearing in the snapshot, end up in the
            // MODEL_NOT_COMPATIBLE list below.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceList.get(0));

            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
            query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("MdDeviceInfo", "MdModelInfo", new String[]{"MODEL_ID"}, new String[]{"MODEL_ID"}, 2));
            Criteria resourceCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), deviceList.toArray(), 8);
            // Devices outside the managed status are likewise missing from the snapshot and so
            // also land in MODEL_NOT_COMPATIBLE.
            Criteria managedStatusCriteria = new Criteria(new Column("ManagedDevice", "MANAGED_STATUS"), Integer.valueOf(ManagedDeviceHandler.MANAGED_STATUS_MANAGED), 0);
            Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);

            query.addJoin(new Join("ManagedDevice", "EnrollmentRequestToDevice", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_DEVICE_ID"}, 2));
            query.addJoin(new Join("EnrollmentRequestToDevice", "DeviceEnrollmentRequest", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, 2));

            Criteria ownedByCriteria = new Criteria(Column.getColumn("DeviceEnrollmentRequest", "OWNED_BY"), Column.getColumn("MDPrivacyToOwnedBy", "OWNED_BY"), 0);
            Criteria customerIdCriteria = new Criteria(new Column("MDPrivacyToOwnedBy", "CUSTOMER_ID"), customerId, 0);

            // The privacy join matches both OWNED_BY and the customer, so the in-memory lookups in
            // the privacy check only see this customer's privacy rows.
            query.addJoin(new Join("DeviceEnrollmentRequest", "MDPrivacyToOwnedBy", customerIdCriteria.and(ownedByCriteria), 1));
            query.addJoin(new Join("MDPrivacyToOwnedBy", "MDMPrivacySettings", new String[]{"PRIVACY_SETTINGS_ID"}, new String[]{"PRIVACY_SETTINGS_ID"}, 1));

            Criteria overAllCriteria = resourceCriteria.and(managedStatusCriteria).and(customerCriteria);
            query.setCriteria(overAllCriteria);

            query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("ManagedDevice", "AGENT_TYPE"));
            query.addSelectColumn(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"));

            query.addSelectColumn(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("MdDeviceInfo", "MODEL_ID"));
            query.addSelectColumn(Column.getColumn("MdDeviceInfo", "IS_ACTIVATION_LOCK_ENABLED"));
            query.addSelectColumn(Column.getColumn("MdDeviceInfo", "OS_VERSION"));
            query.addSelectColumn(Column.getColumn("MdDeviceInfo", "IS_SUPERVISED"));

            query.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_ID"));
            query.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_TYPE"));

            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));

            query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"));
            query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID"));

            query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"));
            query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "OWNED_BY"));

            query.addSelectColumn(Column.getColumn("MDPrivacyToOwnedBy", "PRIVACY_SETTINGS_ID"));
            query.addSelectColumn(Column.getColumn("MDPrivacyToOwnedBy", "OWNED_BY"));
            query.addSelectColumn(Column.getColumn("MDPrivacyToOwnedBy", "CUSTOMER_ID"));

            query.addSelectColumn(Column.getColumn("MDMPrivacySettings", "PRIVACY_SETTINGS_ID"));
            query.addSelectColumn(Column.getColumn("MDMPrivacySettings", "DISABLE_WIPE"));

            // Single round trip: every check below filters this in-memory DataObject with getRows
            // or getRow instead of querying again.
            DataObject data = DataAccess.get(query);

            // Checking platform compatibility
            Criteria platformCriteria = new Criteria(new Column("ManagedDevice", "PLATFORM_TYPE"), Integer.valueOf(1), 1);
            // Each matching row's id is appended under PLATFORM_NOT_COMPATIBLE, with the list
            // created on the first hit, and removed from deviceList.
            Iterator<Row> platformNotCompatibleRows = data.getRows("ManagedDevice", platformCriteria);
            while (platformNotCompatibleRows.hasNext()) {
                Long resId = (Long) platformNotCompatibleRows.next().get("RESOURCE_ID");
                List<Long> resList = incompatibleDeviceMap.get(Errors.PLATFORM_NOT_COMPATIBLE);
                if (resList == null) {
                    resList = new ArrayList<>();
                    incompatibleDeviceMap.put(Errors.PLATFORM_NOT_COMPATIBLE, resList);
                }
                resList.add(resId);
                deviceList.remove(resId);
            }

            // Checking model compatibility
            Criteria modelTypeCriteria = new Criteria(Column.getColumn("MdModelInfo", "MODEL_TYPE"),
                    new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(5)}, 8);
            List<Long> modelIds = new ArrayList<>();
            // Collects the model ids whose MODEL_TYPE is 1, 2 or 5; devices on any other model
            // type fail the model check.
            Iterator<Row> modelRows = data.getRows("MdModelInfo", modelTypeCriteria);
            while (modelRows.hasNext()) {
                modelIds.add((Long) modelRows.next().get("MODEL_ID"));
            }
            Join mdDeviceInfoJoin = new Join("ManagedDevice", "MdDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
            Criteria modelIdsCrit = new Criteria(Column.getColumn("MdDeviceInfo", "MODEL_ID"), modelIds.toArray(), 8);
            // Joins the snapshot's ManagedDevice rows to MdDeviceInfo in memory to map the allowed
            // model ids back to resource ids.
            Iterator<Row> modelSupportedRows = data.getRows("ManagedDevice", modelIdsCrit, mdDeviceInfoJoin);
            List<Long> modelSupportedDevicesList = new ArrayList<>();
            while (modelSupportedRows.hasNext()) {
                modelSupportedDevicesList.add((Long) modelSupportedRows.next().get("RESOURCE_ID"));
            }

            Criteria tvModelCrit = new Criteria(Column.getColumn("MdModelInfo", "MODEL_TYPE"), Integer.valueOf(5), 0);
            List<Long> tvModelIds = new ArrayList<>();
            // Every model id of type 5 (tvOS) is taken, so devices on any of them get the
            // version 17 check below.
            Iterator<Row> tvModelRows = data.getRows("MdModelInfo", tvModelCrit);
            while (tvModelRows.hasNext()) {
                tvModelIds.add((Long) tvModelRows.next().get("MODEL_ID"));
            }

            // Whatever remains in deviceList without a supported model is model-incompatible; the
            // HashSet copy drops duplicates and order. Example: deviceList [11, 12, 13] with
            // supported [11, 13] gives [12].
            incompatibleDeviceMap.put(Errors.MODEL_NOT_COMPATIBLE, new ArrayList<Long>(new HashSet<Long>(deviceList) {{
                removeAll(modelSupportedDevicesList);
            }}));

            // removeAll strips every occurrence, so repeated copies of a model-incompatible id
            // leave deviceList too.
            deviceList.removeAll(incompatibleDeviceMap.get(Errors.MODEL_NOT_COMPATIBLE));

            // Checking OS version: versions 7 to 16 are excluded
            List<Long> osVersionSupportedList;
            // Starts with the 7 pattern, and the loop ANDs one prefix pattern for each major from
            // 8 to 16, ten patterns in all, such as "12.*".
            Criteria osVersionCriteria = new Criteria(Column.getColumn("MdDeviceInfo", "OS_VERSION"), "7.*", 3);
            for(int i = 8; i <= 16; i++) {
                osVersionCriteria = osVersionCriteria.and(new Criteria(Column.getColumn("MdDeviceInfo", "OS_VERSION"), i + ".*", 3));
            }
            // Rows returned here passed the version filter; each is then kept unless it sits on a
            // type 5 model and reports major 17.
            Iterator<Row> osVersionRows = data.getRows("MdDeviceInfo", osVersionCriteria);
            osVersionSupportedList = new ArrayList<>();
            while (osVersionRows.hasNext()) {
                Row deviceInfoRow = osVersionRows.next();
                Long resourceId = (Long) deviceInfoRow.get("RESOURCE_ID");
                Long modelId = (Long) deviceInfoRow.get("MODEL_ID");
                String osVersion = (String) deviceInfoRow.get("OS_VERSION");
                // Example: a device of the type 5 (tvOS) model reporting 17.4 is not added here, so it
                // ends up OS-incompatible.
                if(tvModelIds.contains(modelId)) {
                    // Apple TV on version 17 is not supported
                    if(Pattern.compile("^17\\.").matcher(osVersion).find()) {
                        continue;
                    }
                }
                osVersionSupportedList.add(resourceId);
            }
            // Same set difference as the model check: remaining devices without a supported OS row
            // go under OS_NOT_COMPATIBLE.
            incompatibleDeviceMap.put(Errors.OS_NOT_COMPATIBLE, new ArrayList<Long>(new HashSet<Long>(deviceList) {{
                removeAll(osVersionSupportedList);
            }}));
            deviceList.removeAll(incompatibleDeviceMap.get(Errors.OS_NOT_COMPATIBLE));

            // Checking Activation lock
            Criteria activationLockCriteria = new Criteria(Column.getColumn("MdDeviceInfo", "IS_ACTIVATION_LOCK_ENABLED"), Boolean.valueOf(true), 0);
            // Walks every snapshot row with the lock set, not just deviceList, so an id already
            // listed by the model or OS check can be listed here as well.
            Iterator<Row> activationLockRows = data.getRows("MdDeviceInfo", activationLockCriteria);
            while (activationLockRows.hasNext()) {
                Long resId = (Long) activationLockRows.next().get("RESOURCE_ID");
                List<Long> resList = incompatibleDeviceMap.get(Errors.ACTIVATION_LOCK_ENABLED);
                if (resList == null) {
                    resList = new ArrayList<>();
                    incompatibleDeviceMap.put(Errors.ACTIVATION_LOCK_ENABLED, resList);
                }
                resList.add(resId);
                deviceList.remove(resId);
            }

            // Checking privacy settings
            List<Long> privacyDisabledList = new ArrayList<>();
            // Built once outside the loop; only the owner criterion changes per device.
            Criteria privacySettingIdCrit = new Criteria(Column.getColumn("MDMPrivacySettings", "PRIVACY_SETTINGS_ID"), Column.getColumn("MDPrivacyToOwnedBy", "PRIVACY_SETTINGS_ID"), 0);
            Criteria completeWipeDisabled = new Criteria(Column.getColumn("MDMPrivacySettings", "DISABLE_WIPE"), Integer.valueOf(2), 0);
            // For each survivor, follows the snapshot from device to enrollment request to its
            // OWNED_BY value, then looks for a privacy settings row mapped to that owner type with
            // DISABLE_WIPE equal to 2.
            for (Long resId : deviceList) {
                Long erid = data.getRow("EnrollmentRequestToDevice", new Criteria(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"), resId, 0)).getLong("ENROLLMENT_REQUEST_ID");
                Integer ownedBy = data.getRow("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), erid, 0)).getInt("OWNED_BY");
                Criteria ownedByCrit = new Criteria(Column.getColumn("MDPrivacyToOwnedBy", "OWNED_BY"), ownedBy, 0);
                Join privacySettingJoin = new Join("MDMPrivacySettings", "MDPrivacyToOwnedBy", privacySettingIdCrit.and(ownedByCrit), 2);
                // A non-null row means a wipe-disabled setting applies to this device's owner
                // type, so the device is listed; otherwise it stays a candidate.
                Row row = data.getRow("MDMPrivacySettings", completeWipeDisabled, privacySettingJoin);
                if (row != null) {
                    privacyDisabledList.add(resId);
                }
            }
            incompatibleDeviceMap.put(Errors.PRIVACY_SETTING_DISABLED_FOR_WIPE, privacyDisabledList);
            deviceList.removeAll(privacyDisabledList);

            // Checking erase access rights
            List<Long> eraseDeviceAccessRightsEnabledDevices = new ArrayList<>();
            // Access rights are fetched only for devices still in deviceList, and a copy is passed
            // so deviceList itself is not handed out.
            HashMap<Long, Integer> resourceIosAccessRightsMap = new AppleAccessRightsHandler().getResourceIosAccessRightsMapForResourceIds(new ArrayList<>(deviceList));
            for (Map.Entry<Long, Integer> resourceIosAccessRightMap : resourceIosAccessRightsMap.entrySet()) {
                // A device counts as allowed only when its access-rights value grants
                // DEVICE_ERASE.
                if (AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", resourceIosAccessRightMap.getValue())) {
                    eraseDeviceAccessRightsEnabledDevices.add(resourceIosAccessRightMap.getKey());
                }
            }
            // Survivors without a granted erase right, including any missing from the returned
            // map, become ACCESS_RIGHTS_NOT_COMPATIBLE; this ArrayList copy keeps order and
            // duplicates, unlike the HashSet copies above. Example: survivors [21, 22] with only
            // 21 granted gives [22].
            incompatibleDeviceMap.put(Errors.ACCESS_RIGHTS_NOT_COMPATIBLE, new ArrayList<Long>(deviceList) {{
                removeAll(eraseDeviceAccessRightsEnabledDevices);
            }});
            // After this, deviceList holds only the devices that passed every check, but only the
            // incompatible map is returned.
            deviceList.removeAll(incompatibleDeviceMap.get(Errors.ACCESS_RIGHTS_NOT_COMPATIBLE));

            logger.log(Level.INFO, "Return to service Incompatible devices : {0}", new Object[]{incompatibleDeviceMap.toString()});
            return incompatibleDeviceMap;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in filtering incompatible devices for return to service", e);
            // Null rather than an empty map signals failure, so callers must tell the two apart.
            return null;
        }
    }

    /**
     * Method to get the profile id and wipe option details based on resource id
     *
     * @param resourceId
     * @return Hash map containing wipe options and profile id
     */
    public HashMap<String, Object> getWifiProfileDetails(Long resourceId) {

        HashMap<String, Object> wifiDetails = new HashMap<>();

        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("MdDeviceWipeOptions"));
            // Chains the device's wipe options through RTS_COLLECTION_ID to that collection's
            // profile, so the profile found is the one bound to the RTS collection.
            sq.addJoin(new Join("MdDeviceWipeOptions", "ProfileToCollection", new String[]{"RTS_COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            sq.addJoin(new Join("ProfileToCollection", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));

            sq.setCriteria(new Criteria(Column.getColumn("MdDeviceWipeOptions", "RESOURCE_ID"), resourceId, 0));

            sq.addSelectColumn(Column.getColumn("MdDeviceWipeOptions", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("MdDeviceWipeOptions", "RTS_COLLECTION_ID"));

            sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
            sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_NAME"));

            DataObject data = DataAccess.get(sq);
            // One Profile row is read; when nothing matched, the map ends up holding only
            // RESOURCE_ID.
            Row profileRow = data.getRow("Profile");
            if (profileRow != null) {
                wifiDetails.put("PROFILE_ID", profileRow.getLong("PROFILE_ID"));
                wifiDetails.put("PROFILE_NAME", profileRow.getString("PROFILE_NAME"));
            }

            Row wipeOptionRow = data.getRow("MdDeviceWipeOptions");
            if (wipeOptionRow != null) {
                wifiDetails.put("RTS_COLLECTION_ID", wipeOptionRow.getLong("RTS_COLLECTION_ID"));
            }

            // Put last, so an exception anywhere above returns a map without RESOURCE_ID, possibly
            // with the profile keys already set.
            wifiDetails.put("RESOURCE_ID", resourceId);
        } catch (Exception e) {
            // Only the resource id is logged; the exception itself is not passed to the logger.
            logger.log(Level.SEVERE, "Exception occurred in getting WiFi profile details for {0}", new Object[]{resourceId});
        }

        return wifiDetails;
    }

    /**
     * PayloadType list for wifi profile as rts wifi profile
     *
     * @return AllowedWifiProfilePayloadList
     */
    public List<String> getAllowedPayloadListInRTSWiFiProfile() {
        // Arrays.asList gives a fixed-size list built fresh on each call, so add or remove on it
        // throws UnsupportedOperationException; the managed WiFi type comes first, then the
        // certificate payload types.
        return Arrays.asList("com.apple.wifi.managed", "com.apple.security.scep", "com.apple.security.acme", "com.apple.security.pkcs12", "com.apple.security.pkcs1", "com.apple.security.root", "com.apple.security.pem");
    }

    /**
     * Set Auto Join key in the WiFi payload content for RTS profile
     *
     * @param configuration
     */
    public NSDictionary setAutoJoinInWifiProfile(NSDictionary configuration) {

        /**
         * Enable auto join in WiFi profile
         */
        NSArray payloadArray = (NSArray) configuration.objectForKey("PayloadContent");
        // Edits the payload dictionaries in place, so the caller's configuration changes and the
        // same instance is returned.
        for (int i = 0; i < payloadArray.count(); i++) {
            NSDictionary payload = (NSDictionary) payloadArray.objectAtIndex(i);
            // The type comparison ignores case, and every matching WiFi payload gets AutoJoin, not
            // just the first, while other payload types are left unchanged.
            if (((NSString) payload.objectForKey("PayloadType")).toString().equalsIgnoreCase("com.apple.wifi.managed")) {
                payload.put("AutoJoin", true);
            }
        }

        return configuration;
    }

    /**
     * True when some MdDeviceWipeOptions row stores this enrollment request id as
     * RTS_ENROLL_REQUEST_ID; a failed query is logged and also yields false, so false does not
     * prove the request is an ordinary one.
     */
    public boolean isReturnToServiceRequest(Long erid) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("MdDeviceWipeOptions"));

            sq.setCriteria(new Criteria(Column.getColumn("MdDeviceWipeOptions", "RTS_ENROLL_REQUEST_ID"), erid, 0));
            sq.addSelectColumn(Column.getColumn("MdDeviceWipeOptions", "RESOURCE_ID"));
            return !DataAccess.get(sq).isEmpty();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception is checking RTS request", e);
        }
        return false;
    }

    /**
     * Matches ManagedDevice rows whose REMARKS equals either in-progress key, the same pair that
     * getReturnToServiceInitiatedDeviceList checks; the caller's query must include the
     * ManagedDevice table.
     */
    public Criteria getReturnToServiceInProgressCriteria() {
        return (new Criteria(Column.getColumn("ManagedDevice", "REMARKS"), INITIATED_REMARKS, 0))
                .or(new Criteria(Column.getColumn("ManagedDevice", "REMARKS"), REENROLLING_REMARKS, 0));
    }

    /**
     * Returns the subset of deviceIds whose REMARKS marks return to service as started or
     * re-enrolling. On any failure, including a null deviceIds, it returns what was gathered so
     * far, and the logger is not given the exception.
     */
    public List<Long> getReturnToServiceInitiatedDeviceList(List<Long> deviceIds) {
        List<Long> returningDevices = new ArrayList<>();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedDevice"));

            Criteria managedRemarksCriteria = new Criteria(Column.getColumn("ManagedDevice", "REMARKS"), new String[]{INITIATED_REMARKS, REENROLLING_REMARKS}, 8);
            Criteria resourceIdCriteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), deviceIds.toArray(), 8);

            sq.setCriteria(managedRemarksCriteria.and(resourceIdCriteria));
            sq.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
            DataObject data = DataAccess.get(sq);
            if (!data.isEmpty()) {
                Iterator<Row> itr = data.getRows("ManagedDevice");
                while (itr.hasNext()) {
                    returningDevices.add((Long) itr.next().get("RESOURCE_ID"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting returning devices");
        }
        return returningDevices;
    }
}
