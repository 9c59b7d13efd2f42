package com.me.ems.framework.common.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers an APIException of the EMS REST API with a JSON error: {"code", "message", "details"}.
 * The services raise their codes (GENERIC0005, ADV_SEARCH0001) when the work they were asked to
 * do failed on the server, so the answer is 500.
 */
@Provider
public class APIExceptionMapper implements ExceptionMapper<APIException> {

    private static final Logger LOGGER = Logger.getLogger(APIExceptionMapper.class.getName());

    @Override
    public Response toResponse(APIException exception) {
        String errorCode = exception.getErrorCode();
        LOGGER.log(Level.INFO, "EMS API error {0}: {1}", new Object[]{errorCode, exception.getErrorMessage()});
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", errorCode);
        error.put("message", I18N.getMsg(errorCode));
        if (exception.getErrorMessage() != null) {
            error.put("details", exception.getErrorMessage());
        }
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_JSON).entity(error).build();
    }
}
