/*
 * Holds string keys for on-premise server messages; each constant's value equals its own name, so
 * code can pass either the constant or its literal text.
 */
package com.me.mdm.server.message;

public class MDMOnPremiseMessageConstant {

    public static final String SSL_INTERMEDIATE_CERTIFICATE_EXPIRED = "SSL_INTERMEDIATE_CERTIFICATE_EXPIRED";
    public static final String SSL_SHA1_CERTIFICATE_USAGE = "SSL_SHA1_CERTIFICATE_USAGE";
    public static final String SSL_VALIDATION_MSG = "SSL_VALIDATION_MSG";
    public static final String MDM_IMPORT_3P_CERT_IOS_ROOT_REGEN = "MDM_IMPORT_3P_CERT_IOS_ROOT_REGEN";
}
