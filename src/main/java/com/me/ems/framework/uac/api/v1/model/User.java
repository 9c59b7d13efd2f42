/*
 * Carries the identity of the calling user as a plain bean with getters and setters. It does no
 * validation, and every field stays null until it is set.
 */
package com.me.ems.framework.uac.api.v1.model;

/**
 * The user making an API call.
 */
public class User {

    private Long userID;
    private Long loginID;
    private String name;
    private String domainName;
    /**
     * Boxed Long, so a user with no customer set reads as null rather than 0.
     */
    private Long customerID;

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getLoginID() {
        return loginID;
    }

    public void setLoginID(Long loginID) {
        this.loginID = loginID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }
}
