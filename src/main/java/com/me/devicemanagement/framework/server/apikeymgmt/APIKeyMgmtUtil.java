/*
 * Builds an AuthUserDOModel for an API key by copying the key, client address and URI from the
 * servlet request, and the operation type and OAuth scopes from the request's URL rule, into an
 * AuthFWDOModel that it wraps.
 */
package com.me.devicemanagement.framework.server.apikeymgmt;

import com.adventnet.iam.security.ActionRule;

import javax.servlet.http.HttpServletRequest;

public class APIKeyMgmtUtil {

    public static AuthUserDOModel setAuthDoModel(String key, HttpServletRequest request) {
        AuthUserDOModel authUserDOModel = new AuthUserDOModel();
        AuthFWDOModel authFWDOModel = new AuthFWDOModel();
        // Precondition: the request must hold an ActionRule under "urlrule"; if that attribute is
        // absent, the next call on it throws NullPointerException.
        ActionRule actionRule = (ActionRule) request.getAttribute("urlrule");
        authFWDOModel.setApiKey(key);
        authFWDOModel.setRemoteAddr(request.getRemoteAddr());
        authFWDOModel.setRequestURI(request.getRequestURI());
        authFWDOModel.setOperationType(actionRule.getOperationType());
        authFWDOModel.setoAuthScopes(actionRule.getOAuthScopeList());
        // Only the AuthFWDOModel is filled here; the user fields stay null until setUserDetails is
        // called.
        authUserDOModel.setAuthFWDOModel(authFWDOModel);
        return authUserDOModel;

    }

}
