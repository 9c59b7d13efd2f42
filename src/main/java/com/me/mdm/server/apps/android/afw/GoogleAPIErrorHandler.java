/*
 * Maps a failed Google API call to a remark key. JSON responses are keyed by status code, token
 * failures become bad credentials, network failures become connection failures, and anything else
 * is unknown.
 */
package com.me.mdm.server.apps.android.afw;

import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Turns a failed Google API call into the I18N key of the remark shown to the admin.
 */
public class GoogleAPIErrorHandler {

    public static String getResponseErrorKey(Exception exception) {
        if (exception instanceof GoogleJsonResponseException) {
            // The HTTP status is passed as a fallback for when the details carry no code.
            return getResponseErrorKey(((GoogleJsonResponseException) exception).getDetails(), ((GoogleJsonResponseException) exception).getStatusCode());
        }
        if (exception instanceof TokenResponseException) {
            return "mdm.googlemgmt.error.invalid_credentials";
        }
        if (exception instanceof UnknownHostException || exception instanceof ConnectException || exception instanceof SocketTimeoutException) {
            return "mdm.googlemgmt.error.connection_failed";
        }
        return "mdm.googlemgmt.error.unknown";
    }

    public static String getResponseErrorKey(GoogleJsonError error) {
        // A null error gives -1, which matches no case and is below 500, so the key is unknown.
        return getResponseErrorKey(error, error != null ? error.getCode() : -1);
    }

    private static String getResponseErrorKey(GoogleJsonError error, int statusCode) {
        // A positive code in the error body wins over the passed status: a body code of 404 with
        // HTTP 400 gives not_found.
        if (error != null && error.getCode() > 0) {
            statusCode = error.getCode();
        }
        switch (statusCode) {
            case 400:
                return "mdm.googlemgmt.error.invalid_request";
            case 401:
                return "mdm.googlemgmt.error.invalid_credentials";
            case 403:
                return "mdm.googlemgmt.error.permission_denied";
            case 404:
                return "mdm.googlemgmt.error.not_found";
            case 429:
                return "mdm.googlemgmt.error.quota_exceeded";
            default:
                // Every status from 500 up, such as 503, maps to server_error. Other codes, such
                // as 409 or 0, fall through to unknown.
                if (statusCode >= 500) {
                    return "mdm.googlemgmt.error.server_error";
                }
                return "mdm.googlemgmt.error.unknown";
        }
    }
}
