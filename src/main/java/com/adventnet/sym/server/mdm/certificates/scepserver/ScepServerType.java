package com.adventnet.sym.server.mdm.certificates.scepserver;

/**
 * Kinds of SCEP server: MDM's own, or an external server whose challenge passwords are fetched.
 */
public enum ScepServerType {
    MDM(1),
    MICROSOFT_NDES(2),
    DIGICERT(3),
    GENERIC(4);

    private final int type;

    ScepServerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ScepServerType getScepServerType(int type) {
        for (ScepServerType serverType : values()) {
            if (serverType.type == type) {
                return serverType;
            }
        }
        return GENERIC;
    }
}
