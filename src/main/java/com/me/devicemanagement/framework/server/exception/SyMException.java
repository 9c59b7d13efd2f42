/*
 * Checked exception that pairs a message or cause with an integer error code, which callers read
 * through getErrorCode.
 */
package com.me.devicemanagement.framework.server.exception;

/**
 * Checked exception of the framework. It carries a numeric error code beside the message.
 */
public class SyMException extends Exception {

    /**
     * Stays -1 when the exception is built by a constructor that takes no code, namely the
     * no-argument and message-only ones.
     */
    private int errorCode = -1;

    public SyMException() {
        super();
    }

    public SyMException(String message) {
        super(message);
    }

    public SyMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public SyMException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public SyMException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
