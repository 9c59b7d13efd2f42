/*
 * Performs file operations directly on local paths with java.io, java.nio.file and Commons IO.
 * Writes and copies create missing parent folders first. The delete and copy methods report
 * through their boolean result whether anything was done.
 */
package com.me.devicemanagement.framework.server.factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * FileAccessAPI on the local file system.
 */
public class FileAccessImpl implements FileAccessAPI {

    private static final Logger LOGGER = Logger.getLogger(FileAccessImpl.class.getName());

    @Override
    public InputStream readFile(String filePath) throws Exception {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(filePath);
    }

    @Override
    public byte[] readFileContentAsArray(String filePath) throws Exception {
        return Files.readAllBytes(new File(filePath).toPath());
    }

    @Override
    public void writeFile(String filePath, byte[] content) throws Exception {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; if the folders cannot be made, Files.write
            // fails instead.
            file.getParentFile().mkdirs();
        }
        // With no options, Files.write creates the file or truncates an existing one.
        Files.write(file.toPath(), content);
    }

    @Override
    public boolean deleteFile(String filePath) throws Exception {
        // Returns false when nothing exists at the path; a non-empty directory makes it throw.
        return Files.deleteIfExists(new File(filePath).toPath());
    }

    @Override
    public boolean deleteDirectory(String directoryPath) throws Exception {
        File directory = new File(directoryPath);
        // A missing folder gives false; otherwise FileUtils removes it recursively and throws any
        // failure.
        if (!directory.exists()) {
            return false;
        }
        FileUtils.deleteDirectory(directory);
        return true;
    }

    @Override
    public boolean copyFileWithResponse(String sourcePath, String destinationPath) throws Exception {
        File source = new File(sourcePath);
        // Returns false for a missing source and also for a directory.
        if (!source.isFile()) {
            LOGGER.log(Level.WARNING, "Cannot copy {0}: no such file", sourcePath);
            return false;
        }
        File destination = new File(destinationPath);
        if (destination.getParentFile() != null) {
            destination.getParentFile().mkdirs();
        }
        // REPLACE_EXISTING overwrites a destination file that already exists.
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }
}
