/*
 * Immutable value holding, for one resource, the status of a SCEP password request and the
 * password produced; both fields are set once in the constructor and only read afterwards.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

public class PasswordResponse {
    private final PasswordRequestStatus passwordRequestStatus;
    private final String password;

    public PasswordResponse(PasswordRequestStatus passwordRequestStatus, String password) {
        this.passwordRequestStatus = passwordRequestStatus;
        this.password = password;
    }

    public PasswordRequestStatus getPasswordRequestStatus() {
        return passwordRequestStatus;
    }

    public String getPassword() {
        return password;
    }
}
