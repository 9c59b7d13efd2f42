/*
 * Runs the enrollment sync for a customer's enterprise. enrollmentSync pages through the device
 * list via AndroidMgmtRequestProcessor and gives each device to processDevice. processDevice
 * filters out devices that should not be enrolled and feeds the rest to MessageProcessor as an
 * Enrollment request. The number of devices passed on is logged at the end.
 */
package com.me.mdm.googlemgmt;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.GoogleMgmtRequestModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;
import com.me.mdm.googlemgmt.core.AndroidMgmtRequestFieldsProvider;
import com.me.mdm.googlemgmt.core.Inventory.AndroidMgmtDetailsMapper;
import com.me.mdm.googlemgmt.handlers.androidmgmt.MessageProcessor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Periodic work against Google for a customer's enterprise.
 */
public class AndroidMgmtSyncTasks {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AndroidMgmtSyncTasks syncTasks = null;

    public static final int ENROLLMENT_SYNC_PAGE_SIZE = 100;

    public static AndroidMgmtSyncTasks getInstance() {
        if (syncTasks == null) {
            syncTasks = new AndroidMgmtSyncTasks();
        }
        return syncTasks;
    }

    /**
     * Lists every device of the customer's enterprise, page by page. A device that is active or
     * provisioning, was enrolled with one of the server's tokens and is not managed yet gets an
     * Enrollment message, as if the agent had sent it. A failed list stops the sync; the failure
     * is recorded on the business store by the devices service.
     */
    public void enrollmentSync(GoogleMgmtRequestModel requestModel, Long businessStoreID) throws Exception {
        Long customerID = requestModel.getCustomerID();
        AndroidMgmtRequestProcessor requestProcessor = new AndroidMgmtRequestProcessor(customerID);
        // A null token asks for the first page; each later page uses the token from the previous
        // response.
        String pageToken = null;
        int enrolledCount = 0;
        do {
            PagingRequest pagingRequest = new PagingRequest();
            pagingRequest.setPageSize(ENROLLMENT_SYNC_PAGE_SIZE);
            pagingRequest.setPageToken(pageToken);
            // Limits the response to the next-page token plus the fields returned by
            // getEnrollmentRequestFields.
            pagingRequest.setFields("nextPageToken," + AndroidMgmtRequestFieldsProvider.getEnrollmentRequestFields());
            ListDevicesResponse response = requestProcessor.listDevices(pagingRequest, businessStoreID);
            // A null response ends the sync without the final count log; devices processed on
            // earlier pages remain processed.
            if (response == null) {
                logger.log(Level.WARNING, "Enrollment sync stopped: device list failed for customer {0}", customerID);
                return;
            }
            List<Device> devices = response.getDevices();
            if (devices != null) {
                for (Device device : devices) {
                    if (processDevice(customerID, device)) {
                        enrolledCount++;
                    }
                }
            }
            // The loop stops once the next-page token is empty by MDMStringUtils.isEmpty; for 250
            // devices in pages of 100, that is three list calls.
            pageToken = response.getNextPageToken();
        } while (!MDMStringUtils.isEmpty(pageToken));
        logger.log(Level.INFO, "Enrollment sync completed for customer {0}: {1} new enrollments", new Object[]{customerID, enrolledCount});
    }

    /**
     * Returns true only when an Enrollment message was built and processed without an exception;
     * every skip or failure returns false.
     */
    private boolean processDevice(Long customerID, Device device) {
        String udid = DeviceUtil.getInstance().getDeviceID(device.getName());
        try {
            String state = device.getState();
            // Only ACTIVE and PROVISIONING devices go on; every other state is skipped.
            if (!GoogleMgmtConstants.InventoryConstants.ACTIVE.equals(state) && !GoogleMgmtConstants.InventoryConstants.PROVISIONING.equals(state)) {
                return false;
            }
            // Enrollment token data must be present; only its non-emptiness is checked here, not
            // its content.
            if (MDMStringUtils.isEmpty(device.getEnrollmentTokenData())) {
                return false;
            }
            // A device whose UDID already maps to a managed resource is not enrolled again, so
            // rerunning the sync skips devices enrolled earlier.
            if (ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid) != null) {
                return false;
            }
            DeviceRequest deviceRequest = AndroidMgmtDetailsMapper.getInstance().buildEnrollmentMessage(2, customerID, device);
            // The UDID derived from the device name replaces whatever UDID the mapper put in the
            // request.
            deviceRequest.deviceUDID = udid;
            new MessageProcessor().processRequest(deviceRequest);
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Enrollment sync failed for device " + udid, ex);
        }
        return false;
    }
}
