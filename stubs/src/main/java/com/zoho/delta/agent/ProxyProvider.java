// Stand-in for the delta-agent plug-in host (a host program, not on any registry): the plug-in interface through which the host gets the product's proxy settings.
package com.zoho.delta.agent;

import com.zoho.tools.util.ProxyProperties;

public interface ProxyProvider {

    ProxyProperties getProxyProperties();
}
