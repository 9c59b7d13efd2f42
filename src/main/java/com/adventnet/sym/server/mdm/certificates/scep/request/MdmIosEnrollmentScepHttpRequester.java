/*
 * Forwards an iOS enrollment SCEP request over HTTP to the SCEP servlet and hands back the reply
 * body as a stream. makeHttpRequest checks the path, then builds a client with 10-second timeouts
 * and the iOS SCEP enrollment API's SSL socket factory when one exists. It builds a GET or POST to
 * the API's server URL and reads the body only when the status is 200. An empty body, a non-200
 * status or a caught exception all yield null, and a caught exception also sets the
 * MobileConfigWithApns feature parameter to true.
 */
package com.adventnet.sym.server.mdm.certificates.scep.request;

import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * Class for making http requests from MDM iOS Enrollment Server to iOS Scep Server.<br>
 * <br>
 * Only the iOS SCEP enrollment path is accepted; the response body is returned
 * when the SCEP servlet answers with status 200.<br>
 * <br>
 *
 */
public class MdmIosEnrollmentScepHttpRequester {

    private MdmIosEnrollmentScepHttpRequester() {

    }

    private static final Logger LOGGER = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");

    public static InputStream makeHttpRequest(String redirectPath, String queryParams, String httpMethod, byte[] messageBody) {
        // The check runs before the try block, so a rejected path reaches the caller as
        // IllegalArgumentException instead of being logged and turned into null.
        if (!redirectPath.equals("/mdm/enrollment/identitycertificate/scep")) {
            throw new IllegalArgumentException();
        }
        // The client is closed when this block ends, so the body must already be fully copied into
        // memory, which is why a ByteArrayInputStream is returned.
        try (CloseableHttpClient httpClient = constructHttpClient()) {
            // The query string is appended after "?" exactly as given, with no encoding here.
            String redirectUrl = MDMApiFactoryProvider.getIosScepEnrollmentAPI().getServerURL() + redirectPath + "?" + queryParams;
            HttpRequestBase request = constructHttpRequest(redirectUrl, httpMethod, messageBody);
            byte[] bytes = makeHttpRequestToScepServlet(httpClient, request);
            if (bytes != null && bytes.length > 0) {
                return new ByteArrayInputStream(bytes);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.INFO, "MdmIosEnrollmentScepHttpRequester: Exception thrown in Http request handling: ", e);
            // Only the failure path sets this parameter.
            MDMFeatureParamsHandler.getInstance().updateMDMFeatureParameter("MobileConfigWithApns", true);
        }
        return null;
    }

    /**
     * A non-200 status yields an empty array rather than null, and the caller treats both as no
     * response.
     */
    private static byte[] makeHttpRequestToScepServlet(CloseableHttpClient httpClient, HttpRequestBase httpRequest) throws IOException {
        try (CloseableHttpResponse response = httpClient.execute(httpRequest)) {
            int responseStatus = response.getStatusLine().getStatusCode();
            LOGGER.log(Level.INFO, "MdmIosEnrollmentScepHttpRequester: Response returned from actual SCEP Servlet: {0}", responseStatus);
            if (responseStatus == 200) {
                // The entity is read completely before try-with-resources closes the response and
                // its stream.
                return IOUtils.toByteArray(response.getEntity().getContent());
            }
        }
        return new byte[0];
    }

    private static CloseableHttpClient constructHttpClient() {
        // Both limits are in milliseconds, giving 10 seconds to connect and 10 seconds between
        // received data packets.
        RequestConfig requestConfig = RequestConfig.custom()
                                                   .setConnectTimeout(10000)
                                                   .setSocketTimeout(10000)
                                                   .build();
        HttpClientBuilder httpBuilder = HttpClients.custom()
                                                   .setDefaultRequestConfig(requestConfig);
        embedSslContextToHttpClient(httpBuilder);
	CloseableHttpClient httpClient = httpBuilder.build();
        return httpClient;
    }

    private static HttpRequestBase constructHttpRequest(String redirectUrl, String httpMethod, byte[] messageBody) {
        // Any method other than exactly "GET" is sent as a POST, but a body is attached only when
        // the method is exactly "POST" and messageBody is non-null.
        HttpRequestBase request = httpMethod.equals("GET") ? new HttpGet(redirectUrl) : new HttpPost(redirectUrl);
        if (httpMethod.equals("POST") && messageBody != null) {
            HttpEntity entity = new ByteArrayEntity(messageBody);
            ((HttpPost) request).setEntity(entity);
        }
        return request;
    }

    private static void embedSslContextToHttpClient(HttpClientBuilder httpBuilder) {
        SSLConnectionSocketFactory factory = MDMApiFactoryProvider.getIosScepEnrollmentAPI().getSSLConnectionSocketFactory();
        // With no factory, the builder keeps its default SSL socket handling.
        if (factory != null) {
            httpBuilder.setSSLSocketFactory(factory);
        }
    }

}
