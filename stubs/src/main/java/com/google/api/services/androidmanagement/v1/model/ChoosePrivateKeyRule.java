// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class ChoosePrivateKeyRule extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String urlPattern;

    @com.google.api.client.util.Key
    private String privateKeyAlias;

    @com.google.api.client.util.Key
    private java.util.List<String> packageNames;

    public String getUrlPattern() {
        return urlPattern;
    }

    public ChoosePrivateKeyRule setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
        return this;
    }

    public String getPrivateKeyAlias() {
        return privateKeyAlias;
    }

    public ChoosePrivateKeyRule setPrivateKeyAlias(String privateKeyAlias) {
        this.privateKeyAlias = privateKeyAlias;
        return this;
    }

    public java.util.List<String> getPackageNames() {
        return packageNames;
    }

    public ChoosePrivateKeyRule setPackageNames(java.util.List<String> packageNames) {
        this.packageNames = packageNames;
        return this;
    }

    @Override
    public ChoosePrivateKeyRule set(String fieldName, Object value) {
        return (ChoosePrivateKeyRule) super.set(fieldName, value);
    }

    @Override
    public ChoosePrivateKeyRule clone() {
        return (ChoosePrivateKeyRule) super.clone();
    }
}
