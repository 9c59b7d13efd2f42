package com.me.devicemanagement.framework.server.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

    /**
     * The request URI with path parameters (";jsessionid=...") removed, repeated slashes collapsed
     * and "." / ".." segments resolved.
     */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        if (requestURI == null) {
            return null;
        }
        int semicolon = requestURI.indexOf(';');
        if (semicolon >= 0) {
            requestURI = requestURI.substring(0, semicolon);
        }
        requestURI = requestURI.replaceAll("/{2,}", "/");
        try {
            requestURI = new URI(null, null, requestURI, null).normalize().getPath();
        } catch (Exception e) {
            // not a parseable path: keep the collapsed form
        }
        return requestURI;
    }
}
