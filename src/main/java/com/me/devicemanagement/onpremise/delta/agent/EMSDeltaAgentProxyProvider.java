/*
 * Supplies the delta agent with the server's configured proxy by copying host, port, user and
 * password from the server settings into a ProxyProperties object.
 */
package com.me.devicemanagement.onpremise.delta.agent;

import com.me.devicemanagement.onpremise.server.general.ServerSettingsImpl;
import com.zoho.delta.agent.ProxyProvider;
import com.zoho.tools.util.ProxyProperties;

import java.util.Properties;

public class EMSDeltaAgentProxyProvider implements ProxyProvider {
    @Override
    public ProxyProperties getProxyProperties() {
        ServerSettingsImpl ssi = new ServerSettingsImpl();
        Properties properties = ssi.getProxyConfiguration();
        // An empty configuration means no proxy is set, and the method returns null. Individual
        // keys that are missing are passed on as null.
        if(!properties.isEmpty()){
            ProxyProperties proxyProperties = new ProxyProperties();
            proxyProperties.setProxyAddress(properties.getProperty("proxyHost"));
            proxyProperties.setProxyPort(properties.getProperty("proxyPort"));
            proxyProperties.setProxyUserName(properties.getProperty("proxyUser"));
            proxyProperties.setProxyPass(properties.getProperty("proxyPass"));
            return proxyProperties;
        }
        return null;
    }
}
