package com.me.mdm.server.apps.android.afw.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.googlemgmt.queue.BaseQueueProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Queue processor for Play EMM (managed Google Play) items. Play EMM requests are not served by
 * this server; each item is logged with its command and dropped.
 */
public class PlayEMMQueueProcessor extends BaseQueueProcessor {

    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    @Override
    public void processQueueData(DCQueueData qData) {
        JSONObject queueData = new JSONObject(String.valueOf(qData.queueData));
        logger.log(Level.WARNING, "Play EMM queue item {0} ({1}) is not supported and was dropped", new Object[]{qData.fileName, queueData.optString("commandName")});
    }
}
