package com.me.devicemanagement.onpremise.server.dbtuning;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the MSSQL transaction log of the server's database from growing without bound: log files
 * larger than LOG_SIZE_LIMIT_MB are shrunk to SHRINK_TARGET_MB. Only for MSSQL (not Azure, where
 * the log is managed by the service).
 */
public class MssqlTxLogMaintainanceUtil {

    private static final Logger LOGGER = Logger.getLogger(MssqlTxLogMaintainanceUtil.class.getName());
    private static final long LOG_SIZE_LIMIT_MB = 1024;
    private static final long SHRINK_TARGET_MB = 256;

    public static void mssqlTxLogTask() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement()) {
            String recoveryModel = null;
            try (ResultSet rs = statement.executeQuery("SELECT recovery_model_desc FROM sys.databases WHERE name = DB_NAME()")) {
                if (rs.next()) {
                    recoveryModel = rs.getString(1);
                }
            }
            LOGGER.log(Level.INFO, "MSSQL recovery model : {0}", recoveryModel);
            // size is in 8 KB pages.
            List<long[]> logFiles = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery("SELECT file_id, size FROM sys.database_files WHERE type = 1")) {
                while (rs.next()) {
                    logFiles.add(new long[]{rs.getLong(1), rs.getLong(2) * 8 / 1024});
                }
            }
            for (long[] logFile : logFiles) {
                long fileId = logFile[0];
                long sizeMB = logFile[1];
                LOGGER.log(Level.INFO, "Transaction log file {0} size : {1} MB", new Object[]{fileId, sizeMB});
                if (sizeMB > LOG_SIZE_LIMIT_MB) {
                    // Under the full recovery model the active part of the log is kept until a
                    // log backup, so a checkpoint alone frees only what is already backed up.
                    statement.execute("CHECKPOINT");
                    statement.execute("DBCC SHRINKFILE (" + fileId + ", " + SHRINK_TARGET_MB + ")");
                    LOGGER.log(Level.INFO, "Transaction log file {0} shrunk towards {1} MB", new Object[]{fileId, SHRINK_TARGET_MB});
                }
            }
        }
    }
}
