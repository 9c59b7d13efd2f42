package com.me.mdm.api;

import com.me.mdm.api.error.APIHTTPException;

/**
 * Handler of one MDM REST API resource. A method the resource does not support answers 405.
 */
public abstract class ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException("COM0015", new Object[]{"GET"});
    }

    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException("COM0015", new Object[]{"POST"});
    }

    public Object doPut(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException("COM0015", new Object[]{"PUT"});
    }

    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        throw new APIHTTPException("COM0015", new Object[]{"DELETE"});
    }
}
