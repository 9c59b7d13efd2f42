/*
 * Copies workspace security forms into the given DataObject. Each form with a TABLE_NAME either
 * creates a new ConfigDataItem and payload row, when its CONFIG_DATA_ITEM_ID is 0 or missing, or
 * finds the existing payload row to update. Form values are copied through setPayloadColumns, and
 * the MDConfigToApps rows are rebuilt from APPS_LIST. Any failure is logged and rethrown as
 * SyMException 1002.
 */
package com.me.mdm.server.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.webclient.formbean.MDMDefaultFormBean;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Workspace security payload: copies each form into its payload row and keeps the workspace's
 * app list (form key APPS_LIST, one APP_GROUP_ID per entry) in MDConfigToApps.
 */
public class WorkSpaceSecurityFormBean extends MDMDefaultFormBean {

    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            for (int k = 0; k < dynaActionForm.length; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                // Forms without TABLE_NAME are skipped, since they have no payload table to write.
                String tableName = dynaForm.optString("TABLE_NAME", null);
                if (tableName == null) {
                    continue;
                }
                // optLong gives 0 when the key is absent, so a form without an id is treated as
                // new; the value is boxed, so equals(0L) compares two Longs.
                Object configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                Row payloadRow;
                boolean isAdded = false;
                if (configDataItemID.equals(0L)) {
                    insertConfigDataItem(dynaForm, dataObject, k);
                    // The new item's id is read from the ConfigDataItem row that
                    // insertConfigDataItem placed in the DataObject.
                    Row dataItemRow = dataObject.getRow("ConfigDataItem");
                    configDataItemID = dataItemRow.get("CONFIG_DATA_ITEM_ID");
                    payloadRow = new Row(tableName);
                    payloadRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
                    isAdded = true;
                } else {
                    // The extension row is inserted only when the DataObject has none yet, so
                    // several existing forms add it at most once.
                    if (!dataObject.getRows("MdConfigDataItemExtn").hasNext()) {
                        insertConfigDataItemExtn(dynaForm, dataObject);
                    }
                    Criteria itemCriteria = new Criteria(Column.getColumn(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, 0);
                    payloadRow = dataObject.getRow(tableName, itemCriteria);
                    // Old app links are deleted only when APPS_LIST is sent, so the list is
                    // replaced; without APPS_LIST the existing links stay.
                    if (dynaForm.has("APPS_LIST")) {
                        dataObject.deleteRows("MDConfigToApps", new Criteria(Column.getColumn("MDConfigToApps", "CONFIG_DATA_ITEM_ID"), configDataItemID, 0));
                    }
                }
                // Records on the form whether the item is new before setPayloadColumns reads that
                // form.
                dynaForm.put("_IS_CONF_ADDED", isAdded);
                setPayloadColumns(multipleConfigForm, dynaForm, payloadRow);
                if (dynaForm.has("APPS_LIST")) {
                    JSONArray appData = new JSONArray(dynaForm.optString("APPS_LIST"));
                    for (int i = 0; i < appData.length(); i++) {
                        Row appRow = new Row("MDConfigToApps");
                        appRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
                        // APPS_LIST is JSON array text; an entry without APP_GROUP_ID is stored as
                        // -1.
                        appRow.set("APP_GROUP_ID", Long.valueOf(appData.getJSONObject(i).optString("APP_GROUP_ID", "-1")));
                        dataObject.addRow(appRow);
                    }
                }
                // New payload rows are added and existing ones updated, matching how the row was
                // obtained above.
                if (isAdded) {
                    dataObject.addRow(payloadRow);
                } else {
                    dataObject.updateRow(payloadRow);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while creating " + getClass().getName() + " payload", exp);
            throw new SyMException(1002, exp);
        }
    }
}
