package com.me.mdm.server.switchmodes;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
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
            Criteria criteria = new Criteria(Column.getColumn("DeviceWorkModeSettings", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject dataObject = MDMUtil.getPersistence().get("DeviceWorkModeSettings", criteria);
            boolean isNew = dataObject.isEmpty();
            Row row = isNew ? new Row("DeviceWorkModeSettings") : dataObject.getFirstRow("DeviceWorkModeSettings");
            row.set("RESOURCE_ID", resourceId);
            row.set("CUSTOMER_ID", customerId);
            row.set("IS_AGENT_INSTALLED", isInstalled);
            // The mode switch is offered only while the agent is installed.
            row.set("IS_WORK_MODE_ENABLED", Boolean.TRUE.equals(isInstalled));
            row.set("AGENT_VERSION", agentVersion);
            row.set("UPDATED_TIME", MDMUtil.getCurrentTimeInMillis());
            if (isNew) {
                dataObject.addRow(row);
                MDMUtil.getPersistence().add(dataObject);
            } else {
                dataObject.updateRow(row);
                MDMUtil.getPersistence().update(dataObject);
            }
            logger.log(Level.INFO, "Work mode settings updated for resource {0}: agent installed {1}, version {2}", new Object[]{resourceId, isInstalled, agentVersion});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating work mode settings of " + resourceId, ex);
        }
    }
}
