package com.me.mdm.server.common;

/**
 * Every field here is a public static final String set from a literal, so each is a compile-time
 * constant that Java copies into every class that reads it. A changed value reaches other classes
 * only when they are compiled again; a class built against the old value keeps the old string.
 * Code that receives a key sees only the string, never the field name. Two fields holding the same
 * text, like the two fields set to "MdmDataQueueSplit", therefore cannot be told apart once passed
 * on.
 */
public class MDMFeatureConstants {

    /**
     * The value repeats the field name in upper snake case, as a few other keys here do. Keys of
     * both styles sit side by side, so no single case rule fits when adding or matching keys.
     */
    public static final String ALLOW_DUPLICATE_SERIAL_NUMBER = "ALLOW_DUPLICATE_SERIAL_NUMBER";
    /**
     * The value says "ProfilesApps" while the field name says APPS_PROFILES. Pass the constant
     * rather than rebuilding the string from the name, or the key will not match.
     */
    public static final String SHOW_ONLY_USER_CREATED_APPS_PROFILES = "showOnlyUserCreatedProfilesApps";
    /**
     * The value "checkIfSilentInstallAllowedForUser" has none of the field name's wording. A
     * search by the name will miss it, so match on the value.
     */
    public static final String SILENT_INSTALL_RESTRICT_FOR_NON_ADMIN_USERS = "checkIfSilentInstallAllowedForUser";
    public static final String REMOTE_SESSION_ALLOWED = "RemoteSession";
    public static final String RESTORE_WINDOWS_DFE = "RESTORE_WINDOWS_DFE";
    public static final String IS_ALLOW_LOCATION_HISTORY_BACKUP = "AllowLocationHistoryBackup";
    public static final String IS_ALLOW_DEVICE_ALERT_HISTORY_BACKUP = "AllowDeviceAlertHistoryBackup";
    /**
     * The value "enableiOS11Feature" starts in lower case and is singular, unlike the field name.
     */
    public static final String ENABLE_IOS11_SUPPORTED_FEATURES = "enableiOS11Feature";
    /**
     * This value is "AgentMigration", not "MigrationSource", while MIGRATION_TARGET below does
     * echo its own name. One key cannot be derived from the other.
     */
    public static final String MIGRATION_SOURCE = "AgentMigration";
    public static final String MIGRATION_TARGET = "MigrationTarget";
    /**
     * This string is also read outside the server, so changing it means the two sides no longer
     * agree on the key.
     */
    public static final String DO_NOT_UNINSTALL_APP_POLICY = "DoNotUninstallAppPolicy"; //used in android agent to disable uninstall app policy globally
    public static final String WIN_MSI_APPS_SUPPORT = "WinMSIAppsSupport";
    /**
     * Here and in SYNC_BSTORE_PAID_APPS, the value moves "Sync" first and puts "Offline" or "Paid"
     * before "Bstore". The word order differs from the field names, so compare against the
     * constants.
     */
    public static final String SYNC_BSTORE_OFFLINE_LICENSE = "SyncOfflineBstoreLicense";
    public static final String SYNC_BSTORE_PAID_APPS = "SyncPaidBstoreApps";
    public static final String SEND_ACCOUNT_PROFILE_LAPTOP = "SendAccountProfileToLaptops";
    public static final String ALLOW_KIOSKUSER_WINDOWS = "AllowKioskUserWindows";
    /**
     * This value is all lower case, unlike most here. Java string equality is case-sensitive, so
     * "WindowsKioskDisableCreateUser" would be a different key.
     */
    public static final String WINDOWS_KIOSK_DISABLE_CREATE_USER = "windowskioskdisablecreateuser";
    public static final String WINDOWS_SCEP_DO_NOT_PUSH_AS_USER = "doNotPushAsUser";
    /**
     * Like the kiosk create-user key above, this value is all lower case and must keep that exact
     * case to match.
     */
    public static final String WINDOWS_DELETE_INSTALL_DC_AGENT = "windowsdeleteinstalldcagent";
    /**
     * This key and SEND_NOTIFICATION_IF_SCHEDULED differ only by the "Windows" prefix but are
     * separate strings. Setting one leaves the other as it was.
     */
    public static final String WINDOWS_SEND_NOTIFICATION_IF_SCHEDULED = "WindowsSendNotificationIfScheduled";
    public static final String WINDOWS_RETRY_FAILED_PROFILES="retryFailedWindowsUserProfiles";

    /**
     * This is a separate key from WINDOWS_SEND_NOTIFICATION_IF_SCHEDULED above. Nothing in this
     * class links the two.
     */
    public static final String SEND_NOTIFICATION_IF_SCHEDULED = "SendNotificationIfScheduled";


    public static final String REGAIN_IOS_DEVICE = "RegainIosDevice";

    /**
     * This key and LOG_REQUEST_ENCAPIKEY differ only in their first word. They are separate keys,
     * so each must be set on its own.
     */
    public static final String USE_REQUEST_ENCAPIKEY = "UseRequestEncapikey";
    public static final String LOG_REQUEST_ENCAPIKEY = "LogRequestEncapikey";
    public static final String DO_NOT_ALLOW_APNS_UNREGISTER = "DoNotAllowApnsUnregister";
    public static final String ALLOW_UNIQUE_GROUP_CREATION= "AllowUnqiueGroupCreation";
    /**
     * The value is the field name in upper snake case, unlike its mixed-case neighbours.
     */
    public static final String IS_NAT_PORT_EDITABLE= "IS_NAT_PORT_EDITABLE";

    /** Feature param to allow managing device from UEM-on onPremise */
    public static final String MDM_MIGRATION = "MDMMigration";

    /** Sys param to allow MSP Owner to migrate his device from OnPremise to Cloud */
    public static final String ALLOW_MSP_DEVICE_MIGRATION = "AllowMspDeviceMigration";

    /** Sys param to allow MSP Owner to force device migration from OnPremise to Cloud */
    public static final String ALLOW_MSP_FORCE_DEVICE_MIGRATION = "AllowMspForceDeviceMigration";

    /** Sys param to allow MSP Owner to migrate his Computers from OnPremise to Cloud */
    public static final String ALLOW_MSP_COMPUTER_MIGRATION = "AllowMspComputerMigration";

    /** Sys param to allow DCMobileAdmin Role to install The Legacy agent*/
    public static final String INSTALL_LEGACY_AGENT_FROM_MODERN_MGMT="InstallLegacyAgentFromModernMgmt";

    /**
     * The field carries an IOS_ prefix but the value "MacFileVault" has no iOS part. Search by the
     * value.
     */
    public static final String IOS_MAC_FILEVAULT = "MacFileVault";
    /**
     * The value drops the field's "Feature" suffix.
     */
    public static final String MAC_ACCOUNT_CONFIG_FEATURE = "MacAccountConfig";
    /**
     * The value reverses the field's word order ("DeprovisionOldMacEnrollment").
     */
    public static final String MAC_OLD_ENROLLMENT_DEPROVISION = "DeprovisionOldMacEnrollment";
    public static final String MAC_MDM_AGENT="MacMDMAgent";

    /**
     * The field name says REQUEST but the value says "Content". Only the value is compared, so
     * keep it exactly as written.
     */
    public static final String DO_NOT_VERIFY_APPLE_SIGNED_REQUEST = "DoNotVerifyAppleSignedContent";

    public static final String DO_NOT_CHECK_SAME_VPP_TOKEN_REPLACE = "DoNotCheckSameVPPTokenReplace";

    public static final String REMOVE_OTHER_BUSINESS_STORE_LICENSES = "RemoveOtherBusinessStoreLicenses";


    /**
     * Default (Or) False value in DB : 0  (SHOW STATUS BAR)
     */
    public static final String IOS_APP_WEB_KIOSK_STATUS_BAR = "iOSWebKioskStatusBar";

    /**
     * If configured "IS_INSTALLED" state will be deduced from command acknowledge.
     * iosCommandExecutionService.completeAppCommand(CommandConstants.COMMAND_APP_INSTALL, managedappData);
     */
    public static final String DO_NOT_VALIDATE_IOS_PAID_APP = "DoNotValidateIOSPaidApp";

    public static final String FORCE_SYNC_IOS_MANAGED_APP_STATUS = "ForceSyncIOSManagedAppStatus";

    public static final String DO_NOT_USE_DEP_WEB_VIEW = "DoNotUseDepWebView";

    /**
     * This flag is used for MDM Queue Processing
     * Split the queues only when the flag status is available in db
     * Disable Old Queue's in app server after the queue's are processed completely when new queue is being polled(Per App Server Basis)
     */
    public static final String MDM_QUEUE_DATA_SPLIT_APP_SERVER = "MdmDataQueueSplit";
    /**
     * If any perusables is required, then it has to be added in below Param Corresponding to Queue file Param
    */
    public static final String MDM_QUEUE_DATA_SPLIT_FEATURE_PARAMS = "MdmDataQueueSplit";
    /**
     * On Enrollment, Add Whats needed in profile association and make the Queue active, postponing the old flow.
     * When the flag is present make this Queue the primary source to be used in the Enrollment Flow.
     * It will have Import and Assign PO and Assign PO Reclaim in One Place
     */
    public static final String PROFILE_QUEUE_ENABLE_STATE = "ProfileAssociationQueue";
    /**
     * Like ALLOW_DUPLICATE_SERIAL_NUMBER, this value and RESTRICT_CORPORATE_WIPE below are written
     * in upper snake case, not the mixed case most keys use.
     */
    public static final String BULK_DEPROVISION = "BULK_DEPROVISION";
    public static final String RESTRICT_CORPORATE_WIPE = "RESTRICT_CORPORATE_WIPE";
    public static final String FORCE_SAMSUNG_WORK_PROFILE_PERSONAL_OWNED = "ForceSamsungWorkProfileInPersonalOwned";
    /**
     * The value "CommonQueueSwitch" does not contain "Framework". Search by the value.
     */
    public static final String COMMON_QUEUE_FRAMEWORK = "CommonQueueSwitch";
    /**
     * The value equals the field name in upper snake case. Keep that form, since a mixed-case
     * spelling is a different string.
     */
    public static final String ENABLE_PROVISIONING_USER = "ENABLE_PROVISIONING_USER";

    public static final String DO_NOT_DISTRIBUTE_APP_ON_MARK_AS_STABLE = "DoNotDistributeAppOnMarkAsStable";
    
        /**
     * Control geolocation tracking publicly
     */
    public static final String GEO_TRACKING = "GeoTracking";
    public static final String ENABLE_AUTOMATIC_REDEPLOYMENT = "EnableAutomaticRedeployment";
    /**
     * Stops refreshing the unique value of each UEM i.e. checking uniquness of devices even they have different erids and gmids
     * [unique value is formed : EntraDeviceId(used during Entra
     * ID)/SerialNumber/techmodel(Android device)/MacAdress(Windows)]
     */
    public static final String STOP_UEM_POPULATION = "stopUEMPopulation";


    /* Allows uploading an app version that already exists.
     * 
     */
    public static final String ALLOW_SAME_APP_VERSION_UPLOAD = "AllowSameAppVersionUpload";
    public static final String DO_NOT_DISTRIBUTE_DEPENDENCIES = "DoNotDistributeDependencies";
    public static final String DO_NOTREASSIGN_OLD_DEVICE_USER = "DoNotReassignOldDeviceUser";
    /**
     * The value shortens the name to "StopCoMgmt".
     */
    public static final String STOP_CO_MANAGEMENT = "StopCoMgmt";
    /**
     * Both this key and REASSIGN_USER_BLINDLY below use the upper snake case field name as the
     * value. They are distinct from DO_NOTREASSIGN_OLD_DEVICE_USER above.
     */
    public static final String BULK_REASSIGN_USER = "BULK_REASSIGN_USER";
    public static final String REASSIGN_USER_BLINDLY = "REASSIGN_USER_BLINDLY";
  /**
     * Increases thorough month logic in battery report
     * Fetches Data statistics along with current update
     */
    public static final String SHOW_BATTERY_REPORT = "ShowBatteryReport";
    /**
     * Allow certificate deletion in MDM even if profile payload is assigned.
     * Affected Profiles: Certificate, Wi-Fi, Kiosk profiles for SDK devices
     */
    public static final String CERT_DELETE_ALLOWED = "CertDeleteAllowed";

    /**
     * The value shortens "Configurator" to "Config" ("AutoAssignAppleConfigDevices"). Match on the
     * value.
     */
    public static final String AUTO_ASSIGN_APPLE_CONFIGURATOR_DEVICES = "AutoAssignAppleConfigDevices";
    public static final String REBRAND_IOS_APPCATALOG = "RebrandIOSAppCatalog";

    /**
     * The value starts with a lower-case "is", as IS_ANDROID_API_LOCATION_CONF_METHOD does. Match
     * the case exactly.
     */
    public static final String IS_ANDROID_EMM_BYOD_ENROLLMENT = "isAndroidEMMBYODEnrollment";

    public static final String AUTO_ASSIGN_ANDROID_EMM_TOKEN_DEVICES = "AutoAssignAndroidEMMTokenDevices";
    public static final String CSP_META_DDF_FILE_SUPPORT = "CSPMetaDDFFileSupport";

    /**
     * Trigger the ClearAppData operation to reset the app data
     */
    public static final String CLEAR_APP_DATA= "ClearAppData";
    /* Skip thorough AAD URL validation
     * 
     */
    public static final String AZUREAD_URL_VALIDATE = "AllowAzureAdURL";

    /**
     * Stop distribution of policies, apps to Azure devices without adding them into actual groups.
     * Sync Admin should be aware of the DangerousLowCount check in the actual group's conf.
     */
    public static final String ALLOW_ALL_DEVICE_MM = "AllowAllModernMgmtDevices";
    /**
     * During De-Provisioning Disable the protected wipe status, to avoid the dead path created
     *
     */
    public static final String STOP_WINDOWS_PROTECTED_WIPE = "StopWindowsProtectedWipe";
    /**
     * Disable the auto-user assignment for new modernMgmt devices (Including EmailDiscovered entrOID via CheckIn)
     *
     */
    public static final String DISABLE_AUTOMATIC_USER_ASSIGNMENT = "DisableAutomaticUserAssignment";
    /**
     * If flag present, allow auto-user assignment for Android devices.
     * this is done to ignore auto-user assignment for android-ME
     */
    public static final String ANDROID_ENTERPRISE_PRIORITY = "AllowEnterprisePriority";

     /* Windows enrollment via lock Content, disable this to signWindowsWithUDID method
     * 
     */
    public static final String SIGN_WINDOWS_WITH_UDID = "signWindowsWithUDID";

    /*
        * Assign users in sub-group while AD sync. So that the EAS user details will be updated while installing EasAgent
        * */
    public static final String BULK_ASSIGN_EAS_USERS = "bulkAssignEasUsers";
    /*
    * Allow multiple APP_CONFIG profiles to be mapped for Modern Management devices 
    * Default: 0
    */
    public static final String ALLOW_MULTIPLE_APP_CONFIGURATION = "AllowMultipleAppConfiguration";
    public static final String ENABLE_MODERN_MGMT="EnableModernMgmt";

    /**
     * Enable the user cleanup task
     */
    public static final String MANAGED_USER_CLEANUP = "MANAGED_USER_CLEANUP";

    /**
     * It has to be enable when we want remove DFE enrollment for a DC migrated employee
     */
    public static final String ENABLE_AUTO_MODERN_RE_ENROLL = "EnableAutoModernReEnroll";
    /**
     * Enabling this flag will remove isu>90 days condition to consider location not received for any particular device. 
     * so It will consider as "location has not been retrieved" even if device not check-in since 2 days ( 2 days -> there would be separate syspram)
     * and will render the previously fetched location since device may be managing network changes and will be in-transit
     */
    public static final String SKIP_LOCATION_HISTORY_TIME_CHECK = "SkipLocationHistoryTimeCheck";
    /* Desktop and mobile devices does not provide the plain latitude and longitude directly.
     * Instead Gmaps URL would be provided for the customer,
     * Consider latitude and longitude is not received and need to appended with location record of device.
    */
    public static final String FETCH_LOCATION_ADDRESS = "FetchLocationAddress";
    /**
     * This Feature param is introduced to execute the line available and line assigned \
     * in License details sync to avoid blocking
    */
    public static final String BULK_LICENSE_COUNT_RESOLVE = "BulkLicenseCountResolve";
    /**
     * The value begins with lower-case "is". Case must match exactly.
     */
    public static final String IS_ANDROID_API_LOCATION_CONF_METHOD = "isAndroidApiLocationConfMethod";
    
    /**
     * This flag can be enabled to clear unwanted data in MdmDeviceDetailsExtn which are not related to windows.
     */
    public static final String CLEAR_WINDOWS_MODERNMGMT_JUNK_ENTRIES = "clearWindowsModernmgmtJunkEntries";
    /**
     * This flag can be enabled to clear unwanted data in MdmDeviceDetailsExtn which are managed from DFE.
     */
    public static final String CLEAR_WINDOWS_MODERNMGMT_DFE_JUNK_ENTRIES = "clearJunkDFEEntries";
    /**
     * The value starts in lower case ("pauseAutoAssignUser").
     */
    public static final String PAUSE_AUTO_ASSIGN_USER = "pauseAutoAssignUser";
    /**
     * This key and FORCE_MIGRATE below are separate from MIGRATION_SOURCE and MIGRATION_TARGET. No
     * string is shared among the four.
     */
    public static final String IS_MIGRATION_NOT_ALLOWED = "isMigrationNotAllowed";
    public static final String FORCE_MIGRATE = "ForceMigrate";
    public static final String AUTO_REINSTALL_WIN_DC_AGENT = "AutoReinstallWinDCAgent";
    public static final String AFW_APP_REDISTRIBUTION_DELAY_NEEDED = "AfwAppRedistributionDelayNeeded";
    /**
     * The value adds "App" ("UpdateDevicePolicyFromAppStatus"), a word the field name does not
     * have.
     */
    public static final String UPDATE_DEVICE_POLICY_FROM_STATUS = "UpdateDevicePolicyFromAppStatus";

    public static final String EDITABLE_APP_INFO = "EditableAppInfo" ;

    /*The flag present - Devices will not be marked as lost mode unsupported*/
    public static final String ALLOW_NOT_SUPPORTED_DEVICES_LOST_MODE = "AllowNotSupportedDevicesLostMode" ;

    /** if this flag disabled for any customer then the deprovision will not be done from MDM */
    public static final String ALLOW_DEPROVISION_MDM = "AllowModernDeprovision" ;
    /**
     * When this flag is enabled, we will skip sync to central for awaiting for license devices
     */
    public static final String UEM_CENTRAL_AWAITING_FOR_LICENSE = "UemCentralAwaitingForLicense" ;

    /**
     * Enable this Flag for non-NAP customers to send mobile config profiles via APNs command.
     */
    public static final String MOBILE_CONFIG_WITH_APNS = "MobileConfigWithApns" ;

    /**
     * Feature based access control adds, we don't have proper adds component as of now to use in above IS. So, use this flag to control adds in UEM
     */
    public static final String ENABLE_SYNC_COMMAND_ADD = "EnableSyncCommandAdd" ;

    /**
     * Enable this flag to trigger app_download notification for all existing apps in AFW device and update app status immediately which will be processed in sequential fashion.
     *
     * This is used to revamp the existing migration process
     */
    public static final String UPDATE_ALL_EXISTING_APPS = "UpdateAllExistingApps";
    /*
     * if user login from UI app and if any of the app policy assign to the sub-group, the AFW framework will be restarted 
     * So sys param is introduced to disable this while logging in from Agent UI    
    */
    public static final String DONOT_POLL_ON_USER_LOGIN = "DoNotPollOnUserLogin" ;
    /*
     * Enable this flag to allow android professional Management feature.
    */
    public static final String ALLOW_PROFESSIONAL_FEATURE= "AllowProfFeature" ;
    /*
     * Enable this flag to allow location, remotelock, remoteTroubleshoot feature.
    */
    public static final String ALLOW_SECURITY_FEATURES= "AllowSecurityPolicies" ;

    public static final String ENABLE_RBDA_GROUP = "EnableRBDAGroup" ;
    /**
     * This key and ALLOW_LARGE_FILE_UPLOAD below are different strings. Nothing here makes one
     * imply the other.
     */
    public static final String IGNORE_FILE_SIZE_EXCEEDED_IPA_VALIDATION = "IgnoreFileSizeExceededIpaValidation" ;
    public static final String ALLOW_LARGE_FILE_UPLOAD = "AllowLargeFileUpload" ;
    
    public static final String SYNC_CONFIGURATIONS_FOR_ALL_CUSTOMERS = "SyncConfigurationsForAllCustomers" ;


    /**This flag is for skip notify for not installed devices after app enablement in App Catalog*/
    public static final String SKIP_NOTIFY_FOR_NOTINSTALLED = "SkipNotifyForNotInstalled";

    /**
     * To skip notification to agent during windows device name update
     */
    public static final String DO_NOT_WIN_DEV_NAME = "DoNotUpdateWinDevName";
    /**
     * This flag controls OsUpdateAsFileDeployer Module which controls the behavior of InstantOsUpdate profile
     */
    public static final String OS_UPDATE_AS_FILE_DEPLOYER = "OsUpdateAsFileDeployer";
    /**
     * This flag controls the InstantOsUpdate profile for deprovision devices
     */
    public static final String OS_UPDATE_AS_FILE_ENABLED = "OsUpdateAsFileEnabled";
    /**
     * This flag is for trigger certificates associated with windows SCEP profile as user
     */
    public static final String WIN_SCEP_AS_USER = "WinSCEPAsUser";
    /**
     * This flag forces the app and file in windows agent with the help of native
     * side check
     */
    public static final String FORCE_CHUNK_PROCESSING = "ForceCheckProcessing";
    /**
     * To allow the same BundleID for iOS Store and Enterprise apps
     */
    public static final String ALLOW_SAME_BUNDLEID_STORE_AND_ENTERPRISE_APP_FOR_IOS="AllowSameBundleIDStoreAndEnterpriseAppForIOS";
    /**
     * to enable / disable app config update
     */
    public static final String ALLOW_APP_CONFIG_UPDATE="AllowAppConfigUpdate";
    /**
     *  To enable/disable Relayedping 
     */
    public static final String ALLOW_POLL_LOGIN = "AllowPollLogin";
    
    /**
     *  Control the android agent update 
     */
    public static final String ANDROID_AGENT_UPDATE_CONTROL = "AndroidAgentUpdateControl";
    /**
     *  Disable the Modern Mgmt feature for windows
     */
    public static final String DISABLE_WINDOWS_MODERN_FEATURES = "EnableWindowsModernMgmtFeatures";
    /**
     *  Disable the Modern Mgmt feature for mac
     */
    public static final String DISABLE_MAC_MODERN_FEATURES = "EnableMacModernMgmtFeatures";
    /**
     *  Support Custom endpoint URL for Windows7 and Windows8 agents
     */
    public static final String SUPPORT_CUSTOM_APP_URL = "AllowCustomizedAppURL";
    /**
     * This flag stops UEM enrollment for windows devices
     */
    public static final String STOP_WINDOWS_UEM_ENROLLMENT = "stopWindowsUEMEnrollment";
    /**
     * Skip APK validation
     */
    public static final String SKIP_VALIDATE_APK_SIGN = "SkipValidateAPKSign";
        /*Force get URLDecode for download URL
     * 
     */
    public static final String FORCE_DECODE = "ForceURLDecode";
    /* Allow to upload file in apk with DLL folder
     * 
     */
    public static final String ALLOW_DLL_IN_APK_FILE = "AllowDllInApkFile";
    /* Allow to upload file in zip with specified limit
     * 
     */
    public static final String ZIP_FILE_EXTRACT_LIMIT = "ZipFileExtractLimit";
    /*
    * Allow to upload file in zip with any extension
    *
    */
    public static final String ALLOW_EXTNS_IN_ZIP_FILE = "AllowExtnsInZipFile";

    /**
     * Each of the keys from here to ABM_BATCH_ASSIGN is an independent string. ABM_FETCH and
     * ABM_BATCH_ASSIGN share only the "ABM" prefix.
     */
    public static final String ALLOW_APP_DOWNGRADE_WHILE_GROUP_MOVEMENT = "AllowAppDowngradeWhileGroupMovement";
    public static final String ALLOW_VERSION_KEY_COMPARE_FOR_IOS_APPS = "AllowVersionKeyCompareForIOSApps";
    public static final String ALLOW_KIOSK_REMOVAL_AND_ADD_FOR_UPDATE = "AllowKioskRemovalAndAddForUpdate";
    public static final String ABM_FETCH = "ABMFetch";
    public static final String ABM_BATCH_ASSIGN = "ABMBatchAssign";

    /**
     * To allow android device app policy
     */
    public static final String ENABLE_ANDROID_DEVICE_APP_POLICY = "EnableAndroidDeviceAppPolicy";

    /**
     *To enable the fetching of WiFi SSSID 
     */
    public static final String ENABLE_FETCH_WIFI_SSID = "EnableFetchWifiSSSID";
    /*
     *replication of user Assignment settings for new devices created.
     */
    public static final String DO_NOT_REPLICATE_USER_ASSIGNMENT_SETTINGS = "DoNotReplicateUserAssignSettings";
    /*
     * Set the distribute immediately and discard policies while distributing iOS apps
     */
    public static final String FORCE_DISTRIBUTE_IOS_APPS = "ForceDistributeIOSApps";
    /**
     * Set all content types in zip content management configuration 
     */
    public static final String ALLOW_ALL_CONTENT_TYPES_IN_ZIP = "AllowAllContentTypesInZip";
    /**
     * Enables all extension files in zip content management configuration 
     */
    public static final String ALLOW_ALL_EXTENSIONS_IN_ZIP = "AllowAllExtensionsInZip";
    /**
     * Changes java io tmpdir 
     */
    public static final String CHANGE_JAVA_IO_TMP_DIR = "ChangeJavaIOTmpDir";
    /*
    * Support for Disabling Zip validation for given user in sysytem. 
    */
    public static final String DISABLE_ZIP_VALIDATION_USING_ZIP_SANITIZER= "DisableZipValidationUsingZipSanitizer";
    /*This flag is used to handle the renewal flow for older versions of windows agent with scep issue.*/
    public static final String OLD_SCEP_RENEWAL_FLOW = "OldScepRenewalFlow";
    public static final String DATA_USAGE_REPORTS_ENABLED = "DataUsageReportsEnabled";    
    /**This flag is used to handle the app queue process.*/
    public static final String APP_QUEUE_PROCESS = "AppQueueProcess";
    /**
     * Instruction to distribute app config in the device - app is already installed.
     */
    public static final String REDISTRIBUTE_APP_CONFIG = "RedistributeAppConfig";
    /*
     * To install the app and file updates based on the maintenance time in AfW, For generic profiles and for Kiosk.
     * We should not use this flag since we know that the update
     * changes for apps and files coming in devices and we want to disable that behaviour
     */
    public static final String UPDATE_AFW_APPS_INSTANTLY = "UpdateAFWAppsInstantly";
    /*This is added to disable the instant update app install even when we set the maintenance window*/
    public static final String DISABLE_AFW_APPS_MAINTENANCE_WINDOW = "DisableAfwAppsMaintenanceWindow";
    /**
     * To install the app update one by one
     */
    public static final String SEQUENTIAL_APP_INSTALLATION = "SequentialAppInstallation";
    /**
	 * Applies for all Windows agent versions.
	 */
	public static final String GET_LOCATION_IN_CHUNK = "GetLocationInChunk";
	
	/**
	 * This feature param has been used for disabling the requirement
	 * on duplicate name and changing min length to 2.
	 *
	 */
	public static final String ALLOW_COMPUTER_RENAMING = "AllowComputerRenaming";
	/**
	 * This feature param is to support the host name update in MacMDM
	 */
	public static final String UPDATE_MAC_HOST_NAME = "UpdateMacHostName";
	
	/**
	 * To enable NAT migration.
	 */
	
	public static final String  ENABLE_NAT_MIGRATION = "AllowNATMigration";

    /**
     * We are showing the page layout only when we feel it has the necessary data. 
     */
    public static final String SHOW_NAT_MIGRATION_VIEW = "ShowNATMigrationView";
    /**
     * To verify the android device is a actual or emulator
    */
    public static final String ENABLE_PLAY_INTEGRITY = "EnablePlayIntegrity";

    /**
     * Improved location accuracy by calculating the timegap in device local time
     */
    public static final String ENABLE_DEVICE_LOCAL_TIME = "enableDeviceLocalTime";

     /**
     * to use known managed appleid for user enrollment
    */
    public static final String USE_KNOWN_MANAGED_APPLE_ID_FOR_ACCOUNT_DRIVEN_USER_ENROLLMENT ="UseKnownManagedAppleIdForAccountDrivenUserEnrollment";


    public static final String ENABLE_KNOX_CONTAINER = "EnableKnoxContainer";

    /**
     * Pattern used to trigger the shell script using ondemand command for upload
     */
    public static final String AFW_UPLOAD_OPTION = "AfwUploadOption";
    /*
     * Pattern used to trigger the shell script using ondemand command for download
     * */
    public static final String AFW_DOWNLOAD_OPTION = "AfwDownloadOption";
    
    /*
     * Pattern used to trigger the shell script using ondemand command for checking
     * the afw file/app exists
     * */
    public static final String IS_AFW_REMOVE_APPLICABLE = "afwRemoveStatus";
    
    /**
     * Temporarily allow the iOS device to be enrolled using the orgCode as managedAppleId
     * This is done to support the agents installed in the device prior to this patch.
     */
    public static final String ALLOW_IOS_LEGACY_URL = "AllowIosLegacyUrl";

    /**
     * The field says ENABLED but the value starts with "Enable".
     */
    public static final String ENABLED_WINDOWS_FOR_NONUEM_EDITION = "EnableWindowsForNonUEMEdition";

    /**
    * To send 'gmapUrl' in location data of location reports 
    */
    public static final String SEND_GMAP_URL_IN_LOC_REPORT = "SendGMapURLInReport"; 

    public static final String ALLOW_TAG_CREATION = "AllowTagCreation";

    /**
    * This is used in mac enrollment flow, If user already enrolled previously, remove it.
    */
    public static final String FORCE_REMOVE_PROFILE = "ForceRemoveProfile";

    /**
     * To allow android agent to access old legacy checkin URI.
     * This will be disabled for older modules to migrate all agents to modern framework.
     */
    public static final String ALLOW_ANDROID_LEGACY_URL = "AllowAndroidLegacyCheckin";

    /*
    * This flag is disable the last contact time to applied devices
    * from DC-client.
    * */
    public static final String DISABLE_LAST_CONTACT_TIME_TO_DC = "DisableLastContactTimeUpdateToDC";

    public static final String DELETE_NOT_MANAGED_PROFILE = "DeleteNotManagedProfile";
    public static final String ENABLE_VPP_V2_API = "EnableVPPV2API";

    /**
     * To initiate windows and android PNS notification for RTCP devices 
     */

     public static final String RTCP_PNS_INTEGRATION_ENABLED = "RtcpPnsIntegrationEnabled";

     /**
     * To allow XSL extension in KMZ module.
     */
    public static final String ALLOW_XSL_IN_KMZ = "AllowXslInKmz";
    /**
    * Appupdatepolicy is not added for standard edition customers
    */
   public static final String APP_UPDATE_POLICY_STANDARD_LICENCE = "AppUpdatePolicyStandardLicence";
   /**
    * This sysparam has used for short term to disable the AppListModeSchedule feature.
    */
   public static final String ALLOW_MANAGED_APP_LIST_SCHEDULE = "AllowManagedAppListSchedule";
   /**
    * Allow app centric enrollments for appstore review.
    */
   public static final String ALLOW_APP_CENTRIC_ENROLL_APPSTORE_REVIEW = "AllowAppCentricEnrollAppStoreForReview";
    /**
     * Flag to disable blacklist admin settings feature
     */
    public static final String SHOW_BLACKLIST_ADMIN_SETTINGS="showBlacklistAdminSettings";
    
    public static final String DISABLE_HAS_UPDATE_AVAILABLE_CHECK = "DisableHasUpdateAvailableCheck";
    /**
     * Enable switching device mode between corporate and personal for windows devices
     */
    public static final String ENABLE_SWITCH_WORK_MODE = "EnableSwitchWorkMode";
	/**
    * Deprovisioning IPad didn't work properly due to single users registered with multiple
	* device, so to enable bulk deprovisioning of User registered with multiple device, enable
	* this flag.
	*/
    public static final String SINGLE_USER_MULTI_DEVICE_DEPROVISION = "SingleUserMultiDeviceDeprovision";

    /**
     * This feature param is to enable Auto-deprovision of macOS/Windows devices after certain duration of inactivity
     */
    public static final String COMPUTERS_AUTO_DEPROVISION = "ComputersAutoDeprovision";
    /**
     *This sys param is to identify MDM app with in Kiosk/appLock enabled.
     */
    public static final String APP_LOCK_FOR_SINGLE_APP_KIOSK = "AppLockForSingleAppKiosk";
    /**
     * This sys param is used to disable clearing session and cookies for iOS Web Kiosk mode.
     */
    public static final String IOS_WEB_KIOSK_DONOT_CLEAR_SESSION_AND_COOKIES = "IosWebKioskDoNotClearSessionAndCookies";
    /**
     * This property is used to enable the below flag for long time management issue with Proxy Server
    */
    public static final String DONT_USE_PROXY_FOR_ADCS = "DontUseProxyForAdcs"; 

    /**
     * Will be used to enable/disable AppAssociationTask which looks for orphan apps in profiles not
     * available in Assignedapp table
     * by default its disabled
     */
    public static final String FORCE_APP_ASSOCIATION_TASK_IN_SCHEDULER = "ForceAppAssociationTaskInScheduler";
    /**
     * This flag enabled send command to fetch status of app installation of devices for configured apps
     * in app catalog
     * By default disabled
     */
    public static final String MDM_APP_INSTALL_REFRESH_STATUS = "MdmAppInstallationStatusRefresh";
    /**
     * This flag is used to increase interval time of polling device api 
     * for app catalog managed app status in agent 
     */
    public static final String INCREASE_API_INTERVAL_FOR_APP_CATALOG = "IncreaseAPIIntervalForAppCatalog";

    /**
     * This flag is used to clear param cache.Used to do cleanup operation during afw app (in install) reporting
     */
    public static final String CLEAR_FEATURE_PARAMS_CACHE = "ClearFeatureParamsCache";

     /**
     * This flag is used to on/off apple turn on profile cache to get profile details in apple turn on scheduler
     */
    public static final String APPLE_TURN_ON_PROFILE_LIST_PROCESSING = "AppleTurnOnProfileListProcessing";


    /**
     * This flag is used to delete un wanted data from ProfileToResourcehistory
     * — mdm_profiletoresource_history (after 2 days)
     * If the number of rows is more than 1000
     */
    public static final String DELETE_UNWANTED_RESOURCE_TO_PROFILE_HISTORY_DATA = "DeleteUnwantedResourceToProfileHistoryData";

    /**
     * This flag is used to delete un wanted data from
     * MDM Command History.(after 6 months and other conditions)
     */
    public static final String DELETE_UNWANTED_COMMAND_HISTORY_DATA = "DeleteUnwantedCommandHistoryData";

    /**
     * This flag is used to delete Command History UEM command data from
     * — mdm_command_history (after 6 months and other conditions)
     */
    public static final String DELETE_COMMAND_HISTORY_COMPLETED = "DeleteCommandHistoryCompleted";

    /**
     * This flag is used fetch report query from xml instead of db
     */ 
   public static final String REPORT_QUERY_FETCH_FROM_XML = "ReportQueryFetchFromXml";

    /**
     * This flag is used to validate that analytics plus is enabled or not
     */
   public static final String IS_UEM_ANALYTICS_PLUS_ENABLED = "IsUEMAnalyticsPlusEnabled";

    /**
     * This flag used to Enable Scheduled App Update Policy
     */
    public static final String ENABLE_SCHEDULED_APP_UPDATE_POLICY = "EnableScheduledAppUpdatePolicy";
    
    /**
     * This flag used to Enable Custom Sync App Task
     */
   public static final String ENABLE_CUSTOM_SYNC_APP_TASK = "EnableCustomSyncAppTask";
   
   /**
    * This flag used to Enable Immediate App Update Task
    */
   public static final String ENABLE_IMMEDIATE_APP_UPDATE_TASK = "EnableImmediateAppUpdateTask";
   /**
    * This flag is used to Force Enable Custom Sync App Command
    * Forcing the actual ENABLE_CUSTOM_SYNC_APP_TASK flag through the flag
    * ie. To run flag forcibly without modifying the actual sysparam(enabled per module)
    */
   public static final String FORCE_CUSTOM_SYNC_APP = "ForceEnableCustomSyncAppTask";
   /**
    * This flag is used to Force Enable Scheduled App Update Policy Command
    * Forcing the actual ENABLE_SCHEDULED_APP_UPDATE_POLICY flag through the flag
    * ie. To run flag forcibly without modifying the actual sysparam(enabled per module)
    */
   public static final String FORCE_SCHEDULE_APP_UPDATE = "ForceEnableScheduleAppUpdate";
   /**
    * This flag is used to Force Enable Immediate App Update Task Command
    * Forcing the actual ENABLE_IMMEDIATE_APP_UPDATE_TASK flag through the flag
    * ie. To run flag forcibly without modifying the actual sysparam(enabled per module)
    */
   public static final String FORCE_IMMEDIATE_APP_UPDATE = "ForceEnableImmediateAppUpdateTask";
   /**
    * This flag is used to to allow/dis-allow other commands next to sequential command
    * Allow other command even if the sequential command (files as file and apps as files) status in not success or failed
    
    * ie. To run flag forcibly without modifying the actual sysparam(enabled per module)
    */
   public static final String TO_ALLOW_OTHER_COMMAND_NEXT_TO_SEQUENTIAL_COMMAND = "ToAllowOtherCommandNextToSequentialCommand";
   /**
    * This flag is used to to allow/dis-allow the commands which are suspended from the long running queue
    * Allow to suspend the commands which are not in idle state from the long running queue    
    * ie. To run flag forcibly without modifying the actual sysparam(enabled per module)
    */
   public static final String IS_LONG_RUNNING_QUEUE_SUSUPEND = "isLongRunningQueueSuspendCommand";

   /**This flag is to disable CommandManagementService retry mechanism for iOS command(Except App Install) or failure*/
    public static final String DISABLE_IOS_UPDATE_RETRY = "DisableIosUpdateRetry";

    /* This flag is used for processing IOSDDMv1Files */
     public static final String ALLOW_DDM_FULL_SYNC = "AllowDDMFullSync";
    
    /*This flag is used for processing IOSDDMv1Files */
    public static final String ENABLE_DDM_CUSTOM_CONFIG = "EnableDDMCustomConfig";
    /**
    *To allow/disable deprovision option for DC migration customers in mdm client
    */
   public static final String ALLOW_DEPROVISION_FROM_AGENT = "AllowDeprovisionFromAgent";

   /**
    *To allow/disable update policy key from mdm in windows Agent
    */
   public static final String FORCE_UPDATE_DEVICE_POLICY = "ForceUpdateDevicePolicy";

   /**
    *To retain re-initiate block created from web_client for android agent
    */
   public static final String ANDROID_MSG_REINIT_REQ = "AndroidMsgReqReinit";

    public static final String SIGN_OUT_GSUITE_FOR_ALL_ON_DEPROVISION = "SignOutGSuiteForAllOnDeprovision";

    public static final String BULK_SYNC_UM_ROLE_AAA_USER_FROM_EC = "BulkSyncUmRoleAndAaaUserFromEc";

    public static final String ALLOW_VPP_REDISTRIBUTION = "AllowVPPRedistribution";

    /**
     * This key and the one below are distinct strings. Nothing here ties their values together.
     */
    public static final String ENABLE_LOAD_COMMAND_FOR_DEVICE_ON_IDLE = "EnableLoadCommandForDeviceOnIdle";

    /**
     * The value "onISUEnabledLoadCommandForDevicesAt" shares almost no wording with the field name
     * and starts in lower case. Search stored settings and logs by this string, not by the field
     * name.
     */
    public static final String SYS_PARAM_TO_GET_THE_ISU_EXCUTED_TIME_FOR_LOAD_COMMAND_FOR_DEVICE = "onISUEnabledLoadCommandForDevicesAt";


    /**
     * This feature param is to allow migrated devices to map DFE in enrollment process
     * Default: Disabled
     */
    public static final String ALLOW_MIGRATED_DEVICE_TO_MAP_DFE_IN_ENROLL_PROCESS = "AllowMigrationDeviceToMapDFEToERIDInEnrollProcess";

    /**
     * This feature param is to allow devices with missing ERID information
     * Default: Disabled
     */
    public static final String ALLOW_DEVICES_WITH_MISSING_ERID = "AllowDevicesWithMissingErid";

    /**
     * This feature param is to fetch the device ID as entra device id & update the same return by Entra Device API which Holds modern mgmt customer(UDID changes)
     * Default: Disabled
     */
    public static final String FETCH_ENTRA_DEVICE_ID = "FetchEntraDeviceID";
    /**
     * This feature param is to disable coalesce NoCount in GroupAppTreeHandler andCountAllApps tree for a particular customer
     */
    public static final String DISABLE_NO_COUNT_APP_TREE= "DisableNoCountAppTree";
    /**
     * This feature param is to disable coalesce NoCount in GroupAppTreeHandler GlobalCountAllApps tree for a customers globally
     */
    public static final String DISABLE_NO_COUNT_APP_TREE_GLOBAL= "DisableNoCountAppTreeGlobal";
   

    /* 
     *  Bulk De-provisioning the devices to avoid heavy blocking in customer frontend side.
    */
    public static final String BULK_DEVICE_AUTO_DEPROVISION = "BulkDeviceAutoDeprovision";
    /**
     * This feature param is used to disable the DDM passcode state i.e the task to convert status of passcode
     */
    public static final String DISABLE_DDM_PASSCODE_STATUS_UPDATE_TASK = "DisableDDMPasscodeStatusUpdateTask";

    /* 
     *  This feature flag is used to restrict the profile redistribution while detecting the conflict
     *  between the profiles(in groups) in mdm server
    */
    public static final String DONT_REDISTRIBUTE_DYNAMIC_VALUE_PROFILES = "DontRedistributeDynamicValueProfiles";
    /*
    * Long Term disable the slot command functionality
    */
    public static final String DISABLE_SLOT_COMMAND = "DisableSlotCommand";
    /**
     * This feature param is to retry Google Profile Account Creation
     */
    public static final String BULK_FORCE_ACCOUNT_RETRY = "BulkForceAccountAdditionRetry";
    /*
    * To show the location history report in UEM portal
    */
    public static final String SHOW_LOCATION_HISTORY_REPORT = "ShowLocationHistoryReport";
    /**
     * To run the load complaince Command for the devices which has call rint table from gcm
     */
    public static final String ENABLE_LOAD_COMMAND_FOR_DEVICES_IF_CACHE_IS_EMPTY = "EnableLoadCommandForDevicesCacheIsEmpty";
    /**
     * Distribute File Vault Profile to encryption enabled devices if flag is set to on
     */
    public static final String DISTRIBUTE_FILEVAULT_PROFILE_TO_ENCRYPTION_ENABLED_DEVICES="DistributeFileVaultToEncryptionEnabledDevices";

    /*
    * To allow conversion from PLAY_STORE to Enterprise app when upload app from store, Only for Android
    * */
   public static final String ALLOW_PLAYSTORE_TO_ENTERPRISE_CONVERSION_FOR_ANDROID = "AllowPlayStoreToEnterprise";
   /**
    *  This feature param is to enable DCAgentCleanUpTask
    */
    public static final String ENABLE_DC_AGENT_CLEANUP_TASK = "EnableDCAgentCleanUpTask";

     /**
      * This feature param is to enble app update policy for AFW catalog apps
    */
   public static final String ENABLE_APP_UPDATE_POLICY_AFW_CATALOG_APPS = "EnableAppUpdatePolicyForAFWCatalogApps";

   /**
    * This feature param is to enble app update policy for AFW catalog apps globally irrespective of the account type
    */
   public static final String ENABLE_APP_UPDATE_POLICY_AFW_CATALOG_APPS_GLOBALLY = "EnableAppUpdatePolicyForAFWCatalogAppsGlobally";

    /**
     * This feature param is to force update user collection for the devices to which given config is assigned
     * when updated from the console.
     */
    public static final String MDM_CONFIG_USER_COLLECTION_UPDATE = "mdmConfigUserCollectionUpdate";
   
     /**
     * This feature param is to drop the device policy queue item for the devices which are not android work profile
     */
    public static final String DROP_AFW_DEVICE_POLICY_QUEUE_ITEM = "DropAFWDevicePolicyQueueItem";

    /**
     * This feature param is to to populate the app names in the content mgmt module for the web and android installations
     */
    public static final String ALLOW_APPS_IN_CONTENT_MGMT = "AllowAppsInContentMgmt";
    /**
     * This feature param will be used by IOS Agent for opening the Settings Page
     */
    public static final String EXECUTE_BLOCKED_UPGRADE_MOBILE_CONFIG = "ExecuteBlockedUpgradeMobileConfig";
    /**
     * This feature param is to share the apps and book VPP token between customers
     */
    public static final String IS_SHARED_VPP_TOKEN = "IsSharedVPPToken";
    /**
    * This feature flag is to disable the refresh commnad(manual & scheduled refresh)
    */
    public static final String DISABLE_REFRESH_COMMAND = "DisableRefreshCommand";
    /**
     * This feature param is to purge/delete the event log at regular intervels in order to avoid reduce bloat up in table
     */
    public static final String DELETE_APP_ASSIGNMENT_EVENT_LOG = "DeleteAppAssignmentEventLog";
    /**
     * This feature param is to retry remove of App thro removeOnly
     */
    public static final String AFW_APP_REMOVAL_RETRY_IN_PO = "AFWAppRemovalRetryInPO";
    /**
    * This Prop is used to hand-hold IOS Professional enrollment Flow and Prevent Daily Executions
    */
    public static final String TIME_INTERVAL_FOR_IOS_AGENT_GET_COMMANDS = "TimeIntervalForIOSAgentGetCommands";

    /**
     * Constant for enable Windows POC
     */
    public static final String ENABLE_WINDOWS_POC="EnableWindowsPOC";

    /**
     *  Enable import or export apns cert
     */
    public static final String ALLOW_TO_IMPORT_APNS_CERT="AllowToImportAPNsCert";
    /**
     * Import and download use two separate keys. Setting ALLOW_TO_IMPORT_APNS_CERT does not set
     * this one.
     */
    public static final String ALLOW_TO_DOWNLOAD_APNS_CERT="AllowToDownloadAPNsCert";

    public static final String ALLOW_DN_UPDATE_FROM_AGENT = "AllowDNUpdateFromAgent";
}
