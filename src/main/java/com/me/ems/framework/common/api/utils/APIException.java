package com.me.ems.framework.common.api.utils;

/**
 * Checked exception thrown by the REST services. The error code (e.g. "GENERIC0005") names the
 * failure; the optional message gives the detail.
 */
public class APIException extends Exception {

    private final String errorCode;
    private final String errorMessage;

    public APIException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
        this.errorMessage = null;
    }

    public APIException(String errorCode, String errorMessage) {
        super(errorMessage != null ? errorCode + ": " + errorMessage : errorCode);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
