package com.me.devicemanagement.framework.server.customgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Customer 2501: admin login 2501 (user 2511, Common_Write), technicians 2502 (user 2512) and 2503
 * (user 2513) with the same scope (group 2525). Groups: 2521 own of 2512 (sub-group 2526), 2522
 * of the admin, 2523 of the peer 2513, 2524 of an unrelated user 2514, 2525 the scope group.
 */
class CustomGroupCoreUtilTest {

    private static final Long CUSTOMER = 2501L;

    private static void run(String sql) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            for (String part : sql.split(";")) {
                if (!part.isBlank()) {
                    statement.executeUpdate(part);
                }
            }
        }
    }

    private static void clean() throws Exception {
        run("DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID BETWEEN 2520 AND 2549;"
                + "DELETE FROM UserCustomGroupMapping WHERE LOGIN_ID BETWEEN 2501 AND 2504;"
                + "DELETE FROM CustomGroupExtn WHERE RESOURCE_ID BETWEEN 2520 AND 2549;"
                + "DELETE FROM CustomGroup WHERE RESOURCE_ID BETWEEN 2520 AND 2549;"
                + "DELETE FROM ManagedDomain WHERE RESOURCE_ID BETWEEN 2520 AND 2549;"
                + "DELETE FROM Resource WHERE RESOURCE_ID BETWEEN 2520 AND 2549;"
                + "DELETE FROM LoginUserCustomerMapping WHERE CUSTOMER_ID = 2501;"
                + "DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID = 2501;"
                + "DELETE FROM AaaAccount WHERE ACCOUNT_ID = 2501;"
                + "DELETE FROM AaaRole WHERE ROLE_ID = 2501;"
                + "DELETE FROM AaaLogin WHERE LOGIN_ID BETWEEN 2501 AND 2504;"
                + "DELETE FROM CGShareSettings WHERE CUSTOMER_ID = 2501;"
                + "DELETE FROM SoMParams WHERE PARAM_NAME = 'NEW_CG_SHARE_FLOW_CX';"
                + "DELETE FROM SyMParameter WHERE PARAM_NAME IN ('isCompCGShareSettingsEnabled', 'isUserCGShareSettingsEnabled')");
    }

    private static String group(long id, String name, long owner, int type, int category) {
        return "INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME, RESOURCE_TYPE) VALUES (" + id + ", 2501, '" + name + "', 101);"
                + "INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY, MEMBERSHIP_TYPE, CG_CREATION_MODE, IS_EDITABLE) VALUES (" + id + ", " + type + ", " + category + ", 1, 1, TRUE);"
                + "INSERT INTO CustomGroupExtn (RESOURCE_ID, IS_SHARED, CREATED_BY, OWNED_BY) VALUES (" + id + ", FALSE, " + owner + ", " + owner + ");";
    }

    @BeforeEach
    void seed() throws Exception {
        clean();
        run("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (2501, 2511, 'g2-cg-admin');"
                + "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (2502, 2512, 'g2-cg-tech');"
                + "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (2503, 2513, 'g2-cg-peer');"
                + "INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (2501, 2501);"
                + "INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (2501, 'Common_Write');"
                + "INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) VALUES (2501, 2501);"
                + "INSERT INTO LoginUserCustomerMapping (DC_USER_ID, CUSTOMER_ID) VALUES (2512, 2501);"
                + "INSERT INTO LoginUserCustomerMapping (DC_USER_ID, CUSTOMER_ID) VALUES (2513, 2501);"
                + group(2521, "g2cg-own", 2512, 1, 1) + group(2522, "g2cg-admin", 2511, 1, 1) + group(2523, "g2cg-peer", 2513, 1, 1)
                + group(2524, "g2cg-other", 2514, 1, 1) + group(2525, "g2cg-scope", 2514, 1, 5) + group(2526, "zz-sub", 2512, 1, 1)
                + "INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (2521, 2526);"
                + "INSERT INTO UserCustomGroupMapping (LOGIN_ID, GROUP_RESOURCE_ID) VALUES (2502, 2525);"
                + "INSERT INTO UserCustomGroupMapping (LOGIN_ID, GROUP_RESOURCE_ID) VALUES (2503, 2525)");
        CustomerInfoUtil.getInstance().setCurrentCustomerId(CUSTOMER);
    }

    @AfterEach
    void cleanUp() throws Exception {
        DMUserHandler.clearLoginId();
        CustomerInfoUtil.getInstance().clearCurrentCustomerId();
        clean();
    }

    /** The groups the current user sees through the scoped group query. */
    private static Set<Object> visibleGroups() throws Exception {
        DataObject dataObject = DataAccess.get(CustomGroupCoreUtil.getCGQueryWithScope(null, CUSTOMER));
        return new HashSet<>(DBUtil.getColumnValuesAsList(dataObject.getRows("Resource"), "RESOURCE_ID"));
    }

    private static Set<Object> ids(long... ids) {
        Set<Object> set = new HashSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }

    @Test
    void sharingSettingsDecideWhichGroupsATechnicianSees() throws Exception {
        DMUserHandler.setLoginId(2501L);
        assertEquals(ids(2521, 2522, 2523, 2524, 2525, 2526), visibleGroups(), "an admin's query is not narrowed");

        DMUserHandler.setLoginId(2502L);
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(CUSTOMER, false, false, false));
        // no sharing: own groups (by creator) and the scope-mapped group
        assertEquals(ids(2521, 2525, 2526), visibleGroups());

        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(CUSTOMER, false, false, true));
        assertTrue(CustomGroupCoreUtil.isTechCGShareEnabled(CUSTOMER));
        assertFalse(CustomGroupCoreUtil.isLowScopeTechCGShareEnabled(CUSTOMER));
        assertEquals("true", CustomGroupCoreUtil.getCGShareParamValue("NEW_CG_SHARE_FLOW_CX"));
        // equal-scope sharing adds the peer's group
        assertEquals(ids(2521, 2523, 2525, 2526), visibleGroups());

        // higher-scope sharing adds the admin's group once it is shared
        run("UPDATE CustomGroupExtn SET IS_SHARED = TRUE WHERE RESOURCE_ID = 2522");
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(CUSTOMER, false, true, true));
        assertTrue(CustomGroupCoreUtil.isHigherTechShareEnabled(CUSTOMER));
        assertTrue(CustomGroupCoreUtil.getCGShareStatus(2522L));
        assertEquals(ids(2521, 2522, 2523, 2525, 2526), visibleGroups());

        // turning higher-scope sharing off unshares the customer's groups
        assertTrue(CustomGroupCoreUtil.updateStaticCGShareSettings(CUSTOMER, false, false, true));
        assertFalse(CustomGroupCoreUtil.getCGShareStatus(2522L));
        assertEquals(ids(2521, 2523, 2525, 2526), visibleGroups());

        // the admin-created group sharing parameters
        assertNull(CustomGroupCoreUtil.getTechnicianScopeCriteria(CUSTOMER));
        run("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('isCompCGShareSettingsEnabled', 'true')");
        assertNotNull(CustomGroupCoreUtil.getTechnicianScopeCriteria(CUSTOMER));
        assertEquals(ids(2521, 2522, 2523, 2525, 2526), visibleGroups());
    }

    private static DCViewFilterCriteria filter(String comparator, String... values) {
        DCViewFilterCriteria filter = new DCViewFilterCriteria();
        filter.setComparator(comparator);
        filter.setSearchValue(Arrays.asList(values));
        return filter;
    }

    @Test
    void groupFiltersAreWidenedToSubGroupsTheUserSees() {
        DMUserHandler.setLoginId(2502L);
        DCViewFilterCriteria byId = CustomGroupCoreUtil.changeDCViewFilterCriteria(filter("equal", "2521"), "BIGINT");
        assertEquals("in", byId.getComparator());
        assertEquals(Arrays.asList(2521L, 2526L), byId.getSearchValue());

        DCViewFilterCriteria byName = CustomGroupCoreUtil.changeDCViewFilterCriteria(filter("not like", "cg-o"), "CHAR");
        assertEquals("not in", byName.getComparator());
        // g2cg-other is not visible to the technician
        assertEquals(new HashSet<>(Arrays.asList("g2cg-own", "zz-sub")), new HashSet<>(byName.getSearchValue()));

        DCViewFilterCriteria noMatch = filter("starts with", "g2cg-none");
        assertSame(noMatch, CustomGroupCoreUtil.changeDCViewFilterCriteria(noMatch, "NCHAR"));
        assertEquals("starts with", noMatch.getComparator());
        assertEquals(List.of("g2cg-none"), noMatch.getSearchValue());
    }

    @Test
    void domainsAreKeyedByGuidOrResourceId() throws Exception {
        run("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME, RESOURCE_TYPE) VALUES (2541, 2501, 'G2AD', 5);"
                + "INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID, NAME, RESOURCE_TYPE) VALUES (2542, 2501, 'g2wg', 5);"
                + "INSERT INTO ManagedDomain (RESOURCE_ID, GUID, AD_DOMAIN_NAME, IS_AD_DOMAIN) VALUES (2541, 'g2-guid-1', 'g2ad.local', TRUE);"
                + "INSERT INTO ManagedDomain (RESOURCE_ID, GUID, AD_DOMAIN_NAME, IS_AD_DOMAIN) VALUES (2542, NULL, NULL, FALSE)");
        Map<String, String> map = CustomGroupCoreUtil.getGUIDDomainNameMap(CUSTOMER);
        assertEquals(Map.of("g2-guid-1", "g2ad.local", "2542", "g2wg"), map);
        assertEquals(Map.of("g2ad.local", "g2-guid-1", "g2wg", "2542"), CustomGroupCoreUtil.invertMap(map));
        assertEquals("g2-guid-1", CustomGroupCoreUtil.getGUIDFromDomainName("G2AD", CUSTOMER));
        assertEquals("2542", CustomGroupCoreUtil.getGUIDFromDomainName("g2wg", CUSTOMER));
        assertEquals("", CustomGroupCoreUtil.getGUIDFromDomainName("g2wg", 2599L));
        assertThrows(NullPointerException.class, () -> CustomGroupCoreUtil.getGUIDDomainNameMap(null));
    }
}
