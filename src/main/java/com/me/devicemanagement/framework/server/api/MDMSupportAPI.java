/*
 * Declares uploading agent logs for a customer request and OS type, and validating a selection of
 * MDM devices for a login and customer.
 */
package com.me.devicemanagement.framework.server.api;

import java.util.List;

import org.json.JSONObject;

public interface MDMSupportAPI {
    public boolean uploadAgentLogs(JSONObject customer_request, int os_type) throws Exception;
    public boolean isMDMDevicesSelectedValid(List selectedDevices,Long loginId,Long customerId)throws Exception;
}
