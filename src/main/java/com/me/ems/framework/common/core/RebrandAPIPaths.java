/*
 * Path segment for rebrand endpoints, as used in the customer logo API path.
 */
package com.me.ems.framework.common.core;

public class RebrandAPIPaths {

    public static final String REBRAND = "rebrand";

}
