/*
 * Builds a Google API client HttpTransport backed by an Apache HttpClient that goes through the
 * server's proxy settings when a proxy host can be resolved. getProxyHttpTransport reads those
 * settings, builds the client and stores the wrapping transport in a field, which create() then
 * hands to callers of the HttpTransportFactory interface. create() returns null until
 * getProxyHttpTransport or setHttpTransport has run, and each later call replaces the stored
 * transport.
 */
package com.me.devicemanagement.framework.server.proxy;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.v2.ApacheHttpTransport;
import com.google.auth.http.HttpTransportFactory;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;

public class ProxyHttpTransport implements HttpTransportFactory {

    /**
     * Both timeouts are in seconds and are multiplied by 1000 below, since RequestConfig takes
     * milliseconds.
     */
    private static final int CONNECTION_TIMEOUT  = 30;
    private static final int SOCKET_TIMEOUT      = 30;

    private HttpTransport    httpTransport;

    public void setHttpTransport(HttpTransport httpTransport){
        this.httpTransport = httpTransport;
    }

    public HttpTransport getProxyHttpTransport(String pacUrl) throws Exception{
        setHttpTransport(new ApacheHttpTransport(getHttpProxyClient(pacUrl)));
        return httpTransport;
    }

    /**
     * Resolves proxy host, port and optional credentials, then builds a client with 30-second
     * timeouts and redirects disabled; when no host is resolved the client connects directly.
     */
    private static HttpClient getHttpProxyClient(String pacUrl) throws Exception {

        String proxyHost = null;
        String proxyUserName = null;
        String proxyPassword = null;
        int proxyPort = -1;
        HttpHost proxy = null;


        // If no proxy configuration comes back, every proxy variable stays null and the client is
        // built without a proxy.
        Properties proxyDetails = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
        CredentialsProvider credentialsProvider = null;

        if (proxyDetails != null) {
            int proxyType = DownloadManager.proxyType;
            // 4: proxy resolved through the PAC script, 2: manually configured proxy
            if (proxyType == 4) {
                Properties pacProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(pacUrl, proxyDetails);
                proxyHost = (String) pacProps.get("proxyHost");
                // The port must be a numeric string; a missing or non-numeric value makes
                // Integer.valueOf throw out of this method.
                proxyPort = Integer.valueOf((String)pacProps.get("proxyPort"));
            } else if(proxyType == 2) {
                proxyHost = (String) proxyDetails.get("proxyHost");
                proxyPort = Integer.valueOf((String)proxyDetails.get("proxyPort"));
            }
            // Credentials are read for every proxy type but only used once a host was resolved;
            // for types other than 4 and 2 the host stays null and they are ignored.
            proxyUserName = (String)proxyDetails.get("proxyUser");
            proxyPassword = (String)proxyDetails.get("proxyPass");

            if(proxyHost != null) {
                // A host is only set together with a parsed port, so the -1 default never reaches
                // HttpHost here.
                proxy = new HttpHost(proxyHost,proxyPort,"http");
                if(proxyUserName != null) {
                    credentialsProvider = new BasicCredentialsProvider();
                    // The credentials are scoped to the proxy host and port only.
                    credentialsProvider.setCredentials(new AuthScope(proxyHost, proxyPort),new UsernamePasswordCredentials(proxyUserName, proxyPassword));
                }
            }
        }
        HttpClientBuilder httpClientBuilder = ApacheHttpTransport.newDefaultHttpClientBuilder();
        // With redirects off, 3xx responses go back to the caller instead of being followed; both
        // timeouts come to 30 * 1000 = 30000 ms.
        RequestConfig.Builder requestConfig = RequestConfig.custom().setSocketTimeout(SOCKET_TIMEOUT * 1000).setConnectTimeout(CONNECTION_TIMEOUT * 1000).setRedirectsEnabled(false).setRelativeRedirectsAllowed(false);
        // The same proxy is given to the route planner, the builder and the default request
        // config.
        if(proxy != null) {
            DefaultProxyRoutePlanner defaultProxyRoutePlanner = new DefaultProxyRoutePlanner(proxy);
            httpClientBuilder.setRoutePlanner(defaultProxyRoutePlanner);
            httpClientBuilder.setProxy(proxy);
            requestConfig.setProxy(proxy);
        }
        httpClientBuilder.setDefaultRequestConfig(requestConfig.build());
        if(credentialsProvider != null) {
            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }
        return httpClientBuilder.build();
    }


    @Override
    public HttpTransport create() {
        return httpTransport;
    }
}
