/*
 * Holds only constants for APNs certificate handling, grouped into nested classes for request
 * field keys, response field keys, fully qualified service class names and integer event codes.
 * Nothing here has behaviour, so a changed string value alters every key or class name that refers
 * to that constant.
 */
package com.me.mdm.server.ios.apns;

public class APNSConstants {

    public static final String APNS = "apns";
    public static final int APNS_CERTIFICATE_REMOVED = 2;

    /**
     * Request keys; APPLE_ID and COMPANY_NAME carry the same string values as their response
     * counterparts, so one key name works in both directions.
     */
    public static class APNSRequestConstants {
        public static final String CERTIFICATE_UPLOAD_ID = "certificate_file_upload";
        public static final String PRIVATE_KEY_UPLOAD = "key_file_upload";
        public static final String NOTIFICATION_EMAIL = "notification_email";
        public static final String APPLE_ID = "apple_id";
        public static final String COMPANY_NAME = "company_name";
    }

    public static class APNSResponseConstants {
        public static final String CERTIFICATE_NAME = "certificate_name";
        public static final String ISSUER_NAME = "issuer_name";
        public static final String ISSUER_OU_NAME = "issuer_ou_name";
        public static final String ISSUER_ORG_NAME = "issuer_org_name";
        public static final String CREATION_DATE = "creation_date";
        public static final String CREATION_DATE_STRING = "creation_date_string";
        public static final String EXPIRY_DATE = "expiry_date";
        public static final String EXPIRY_DATE_STRING = "expiry_date_string";
        public static final String APPLE_ID = "apple_id";
        public static final String EMAIL_ADDRESS = "email_address";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String CERTIFICATE_ID = "certificate_id";
        public static final String CERTIFICATE_FILE_NAME = "certificate_file_name";
        public static final String TOPIC = "topic";
        public static final String FILE_CONTENTS = "file_contents";
        public static final String COMPANY_NAME = "company_name";
        public static final String IS_APPLE_DEVICES_ALREADY_ENROLLED = "is_apple_devices_already_enrolled";
        public static final String ALLOW_TO_UPLOAD_APNS_PEM_FILE = "allow_to_upload_apns_pem_file";
        public static final String ERROR_MSG = "error_msg";
        public static final String ERROR_CODE = "error_code";
        /**
         * The removal flag below departs from the underscore style of the other keys
         * ("isapnscertificateremoved"), so it must be spelled exactly as written wherever it is
         * matched.
         */
        public static final String IS_APNS_UPLOAD_ALLOWED = "is_apns_upload_allowed";
        public static final String IS_APNS_REMOVED = "isapnscertificateremoved";
    }

    /**
     * These are class names stored as strings, so the compiler does not check them; renaming or
     * moving a class leaves them stale. The cloud summary entry sits under a different package
     * prefix from the other three.
     */
    public static class APNSServiceClasses {
        public static final String SUMMARY_APNS_SERVICE = "com.me.mdm.server.ios.apns.service.SummaryApnsService";
        public static final String SUMMARY_CLOUD_APNS_SERVICE = "com.me.mdmcloud.server.ios.apns.service.SummaryCloudApnsService";
        public static final String PROBE_APNS_SERVICE = "com.me.mdm.server.ios.apns.service.ProbeApnsService";
        public static final String STANDALONE_APNS_SERVICE = "com.me.mdm.server.ios.apns.service.APNSService";
    }

    public static class EventConstants {
        /**
         * Association and dissociation use adjacent codes, 80001 and 80002.
         */
        public static final int APNS_ASSOCIATION = 80001;
        public static final int APNS_DISSOCIATION = 80002;
    }
}
