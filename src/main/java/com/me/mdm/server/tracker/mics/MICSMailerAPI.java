package com.me.mdm.server.tracker.mics;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import org.json.JSONObject;

/**
 * Feature-usage tracking (MICS). Each tracked event names its feature through sub-features.
 */
public class MICSMailerAPI {

    /**
     * One named part of a tracked feature, such as an enrollment type or an enrollment step.
     */
    public interface MICSMailerSubFeature {
        String name();
    }

    /**
     * Keeps one tracked event of the feature in MICSTrackingData until it is reported.
     */
    static void addTrackingData(String featureName, JSONObject trackingJSON) throws Exception {
        Row row = new Row("MICSTrackingData");
        row.set("FEATURE_NAME", featureName);
        row.set("TRACKING_DATA", trackingJSON.toString());
        row.set("ADDED_TIME", System.currentTimeMillis());
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }
}
