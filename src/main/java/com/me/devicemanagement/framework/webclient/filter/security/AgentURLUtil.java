package com.me.devicemanagement.framework.webclient.filter.security;

/**
 * Product hook of the agent security filter.
 */
public interface AgentURLUtil {

    Boolean isAuthTypeValidForAgentType(String authType);
}
