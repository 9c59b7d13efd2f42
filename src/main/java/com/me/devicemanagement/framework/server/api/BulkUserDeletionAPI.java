/*
 * Declares a bulk user deletion flow: prepare a list of user IDs, run the deletion for a request
 * and acting user, then poll its status.
 */
package com.me.devicemanagement.framework.server.api;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface BulkUserDeletionAPI {

    Map<String, Object> preDelete(List<String> userIdList) throws APIException;

    
    /**
     * Takes the rule map as a plain Map, so its keys are set by the implementation, not by this
     * interface.
     */
    Map<String, Object> bulkUserDeletion(Map<String, Object> doRuleMap, HttpServletRequest request, User user) throws APIException;
    
    Map fetchDeleteStatus() throws APIException;
}
