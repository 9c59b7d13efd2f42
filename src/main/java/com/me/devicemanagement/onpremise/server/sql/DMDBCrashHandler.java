/*
 * Extends a failover database crash handler so that, before a system halt, a server troubleshooter
 * opens once if a startup error code was recorded. Two JVM-wide system properties are the shared
 * state: preHandleForSystemHalt reads stsErrorCode and isTroubleshooterWindowInvoked and sets the
 * flag. isDBConnectionRestored clears the error code whenever the superclass reports recovery, so
 * a later halt skips the troubleshooter.
 */
package com.me.devicemanagement.onpremise.server.sql;

import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.zoho.mickey.db.adapter.FailOverDBCrashHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DMDBCrashHandler extends FailOverDBCrashHandler
{
    private static Logger logger;

    public void preHandleForSystemHalt() {
        try {
            // Superclass halt handling runs first; if it throws, the troubleshooter step is
            // skipped and the error is only logged.
            super.preHandleForSystemHalt();
            final String stsErrorCode = System.getProperty("stsErrorCode", "");
            final boolean isTroubleshooterWindowInvoked = Boolean.parseBoolean(System.getProperty("isTroubleshooterWindowInvoked", "false"));
            DMDBCrashHandler.logger.log(Level.INFO, "Failure case : {0} \n Is Troubleshooter Window invoked already : {1}", new Object[] { stsErrorCode, isTroubleshooterWindowInvoked });
            if (!stsErrorCode.isEmpty() && !isTroubleshooterWindowInvoked) {
                DMDBCrashHandler.logger.log(Level.INFO, "Invoking troubleshooter since server did not recover from connection failure");
                // The flag is set before the call, so a repeated halt cannot open a second window
                // even if this call fails.
                System.setProperty("isTroubleshooterWindowInvoked", "true");
                ServerTroubleshooterUtil.getInstance().serverStartupFailure(stsErrorCode);
            }
        }
        catch (final Exception e) {
            DMDBCrashHandler.logger.log(Level.SEVERE, "Exception occurred while invoking troubleshooter window", e);
        }
    }
    
    public boolean isDBConnectionRestored() {
        final boolean isDBConnectionRestored = super.isDBConnectionRestored();
        if (isDBConnectionRestored) {
            System.setProperty("stsErrorCode", "");
            DMDBCrashHandler.logger.log(Level.INFO, "Removing stsErrorCode system property since connection restored");
        }
        return isDBConnectionRestored;
    }
    
    static {
        DMDBCrashHandler.logger = Logger.getLogger(DMDBCrashHandler.class.getName());
    }
}
