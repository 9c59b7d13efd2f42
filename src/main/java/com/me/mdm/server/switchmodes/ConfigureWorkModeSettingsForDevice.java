package com.me.mdm.server.switchmodes;

import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the per-device work mode record in step with the native agent: the agent version and
 * whether the agent (which offers the mode switch) is installed.
 */
public class ConfigureWorkModeSettingsForDevice {

    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    public ConfigureWorkModeSettingsForDevice() {
    }

    public void updateWorkModeForNativeAgentChanges(Long resourceId, Long customerId, String agentVersion, Boolean isInstalled) {
        try {
            MDMDBUtil.addOrUpdateRow("DeviceWorkModeSettings", "RESOURCE_ID", resourceId, new Object[][]{
                    {"CUSTOMER_ID", customerId},
                    {"IS_AGENT_INSTALLED", isInstalled},
                    // The mode switch is offered only while the agent is installed.
                    {"IS_WORK_MODE_ENABLED", Boolean.TRUE.equals(isInstalled)},
                    {"AGENT_VERSION", agentVersion},
                    {"UPDATED_TIME", MDMUtil.getCurrentTimeInMillis()}});
            logger.log(Level.INFO, "Work mode settings updated for resource {0}: agent installed {1}, version {2}", new Object[]{resourceId, isInstalled, agentVersion});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating work mode settings of " + resourceId, ex);
        }
    }
}
