package com.me.devicemanagement.onpremise.server.webserver.nginx.metrack;

import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Keeps the nginx debug usage data as one JSON value in the METrack parameter
 * "NginxDebugDetails".
 */
public class NginxDebugMETrackHandler {

    private static final Logger LOGGER = Logger.getLogger("NginxAccessLog");
    private static final String PARAM_NAME = "NginxDebugDetails";

    /**
     * The stored data; fresh data when none is stored yet or it cannot be read.
     */
    public static NginxDebugMETrackData getNginxDebugMETrackData() {
        String stored = METrackerUtil.getMETrackParams(PARAM_NAME).getProperty(PARAM_NAME);
        if (stored == null) {
            return new NginxDebugMETrackData();
        }
        try {
            return NginxDebugMETrackData.fromJSON(new JSONObject(stored));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the stored nginx debug tracking data", ex);
            return new NginxDebugMETrackData();
        }
    }

    public static void buildMETrackData(NginxDebugMETrackData meTrackData) {
        METrackerUtil.addOrUpdateMETrackParams(PARAM_NAME, meTrackData.toJSON().toString());
    }
}
