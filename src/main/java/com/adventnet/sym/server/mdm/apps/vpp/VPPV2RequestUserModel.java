package com.adventnet.sym.server.mdm.apps.vpp;

import java.util.Objects;

/**
 * One user entry of an Apps and Books (v2) users request: the MDM's client user id with the
 * user's email and managed Apple ID. Users are identified by their client user id.
 */
public class VPPV2RequestUserModel {

    private String clientUserId;
    private String email;
    private String managedAppleId;

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getManagedAppleId() {
        return managedAppleId;
    }

    public void setManagedAppleId(String managedAppleId) {
        this.managedAppleId = managedAppleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VPPV2RequestUserModel)) {
            return false;
        }
        return Objects.equals(clientUserId, ((VPPV2RequestUserModel) o).clientUserId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clientUserId);
    }
}
