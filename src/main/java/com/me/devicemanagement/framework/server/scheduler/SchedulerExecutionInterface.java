package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

/**
 * A task the scheduler runs. The scheduler creates the class by name (no-arg constructor) and calls
 * executeTask with the task properties (for scheduled runs: scheduleName, taskName, workflowName,
 * schedulerClassID, customerID; for asynchronous runs: the properties the caller passed).
 */
public interface SchedulerExecutionInterface {

    public void executeTask(Properties taskProps);
}
