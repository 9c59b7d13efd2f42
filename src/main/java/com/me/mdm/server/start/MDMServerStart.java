/*
 * Boots the server in one call: it resolves the home directory, sets up persistence from its conf
 * folder, starts the scheduler and queues, and makes sure the periodic tasks are scheduled. It
 * then registers device listeners and API controllers once per JVM, mounts the servlets and
 * sign-in filters on an embedded Jetty server and starts it. The static registered flag is the
 * only state shared between calls. main passes the port and blocks until the server stops, while
 * start returns the running server so a caller can stop or join it.
 */
package com.me.mdm.server.start;

import com.adventnet.client.view.web.ViewServlet;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.webclient.inventory.InventoryStatusUpdateServlet;
import com.adventnet.sym.webclient.mdm.scep.MdmScepServlet;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.radar.Radar;
import com.me.devicemanagement.onpremise.server.folderpermission.FolderPermissionHandler;
import com.me.devicemanagement.onpremise.server.task.AccessLogAnalysisTask;
import com.me.devicemanagement.onpremise.server.task.GlobalMonthlyTask;
import com.me.ems.framework.common.api.v1.controller.EMSControllers;
import com.me.ems.framework.common.api.v1.model.RestAPIConstants;
import com.me.ems.framework.common.core.EMSApplicationLoader;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import com.me.mdm.api.MDMApiServlet;
import com.me.mdm.core.enrollment.AppleReturnToServiceDeviceListener;
import com.me.mdm.server.apps.android.afw.AFWAppDistributionRetryTask;
import com.me.mdm.server.apple.listeners.manageddevice.AppleSharediPadConfigurationManagedDeviceListener;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import standin.signin.BasicSignInFilter;

/**
 * The program's start: sets the server home, opens the database, starts the scheduler and the
 * queues, registers the device listeners and serves the servlets, the EMS REST API, the MDM API
 * and the list views from one embedded Jetty.
 */
public class MDMServerStart {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * Guarded by the lock of the synchronized start method, which is the only place that reads or
     * sets it.
     */
    private static boolean registered = false;

    public static synchronized Server start(int port) throws Exception {
        // An unset server.home falls back to the relative "home", made absolute against the
        // working directory, so a working directory of /srv/app gives /srv/app/home and conf is
        // read from /srv/app/home/conf; the absolute path is written back so later readers of the
        // property get the same directory.
        String serverHome = new File(System.getProperty("server.home", "home")).getAbsolutePath();
        System.setProperty("server.home", serverHome);
        PersistenceInitializer.initializeRelationalAPI(serverHome + File.separator + "conf");

        SchedulerProviderImpl.getInstance().start();
        DCQueueHandler.startQueues();
        new FolderPermissionHandler().createSchedulerIfNot();
        // Daily schedules pass a null period, which is stored as is in the property map.
        createScheduleIfNot("AccessLogAnalysisTask", AccessLogAnalysisTask.class, "Daily", null);
        // The scheduler has no monthly type: the monthly task runs every 30 days.
        createScheduleIfNot("GlobalMonthlyTask", GlobalMonthlyTask.class, "Hourly", "30");
        Radar.newInstance().handleStartup();
        new AFWAppDistributionRetryTask().validateAndScheduleTask();

        // Listeners and controllers are registered once per JVM, however often a server starts.
        if (!registered) {
            ManagedDeviceHandler.getInstance().addManagedDeviceListener(new AppleReturnToServiceDeviceListener());
            ManagedDeviceHandler.getInstance().addManagedDeviceListener(new AppleSharediPadConfigurationManagedDeviceListener());
            JerseyControllerLoader.getInstance().addControllerClasses(JerseyControllerLoader.FWProvider.EMSAPI, EMSControllers::getControllers);
            registered = true;
        }

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(serverHome);
        context.addServlet(InventoryStatusUpdateServlet.class, "/agent/inventorystatus");
        // The same SCEP servlet class is mounted on two paths.
        context.addServlet(MdmScepServlet.class, "/mdm/scep");
        context.addServlet(MdmScepServlet.class, "/mdm/enrollment/identitycertificate/scep");
        context.addServlet(MDMApiServlet.class, "/api/v1/mdm/*");
        context.addServlet(ViewServlet.class, "/view/*");
        ResourceConfig emsApi = ResourceConfig.forApplication(new EMSApplicationLoader());
        // The EMS REST API runs inside a Jersey container built from the application loader and is
        // mounted under the EMS_API prefix.
        context.addServlet(new ServletHolder(new ServletContainer(emsApi)), "/" + RestAPIConstants.EMS_API + "/*");
        // Sign-in is not part of this code: its stand-in runs each request as the named login.
        for (String signedInPath : new String[]{"/api/v1/mdm/*", "/view/*", "/" + RestAPIConstants.EMS_API + "/*"}) {
            context.addFilter(BasicSignInFilter.class, signedInPath, EnumSet.of(DispatcherType.REQUEST));
        }

        Server server = new Server(port);
        server.setHandler(context);
        // Jetty's start returns once the server is running and does not block, which is why main
        // joins.
        server.start();
        LOGGER.log(Level.INFO, "Server started on port {0} with home {1}", new Object[]{port, serverHome});
        return server;
    }

    /**
     * Creates a named schedule unless one with that name already exists, so repeated starts add no
     * duplicates. The name is reused as scheduler, task and workflow name; every schedule is set
     * for 00:30, counts its period in days and sets skip_missed_schedule to true.
     */
    private static void createScheduleIfNot(String name, Class<?> taskClass, String type, String periodInDays) {
        if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(name)) {
            return;
        }
        HashMap<String, String> schedulerProps = new HashMap<>();
        schedulerProps.put("schedulerName", name);
        schedulerProps.put("taskName", name);
        schedulerProps.put("workflowName", name);
        schedulerProps.put("className", taskClass.getName());
        schedulerProps.put("schType", type);
        schedulerProps.put("time", "00:30");
        schedulerProps.put("timePeriod", periodInDays);
        schedulerProps.put("unitOfTime", "days");
        schedulerProps.put("skip_missed_schedule", "true");
        ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the server.port system property, 8080 when unset; join keeps main
        // alive until the server stops.
        start(Integer.getInteger("server.port", 8080)).join();
    }
}
