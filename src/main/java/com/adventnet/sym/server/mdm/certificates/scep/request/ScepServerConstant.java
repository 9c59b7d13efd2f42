/*
 * Holds the MIME types SCEP replies are sent with: signed PKI messages, plain text, and a CA
 * certificate.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

public class ScepServerConstant {

    /**
     * Content types of SCEP replies.
     */
    public static class ContentType {
        public static final String PKI_OPERATION = "application/x-pki-message";
        public static final String TEXT_PLAIN = "text/plain";
        public static final String CERT = "application/x-x509-ca-cert";
    }
}
