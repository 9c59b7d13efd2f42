package com.me.mdm.api.error;

/**
 * Error raised by the MDM REST API layer. The error code names the message (for example COM0004)
 * and the arguments fill it in. It is unchecked, so service methods throw it without declaring it.
 */
public class APIHTTPException extends RuntimeException {

    private final String errorCode;
    private final Object[] errorArgs;

    public APIHTTPException(String errorCode) {
        this(errorCode, null);
    }

    public APIHTTPException(String errorCode, Object[] errorArgs) {
        super(errorArgs == null || errorArgs.length == 0 ? errorCode : errorCode + " " + java.util.Arrays.toString(errorArgs));
        this.errorCode = errorCode;
        this.errorArgs = errorArgs;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object[] getErrorArgs() {
        return errorArgs;
    }
}
