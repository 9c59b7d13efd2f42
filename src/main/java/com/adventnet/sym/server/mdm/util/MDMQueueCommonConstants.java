/*
 * Collects string identifiers for queue work. They cover platform names, push-notification kinds,
 * announcement, profile and app lifecycle events, command queue types, task names, and policy and
 * cleanup events. The class has no state or methods; each member is a fixed String. All values are
 * distinct, and most differ in text from their field names. Renaming a field changes only source
 * references, while changing a value changes the identifier itself.
 */
package com.adventnet.sym.server.mdm.util;

public class MDMQueueCommonConstants {	
		/**
		 * Platform identifiers; each value is a CamelCase word ending in Platform, not the field
		 * name.
		 */
		public static final String NEUTRAL_PLATFORM = "NeutralPlatform";
		public static final String UNIDENTIFIED_PLATEFORM = "UnidentifiedPlatform";
		public static final String MACOS_PLATFORM = "MACOSPlatform";
		public static final String TVOS_PLATFORM = "TVOSPlatform";
		/**
		 * Push-notification kinds: one client and one app entry each for iOS, Android and Windows,
		 * while Chrome has two in-server entries instead.
		 */
		public static final String IOS_MDM_CLIENT_PUSH_NOTIFICATION = "IOSMDMClientPushNotification";
		public static final String ANDROID_MDM_CLIENT_PUSH_NOTIFICATION = "AndroidMDMClientPushNotification";
        public static final String IOS_MDM_APP_PUSH_NOTIFICATION = "IOSMDMAppPushNotification";
        public static final String ANDROID_MDM_APP_PUSH_NOTIFICATION = "AndroidMDMAppPushNotification";
        public static final String WINDOWS_MDM_CLIENT_PUSH_NOTIFICATION = "WindowsMDMClientPushNotification";
        public static final String WINDOWS_MDM_APP_PUSH_NOTIFICATION = "WindowsMDMAppPushNotification";
        public static final String CHROME_MDM_INSERVER_PUSH_NOTIFICATION = "ChromeMDMInServerPushNotification";
        public static final String CHROME_MDM_USER_AGENT_INSERVER_PUSH_NOTIFICATION = "ChromeMDMUserAgentInServerPushNotification";
		/**
		 * Announcement lifecycle events, in the order added, distributed, removed, trashed.
		 */
		public static final String MDM_ANNOUNCEMENT_ADDED = "MDMAnnouncementAdded";
		public static final String MDM_ANNOUNCEMENT_DISTRIBUTED = "MDMAnnouncementDistributed";
		public static final String MDM_ANNOUNCEMENT_REMOVED = "MDMAnnouncementRemoved";
		public static final String MDM_ANNOUNCEMENT_TRASHED = "MDMAnnouncementTrashed";
		/**
		 * Association and disassociation pairs for device, user and group. The USER values read
		 * ToMDMResource rather than User, so the string cannot be derived from the field name.
		 */
		public static final String DEVICE_ASSOCIATION = "AssociateProfileForDevice";
		public static final String DEVICE_DISASSOCIATION = "DisassociateProfileForDevice";
		public static final String USER_ASSOCIATION = "AssociateProfileToMDMResource";
		public static final String USER_DISASSOCIATION = "DisassociateProfileToMDMResource";
		public static final String GROUP_ASSOCIATION = "AssociateProfileForGroup";
		public static final String GROUP_DISASSOCIATION = "DisassociateProfileForGroup";
		/**
		 * Profile lifecycle values. Trash and restore form a pair, while permanent delete is a
		 * separate event.
		 */
		public static final String PROFILE_PUBLISH = "ProfilePublish";
		public static final String PROFILE_TRASH = "ProfileTrash";
		public static final String PROFILE_DELETE_PERMANENTLY = "ProfileDeletePermanently";
		public static final String PROFILE_RESTORE = "ProfileRestore";
		/**
		 * App lifecycle values covering new apps and versions, approval, moving to all customers,
		 * configuration add, update and delete, trash, restore and deletions.
		 */
		public static final String NEW_APP_ADD = "NewAppAdd";
		public static final String NEW_APP_VERSION = "NewAppVersion";
		public static final String APP_VERSION_UPDATE = "AppVersionUpdate";
		public static final String APP_VERSION_APPROVAL = "AppVersionApproval";
		public static final String APP_MOVE_TO_ALL_CUSTOMER = "AppMoveToAllCustomer";
		public static final String APP_CONFIGURATION_ADD = "AppConfigurationAdd";
		public static final String APP_CONFIGURATION_UPDATE = "AppConfigurationUpdate";
		public static final String APP_CONFIGURATION_DELETE = "AppConfigurationDelete";
		public static final String APP_TRASH = "AppTrash";
		public static final String APP_PERMANENT_DELETE = "AppPermanentDelete";
		public static final String APP_RESTORE = "AppRestore";
		public static final String APP_VERSION_DELETE = "AppVersionDelete";
		//below are command queue types.
		public static final String IOS_COMMAND_QUEUE_TYPE = "IOSCommandQueueType";
		public static final String ANDROID_COMMAND_QUEUE_TYPE = "AndroidCommonQueueType";
		public static final String SAFE_COMMAND_QUEUE_TYPE = "SafeCommandQueueType";
		public static final String WINDOWS_PHONE_COMMAND_QUEUE_TYPE = "WPCommandQueueType";
		public static final String NATIVE_COMMAND_QUEUE_TYPE = "NativeCommandQueueType";
		public static final String ADMIN_COMMAND_QUEUE_TYPE = "AdminCommandQueueType";
		public static final String CHROME_INSERVER_CLIENT_COMMAND_QUEUE_TYPE = "ChromeInServerClientCommandQueueType";
		public static final String MAC_ONLY_COMMAND_QUEUE_TYPE = "MACOnlyCommandQueueType";
		public static final String APPLE_MESSAGE_QUEUE_TYPE = "AppleMessageQueueType";
		/**
		 * From here the values name operations such as collection association, response
		 * processing, contact updates, commands, migration and enrollment steps. They do not end
		 * in QueueType like the entries just above.
		 */
		public static final String ASSOCIATE_COLLECTION = "AssociateCollection";		
		public static final String PROCESS_MODERN_COLLECTION_RESPONSE = "ProcessModernCollectionResponse";
		public static final String UPDATE_LAST_CONTACT = "UpdateLastContact";
		public static final String MODERN_DEVICE_ASSIGN_USER = "ModernDeviceAssignUser";
		public static final String WINDOWS_RETRY_USER_PROFILE = "WindowsRetryUserProfile";
		public static final String WINDOWS_PROCESS_PUSH_RENEWAL = "WindowsProcessPushRenewal";
		public static final String DEVICE_COMMAND = "DeviceCommand";
		public static final String USER_COMMAND = "UserCommand";
		public static final String ASSOCIATE_COLLECTION_TO_GROUP = "AssociateCollectionToGroup";
		public static final String ASSOCIATE_COLLECTION_TO_RESOURCE = "AssociateCollectionForResource";		
		public static final String ADD_NEWLY_DISCOVERED_APP = "AddNewlyDiscoveredApp";
		public static final String RESOURCE_TO_PROFILE_SUMMARY_UPDATE = "ResourceToProfileSummaryUpdate";
		public static final String ADD_MIGRATION_REQUEST_TO_QUEUE = "AddMigrationRequestToQueue";	
		public static final String UPDATE_DEVICE_NAME = "UpdateDeviceName";	
		public static final String ADD_ENROLLMENT_ID_WITH_AUTH_TOKEN = "AddEnrollmentIdToEnrollmentRequestWithAuthToken";
		public static final String ADMIN_ENROLLMENT_POST_USER_ASSIGNMENT = "AdminEnrollmentPostAssignUserTask";

		/**
		 * In this last group each value is identical to its field name in upper snake case, unlike
		 * the CamelCase values above.
		 */
		public static final String ASSOCIATE_NEWLY_ADDED_APP_TO_POLICY = "ASSOCIATE_NEWLY_ADDED_APP_TO_POLICY";
		public static final String POLICY_ASSOCIATION = "POLICY_ASSOCIATION";
		public static final String POLICY_DISASSOCIATION = "POLICY_DISASSOCIATION";
		public static final String POLICY_MODIFICATION = "POLICY_MODIFICATION";
		public static final String ENTERPRISE_APP_UPDATE = "ENTERPRISE_APP_UPDATE";
		public static final String ENTERPRISE_APP_APPROVAL = "ENTERPRISE_APP_APPROVAL";
		public static final String STORE_APP_UPDATE = "STORE_APP_UPDATE";
		public static final String AFW_DEVICE_POLICY_UPDATE = "AFW_DEVICE_POLICY_UPDATE";
		public static final String LOCATION_DATA_CLEAN_UP = "LOCATION_DATA_CLEAN_UP";
		public static final String DEVICE_ALERT_DATA_CLEAN_UP = "DEVICE_ALERT_DATA_CLEAN_UP";

}
