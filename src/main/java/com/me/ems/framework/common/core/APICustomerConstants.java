/*
 * Shared string names for customer logo rebranding: the logo file name and the parameter keys for
 * the agent logo, the logo path and the custom-logo flag.
 */
package com.me.ems.framework.common.core;

public class APICustomerConstants {

    public static final String CUSTOMER_LOGO_FILE_NAME = "customer-logo.png";

    public static final String PARAM_AGENT_LOGO_FILE_NAME = "rebrandedAgentLogo";

    public static final String COMPANY_LOGO_PATH = "company_logo_path";

    public static final String PARAM_CUSTOM_LOGO_ENABLED = "isCustomLogoEnabled";
}
