package com.me.mdm.server.enrollment.deprovision;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class DeprovisionFromAgentTypeTest {

    @Test
    void valuesLeaveOutAllAndMapsPairFlags() {
        assertEquals(List.of("NONE", "CORPORATE", "PERSONAL", "INVITE", "SELF", "ADMIN"),
                DeprovisionFromAgentType.getDeprovisionFromAgentValues());
        assertEquals(DeprovisionFromAgentType.DEPROVISION_FROM_AGENT_MAP.get(DeprovisionFromAgentType.INVITE.getOrdinal()),
                DeprovisionFromAgentType.DEPROVISION_FROM_AGENT_MAP.get(DeprovisionFromAgentType.CORPORATE.getOrdinal()));
        assertEquals(DeprovisionFromAgentType.INVITE.getOrdinal(), DeprovisionFromAgentType.ET_DFA_MAP.get(1));
    }
}
