/*
 * Reads a customer's Android agent settings from the AndroidAgentSettings table into a JSON
 * object, through one handler instance shared by all callers.
 */
package com.me.mdm.server.settings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

/**
 * Per-customer agent settings.
 */
public class MDMAgentSettingsHandler {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static MDMAgentSettingsHandler agentSettingsHandler = null;

    public static MDMAgentSettingsHandler getInstance() {
        if (agentSettingsHandler == null) {
            agentSettingsHandler = new MDMAgentSettingsHandler();
        }
        return agentSettingsHandler;
    }

    /**
     * The customer's Android agent settings row as column/value pairs; empty when not set.
     */
    public JSONObject getAndroidAgentSetting(Long customerID) throws Exception {
        JSONObject settings = new JSONObject();
        DataObject dataObject = DataAccess.get("AndroidAgentSettings", new Criteria(Column.getColumn("AndroidAgentSettings", "CUSTOMER_ID"), customerID, 0));
        // An empty result leaves settings as an empty object rather than null, so callers can test
        // keys without a null check.
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("AndroidAgentSettings");
            for (Object column : row.getColumns()) {
                // Null columns are skipped, so an unset column is an absent key rather than a key
                // with a null value; only the first matching row is read.
                if (row.get((String) column) != null) {
                    settings.put((String) column, row.get((String) column));
                }
            }
        }
        return settings;
    }
}
