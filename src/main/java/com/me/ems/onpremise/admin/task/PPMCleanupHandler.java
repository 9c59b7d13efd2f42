package com.me.ems.onpremise.admin.task;

import com.me.devicemanagement.framework.server.fileaccess.FileOperationsUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes what service-pack (PPM) installs leave in the server home:
 * <ul>
 * <li>trash: everything in ${server.home}/trash;</li>
 * <li>PPM backups: the backups in ${server.home}/ppm_backup taken before each service pack, all
 * but the newest PPM_BACKUPS_TO_KEEP;</li>
 * <li>Update Manager patch backups: the *.ppm files kept in ${server.home}/Patch, all but the
 * newest PPM_BACKUPS_TO_KEEP;</li>
 * <li>old data folder: ${server.home}/data_old, left by a database move, once it is
 * OLD_DATA_FOLDER_DAYS days old.</li>
 * </ul>
 */
public class PPMCleanupHandler {

    private static final Logger LOGGER = Logger.getLogger(PPMCleanupHandler.class.getName());
    private static final int PPM_BACKUPS_TO_KEEP = 2;
    private static final int OLD_DATA_FOLDER_DAYS = 30;
    private static PPMCleanupHandler ppmCleanupHandler = null;

    public static synchronized PPMCleanupHandler getInstance() {
        if (ppmCleanupHandler == null) {
            ppmCleanupHandler = new PPMCleanupHandler();
        }
        return ppmCleanupHandler;
    }

    private String getServerHome() {
        return System.getProperty("server.home");
    }

    public void cleanuptrash() {
        File trash = new File(getServerHome(), "trash");
        File[] files = trash.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean deleted = FileOperationsUtil.getInstance().deleteFileOrFolder(file);
            LOGGER.log(Level.INFO, "Trash {0} deleted : {1}", new Object[]{file.getName(), deleted});
        }
    }

    public void cleanupOldPPMBackups() {
        deleteAllButNewest(new File(getServerHome(), "ppm_backup"), file -> true);
    }

    public void cleanupOldUpdateManagerPatchPPMBackups() {
        deleteAllButNewest(new File(getServerHome(), "Patch"), file -> file.isFile() && file.getName().toLowerCase().endsWith(".ppm"));
    }

    public void cleanupOldDataFolder() {
        File oldDataFolder = new File(getServerHome(), "data_old");
        if (!oldDataFolder.exists()) {
            return;
        }
        long ageInDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - oldDataFolder.lastModified());
        if (ageInDays >= OLD_DATA_FOLDER_DAYS) {
            boolean deleted = FileOperationsUtil.getInstance().deleteFileOrFolder(oldDataFolder);
            LOGGER.log(Level.INFO, "Old data folder ({0} days old) deleted : {1}", new Object[]{ageInDays, deleted});
        }
    }

    private void deleteAllButNewest(File folder, FileFilter filter) {
        File[] files = folder.listFiles(filter);
        if (files == null || files.length <= PPM_BACKUPS_TO_KEEP) {
            return;
        }
        // Newest first; everything after the kept ones goes.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = PPM_BACKUPS_TO_KEEP; i < files.length; i++) {
            boolean deleted = FileOperationsUtil.getInstance().deleteFileOrFolder(files[i]);
            LOGGER.log(Level.INFO, "Old backup {0} deleted : {1}", new Object[]{files[i].getAbsolutePath(), deleted});
        }
    }
}
