/*
 * Prepares devices for conditional access. It looks up the customer's Microsoft Authenticator app
 * for the devices' platform and, when present, associates that app's collection with the devices
 * as a silent install. Whether or not the app was found, it then queues the SyncAzureDeviceID
 * command and sends a notification to the same devices. One shared instance comes from
 * getInstance. Failures are logged and not passed to the caller.
 */
package com.me.mdm.server.conditionalaccess.app;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.conditionalaccess.util.ConditionalAccessUtil;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conditional access on the device side: the Microsoft Authenticator app (the Entra broker) is
 * installed silently from the customer's app repository, and the device is asked for its Entra
 * device id (SyncAzureDeviceID).
 */
public class ConfigureAppsForConditionalAccess {

    private static final Logger logger = ConditionalAccessUtil.CA_LOGGER;

    /** Bundle identifier of Microsoft Authenticator on Android and iOS. */
    public static final String MICROSOFT_AUTHENTICATOR_IDENTIFIER = "com.azure.authenticator";

    private static ConfigureAppsForConditionalAccess instance = null;

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized ConfigureAppsForConditionalAccess getInstance() {
        if (instance == null) {
            instance = new ConfigureAppsForConditionalAccess();
        }
        return instance;
    }

    /** The devices must all be of one platform. */
    public void caAppDistribution(List<Long> deviceIds, Long userId, Long customerId) {
        if (deviceIds == null || deviceIds.isEmpty()) {
            return;
        }
        try {
            // The platform is read from the first device only and is used for every device in the
            // list.
            int platformType = MDMUtil.getInstance().getPlatformType(deviceIds.get(0));
            // Platform type 2 picks the ..._ANDROID name and any other type the ..._IOS one; the
            // name is used only in log messages.
            String appName = platformType == 2 ? ConditionalAccessUtil.MICROSOFT_AUTHENTICATOR_ANDROID : ConditionalAccessUtil.MICROSOFT_AUTHENTICATOR_IOS;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MdAppGroupDetails"));
            // The joins go from the app group to its collection and on to the profile owning that
            // collection, so one query yields the app group, profile and collection ids needed for
            // association.
            selectQuery.addJoin(new Join("MdAppGroupDetails", "AppGroupToCollection", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("AppGroupToCollection", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("MdAppGroupDetails", "APP_GROUP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AppGroupToCollection", "APP_GROUP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AppGroupToCollection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ProfileToCollection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ProfileToCollection", "PROFILE_ID"));
            // The identifier is the same on both platforms, so the platform criteria is what
            // selects the right app group.
            selectQuery.setCriteria(new Criteria(Column.getColumn("MdAppGroupDetails", "IDENTIFIER"), MICROSOFT_AUTHENTICATOR_IDENTIFIER, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdAppGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("MdAppGroupDetails", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL)));
            DataObject dataObject = DataAccess.get(selectQuery);
            // A missing app does not stop the method; the device id sync and notification below
            // still run.
            if (dataObject.isEmpty()) {
                logger.log(Level.WARNING, "{0} is not in the app repository of customer {1}; only the device id sync is queued", new Object[]{appName, customerId});
            } else {
                // When several app groups or profiles match, only the first row of each table is
                // used.
                Row appGroupRow = dataObject.getFirstRow("MdAppGroupDetails");
                Row profileRow = dataObject.getFirstRow("ProfileToCollection");
                Long collectionId = (Long) profileRow.get("COLLECTION_ID");
                Long profileId = (Long) profileRow.get("PROFILE_ID");
                Properties properties = new Properties();
                properties.put("appGroupId", appGroupRow.get("APP_GROUP_ID"));
                properties.put("customerId", customerId);
                properties.put("profileId", profileId);
                properties.put("collectionId", collectionId);
                // The map holds the single profile against its collection.
                HashMap profileCollectionMap = new HashMap();
                profileCollectionMap.put(profileId, collectionId);
                properties.put("profileCollectionMap", profileCollectionMap);
                properties.put("isAppConfig", true);
                properties.put("isSilentInstall", true);
                // isNotify is false here, while SendNotification is called for the same devices
                // after the command is queued.
                properties.put("isNotify", false);
                properties.put("loggedOnUser", userId);
                properties.put("resourceList", deviceIds);
                ProfileAssociateHandler.associateCollectionForResource(properties);
                logger.log(Level.INFO, "{0} distributed to {1}", new Object[]{appName, deviceIds});
            }
            // This runs in both branches above, so the device id sync is queued even without the
            // app.
            DeviceCommandRepository.getInstance().addSyncAzureDeviceIDCommand(deviceIds, platformType);
            NotificationHandler.getInstance().SendNotification(deviceIds, platformType);
        } catch (Exception ex) {
            // Any failure, including one from the association, ends here; the caller gets no
            // exception.
            logger.log(Level.SEVERE, "Exception while distributing conditional access apps to " + deviceIds, ex);
        }
    }
}
