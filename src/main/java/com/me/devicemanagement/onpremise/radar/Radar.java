/*
 * Brings the JMX remote connector in line with the Radar feature flag at startup. It leaves the
 * connector alone when the flag and the running state agree, stops it when the feature is off, and
 * otherwise creates fresh credentials and starts it. Running state lives in static fields of
 * JMXConnector, so the new instance here sees a server started earlier.
 */
package com.me.devicemanagement.onpremise.radar;

import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.onpremise.radar.jmx.JMXConnector;
import com.me.devicemanagement.onpremise.radar.utilities.RadarFileUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Radar {

	private static final Logger LOGGER = ScalabilityUtil.getScalabilityLogger();
	private static final Logger ERROR_TRACKER = ScalabilityUtil.getScalabilityErrorTracker();
	
	public static Radar newInstance() {
		return new Radar();
	}

	public boolean handleStartup() {
		JMXConnector jmxConnector = new JMXConnector();
		// Holds the state read before any change, so the catch block can return it. It stays false
		// if reading the flag itself fails.
		boolean isProcessRunning = false;
		
		try {
			boolean isFeatureEnabled = RadarFileUtils.isFeatureEnabled();
			isProcessRunning = jmxConnector.isProcessRunning();
			
			if(isFeatureEnabled == isProcessRunning) {
				LOGGER.log(Level.FINE, " Is feature enabled: {0} and the current process status: {1}", new Object[] {isFeatureEnabled, isProcessRunning});
				return isProcessRunning;
			}
			
			if (!isFeatureEnabled) {
				LOGGER.log(Level.INFO,"Feature is disabled but the connection is established. Closing JMX connection");
				jmxConnector.disable();
				return jmxConnector.isProcessRunning();
			}
			
			ScalabilityUtil.getScalabilityAuditLogger().log(Level.INFO, "* JMX CONNECTION TASK STARTED *");
			// Credentials are stored before the server starts, because the authenticator reads
			// them back on every login.
			jmxConnector.generateKey();
			jmxConnector.establishConnection();
			
		} catch (Exception e) {
			ERROR_TRACKER.log(Level.SEVERE, "Exception in initializing JMX ", e);
			// Stops any half-started server and resets the shared running flag to false.
			jmxConnector.disable();
			return isProcessRunning;
		}
		ScalabilityUtil.getScalabilityAuditLogger().log(Level.INFO, "* JMX CONNECTION TASK ENDED *");
		return jmxConnector.isProcessRunning();
	}
	
	
}
