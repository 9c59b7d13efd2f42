/*
 * Checks that the business-store path authorizer passes a customer's own store ids and rejects any
 * other store id or an empty id list. setUp gives store 1721 to customer 1720 and store 1722 to
 * customer 1729. Each case calls authorize with the customer id, a user id, the path parameter
 * name and the ids.
 */
package com.adventnet.sym.server.mdm.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;
import com.me.mdm.api.error.APIHTTPException;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The business_store_id path authorizer: store 1721 is customer 1720's, store 1722 another customer's. */
class BusinessStoreAuthorizerTest {

    @BeforeAll
    static void setUp() throws Exception {
        PersistenceInitializer.initializeRelationalAPI(System.getProperty("server.home") + File.separator + "conf");
        // Clears rows from an earlier run so the two-row insert cannot hit duplicate keys.
        sql("DELETE FROM ManagedBusinessStore WHERE BUSINESSSTORE_ID IN (1721, 1722)");
        sql("INSERT INTO ManagedBusinessStore (BUSINESSSTORE_ID, CUSTOMER_ID, BS_SERVICE_TYPE) VALUES (1721, 1720, 1), (1722, 1729, 1)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql("DELETE FROM ManagedBusinessStore WHERE BUSINESSSTORE_ID IN (1721, 1722)");
    }

    static void sql(String statement) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute(statement);
        }
    }

    @Test
    void onlyTheCustomersOwnStoresPass() throws Exception {
        BusinessStoreAuthorizer authorizer = new BusinessStoreAuthorizer();
        // Only store 1721 is given and it belongs to 1720, so this call must not throw.
        authorizer.authorize("1720", 1L, "business_store_id", List.of("1721"));
        // Store 1722 has a leading space, yet it is still matched as store 1722 and rejected.
        APIHTTPException foreign = assertThrows(APIHTTPException.class, () -> authorizer.authorize("1720", 1L, "business_store_id", List.of("1721", " 1722")));
        assertEquals("COM0008", foreign.getErrorCode());
        // The error arguments list only the rejected id, 1722, and not the accepted 1721.
        assertEquals("[1722]", foreign.getErrorArgs()[0]);
        // An empty id list is refused with its own error code, not with the foreign-store code.
        assertEquals("ENR00105", assertThrows(APIHTTPException.class, () -> authorizer.authorize("1720", 1L, "business_store_id", List.of())).getErrorCode());
    }
}
