package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

/**
 * A contributor to the product's usage tracking (METrack): the properties it reports.
 */
public interface MEDMTracker {

    public Properties getTrackerProperties();
}
