/*
 * Builds, for one customer, the signed-in Android Management client and the batch callback classes
 * the Google services use. The constructor checks that the enterprise is configured, loads the
 * service-account JSON as scoped credentials over proxy-aware transports, and builds the client
 * and the URI builder. The nested GoogleCallBacks classes then write each batch answer into the
 * status model they were created with. They log failures through this context's logger.
 */
package com.me.mdm.googlemgmt;

import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.androidmanagement.v1.AndroidManagement;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.Empty;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.google.api.services.androidmanagement.v1.model.Operation;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.me.devicemanagement.framework.server.proxy.ProxyHttpTransport;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenCreationResponse;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenFetchModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenPatchStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Model.devices.ListDevicesResponseContainer;
import com.me.mdm.server.apps.android.afw.GoogleAPIErrorHandler;
import com.me.mdm.server.apps.businessstore.MDBusinessStoreUtil;
import com.me.mdm.server.enrollment.api.model.BusinessStoreSyncStatus;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Everything a Google service call needs for one customer: the Android Management client signed
 * in with the customer's enterprise service account, the URI builder for the customer's
 * enterprise, the batch callbacks and the logger. Token and API calls go through the server's
 * proxy settings.
 */
public class BaseContext {

    /**
     * OAuth scope the service-account credentials are limited to in the constructor.
     */
    public static final String ANDROID_MANAGEMENT_SCOPE = "https://www.googleapis.com/auth/androidmanagement";
    /**
     * Host the API transport is configured for; OAUTH2_URL is the host for the token transport.
     */
    public static final String ANDROID_MANAGEMENT_URL = "https://androidmanagement.googleapis.com";
    public static final String OAUTH2_URL = "https://oauth2.googleapis.com";
    public static final String APPLICATION_NAME = "MDM-AndroidManagement";

    /**
     * These public fields are read directly by the services and by the inner callback classes;
     * customerID and logger also appear in failure logs.
     */
    public Long customerID;
    public AndroidManagement googleManagement;
    public GoogleMgmtURIBuilder uriBuilder;
    public GoogleCallBacks googleCallBacks;
    public Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Fails when the customer has no enterprise configured or the key cannot be used.
     */
    public BaseContext(Long customerID) throws Exception {
        this.customerID = customerID;
        // Every later step depends on this configuration, so an unconfigured enterprise stops
        // construction before any transport or credential setup.
        GoogleESAUtil googleESAUtil = new GoogleESAUtil(customerID);
        if (!googleESAUtil.isEnterpriseConfigured()) {
            throw new Exception("Android Management enterprise is not configured for customer " + customerID);
        }
        // The token transport is configured for the OAuth2 host and then passed as the transport
        // for credential loading, so token requests go through it.
        ProxyHttpTransport tokenTransport = new ProxyHttpTransport();
        tokenTransport.getProxyHttpTransport(OAUTH2_URL);
        // The stored service-account JSON is read from a UTF-8 byte stream, and createScoped
        // limits the credentials to the Android Management scope.
        GoogleCredentials credentials = GoogleCredentials
                .fromStream(new ByteArrayInputStream(googleESAUtil.getServiceAccountData().getBytes(StandardCharsets.UTF_8)), tokenTransport)
                .createScoped(Collections.singletonList(ANDROID_MANAGEMENT_SCOPE));
        HttpTransport apiTransport = new ProxyHttpTransport().getProxyHttpTransport(ANDROID_MANAGEMENT_URL);
        // HttpCredentialsAdapter adds an OAuth access token to each API request and refreshes it
        // when needed; the application name is sent with the requests.
        this.googleManagement = new AndroidManagement.Builder(apiTransport, GsonFactory.getDefaultInstance(), new HttpCredentialsAdapter(credentials))
                .setApplicationName(APPLICATION_NAME).build();
        // Built from the same GoogleESAUtil that supplied the service-account credentials.
        this.uriBuilder = new GoogleMgmtURIBuilder(googleESAUtil);
        // GoogleCallBacks is an inner class, so its callbacks are created through this instance,
        // as in context.googleCallBacks.new GetDevicesCallback(model, id), and they share this
        // context's customerID and logger.
        this.googleCallBacks = new GoogleCallBacks();
    }

    /**
     * Batch callbacks. Each one records the answer for its request into the status model it was
     * created with.
     */
    public class GoogleCallBacks {

        /**
         * Shared failure log line: the request name, the ID it concerned, and Google's error code
         * and message.
         */
        private void logFailure(String request, String id, GoogleJsonError error) {
            logger.log(Level.SEVERE, "{0} failed for {1}: {2} {3}", new Object[]{request, id, error.getCode(), error.getMessage()});
        }

        /**
         * Created tokens are not keyed: successes go into the token list and failures into the
         * failed-request list, which createEnrollmentToken reads when no token came back.
         */
        public class EnrollmentTokenCreationCallBack extends JsonBatchCallback<EnrollmentToken> {
            private EnrollmentTokenCreationResponse response;

            public EnrollmentTokenCreationCallBack(EnrollmentTokenCreationResponse response) {
                this.response = response;
            }

            @Override
            public void onSuccess(EnrollmentToken enrollmentToken, HttpHeaders responseHeaders) {
                response.addEnrollmentToken(enrollmentToken);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Enrollment token creation", String.valueOf(customerID), error);
                response.addFailedRequest(error);
            }
        }

        /**
         * Results are keyed by tokenID, so each fetched token or failure can be matched to the
         * token that was requested.
         */
        public class EnrollmentTokenFetchCallBack extends JsonBatchCallback<EnrollmentToken> {
            private EnrollmentTokenFetchModel response;
            private String tokenID;

            public EnrollmentTokenFetchCallBack(EnrollmentTokenFetchModel response, String tokenID) {
                this.response = response;
                this.tokenID = tokenID;
            }

            @Override
            public void onSuccess(EnrollmentToken enrollmentToken, HttpHeaders responseHeaders) {
                response.addEnrollmentToken(tokenID, enrollmentToken);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Enrollment token fetch", tokenID, error);
                response.addFailedToken(tokenID, error);
            }
        }

        /**
         * Deletion answers with Empty, so only the token ID is recorded on success.
         */
        public class EnrollmentTokenDeletionStatusCallback extends JsonBatchCallback<Empty> {
            private EnrollmentTokenPatchStatusModel response;
            private String tokenID;

            public EnrollmentTokenDeletionStatusCallback(EnrollmentTokenPatchStatusModel response, String tokenID) {
                this.response = response;
                this.tokenID = tokenID;
            }

            @Override
            public void onSuccess(Empty empty, HttpHeaders responseHeaders) {
                response.addSuccessToken(tokenID);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Enrollment token deletion", tokenID, error);
                response.addFailedToken(tokenID, error);
            }
        }

        /**
         * Success stores the device under the requested deviceID, and failure stores the error
         * under the same ID.
         */
        public class GetDevicesCallback extends JsonBatchCallback<Device> {
            private DevicesAPIResponseStatusModel response;
            private String deviceID;

            public GetDevicesCallback(DevicesAPIResponseStatusModel response, String deviceID) {
                this.response = response;
                this.deviceID = deviceID;
            }

            @Override
            public void onSuccess(Device device, HttpHeaders responseHeaders) {
                response.addSuccessDevice(deviceID, device);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Device get", deviceID, error);
                response.addFailedDevice(deviceID, error);
            }
        }

        /**
         * A failed list is recorded as a failed sync of the business store.
         */
        public class ListDevicesCallBack extends JsonBatchCallback<ListDevicesResponse> {
            private ListDevicesResponseContainer container;
            private Long businessStoreID;

            public ListDevicesCallBack(ListDevicesResponseContainer container, Long businessStoreID) {
                this.container = container;
                this.businessStoreID = businessStoreID;
            }

            @Override
            public void onSuccess(ListDevicesResponse listDevicesResponse, HttpHeaders responseHeaders) {
                container.setDevicesResponse(listDevicesResponse);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Devices list", String.valueOf(businessStoreID), error);
                String errorRemarks = GoogleAPIErrorHandler.getResponseErrorKey(error);
                // This write happens inside the batch callback, so a failed list changes the
                // stored sync state of the business store as a side effect.
                new MDBusinessStoreUtil().addOrUpdateBSSyncStatus(new BusinessStoreSyncStatus(businessStoreID, 1, errorRemarks, -1, 4));
            }
        }

        /**
         * The device ID comes from the update request, so the result is recorded under the ID the
         * update was sent for, not one read from Google's answer.
         */
        public class UpdateDevicesStatusCallback extends JsonBatchCallback<Device> {
            private GoogleMgmtDeviceUpdate deviceUpdate;
            private DevicesAPIResponseStatusModel response;

            public UpdateDevicesStatusCallback(GoogleMgmtDeviceUpdate deviceUpdate, DevicesAPIResponseStatusModel response) {
                this.deviceUpdate = deviceUpdate;
                this.response = response;
            }

            @Override
            public void onSuccess(Device device, HttpHeaders responseHeaders) {
                response.addSuccessDevice(deviceUpdate.getDeviceID(), device);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Device update", deviceUpdate.getDeviceID(), error);
                response.addFailedDevice(deviceUpdate.getDeviceID(), error);
            }
        }

        /**
         * Success and failure are both recorded under the UDID the deletion was issued for.
         */
        public class DevicesDeletionStatusCallback extends JsonBatchCallback<Empty> {
            private String udid;
            private DevicesDeletionStatusModel response;

            public DevicesDeletionStatusCallback(String udid, DevicesDeletionStatusModel response) {
                this.udid = udid;
                this.response = response;
            }

            @Override
            public void onSuccess(Empty empty, HttpHeaders responseHeaders) {
                response.addDeletedDevice(udid);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Device deletion", udid, error);
                response.addFailedDevice(udid, error);
            }
        }

        /**
         * Each command answer is an Operation stored under its UDID; failures are stored under the
         * same UDID.
         */
        public class DeviceCommandCallback extends JsonBatchCallback<Operation> {
            private CommandResponseModel response;
            private String udid;

            public DeviceCommandCallback(CommandResponseModel response, String udid) {
                this.response = response;
                this.udid = udid;
            }

            @Override
            public void onSuccess(Operation operation, HttpHeaders responseHeaders) {
                response.addSuccessCommandList(udid, operation);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Issue command", udid, error);
                response.addFailedCommandList(udid, error);
            }
        }

        /**
         * As with token creation, created policies are not keyed, and failures are logged under
         * the customer ID.
         */
        public class PolicyCreationCallBack extends JsonBatchCallback<Policy> {
            private PolicyCreationCallbackModel response;

            public PolicyCreationCallBack(PolicyCreationCallbackModel response) {
                this.response = response;
            }

            @Override
            public void onSuccess(Policy policy, HttpHeaders responseHeaders) {
                response.addCreatedPolicy(policy);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure("Policy creation", String.valueOf(customerID), error);
                response.addFailedPolicy(error);
            }
        }

        /**
         * Records the policy answered for policyID, or the error key of its failure.
         */
        public abstract class PolicyCallBack extends JsonBatchCallback<Policy> {
            /**
             * Used only to label the failure log line.
             */
            private String requestName;
            private PolicyResponse response;
            private PolicyRequest request;
            private String policyID;

            private PolicyCallBack(String requestName, PolicyResponse response, PolicyRequest request, String policyID) {
                this.requestName = requestName;
                this.response = response;
                this.request = request;
                this.policyID = policyID;
            }

            @Override
            public void onSuccess(Policy policy, HttpHeaders responseHeaders) {
                response.updatePolicyIDToPolicy(policyID, policy);
            }

            @Override
            public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) {
                logFailure(requestName, policyID, error);
                // Failures store the error key from GoogleAPIErrorHandler, not the raw Google
                // error, under policyID.
                response.updateFailedPolicyIDToErrorReason(policyID, GoogleAPIErrorHandler.getResponseErrorKey(error));
            }
        }

        /**
         * Differs from UpdatePolicyCallBack only in the request name written to failure logs.
         */
        public class GetPolicyCallBack extends PolicyCallBack {
            public GetPolicyCallBack(PolicyResponse response, PolicyRequest request, String policyID) {
                super("Policy get", response, request, policyID);
            }
        }

        public class UpdatePolicyCallBack extends PolicyCallBack {
            public UpdatePolicyCallBack(PolicyResponse response, PolicyRequest request, String policyID) {
                super("Policy update", response, request, policyID);
            }
        }
    }
}
