/*
 * Holds a scheduler interval in days; the setter returns the same object so calls can be chained.
 */
package com.me.devicemanagement.onpremise.server.syscheck.entity;

public class SysCheckSettings {

    private int schedulerDaysInterval;

    public int getSchedulerDaysInterval() {
        return schedulerDaysInterval;
    }

    public SysCheckSettings setSchedulerDaysInterval(int schedulerDaysInterval) {
        this.schedulerDaysInterval = schedulerDaysInterval;
        return this;
    }
}
