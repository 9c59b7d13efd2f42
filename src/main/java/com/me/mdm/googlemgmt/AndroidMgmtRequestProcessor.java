/*
 * Entry point for one customer's Android Management calls. Each public method builds a new
 * BaseContext through getContext, hands it to one Google service (enrollment, enterprise, devices
 * or policy) and returns that service's result. Nothing is cached between calls, so each call
 * re-checks that the enterprise is configured and loads credentials anew. Context failures surface
 * as exceptions, except in removeSignInDetailFromGoogle, which logs them.
 */
package com.me.mdm.googlemgmt;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.SigninDetail;
import com.me.mdm.googlemgmt.Model.AMAPIEnrollmentTokenRequest;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenCreationResponse;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Service.GoogleDeviceEnrollmentService;
import com.me.mdm.googlemgmt.Service.GoogleDevicesService;
import com.me.mdm.googlemgmt.Service.GoogleEnterpriseService;
import com.me.mdm.googlemgmt.Service.GooglePolicyService;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Entry point for Android Management calls of one customer. Each call builds a fresh context
 * (client and enterprise) and runs the matching service.
 */
public class AndroidMgmtRequestProcessor {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * The customer for whom every context of this instance is built.
     */
    private Long customerID;

    public AndroidMgmtRequestProcessor(Long customerID) {
        this.customerID = customerID;
    }

    /**
     * The BaseContext constructor throws when the customer's enterprise is not configured, so
     * every caller of this method can fail here before any Google request is made.
     */
    private BaseContext getContext() throws Exception {
        return new BaseContext(customerID);
    }

    /**
     * Returns the tokens Google created. Fails when Google created none.
     */
    public List<EnrollmentToken> createEnrollmentToken(AMAPIEnrollmentTokenRequest tokenRequest) throws Exception {
        // The single requested token is sent to the service as a one-element list.
        EnrollmentTokenCreationResponse response = new GoogleDeviceEnrollmentService(getContext())
                .createEnrollmentToken(Collections.singletonList(tokenRequest.getEnrollmentToken()));
        if (response == null) {
            throw new Exception("Enrollment token creation failed for customer " + customerID);
        }
        // Getting no token back counts as failure; the message carries the first failed request's
        // error text when one was recorded, and otherwise only the customer ID.
        if (response.getEnrollmentTokens().isEmpty()) {
            GoogleJsonError error = response.getFailedRequests().isEmpty() ? null : response.getFailedRequests().get(0);
            throw new Exception("Enrollment token creation failed for customer " + customerID + (error != null ? ": " + error.getMessage() : ""));
        }
        return response.getEnrollmentTokens();
    }

    /**
     * The context is built for this instance's customer, while the enterprise service receives the
     * customerID argument.
     */
    public SigninDetail getSignInDetail(Long customerID, Long templateId, int provisioningMode) throws Exception {
        return new GoogleEnterpriseService(getContext()).getSignInUrlQR(customerID, templateId, provisioningMode);
    }

    public JSONObject getProvisioningInfo(String provisioningId) throws Exception {
        return new GoogleDeviceEnrollmentService(getContext()).getProvisioningInfo(provisioningId);
    }

    /**
     * Failures are logged, not thrown.
     */
    public void removeSignInDetailFromGoogle(List<SigninDetail> signinDetails) {
        // The try also covers context creation, so an unconfigured enterprise is logged here
        // instead of thrown.
        try {
            new GoogleEnterpriseService(getContext()).removeSignInDetailFromGoogle(signinDetails);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while removing sign-in details for customer " + customerID, ex);
        }
    }

    /**
     * The request model is the queue data; its UDIDs are the Google device IDs.
     */
    public DevicesAPIResponseStatusModel getDevices(GoogleMgmtRequestModel requestModel) throws Exception {
        // The cast throws ClassCastException when the request model holds anything other than
        // InventoryQueueData; deleteDevices and issueCommandToDevices cast the same way.
        InventoryQueueData queueData = (InventoryQueueData) requestModel.getRequestModel();
        return new GoogleDevicesService(getContext()).getDevices(requestModel.getPagingRequest(), queueData.getUdids());
    }

    public ListDevicesResponse listDevices(PagingRequest pagingRequest, Long businessStoreID) throws Exception {
        // The service's response is returned as it is; enrollmentSync treats a null result as a
        // failed list and stops.
        return new GoogleDevicesService(getContext()).listDevices(pagingRequest, businessStoreID);
    }

    public DevicesAPIResponseStatusModel updateDevices(GoogleMgmtDeviceUpdate[] deviceUpdates) throws Exception {
        // The update array is passed on unchanged; the result for each device comes back in the
        // status model.
        return new GoogleDevicesService(getContext()).updateDevices(deviceUpdates);
    }

    public DevicesDeletionStatusModel deleteDevices(GoogleMgmtRequestModel requestModel) throws Exception {
        return new GoogleDevicesService(getContext()).deleteDevices((InventoryQueueData) requestModel.getRequestModel());
    }

    public CommandResponseModel issueCommandToDevices(GoogleMgmtRequestModel requestModel) throws Exception {
        return new GoogleDevicesService(getContext()).issueCommandToDevices((InventoryQueueData) requestModel.getRequestModel());
    }

    public PolicyCreationCallbackModel createPolicy(List<Policy> policies) throws Exception {
        // As with every other call, a new context is built here, so successive policy calls each
        // load the service-account credentials again.
        return new GooglePolicyService(getContext()).createPolicy(policies);
    }

    public PolicyResponse getPolicies(PolicyRequest policyRequest) throws Exception {
        return new GooglePolicyService(getContext()).getPolicies(policyRequest);
    }

    public PolicyResponse updatePolicies(PolicyRequest policyRequest) throws Exception {
        return new GooglePolicyService(getContext()).updatePolicies(policyRequest);
    }
}
