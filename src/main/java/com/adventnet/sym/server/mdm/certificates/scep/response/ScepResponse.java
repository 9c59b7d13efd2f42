package com.adventnet.sym.server.mdm.certificates.scep.response;

/**
 * The body of a SCEP reply and the content type it is sent with.
 */
public class ScepResponse {

    private final String contentType;
    private final byte[] body;

    public ScepResponse(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }
}
