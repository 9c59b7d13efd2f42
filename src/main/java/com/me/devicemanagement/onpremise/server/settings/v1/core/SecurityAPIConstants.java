/*
 * Shared string keys that name the NAT address and NAT type values.
 */
package com.me.devicemanagement.onpremise.server.settings.v1.core;

public class SecurityAPIConstants
{
    public static final String NAT_ADDRESS = "natAddress";
    public static final String NAT_TYPE = "natType";
}
