/*
 * Declares lookup of a string parameter by user ID and key, reporting failures as SyMException.
 */
package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.exception.SyMException;

public interface MDMGettingStartedApi {
    public String getUserParameter(Long userId, String parameterKey) throws SyMException;
}
