/*
 * Serves a customer's rebranded image. The imageType query parameter picks both the service call
 * and the content type, and any other value gets a 400.
 */
package com.me.ems.framework.common.api.v1.controller;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.service.RebrandSerice;
import com.me.ems.framework.common.core.RebrandAPIPaths;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Rebranded logos: GET /emsapi/rebrand/{customerID}/rebrandImage?imageType=customer gives the
 * customer logo as PNG (the path CustomerUtil.getCustomerLogoPathAPI hands out), imageType=agent
 * the agent logo as GIF.
 */
@Path(RebrandAPIPaths.REBRAND)
public class RebrandController {

    @GET
    @Path("{customerID}/rebrandImage")
    public Response getRebrandImage(@PathParam("customerID") Long customerID, @QueryParam("imageType") String imageType) throws APIException {
        RebrandSerice rebrandService = new RebrandSerice();
        // The agent check runs first and ignores case, so "AGENT" and "agent" both return the
        // agent image with content type image/gif.
        if ("agent".equalsIgnoreCase(imageType)) {
            return Response.fromResponse(rebrandService.getRebrandAgentImage(customerID)).type("image/gif").build();
        }
        // A missing imageType falls back to the customer logo, so /rebrand/5/rebrandImage and
        // ?imageType=Customer give the same PNG response.
        if (imageType == null || "customer".equalsIgnoreCase(imageType)) {
            // Response.fromResponse copies the service's response, and only its content type is
            // overridden.
            return Response.fromResponse(rebrandService.getRebrandImage(customerID)).type("image/png").build();
        }
        // Any other value, such as imageType=icon, gets an empty 400 response.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
