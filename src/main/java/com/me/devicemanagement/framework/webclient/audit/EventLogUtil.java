package com.me.devicemanagement.framework.webclient.audit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Restrictions on which event codes the action-log views may show.
 */
public class EventLogUtil {

    private static EventLogUtil eventLogUtil = null;

    /**
     * Event modules that belong only to the desktop (endpoint) product.
     */
    private static final String[] DESKTOP_MODULES = {"Patch Management", "Software Deployment", "Configurations", "Inventory", "OS Deployment", "Remote Control", "Tools"};

    public static EventLogUtil getInstance() {
        if (eventLogUtil == null) {
            eventLogUtil = new EventLogUtil();
        }
        return eventLogUtil;
    }

    /**
     * Event codes of licensed modules only. The licensed modules are the SyM parameter
     * "licensed_event_modules" (comma separated); with no such parameter no module is restricted
     * and null is returned.
     */
    public Criteria getLicenseCriteriaForEventCode() {
        String licensedModules = SyMUtil.getSyMParameterFromDB("licensed_event_modules");
        if (licensedModules == null || licensedModules.trim().isEmpty()) {
            return null;
        }
        List<String> modules = new ArrayList<>();
        for (String module : licensedModules.split(",")) {
            if (!module.trim().isEmpty()) {
                modules.add(module.trim());
            }
        }
        return new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), modules.toArray(new String[0]), 8);
    }

    /**
     * In the MDM product the desktop-only modules are hidden; other products see them.
     */
    public Criteria getDesktopModuleCriteriaForEventCode() {
        if (DMApplicationHandler.isMdmProduct()) {
            return new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), DESKTOP_MODULES, 9);
        }
        return null;
    }
}
