/*
 * String constants for building a Google service-account credential and sending Firebase Cloud
 * Messaging requests. FCMHandler pairs each ServiceAccountKeys field name with a fixed
 * ServiceAccountValues entry to complete a credential JSON whose project fields come from the
 * database. It uses GeneralKeys for the proxied HTTP hosts and the OAuth scope, and AppDetails as
 * the JSON keys for the per-app agent app ID and API key.
 */
package com.me.devicemanagement.framework.server.fcm;

/**
 * Centralized class for all the constants
 * 
 *
 */

public class FCMConstants {

    public class ServiceAccountKeys {
        public static final String TYPE = "type";
        public static final String PROJECT_SENDER_ID = "project_sender_id";
        public static final String PROJECT_ID = "project_id";
        public static final String PRIVATE_KEY_ID = "private_key_id";
        public static final String PRIVATE_KEY = "private_key";
        public static final String CLIENT_EMAIL = "client_email";
        public static final String CLIENT_ID = "client_id";
        public static final String AUTH_URI = "auth_uri";
        public static final String TOKEN_URI = "token_uri";
        public static final String AUTH_PROVIDER_X509_CERT_URL = "auth_provider_x509_cert_url";
        public static final String CLIENT_X509_CERT_URL = "client_x509_cert_url";
        /**
         * The JSON key text is universe_domain, even though the constant is named
         * UNIVERSAL_DOMAIN.
         */
        public static final String UNIVERSAL_DOMAIN = "universe_domain";
    }

    public class ServiceAccountValues {
        public static final String SERVICE_ACCOUNT = "service_account";
        public static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
        public static final String FCM_TOKEN_URL = "https://oauth2.googleapis.com/token";
        public static final String AUTH_PROVIDER_URL = "https://www.googleapis.com/oauth2/v1/certs";
        /**
         * Ends with a slash because FCMHandler appends the client email directly to it to form the
         * per-account certificate URL.
         */
        public static final String CERT_URL = "https://www.googleapis.com/robot/v1/metadata/x509/";
        public static final String UNIVERSAL_DOMAIN_URL = "googleapis.com";
    }

    public class GeneralKeys {
        public static final String FCM_URL = "https://fcm.googleapis.com";
        public static final String OAUTH2_GOOGLEAPIS = "https://oauth2.googleapis.com";
        public static final String MESSAGING_SCOPE = "https://www.googleapis.com/auth/firebase.messaging";
    }

    public static final class AppDetails {
        public static final String FCM_AGENT_APP_ID = "fcm_agent_app_id";
        public static final String FCM_AGENT_API_KEY = "fcm_agent_api_key";
    }

}
