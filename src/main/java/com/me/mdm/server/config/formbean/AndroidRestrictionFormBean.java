/*
 * Turns submitted restriction form JSON into persistence rows in the caller's DataObject, linking
 * selected apps through the MDConfigToApps table. For each form it creates a new config data item
 * and payload row or finds the existing one. It then copies transformed form values into the row's
 * columns, replaces the app-link rows from APPS_LIST, and adds or updates the payload row.
 * Failures are logged to MDMConfigLogger and rethrown as a SyMException with code 1002.
 */
package com.me.mdm.server.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.PayloadProperty;
import com.me.mdm.webclient.formbean.MDMDefaultFormBean;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidRestrictionFormBean extends MDMDefaultFormBean {

    /**
     * This static field hides any inherited field named logger, so this class logs to
     * MDMConfigLogger.
     */
    private static final Logger logger = Logger.getLogger("MDMConfigLogger");

    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject)
            throws SyMException
    {
        int executionOrder = dynaActionForm.length;
        try {
            for (int k = 0; k < executionOrder; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                String tableName = (String) dynaForm.get("TABLE_NAME");
                String subTableName = "MDConfigToApps";
                // A 0 from optLong means there is no saved item, because the key is absent or not
                // a number.
                Object configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                if (tableName != null) {
                    Row payloadRow = null;
                    boolean isAdded = false;
                    if (configDataItemID.equals(0L)) {
                        insertConfigDataItem(dynaForm, dataObject, k);
                        Row dataItemRow = dataObject.getRow("ConfigDataItem");
                        configDataItemID = dataItemRow.get("CONFIG_DATA_ITEM_ID");
                        payloadRow = new Row(tableName);
                        payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        isAdded = true;
                    } else {
                        Iterator configDataItemExtnRow = dataObject.getRows("MdConfigDataItemExtn");
                        // Adds the MdConfigDataItemExtn row only if the data object has none.
                        if (!configDataItemExtnRow.hasNext()) {
                            insertConfigDataItemExtn(dynaForm, dataObject);
                        }
                        Criteria criteria = new Criteria(Column.getColumn(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, 0);
                        payloadRow = dataObject.getRow(tableName, criteria);
                        // Clears all MDConfigToApps rows in the data object even when the form has
                        // no APPS_LIST, so an existing item's app links are replaced, not merged.
                        dataObject.deleteRows(subTableName, (Criteria) null);
                    }

                    PayloadProperty payloadProperty = new PayloadProperty();
                    // Placed in the form before the column loop, which passes the same JSON to
                    // getTransformedFormPropertyValue.
                    dynaForm.put("_IS_CONF_ADDED", isAdded);
                    List columns = payloadRow.getColumns();
                    for (int i = 0; i < columns.size(); i++) {
                        payloadProperty.name = (String) columns.get(i);
                        String columnName = payloadProperty.name;
                        payloadProperty.value = dynaForm.opt(columnName);
                        // Copies only columns present in the form or allowed empty by
                        // checkIfNullableColumn, never the ID column, and only when the transform
                        // returns true.
                        if (columnName != null && (payloadProperty.value != null || checkIfNullableColumn(columnName, dynaForm))) {
                            if (!columnName.equals("CONFIG_DATA_ITEM_ID")) {
                                boolean checkState = getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty);
                                if (checkState) {
                                    payloadRow.set(columnName, payloadProperty.value);
                                }
                            }
                        }
                    }
                    if (dynaForm.has("APPS_LIST")) {
                        Row payloadSubRow = new Row(subTableName);
                        JSONArray appData = new JSONArray(dynaForm.optString("APPS_LIST"));
                        // An empty list adds no rows, which leaves the item with no app links
                        // after the clearing above.
                        if(!appData.isEmpty()) {
                            for (int i = 0; i < appData.length(); i++) {
                                Row subRow = new Row(subTableName);
                                List<String> subColumns = payloadSubRow.getColumns();

                                for (String columnName : subColumns) {

                                    if (columnName != null && columnName.equals("CONFIG_DATA_ITEM_ID")) {
                                        subRow.set(columnName, configDataItemID);
                                    } else {
                                        // Non-ID columns hold the app's group ID; an entry without
                                        // APP_GROUP_ID yields -1, and a non-numeric value fails
                                        // Long.valueOf and aborts the whole call.
                                        subRow.set(columnName, Long.valueOf(appData.getJSONObject(i).optString("APP_GROUP_ID", "-1")));
                                    }
                                }

                                dataObject.addRow(subRow);
                            }
                        }
                    }

                    // The payload row is added or updated last, after its columns and links are
                    // set.
                    if (isAdded) {
                        dataObject.addRow(payloadRow);
                    } else {
                        dataObject.updateRow(payloadRow);
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while creating " + getClass().getName() + " payload", exp);
            throw new SyMException(1002, exp.getCause());
        }
    }
}
