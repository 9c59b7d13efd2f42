/*
 * Supplies proxy settings. The stored settings come from a new ServerSettingsImpl on each call.
 * The per-URL answer copies the caller's credentials and takes host and port from the JVM's
 * default proxy selector.
 */
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.onpremise.server.general.ServerSettingsImpl;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ServerSettingsAPI: the stored proxy settings come from the on-premise ServerSettingsImpl; the
 * proxy for a given URL is the one the JVM's proxy selector picks for it.
 */
public class ServerSettingsAPIImpl implements ServerSettingsAPI {

    private static final Logger LOGGER = Logger.getLogger(ServerSettingsAPIImpl.class.getName());

    @Override
    public Properties getProxyConfiguration() {
        return new ServerSettingsImpl().getProxyConfiguration();
    }

    @Override
    public Properties getProxyConfiguration(String url, Properties proxyProps) {
        // Starts empty so that a missing credential is left out rather than stored as null, which
        // Properties would reject.
        Properties resolved = new Properties();
        if (proxyProps != null) {
            if (proxyProps.getProperty("proxyUser") != null) {
                resolved.setProperty("proxyUser", proxyProps.getProperty("proxyUser"));
            }
            if (proxyProps.getProperty("proxyPass") != null) {
                resolved.setProperty("proxyPass", proxyProps.getProperty("proxyPass"));
            }
        }
        try {
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            for (Proxy proxy : proxies) {
                // Only the first HTTP proxy with a socket address is used; a DIRECT-only answer
                // sets no host or port. Example: an HTTP proxy at host h, port 3128 gives
                // proxyHost h and proxyPort "3128".
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    resolved.setProperty("proxyHost", address.getHostString());
                    resolved.setProperty("proxyPort", String.valueOf(address.getPort()));
                    break;
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot resolve the proxy for " + url, ex);
        }
        return resolved;
    }
}
