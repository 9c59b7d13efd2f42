package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File system operations on local paths.
 */
public class FileOperationsUtil {

    private static final Logger LOGGER = Logger.getLogger(FileOperationsUtil.class.getName());
    private static FileOperationsUtil fileOperationsUtil = null;

    public static synchronized FileOperationsUtil getInstance() {
        if (fileOperationsUtil == null) {
            fileOperationsUtil = new FileOperationsUtil();
        }
        return fileOperationsUtil;
    }

    /**
     * Deletes a file, or a folder with everything below it. Symbolic links are deleted, not
     * followed. Returns true when the path no longer exists afterwards.
     */
    public boolean deleteFileOrFolder(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrFolder(child);
                }
            }
        }
        boolean deleted = file.delete();
        if (!deleted && file.exists()) {
            LOGGER.log(Level.WARNING, "Unable to delete {0}", file.getAbsolutePath());
            return false;
        }
        return true;
    }
}
