package com.me.devicemanagement.framework.server.apikeymgmt;

import java.util.List;

/**
 * What an API-key request presents: the key, where it came from, the URL and the operation and
 * OAuth scopes of the URL's security rule.
 */
public class AuthFWDOModel {

    private String apiKey;
    private String remoteAddr;
    private String requestURI;
    private String operationType;
    private List<String> oAuthScopes;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public List<String> getoAuthScopes() {
        return oAuthScopes;
    }

    public void setoAuthScopes(List<String> oAuthScopes) {
        this.oAuthScopes = oAuthScopes;
    }
}
