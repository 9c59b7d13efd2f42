// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * The real class declares more password settings than these six. In this stub, any other setting
 * has no typed accessor. When JSON is parsed into it, those keys go to the GenericJson map of
 * unknown keys instead, and can be read only through get(name).
 */
public final class PasswordRequirements extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String passwordScope;

    @com.google.api.client.util.Key
    private String passwordQuality;

    @com.google.api.client.util.Key
    private Integer passwordMinimumLength;

    @com.google.api.client.util.Key
    private Integer maximumFailedPasswordsForWipe;

    @com.google.api.client.util.Key
    private Integer passwordHistoryLength;

    @com.google.api.client.util.Key
    private String passwordExpirationTimeout;

    public String getPasswordScope() {
        return passwordScope;
    }

    public PasswordRequirements setPasswordScope(String passwordScope) {
        this.passwordScope = passwordScope;
        return this;
    }

    public String getPasswordQuality() {
        return passwordQuality;
    }

    public PasswordRequirements setPasswordQuality(String passwordQuality) {
        this.passwordQuality = passwordQuality;
        return this;
    }

    public Integer getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    public PasswordRequirements setPasswordMinimumLength(Integer passwordMinimumLength) {
        this.passwordMinimumLength = passwordMinimumLength;
        return this;
    }

    public Integer getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    public PasswordRequirements setMaximumFailedPasswordsForWipe(Integer maximumFailedPasswordsForWipe) {
        this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
        return this;
    }

    public Integer getPasswordHistoryLength() {
        return passwordHistoryLength;
    }

    public PasswordRequirements setPasswordHistoryLength(Integer passwordHistoryLength) {
        this.passwordHistoryLength = passwordHistoryLength;
        return this;
    }

    public String getPasswordExpirationTimeout() {
        return passwordExpirationTimeout;
    }

    public PasswordRequirements setPasswordExpirationTimeout(String passwordExpirationTimeout) {
        this.passwordExpirationTimeout = passwordExpirationTimeout;
        return this;
    }

    @Override
    public PasswordRequirements set(String fieldName, Object value) {
        return (PasswordRequirements) super.set(fieldName, value);
    }

    @Override
    public PasswordRequirements clone() {
        return (PasswordRequirements) super.clone();
    }
}
