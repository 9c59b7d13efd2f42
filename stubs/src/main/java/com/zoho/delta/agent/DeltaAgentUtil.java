// Stand-in for the delta-agent plug-in host (a host program, not on any registry): the agent's shared logger.
package com.zoho.delta.agent;

import java.util.logging.Logger;

public class DeltaAgentUtil {

    private static final Logger LOGGER = Logger.getLogger("DeltaAgentLogger");

    public static Logger getLogger() {
        return LOGGER;
    }
}
