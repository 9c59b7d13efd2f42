/*
 * Keeps one process-wide MachineSpecsMonitor that reruns machine detection at most once per
 * configured number of days and serves the latest result as a JSON array. monitor() checks the
 * time since the last attempt, builds a new MachineSpecsDetector when due, and records the attempt
 * whether or not detection succeeded. getResult() triggers a first attempt if none has happened,
 * then returns the cached specifications or a default object with placeholder values.
 */
package com.me.devicemanagement.onpremise.server.syscheck;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.scalability.ScalabilityUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.onpremise.server.syscheck.entity.SysCheckSettings;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MachineSpecsMonitor {

    private static final Logger LOGGER = ScalabilityUtil.getScalabilityLogger();
    private static MachineSpecsMonitor specsMonitor;
    private boolean notExecuted = true;
    /**
     * Instant.MIN makes the gap on the first call vastly larger than the 60-day default, so the
     * first monitor() call is not held back by the interval.
     */
    private Instant LAST_INSTANT = Instant.MIN;
    private MachineSpecifications machineSpecifications;
    private final SysCheckSettings sysCheckSettings = buildSysCheckSettings();

    private MachineSpecsMonitor() {
    }

    /**
     * Reads the sysCheck object from framework configuration into SysCheckSettings via Jackson;
     * any failure, such as a missing key, is logged and replaced by defaults with a 60-day
     * interval.
     */
    private SysCheckSettings buildSysCheckSettings() {
        try {
            JSONObject sysCheck = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("sysCheck");
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(sysCheck.toString(), SysCheckSettings.class);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in build logger settings: ", e);
        }
        return loadDefaultValuesForSettings();
    }

    private SysCheckSettings loadDefaultValuesForSettings() {
        return new SysCheckSettings()
                .setSchedulerDaysInterval(60);
    }

    public static MachineSpecsMonitor instance() {
        if (specsMonitor == null) {
            specsMonitor = new MachineSpecsMonitor();
        }
        return specsMonitor;
    }

    public void monitor() {

        Instant currentInstant = Instant.now();
        Duration duration = Duration.between(LAST_INSTANT, currentInstant);
        long daysBetweenAlternative = duration.toDays();
        // toDays truncates, so with a 60-day interval a gap of 59 days 23 hours counts as 59 and
        // the call returns without work.
        if (daysBetweenAlternative < sysCheckSettings.getSchedulerDaysInterval()) {
            return;
        }
        try {
            MachineSpecsDetector machineSpecsDetector = new MachineSpecsDetector();
            machineSpecifications = machineSpecsDetector.getMachineSpecifications();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in calculating machine specifications", e);
        }
        // Reached even after a failed detection: the attempt is recorded and the previous
        // specifications, null on a first run, are kept until the next interval.
        notExecuted = false;
        LAST_INSTANT = currentInstant;
    }

    public JSONArray getResult() {
        // Checking both conditions keeps a failed first attempt from being retried on every call;
        // after such a failure, fresh default specifications are returned instead.
        if (machineSpecifications == null && notExecuted) {
            monitor();
        }
        MachineSpecifications specs = Optional.ofNullable(machineSpecifications)
                .orElse(buildDefaultMachineSpecifications());

        return new JSONArray(specs.toArray());
    }

    private MachineSpecifications buildDefaultMachineSpecifications() {
        return new MachineSpecifications();
    }
}
