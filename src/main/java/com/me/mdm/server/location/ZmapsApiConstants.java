/*
 * String keys grouped by API version. The top-level keys are not tied to a version, while
 * ZmapsApiV1 and ZmapsApiV2 give different strings for the same roles.
 */
package com.me.mdm.server.location;

public class ZmapsApiConstants
{
    public static final String STATUS       = "status";
    public static final String RESULT       = "result";
    public static final String LATITUDE     = "lat";
    public static final String LONGITUDE    = "lon";
    public static final String ID           = "id";

    /**
     * Version 1 names: the batch id is "bid", the wait time is "wait" and the label is
     * "display_name".
     */
    public static class ZmapsApiV1
    {
        public static final String WAIT_TIME    = "wait";
        public static final String BATCH_ID     = "bid";
        public static final String LABEL        = "display_name";
    }

    /**
     * Version 2 uses longer names and adds status code, completion percentage and reason keys that
     * ZmapsApiV1 lacks.
     */
    public static class ZmapsApiV2
    {
        public static final String WAIT_TIME            = "approx_time_in_sec";
        public static final String BATCH_ID             = "batch_id";
        public static final String STATUS_CODE          = "status_code";
        public static final String COMPLETED_PERCENT    = "completed_percentage";
        public static final String REASON               = "reason";
        public static final String LABEL                = "label";
    }

}
