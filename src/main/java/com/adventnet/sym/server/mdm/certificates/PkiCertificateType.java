package com.adventnet.sym.server.mdm.certificates;

/**
 * Kinds of certificate and key pairs that MDM keeps per customer.
 */
public enum PkiCertificateType {
    INTERNAL_SCEP_ROOT_CA(1);

    private final int type;

    PkiCertificateType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
