/*
 * Gathers the shared literals of the VPP licensing code into one class: integer codes for
 * assignment kinds, registration, license, asset and event states, string keys for JSON fields and
 * table columns, names of service endpoints and V2 operations, task names, and message text or
 * message keys. Every member is public static final. The integer groups are plain ints that reuse
 * values such as 0, 1 and 2, so the compiler accepts a code from one group where another group is
 * expected. Every member except the migration failure path is a compile-time constant that callers
 * inline, and that path is computed when the class initializes.
 */
package com.adventnet.sym.server.mdm.apps.vpp;

import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

/**
 * No constructor is declared, so the implicit public one allows instances, but they carry no state
 * because every member is static.
 */
public class VPPAppConstants {

	//  Vpp status
	public static final int VPP_ASSIGNMENT = 1;
	public static final int VPP_APP_ASSIGNMENT = 2;
	
	//  User RegistrationStatus
	public static final int YET_TO_REGISTER = 0;
	public static final int REGISTERED = 1;
	public static final int ASSOCIATED = 2;
	public static final int RETIRED = 3;
	public static final int REGISTRATION_FAILED = 4;
	public static final int RETIRE_FAILED = 5;
	
	//  License Status
	public static final int LICENSE_STATUS_AS_OTHERS = -1;				// Status Other than the below 3 status
	
	public static final int LICENSE_AVAILABLE = 0;						// Available
	public static final int LICENSE_ASSOCIATED = 1;						// Associated
	public static final int LICENSE_REFUNDED = 2;						// Refunded
	
	//  Asset Status
	public static final int ASSET_REMOVED = 0;
	public static final int ASSET_AVAILABLE = 1;
	
	//Strings common for user and license
	public static final String RETRY_AFTER = "VPPRetryAfter";
	public static final String REGISTERED_STR = "Registered";
	public static final String ASSOCIATED_STR = "Associated";
	public static final String REFUNDED_STR = "Refunded";
	public static final String RETIERED_STR = "Retired";
	public static final String DELETED_STR = "Deleted";
	
	//Common VPP keys used for JSON communication and TableField
	public static final String S_TOKEN = "sToken";
	public static final String CLIENT_USER_ID_STR = "clientUserIdStr";
	public static final String CLIENT_USER_ID = "clientUserId";
	public static final String MANAGED_APPLE_ID = "managedAppleId";
	public static final String USER_ID = "userId";
	public static final String ADAM_ID = "adamId";
	public static final String ADAM_ID_STR = "adamIdStr";
	public static final String PRICING_PARAM = "pricingParam";
	/**
	 * STDQ and PLUS are literal values that go with the PRICING_PARAM key rather than keys
	 * themselves.
	 */
	public static final String PRICING_PARAM_STDQ = "STDQ";
    public static final String PRICING_PARAM_PLUS = "PLUS";
	public static final String ASSIGNED_ONLY = "assignedOnly";
	public static final String PRODUCT_TYPE_ID = "productTypeId";
	public static final String PRODUCT_TYPE_NAME = "productTypeName";
	/**
	 * Association and disassociation keys come in matching pairs for serial numbers and client
	 * user IDs, but only the disassociation side also has a license ID key.
	 */
	public static final String ASSOCIATE_SERIAL_NUMBERS = "associateSerialNumbers";
	public static final String ASSOCIATE_CLIENT_USER_IDS = "associateClientUserIdStrs";
	public static final String DISASSOCIATE_SERIAL_NUMBERS = "disassociateSerialNumbers";
	public static final String DISASSOCIATE_CLIENT_USER_IDS = "disassociateClientUserIdStrs";
	public static final String DISASSOCIATE_LICENSE_IDS = "disassociateLicenseIdStrs";
	public static final String ASSOCIATIONS = "associations";
	public static final String DISASSOCIATIONS = "disassociations";
	public static final String BATCH_TOKEN = "batchToken";
	public static final String ERROR_NUMBER = "errorNumber";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String ERROR_CODE = "errorCode";
	public static final String INVITE_CODE = "inviteCode";
	public static final String INVITE_URL = "inviteUrl";
	public static final String IS_IRREVOCABLE = "isIrrevocable";
	public static final String STATUS = "status";
	public static final String AVAILABLE = "Available";
	public static final String USER = "user";
	public static final String DEVICE = "device";
	public static final String USERS = "users";
	public static final String LICENSES = "licenses";
	public static final String LICENSE_ID = "licenseId";
	public static final String LICENSE_ID_STR = "licenseIdStr";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String SINCE_MODIFIED_TOKEN = "sinceModifiedToken";
	public static final String ITS_ID_HASH = "itsIdHash";
	public static final String ID_HASH = "idHash";
	public static final String INCLUDE_LICENSE_COUNTS = "includeLicenseCounts";
	public static final String CLIENT_CONTEXT = "clientContext";
	public static final String ORGANIZATION_ID_HASH = "organizationIdHash";
	/**
	 * ERROR_STATUS is an int placed among string keys, and its value 0 equals YET_TO_REGISTER,
	 * LICENSE_AVAILABLE and ASSET_REMOVED.
	 */
	public static final int ERROR_STATUS = 0;
	public static final String VPP_COUNTRY_CODE = "countryCode";
	public static final String VPP_SET_NEW_CLIENT_CONTEXT = "toSetNewClientContext";
	/**
	 * These keys name the batch size limits for associate and disassociate requests and are kept
	 * as separate entries, so each direction can hold its own limit.
	 */
	public static final String VPP_MAX_ASSOCIATE_LICENSE_COUNT = "maxBatchAssociateLicenseCount";
	public static final String VPP_MAX_DISASSOCIATE_LICENSE_COUNT = "maxBatchDisassociateLicenseCount";
	/**
	 * Its text differs from VPP_V2_SERVICE_URLS_LAST_SYNC_TIME, so the V1 and V2 last-sync times
	 * are stored under separate keys and neither overwrites the other.
	 */
	public static final String VPP_SERVICE_URLS_LAST_SYNC_TIME = "VppServiceUrlsLastSyncTime";

	//  Asset Key names
	public static final String ASSETS = "assets";
	public static final String ASSIGNMENTS = "assignments";
	public static final String ASSIGNED_COUNT = "assignedCount";
	public static final String AVAILABLE_COUNT = "availableCount";
	public static final String RETIRED_COUNT = "retiredCount";
	/**
	 * App and Book are capitalised values, unlike the lower-case keys around them, so a
	 * case-sensitive comparison must use exactly this text.
	 */
	public static final String APP = "App";
	public static final String BOOK = "Book";
	public static final String DEVICE_ASSIGNABLE = "deviceAssignable";
	public static final String TOTAL_COUNT = "totalCount";
	public static final String REVOCABLE = "revocable";
	public static final String PRODUCT_TYPE = "productType";

	//  URL constants
	public static final String REGISTER_VPP_USER_SRV                     = "registerUserSrvUrl"; 
	public static final String INVITATION_EMAIL                          = "invitationEmailUrl";
	public static final String EDIT_USER_SRV                             = "editUserSrvUrl";
	public static final String RETIRE_VPP_USER_SRV                       = "retireUserSrvUrl";
	public static final String GET_VPP_USERS_SRV                         = "getUsersSrvUrl";
	public static final String GET_VPP_USER_SRV                          = "getUserSrvUrl";
	public static final String GET_VPP_LICENSES_SRV                      = "getLicensesSrvUrl";
	public static final String VPP_CLIENT_CONFIG_SRV                     = "clientConfigSrvUrl";
	public static final String MANAGE_VPP_LICENSES_BY_ADAMID_SRV         = "manageVPPLicensesByAdamIdSrvUrl";
	public static final String GET_VPP_ASSETS_SRV                        = "getVPPAssetsSrvUrl";
	public static final String VPP_SERVICE_CONFIG_SRV                    = "VPPServiceConfigSrv";
	public static final String GET_VPP_LICENSE_FOR_ADAMID                = "getVPPLicensesSrvForAdamId";
	public static final String CONTENT_METADATA_LOOKUP_URL               = "contentMetadataLookupUrl";
	public static final String NOTIFY_DISASSOCIATION                     = "notifyDisassociation";
	
	/**
	 * The placeholders include their surrounding percent signs, so any text replacement has to
	 * match the whole token, percent signs included.
	 */
	public static final String INVITECODE_PLACEHOLDER = "%inviteCode%";
	public static final String INVITE_URL_PLACEHOLDER = "%invitationUrl%";
	
	//  Error Codes
	public static final int USER_ALREADY_RETIRED    = 9618;
	public static final int LICENSE_ALREADY_ASSIGNED = 9616;
	public static final int LICENSE_NOT_ASSOCIATED  = 9619;
	public static final int STOKEN_REVOKED          = 9625;
	public static final int STOKEN_EXPIRED          = 9621;
	public static final int NO_LICENSE_TO_ASSOCIATE = 9610;
	public static final int VPP_INVALID_ARGUMENT    = 9602;
	public static final int INTERNAL_ERROR          = 9603;
	public static final int LICENSE_NOT_AVAILABLE   = 9709;
	public static final int INVALID_SERIAL_NUMBER   = 9710;
	
	/**
	 * This key shares the VppSync_ prefix with the count and remarks keys below, which keeps one
	 * sync's entries together under a common naming pattern.
	 */
	public static final String VPP_SYNC_STATUS = "VppSync_Status";
	
	/**
	 * The value is built when the class initializes by calling DCMetaDataUtil, unlike the other
	 * members, so any access to this constant triggers class loading. If that call throws, class
	 * initialization fails with ExceptionInInitializerError, and every later use of the class
	 * fails with NoClassDefFoundError. The path uses backslash separators and ends with one, so
	 * the file names below can be added to it directly.
	 */
	public static final String VPP_APP_MIGRATION_FAILURE_DETAILS_FILE_PATH = DCMetaDataUtil.getInstance().getClientDataParentDir() +"\\mdm\\iOS\\vpp\\";
	public static final String VPP_APP_MIGRATION_FAILURE_DETAILS_FILE_NAME = "vppMigrationFailureDetails.txt";
	public static final String VPP_USER_TO_DEVICE_FAILURE_FILE_NAME = "vppUserToDeviceFailureDetails.txt";
	public static final String IS_VPP_APP_MIGRATION_FAILURE = "IsVppAppMigrationFailed";
	
	/**
	 * These four strings are the phase labels of a sync, starting with the download and sync
	 * phases and ending with completed or failed.
	 */
	public static final String VPP_APPS_DOWNLOAD_STATUS = "Download";
	public static final String VPP_APPS_SYNC_STATUS = "Sync";
	public static final String VPP_APPS_COMPLETE_STATUS = "Completed";
	public static final String VPP_APPS_FAILED_STATUS = "Failed";
	
	public static final String VPP_SYNC_TOTAL_COUNT = "VppSync_TotalCount";
	public static final String VPP_SYNC_COMPLETED_COUNT = "VppSync_CompletedCount";
	public static final String VPP_SYNC_FAILED_COUNT = "VppSync_FailedCount";
	
	/**
	 * NO_STATUS contains a space, so it cannot be mistaken for any of the single-word phase labels
	 * above.
	 */
	public static final String NO_STATUS = "No Status";
	public static final String VPP_SYNC_REMARKS = "VppSync_Remarks";
	
	public static final String VPP_OTHER_MDM_CLIENT_CONTEXT = "VPPOtherMDMClientContext";
	/**
	 * The text includes a trailing equals sign, so code that adds a value after it must not add
	 * another separator.
	 */
	public static final String VPP_LICENSES_REQUIRED = "LicensesRequired=";
	//Constants related to app license assignment type
	public static final int USER_BASED_ASSIGNMENT = 1;
	public static final int DEVICE_BASED_ASSIGNMENT = 2;

	//  Device support types
	public static final int DEVICE_SUPPORT_IPHONE_AND_IPAD = 1;          // Supports iPhone & iPad
	public static final int DEVICE_SUPPORT_IPHONE_ONLY = 2;              // Supports iPhone
	public static final int DEVICE_SUPPORT_IPAD_ONLY = 3;                // Supports iPad
	
	public static final String DEFAULT_VPP_COUNTRY_CODE = "US"; 
	
	/**
	 * The internal error codes are negative and run in sequence from -503 to -506.
	 */
	public static final int VPP_ERROR_SERVICE_UNAVAILABLE = -503; 
	public static final int VPP_ERROR_RETRY_AFTER_NOT_EXCEEDED = -504;
	public static final int VPP_ERROR_APP_NOT_FOUND = -505;
	public static final int VPP_UNKNOWN_ERROR = -506;
	public static final String VPP_ERROR_APP_NOT_FOUND_DESC = "APP NOT FOUND"; 
	/**
	 * This value and VPP_ERROR_SERVICE_UNAVAILABLE_MSG_FOR_APP are dotted message keys, while the
	 * other messages here are literal English text.
	 */
	public static final String VPP_ERROR_CONTACT_SUPPORT = "mdm.vpp.sync.failureCommonMessage"; 
	/**
	 * The message ends with "after " and a trailing space, so a wait time can be added straight
	 * after it; the _NOTIME variant is complete on its own.
	 */
	public static final String VPP_ERROR_SERVICE_UNAVAILABLE_MSG = "Unable to distribute Apps at the moment. Apple Server is busy, try again after "; 
	public static final String VPP_ERROR_SERVICE_UNAVAILABLE_MSG_NOTIME = "Unable to distribute Apps at the moment. Apple Server is busy, try again after some time."; 
	public static final String VPP_ERROR_SERVICE_UNAVAILABLE_MSG_FOR_APP = "mdm.vpp.appleServerBusy";
	public static final String VPP_ERROR_NO_CONNECTION = "Could not connect to Apple Server. Check your internet connection or try again later.";  

	/**
	 * These are names of flags and counters rather than their values.
	 */
	public static final String IS_VPP_BENEFITS_SKIPPED_ON_ADDING_APP = "isVppSkippedWhenAddingApp"; 
	public static final String IOS_APP_NOT_PURCHASED_FROM_PORTAL = "iosAppsNotPurchasedFromPortal";
	public static final String IS_USER_TO_DEVICE_CHECK_NEEDED = "IsUserToDeviceCheckNeeded";
	public static final String DIFFERENT_CLIENT_CONTEXT = "differentClientContext";
	public static final String STORE_TO_VPP_MIGRATION_COUNT = "storeToVppMigrationCount";
	
	/**
	 * Result labels are lower-case words, so checks against them are case-sensitive.
	 */
	public static final String WARNING = "warning";
	public static final String ERROR = "error";
	public static final String SUCCESS = "success";
	public static final String HOSTNAME = "hostname";
	public static final String GUID = "guid";
	public static final String IS_CLIENT_CONFIG_SET = "isClientConfigSet";
	public static final String SET_NEW_VPP_CLIENT_CONTEXT = "settingClientContext";
	/**
	 * This hostname text is lower-case apart from the three capital letters and contains a space,
	 * so it must be matched exactly as written.
	 */
	public static final String OTHER_MDM_CLIENT_CONTEXT_HOSTNAME = "other MDM";
	public static final String DEVICE_SERIAL_NUMBERS = "deviceSerialNumbers";
	public static final String DEVICE_SERIAL_NUMBERS_LIST = "deviceSerialNumbersList";
	public static final String DEVICE_ID_LIST = "deviceIdList";
	public static final String APP_GROUP_ID = "appGroupID";
	public static final String COLLECTION_ID = "collectionId";
	public static final String APP_STORE_ID = "appStoreId";
	public static final String CUSTOMER_ID = "customerId";
	public static final String ORGANIZATION_ID = "organizationId";
	public static final String UNIQUE_ID = "uId";
	public static final String LOCATION_NAME = "locationName";
	public static final String LOCATION_ID = "locationId";
	public static final String APPLEID = "appleId";
	public static final String EMAIL = "email";
	public static final String MISUSED_TOKEN_SYNC_COUNT = "misUsedTokenSyncCount";
	public static final String CURRENT_SYNC_LAST_PROGRESS = "currentSycnLastProgess";
	public static final String DEFAULT_PLATFORM = "defaultPlatform";
	
	//item filters
	public static final String PUBLIC_STORE_FILTER_VALUE = "itunes";
	public static final String ENTERPRISE_STORE_FILTER_VALUE = "enterprisestore";
	public static final String VOLUME_STORE_FILTER_VALUE = "volumestore";
	public static final String APPLE_TV_PLATFORM_VALUE = "atv9";
	public static final String MAC_OS_PLATFORM_VALUE = "macappstore";
	public static final String PRIVATE_APP = "privateApp";
	public static final String PLIST = "plist";
	
	//VPP task names
	public static final String VPP_APP_LICENSES_REMOVAL_FOR_DEVICES = "VppAppLicenseRemovalForDevice";
	public static final String VPP_APP_INSUFFICIENT_LICENSES_HANDLING = "VppAppInsufficientLicenseHandling";
	public static final String VPP_APP_IMPROPER_LICENSES_REMOVAL = "VppAppImproperLicenseRemoval";
	public static final String VPP_SINGLE_APP_LICENSE_SYNC = "VppSingleAppLicenseSync";
	public static final String VPP_USER_RETIRE = "VppUserRetire";
	
	//Constants related to VPP APP migration modes
	public static final int VPP_APP_NO_STATUS = 0;
	public static final int VPP_APP_LICENSE_SYNC_STATUS = 1;
	
	/**
	 * Platform codes 0 and 1 overlap with the migration modes above, so the meaning of a value
	 * depends on the field it is read from.
	 */
	public static final int VPP_ENTERPRISE_STORE_PLATFORM = 0;
	public static final int VPP_VOLUME_STORE_PLATFORM = 1;
	
	/**
	 * API versions are 1 and 2, written as the version number itself rather than as a zero-based
	 * index.
	 */
	public static final int VPP_V1_API = 1;
	public static final int VPP_V2_API = 2;

	//V2 and Old vpp constants
	public static final String MDM_INFO = "mdmInfo";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TOKEN_BEING_USED_IN_V2 = "token being used in v2";
	public static final String METADATA = "metadata";
	public static final String SERIAL_NUMBERS = "serialNumbers";
	public static final String CLIENT_USER_IDS = "clientUserIds";
	public static final String EVENT_ID = "eventId";
	public static final String ADAM_IDS = "adamIds";
	
	//V2 URL
	public static final String VPP_V2_CLIENT_CONFIG_URL = "https://vpp.itunes.apple.com/mdm/v2/client/config";
	public static final String VPP_V2_SERVICE_CONFIG_URL = "https://vpp.itunes.apple.com/mdm/v2/service/config";
	
	/**
	 * These values name V2 operations, and each one appears as a separate lookup name.
	 */
	public static final String VPP_V2_INVITATION_EMAIL = "invitationEmail";
	public static final String VPP_V2_SERVICE_CONFIG = "serviceConfig";
	public static final String VPP_V2_CLIENT_CONFIG = "clientConfig";
	public static final String VPP_V2_CREATE_USERS = "createUsers";
	public static final String VPP_V2_GET_ASSIGNMENTS = "getAssignments";
	public static final String VPP_V2_REVOKE_ASSETS = "revokeAssets";
	public static final String VPP_V2_CONTENT_META_DATA_LOOKUP = "contentMetadataLookup";
	public static final String VPP_V2_GET_USERS = "getUsers";
	public static final String VPP_V2_EVENTS_STATUS = "eventStatus";
	public static final String VPP_V2_ASSOCIATE_ASSETS = "associateAssets";
	public static final String VPP_V2_DISASSOCIATE_ASSETS = "disassociateAssets";
	public static final String VPP_V2_UPDATE_USERS = "updateUsers";
	public static final String VPP_V2_GET_ASSETS = "getAssets";
	public static final String VPP_V2_RETIRE_USERS = "retireUsers";
	
	/**
	 * These are names of V2 limit fields and hold no numbers themselves.
	 */
	public static final String VPP_V2_MAX_ASSETS_LIMIT = "maxAssets";
	public static final String VPP_V2_MAX_USERS_LIMIT = "maxUsers";
	public static final String VPP_V2_MAX_NOTIFICATION_LENGTH_LIMIT = "maxNotificationLength";
	public static final String VPP_V2_MAX_REVOKE_CLIENT_USERS_IDS_LIMIT = "maxRevokeClientUserIds";
	public static final String VPP_V2_MAX_CLIENT_USERS_IDS_LIMIT = "maxClientUserIds";
	public static final String VPP_V2_MAX_SERIAL_NUMBERS_LIMIT = "maxSerialNumbers";
	public static final String VPP_V2_MAX_REVOKE_SERIAL_NUMBERS_LIMIT = "maxRevokeSerialNumbers";
	public static final String VPP_V2_MAX_MDM_NAME_LENGTH_LIMIT = "maxMdmNameLength";
	public static final String VPP_V2_MAX_MDM_META_DATA_LENGTH_LIMIT = "maxMdmMetadataLength";
	public static final String VPP_V2_MAX_MDM_ID_LENGTH_LIMIT = "maxMdmIdLength";
	
	/**
	 * These keys hold token and location details: a two-letter country code, the token expiry and
	 * a website field.
	 */
	public static final String COUNTRY_ISO_2A_CODE = "countryISO2ACode";
	public static final String TOKEN_EXPIRATION_DATE = "tokenExpirationDate";
	public static final String WEBSITE_URL = "websiteURL";
	
	//VPP type
	public static final int APPLE_BUSINESS_MANAGER = 1;
	public static final int APPLE_SCHOOL_MANAGER = 2;
	
	public static final String NEW_LOCATION_NAME = "NewLocationName";
	public static final String OLD_LOCATION_NAME = "OldLocationName";
	public static final String OLD_AND_NEW_VPP_DETAILS = "OldAndNewVPPDetails";
	
	/**
	 * These reason strings are camel-case identifiers and serve as keys rather than as text shown
	 * to users.
	 */
	public static final String VPP_TOKEN_EXPIRED = "VPPTokenExpired";
	public static final String VPP_TOKEN_REVOKED = "VPPTokenRevoked";
	public static final String VPP_SERVICE_NOT_REACHABLE = "VPPServiceNotReachable";
	public static final String UNKNOWN_VPP_ERROR = "UnknownVPPError";
	public static final String VPP_TOKEN_ALREADY_IN_USE_BY_SAME_CUSTOMER = "VppTokenAlreadyInUseBySameCustomer";
	public static final String VPP_TOKEN_ALREADY_IN_USE_BY_OTHER_MSP_CUSTOMER = "VppTokenAlreadyInUseByOtherMSPCustomer";
	public static final String VPP_TOKEN_MISMATCH = "VPPTokenMismatch";
	public static final String VPP_V2_SERVICE_URLS_LAST_SYNC_TIME = "VppV2ServiceUrlsLastSyncTime";

	//Event Status
	public static final String VPP_V2_EVENT_COMPLETE = "COMPLETE";
	public static final String VPP_V2_EVENT_FAILED = "FAILED";
	public static final String VPP_V2_EVENT_PENDING = "PENDING";
	/**
	 * The requested and completed counts come in a pair, so progress can be measured as completed
	 * out of requested.
	 */
	public static final String VPP_V2_REQUESTED_COUNT = "numRequested";
	public static final String VPP_V2_COMPLETED_COUNT = "numCompleted";
	public static final String FAILURES = "failures";
	public static final String ERROR_INFO = "errorInfo";
	public static final String ASSET_ERROR_JSON= "assetErrorJSON";
	
	/**
	 * Each value here is the same text as its constant's name, in upper case with underscores.
	 */
	public static final String SUCCESS_MAP = "SUCCESS_MAP";
	public static final String FAILURE_MAP = "FAILURE_MAP";
}
