/*
 * Declares a single call that deletes one remote user for a request and login, returning the
 * JAX-RS response.
 */
package com.me.devicemanagement.framework.server.api;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public interface BulkUserDeletionQueueAPI {
    public Response deleteUser(Long remoteUserId,Map<String,Object> userDeletionParams, HttpServletRequest request,Long loginId) throws Exception;
}
