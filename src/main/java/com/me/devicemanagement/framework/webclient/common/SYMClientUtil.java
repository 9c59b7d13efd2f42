/*
 * Request helpers: finding the requesting user's login id and wrapping the request body in a
 * reader with the request's charset. getLoginId tries the session attribute first and falls back
 * to an AaaLogin lookup by user name; it is static and needs no instance from getInstance.
 */
package com.me.devicemanagement.framework.webclient.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SYMClientUtil {

    private static final Logger logger = Logger.getLogger(SYMClientUtil.class.getName());
    private static SYMClientUtil symClientUtil = null;

    public static SYMClientUtil getInstance() {
        if (symClientUtil == null) {
            symClientUtil = new SYMClientUtil();
        }
        return symClientUtil;
    }

    /**
     * Login id of the user making the request: the session's LOGIN_ID, otherwise the AaaLogin row
     * of the authenticated principal's name. Null when neither is known.
     */
    public static Long getLoginId(HttpServletRequest request) {
        try {
            // getSession(false) reads an existing session without creating one.
            HttpSession session = request.getSession(false);
            if (session != null && session.getAttribute("LOGIN_ID") != null) {
                // Converted through its string form, so a Long or a numeric String attribute both
                // work; a non-numeric value throws and ends in the catch, giving null.
                return Long.valueOf(String.valueOf(session.getAttribute("LOGIN_ID")));
            }
            Principal principal = request.getUserPrincipal();
            // Falls back to getRemoteUser when the request has no principal.
            String userName = principal != null ? principal.getName() : request.getRemoteUser();
            if (userName != null) {
                DataObject dataObject = SyMUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, 0));
                if (dataObject != null && !dataObject.isEmpty()) {
                    // The first matching AaaLogin row gives the id.
                    return (Long) dataObject.getFirstValue("AaaLogin", "LOGIN_ID");
                }
            }
        } catch (Exception e) {
            // Any failure, including a lookup error, is logged and null is returned.
            logger.log(Level.WARNING, "Unable to find the login id of the request", e);
        }
        return null;
    }

    /**
     * A reader of the request body decoded with the request's character encoding (UTF-8 when none
     * is given).
     */
    public Reader getProperEncodedReader(HttpServletRequest request, Reader reader) throws IOException {
        String encoding = request.getCharacterEncoding();
        Charset charset = StandardCharsets.UTF_8;
        // An absent or unsupported encoding name falls back to UTF-8 instead of throwing.
        if (encoding != null && Charset.isSupported(encoding)) {
            charset = Charset.forName(encoding);
        }
        // Reads the body from getInputStream, which the servlet API refuses once getReader has
        // been called on the request.
        return new InputStreamReader(request.getInputStream(), charset);
    }
}
