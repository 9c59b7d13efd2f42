// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

/**
 * Unlike the library class, this stub has no typed workProfileWidgetsDefault field, so that key is
 * kept only as an untyped GenericJson entry.
 */
public final class CrossProfilePolicies extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String crossProfileCopyPaste;

    @com.google.api.client.util.Key
    private String crossProfileDataSharing;

    @com.google.api.client.util.Key
    private String showWorkContactsInPersonalProfile;

    public String getCrossProfileCopyPaste() {
        return crossProfileCopyPaste;
    }

    public CrossProfilePolicies setCrossProfileCopyPaste(String crossProfileCopyPaste) {
        this.crossProfileCopyPaste = crossProfileCopyPaste;
        return this;
    }

    public String getCrossProfileDataSharing() {
        return crossProfileDataSharing;
    }

    public CrossProfilePolicies setCrossProfileDataSharing(String crossProfileDataSharing) {
        this.crossProfileDataSharing = crossProfileDataSharing;
        return this;
    }

    public String getShowWorkContactsInPersonalProfile() {
        return showWorkContactsInPersonalProfile;
    }

    public CrossProfilePolicies setShowWorkContactsInPersonalProfile(String showWorkContactsInPersonalProfile) {
        this.showWorkContactsInPersonalProfile = showWorkContactsInPersonalProfile;
        return this;
    }

    @Override
    public CrossProfilePolicies set(String fieldName, Object value) {
        return (CrossProfilePolicies) super.set(fieldName, value);
    }

    @Override
    public CrossProfilePolicies clone() {
        return (CrossProfilePolicies) super.clone();
    }
}
