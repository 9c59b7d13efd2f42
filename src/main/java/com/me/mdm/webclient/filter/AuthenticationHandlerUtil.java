package com.me.mdm.webclient.filter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authentication types an MDM agent may present, each with the name of the handler that checks it.
 */
public class AuthenticationHandlerUtil {

    private static final Map<String, String> AGENT_AUTHENTICATION_HANDLER;

    static {
        Map<String, String> handlers = new LinkedHashMap<>();
        handlers.put("encapiKey", "com.me.mdm.webclient.filter.EncApiKeyAuthenticationHandler");
        handlers.put("zapikey", "com.me.mdm.webclient.filter.ZapiKeyAuthenticationHandler");
        handlers.put("token", "com.me.mdm.webclient.filter.DeviceTokenAuthenticationHandler");
        AGENT_AUTHENTICATION_HANDLER = Collections.unmodifiableMap(handlers);
    }

    /**
     * Map of agent authentication type to its handler class name.
     */
    public static Map<String, String> getAgentAuthenticationHandler() {
        return AGENT_AUTHENTICATION_HANDLER;
    }
}
