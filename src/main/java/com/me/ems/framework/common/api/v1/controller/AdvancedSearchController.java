/*
 * Exposes the advanced-search promotion as a small REST resource that forwards both calls to one
 * service instance. The controller keeps no state of its own and adds no checks, so the response
 * shape and any failure come from AdvancedSearchService.
 */
package com.me.ems.framework.common.api.v1.controller;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.service.AdvancedSearchService;

import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Advanced-search promotion: GET /emsapi/advSearch/promotion gives
 * {"searchPromotionNeeded", "advSearchForSettingsAndDocuments"}; DELETE removes the promotion for
 * the current user and answers the service's boolean.
 */
@Path("advSearch")
@Produces(MediaType.APPLICATION_JSON)
public class AdvancedSearchController {

    /**
     * Created once per controller instance and shared by the GET and DELETE handlers.
     */
    private final AdvancedSearchService advancedSearchService = new AdvancedSearchService();

    @GET
    @Path("promotion")
    public Map<String, Boolean> isSearchPromotionRequired() throws APIException {
        return advancedSearchService.isSearchPromotionRequired();
    }

    @DELETE
    @Path("promotion")
    public boolean removeSearchPromotion() {
        return advancedSearchService.removeSearchPromotion();
    }
}
