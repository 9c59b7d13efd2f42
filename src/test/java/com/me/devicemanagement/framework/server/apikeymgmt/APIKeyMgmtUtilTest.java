/*
 * Checks that APIKeyMgmtUtil.setAuthDoModel builds an AuthUserDOModel whose framework model holds
 * the API key, the remote address, the URI, and the operation and scopes of the request's action
 * rule. It also checks that setUserDetails copies login id, user id, name and domain from an
 * AaaLogin row. The request is a dynamic proxy that returns canned values by method name. The
 * login row is inserted and then removed in a finally block around the check.
 */
package com.me.devicemanagement.framework.server.apikeymgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.db.api.RelationalAPI;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.Test;

class APIKeyMgmtUtilTest {

    @Test
    void modelCarriesTheRequestRuleAndTheKeyOwner() throws Exception {
        // Canned return values keyed by method name; a method without an entry gets null from
        // Map.get.
        Map<String, Object> answers = Map.of("getAttribute", new ActionRule("UPDATE", List.of("MDMCloudEnrollment.UPDATE")),
                "getRemoteAddr", "127.0.0.1", "getRequestURI", "/api/v1/mdm/devices");
        // getAttribute answers only for the "urlrule" attribute, returning the ActionRule; any
        // other attribute name gives null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getAttribute") && !"urlrule".equals(args[0]) ? null : answers.get(method.getName()));
        AuthUserDOModel model = APIKeyMgmtUtil.setAuthDoModel("g2-key-2561", request);
        AuthFWDOModel fw = model.getAuthFWDOModel();
        assertEquals(List.of("g2-key-2561", "127.0.0.1", "/api/v1/mdm/devices", "UPDATE", List.of("MDMCloudEnrollment.UPDATE")),
                List.of(fw.getApiKey(), fw.getRemoteAddr(), fw.getRequestURI(), fw.getOperationType(), fw.getoAuthScopes()));

        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("DELETE FROM AaaLogin WHERE LOGIN_ID = 2561");
            statement.executeUpdate("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (2561, 2562, 'g2-apikey-user', 'g2dom')");
            try {
                // Fetches the seeded row through DataAccess with an equality criteria on LOGIN_ID,
                // so setUserDetails receives a persistence Row.
                Row row = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), 2561L, QueryConstants.EQUAL)).getFirstRow("AaaLogin");
                model.setUserDetails(row);
                assertEquals(List.of(2561L, 2562L, "g2-apikey-user", "g2dom"), List.of(model.getLoginId(), model.getUserId(), model.getUserName(), model.getDomainName()));
            } finally {
                // Removes the login row even when the assertion above fails.
                statement.executeUpdate("DELETE FROM AaaLogin WHERE LOGIN_ID = 2561");
            }
        }
    }
}
