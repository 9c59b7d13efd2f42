package com.me.mdm.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.PayloadProperty;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Default profile form bean: copies each payload form (TABLE_NAME, CONFIG_DATA_ITEM_ID and the
 * payload columns) into the profile's DataObject. Payload-specific beans extend it.
 */
public class MDMDefaultFormBean {

    protected Logger logger = Logger.getLogger("MDMConfigLogger");

    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            for (int k = 0; k < dynaActionForm.length; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                String tableName = dynaForm.optString("TABLE_NAME", null);
                if (tableName == null) {
                    continue;
                }
                Object configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                Row payloadRow;
                boolean isAdded = false;
                if (configDataItemID.equals(0L)) {
                    insertConfigDataItem(dynaForm, dataObject, k);
                    Row dataItemRow = getLastConfigDataItemRow(dataObject);
                    payloadRow = new Row(tableName);
                    payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    isAdded = true;
                } else {
                    payloadRow = dataObject.getRow(tableName, new Criteria(Column.getColumn(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, 0));
                }
                dynaForm.put("_IS_CONF_ADDED", isAdded);
                setPayloadColumns(multipleConfigForm, dynaForm, payloadRow);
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

    /**
     * Copies the form's value of each payload column but the key into the row: a column is written
     * when the form has a value or the column may be cleared, and the value transform allows it.
     */
    protected void setPayloadColumns(JSONObject multipleConfigForm, JSONObject dynaForm, Row payloadRow) {
        PayloadProperty payloadProperty = new PayloadProperty();
        List columns = payloadRow.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            String columnName = (String) columns.get(i);
            payloadProperty.name = columnName;
            payloadProperty.value = dynaForm.opt(columnName);
            if (columnName != null && !columnName.equals("CONFIG_DATA_ITEM_ID")
                    && (payloadProperty.value != null || checkIfNullableColumn(columnName, dynaForm))
                    && getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty)) {
                payloadRow.set(columnName, payloadProperty.value);
            }
        }
    }

    /**
     * Adjusts a profile's copied DataObject for the clone. The rows are copied by the caller; the
     * default payload has nothing customer-specific, so only the clone is recorded in the log.
     */
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        logger.log(Level.FINE, "Cloned payload {0} with bean {1}", new Object[]{configID, getClass().getName()});
    }

    /**
     * Adds the payload's ConfigDataItem row (under the DataObject's ConfigData, in the given
     * execution order) and its MdConfigDataItemExtn row.
     */
    protected void insertConfigDataItem(JSONObject dynaForm, DataObject dataObject, int executionOrder) throws DataAccessException {
        Row configDataRow = dataObject.getRow("ConfigData");
        Row dataItemRow = new Row("ConfigDataItem");
        dataItemRow.set("CONFIG_DATA_ID", configDataRow != null ? configDataRow.get("CONFIG_DATA_ID") : dynaForm.opt("CONFIG_DATA_ID"));
        dataItemRow.set("EXECUTION_ORDER", executionOrder);
        dataObject.addRow(dataItemRow);
        insertConfigDataItemExtn(dynaForm, dataObject);
    }

    /** Returns the ConfigDataItem row most recently added to the DataObject. */
    private Row getLastConfigDataItemRow(DataObject dataObject) throws DataAccessException {
        Iterator rows = dataObject.getRows("ConfigDataItem");
        Row last = null;
        while (rows.hasNext()) {
            last = (Row) rows.next();
        }
        return last;
    }

    /** Adds the MdConfigDataItemExtn row (the payload's name) of the DataObject's latest ConfigDataItem. */
    public void insertConfigDataItemExtn(JSONObject dynaForm, DataObject dataObject) throws DataAccessException {
        Row dataItemRow = getLastConfigDataItemRow(dataObject);
        Row extnRow = new Row("MdConfigDataItemExtn");
        extnRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
        extnRow.set("PAYLOAD_NAME", dynaForm.optString("PAYLOAD_NAME", dynaForm.optString("TABLE_NAME")));
        dataObject.addRow(extnRow);
    }

    /** True when the form lists the column in NULLABLE_COLUMNS, i.e. it may be cleared. */
    public boolean checkIfNullableColumn(String columnName, JSONObject dynaForm) {
        JSONArray nullableColumns = dynaForm.optJSONArray("NULLABLE_COLUMNS");
        if (nullableColumns == null) {
            return false;
        }
        for (int i = 0; i < nullableColumns.length(); i++) {
            if (columnName.equals(nullableColumns.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings a form value into the form stored in the column: JSON null becomes null, JSON arrays
     * and objects are stored as their text. Returns whether the column is to be written.
     */
    public boolean getTransformedFormPropertyValue(JSONObject multipleConfigForm, JSONObject dynaForm, PayloadProperty payloadProperty) {
        Object value = payloadProperty.value;
        if (value == null || JSONObject.NULL.equals(value)) {
            payloadProperty.value = null;
        } else if (value instanceof JSONArray || value instanceof JSONObject) {
            payloadProperty.value = value.toString();
        }
        return true;
    }
}
