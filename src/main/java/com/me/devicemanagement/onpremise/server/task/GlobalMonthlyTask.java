/*
 * Monthly scheduled cleanup that clears two-factor tokens and runs transaction log maintenance on
 * an on-premise MSSQL database. It then has PPMCleanupHandler remove trash, old backups and an old
 * data folder. All steps share one try block, so an exception in any step skips the ones after it,
 * while the end time is still logged.
 */
package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.dbtuning.MssqlTxLogMaintainanceUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorPassword;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.ems.onpremise.admin.task.PPMCleanupHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalMonthlyTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger(GlobalMonthlyTask.class.getName());

    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "FW OP GlobalMonthlyTask is invoked at {0}", new Object[]{SyMUtil.getDate(System.currentTimeMillis())});
        try {
            TwoFactorPassword twoFactorPassword = new TwoFactorPassword();
            twoFactorPassword.twoFactorTokenCleanUp();
            // Runs only when the active database is named mssql and is not an Azure database; any
            // other database goes straight to the handler cleanup.
            if(DBUtil.getActiveDBName().equals("mssql") && !SyMUtil.isAzureDB()){
                MssqlTxLogMaintainanceUtil.mssqlTxLogTask();
            }
            PPMCleanupHandler.getInstance().cleanuptrash();
            PPMCleanupHandler.getInstance().cleanupOldPPMBackups();
            PPMCleanupHandler.getInstance().cleanupOldUpdateManagerPatchPPMBackups();
            PPMCleanupHandler.getInstance().cleanupOldDataFolder();
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in FW OP GlobalMonthlyTask : ", ex);
        }
        logger.log(Level.INFO, "FW OP GlobalMonthlyTask is ended at {0}", new Object[]{SyMUtil.getDate(System.currentTimeMillis())});
    }
}
