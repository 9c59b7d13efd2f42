package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Daily handling of the nginx access logs in ${server.home}/logs/access_logs. nginx writes to the
 * undated files (access_log.log, access_agent_log_v4.log, nginx_error.log, ...). Each run:
 * <ol>
 * <li>unzipAccessLogs: the dated logs kept in ${server.home}/logs/access_logs.zip come back into
 * the folder;</li>
 * <li>rotateNginxLog: the undated logs become the day's dated logs (name_dd.log) and nginx
 * reopens its logs;</li>
 * <li>removeTomcatAccessBackupLogs: access logs of the former Tomcat web server go;</li>
 * <li>zipLogsAndCleanDirectory: dated logs outside the retained names go, and the rest are
 * written to the zip;</li>
 * <li>zipAccessLogFolder: the dated logs that are safely in the zip leave the folder.</li>
 * </ol>
 */
public class AccessLogAnalysisUtil {

    private static final Logger LOGGER = Logger.getLogger("NginxAccessLog");
    /** A dated log: any name ending in _dd.log. */
    private static final Pattern DATED_LOG = Pattern.compile(".*_\\d{2}\\.log");
    private static AccessLogAnalysisUtil accessLogAnalysisUtil = null;

    public static synchronized AccessLogAnalysisUtil getInstance() {
        if (accessLogAnalysisUtil == null) {
            accessLogAnalysisUtil = new AccessLogAnalysisUtil();
        }
        return accessLogAnalysisUtil;
    }

    private File getLogsFolder() {
        return new File(System.getProperty("server.home") + File.separator + "logs");
    }

    public File getAccessLogsFolder() {
        return new File(getLogsFolder(), "access_logs");
    }

    public File getAccessLogsZip() {
        return new File(getLogsFolder(), "access_logs.zip");
    }

    private boolean isDatedLog(File file) {
        return file.isFile() && DATED_LOG.matcher(file.getName()).matches();
    }

    /**
     * Extracts the zip into the access log folder and deletes it. A file already in the folder is
     * not overwritten, and entries with a path (not a plain file name) are skipped.
     */
    public void unzipAccessLogs() throws IOException {
        File zip = getAccessLogsZip();
        if (!zip.exists()) {
            return;
        }
        File folder = getAccessLogsFolder();
        folder.mkdirs();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || name.contains("/") || name.contains("\\") || name.equals("..")) {
                    LOGGER.log(Level.WARNING, "Skipping zip entry {0}", name);
                    continue;
                }
                File target = new File(folder, name);
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target.toPath());
                }
                target.setLastModified(entry.getTime());
            }
        }
        LOGGER.log(Level.INFO, "Access logs unzipped, zip deleted : {0}", zip.delete());
    }

    /**
     * Renames each undated log to name_dd.log; when that file exists already (a second run on
     * the same day), the undated log is appended to it. Empty logs are left as they are. nginx
     * is then asked to reopen its logs, so it starts new undated files.
     */
    public void rotateNginxLog(String day) throws Exception {
        File[] logs = getAccessLogsFolder().listFiles();
        if (logs == null) {
            return;
        }
        for (File log : logs) {
            if (!log.isFile() || !log.getName().endsWith(".log") || isDatedLog(log) || log.length() == 0) {
                continue;
            }
            String name = log.getName();
            File dated = new File(log.getParentFile(), name.substring(0, name.length() - ".log".length()) + "_" + day + ".log");
            if (dated.exists()) {
                Files.write(dated.toPath(), Files.readAllBytes(log.toPath()), StandardOpenOption.APPEND);
                Files.delete(log.toPath());
            } else {
                Files.move(log.toPath(), dated.toPath(), StandardCopyOption.ATOMIC_MOVE);
            }
            LOGGER.log(Level.INFO, "Rotated {0} to {1}", new Object[]{name, dated.getName()});
        }
        String result = NginxServerUtils.reopenNginxLogs();
        LOGGER.log(Level.INFO, "nginx log reopen : {0}", result);
    }

    /**
     * Deletes the localhost_access_log* files the former Tomcat web server left in the logs
     * folder.
     */
    public void removeTomcatAccessBackupLogs() {
        File[] files = getLogsFolder().listFiles((dir, name) -> name.startsWith("localhost_access_log"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            LOGGER.log(Level.INFO, "Tomcat access log {0} deleted : {1}", new Object[]{file.getName(), file.delete()});
        }
    }

    /**
     * Deletes the dated logs whose names are not retained, and retained names whose file is older
     * than numOfDays + 1 days (the same day of an earlier month), then writes the remaining dated
     * logs to the zip, replacing it. Undated logs, which nginx is writing, are not touched. False
     * when a file cannot be deleted or the zip cannot be written.
     */
    public boolean zipLogsAndCleanDirectory(String directory, List retainedFiles, int numOfDays) {
        boolean result = true;
        File[] files = new File(directory).listFiles();
        if (files == null) {
            LOGGER.log(Level.INFO, "No access log folder {0}", directory);
            return false;
        }
        long maxAgeMillis = TimeUnit.DAYS.toMillis(numOfDays + 1L);
        File zip = getAccessLogsZip();
        File tempZip = new File(zip.getPath() + ".tmp");
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(tempZip))) {
            for (File file : files) {
                if (!isDatedLog(file)) {
                    continue;
                }
                boolean stale = System.currentTimeMillis() - file.lastModified() > maxAgeMillis;
                if (!retainedFiles.contains(file.getName()) || stale) {
                    boolean deleted = file.delete();
                    LOGGER.log(Level.INFO, "Deleted old access log {0} : {1}", new Object[]{file.getName(), deleted});
                    result &= deleted;
                    continue;
                }
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                zipOut.putNextEntry(entry);
                Files.copy(file.toPath(), zipOut);
                zipOut.closeEntry();
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Unable to zip the access logs", ex);
            tempZip.delete();
            return false;
        }
        try {
            Files.move(tempZip.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Unable to replace the access log zip", ex);
            return false;
        }
        return result;
    }

    /**
     * Deletes from the folder each dated log that the zip holds with the same size, so only the
     * logs nginx is writing stay unzipped.
     */
    public void zipAccessLogFolder() throws IOException {
        File zip = getAccessLogsZip();
        if (!zip.exists()) {
            return;
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            File[] files = getAccessLogsFolder().listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!isDatedLog(file)) {
                    continue;
                }
                ZipEntry entry = zipFile.getEntry(file.getName());
                if (entry != null && entry.getSize() == file.length()) {
                    Files.delete(file.toPath());
                } else {
                    LOGGER.log(Level.WARNING, "{0} is not in the access log zip; kept in the folder", file.getName());
                }
            }
        }
    }
}
