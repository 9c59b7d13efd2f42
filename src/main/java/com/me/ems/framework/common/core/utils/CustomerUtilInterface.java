package com.me.ems.framework.common.core.utils;

import java.util.Map;

/**
 * Customer details that the product edition provides (ApiFactoryProvider.getCustomerUtil()).
 */
public interface CustomerUtilInterface {

    /**
     * The customer's agent logo details; "rebrandedAgentLogo" is the path of the logo relative
     * to the client data folder, starting with a separator.
     */
    public Map getAgentLogoDetails(Long customerId);
}
