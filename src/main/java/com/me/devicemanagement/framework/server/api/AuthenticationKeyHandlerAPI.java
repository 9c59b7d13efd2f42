/*
 * Declares how auth tokens are decrypted and encrypted for a given status or agent type, with
 * failures reported as SyMException.
 */
package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.exception.SyMException;

public interface AuthenticationKeyHandlerAPI {

    public String getDecryptedAuthToken(String encryptedToken, Integer status) throws SyMException;

    @Deprecated
    public String getEncryptedAuthToken(String token, Integer agentType) throws SyMException;

    /**
     * The default throws UnsupportedOperationException, so a caller only gets a hash when the
     * implementation overrides this.
     */
    public default String getSHA256EncryptedAuthToken(String token, Integer agentType) throws SyMException {
        throw new UnsupportedOperationException();
    }
}
