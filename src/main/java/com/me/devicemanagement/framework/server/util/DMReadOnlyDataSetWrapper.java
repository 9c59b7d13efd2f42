/*
 * Runs a select query on a read-only database connection from SyMUtil and returns the resulting
 * DMDataSetWrapper.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMReadOnlyDataSetWrapper {
	private static final Logger LOGGER = Logger.getLogger(DMReadOnlyDataSetWrapper.class.getName());

	/**
	 * The connection is closed in finally whether or not the query throws, and any exception still
	 * reaches the caller.
	 */
	public static DMDataSetWrapper executeQuery(SelectQuery query) throws Exception {
		DMDataSetWrapper ddsw = null;
		Connection connection = null;

		try {
			LOGGER.log(Level.INFO, "Inside DMReadOnlyDataSetWrapper - executeQuery");
			connection = SyMUtil.getReadOnlyConnection();
			ddsw = DMDataSetWrapper.executeQuery(connection, query);
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
		return ddsw;
	}
}
