/*
 * Checks that BlocklistAppService.getCriticalApps takes the app group ids in a BlockListAppsModel
 * and returns only the identifiers of groups that belong to the model's customer and that the
 * service treats as critical. Rows go straight into MdAppGroupDetails with ids in 5210 to 5219,
 * and each test deletes them afterwards so runs do not see each other's data.
 */
package com.me.mdm.server.apps.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.apps.api.model.BlockListAppsModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BlocklistAppServiceTest {

    /**
     * Runs one update statement on its own connection, and try-with-resources closes both the
     * statement and the connection.
     */
    private static void exec(String sql) throws Exception {
        try (Connection connection = DBUtil.getConnection(); PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.executeUpdate();
        }
    }

    @AfterEach
    void cleanUp() throws Exception {
        exec("DELETE FROM MdAppGroupDetails WHERE APP_GROUP_ID BETWEEN 5210 AND 5219");
    }

    @Test
    void onlyTheCustomersCriticalBundlesAmongTheGroupsAreReported() throws Exception {
        exec("INSERT INTO MdAppGroupDetails (APP_GROUP_ID, IDENTIFIER, PLATFORM_TYPE, CUSTOMER_ID) VALUES (5210, 'com.android.vending', 2, 5201), (5211, 'com.g5.game', 2, 5201), "
                + "(5212, 'com.android.settings', 2, 5299), (5213, 'com.manageengine.mdm.iosagent', 1, 5201)");
        BlockListAppsModel model = new BlockListAppsModel();
        model.setAppGroupIds(Arrays.asList(5210L, 5211L, 5212L, 5213L));
        model.setCustomerId(5201L);

        // Group 5212 belongs to customer 5299 and 5211 is not reported as critical, so two
        // identifiers are expected. Comparing as sets ignores the order of the returned list.
        assertEquals(new HashSet<>(Arrays.asList("com.android.vending", "com.manageengine.mdm.iosagent")), new HashSet<>(new BlocklistAppService().getCriticalApps(model)));

        model.setAppGroupIds(Collections.singletonList(5211L));
        // A model whose only group is not critical must give an empty list, not null.
        assertEquals(Collections.emptyList(), new BlocklistAppService().getCriticalApps(model));
    }
}
