// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class ListEnrollmentTokensResponse extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private java.util.List<EnrollmentToken> enrollmentTokens;

    @com.google.api.client.util.Key
    private String nextPageToken;

    public java.util.List<EnrollmentToken> getEnrollmentTokens() {
        return enrollmentTokens;
    }

    public ListEnrollmentTokensResponse setEnrollmentTokens(java.util.List<EnrollmentToken> enrollmentTokens) {
        this.enrollmentTokens = enrollmentTokens;
        return this;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public ListEnrollmentTokensResponse setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }

    @Override
    public ListEnrollmentTokensResponse set(String fieldName, Object value) {
        return (ListEnrollmentTokensResponse) super.set(fieldName, value);
    }

    @Override
    public ListEnrollmentTokensResponse clone() {
        return (ListEnrollmentTokensResponse) super.clone();
    }
}
