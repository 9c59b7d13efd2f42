/*
 * Holds the field-name strings for device, policy and enterprise requests. Devices holds each
 * field as a dotted path under devices, and Device holds the same names without that prefix. So a
 * Devices path equals "devices." followed by the matching Device name.
 */
package com.me.mdm.googlemgmt.Constants;

public class GoogleMgmtRequestFields {

    /**
     * Top-level support message field names that sit outside any nested group.
     */
    public static final String SHORT_SUPPORT_MESSAGE = "shortSupportMessage";
    public static final String LONG_SUPPORT_MESSAGE = "longSupportMessage";

    public static class Devices {

        /**
         * Every entry is "devices." plus a field name; the last five reach one level deeper, e.g.
         * devices.hardwareInfo.model.
         */
        public static final String NAME = "devices.name";
        public static final String ENROLLMENT_TIME = "devices.enrollmentTime";
        public static final String ENROLLMENT_TOKEN = "devices.enrollmentTokenData";
        public static final String STATE = "devices.state";
        public static final String MGMT_MODE = "devices.managementMode";
        public static final String OWNERSHIP = "devices.ownership";
        public static final String APILEVEL = "devices.apiLevel";
        public static final String SECURITY_POSTURE = "devices.securityPosture";
        public static final String HARDWARE_INFO = "devices.hardwareInfo";
        public static final String SOFTWARE_INFO = "devices.softwareInfo";
        public static final String POWER_MGMT_EVENTS = "devices.powerManagementEvents";
        public static final String MEMORY_INFO = "devices.memoryInfo";
        public static final String MEMORY_EVENTS = "devices.memoryEvents";
        public static final String DEVICE_SETTINGS = "devices.deviceSettings";
        public static final String PASSWORD_POLICIES = "devices.appliedPasswordPolicies";
        public static final String APPLICATION_REPORTS = "devices.applicationReports";
        public static final String ANDROID_VERSION = "devices.softwareInfo.androidVersion";
        public static final String ADP_VERSION_CODE = "devices.softwareInfo.androidDevicePolicyVersionCode";
        public static final String MODEL = "devices.hardwareInfo.model";
        public static final String SERIAL_NUMBER = "devices.hardwareInfo.serialNumber";
        public static final String ENTERPRISE_ID = "devices.hardwareInfo.enterpriseSpecificId";
    }

    /**
     * Bare counterparts of the first sixteen Devices entries; the five nested Devices paths have
     * no bare form here.
     */
    public static class Device {


        public static final String NAME = "name";
        public static final String ENROLLMENT_TIME = "enrollmentTime";
        public static final String ENROLLMENT_TOKEN = "enrollmentTokenData";
        public static final String STATE = "state";
        public static final String MGMT_MODE = "managementMode";
        public static final String OWNERSHIP = "ownership";
        public static final String APILEVEL = "apiLevel";
        public static final String SECURITY_POSTURE = "securityPosture";
        public static final String HARDWARE_INFO = "hardwareInfo";
        public static final String SOFTWARE_INFO = "softwareInfo";
        public static final String POWER_MGMT_EVENTS = "powerManagementEvents";
        public static final String MEMORY_INFO = "memoryInfo";
        public static final String MEMORY_EVENTS = "memoryEvents";
        public static final String DEVICE_SETTINGS = "deviceSettings";
        public static final String PASSWORD_POLICIES = "appliedPasswordPolicies";
        public static final String APPLICATION_REPORTS = "applicationReports";
    }

    public static class Policies {

        /**
         * The value is policyName, not name as in Device.NAME.
         */
        public static final String NAME = "policyName";
    }

    /**
     * Non-static inner class, unlike its static siblings, but its constant is still usable as
     * GoogleMgmtRequestFields.Enterprise.SIGN_IN_DETAILS without an outer instance.
     */
    public class Enterprise {
        public static final String SIGN_IN_DETAILS = "signinDetails";
    }
}
