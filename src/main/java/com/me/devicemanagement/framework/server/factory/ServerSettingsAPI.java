package com.me.devicemanagement.framework.server.factory;

import java.util.Properties;

/**
 * The server's proxy settings, handed out by ApiFactoryProvider.getServerSettingsAPI().
 * Keys: proxyHost, proxyPort, proxyUser, proxyPass.
 */
public interface ServerSettingsAPI {

    public Properties getProxyConfiguration();

    /** The proxy to use for the given URL (host and port resolved for it), with the credentials of proxyProps. */
    public Properties getProxyConfiguration(String url, Properties proxyProps);
}
