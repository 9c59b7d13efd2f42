package com.adventnet.sym.server.mdm.certificates.scep.request;

/**
 * Chooses the handler for a SCEP request.
 */
public interface ScepServerRequestFactory {

    ScepRequestHandler getScepRequestHandler(MdmScepRequest scepRequest) throws Exception;
}
