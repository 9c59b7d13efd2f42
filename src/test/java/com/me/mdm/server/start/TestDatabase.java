/*
 * Splits the text on ';' and runs each part in turn through one connection and one Statement from
 * RelationalAPI.
 */
package com.me.mdm.server.start;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;

/** Test helper: runs ";"-separated SQL statements on the program's database. */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static void sql(String statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // String.split drops trailing empty parts, so a final ';' adds no empty statement; the
            // first statement that fails throws and the rest are not run.
            for (String statement : statements.split(";")) {
                s.execute(statement);
            }
        }
    }
}
