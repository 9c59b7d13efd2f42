/*
 * Plain holder for one directory domain's id, name, directory type and customer, filled by
 * DMDomainDataHandler. It keeps no invariants, so any field can be null.
 */
package com.me.idps.core.model;

/**
 * A directory domain (DMDomain row).
 */
public class DomainModel {

    private Long domainId;
    private String domainName;
    /**
     * Boxed Integer, so a domain with no client id stays null instead of 0.
     */
    private Integer clientId;
    private Long customerId;

    public Long getDomainId() { return domainId; }
    public void setDomainId(Long domainId) { this.domainId = domainId; }
    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    /** Directory type; 3 is Azure AD / Entra ID. */
    public Integer getClientId() { return clientId; }
    public void setClientId(Integer clientId) { this.clientId = clientId; }
    public Long getCustomerId() { return customerId; }
    public void setCustomerId(Long customerId) { this.customerId = customerId; }
}
