/*
 * Passes notify-user requests straight to a single UserNotificationService. Reads return the
 * service's map of sub-functionality sets, and writes hand the service the path segment and the
 * request body. The controller does no validation, so which path values are accepted and how a
 * null body is handled are decided by the service.
 */
package com.me.ems.framework.common.api.v1.controller;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.service.UserNotificationService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * "Notify changes" flags: GET /emsapi/notifyUsers/{functionality} gives the sub-functionality
 * statuses of one functionality; PUT /emsapi/notifyUsers/{skip|remove} with
 * {"functionality": ["subFunctionality", ...]} skips or removes them.
 */
@Path("notifyUsers")
@Produces(MediaType.APPLICATION_JSON)
public class UserNotificationController {

    private final UserNotificationService userNotificationService = new UserNotificationService();

    @GET
    @Path("{functionality}")
    public HashMap<String, HashSet> getNotifyUsers(@PathParam("functionality") String functionality) throws APIException {
        return userNotificationService.getNotifyUsers(functionality);
    }

    @PUT
    @Path("{path}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateNotifyUsers(@PathParam("path") String path, Map<String, HashSet> notifyChangesToUserMap) throws APIException {
        // The path segment is passed unchanged; for example, PUT /notifyUsers/skip gives the
        // service "skip".
        userNotificationService.updateNotifyUsers(path, notifyChangesToUserMap);
        // Success returns 204 with no body; a failure surfaces only as an APIException thrown by
        // the service.
        return Response.noContent().build();
    }
}
