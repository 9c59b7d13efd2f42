/*
 * Builds a zip archive of every regular file below a folder using java.util.zip, and logs and
 * returns false instead of throwing on any failure. The file list is collected fully before the
 * archive is opened, so a failed listing leaves no archive behind.
 */
package com.me.devicemanagement.framework.server.factory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZipUtilAPI with java.util.zip.
 */
public class ZipUtilImpl implements ZipUtilAPI {

    private static final Logger LOGGER = Logger.getLogger(ZipUtilImpl.class.getName());

    @Override
    public boolean createZipFile(String sourceDir, String zipFilePath, boolean includeSourceFolder, List<String> excludeFiles) {
        File source = new File(sourceDir);
        if (!source.isDirectory()) {
            LOGGER.log(Level.WARNING, "Cannot zip {0}: no such folder", sourceDir);
            return false;
        }
        File zipFile = new File(zipFilePath);
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        // Entry names are made relative to base. With includeSourceFolder they keep the folder's
        // own name: source /data/logs and file /data/logs/a/b.txt give "logs/a/b.txt", otherwise
        // "a/b.txt". A root folder has no parent and falls back to the form without the folder.
        Path base = includeSourceFolder && source.toPath().getParent() != null ? source.toPath().getParent() : source.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source.toPath())) {
            // Exclusion compares only the bare file name, so an excluded name is skipped in every
            // subfolder. The archive's own path is also filtered out, so an archive placed inside
            // the source folder is never zipped into itself.
            files = walk.filter(Files::isRegularFile)
                    .filter(path -> excludeFiles == null || !excludeFiles.contains(path.getFileName().toString()))
                    .filter(path -> !path.toAbsolutePath().equals(zipFile.toPath().toAbsolutePath()))
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot list the files of " + sourceDir, ex);
            return false;
        }
        // FileOutputStream creates the archive or overwrites an existing one; its parent folder
        // was created above.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Path path : files) {
                // Zip entry names use '/' as the separator, so on a platform with another
                // separator character it is replaced.
                zip.putNextEntry(new ZipEntry(base.relativize(path).toString().replace(File.separatorChar, '/')));
                Files.copy(path, zip);
                zip.closeEntry();
            }
            LOGGER.log(Level.INFO, "Zipped {0} files of {1} into {2}", new Object[]{files.size(), sourceDir, zipFilePath});
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot create the zip file " + zipFilePath, ex);
            return false;
        }
    }
}
