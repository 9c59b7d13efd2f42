/*
 * Parses the text of nginx's stub_status page into seven counters kept as longs, with one regular
 * expression for each line of figures. Only parseNginxStatusResult sets the private fields, and
 * the getters read them back.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One reading of nginx's stub_status page:
 * <pre>
 * Active connections: 2
 * server accepts handled requests
 *  16 16 31
 * Reading: 0 Writing: 1 Waiting: 1
 * </pre>
 */
public class NginxStubStatus {

    /**
     * Whitespace after the colon is optional, and the count is the first run of digits after it.
     */
    private static final Pattern ACTIVE = Pattern.compile("Active connections:\\s*(\\d+)");
    /**
     * The \s+ after "requests" spans the line break, so the three figures on the next line are
     * captured in the order accepts, handled, requests.
     */
    private static final Pattern COUNTERS = Pattern.compile("accepts\\s+handled\\s+requests\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)");
    /**
     * Each label's count is captured in the order the page lists them.
     */
    private static final Pattern STATES = Pattern.compile("Reading:\\s*(\\d+)\\s+Writing:\\s*(\\d+)\\s+Waiting:\\s*(\\d+)");

    private long activeConnections;
    private long accepts;
    private long handled;
    private long requests;
    private long reading;
    private long writing;
    private long waiting;

    /**
     * Parses the page; throws IllegalArgumentException when the text is not a stub_status page.
     */
    public static NginxStubStatus parseNginxStatusResult(String statusResult) {
        Matcher active = ACTIVE.matcher(statusResult);
        Matcher counters = COUNTERS.matcher(statusResult);
        Matcher states = STATES.matcher(statusResult);
        // find searches anywhere in the text, so extra surrounding text is tolerated, but if any
        // one of the three patterns is missing the whole text is rejected.
        if (!active.find() || !counters.find() || !states.find()) {
            throw new IllegalArgumentException("Not an nginx stub_status result: " + statusResult);
        }
        NginxStubStatus status = new NginxStubStatus();
        // parseLong can still throw NumberFormatException when a run of digits is too large for a
        // long.
        status.activeConnections = Long.parseLong(active.group(1));
        // With the sample page above, this yields accepts 16, handled 16 and requests 31.
        status.accepts = Long.parseLong(counters.group(1));
        status.handled = Long.parseLong(counters.group(2));
        status.requests = Long.parseLong(counters.group(3));
        status.reading = Long.parseLong(states.group(1));
        status.writing = Long.parseLong(states.group(2));
        status.waiting = Long.parseLong(states.group(3));
        return status;
    }

    public long getActiveConnections() {
        return activeConnections;
    }

    public long getAccepts() {
        return accepts;
    }

    public long getHandled() {
        return handled;
    }

    public long getRequests() {
        return requests;
    }

    public long getReading() {
        return reading;
    }

    public long getWriting() {
        return writing;
    }

    public long getWaiting() {
        return waiting;
    }

    @Override
    public String toString() {
        return "NginxStubStatus{active=" + activeConnections + ", accepts=" + accepts + ", handled=" + handled + ", requests=" + requests
                + ", reading=" + reading + ", writing=" + writing + ", waiting=" + waiting + "}";
    }
}
