package com.me.devicemanagement.onpremise.server.webserver.nginx;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;

/**
 * The one-time scheduled task that ends the nginx debug mode when its days are over
 * (NginxDebugUtil.createNginxDebugDisableTask).
 */
public class NginxDebugDisableTask implements SchedulerExecutionInterface {

    @Override
    public void executeTask(Properties props) {
        NginxDebugStatus status = NginxDebugUtil.disableNginxDebugMode();
        NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "NginxDebugDisableTask finished : {0}", status);
    }
}
