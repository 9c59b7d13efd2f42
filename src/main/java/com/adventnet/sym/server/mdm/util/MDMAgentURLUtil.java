/*
 * Checks whether an auth type is one of the keys of the agent authentication handler map. The key
 * set is read once when the class loads, so an error there stops the class from loading.
 */
package com.adventnet.sym.server.mdm.util;

import com.me.devicemanagement.framework.webclient.filter.security.AgentURLUtil;
import com.me.mdm.webclient.filter.AuthenticationHandlerUtil;

import java.util.Set;

public class MDMAgentURLUtil implements AgentURLUtil {
    private static final Set<String> mdmAgentAuthHandlerKey = AuthenticationHandlerUtil.getAgentAuthenticationHandler().keySet();

    @Override
    public Boolean isAuthTypeValidForAgentType(String authType){
        return mdmAgentAuthHandlerKey.contains(authType);
    }
}
