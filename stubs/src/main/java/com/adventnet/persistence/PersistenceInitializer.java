// Stand-in for the maker's persistence framework (not on any registry): start-up of the H2 connection and schema for stand-alone tools.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;

public class PersistenceInitializer {
    private PersistenceInitializer() {
    }

    /** Takes the URL from {@code <confDir>/database_params.conf} (unless -Ddb.url is set) and opens the database once. */
    public static void initializeRelationalAPI(String confDir) throws SQLException {
        RelationalAPI.useConfDir(confDir);
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.isValid(1);
        }
    }

    /** Nothing further to start: table metadata is read from H2 when first needed. */
    public static void initializeMickey(boolean startServices) {
    }
}
