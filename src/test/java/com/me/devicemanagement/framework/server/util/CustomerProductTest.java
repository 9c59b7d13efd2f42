/*
 * Checks CustomerProduct's edition flags against the product code in home/conf/product.conf, then
 * the patch-only flags against the show_only_patch row in SyMParameter. That row is written
 * directly over JDBC. It is deleted before the checks and again in finally, so no other test sees
 * it.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class CustomerProductTest {

    @Test
    void editionFollowsProductCodeAndShowOnlyPatchParam() throws Exception {
        // home/conf/product.conf names MDMP
        assertTrue(CustomerProduct.isMDMP());
        assertTrue(CustomerProduct.isMDM());
        assertFalse(CustomerProduct.isDC());
        assertFalse(CustomerProduct.isUESProduct());
        assertFalse(CustomerProduct.isRAP());
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The row is removed first so that isPMP is checked with no show_only_patch value at
            // all.
            statement.executeUpdate("DELETE FROM SyMParameter WHERE PARAM_NAME = 'show_only_patch'");
            try {
                assertFalse(CustomerProduct.isPMP());
                // 'TRUE' in upper case still gives false and only 'true' gives true, so the value
                // comparison is case-sensitive; CustomerInfoUtil.isPMP follows the same row.
                statement.executeUpdate("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('show_only_patch', 'TRUE')");
                assertFalse(CustomerProduct.isPMPProduct());
                statement.executeUpdate("UPDATE SyMParameter SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'show_only_patch'");
                assertTrue(CustomerProduct.isPMPProduct());
                assertTrue(CustomerInfoUtil.isPMP());
            } finally {
                statement.executeUpdate("DELETE FROM SyMParameter WHERE PARAM_NAME = 'show_only_patch'");
            }
        }
    }
}
