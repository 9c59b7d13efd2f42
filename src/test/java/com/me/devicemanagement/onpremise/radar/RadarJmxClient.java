package com.me.devicemanagement.onpremise.radar;

import java.util.Map;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A JMX client in its own JVM (as JConsole would be), with the TLS key and trust stores given as
 * javax.net.ssl system properties: args url, user, password. Prints the MBean count or the error.
 */
public class RadarJmxClient {

    public static void main(String[] args) {
        try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(args[0]), Map.of(JMXConnector.CREDENTIALS, new String[]{args[1], args[2]}))) {
            System.out.println("MBeans " + connector.getMBeanServerConnection().getMBeanCount());
        } catch (Exception e) {
            System.out.println(e.getClass().getSimpleName() + " " + e.getMessage());
        }
    }
}
