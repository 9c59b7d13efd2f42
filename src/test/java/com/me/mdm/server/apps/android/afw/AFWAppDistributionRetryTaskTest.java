/*
 * Seeds a customer with a chosen number of Android devices and one Play app pending on device
 * 5700. It then exercises AFWAppDistributionRetryTask three ways: creating and firing the
 * schedule, toggling it with the daily check, and refusing it below a device count. The firing
 * test brings the first run forward, watches MDMBStoreLogger for the queued Play EMM request, and
 * polls MdCommandsToDevice until the install command is queued for 5700. cleanUp removes the
 * schedule and every seeded row after each test, so each test seeds its own customer.
 */
package com.me.mdm.server.apps.android.afw;

import static com.me.devicemanagement.framework.server.util.TestDatabase.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderInterface;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The per-customer Play install retry: its schedule is created for a qualifying customer and,
 * when the framework scheduler runs it, the retry request goes through the Play EMM queue and ends in
 * the install command queued again for the device where the Play app is still pending.
 */
class AFWAppDistributionRetryTaskTest {

    private static final long CUSTOMER = 5301L;
    /**
     * The schedule name embeds the customer id, giving "AFWAppDistributionRetryScheduler_5301".
     */
    private static final String SCHEDULE = "AFWAppDistributionRetryScheduler_" + CUSTOMER;

    /** Android devices of the customer, one Play-approved app, pending on the first device. */
    private static void customer(int androidDevices) throws Exception {
        execute("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (?, 'g5 play')", CUSTOMER);
        // Devices get ids from 5700 upward, so 26 devices take 5700 to 5725; only 5700 gets the
        // app in its catalog, with STATUS 0, which the daily check below treats as pending.
        for (long id = 5700; id < 5700 + androidDevices; id++) {
            execute("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME) VALUES (?, ?, 'g5 android')", id, CUSTOMER);
            execute("INSERT INTO ManagedDevice (RESOURCE_ID, UDID, MANAGED_STATUS, PLATFORM_TYPE) VALUES (?, ?, 2, 2)", id, "g5-udid-" + id);
        }
        execute("INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID) VALUES (5301, 'com.g5.play', 2, ?)", CUSTOMER);
        execute("INSERT INTO MdPackageToAppGroup (PACKAGE_ID, APP_GROUP_ID, IS_PURCHASED_FROM_PORTAL) VALUES (5301, 5301, TRUE)");
        execute("INSERT INTO MdAppToCollection (APP_ID, COLLECTION_ID) VALUES (5700, 5700)");
        execute("INSERT INTO MdAppCatalogToResource (RESOURCE_ID, APP_GROUP_ID, PUBLISHED_APP_ID, STATUS) VALUES (5700, 5301, 5700, 0)");
    }

    @AfterEach
    void cleanUp() throws Exception {
        // The schedule is removed by name even when a test never created one.
        ApiFactoryProvider.getSchedulerAPI().removeScheduler(SCHEDULE);
        execute("DELETE FROM MdCommandsToDevice WHERE RESOURCE_ID BETWEEN 5700 AND 5799");
        execute("DELETE FROM MdNotificationStatus WHERE RESOURCE_ID BETWEEN 5700 AND 5799");
        execute("DELETE FROM MdAppToCollection WHERE APP_ID = 5700");
        execute("DELETE FROM MdAppCatalogToResource WHERE APP_GROUP_ID = 5301");
        execute("DELETE FROM MdPackageToAppGroup WHERE APP_GROUP_ID = 5301");
        execute("DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID = 5301");
        execute("DELETE FROM ManagedDevice WHERE RESOURCE_ID BETWEEN 5700 AND 5799");
        execute("DELETE FROM Resource WHERE RESOURCE_ID BETWEEN 5700 AND 5799");
        execute("DELETE FROM CustomerInfo WHERE CUSTOMER_ID = ?", CUSTOMER);
    }

    @Test
    void theScheduledRunQueuesTheRetryOfPendingInstalls() throws Exception {
        customer(26);
        // Both the scheduler and the queues must run for the brought-forward task to fire and its
        // request to be processed.
        SchedulerProviderImpl.getInstance().start();
        DCQueueHandler.startQueues();
        List<Object[]> queued = new ArrayList<>();
        // Captures the parameters of each log record starting with "Play EMM request"; the first
        // two are later checked as the request type and the customer. The handler is removed in
        // finally so it stops collecting after this test.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getMessage().startsWith("Play EMM request")) {
                    queued.add(record.getParameters());
                }
            }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("MDMBStoreLogger").addHandler(handler);
        try {
            new AFWAppDistributionRetryTask().createScheduler(CUSTOMER);
            SchedulerProviderInterface scheduler = ApiFactoryProvider.getSchedulerAPI();
            assertTrue(scheduler.isScheduleCreated(SCHEDULE));
            // The period is in seconds: 3 * 3600 = 10800, so the task repeats every three hours.
            assertEquals(Long.valueOf(3 * 3600), scheduler.getPeriodicTimePeriod(scheduler.getTaskIDForSchedule(SCHEDULE)));
            assertEquals(Long.valueOf(CUSTOMER), scheduler.getCustomerID(SCHEDULE));

            // the first run is due in 10 minutes; bring it forward
            scheduler.updateExecutionTime(SCHEDULE, new Timestamp(System.currentTimeMillis()));
            long deadline = System.currentTimeMillis() + 10000;
            // Waits up to 10 seconds; installQueuedFor gives -1 for no device and -2 for more than
            // one, so the loop ends early only when device 5700 alone has the command.
            while (installQueuedFor() != 5700L && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
        } finally {
            Logger.getLogger("MDMBStoreLogger").removeHandler(handler);
        }
        // Exactly one Play EMM request must be logged, of type REDISTRIBUTE_PENDING_APP_INSTALL
        // for this customer.
        assertEquals(1, queued.size());
        assertEquals(Arrays.asList("REDISTRIBUTE_PENDING_APP_INSTALL", CUSTOMER), Arrays.asList(queued.get(0)[0], queued.get(0)[1]));
        assertEquals(5700L, installQueuedFor());
    }

    /** The one device (if any) that has the install command of collection 5700 queued. */
    private static long installQueuedFor() throws Exception {
        try (Connection connection = DBUtil.getConnection(); PreparedStatement ps = connection.prepareStatement(
                "SELECT d.RESOURCE_ID FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID WHERE c.COMMAND_UUID = ?")) {
            ps.setString(1, "InstallApplication;Collection=5700");
            try (ResultSet rs = ps.executeQuery()) {
                // Reads at most two rows: -1 when there is none, -2 when a second row exists,
                // otherwise the single resource id.
                long resourceId = rs.next() ? rs.getLong(1) : -1;
                return rs.next() ? -2 : resourceId;
            }
        }
    }

    @Test
    void theDailyCheckEnablesOnlyWhilePlayInstallsArePending() throws Exception {
        customer(26);
        SchedulerProviderInterface scheduler = ApiFactoryProvider.getSchedulerAPI();
        AFWAppDistributionRetryTask task = new AFWAppDistributionRetryTask();

        // The schedule state follows whether an install is pending: enabled with STATUS 0,
        // disabled after STATUS becomes 2, and enabled again when it is reset to 0.
        task.validateAndScheduleTask();
        assertTrue(scheduler.getSchedulerState(scheduler.getSchedulerClassID(SCHEDULE)));

        execute("UPDATE MdAppCatalogToResource SET STATUS = 2 WHERE APP_GROUP_ID = 5301");
        task.validateAndScheduleTask();
        assertFalse(scheduler.getSchedulerState(scheduler.getSchedulerClassID(SCHEDULE)));

        execute("UPDATE MdAppCatalogToResource SET STATUS = 0 WHERE APP_GROUP_ID = 5301");
        task.validateAndScheduleTask();
        assertTrue(scheduler.getSchedulerState(scheduler.getSchedulerClassID(SCHEDULE)));
    }

    @Test
    void twentyFiveDevicesAreNotEnoughForASchedule() throws Exception {
        // 25 devices, one fewer than the 26 used in the other tests, must create no schedule, so
        // no class id exists for its name.
        customer(25);

        new AFWAppDistributionRetryTask().createScheduler(CUSTOMER);

        assertNull(ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID(SCHEDULE));
    }
}
