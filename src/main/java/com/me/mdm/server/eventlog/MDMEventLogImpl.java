/*
 * Supplies the inherited event-log behaviour of EventLogImpl with one fixed view name,
 * MDMAllEventView.
 */
package com.me.mdm.server.eventlog;

import com.me.devicemanagement.framework.server.eventlog.EventLogAPI;
import com.me.devicemanagement.framework.server.eventlog.EventLogImpl;

public class MDMEventLogImpl extends EventLogImpl implements EventLogAPI {

	@Override
	public String getViewNameForEventLogAPI() {
		return "MDMAllEventView";
	}

}
