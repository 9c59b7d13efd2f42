// Stand-in for the maker's database layer (not on any registry): the handler run when the database connection is lost; it checks whether a new connection can be had.
package com.zoho.mickey.db.adapter;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailOverDBCrashHandler {

    private static final Logger LOGGER = Logger.getLogger(FailOverDBCrashHandler.class.getName());
    private static final int VALID_TIMEOUT_SECONDS = 5;

    public FailOverDBCrashHandler() {
    }

    /**
     * Called before the server halts because the database did not come back.
     */
    public void preHandleForSystemHalt() {
        LOGGER.log(Level.SEVERE, "Database connection was not restored; the server is going to halt");
    }

    /**
     * True when a new connection can be opened and answers a validity check.
     */
    public boolean isDBConnectionRestored() {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            boolean valid = connection != null && connection.isValid(VALID_TIMEOUT_SECONDS);
            LOGGER.log(Level.INFO, "Database connection restored: {0}", valid);
            return valid;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Database connection is still not available", e);
            return false;
        }
    }
}
