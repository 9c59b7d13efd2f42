package com.me.devicemanagement.framework.webclient.audit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.onpremise.server.license.LicenseUtil;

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
     * Event codes of licensed modules only: the modules the installed licence lists under
     * license.event.modules (comma separated). Without an installed licence no module is licensed.
     */
    public Criteria getLicenseCriteriaForEventCode() {
        Object licensedModules = LicenseUtil.getLicenseProps().get("license.event.modules");
        List<String> modules = new ArrayList<>();
        for (String module : licensedModules == null ? new String[0] : licensedModules.toString().split(",")) {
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
