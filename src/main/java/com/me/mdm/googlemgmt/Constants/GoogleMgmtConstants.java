/*
 * Collects the string and integer constants that the Google management code shares, grouped by
 * topic into nested holder classes such as enrollment, applications, inventory, security and
 * Wi-Fi. Most members are compile-time constants, which the compiler copies into the code that
 * uses them. The one value computed from another class when it loads is the enrollment token
 * validity. The integer management-kind codes are the values that the manager's queue factory
 * switches on.
 */
package com.me.mdm.googlemgmt.Constants;

import com.me.mdm.server.enrollment.MDMEnrollmentOTPHandler;

public class GoogleMgmtConstants {
    /**
     * Path segment for the enterprise collection; the URI builder starts every resource path with
     * it, followed by a slash and the enterprise id.
     */
    public static final String ENTERPRISES = "enterprises";
    public static final String CUSTOMER = "Customer";
    /**
     * ENROLLMENT_TOKENS, DEVICES and POLICIES are path segments that the URI builder appends after
     * the enterprise base path, e.g. enterprises/E1/devices.
     */
    public static final String ENROLLMENT_TOKENS = "enrollmentTokens";
    public static final String ENROLLMENT_TOKEN_ID = "enrollmentTokenID";
    public static final String DEVICES = "devices";
    public static final String DEVICE_ID = "deviceId";

    public static final String POLICIES = "policies";
    /**
     * Management-kind codes: GoogleMgmtManager.getQueueProcessor maps 1 to the Android management
     * queue processor and 2 to the Play EMM one; 3 has no mapping there and yields null.
     */
    public static final int AMAPI_MGMT = 1;
    public static final int PLAYEMM_MGMT = 2;
    public static final int CHROME_MGMT = 3;

    public static final int DEVICE_TYPE_MOBILE = 1;

    /**
     * Holds the same key text as JSONKeyConstants.ERROR_MESSAGE, so either constant reads or
     * writes the same JSON entry.
     */
    public static final String ERROR_MESSAGE = "ErrorMessage";
    /**
     * Declared as a boxed Integer, so it is not a compile-time constant and is read from this
     * class at run time; it unboxes automatically in arithmetic and numeric comparisons.
     */
    public static final Integer MAX_RESOURCES_PER_BATCH = 500;
    public static final String COMMAND_WIPE = "Wipe";

    public static final String GOOGLE_POLICY_NAME = "AMDPC";
    public static final String POLICY_SYNC_TASK = "PolicySyncTask";

    /**
     * Every field here except TOKEN_VALIDITY is a compile-time constant that gets inlined, so only
     * reading TOKEN_VALIDITY triggers this class's initialization and the OTP handler call.
     */
    public static class EnrollmentConstants {
        public static final String DEFAULT_AM_POLICY = "MDMDefaultAMPolicy";
        /**
         * Computed once at class initialization as the OTP expiry time divided by 1000 with an s
         * suffix, e.g. an integral value of 900000 becomes "900s". It is not final and is not
         * recomputed, so a later change to the OTP expiry is not reflected unless code reassigns
         * it. An exception from the handler here fails class initialization.
         */
        public static String TOKEN_VALIDITY = String.valueOf(MDMEnrollmentOTPHandler.getInstance().getOTPExpireTime()/1000)+"s" ;
        /**
         * String forms of personal and corporate usage; the numeric forms below give personal 2
         * and corporate 1, so don't map between them by declaration order.
         */
        public static final String PERSONAL_USAGE = "PERSONAL_USAGE_ALLOWED";
        public static final String CORPORATE_USAGE = "PERSONAL_USAGE_DISALLOWED";
        public static final boolean ONE_TIME_USAGE = true;
        public static final int GMGMT_PERSONAL_USAGE = 2;
        public static final int GMGMT_CORPORATE_USAGE = 1;
        public static final String ADDITIONAL_DATA = "additionalData";
        public static final String LAST_ENROLLED_TIME = "LAST_ENROLLED_TIME";
        public static final String ENROLLMENT_TOKEN_KEY = "com.google.android.apps.work.clouddpc.EXTRA_ENROLLMENT_TOKEN";
        /**
         * Ends with an empty query parameter, so a value has to be appended for the address to
         * carry it.
         */
        public static final String SIGN_IN_URL_SUCCESSFUL_LOGIN = "https://enterprise.google.com/android/enroll?et=";
        public static final String SIGN_IN_URL_FAILED_LOGIN = "https://enterprise.google.com/android/enroll/invalid";
    }

    public static class ApplicationConstants {
        public static final String APPLICATION_SOURCE_UNSPECIFIED = "APPLICATION_SOURCE_UNSPECIFIED";
        public static final String SYSTEM_APP_FACTORY_VERSION = "SYSTEM_APP_FACTORY_VERSION";
        public static final String SYSTEM_APP_UPDATED_VERSION = "SYSTEM_APP_UPDATED_VERSION";
        public static final String INSTALLED_FROM_PLAY_STORE = "INSTALLED_FROM_PLAY_STORE";
        /**
         * These key names mix case styles (appname, packageName, VersionCode), so use them exactly
         * as written.
         */
        public static final String APP_NAME = "appname";
        public static final String PACKAGE_NAME = "packageName";
        public static final String VERSION_CODE = "VersionCode";
        public static final String VERSION_NAME = "VersionName";
        public static final String APP_LIST = "AppList";
    }

    public static class InventoryConstants {
        /**
         * A single string holding two parts joined by a semicolon; split on the semicolon to use
         * the parts separately.
         */
        public static final String ASSET_SCAN_USER_INVOKED = "AssetScan;USER_INVOKED";
        public static final String ADB = "Adb";
        public static final String DEVELOPER_SETTINGS = "DeveloperSettings";
        public static final String UNKNOWN_SOURCES = "UnknownSources";
        public static final String DEVICE_STATE_UNSPECIFIED = "DEVICE_STATE_UNSPECIFIED";
        public static final String ACTIVE = "ACTIVE";
        public static final String DISABLED = "DISABLED";
        public static final String DELETED = "DELETED";
        public static final String PROVISIONING = "PROVISIONING";
        public static final String SOFTWARE_DETAILS = "SoftwareDetails";
        public static final String UPDATE_DETAILS = "OsUpdateDetails";
        public static final String NETWORK_DETAILS = "NetworkDetails"; 
        public static final String SECURITY_DETAILS = "SecurityDetails";
        public static final String DEVICE_DETAILS = "DeviceDetails";
        public static final String RAM_MEASURED = "RAM_MEASURED";
        public static final String INTERNAL_STORAGE_MEASURED = "INTERNAL_STORAGE_MEASURED";
        public static final String EXTERNAL_STORAGE_DETECTED = "EXTERNAL_STORAGE_DETECTED";
        public static final String EXTERNAL_STORAGE_MEASURED = "EXTERNAL_STORAGE_MEASURED";
        public static final String EXTERNAL_STORAGE_REMOVED = "EXTERNAL_STORAGE_REMOVED";
        public static final String BATTERY_LEVEL_COLLECTED = "BATTERY_LEVEL_COLLECTED";
    }

    public static class ApplicationEventType {
        public static final String INSTALLED = "INSTALLED";
        public static final String CHANGED = "CHANGED";
        public static final String DATA_CLEARED = "DATA_CLEARED";
        public static final String REMOVED = "REMOVED";
        public static final String REPLACED = "REPLACED";
        public static final String RESTARTED = "RESTARTED";
        public static final String PINNED = "PINNED";
        public static final String UNPINNED = "UNPINNED";

    }

    /**
     * Repeats INSTALLED and REMOVED with the same text as ApplicationEventType; the separate
     * holders keep the two sets apart even though their values compare equal.
     */
    public static class ApplicationState {
        public static final String INSTALLED = "INSTALLED";
        public static final String REMOVED = "REMOVED";
    }

    /**
     * Numeric codes that tell the two DpcType kinds apart; compare against these constants rather
     * than bare numbers.
     */
    public static class DpcType {
        public static final int ME_MDM_DPC = 1;
        public static final int GOOGLE_ADP_DPC = 2;
    }

    public static class NonComplianceReason {
        public static final String APP_NOT_INSTALLED = "APP_NOT_INSTALLED";
        public static final String APP_NOT_UPDATED = "APP_NOT_UPDATED";
    }

    public static class InstallationFailureReason {
        public static final String INSTALLATION_FAILURE_REASON_UNKNOWN = "INSTALLATION_FAILURE_REASON_UNKNOWN";
        public static final String IN_PROGRESS = "IN_PROGRESS";
        public static final String NOT_FOUND = "NOT_FOUND";
        public static final String NOT_COMPATIBLE_WITH_DEVICE = "NOT_COMPATIBLE_WITH_DEVICE";
        public static final String NOT_AVAILABLE_IN_COUNTRY = "NOT_AVAILABLE_IN_COUNTRY";
        public static final String NOT_ENROLLED = "NOT_ENROLLED";
        public static final String USER_INVALID = "USER_INVALID";

    }

    public static class SystemUpdateType {

        public static final String AUTOMATIC       = "AUTOMATIC";
        public static final String WINDOWED        = "WINDOWED";
        public static final String POSTPONE        = "POSTPONE";
    }

    /**
     * Two value sets share this holder: the four from POSTURE_UNSPECIFIED through
     * POTENTIALLY_COMPROMISED, and the four from SECURITY_RISK_UNSPECIFIED onward.
     */
    public static class Security {
        public static final String POSTURE_UNSPECIFIED       = "POSTURE_UNSPECIFIED";
        public static final String SECURE                    = "SECURE";
        public static final String AT_RISK                    = "AT_RISK";
        public static final String POTENTIALLY_COMPROMISED    = "POTENTIALLY_COMPROMISED";
        public static final String SECURITY_RISK_UNSPECIFIED  = "SECURITY_RISK_UNSPECIFIED";
        public static final String UNKNOWN_OS                 = "UNKNOWN_OS";
        public static final String COMPROMISED_OS             = "COMPROMISED_OS";
        public static final String HARDWARE_BACKED_EVALUATION_FAILED = "HARDWARE_BACKED_EVALUATION_FAILED";
    }

    public static class ConnectedWorkAndPersonalApp {
        public static final String CONNECTED_WORK_AND_PERSONAL_APP_UNSPECIFIED  = "CONNECTED_WORK_AND_PERSONAL_APP_UNSPECIFIED";
        public static final String CONNECTED_WORK_AND_PERSONAL_APP_DISALLOWED  = "CONNECTED_WORK_AND_PERSONAL_APP_DISALLOWED";
        public static final String CONNECTED_WORK_AND_PERSONAL_APP_ALLOWED  = "CONNECTED_WORK_AND_PERSONAL_APP_ALLOWED";
    }
    /**
     * Holds file type strings plus the key names for certificate references and the type field;
     * ROOT_CERTIFICATE carries the value Authority.
     */
    public static class CertificateMgmt {
        public static final String FILE_TYPE_X509 = "X509";
        public static final String FILE_TYPE_PKCS12 = "PKCS12";
        public static final String SERVER_CA_REFS = "ServerCARefs";
        public static final String CLIENT_CA_REF = "ClientCertRef";
        public static final String CERT_TYPE = "Type";
        public static final String ROOT_CERTIFICATE = "Authority";
        public static final String SERVER_CERTIFICATE = "Server";
        public static final String CLIENT_CERTIFICATE = "Client";
    }

    /**
     * Mixes protocol value strings such as PEAP, EAP-TLS and MSCHAPv2 with key names such as
     * Outer, Inner and GUID, so check which kind a constant is before using it.
     */
    public static class WiFi {
        public static final String OUTER_EAP = "WPA-EAP";
        public static final String OUTER_PROTOCOL = "Outer";
        public static final String INNER_PROTOCOL = "Inner";
        public static final String INNER_MSCHAPv2 = "MSCHAPv2";
        public static final String INNER_PAP = "PAP";
        public static final String OUTER_PEAP = "PEAP";
        public static final String OUTER_TLS = "EAP-TLS";
        public static final String OUTER_TTLS = "EAP-TTLS";
        public static final String GUID = "GUID";
        public static final String MAC_ADDRESS_RANDOMIZATION_MODE = "MACAddressRandomizationMode";
        public static final String HARDWARE_ADRRESS = "Hardware";
        public static final String AUTOMATIC_ADDRESS = "Automatic";
        public static final String DOMAIN_SUFFIX_MATCH = "DomainSuffixMatch";
    }

    public static class Restriction {
        public static final String ALLOW_INSTALL_DEVICE_WIDE                = "ALLOW_INSTALL_DEVICE_WIDE";
        public static final String ALLOW_INSTALL_IN_PERSONAL_PROFILE_ONLY   = "ALLOW_INSTALL_IN_PERSONAL_PROFILE_ONLY";
        public static final String DISALLOW_INSTALL                         = "DISALLOW_INSTALL";
        public static final String UNTRUSTED_APPS_POLICY_UNSPECIFIED        = "UNTRUSTED_APPS_POLICY_UNSPECIFIED";
    }

    public static class ManagementMode {
        public static final String DEVICE_OWNER = "DEVICE_OWNER";
        public static final String  PROFILE_OWNER = "PROFILE_OWNER";
    }
    /**
     * Names and values differ here: RESTRICTED_ACCESS holds WHITELIST and ALL holds BLACKLIST, so
     * match on the value when reading data back.
     */
    public static class PlayStoreMode {
        public static final String PLAY_STORE_MODE_UNSPECIFIED = "PLAY_STORE_MODE_UNSPECIFIED";
        public static final String RESTRICTED_ACCESS = "WHITELIST";
        public static final String ALL = "BLACKLIST";
    }

    public static class Ownership {
        public static final String PERSONALLY_OWNED = "PERSONALLY_OWNED";
        public static final String COMPANY_OWNED = "COMPANY_OWNED";
    }
}
