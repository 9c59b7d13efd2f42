package com.adventnet.sym.server.mdm.core;

import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A managed-device event handed to the ManagedDeviceListeners.
 */
public class DeviceEvent {

    public Long resourceID = null;
    public Long customerID = null;
    public Long enrollmentRequestId = null;
    public String udid = null;
    public int platformType = -1;
    /** Extra data of the event, e.g. DeviceReassignJson for a re-enrolling device. */
    public JSONObject resourceJSON = null;

    public DeviceEvent() {
    }

    public DeviceEvent(Long resourceID, Long customerID) {
        this.resourceID = resourceID;
        this.customerID = customerID;
    }

    /**
     * Sends a wake-up notification to this event's device for the given platform.
     */
    public void wakeUpDevice(int platform) {
        List<Long> resourceList = new ArrayList<>();
        resourceList.add(resourceID);
        NotificationHandler.getInstance().SendNotification(resourceList, platform);
    }

    @Override
    public String toString() {
        return "DeviceEvent{resourceID=" + resourceID + ", customerID=" + customerID + ", enrollmentRequestId=" + enrollmentRequestId
                + ", udid=" + udid + ", platformType=" + platformType + "}";
    }
}
