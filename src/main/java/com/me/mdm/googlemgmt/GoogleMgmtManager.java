/*
 * Provides a lazily created shared instance, plus a static factory that picks a queue processor
 * from a management-kind code.
 */
package com.me.mdm.googlemgmt;

import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.queue.AndroidMgmtQueueProcessor;
import com.me.mdm.googlemgmt.queue.BaseQueueProcessor;
import com.me.mdm.server.apps.android.afw.queue.PlayEMMQueueProcessor;

public class GoogleMgmtManager {
    public static GoogleMgmtManager googleMgmtManager = null;

    public static GoogleMgmtManager getInstance () {
        if (googleMgmtManager == null) {
            googleMgmtManager = new GoogleMgmtManager();
        }
        return googleMgmtManager;
    }

    /**
     * Builds a new processor on every call: AMAPI_MGMT gives an AndroidMgmtQueueProcessor and
     * PLAYEMM_MGMT a PlayEMMQueueProcessor. Any other code, CHROME_MGMT included, returns null, so
     * callers must check for null.
     */
    public static BaseQueueProcessor getQueueProcessor(int queueDataType) {
        if (queueDataType == GoogleMgmtConstants.AMAPI_MGMT) {
            return new AndroidMgmtQueueProcessor();
        }
        else if (queueDataType == GoogleMgmtConstants.PLAYEMM_MGMT) {
            return new PlayEMMQueueProcessor();
        }
        return null;
    }
}
