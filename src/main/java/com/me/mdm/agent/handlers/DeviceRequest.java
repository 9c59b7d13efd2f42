package com.me.mdm.agent.handlers;

import java.util.HashMap;

/**
 * A message from (or on behalf of) a device, as handed to the device request handlers.
 */
public class DeviceRequest {
    public String deviceUDID;
    public Object deviceRequestData;
    public int devicePlatform;
    public Long customerID;
    public int repositoryType;
    public HashMap requestMap;

    public DeviceRequest() {
    }
}
