package com.me.devicemanagement.framework.server.queue;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class DCQueueUtilTest {

    private static final Logger LOGGER = Logger.getLogger("DCQueueLogger");

    private static DCQueueData agentPost(String contentType, String operation, String body, long resourceId) {
        DCQueueData data = new DCQueueData();
        data.isAgentQueue = true;
        data.servletContextPath = "";
        data.requestURI = "/agent/inventorystatus";
        data.contentType = contentType;
        data.operationValue = operation;
        data.queueData = body;
        data.resourceId = resourceId;
        return data;
    }

    /** The checks the queue runs on an agent post before its processor gets it. */
    private static boolean accepted(DCQueueData data) {
        boolean valid = DCQueueUtil.validateAgentQueueData(data, LOGGER);
        if (valid && data.resourceId != -1) {
            valid = DCQueueUtil.agentUniqueIDValidation(data, LOGGER);
        }
        return valid;
    }

    @Test
    void agentPostsAreCheckedAgainstTheRulesAndTheirResourceId() {
        assertTrue(accepted(agentPost("application/json", "3", "{\"RESOURCE_ID\": 2001, \"status\": \"ok\"}", 2001)));
        assertTrue(accepted(agentPost("application/xml", null, "<DCAgent><AgentParams PARAM_NAME=\"ResID\" PARAM_VALUE=\"2001\"/></DCAgent>", -1)));
        // a post naming another device than the one it came for
        assertFalse(accepted(agentPost("application/json", "3", "{\"resourceid\": 2002}", 2001)));
        // not JSON although the rule asks for it (mode error)
        assertFalse(accepted(agentPost("application/json", "3", "RESOURCE_ID=2001", 2001)));
        // no rule for the request
        DCQueueData other = agentPost("application/json", "3", "{}", -1);
        other.requestURI = "/agent/unknown";
        assertFalse(accepted(other));
    }
}
