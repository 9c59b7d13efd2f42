/*
 * Immutable holder of one configured SCEP server's id, name, type, URL, CA type and certificate,
 * all set once by the constructor.
 */
package com.adventnet.sym.server.mdm.certificates.scepserver;

import com.me.mdm.api.core.certificate.CredentialCertificate;

/**
 * A configured SCEP server. CA type 1 signs with MDM's internal root CA; any other type uses the
 * uploaded CA certificate.
 */
public class ScepServer {

    private final Long scepId;
    private final String serverName;
    private final ScepServerType serverType;
    private final String serverUrl;
    /**
     * Kept as a raw int; nothing here restricts it to known values.
     */
    private final int caType;
    private final CredentialCertificate certificate;

    /**
     * Stores every value as given, nulls included, with no validation and no copying.
     */
    public ScepServer(Long scepId, String serverName, ScepServerType serverType, String serverUrl, int caType, CredentialCertificate certificate) {
        this.scepId = scepId;
        this.serverName = serverName;
        this.serverType = serverType;
        this.serverUrl = serverUrl;
        this.caType = caType;
        this.certificate = certificate;
    }

    public Long getScepId() {
        return scepId;
    }

    public String getServerName() {
        return serverName;
    }

    public ScepServerType getServerType() {
        return serverType;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getCaType() {
        return caType;
    }

    public CredentialCertificate getCertificate() {
        return certificate;
    }
}
