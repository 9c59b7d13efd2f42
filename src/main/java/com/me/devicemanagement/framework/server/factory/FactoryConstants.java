package com.me.devicemanagement.framework.server.factory;

/**
 * Keys of ${server.home}/conf/api-factory.properties, which maps each key to the class that
 * ApiFactoryProvider.getImplClassInstance creates for it.
 */
public class FactoryConstants {

    public static final String DM_UTIL_ACCESS_API_CLASS = "DM_UTIL_ACCESS_API_CLASS";
    public static final String DM_QUERY_MODIFIER_API_CLASS = "DM_QUERY_MODIFIER_API_CLASS";
    public static final String CUSTOMER_UTIL_API_CLASS = "CUSTOMER_UTIL_API_CLASS";
    public static final String ANALYTICS_PLUS_DELETION_HANDLING_API_CLASS = "ANALYTICS_PLUS_DELETION_HANDLING_API_CLASS";
}
