/*
 * Holds two kinds of string constants: lookup keys and fully qualified class names. Each key's
 * value repeats its field name exactly, so MDM_UTIL_API_CLASS equals "MDM_UTIL_API_CLASS", and
 * editing a literal changes the key even though the field name stays the same. Most class-name
 * constants come in pairs, one on-premise and one cloud class for the same role. The compiler does
 * not check these strings, so moving or renaming a named class leaves a stale value here without
 * any build error.
 */
package com.me.mdm.server.factory;

public class MDMFactoryConstants {

	public static final String MDM_CHAT_INFO_CLASSNAME = "MDM_CHAT_INFO_CLASSNAME";
	public static final String MDM_GDPR_SETTINGS_INFO_CLASSNAME = "MDM_GDPR_SETTINGS_INFO_CLASSNAME";

	public static final String MDM_UTIL_API_CLASS = "MDM_UTIL_API_CLASS";
	public static final String MDM_BUSINESS_STORE_API_CLASS = "MDM_BUSINESS_STORE_API_CLASS";
	public static final String MDM_WIN_MSI_EXTRACTOR_CLASS = "MDM_WIN_MSI_EXTRACTOR_CLASS";
	public static final String MDM_PURPOSE_KEY_GENERATOR_CLASS = "MDM_PURPOSE_KEY_GENERATOR_CLASS";
	public static final String MDM_API_USER_DETAILS_UTIL = "MDM_API_USER_DETAILS_UTIL";
	public static final String MDM_LOGIN_USER_API = "MDM_LOGIN_USER_API";
	public static final String MDM_ANONYMOUS_TRACKING_IMPL = "MDM_ANONYMOUS_TRACKING_IMPL";

	public static final String MDM_UDAPI_CLASS = "MDM_UDAPI_CLASS";

	public static final String MDM_METRACKPARAM_CLASS = "MDM_METRACKPARAM_CLASS";
	public static final String MDM_COMPRESS_API = "MDM_COMPRESS_API";
	

        public static final String MDM_UPLOAD_ACTION = "MDM_UPLOAD_ACTION";

	public static final String MDM_MDMLOG_CLASS = "MDM_MDMLOG_CLASS";

	public static final String DIRECTORY_DB_API = "DIRECTORY_DB_API";

	/**
	 * Serializing and deserializing have two separate keys, although
	 * MDMAssociationQueueSerializerAPI declares both directions in one interface; check both keys
	 * when changing either side.
	 */
	public static final String MDM_ASSOCIATION_QUEUE_SERIALIZER = "MDM_ASSOCIATION_QUEUE_SERIALIZER";
	public static final String MDM_ASSOCIATION_QUEUE_DESERIALIZER = "MDM_ASSOCIATION_QUEUE_DESERIALIZER";
	
	public static final String MDM_REBRANDAPI_CLASSNAME="MDM_REBRANDAPI_CLASSNAME";

        public static final String MDM_LICENSEDETAILSAPI_CLASSNAME="MDM_LICENSEDETAILSAPI_CLASSNAME";

	/**
	 * Class names rather than keys start here; in these two pairs both classes have the same
	 * simple name, so only the package tells them apart.
	 */
	public static final String MDM_ONPREMISE_SECURE_KEY_PROVIDER_CLASSNAME = "com.me.mdm.onpremise.util.SecureKeyProviderImpl";
	public static final String MDM_CLOUD_SECURE_KEY_PROVIDER_CLASSNAME = "com.me.mdmcloud.server.util.SecureKeyProviderImpl";
	
	public static final String MDM_ONPREMISE_AUTH_TOKEN_UTIL_CLASSNAME = "com.me.mdm.onpremise.util.MDMAuthTokenUtilImpl";
	public static final String MDM_CLOUD_AUTH_TOKEN_UTIL_CLASSNAME = "com.me.mdmcloud.server.util.MDMAuthTokenUtilImpl";
	
	/**
	 * The tracker names a cloud class only, with no on-premise counterpart.
	 */
	public static final String MDM_CLOUD_MDM_TRACKER_CLASSNAME = "com.me.mdmcloud.server.tracker.MDMTrackerImpl";

	/**
	 * Plain keys again, each value equal to its field name.
	 */
	public static final String MDM_APNS_ERROR_HANDLER = "MDM_APNS_ERROR_HANDLER";
	
	public static final String MDM_CEA_API_IMPL = "MDM_CEA_API_IMPL";

	public static final String MDM_URL_TRACKING_IMPL = "MDM_URL_TRACKING_IMPL";
	
	public static final String INACTIVE_POLICY_TASK = "INACTIVE_POLICY_TASK";

	public static final String MICS_TRACKING_IMPL = "MICS_TRACKING_IMPL";

	public static final String MICS_MAILER_IMPL = "MICS_MAILER_IMPL";

        /* On-Premise integration with SDP Starts */
	public static final String MDM_ONPREMISE_SDP_INTEG_CLASSNAME = "com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationImpl";
	/**
	 * Like the integration class just above it, the SDP listener names an on-premise class only.
	 */
	public static final String MDM_ONPREMISE_SDP_INTEG_LISTENER_CLASSNAME = "com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationManagedDeviceListener";
        /* On-Premise integration with SDP Ends */
	
	/*Assist Session Handler */
	public static final String MDM_ONPREMISE_ASSIST_SESSION_HANDLER = "com.me.mdm.onpremise.remotesession.AssistSessionHandler";
    /**
     * The cloud counterpart of the on-premise handler above has the same simple name,
     * AssistSessionHandler, so a log showing only simple names does not tell the two apart.
     */
    public static final String MDM_ONDEMAND_ASSIST_SESSION_HANDLER = "com.me.mdmcloud.server.remotesession.AssistSessionHandler";
    /**
     * The invitation and managed-device pairs use ONDEMAND rather than CLOUD in their field names,
     * and their class names differ between the two sides.
     */
    public static final String MDM_ONPREMISE_INVITATION_EREQUEST_LISTENER = "com.me.mdm.onpremise.server.enrollment.EnrollmentInvitationListenerOnPremise";
    public static final String MDM_ONDEMAND_INVITATION_EREQUEST_LISTENER = "com.me.mdmcloud.server.tinyurl.EnrollmentInvitationCloudListener";
    public static final String MDM_ONPREMISE_MANAGED_DEVICE_LISTENER = "com.me.mdm.onpremise.server.enrollment.ManagedDeviceListenerOnPremise";
    public static final String MDM_ONDEMAND_MANAGED_DEVICE_LISTENER = "com.me.mdmcloud.server.tinyurl.ERDeviceCloudListener";
	
	public static final String MDM_ANALYTIC_INTEG_IMPL = "MDM_ANALYTIC_INTEG_IMPL";
	public static final String MDM_DOC_VIEW_API = "MDM_DOC_VIEW_API";

    /**
     * There is one CSR signing auth class per deployment; only the cloud one ends in Impl.
     */
    public static final String MDM_ONPREMISE_CSR_SIGN_AUTH_DETAILS = "com.me.mdm.onpremise.util.MDMCSROPAuthProvider";
    public static final String MDM_CLOUD_CSR_SIGN_AUTH_DETAILS = "com.me.mdmcloud.server.util.MDMCSRCloudAuthProviderImpl";

	public static final String MDM_TABLE_VIEW_IMPL = "MDM_TABLE_VIEW_IMPL";
	
	public static final String MDM_DOC_CLEANUP_CLASSNAME = "MDM_DOC_CLEANUP_CLASSNAME";
	
	public static final String MDM_NS_WAKEUP_CLASSNAME = "MDM_NS_WAKEUP_CLASSNAME";
		/**
		 * This is a full class name placed among the keys, so unlike its neighbours its value is
		 * not its field name, and only a cloud class is given.
		 */
		public static final String MDM_CLOUD_UPDATE_CLOUD_FILE_STORAGE_TABLE = "com.me.mdmcloud.server.cloudpickerintegration.CloudFileStorageCloudImpl";

	public static final String MDM_NOTIFICATION_LIMITER = "MDM_NOTIFICATION_LIMITER";

	public static final String MODERNMGMT_API_IMPL = "MODERNMGMT_API_IMPL";
	public static final String LEGACY_API_IMPL = "LEGACY_API_IMPL";
	public static final String GOOGLE_API_PRODUCT_BASED_HANDLER = "GOOGLE_API_PRODUCT_BASED_HANDLER";

	public static final String MDM_IOS_SCEP_ENROLLMENT_IMPL= "MDM_IOS_SCEP_ENROLLMENT_IMPL";

	public static final String AFW_ACCOUNT_SUCCESS_HANDLER ="AFW_ACCOUNT_SUCCESS_HANDLER";

	public static final String DEP_ERROR_IMPL = "DEP_ERROR_IMPL";

	public static final String MDM_MODEL_NAME_MAPPING_IMPL = "MDM_MODEL_NAME_MAPPING_IMPL";

	public static final String MDM_PROFILE_UTIL = "MDM_PROFILE_UTIL";

	public static final String PROFILE_MESSAGE_UPDATE_UTIL = "PROFILE_MESSAGE_UPDATE_UTIL";
	
	public static final String SSL_CERTIFICATE_VALIDATION = "SSL_CERTIFICATE_VALIDATION";

	public static final String MDM_PNS_SERVICE = "MDM_PNS_SERVICE";

	public static final String MDM_SERVICE_HANDLER_CLASS = "MDM_SERVICE_HANDLER_CLASS";
	public static final String MDM_QUEUE_IMPL = "MDM_QUEUE_IMPL";
	public static final String MDM_UEM_ROLES_IMPL = "MDM_UEM_ROLES_IMPL";
        public static final String MDM_LOG_UTIL_CLASS = "MDM_LOG_UTIL_CLASS";
	public static final String MSP_CUSTOMER_UTIL = "MSP_CUSTOMER_UTIL";
}
