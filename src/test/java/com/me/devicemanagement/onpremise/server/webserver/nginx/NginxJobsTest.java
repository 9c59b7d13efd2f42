/*
 * Runs the nginx monitoring, debug and log jobs against a real nginx started from a temporary
 * prefix folder, in the order fixed by @Order because later tests rely on state earlier ones
 * leave. startNginx saves websettings.conf, makes a self-signed certificate, picks a free port,
 * writes the configuration and starts nginx. stopNginx stops it, writes the saved settings back
 * and reloads them. Test 2 turns debug on and off, test 3 zips the debug logs that produced, and
 * test 4 checks access-log rotation.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.onpremise.server.task.AccessLogAnalysisTask;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;

/**
 * The nginx jobs on Debian's nginx, run with a prefix folder under /tmp (system property
 * nginx.home) and stopped afterwards; conf/websettings.conf gets a free port and is restored.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NginxJobsTest {

    /**
     * The file's bytes as found, written back in stopNginx.
     */
    private static byte[] settings;

    @BeforeAll
    static void startNginx() throws Exception {
        settings = Files.readAllBytes(Path.of(WebServerUtil.getWebSettingsFile()));
        Path prefix = Files.createTempDirectory("g3x-nginx");
        // Set before the configuration is generated and nginx started, so both use this prefix.
        System.setProperty("nginx.home", prefix.toString());
        Files.createDirectories(prefix.resolve("conf"));
        // A self-signed localhost certificate valid two days, with an unencrypted key from -nodes
        // so nginx can load it without a passphrase.
        Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=localhost",
                "-keyout", prefix.resolve("conf/server.key").toString(), "-out", prefix.resolve("conf/server.crt").toString()).redirectErrorStream(true).start();
        // The output is drained before waitFor so openssl cannot stall on a full pipe.
        openssl.getInputStream().readAllBytes();
        assertEquals(0, openssl.waitFor());
        // Port 0 asks the system for a free port; the socket is closed again before nginx binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            WebServerUtil.addOrUpdateWebServerProps("https.port", String.valueOf(socket.getLocalPort()));
        }
        WebServerUtil.generateWebServerConfFiles();
        assertEquals("success", NginxServerUtils.startNginxServer());
        SchedulerProviderImpl.getInstance().start();
        // Clears any stored disable time so test 2 does not start in the recently-disabled state.
        SyMUtil.deleteSyMParameter("NGINX_DEBUG_DISABLE_TIME");
    }

    @AfterAll
    static void stopNginx() throws Exception {
        NginxServerUtils.stopNginxServer();
        Files.write(Path.of(WebServerUtil.getWebSettingsFile()), settings);
        WebServerUtil.getWebServerSettings(Boolean.FALSE);
        System.clearProperty("nginx.home");
        // Removes the disable schedule created when test 2 enabled debug.
        ApiFactoryProvider.getSchedulerAPI().removeScheduler("NginxDebugDisableTask");
    }

    @Test
    @Order(1)
    void stubStatusIsReadFromTheRunningNginx() {
        NginxStubStatus status = NginxMonitorUtil.collectNginxStubStatus();
        assertNotNull(status);
        // The status request itself counts, so at least one active connection and one request are
        // expected.
        assertTrue(status.getActiveConnections() >= 1 && status.getRequests() >= 1, status.toString());
    }

    @Test
    @Order(2)
    void debugModeIsSwitchedOnThenOffAndNotAgainWithinTheInterval() throws Exception {
        assertEquals(NginxDebugStatus.DEBUG_ENABLED, NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.SUPPORT, 2));
        // Enabling debug writes an error_log line pointing at the canonical debug log folder.
        assertTrue(Files.readString(Path.of(WebServerUtil.getNginxConfFile())).contains("\nerror_log " + new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH).getCanonicalPath()));
        // A request gives nginx something to write to the debug log.
        NginxMonitorUtil.collectNginxStubStatus();
        long deadline = System.currentTimeMillis() + 5000;
        File debugLog = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH, "nginx_debug.log");
        while (debugLog.length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(debugLog.length() > 0);
        assertTrue(NginxDebugUtil.isNginxDebugEnabled());
        long disableAt = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("NginxDebugDisableTask");
        assertTrue(Math.abs(disableAt - (System.currentTimeMillis() + 2L * 24 * 3600 * 1000)) < 120000);
        // A second enable while debug is on reports DEBUG_ENABLED_ALREADY.
        assertEquals(NginxDebugStatus.DEBUG_ENABLED_ALREADY, NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.UI));

        // Running the disable task directly comments the error_log line out instead of waiting two
        // days.
        new NginxDebugDisableTask().executeTask(null);
        assertTrue(!NginxDebugUtil.isNginxDebugEnabled());
        assertTrue(Files.readString(Path.of(WebServerUtil.getNginxConfFile())).contains("\n#error_log "));
        assertEquals(NginxDebugStatus.DEBUG_DISABLED_ALREADY, NginxDebugUtil.disableNginxDebugMode());
        // An enable right after a disable is refused as DEBUG_DISABLED_RECENTLY.
        assertEquals(NginxDebugStatus.DEBUG_DISABLED_RECENTLY, NginxDebugUtil.enableNginxDebugMode(NginxDebugEnableMode.UI));
    }

    @Test
    @Order(3)
    void debugLogsAreZippedOnceDebugIsOff() throws Exception {
        // Relies on test 2 having turned debug off first.
        NginxDebugUtil.zipAndCleanUpNginxDebugLogsFolder();
        File[] zips = new File(NginxDebugConstants.LOGS_FOLDER_PATH).listFiles((dir, name) -> name.startsWith("nginxdebuglogs_") && name.endsWith(".zip"));
        // Exactly one zip is expected; it is deleted afterwards so a rerun again finds one.
        assertEquals(1, zips.length);
        File folder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH);
        assertTrue(!folder.exists() || folder.list().length == 0);
        zips[0].delete();
    }

    @Test
    @Order(4)
    void accessLogsAreRotatedToYesterdaysNameAndZipped() throws Exception {
        // Makes sure the access log has at least one request before rotation.
        NginxMonitorUtil.collectNginxStubStatus();
        new AccessLogAnalysisTask().executeTask(null);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's day of month, zero-padded to two digits, for example 05.
        String day = String.format("%02d", yesterday.get(Calendar.DAY_OF_MONTH));
        File folder = new File(System.getProperty("server.home"), "logs/access_logs");
        // The rotated log must not stay in the folder; it must instead be an entry in
        // access_logs.zip.
        assertNull(new File(folder, "access_log_" + day + ".log").exists() ? "left in folder" : null);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(System.getProperty("server.home"), "logs/access_logs.zip"))) {
            assertNotNull(zip.getEntry("access_log_" + day + ".log"));
        }
    }
}
