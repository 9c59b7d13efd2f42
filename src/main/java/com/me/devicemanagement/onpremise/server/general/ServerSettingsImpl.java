package com.me.devicemanagement.onpremise.server.general;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;

/**
 * The server's stored settings. The proxy the server uses for outgoing connections is kept in the
 * SyM parameters proxyHost, proxyPort, proxyUser and proxyPass (the way of use, direct / manual
 * / PAC, is the parameter proxyType, which DownloadManager reads).
 */
public class ServerSettingsImpl {

    private static final String[] PROXY_KEYS = {"proxyHost", "proxyPort", "proxyUser", "proxyPass"};

    /**
     * The stored proxy settings, only the keys that are set; empty when no proxy is configured.
     */
    public Properties getProxyConfiguration() {
        Properties proxyProps = new Properties();
        for (String key : PROXY_KEYS) {
            String value = SyMUtil.getSyMParameter(key);
            if (value != null && !value.trim().isEmpty()) {
                proxyProps.setProperty(key, value.trim());
            }
        }
        return proxyProps;
    }
}
