package com.me.devicemanagement.onpremise.radar.jmx;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.radar.utilities.EncryptionUtil;
import com.me.devicemanagement.onpremise.radar.utilities.RadarFileUtils;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.lang3.RandomStringUtils;

public class JMXConnector {

	private static boolean processRunning = false;
	private static final String HOST = "HOST";
	private static final String PORT = "PORT";

	private static final Logger SCALABILITY_LOGGER = ScalabilityUtil.getScalabilityLogger();
	private static final Logger SCALABILITY_ERROR_TRACKER = ScalabilityUtil.getScalabilityErrorTracker();
	private static Registry registry;
	private static JMXConnectorServer connectorServer;

	public void generateKey() throws Exception {
		String password = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());
		String symmetricKey = RandomStringUtils.random(16, 0, 0, true, true, null, new SecureRandom());

		RadarFileUtils.storeSymmetricKey(symmetricKey);

		String encryptedPassword = EncryptionUtil.encrypt(password, symmetricKey);

		RadarFileUtils.storePassword(encryptedPassword);

	}

	public void establishConnection() throws Exception {

		String connectionURL = "service:jmx:rmi:///jndi/rmi://HOST:PORT/jmxrmi";

		String host = RadarFileUtils.getHost();
		int port = RadarFileUtils.getPort();

		String keyStorePath = RadarFileUtils.getKeyStorePath();
		String keyStorePassword = RadarFileUtils.getKeyStorePassword();

		String trustStorePath = RadarFileUtils.getTrustStorePath();
		String trustStorePassword = RadarFileUtils.getTrustStorePassword();

		registry = LocateRegistry.createRegistry(port);

		CustomJMXAuthenticator authenticator = new CustomJMXAuthenticator();
		connectionURL = connectionURL.replace(HOST, host);
		connectionURL = connectionURL.replace(PORT, String.valueOf(port));

		SCALABILITY_LOGGER.log(Level.INFO, "CURRENT CONNECTION URL: {0}", connectionURL);
		
		JMXServiceURL url = new JMXServiceURL(connectionURL);

		Map<String, Object> env = new HashMap<String, Object>();

		env.put("jmx.remote.authenticator", authenticator);
		env.put("com.sun.management.jmxremote.ssl.need.client.auth", true);
		env.put("com.sun.management.jmxremote.ssl", true);
		env.put("jmx.remote.jndi.rebind", "true");

		env.put("javax.net.ssl.keyStore", keyStorePath);
		env.put("javax.net.ssl.keyStorePassword", keyStorePassword);

		env.put("javax.net.ssl.trustStore", trustStorePath);
		env.put("javax.net.ssl.trustStorePassword", trustStorePassword);

		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer());

		connectorServer.start();
		
		processRunning = true;
		SCALABILITY_LOGGER.log(Level.INFO, "JMX CONNECTION ESTABLISHED");
	}

	public boolean isProcessRunning() {
		return processRunning;
	}

	public void disable() {
		try {
			if (connectorServer == null) {
				return;
			}
			connectorServer.stop();
			SCALABILITY_LOGGER.log(Level.INFO, "JMX CONNECTION CLOSED");
			if (null != registry) {
				UnicastRemoteObject.unexportObject(registry, true);
			}

		} catch (IOException e) {
			SCALABILITY_ERROR_TRACKER.log(Level.SEVERE, "JMX Connection is not closed", e);
		} finally {
			processRunning = false;
		}
	}
}
