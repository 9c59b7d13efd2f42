/*
 * Defines deprovision-from-agent values as bit flags and static maps translating them to and from
 * small integer codes. Each constant carries its own int, read by getOrdinal; this is unrelated to
 * Enum.ordinal(). ALL is 31, the sum 1+2+4+8+16 of the other flags. getDeprovisionFromAgentValues
 * lists every name except ALL.
 */
package com.me.mdm.server.enrollment.deprovision;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public enum DeprovisionFromAgentType {
    NONE(0), CORPORATE(1), PERSONAL(2), INVITE(4), SELF(8), ADMIN(16), ALL(31);

    /**
     * Maps flag values to codes 1 to 3. CORPORATE and INVITE share 1, and PERSONAL and SELF share
     * 2, so this map cannot be inverted. NONE and ALL have no entry and yield null.
     */
    public static final Map<Integer, Integer> DEPROVISION_FROM_AGENT_MAP = new HashMap<Integer, Integer>() {
        {
            /* CORPORATE(1) and INVITE(4) map to the same value,
             * as do PERSONAL(2) and SELF(8) */
            put(CORPORATE.getOrdinal(), 1);
            put(PERSONAL.getOrdinal(), 2);
            put(INVITE.getOrdinal(), 1);
            put(SELF.getOrdinal(), 2);
            put(ADMIN.getOrdinal(), 3);
        }
    };

    /**
     * Codes 1 and 2 map back to CORPORATE (1) and PERSONAL (2).
     */
    public static final Map<Integer, Integer> OWNED_BY_DFA_MAP = new HashMap<Integer, Integer>() {
        {
            put(1, CORPORATE.getOrdinal());
            put(2, PERSONAL.getOrdinal());
        }
    };

    /**
     * Codes 1, 2 and 3 map back to INVITE (4), SELF (8) and ADMIN (16).
     */
    public static final Map<Integer, Integer> ET_DFA_MAP = new HashMap<Integer, Integer>() {
        {
            put(1, INVITE.getOrdinal());
            put(2, SELF.getOrdinal());
            put(3, ADMIN.getOrdinal());
        }
    };

    private final int ordinal;

    DeprovisionFromAgentType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public static List<String> getDeprovisionFromAgentValues() {
        // NONE stays in the result; only ALL is filtered, leaving six names in declaration order.
        List<String> deprovisionFromAgentValuesList = Arrays.stream(DeprovisionFromAgentType.values()).map(Enum::name).filter(name -> !name.equals(ALL.name())).collect(Collectors.toList());
        return deprovisionFromAgentValuesList;
    }
}
