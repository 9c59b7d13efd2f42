// Stand-in for the maker's security-filter exception (not on any registry): unchecked, carries an error code such as RULE_NOT_DEFINED.
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {

    private final String errorCode;

    public IAMSecurityException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public IAMSecurityException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
