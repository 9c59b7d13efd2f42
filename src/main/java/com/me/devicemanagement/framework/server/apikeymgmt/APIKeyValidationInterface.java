/*
 * Declares API key authentication and the conversion of auth scopes into an AuthUserDOModel; both
 * defaults return null.
 */
package com.me.devicemanagement.framework.server.apikeymgmt;

public interface APIKeyValidationInterface {

    /**
     * A null return signals no login ID, so callers must check for null before using the result.
     */
    default public Long authenticateAPIKeyAndReturnLoginId(AuthUserDOModel authUserDOModel) throws Exception {
        return null;

    }

    default public AuthUserDOModel convertToAuthDOModel(String authScopes) throws Exception {
        return null;

    }

}
