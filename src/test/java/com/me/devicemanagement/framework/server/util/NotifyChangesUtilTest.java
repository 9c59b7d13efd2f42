/*
 * Exercises per-user notification badges. NotifyChangesUtil registers functionality g2WhatsNew
 * with three sub-functionalities and a status for login 2001. UserNotificationService then reads
 * and changes that status for whichever login DMUserHandler holds. Rows for logins 2001 and 2002
 * and for the functionality are deleted before and after the test, and the login is cleared in
 * finally, so reruns start empty.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.api.v1.service.UserNotificationService;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.junit.jupiter.api.Test;

class NotifyChangesUtilTest {

    private static final String FUNC = "g2WhatsNew";

    /**
     * Deletion order is status rows, then sub-functionalities found through the functionality's
     * id, then the functionality itself: children go before the row they refer to.
     */
    private static void clean(Statement statement) throws Exception {
        statement.executeUpdate("DELETE FROM UserNotificationFuncStatus WHERE LOGIN_ID IN (2001, 2002)");
        statement.executeUpdate("DELETE FROM UserNotificationSubFunc WHERE FUNCTIONALITY_ID IN (SELECT FUNCTIONALITY_ID FROM UserNotificationFunc WHERE FUNCTIONALITY_NAME = '" + FUNC + "')");
        statement.executeUpdate("DELETE FROM UserNotificationFunc WHERE FUNCTIONALITY_NAME = '" + FUNC + "'");
    }

    /**
     * Builds the argument the service takes, mapping the functionality name to a set of
     * sub-functionality names.
     */
    private static Map<String, HashSet> change(String... subFunctionalities) {
        Map<String, HashSet> map = new HashMap<>();
        map.put(FUNC, new HashSet<>(Arrays.asList(subFunctionalities)));
        return map;
    }

    @Test
    void badgesAreSkippedAndRemovedPerUser() throws Exception {
        UserNotificationService service = new UserNotificationService();
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            clean(statement);
            try {
                NotifyChangesUtil.setFuntionalities(FUNC, Arrays.asList("apps", "profiles", "reports"));
                Long funcId = NotifyChangesUtil.getFunctionalityId(FUNC);
                // The status 13, written as 1 + 3 + 9, is read back just below as all three
                // sub-functionalities unvisited.
                NotifyChangesUtil.setFuncStatus(2001L, funcId, 1 + 3 + 9);
                DMUserHandler.setLoginId(2001L);

                Map<String, Object> status = (Map<String, Object>) (Object) service.getNotifyUsers(FUNC).get(FUNC);
                assertEquals(new HashSet<>(Arrays.asList("apps", "profiles", "reports")), status.get("unvisited"));

                // After skipping profiles and removing apps, reports is the only one left
                // unvisited, profiles is the only one skipped, and apps appears in neither set.
                service.updateNotifyUsers("skip", change("profiles"));
                // an unknown sub-functionality leaves the status as it is
                service.updateNotifyUsers("remove", change("apps", "no-such-view"));
                status = NotifyChangesUtil.getSubFuncStatus(FUNC);
                assertEquals(Collections.singleton("reports"), status.get("unvisited"));
                assertEquals(Collections.singleton("profiles"), status.get("skipped"));

                // "visit" is not an action the service accepts, so it throws APIException.
                assertThrows(APIException.class, () -> service.updateNotifyUsers("visit", change("reports")));

                // another user without a status row gets no badges
                DMUserHandler.setLoginId(2002L);
                // Login 2002 has no status row, so isNotifyReq is false for it.
                assertFalse((Boolean) NotifyChangesUtil.getSubFuncStatus(FUNC).get("isNotifyReq"));
            } finally {
                DMUserHandler.clearLoginId();
                clean(statement);
            }
        }
    }
}
