package com.adventnet.sym.server.mdm.certificates.scep;

/**
 * Outcome of asking a SCEP server for a device's challenge password.
 */
public enum PasswordRequestStatus {
    SUCCESS,
    SERVER_UNREACHABLE,
    AUTHENTICATION_FAILED,
    INVALID_RESPONSE,
    HTTP_FOR_ANDROID_NOT_ALLOWED
}
