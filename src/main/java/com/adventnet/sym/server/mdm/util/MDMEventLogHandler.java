/*
 * Records audit events in the database. The two public entry points differ only in how they take
 * their input. addEvent joins a list of remark arguments itself and takes an explicit time, with
 * no device. MDMEventLogEntry takes pre-joined arguments and a device, and uses the current time.
 * Both pass to addEventLogEntry, which builds the EventLog row and its optional customer and
 * device link rows in one DataObject and adds them together.
 */
package com.adventnet.sym.server.mdm.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.InetAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes MDM action log entries: EventLog (EVENT_LOG_ID, EVENT_ID, EVENT_TIMESTAMP,
 * LOGON_USER_NAME, EVENT_REMARKS, EVENT_REMARKS_ARGS, EVENT_SOURCE_IP, EVENT_SOURCE_HOSTNAME), with
 * CustomerEventLog (EVENT_LOG_ID, CUSTOMER_ID) and, for a device entry, ResourceEventLogRel
 * (EVENT_LOG_ID, RESOURCE_ID). The remarks are an I18N key; its arguments are stored joined by
 * "@@@".
 */
public class MDMEventLogHandler {

    private static final Logger logger = Logger.getLogger("MDMEventLogLogger");

    public static final String ARGS_SEPARATOR = "@@@";

    private static MDMEventLogHandler handler = null;

    public static synchronized MDMEventLogHandler getInstance() {
        if (handler == null) {
            handler = new MDMEventLogHandler();
        }
        return handler;
    }

    /**
     * An entry not tied to a device. Failures are logged, not thrown.
     */
    public void addEvent(int eventId, String userName, String remarks, List<String> remarksArgs, Long customerId, long eventTime) {
        // A null list stays null rather than becoming an empty string; for ["a", "b"] the stored
        // value is "a@@@b".
        String args = remarksArgs == null ? null : String.join(ARGS_SEPARATOR, remarksArgs);
        addEventLogEntry(eventId, null, userName, remarks, args, customerId, eventTime);
    }

    /**
     * An entry for a device; remarksArgs are already joined by "@@@". Failures are logged, not
     * thrown.
     */
    public void MDMEventLogEntry(int eventId, Long resourceId, String userName, String remarksKey, String remarksArgs, Long customerId) {
        addEventLogEntry(eventId, resourceId, userName, remarksKey, remarksArgs, customerId, System.currentTimeMillis());
    }

    private void addEventLogEntry(int eventId, Long resourceId, String userName, String remarks, String remarksArgs, Long customerId, long eventTime) {
        try {
            DataObject dataObject = MDMUtil.getPersistence().constructDataObject();
            Row eventRow = new Row("EventLog");
            eventRow.set("EVENT_ID", eventId);
            eventRow.set("EVENT_TIMESTAMP", eventTime);
            eventRow.set("LOGON_USER_NAME", userName);
            eventRow.set("EVENT_REMARKS", remarks);
            eventRow.set("EVENT_REMARKS_ARGS", remarksArgs);
            // The IP and host name are those of the server writing the entry, not of the user's
            // client. If the lookup fails, control goes to the catch and no entry is written.
            InetAddress localHost = InetAddress.getLocalHost();
            eventRow.set("EVENT_SOURCE_IP", localHost.getHostAddress());
            eventRow.set("EVENT_SOURCE_HOSTNAME", localHost.getHostName());
            dataObject.addRow(eventRow);
            // Read from the row once it is in the DataObject, then reused by both link rows so
            // they point to this entry.
            Object eventLogId = eventRow.get("EVENT_LOG_ID");
            // A null customerId or resourceId leaves out the matching link row.
            if (customerId != null) {
                Row customerRow = new Row("CustomerEventLog");
                customerRow.set("EVENT_LOG_ID", eventLogId);
                customerRow.set("CUSTOMER_ID", customerId);
                dataObject.addRow(customerRow);
            }
            if (resourceId != null) {
                Row resourceRow = new Row("ResourceEventLogRel");
                resourceRow.set("EVENT_LOG_ID", eventLogId);
                resourceRow.set("RESOURCE_ID", resourceId);
                dataObject.addRow(resourceRow);
            }
            // All rows are added in a single call.
            MDMUtil.getPersistence().add(dataObject);
            logger.log(Level.INFO, "Event {0} logged for customer {1} resource {2}: {3}", new Object[]{eventId, customerId, resourceId, remarks});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding event log entry " + eventId, e);
        }
    }
}
