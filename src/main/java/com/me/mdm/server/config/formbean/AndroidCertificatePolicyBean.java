/*
 * Converts submitted certificate-policy form JSON into persistence rows, and strips credential
 * rows when a configuration is cloned. For each form, dynaFormToDO either creates a new config
 * data item and payload row or loads the existing payload row. It then copies the form's columns
 * in through getTransformedFormPropertyValue, rebuilds the app-link rows from APPS_LIST, and
 * finally adds or updates the payload row. All rows go into the one DataObject the caller passes
 * in, and any exception is logged and rethrown as a SyMException with code 1002.
 */
package com.me.mdm.server.config.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.PayloadProperty;
import com.me.mdm.webclient.formbean.MDMDefaultFormBean;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidCertificatePolicyBean extends MDMDefaultFormBean {
    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject)
            throws SyMException
    {
        // Number of forms to process; the index k is also handed to insertConfigDataItem when a
        // new item is created.
        int executionOrder = dynaActionForm.length;
        try {

            for (int k = 0; k < executionOrder; k++) {
                JSONObject dynaJSON = dynaActionForm[k];
                String tableName = (String) dynaJSON.get("TABLE_NAME");
                // The sub-table name is read from the form under the key MD_PROFILE_TO_APPS and is
                // used both to clear and to refill the app-link rows.
                String subTableName = (String) dynaJSON.get("MD_PROFILE_TO_APPS");
                // optLong yields 0 when the key is absent or not numeric, so 0 marks a form with
                // no saved item.
                Object configDataItemID = dynaJSON.optLong("CONFIG_DATA_ITEM_ID");
                if (tableName != null) {
                    Row payloadRow;
                    boolean isAdded = false;
                    // New item: insertConfigDataItem adds the ConfigDataItem row, whose ID is read
                    // back and stamped on a fresh payload row.
                    if (configDataItemID.equals(0L)) {
                        insertConfigDataItem(dynaJSON, dataObject, k);
                        Row dataItemRow = dataObject.getRow("ConfigDataItem");
                        configDataItemID = dataItemRow.get("CONFIG_DATA_ITEM_ID");
                        payloadRow = new Row(tableName);
                        payloadRow.set("CONFIG_DATA_ITEM_ID", configDataItemID);
                        isAdded = true;
                    } else {
                        Iterator configDataItemExtnRow = dataObject.getRows("MdConfigDataItemExtn");
                        // The MdConfigDataItemExtn row is inserted only when the data object holds
                        // none yet.
                        if (!configDataItemExtnRow.hasNext()) {
                            insertConfigDataItemExtn(dynaJSON, dataObject);
                        }
                        Criteria criteria = new Criteria(Column.getColumn(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, 0);
                        payloadRow = dataObject.getRow(tableName, criteria);
                        // Removes every sub-table row in the data object, so the APPS_LIST step
                        // below rebuilds the app links rather than merging with them.
                        dataObject.deleteRows(subTableName, (Criteria) null);
                    }

                    PayloadProperty payloadProperty = new PayloadProperty();
                    // Set before the column loop, so the flag is already in the form when
                    // getTransformedFormPropertyValue receives it.
                    dynaJSON.put("_IS_CONF_ADDED", isAdded);
                    List columns = payloadRow.getColumns();
                    for (int i = 0; i < columns.size(); i++) {
                        payloadProperty.name = (String) columns.get(i);
                        String columnName = payloadProperty.name;
                        payloadProperty.value = dynaJSON.opt(columnName);
                        // A column is copied when the form has a value or checkIfNullableColumn
                        // allows clearing it; the ID column keeps the value set above, and a false
                        // from the transform leaves the column untouched.
                        if (columnName != null && (payloadProperty.value != null || checkIfNullableColumn(columnName, dynaJSON))) {
                            if (!columnName.equals("CONFIG_DATA_ITEM_ID")) {
                                boolean checkState = getTransformedFormPropertyValue(multipleConfigForm, dynaJSON, payloadProperty);
                                if (checkState) {
                                    payloadRow.set(columnName, payloadProperty.value);
                                }
                            }
                        }
                    }

                    if (dynaJSON.has("APPS_LIST")) {
                        // Used only to list the sub-table's columns.
                        Row payloadSubRow = new Row(subTableName);
                        JSONArray appData = new JSONArray(dynaJSON.optString("APPS_LIST"));

                        for (int i = 0; i < appData.length(); i++) {
                            Row subRow = new Row(subTableName);
                            List<String> subColumns = payloadSubRow.getColumns();
                            for (String columnName : subColumns) {
                                if (columnName != null && columnName.equals("CONFIG_DATA_ITEM_ID")) {
                                    subRow.set(columnName, configDataItemID);
                                } else {
                                    // Every non-ID column gets the app's group ID: APPS_LIST
                                    // [{"APP_GROUP_ID":"42"}] adds one row holding 42, a missing
                                    // key gives -1, and a non-numeric value throws and ends in the
                                    // SyMException below.
                                    subRow.set(columnName, Long.valueOf(appData.getJSONObject(i).optString("APP_GROUP_ID", "-1")));
                                }
                            }
                            dataObject.addRow(subRow);
                        }
                    }


                    // The payload row is stored only after all its columns are set.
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

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        // The base copy runs first, so the deletion below acts on the rows it copied.
        super.cloneConfigDO(configID, configDOFromDB, cloneConfigDO);
        cloneConfigDO.deleteRows("CredentialCertificateInfo", (Criteria) null);       // Remove the credential payload from the clone.
    }
}
