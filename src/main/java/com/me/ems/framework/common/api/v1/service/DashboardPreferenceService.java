/*
 * Holds only a logger and a factory method that builds a new instance on every call.
 */
package com.me.ems.framework.common.api.v1.service;

import java.util.logging.Logger;

public class DashboardPreferenceService {
	private static Logger logger = Logger.getLogger(DashboardPreferenceService.class
			.getName());

	public static DashboardPreferenceService getInstance() {
		return new DashboardPreferenceService();
	}
}
