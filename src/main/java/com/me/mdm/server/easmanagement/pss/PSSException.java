package com.me.mdm.server.easmanagement.pss;

/**
 * Failure of a PowerShell session (Exchange conditional access) operation.
 */
public class PSSException extends Exception {

    public PSSException(String message) {
        super(message);
    }

    public PSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
