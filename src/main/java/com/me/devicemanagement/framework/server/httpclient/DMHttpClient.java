/*
 * Sends one HTTP request per execute call with Apache HttpClient, building a new client each time
 * and closing it together with the response. execute turns a DMHttpRequest into a URI with query
 * parameters, headers and body, and applies fixed timeouts. If setUseProxyIfConfigured(true) was
 * called before it, execute also applies the proxy that configureProxy picks. It then copies the
 * status, the body and the headers into a DMHttpResponse. The body is read fully into memory
 * before the connection closes.
 */
package com.me.devicemanagement.framework.server.httpclient;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The product's HTTP client for calls to outside servers. When asked to, it goes through the proxy
 * configured in the server settings (manual proxy, or the proxy the PAC script gives for the URL),
 * with the stored proxy credentials.
 */
public class DMHttpClient {

    private static final Logger logger = Logger.getLogger("DMHttpClientLogger");

    /**
     * Timeouts in seconds, multiplied by 1000 below because RequestConfig takes milliseconds: 30 s
     * to connect and 60 s of silence while reading.
     */
    private static final int CONNECTION_TIMEOUT = 30;
    private static final int SOCKET_TIMEOUT = 60;

    /**
     * Off by default. It is read on each execute call, so it has to be set before the call it
     * should affect.
     */
    private boolean useProxyIfConfigured = false;

    public DMHttpClient() {
    }

    public void setUseProxyIfConfigured(boolean useProxyIfConfigured) {
        this.useProxyIfConfigured = useProxyIfConfigured;
    }

    /**
     * Sends the request and returns the response. Connection failures (for example
     * java.net.UnknownHostException) are thrown to the caller.
     */
    public DMHttpResponse execute(DMHttpRequest request) throws Exception {
        // Parameters are added after any query already in the URL, each value turned into text
        // with String.valueOf: the number 5 becomes "5" and JSONObject.NULL becomes "null".
        URIBuilder uriBuilder = new URIBuilder(request.url);
        if (request.parameters != null) {
            Iterator<String> keys = request.parameters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                uriBuilder.addParameter(key, String.valueOf(request.parameters.get(key)));
            }
        }
        // A missing method means GET. The name is upper-cased, so "post" is sent as POST.
        String method = request.method == null ? "GET" : request.method.toUpperCase();
        RequestBuilder requestBuilder = RequestBuilder.create(method).setUri(uriBuilder.build());
        if (request.headers != null) {
            Iterator<String> keys = request.headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The client computes Content-Length from the body itself.
                if (!key.equalsIgnoreCase("Content-Length")) {
                    requestBuilder.addHeader(key, String.valueOf(request.headers.get(key)));
                }
            }
        }
        if (request.data != null) {
            requestBuilder.setEntity(new ByteArrayEntity(request.data));
        }

        // useSystemProperties lets JVM-wide settings such as the standard proxy properties apply,
        // unless configureProxy sets a proxy of its own.
        HttpClientBuilder clientBuilder = HttpClientBuilder.create().useSystemProperties();
        RequestConfig.Builder requestConfig = RequestConfig.custom().setConnectTimeout(CONNECTION_TIMEOUT * 1000).setSocketTimeout(SOCKET_TIMEOUT * 1000);
        if (useProxyIfConfigured) {
            configureProxy(clientBuilder, requestConfig, request.url);
        }
        clientBuilder.setDefaultRequestConfig(requestConfig.build());

        // The client and the response are both closed on exit, also when reading the body throws.
        try (CloseableHttpClient httpClient = clientBuilder.build();
             CloseableHttpResponse httpResponse = httpClient.execute(requestBuilder.build())) {
            DMHttpResponse response = new DMHttpResponse();
            response.status = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            // A response with no entity gives null. Otherwise the body is decoded with the charset
            // from its Content-Type, or UTF-8 when none is given.
            response.responseBodyAsString = entity != null ? EntityUtils.toString(entity, StandardCharsets.UTF_8) : null;
            JSONObject responseHeaders = new JSONObject();
            for (Header header : httpResponse.getAllHeaders()) {
                String value = header.getValue();
                // One to eighteen digits always fit in a long, so Long.valueOf cannot overflow.
                // Content-Length "1024" is stored as 1024L, while "1.5" or a 19-digit value stays
                // a String. When a header repeats, the later value replaces the earlier one.
                if (value != null && value.matches("[0-9]{1,18}")) {
                    responseHeaders.put(header.getName(), Long.valueOf(value));
                } else {
                    responseHeaders.put(header.getName(), value);
                }
            }
            response.responseHeaders = responseHeaders;
            logger.log(Level.FINE, "{0} {1} returned {2}", new Object[]{method, request.url, response.status});
            return response;
        }
    }

    /**
     * Picks the proxy from the server settings and DownloadManager.proxyType. Type 4 asks for the
     * PAC result for this URL, type 2 uses the manual host and port, and any other type leaves the
     * connection direct. A failure before the proxy is set, such as a non-numeric port, is logged
     * and the request goes out directly.
     */
    private void configureProxy(HttpClientBuilder clientBuilder, RequestConfig.Builder requestConfig, String url) {
        try {
            Properties proxyDetails = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
            if (proxyDetails == null) {
                return;
            }
            String proxyHost = null;
            String proxyPort = null;
            int proxyType = DownloadManager.proxyType;
            // 4: proxy resolved through the PAC script for this URL, 2: manually configured proxy
            if (proxyType == 4) {
                Properties pacProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url, proxyDetails);
                proxyHost = pacProps.getProperty("proxyHost");
                proxyPort = pacProps.getProperty("proxyPort");
            } else if (proxyType == 2) {
                proxyHost = proxyDetails.getProperty("proxyHost");
                proxyPort = proxyDetails.getProperty("proxyPort");
            }
            // Both host and port are needed. If either is missing, no proxy is used.
            if (proxyHost == null || proxyPort == null) {
                return;
            }
            // The proxy is set on both the client and the request config. "http" is the scheme of
            // the connection to the proxy itself.
            HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort), "http");
            clientBuilder.setProxy(proxy);
            requestConfig.setProxy(proxy);
            // Credentials are bound only to this proxy host and port. They come from proxyDetails
            // even when the PAC script chose the host, and the password may be null.
            String proxyUser = proxyDetails.getProperty("proxyUser");
            if (proxyUser != null) {
                BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(new AuthScope(proxyHost, Integer.parseInt(proxyPort)), new UsernamePasswordCredentials(proxyUser, proxyDetails.getProperty("proxyPass")));
                clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Unable to read the proxy settings, connecting directly", ex);
        }
    }
}
