/*
 * Checks that the deletion of an app row is recorded in ReportBIDeletedData, with Apps as the
 * analytics table name, only while the IsUEMAnalyticsPlusEnabled feature parameter is on. The
 * scheduler is started, one deletion is reported with the flag off and one with it on, and the
 * table is polled for the second. cleanUp turns the flag off and deletes any rows for both ids.
 */
package com.me.mdm.uem.integration.analyticsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.scheduler.SchedulerProviderImpl;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.ReportBiDeletedDataUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Deletions of MDM rows recorded for Analytics Plus through the configured deletion handler.
 */
class AnalyticsPlusDeletionHandlingTest {

    /**
     * Returns the ANALYTICS_TABLE_NAME recorded for an MdAppDetails id, or null when there is no
     * such row; ids are compared as strings.
     */
    private static String recorded(String deletedId) throws Exception {
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("SELECT ANALYTICS_TABLE_NAME FROM ReportBIDeletedData WHERE TABLE_NAME = 'MdAppDetails' AND DELETED_PK_ID = ?")) {
            ps.setString(1, deletedId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    @AfterEach
    void cleanUp() throws Exception {
        MDMFeatureParamsHandler.updateMDMFeatureParameter("IsUEMAnalyticsPlusEnabled", false);
        try (Connection connection = DBUtil.getConnection();
             PreparedStatement ps = connection.prepareStatement("DELETE FROM ReportBIDeletedData WHERE DELETED_PK_ID IN ('5501', '5502')")) {
            ps.executeUpdate();
        }
    }

    @Test
    void aDeletedAppIsRecordedForTheAppsTableOnlyWhileTheIntegrationIsOn() throws Exception {
        // Started before any deletion is reported, since the test expects the insert workers to
        // run on it.
        SchedulerProviderImpl.getInstance().start();

        ReportBiDeletedDataUtil.invokeInsertWorker("MdAppDetails", 5501L, "APP_ID");
        MDMFeatureParamsHandler.updateMDMFeatureParameter("IsUEMAnalyticsPlusEnabled", true);
        ReportBiDeletedDataUtil.invokeInsertWorker("MdAppDetails", 5502L, "APP_ID");

        // Polls every 100 ms for up to 10 seconds because the record appears later than the call;
        // 5501 is checked only after 5502, which was reported after it, has arrived.
        long deadline = System.currentTimeMillis() + 10000;
        while (recorded("5502") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("Apps", recorded("5502"));
        // 5501 was reported while the flag was still off, so no row may exist for it.
        assertEquals(null, recorded("5501"));
    }
}
