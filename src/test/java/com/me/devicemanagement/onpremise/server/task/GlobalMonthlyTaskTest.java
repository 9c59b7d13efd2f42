/*
 * Checks that GlobalMonthlyTask, run by the scheduler, deletes TwoFactorToken rows whose
 * EXPIRY_TIME has passed and keeps the rest. One expired and one unexpired token are inserted, the
 * task is scheduled to run every second, and the row count is polled for up to ten seconds before
 * the schedule is removed and the count asserted.
 */
package com.me.devicemanagement.onpremise.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class GlobalMonthlyTaskTest {

    /**
     * Counts every row in the table, not just the two this test inserts, so it expects the table
     * to start empty.
     */
    private static int tokenCount(Statement statement) throws Exception {
        try (ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM TwoFactorToken")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void scheduledRunRemovesExpiredTwoFactorTokens() throws Exception {
        SchedulerProviderImpl.getInstance().start();
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            long now = System.currentTimeMillis();
            // User 1 expired a minute ago and user 2 expires in an hour, so exactly one row should
            // remain.
            statement.executeUpdate("INSERT INTO TwoFactorToken (USER_ID, EXPIRY_TIME) VALUES (1, " + (now - 60000) + "), (2, " + (now + 3600000) + ")");

            HashMap<String, String> props = new HashMap<>();
            props.put("schedulerName", "GlobalMonthlyTaskTest");
            props.put("taskName", "GlobalMonthlyTask");
            props.put("className", GlobalMonthlyTask.class.getName());
            // An hourly schedule with a one-second period makes the task fire almost at once.
            props.put("schType", "Hourly");
            props.put("timePeriod", "1");
            props.put("unitOfTime", "seconds");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(props);

            long deadline = System.currentTimeMillis() + 10000;
            // Stops as soon as one row is left or ten seconds have passed, whichever comes first.
            while (tokenCount(statement) != 1 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            // Removed before the assertion, so the schedule is gone even if the count is wrong.
            ApiFactoryProvider.getSchedulerAPI().removeScheduler("GlobalMonthlyTaskTest");
            assertEquals(1, tokenCount(statement));
        }
    }
}
