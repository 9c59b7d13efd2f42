package com.me.devicemanagement.onpremise.server.metrack;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The usage-tracking parameters: name/value pairs in the table METrackParams that the trackers
 * collect between two uploads. Errors are logged, never thrown.
 */
public class METrackerUtil {

    private static final Logger LOGGER = Logger.getLogger("METrackLog");
    private static final String TABLE = "METrackParams";

    /**
     * Sets the parameter, adding it when it is not there yet.
     */
    public static synchronized void addOrUpdateMETrackParams(String paramName, String paramValue) {
        try {
            Criteria nameCriteria = new Criteria(new Column(TABLE, "PARAM_NAME"), paramName, 0);
            DataObject dataObject = DataAccess.get(TABLE, nameCriteria);
            Row row = dataObject.getRow(TABLE);
            if (row == null) {
                row = new Row(TABLE);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dataObject.addRow(row);
                DataAccess.add(dataObject);
            } else {
                row.set("PARAM_VALUE", paramValue);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating the METrack param " + paramName, ex);
        }
    }

    /**
     * Appends the value to the stored one, comma separated ("4" then "7" gives "4,7"); an unset
     * or empty parameter just takes the value.
     */
    public static synchronized void addOrAppendMETrackParams(String paramName, String paramValue) {
        String current = getMETrackParams(paramName).getProperty(paramName);
        if (current == null || current.trim().isEmpty()) {
            addOrUpdateMETrackParams(paramName, paramValue);
        } else {
            addOrUpdateMETrackParams(paramName, current + "," + paramValue);
        }
    }

    /**
     * The parameter as a one-entry Properties; empty when it is not set.
     */
    public static Properties getMETrackParams(String paramName) {
        Properties properties = new Properties();
        try {
            DataObject dataObject = DataAccess.get(TABLE, new Criteria(new Column(TABLE, "PARAM_NAME"), paramName, 0));
            Row row = dataObject.getRow(TABLE);
            if (row != null && row.get("PARAM_VALUE") != null) {
                properties.setProperty(paramName, row.getString("PARAM_VALUE"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the METrack param " + paramName, ex);
        }
        return properties;
    }

    /**
     * All parameters whose name starts with the prefix, name to value (as strings).
     */
    public static JSONObject getMETrackParamsStartsWith(String prefix) {
        JSONObject params = new JSONObject();
        try {
            DataObject dataObject = DataAccess.get(TABLE, new Criteria(new Column(TABLE, "PARAM_NAME"), prefix, 10));
            Iterator rows = dataObject.getRows(TABLE);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                if (row.get("PARAM_VALUE") != null) {
                    params.put(row.getString("PARAM_NAME"), row.getString("PARAM_VALUE"));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the METrack params starting with " + prefix, ex);
        }
        return params;
    }
}
