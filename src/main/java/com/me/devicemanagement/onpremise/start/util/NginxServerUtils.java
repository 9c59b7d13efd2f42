package com.me.devicemanagement.onpremise.start.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controls the nginx web server that runs with the prefix folder ${server.home}/nginx (or the
 * folder the system property nginx.home names) and the configuration WebServerUtil generates
 * there.
 */
public class NginxServerUtils {

    private static final Logger LOGGER = Logger.getLogger(NginxServerUtils.class.getName());

    public static String getNginxHome() {
        return System.getProperty("nginx.home", System.getProperty("server.home") + File.separator + "nginx");
    }

    /**
     * The pid file of the nginx master process, as the generated configuration names it.
     */
    public static String getNginxPidFile() {
        return getNginxHome() + File.separator + "logs" + File.separator + "nginx.pid";
    }

    /**
     * True when the pid file names a process that is alive.
     */
    public static boolean isNginxServerRunning() {
        try {
            File pidFile = new File(getNginxPidFile());
            if (!pidFile.exists()) {
                return false;
            }
            long pid = Long.parseLong(new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.US_ASCII).trim());
            Optional<ProcessHandle> process = ProcessHandle.of(pid);
            return process.isPresent() && process.get().isAlive();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to check whether nginx is running", ex);
            return false;
        }
    }

    /**
     * Asks the running nginx to load the configuration again. Returns "success", or "failed"
     * with the exit code and nginx's output.
     */
    public static String reloadNginxServer() throws Exception {
        return sendSignal("reload");
    }

    /**
     * Starts nginx (it runs in the background) with the generated configuration. Returns
     * "success", or "failed" with the exit code and nginx's output.
     */
    public static String startNginxServer() throws Exception {
        return sendSignal(null);
    }

    /**
     * Stops the running nginx at once.
     */
    public static String stopNginxServer() throws Exception {
        return sendSignal("stop");
    }

    /**
     * Asks the running nginx to reopen its log files, after they have been renamed.
     */
    public static String reopenNginxLogs() throws Exception {
        return sendSignal("reopen");
    }

    private static String sendSignal(String signal) throws Exception {
        String nginxBinary = WebServerUtil.getWebServerSettings(Boolean.TRUE).getProperty("nginx.binary", "nginx").trim();
        List<String> command = new ArrayList<>();
        command.add(nginxBinary);
        command.add("-p");
        // Absolute paths: nginx reads a relative -c below the prefix, and the home may be relative.
        command.add(new File(getNginxHome()).getAbsolutePath() + File.separator);
        command.add("-c");
        command.add(new File(WebServerUtil.getNginxConfFile()).getAbsolutePath());
        if (signal != null) {
            command.add("-s");
            command.add(signal);
        }
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.redirectErrorStream(true);
        LOGGER.log(Level.INFO, "Running {0}", command);
        Process process = processBuilder.start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        }
        int exitCode = process.waitFor();
        if (exitCode == 0) {
            return "success";
        }
        LOGGER.log(Level.WARNING, "nginx -s {0} exited with {1}: {2}", new Object[]{signal, exitCode, output});
        return "failed (" + exitCode + "): " + output.toString().trim();
    }
}
