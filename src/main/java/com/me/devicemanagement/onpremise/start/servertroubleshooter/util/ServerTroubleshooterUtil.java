package com.me.devicemanagement.onpremise.start.servertroubleshooter.util;

import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The server troubleshooter: reports a start-up or database failure to the administrator.
 */
public class ServerTroubleshooterUtil {

    private static final Logger LOGGER = Logger.getLogger(ServerTroubleshooterUtil.class.getName());
    private static ServerTroubleshooterUtil serverTroubleshooterUtil = null;

    public static synchronized ServerTroubleshooterUtil getInstance() {
        if (serverTroubleshooterUtil == null) {
            serverTroubleshooterUtil = new ServerTroubleshooterUtil();
        }
        return serverTroubleshooterUtil;
    }

    /**
     * The failure record the troubleshooter leaves for the next start and for support:
     * ${server.home}/logs/server-startup-failure.props.
     */
    public static String getFailureFile() {
        return System.getProperty("server.home") + File.separator + "logs" + File.separator + "server-startup-failure.props";
    }

    /**
     * Records the failure code with its time in the failure file and logs it. When the server
     * runs with a display, the troubleshooter window tells the administrator about the failure;
     * a headless server only records it.
     */
    public void serverStartupFailure(String errorCode) {
        LOGGER.log(Level.SEVERE, "Server start-up failure, code {0}", errorCode);
        try {
            Properties failure = new Properties();
            failure.setProperty("stsErrorCode", errorCode);
            failure.setProperty("failureTime", String.valueOf(System.currentTimeMillis()));
            StartupUtil.storeProperties(failure, getFailureFile(), "Server troubleshooter");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to record the start-up failure", ex);
        }
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, "The server could not recover from a failure (code " + errorCode + "). See " + getFailureFile() + " and the server logs.", "Server Troubleshooter", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The database the server runs on, as DBUtil names it ("pgsql", "mssql", ...).
     */
    public static String getDBName() {
        return DBUtil.getActiveDBName();
    }
}
