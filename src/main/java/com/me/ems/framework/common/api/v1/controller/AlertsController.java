/*
 * Maps the alert-history retention endpoints onto an AlertsInterface implementation. Both write
 * verbs go through one method, which pulls the day count out of the JSON body as text and passes
 * it to the service with the servlet request. Reading, checking and storing the value are left to
 * the service.
 */
package com.me.ems.framework.common.api.v1.controller;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.service.AlertsService;
import com.me.ems.framework.common.factory.AlertsInterface;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * Alert-history retention: GET /emsapi/alerts/historyDuration gives {"historyDuration": days};
 * PUT or POST with {"historyDuration": "days"} changes it and answers {"status": ...}.
 */
@Path("alerts")
@Produces(MediaType.APPLICATION_JSON)
public class AlertsController {

    private final AlertsInterface alertsService = new AlertsService();

    @GET
    @Path("historyDuration")
    public Hashtable getAlertHistoryDuration() throws APIException {
        return alertsService.getAlertHistoryDuration();
    }

    @PUT
    @Path("historyDuration")
    @Consumes(MediaType.APPLICATION_JSON)
    public Hashtable updateAlertHistoryDuration(Map<String, Object> body, @Context HttpServletRequest servletRequest) throws APIException {
        // A missing body and a missing key both yield null rather than an exception, so the
        // service decides how to answer an absent value.
        Object days = body == null ? null : body.get("historyDuration");
        // String.valueOf turns a JSON number such as 30 into "30", so numeric and string bodies
        // reach the service in the same form.
        return alertsService.updateAlertHistoryDuration(days == null ? null : String.valueOf(days), servletRequest);
    }

    @POST
    @Path("historyDuration")
    @Consumes(MediaType.APPLICATION_JSON)
    public Hashtable postAlertHistoryDuration(Map<String, Object> body, @Context HttpServletRequest servletRequest) throws APIException {
        // POST delegates unchanged to the PUT handler, so both verbs accept the same body and
        // return the same answer.
        return updateAlertHistoryDuration(body, servletRequest);
    }
}
