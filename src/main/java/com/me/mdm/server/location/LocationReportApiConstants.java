/*
 * Request names for optional location report columns.
 * LocationReport.LocationReportBuilder.parseAndBuildObject compares each requested name with these
 * values, ignoring case, and maps a match to one builder setter. Changing a value changes which
 * request strings are accepted.
 */
package com.me.mdm.server.location;

public final class LocationReportApiConstants
{
    public static final String LAT_AND_LONG         = "latLong";
    public static final String IP_ADDRESS           = "ip";
    public static final String MAP_URL              = "map_url";
    public static final String LAST_CONTACT_TIME    = "last_contact";
    public static final String LAST_LOCATED_TIME    = "last_located_time";
    public static final String IMEI                 = "imei";
    public static final String ASSET_OWNER          = "asset_owner";
    public static final String AREA_MANAGER         = "area_manager";
    public static final String UDID                 = "udid";
    public static final String SERIAL_NUMBER        = "serial_number";
    /**
     * Selects the device NAME column, not a user column; USER_NAME maps to the user's email
     * address.
     */
    public static final String DEVICE_NAME          = "name";
    public static final String USER_NAME            = "user_name";
    public static final String LOC_ADDRESS          = "address";
    public static final String LOST_MODE_STATUS     = "lost_mode_status";
}
