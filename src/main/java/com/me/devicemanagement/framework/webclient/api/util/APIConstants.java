/*
 * Shared constants for the web API layer: request and response map keys, HTTP header and method
 * names, error codes held as strings with their user-facing messages, user-token settings, and
 * keys for summary-server and probe requests. Fields in an interface are implicitly public, static
 * and final, so the explicit modifiers change nothing. As compile-time constants, their values are
 * copied into the classes that use them, so those classes must be recompiled after a value
 * changes.
 */
package com.me.devicemanagement.framework.webclient.api.util;

public interface APIConstants 
{
    /**
     * Each value is the literal key text, which can differ from the constant's name; for example,
     * RESOURCEID holds "resID".
     */
    public static final String API_VERSION = "apiVersion";
    public static final String MODULE = "module";
    public static final String ENTITY = "entity";
    public static final String OPERATION = "operation";
    public static final String RESOURCEID = "resID";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_VERSION = "message_version";
    public static final String STATUS = "status";
    public static final String PAGE = "page";
    public static final String PAGE_LIMIT = "limit";
    public static final String TOTAL_RECORDS = "total";
    public static final String VIEWNAME = "viewName";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR = "error";
    public static final String ERROR_DESCRIPTION = "error_description";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String MESSAGE_RESPONSE = "message_response";
    /**
     * This is not the same key as RESOURCEID: its value "ResourceID" differs in spelling and case,
     * so the two cannot be swapped.
     */
    public static final String RESOURCE_ID = "ResourceID";
    /**
     * This is a version value rather than a key; MESSAGE_VERSION holds the key text
     * "message_version".
     */
    public static final String MESSAGE_VERSION_NUMBER = "1.0";
    public static final String SERVLET_REQUEST = "servletRequest";
    public static final String SERVLET_RESPONSE = "servletResponse";
    /**
     * A package name and an XML file name are kept as plain strings, so renaming that package or
     * file does not update these values.
     */
    public static final String MAPPER_PACKAGE = "com.me.devicemanagement.framework.webclient.api.mapper";
    public static final String APIREQUEST_MAPPER_XML = "APIRequestMapper.xml";
    /**
     * This is the standard HTTP header name; AUTH_HEADER_NAME below holds the Authorization header
     * in the same form.
     */
    public static final String USER_AGENT         = "User-Agent";

    public static final int UNIQUE_USER_TOKEN_LENGTH           = 16;
    /**
     * The value is in milliseconds: 1000 * 60 * 15 = 900000, which is 15 minutes; the l suffix
     * makes the product a long.
     */
    public static final long UNIQUE_USER_TOKEN_VALIDITY_DURATION = 1000l * 60 * 15;
    public static final String UNIQUE_USER_TOKEN_EXPIRED = "unique_user_token_expired";
    /**
     * Code 100105 has six digits, outside the four- and five-digit series used below; its message
     * is the next constant.
     */
    public static final String UNIQUE_USER_TOKEN_EXPIRED_ERROR_CODE = "100105";
    public static final String UNIQUE_USER_TOKEN_EXPIRED_ERROR_MESSAGE = "User Token is either invalid or has expired. Please generate a new token for access.";
    
    /*
     * Error Codes needed for API
     */
    public static final String RESOURCE_NOT_MANAGED_CODE = "1001";
    /**
     * API error codes are strings, so compare them with equals; they are not in numeric order
     * here, since CUSTOMER_NOT_AVAIL is 1009 but sits between 1006 and 1007.
     */
    public static final String RESOURCE_NULL_CODE = "1000";
    public static final String AGENT_NOT_INSTALLED_CODE = "1002";
    public static final String INVALID_OUTPUT_CODE = "1003";
    public static final String INVALID_REQUEST_ERROR_CODE = "1004";
    public static final String INVENTORY_SCAN_NOT_DONE = "1005";
    public static final String CUSTOMERID_NOT_ASSOCIATED ="1006";
    /**
     * This constant holds a code, while CUSTOMER_NOT_AVAILABLE further down holds the message
     * despite the near-identical name.
     */
    public static final String CUSTOMER_NOT_AVAIL ="1009";
    public static final String RESID_NOT_ASSOCIATED ="1007";
    public static final String CUSID_MANDATORY ="1008"; 
    public static final String NO_ROLE_ACCESS ="1010";
    public static final String LICENSE_EXPIRED ="1011";
    public static final String RESID_NOT_ASSOCIATED_WITH_TECH ="1012";
    public static final String LICENSE_UNSUPPORTED ="1013";
    /**
     * Sort-column codes 1014 and 1015 go with INVALID_SORT_COLUMN_MESSAGE and
     * NO_SORT_COLUMN_MESSAGE.
     */
    public static final String INVALID_SORT_COLUMN_ERROR_CODE = "1014";
    public static final String NO_SORT_COLUMN_ERROR_CODE = "1015";
    //Error Codes for Patch management api
    public static final String DOWNLOAD_FAILED_CODE = "3004";
    /**
     * Patch codes run from 3004 to 3015 without gaps. Most have a message whose name drops _CODE,
     * such as APPROVE_FAILED_CODE with APPROVE_FAILED, but XSS_ATTEMPTED is itself the code 3015
     * and its text is XSS_ATTEMPTED_DESC.
     */
    public static final String APPROVE_FAILED_CODE = "3005";
    public static final String UNAPPROVE_FAILED_CODE = "3006";
    public static final String DECLINE_FAILED_CODE="3007";
    public static final String REPORT_GEN_ERROR_CODE="3008";
    /**
     * The message for 3008 is declared right beside its code, unlike the other patch messages
     * further down.
     */
    public static final String REPORT_GEN_ERROR="Error Generating Report";  
    public static final String PATCH_SCAN_FAILED_CODE="3009";
    public static final String PATCH_INSTALL_FAILED_CODE="3010";
    
    
    public static final String CONFIG_DESC_ERROR_CODE="3011";
    public static final String CONFIG_DEP_ERROR_CODE="3012";
    
    public static final String DB_UPDATE_ERROR_CODE="3013";
    
    public static final String PATCH_UNINSTALL_FAILED_CODE="3014";
    public static final String XSS_ATTEMPTED="3015";

    /**
     * These are the messages for the 1000-series codes and pair by name, such as
     * RESOURCE_NULL_CODE with RESOURCE_NULL_CODE_MESSAGE, though some drop the suffix, such as
     * INVALID_REQUEST_ERROR_CODE with INVALID_REQUEST.
     */
    public static final String INVALID_REQUEST = "Invalid request. Please correct the request and try again.";
    public static final String INVALID_OUTPUT = "Unable to retrieve details, Please try again later.";
    public static final String RESOURCE_NOT_MANAGED_MESSAGE = "Provided Resource is not managed under EndpointCentral.";
    public static final String INVENTORY_SCAN_NOT_DONE_MESSAGE = "Scan task has not performed for the computer..";
    public static final String RESOURCE_NULL_CODE_MESSAGE="Resource ID is not provided or null.";
    public static final String AGENT_NOT_INSTALLED_CODE_MESSAGE ="Agent is not installed or uninstalled from resource";
    /**
     * Version errors use the 10000 series, and each message sits directly above its code, such as
     * 10021 for a request version above the supported one.
     */
    public static final String GREATER_REQUEST_VERSION_MESSAGE = "Request API Version is higher than  supported version.";
    public static final String GREATER_REQUEST_VERSION_ERROR_CODE = "10021";
    /**
     * The version numbers in this text live only in the string; no constant here holds them.
     */
    public static final String UNSUPPORTED_VERSION_MESSAGE = "The API Versions 1.0 and 1.1 are no longer supported. Please use API version 1.3.";
    public static final String UNSUPPORTED_VERSION_ERROR_CODE = "10004";
    public static final String UNSUPPORTED_ENDPOINT_MESSAGE ="API Endpoint is not supported by current server.";
    public static final String UNSUPPORTED_ENDPOINT_ERROR_CODE = "10022";   
    public static final String INVALID_VERSION_MESSAGE = "API version not provided.";
    public static final String INVALID_VERSION_ERROR_CODE = "10023"; 
     //PATCH ACTION FAILED MESSAGE DESC
    public static final String DOWNLOAD_FAILED="Download Failed";
    public static final String APPROVE_FAILED="Approve Failed";
    public static final String UNAPPROVE_FAILED="Unapprove Failed";
    public static final String DECLINE_FAILED="Decline Failed"; 
    public static final String PATCH_SCAN_FAILED="Patch Scan Failed";
    public static final String PATCH_INSTALL_FAILED="Patch Installation Failed";
    public static final String PATCH_UNINSTALL_FAILED="Patch Uninstallation Failed";
    /**
     * The 2000-character limit appears only inside this text; no numeric constant here holds it.
     */
    public static final String CONFIG_DESC_ERROR="Description exceeds 2000 characters";
    public static final String CONFIG_DEP_ERROR="Configuration Deployment Failed";
    public static final String DB_UPDATE_ERROR="DB Update Failed";
    public static final String XSS_ATTEMPTED_DESC="XSS attempted either deliberately or by mistake.";
    
    public static final String CUSTOMERID_NOT_ASSOCIATED_MESSAGE = "Customer ID value is not Associated to this user.";
    
    
    
    public static final String RESID_NOT_ASSOCIATED_MESSAGE = "Resource ID value is not associated to this customer.";
    
    public static final String RESID_NOT_ASSOCIATED_WITH_TECH_MESSAGE = "Provided resource is not managed by the user";
    
    public static final String LICENSE_UNSUPPORTED_MESSAGE = "This API is not supported for your license.";
    
    
    public static final String CUSID_MANDATORY__MESSAGE ="Customer ID param is Mandatory for MSP";
    
    
    public static final String NO_ROLE_ACCESS_DESC = "User is not authorized to access this API";
    
    
    public static final String LICENSE_EXPIRED_DESC = "Product License is Expired. Upgrade License to use the API";
    
    
    public static final String CUSTOMER_NOT_AVAILABLE ="Customer is not available in EndpointCentral";
    
    public static final String INVALID_SORT_COLUMN_MESSAGE ="Invalid column name provided as sortcolumn parameter.";
    
    public static final String NO_SORT_COLUMN_MESSAGE ="No sortcolumn parameter provided.";
    

    /**
     * Each login error code is followed on the next line by its message with the _MSG suffix;
     * 10001, 10002 and 10025 share the 10000 series with the version errors.
     */
    public static final String INVALID_CREDENTIALS = "10001";
    public static final String INVALID_CREDENTIALS_MSG = "Username and password did not match";
    public static final String INVALID_AUTH_TOKEN = "10002";
    public static final String INVALID_AUTH_TOKEN_MSG = "Invalid or expired token";
    public static final String ACCOUNT_LOCKED = "10025";
    public static final String ACCOUNT_LOCKED_MSG = "Account locked due to too many failed Login attempts. Please try again later";
    public static final String AUTH_HEADER_NAME = "Authorization";

    /**
     * These are operation name values; OPERATION above is the key text "operation", not one of
     * these.
     */
    public static final String APP_DISCOVER_OPER = "Discover";
    public static final String APP_AUTHENTICATE_OPER = "Authentication";
    /**
     * A fully qualified class name and a method name are kept as strings, so nothing here links
     * them at compile time, and a rename elsewhere leaves these values stale.
     */
    public static final String ANNOUNCEMENT_CLASS = "com.adventnet.sym.webclient.servlet.APIServlet";
    public static final String ANNOUNCEMENT_METHOD = "doPost";

    /**
     * Software deployment codes run from 5001 to 5005, and several of the messages that follow do
     * not carry their code's name, so the pairing is not visible from names alone.
     */
    public static final String MANDATORY_FIELD_NOT_AVAILABLE = "5001";
    public static final String INVALID_PACKAGE = "5002";
    public static final String UNKNOWN_ERROR_SW = "5003";
    public static final String EMPTY_CONFIG_ID = "5004";
    public static final String USER_NOT_IN_ROLE_FOR_SW = "5005";
    public static final String OS_NAME_IS_EMPTY = "OS Name is Empty or invalid";
    public static final String PACKAGE_OBJECT_NOT_AVAILABLE = "Packages Array is Missing or Empty";
    public static final String PACKAGEID_OBJECT_NOT_AVAILABLE = "package_id is Missing or Empty";
    public static final String INVALID_PACKAGE_ID = "Invalid package_id.";
    public static final String CONFIG_ID_IS_EMPTY = "Config_id is empty.It is mandatory to edit Software Deployment";
    public static final String UNKNOWN_ERROR_SW_DESC = "Unknown error while deploying software.";
    public static final String USER_NOT_CONTAIN_SW_WRITE_ROLE_DESC = "User is not authenticated to add/Edit Software Deployment";
    /**
     * Code 7001 has its message on the next line; the padding spaces before = do not affect either
     * value.
     */
    public static final String MSP_NOT_SUPPORTED                  = "7001";
    public static final String MSP_NOT_SUPPORTED_MSG              = "Mobile App / API is currently not supported for Endpoint Central MSP";
    
    //Summary Server CONSTANTS
    public static final String PROBE_HS_KEY = "probeHSKey";
    /**
     * Most summary-server and probe keys are lower camel case, but several start upper-case, such
     * as SUMMARYSERVER, PROBE, and the Authorization-style values of SUMMARY_API_KEY and
     * PROBE_API_KEY.
     */
    public static final String HS_KEY = "hsKey";
    public static final String SUMMARY_API_KEY = "SummaryAuthorization";
    public static final String SUMMARYSERVER = "SummaryServer";
    public static final String PROBE = "Probe";
    public static final String PROBE_ID = "probeId";
    public static final String PROBE_NAME = "probeName";
    public static final String PROBE_DESCRIPTION = "probeDescription";
    public static final String PROTOCOL = "protocol";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String PROBE_API_KEY = "ProbeAuthorization";
    public static final String LOGIN_ID = "loginId";
    public static final String USER_NAME = "userName";
    public static final String DOMAIN_NAME = "domainName";
    public static final String USER_DOMAIN = "userDomain";
    public static final String SUMMARY_SERVER_REQUEST = "summaryServerRequest";
    public static final String PROBE_DISTRIBUTION_REQUEST = "probeDistributionRequest";
    public static final String TICKET = "ticket";
    public static final String PROBE_KEY = "probeKey";
    public static final String ACCESS_PROBE = "accessProbe";
    public static final String URL = "url";
    public static final String API_URL = "apiUrl";
    public static final String REQUEST_METHOD = "requestMethod";
    public static final String REQUEST_QUERY = "requestQuery";
    public static final String REQUEST_PROPERTY = "requestProperty";
    public static final String REQUEST_BODY_TYPE = "requestBodyType";
    public static final String REQUEST_AUTH_PROPS = "requestAuthProperties";
    public static final String REQUEST_HEADERS = "requestHeaders";
    public static final String HEADERS = "headers";
    /**
     * HTTP method names are in upper case, the form HTTP uses for standard methods.
     */
    public static final String POST = "POST";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    
    public static final String TARGET_PROBES = "targetProbes";
    public static final String IS_PROBE_REQUEST = "isProbeRequest";
    public static final String PROBE_HANDLER_OBJECT = "probeHandlerObject";
    public static final String REQUEST_BODY = "requestBody";
    public static final String FILE_MAP = "fileMap";
    public static final String FILE_PATH = "filePath";
    public static final String FIELDNAME_VS_FILENAME_MAP = "fieldNameVsFileNameMap";
    public static final String FILENAME_VS_BYTESTRING_MAP = "fileNameVsByteStringMap";
    public static final String EVENT_ID = "eventID";
    public static final String EVENT_UNIQUE_ID = "eventUniqueID";
    public static final String IS_REQD_FOR_NEW_PROBE = "isReqdForNewProbe";
    public static final String SUMMARY_EVENT_ID = "summaryEventID";
    public static final String IS_EVENT_RECREATION_REQUEST = "isEventRecreationRequest";
    
    
    /**
     * These header names are lower case, unlike USER_AGENT and AUTH_HEADER_NAME; HTTP treats
     * header names case-insensitively, but plain string maps and equals do not.
     */
    public static final String CONTENT_TYPE = "content-type";
    public static final String ACCEPT = "accept";
    
    public static final String ZOHO_INPUTSTREAM = "zoho-inputstream";
    
    public static final String JSON = "json";
    public static final String HTTPS = "https";
    public static final String PUSH_TO_PROBES = "pushToProbes";
    public static final String QUEUE_NAME = "queueName";
    public static final String PUSH_TO_INSTANCE_QUEUE_ID = "pushToInstanceQueueID";
    
    public static final String SUMMARY_HANDLER_OBJECT = "summaryHandlerObject";
    public static final String PUBLIC_KEY = "publicKey";
    
}
