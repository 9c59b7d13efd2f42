/*
 * The first two constants equal the names Class.getName returns for java.util.Properties and
 * java.util.HashMap.
 */
package com.me.devicemanagement.framework.server.metrack;

/**
 * Names shared by the usage-tracking query classes.
 */
public class MEQueryTrackerConstants {

    public static final String PROPERTIES_RESPONSE = "java.util.Properties";
    public static final String HASHMAP_RESPONSE = "java.util.HashMap";
    public static final String MODULE_VS_COLUMNS = "MODULEVSCOLUMNS";
    public static final String MODULE_VS_COLUMN_DATA_TYPE = "MODULEVSCOLUMNDATATYPE";
}
