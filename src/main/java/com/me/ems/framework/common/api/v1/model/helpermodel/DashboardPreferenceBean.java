/*
 * Holds a default-route JSON array that starts empty, so the getter returns an array until the
 * setter replaces it.
 */
package com.me.ems.framework.common.api.v1.model.helpermodel;

import org.json.simple.JSONArray;

public class DashboardPreferenceBean {
	private JSONArray defaultRoute = new JSONArray();

	public JSONArray getDefaultRoute() {
		return defaultRoute;
	}

	public void setDefaultRoute(JSONArray jsonArray) {
		this.defaultRoute = jsonArray;
	}
}
