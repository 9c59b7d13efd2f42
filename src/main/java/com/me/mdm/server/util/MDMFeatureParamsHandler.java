/*
 * Reads and writes per-feature on/off switches in the MDMFeatureParams table, looked up by
 * FEATURE_NAME. Reads go through the lazily created singleton, while writes are static and need no
 * instance. Both methods catch and log every exception instead of throwing, so callers never see a
 * failure: a failed read returns false and a failed write leaves the stored value unchanged.
 */
package com.me.mdm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Feature switches kept in the MDMFeatureParams table (FEATURE_NAME, IS_ENABLED). A feature with
 * no row is off.
 */
public class MDMFeatureParamsHandler {

    private static final Logger logger = Logger.getLogger("MDMLogger");

    private static MDMFeatureParamsHandler handler = null;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MDMFeatureParamsHandler getInstance() {
        if (handler == null) {
            handler = new MDMFeatureParamsHandler();
        }
        return handler;
    }

    /**
     * False when the feature has no row, is switched off, or the lookup fails.
     */
    public boolean isFeatureEnabled(String featureName) {
        try {
            DataObject dataObject = MDMUtil.getPersistence().get("MDMFeatureParams", new Criteria(Column.getColumn("MDMFeatureParams", "FEATURE_NAME"), featureName, 0));
            if (!dataObject.isEmpty()) {
                // When several rows share the name, only the first row's value counts.
                Object enabled = dataObject.getFirstValue("MDMFeatureParams", "IS_ENABLED");
                // Going through toString lets a Boolean or a text column both work: "true" in any
                // letter case gives true, and any other text gives false.
                return enabled != null && Boolean.parseBoolean(enabled.toString());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while reading feature param " + featureName, e);
        }
        return false;
    }

    /**
     * Adds or updates the feature's row. Failures are logged, not thrown.
     */
    public static void updateMDMFeatureParameter(String featureName, boolean isEnabled) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("MDMFeatureParams", "FEATURE_NAME"), featureName, 0);
            DataObject dataObject = MDMUtil.getPersistence().get("MDMFeatureParams", criteria);
            // With no row yet, a new one is inserted; otherwise the existing row is changed in
            // place, and UPDATED_TIME is stamped in both cases.
            if (dataObject.isEmpty()) {
                Row row = new Row("MDMFeatureParams");
                row.set("FEATURE_NAME", featureName);
                row.set("IS_ENABLED", isEnabled);
                row.set("UPDATED_TIME", System.currentTimeMillis());
                dataObject.addRow(row);
                MDMUtil.getPersistence().add(dataObject);
            } else {
                // Only the first matching row is updated.
                Row row = dataObject.getFirstRow("MDMFeatureParams");
                row.set("IS_ENABLED", isEnabled);
                row.set("UPDATED_TIME", System.currentTimeMillis());
                dataObject.updateRow(row);
                MDMUtil.getPersistence().update(dataObject);
            }
            // Reached only when the add or update did not throw.
            logger.log(Level.INFO, "Feature param {0} set to {1}", new Object[]{featureName, isEnabled});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updating feature param " + featureName, e);
        }
    }
}
