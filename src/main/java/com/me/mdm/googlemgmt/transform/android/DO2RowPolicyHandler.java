package com.me.mdm.googlemgmt.transform.android;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.api.services.androidmanagement.v1.model.Policy;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A payload read from the first row of one config table. Removing the payload resets the
 * handler's fields to their defaults.
 */
public abstract class DO2RowPolicyHandler implements DO2PolicyHandler {

    private static Logger logger = Logger.getLogger("MDMConfigLogger");

    private final String tableName;

    protected DO2RowPolicyHandler(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Sets this handler's fields on policy from the payload row.
     */
    protected abstract void addPolicyFromRow(Policy policy, Row row);

    /**
     * Sets this handler's fields on policy to the values of a device with no such payload.
     */
    protected abstract void setDefaultPolicy(Policy policy);

    @Override
    public Policy addPolicy(Policy policy, DataObject dataObject, Properties props) {
        try {
            if (dataObject != null && dataObject.containsTable(tableName)) {
                addPolicyFromRow(policy, dataObject.getFirstRow(tableName));
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "[" + getClass().getSimpleName() + "] Exception while reading " + tableName + " data", exception);
        }
        return policy;
    }

    @Override
    public Policy removePolicy(Policy policy, DataObject dataObject, Properties props) {
        return getDefaultPolicy(policy, null, props);
    }

    @Override
    public Policy getDefaultPolicy(Policy policy, Set<String> updateMask, Properties props) {
        setDefaultPolicy(policy);
        return policy;
    }

    protected static boolean getBoolean(Row row, String column, boolean defaultValue) {
        Object value = row.get(column);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    protected static Integer getInteger(Row row, String column) {
        Object value = row.get(column);
        return value == null ? null : Integer.valueOf(String.valueOf(value));
    }
}
