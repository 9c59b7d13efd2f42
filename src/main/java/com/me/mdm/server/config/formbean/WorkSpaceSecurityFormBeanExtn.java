/*
 * Extends the workspace security bean's cloning so that a configuration copied to a different
 * customer has its MDConfigToApps links point at that customer's apps. cloneConfigDO runs the
 * inherited clone and compares the customer IDs of source and clone. Only when they differ does it
 * call cloneWorkSpaceSecurityApps, which maps each linked parent APP_GROUP_ID to the child's ID
 * through CloneGlobalConfigHandler.
 */
package com.me.mdm.server.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.mdm.config.formbean.CloneGlobalConfigHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class WorkSpaceSecurityFormBeanExtn extends WorkSpaceSecurityFormBean {
    /**
     * Rows whose group ID has no entry in the map keep the parent's ID, and nothing happens if the
     * clone lacks an MDConfigToApps table.
     */
    private void cloneWorkSpaceSecurityApps(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws Exception {
        if(cloneConfigDO.containsTable("MDConfigToApps")) {
            List configuredApps = CloneGlobalConfigHandler.getProfileConfiguredApps(configDOFromDB, "MdAppGroupDetails", "APP_GROUP_ID");
            HashMap<Long, Object> parentChildUVHMap = CloneGlobalConfigHandler.getParentChildAppsUVHMap(cloneConfigDO, configuredApps);
            Object configDataItem = CloneGlobalConfigHandler.getConfigDataItemId(configID,cloneConfigDO);
            // Only the link rows of this configuration's data item in the clone are rewritten.
            Iterator<Row> iterator = cloneConfigDO.getRows("MDConfigToApps", new Criteria(Column.getColumn("MDConfigToApps", "CONFIG_DATA_ITEM_ID"), configDataItem, 0));
            while (iterator.hasNext()) {
                Row appDetailsRow = iterator.next();
                Long parentAppGroupId = (Long) appDetailsRow.get("APP_GROUP_ID");
                Object childAppGroupId = parentChildUVHMap.get(parentAppGroupId);
                if (childAppGroupId != null) {
                    appDetailsRow.set("APP_GROUP_ID", childAppGroupId);
                    cloneConfigDO.updateRow(appDetailsRow);
                }
            }
        }
    }

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        super.cloneConfigDO(configID,configDOFromDB,cloneConfigDO);
        Long parentCustomerId = CloneGlobalConfigHandler.getCustomerId(configDOFromDB);
        Long childCustomerId = CloneGlobalConfigHandler.getCustomerId(cloneConfigDO);
        if(!parentCustomerId.equals(childCustomerId)){
            // Remapping failures are logged and swallowed, so the clone still returns, and links
            // not yet remapped keep the parent's app IDs.
            try{
                cloneWorkSpaceSecurityApps(configID,configDOFromDB,cloneConfigDO);
            }catch (Exception ex){
                logger.log(Level.SEVERE, "Exception in cloneConfigDO of WorkSpaceSecurityFormBeanExtn", ex);
            }
        }
    }
}
