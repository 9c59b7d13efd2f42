/*
 * Holds string keys that name service implementations for a factory: one settings API key plus
 * fully qualified class names of the server settings service for the standard, summary and probe
 * server setups, alongside the inherited framework keys.
 */
package com.me.devicemanagement.onpremise.server.factory;

public class FactoryConstants extends com.me.devicemanagement.framework.server.factory.FactoryConstants {
    public static final String PRODUCT_SGS_SETTINGS_API = "PRODUCT_SGS_SETTINGS_API";
    
    public static final String DC_FOS_SERVER_SETTINGS_SERVICE = "com.me.ems.onpremise.server.api.v1.service.FosServerSettingsService";

    // Summary server
    public static final String SS_FOS_SERVER_SETTINGS_SERVICE = "com.me.ems.onpremise.server.summaryserver.summary.api.v1.service.SSFosServerSettingsService";
    public static final String PS_FOS_SERVER_SETTINGS_SERVICE = "com.me.ems.onpremise.server.summaryserver.probe.api.v1.service.PSFosServerSettingsService";
}
