/*
 * Manages conditional access for directory-synced domains. It stores whether the domain's
 * conditional-access sync object is enabled and builds the configuration payload returned to
 * device agents. When the policy is switched on or off, it routes the domain's Android and iOS
 * devices either to app distribution or to a sync-Azure-device-ID command followed by a
 * notification. Devices are found by joining ManagedUserToDevice through DirResRel to DMDomain,
 * and to DirectorySyncObject when policy state matters. Device responses are resolved from UDID to
 * resource ID and stored in MdDeviceInfo.ENTRA_DEVICE_ID. Device reassignment between users reuses
 * the same route, and the only shared state is the lazily created instance and the static logger.
 */
package com.me.mdm.server.conditionalaccess.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.idps.core.crud.DMDomainDataHandler;
import com.me.idps.core.factory.IdpsFactoryProvider;
import com.me.idps.core.model.DomainModel;
import com.me.idps.core.sync.delta.SyncObjectListModel;
import com.me.idps.core.sync.delta.SyncObjectModel;
import com.me.idps.core.util.DMDomainSyncDetailsDataHandler;
import com.me.mdm.server.conditionalaccess.app.ConfigureAppsForConditionalAccess;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionalAccessUtil {

    /**
     * Filled on the first getInstance call and reused after that;
     * generateConditionalAccessRequestData reaches caConfigDetails through it.
     */
    private static ConditionalAccessUtil CA_INSTANCE = null;
    public static int NO_DEVICE_ENROLLED = 0;
    public static String MICROSOFT_AUTHENTICATOR_ANDROID = "MicrosoftAuthenticator_Android";
    public static String MICROSOFT_AUTHENTICATOR_IOS = "MicrosoftAuthenticator_Ios";

    /**
     * Creates the instance only when none exists yet and returns that same object on every later
     * call.
     */
    public static ConditionalAccessUtil getInstance() {
        if (CA_INSTANCE == null) {
            CA_INSTANCE = new ConditionalAccessUtil();
        }
        return CA_INSTANCE;
    }

    public static final Logger CA_LOGGER = Logger.getLogger("CALogger");

    /**
     * The reassignment path uses this stored flag, so a reassigned device gets whatever state the
     * domain currently holds.
     */
    public static boolean isCaFeatureEnabled(Long domainID) {
        return DMDomainSyncDetailsDataHandler.isCAFeatureEnabled(domainID);
    }

    /*
    * Get modifiedUserID from DirectorySyncObject table based on domainID
    * */
    public static Long getUserIDOfCAConfiguredUser(Long domainID) {
        SyncObjectListModel syncObjModel = null;
        // Stays -1 when the domain has no sync object of the conditional access type;
        // processCARequest passes that -1 straight on to app distribution.
        Long userID = -1L;
        try {
            syncObjModel = DMDomainSyncDetailsDataHandler.getObjectTypesToBeSynced(domainID);
            List<SyncObjectModel> models = syncObjModel.getSyncObjectModels();
            for (SyncObjectModel model : models) {
                if (model.getResourceType() == DMDomainSyncDetailsDataHandler.CONDITIONAL_ACCESS_OBJECT_TYPE) {
                    // The first matching model wins; any later models of the same type are not
                    // looked at.
                    return model.getModifiedUserID();
                }
            }
        } catch (DataAccessException e) {
            // Data access failures become unchecked, so processCARequest stops before it selects
            // any device.
            throw new RuntimeException(e);
        }
        return userID;
    }

    /**
     * The resourceID is passed to caConfigDetails as the device ID, so is_enabled is true only
     * when that device's user belongs to a domain of this customer with conditional access sync
     * enabled. The client ID comes from the OAuth metadata, and the authority, redirect and
     * account settings are fixed values.
     */
    public JSONObject generateConditionalAccessRequestData(Long resourceID, Long customerID) {
        String clientId = fetchAzureClientID();
        JSONObject requestData = new JSONObject();
        HashMap caConfigDetails = getInstance().caConfigDetails(resourceID, customerID);
        // caConfigDetails always puts a Boolean under this key, false by default, so the unboxing
        // cast cannot meet null.
        boolean isPolicyEnabled = (boolean) caConfigDetails.get("CA_POLICY_APPLIED");
        requestData.put("client_id", clientId);

        // A single authority entry of type AAD; the payload never carries more than this one.
        JSONArray authorities = new JSONArray().put(
                new JSONObject()
                        .put("type", "AAD")
                        .put("authority_url", "https://login.microsoftonline.com/common")
        );

        requestData.put("is_enabled", isPolicyEnabled);
        requestData.put("authorities", authorities);
        requestData.put("authorization_user_agent", "DEFAULT");
        requestData.put("redirect_uri", "msauth://com.manageengine.mdm.android/XYcMBQO6MNhD20gWMaxlS0XqsgU%3D");
        requestData.put("account_mode", "SINGLE");
        requestData.put("broker_redirect_uri_registered", true);
        return requestData;
    }

    /**
     * Reads ca_feature_status and domain_id from msg_body; a missing status means false and takes
     * the disable path, and a missing domain_id becomes 0 through optLong. The status is written
     * first because processCARequest reads the modified user from the sync object that this write
     * creates or updates.
     */
    public JSONObject processConditionalAccessRequest(JSONObject apiRequestJson) {
        JSONObject resultJson = new JSONObject();
        JSONObject msg_body = apiRequestJson.getJSONObject("msg_body");
        boolean status = msg_body.optBoolean("ca_feature_status", false);
        Long domainID = msg_body.optLong("domain_id");

        // Step 1. Update the CA Policy ENABLED | DISABLED in DB first.
        String result = updateCaFeatureStatus(status, domainID);

        // Step 2. Distribute apps or send the removal command to the domain's devices.
        processCARequest(null, domainID, status);
        // Reports the message from updateCaFeatureStatus; failures while sending disable-path
        // commands are only logged inside processCARequest and do not change this status.
        resultJson.put("Status", result);
        return resultJson;
    }

    /**
     * Passes the domain's stored status rather than a requested one, so the single device is
     * brought in line with its new domain.
     */
    public void checkAndFetchAzureIDForReassignedUser(Long deviceID, Long domainID) {
        CA_LOGGER.log(Level.INFO, "Process CA Request initiated due to reassignment.");
        processCARequest(deviceID, domainID, isCaFeatureEnabled(domainID));
    }

    /**
     * With a null deviceID, every qualifying device in the domain is handled; with a value, only
     * that device. Devices are split by platform, and devices that are neither Android nor iOS are
     * dropped. A true status distributes apps; a false status queues the sync-Azure-device-ID
     * command and then sends a notification to the same list.
     */
    public void processCARequest(Long deviceID, Long domainID, boolean status) {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long userID = getUserIDOfCAConfiguredUser(domainID);
        // A null platform and fromAllDomain false limit the query to this domain, so
        // MODIFIED_USER_ID comes back as -1 or null and is not used; the user comes from
        // getUserIDOfCAConfiguredUser.
        HashMap validDevicesAndModifiedUser = getValidDevices(deviceID, domainID, null, false);
        List<Long> deviceIDs = (List<Long>) validDevicesAndModifiedUser.get("VALID_DEVICES");
        List<Long> androidDevices = new ArrayList();
        List<Long> iosDevices = new ArrayList();
        if (!deviceIDs.isEmpty()) {
            for (Long resource : deviceIDs) {
                // One platform lookup per device; both if blocks test the same value, so a device
                // lands in at most one list.
                int platformType = MDMUtil.getInstance().getPlatformType(resource);
                if (platformType == MDMUtil.PLATFORM_ANDROID) {
                    androidDevices.add(resource);
                }
                if (platformType == MDMUtil.PLATFORM_IOS) {
                    iosDevices.add(resource);
                }
            }
        }
        if (status) {
            CA_LOGGER.log(Level.INFO, "CA Policy is enabled, going to distribute apps and associate Azure command");
            if (!androidDevices.isEmpty()) {
                // Android and iOS go out in separate calls that share the same user and customer
                // IDs; exceptions here are not caught and reach the caller.
                ConfigureAppsForConditionalAccess.getInstance().caAppDistribution(androidDevices, userID, customerID);
            }
            if (!iosDevices.isEmpty()) {
                ConfigureAppsForConditionalAccess.getInstance().caAppDistribution(iosDevices, userID, customerID);
            }
        } else {
            CA_LOGGER.log(Level.INFO, "CA Policy is disabled, going associate Azure command");
            try {
                CA_LOGGER.log(Level.INFO, "Generating, Remove Command for Azure Sync Devices");
                if (!androidDevices.isEmpty()) {
                    // The second argument is a platform code, 2 for this Android list and 1 for
                    // the iOS list below; handleUserReAssignment passes its own platformType in
                    // the same position.
                    DeviceCommandRepository.getInstance().addSyncAzureDeviceIDCommand(androidDevices, 2);
                   NotificationHandler.getInstance().SendNotification(androidDevices);
                }
                if (!iosDevices.isEmpty()) {
                    DeviceCommandRepository.getInstance().addSyncAzureDeviceIDCommand(iosDevices, 1);
                  NotificationHandler.getInstance().SendNotification(iosDevices);
                }
            } catch (Exception e) {
                CA_LOGGER.log(Level.SEVERE, "Error while removing command : ", e);
            }
        }
    }

    /**
     * Saves the conditional access object type for the domain with its enabled flag set to status;
     * for example, true returns "Device registration configured Successfully!". Any failure
     * becomes a RuntimeException, which stops processConditionalAccessRequest before it reaches
     * any device.
     */
    private String updateCaFeatureStatus(boolean status, Long domainID) {
        DomainModel domainModel = DMDomainDataHandler.getDmDomainById(domainID);
        try {
            DMDomainSyncDetailsDataHandler.addOrUpdateDirectorySyncSettings(domainModel, new HashSet(Collections.singletonList(DMDomainSyncDetailsDataHandler.CONDITIONAL_ACCESS_OBJECT_TYPE)), status, false);
            return MessageFormat.format("Device registration {0} Successfully!", status ? "configured" : "disabled");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String fetchAzureClientID() {
        String clientID = "";
        // Fetches the metadata of the OAuth implementation that the factory returns for code 201,
        // for the current customer.
        Properties clientProp = IdpsFactoryProvider.getOauthImpl(201).fetchMetadata(CustomerInfoUtil.getInstance().getCustomerId(), null, null);
        // String.valueOf turns a missing OAUTH_CLIENT_ID into the text "null" rather than
        // throwing, and that text is then sent as client_id.
        clientID = String.valueOf(clientProp.get("OAUTH_CLIENT_ID"));
        CA_LOGGER.log(Level.SEVERE, "ClientID in Message Response for agent fetchAzureClientID() : {0}", clientID);
        return clientID;
    }

    /**
     * Expects UDID at the top level of the device response and DeviceId inside its Message object;
     * the UDID is resolved to the resource ID that the update is keyed on.
     */
    public void processAzureDeviceData(JSONObject data) {
        String udid = (String) data.get("UDID");
        Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
        updateAzureDeviceIDinMDDeviceInfoTable(data, resourceID);
       CA_LOGGER.log(Level.INFO, "Response for syncAzureDeviceID Command from resource ID : " + resourceID );
    }

    public void updateAzureDeviceIDinMDDeviceInfoTable(JSONObject data, Long resourceID) {
        try {
            // A missing DeviceId is read as null and is written as such; only DataAccessException
            // is caught below, so other failures reach processAzureDeviceData.
            String entraDeviceID = (String) data.optJSONObject("Message").opt("DeviceId");
            UpdateQuery updateQuery = new UpdateQueryImpl("MdDeviceInfo");
            // Matches the MdDeviceInfo row or rows on RESOURCE_ID, so only the responding device's
            // entry changes.
            updateQuery.setCriteria(new Criteria(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"), resourceID, 0));
            updateQuery.setUpdateColumn("ENTRA_DEVICE_ID", entraDeviceID);
            MDMUtil.getPersistence().update(updateQuery);
            CA_LOGGER.log(Level.SEVERE, "Received AzureDevice ID : {0}", entraDeviceID);
            CA_LOGGER.log(Level.SEVERE, "updated Azure device ID in MDDeviceInfo table.");
        } catch (DataAccessException e) {
            CA_LOGGER.log(Level.SEVERE, null, e);
        }
    }

    /**
     * The filters on CLIENT_ID 3 and on device ID and platform (when given) always apply. Without
     * fromAllDomain, domainID narrows to one domain and no sync object is required. With
     * fromAllDomain, domainID is ignored and only domains with an enabled conditional access sync
     * object count. MODIFIED_USER_ID is null when nothing matches, -1 when rows match without
     * fromAllDomain, and otherwise the first sync row's user. For example, two enabled domains
     * with fromAllDomain true give the devices of both domains but the user of only one.
     */
    public HashMap<String, Object> getValidDevices(Long deviceID, Long domainID, Integer platformType, boolean fromAllDomain) {
        DataObject dataObject = null;
        List<Long> validDevices = new ArrayList<>();
        Long modifiedUserID = null;
        HashMap<String, Object> validDevicesAndModifiedUser = new HashMap<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedUserToDevice"));
            selectQuery.addJoin(new Join("ManagedUserToDevice","DirResRel",new String[]{"MANAGED_USER_ID"},new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("DirResRel","DMDomain",new String[]{"DM_DOMAIN_ID"},new String[]{"DOMAIN_ID"}, 2));
            selectQuery.addJoin(new Join("ManagedUserToDevice","ManagedDevice",new String[]{"MANAGED_DEVICE_ID"},new String[]{"RESOURCE_ID"}, 2));

            Criteria criteria = (new Criteria(Column.getColumn("DMDomain", "CLIENT_ID"), 3, 0));

            if (deviceID != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), deviceID, 0));
            }
            if (platformType!=null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, 0));
            }

            if(domainID != null && !fromAllDomain){
                criteria = criteria.and(new Criteria(Column.getColumn("DMDomain", "DOMAIN_ID"), domainID, 0));
            }
            if(fromAllDomain){
                // The sync object join is added only here, so the single-domain path still returns
                // devices whose domain has no conditional access configuration.
                selectQuery.addJoin(new Join("DMDomain","DirectorySyncObject",new String[]{"DOMAIN_ID"},new String[]{"DM_DOMAIN_ID"}, 2));
                criteria = criteria.and(new Criteria(Column.getColumn("DirectorySyncObject", "SYNC_ENABLED"), true, 0))
                        .and(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"), DMDomainSyncDetailsDataHandler.CONDITIONAL_ACCESS_OBJECT_TYPE, 0);
                selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "DM_DOMAIN_ID"));
                selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"));
                selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "MODIFIED_USER_ID"));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirResRel", "DM_DOMAIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirResRel", "OBJ_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DMDomain", "DOMAIN_ID"));
            dataObject = DataAccess.get(selectQuery);
            if (!dataObject.isEmpty()) {
                // getFirstRow on DirectorySyncObject is only valid when that table was joined,
                // which is why fromAllDomain guards this read.
                modifiedUserID = fromAllDomain ? (Long) dataObject.getFirstRow("DirectorySyncObject").get("MODIFIED_USER_ID") : -1L;
                Iterator<Row> deviceRows = dataObject.getRows("ManagedUserToDevice");
                while (deviceRows.hasNext()) {
                    Row device = deviceRows.next();
                    // Device IDs are taken from the ManagedUserToDevice rows only; the joined rows
                    // serve as filters.
                    validDevices.add((Long) device.get("MANAGED_DEVICE_ID"));
                }
            }
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
        validDevicesAndModifiedUser.put("VALID_DEVICES", validDevices);
        validDevicesAndModifiedUser.put("MODIFIED_USER_ID", modifiedUserID);
        return validDevicesAndModifiedUser;
    }

    /**
     * Checks the domain of the user's DirResRel entry for a conditional access sync object. The
     * criteria already require SYNC_ENABLED to be true, so any row yields true and no row yields
     * false. DMDomain is not joined here, so the CLIENT_ID filter used elsewhere does not apply.
     */
    public boolean isCaPolicyEnabledForUser(Long userID) {
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DirResRel"));
            selectQuery.addJoin(new Join("DirResRel", "DirectorySyncObject", new String[]{"DM_DOMAIN_ID"}, new String[]{"DM_DOMAIN_ID"}, 2));
            selectQuery.setCriteria(new Criteria(Column.getColumn("DirResRel", "RESOURCE_ID"), userID, 0)
                    .and(new Criteria(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"), DMDomainSyncDetailsDataHandler.CONDITIONAL_ACCESS_OBJECT_TYPE, 0))
                    .and(new Criteria(Column.getColumn("DirectorySyncObject", "SYNC_ENABLED"), true, 0)));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "DM_DOMAIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "SYNC_ENABLED"));
            dataObject = DataAccess.get(selectQuery);
            if (dataObject == null || dataObject.isEmpty()) {
                return false;
            }
            return dataObject.getFirstRow("DirectorySyncObject").getBoolean("SYNC_ENABLED");
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the subset of the given device IDs whose users belong to a domain with conditional
     * access sync enabled. The raw list is sent as an array to a multi-value criterion, so its
     * elements should be Long resource IDs, and devices without a matching domain are dropped.
     */
    public List<Long> getCaPolicyEnabledDevices(List deviceResID) {
        DataObject dataObject = null;
        List<Long> resIDs = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedUserToDevice"));
            selectQuery.addJoin(new Join("ManagedUserToDevice", "DirResRel", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("DirResRel", "DirectorySyncObject", new String[]{"DM_DOMAIN_ID"}, new String[]{"DM_DOMAIN_ID"}, 2));
            selectQuery.setCriteria(
                    new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), deviceResID.toArray(), 8)
                            .and(new Criteria(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"), DMDomainSyncDetailsDataHandler.CONDITIONAL_ACCESS_OBJECT_TYPE, 0))
                            .and(new Criteria(Column.getColumn("DirectorySyncObject", "SYNC_ENABLED"), true, 0)));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "DM_DOMAIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"));
            dataObject = DataAccess.get(selectQuery);

            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> rows = dataObject.getRows("ManagedUserToDevice");

                while (rows.hasNext()) {
                    resIDs.add((Long) rows.next().get("MANAGED_DEVICE_ID"));
                }
            }
            return resIDs;
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Defaults to CA_POLICY_APPLIED false and userID -1. Both change only when the device's user
     * belongs to a CLIENT_ID 3 domain of this customer with conditional access sync enabled, and
     * then userID is the first sync row's modified user. For example, a device whose domain has no
     * sync object returns false and -1.
     */
    public HashMap caConfigDetails(Long deviceID, Long customerID) {
        DataObject dataObject = null;
        HashMap<String, Object> result = new HashMap<>();
        result.put("CA_POLICY_APPLIED", false);
        result.put("userID", -1L);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedUserToDevice"));
            selectQuery.addJoin(new Join("ManagedUserToDevice", "DirResRel", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("DirResRel", "DMDomain", new String[]{"DM_DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, 2));
            selectQuery.addJoin(new Join("DMDomain", "DirectorySyncObject", new String[]{"DOMAIN_ID"}, new String[]{"DM_DOMAIN_ID"}, 2));
            Criteria criteria = (new Criteria(Column.getColumn("DMDomain", "CLIENT_ID"), 3, 0))
                    .and(new Criteria(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"), deviceID, 0))
                    .and(new Criteria(Column.getColumn("DMDomain", "CUSTOMER_ID"), customerID, 0))
                    .and(new Criteria(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"), DMDomainSyncDetailsDataHandler.CONDITIONAL_ACCESS_OBJECT_TYPE, 0))
                    .and(new Criteria(Column.getColumn("DirectorySyncObject", "SYNC_ENABLED"), true, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("ManagedUserToDevice", "MANAGED_DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirResRel", "OBJ_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DMDomain", "DOMAIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "DM_DOMAIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("DirectorySyncObject", "MODIFIED_USER_ID"));
            dataObject = DataAccess.get(selectQuery);
            if (!dataObject.isEmpty()) {
                result.put("CA_POLICY_APPLIED", true);
                result.put("userID", (Long) dataObject.getFirstRow("DirectorySyncObject").get("MODIFIED_USER_ID"));
            }
            return result;
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the DM_DOMAIN_ID of the first DirResRel row for the user, or null when there is no
     * row or a data access error is logged. The null then flows on as the domain ID in
     * handleUserReAssignment.
     */
    public Long getDomainIDFromUser(Long userID) {
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DirResRel"));
            selectQuery.setCriteria(
                    new Criteria(Column.getColumn("DirResRel", "RESOURCE_ID"), userID, 0));
            selectQuery.addSelectColumn(Column.getColumn("DirResRel", "OBJ_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DirResRel", "DM_DOMAIN_ID"));
            dataObject = DataAccess.get(selectQuery);
            if (dataObject.isEmpty()) {
                return null;
            }
            return (Long) dataObject.getFirstRow("DirResRel").get("DM_DOMAIN_ID");
        } catch (DataAccessException e) {
           CA_LOGGER.log(Level.SEVERE, null, e);
        }
        return null;
    }

    /**
     * Does nothing unless the FetchEntraDeviceID feature is on, both lists are non-empty and the
     * platform is 1 or 2. If the assigned user's domain has the policy enabled, the device gets
     * that domain's current state. Otherwise, if the first entry of userIDs had it enabled, the
     * removal command is queued for every ID in deviceIDs. For example, moving a device from a
     * user in an enabled domain to a user with no policy takes the second branch.
     */
    public void handleUserReAssignment(Long assignUserId, Long resourceID, int platformType, List<Long> userIDs, List<Long> deviceIDs) {
        if (MDMFeatureParamsHandler.getInstance().isFeatureEnabled("FetchEntraDeviceID")
                && !userIDs.isEmpty() && !deviceIDs.isEmpty()
                && (platformType == 1 || platformType == 2)) {
            if (isCaPolicyEnabledForUser(assignUserId)) {
               CA_LOGGER.log(Level.INFO, MessageFormat.format("User Reassigned, Assigned User ID {0}, device resource ID {1}", assignUserId, resourceID));
                checkAndFetchAzureIDForReassignedUser(resourceID, getDomainIDFromUser(assignUserId));
            } else if (!userIDs.isEmpty() && isCaPolicyEnabledForUser(userIDs.get(0))) {
               CA_LOGGER.log(Level.INFO, MessageFormat.format("User Reassigned, from Policy enabled domain to another domain. Assigned User ID {0}, device resource ID {1}", assignUserId, resourceID));
                CA_LOGGER.log(Level.INFO, "Sending Entra Device Registration removal Command");
                // platformType goes straight into the command's platform slot, matching the 1 and
                // 2 codes that processCARequest uses, and no notification follows here.
                DeviceCommandRepository.getInstance().addSyncAzureDeviceIDCommand(deviceIDs, platformType);
            }
        }
    }
}
