// Stand-in for the Android Management API client (the served revision lacks members and needs google-api-client 1.x): base of every request, on google-api-client 2.x.
package com.google.api.services.androidmanagement.v1;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base of each request here. Only the fields query parameter has a setter, unlike the public
 * class, which also offers key, quotaUser and prettyPrint.
 */
public abstract class AndroidManagementRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    @Key
    private String fields;

    public AndroidManagementRequest(AndroidManagement client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    public String getFields() {
        return fields;
    }

    public AndroidManagementRequest<T> setFields(String fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public final AndroidManagement getAbstractGoogleClient() {
        return (AndroidManagement) super.getAbstractGoogleClient();
    }

    @Override
    public AndroidManagementRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        return (AndroidManagementRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public AndroidManagementRequest<T> setRequestHeaders(HttpHeaders headers) {
        return (AndroidManagementRequest<T>) super.setRequestHeaders(headers);
    }

    @Override
    public AndroidManagementRequest<T> set(String parameterName, Object value) {
        return (AndroidManagementRequest<T>) super.set(parameterName, value);
    }
}
