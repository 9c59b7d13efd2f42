package com.adventnet.sym.server.mdm.core;

import java.util.logging.Logger;

/**
 * Base of the listeners that ManagedDeviceHandler calls on device events. A listener overrides the
 * events it acts on; the others do nothing.
 */
public abstract class ManagedDeviceListener {

    protected Logger mdmlogger = Logger.getLogger("MDMLogger");

    /**
     * A device completed its enrollment and is registered as a managed device.
     */
    public void deviceRegistered(DeviceEvent deviceEvent) {
    }
}
