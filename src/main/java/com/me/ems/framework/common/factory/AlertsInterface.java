package com.me.ems.framework.common.factory;

import com.me.ems.framework.common.api.utils.APIException;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * The alert settings service behind the alerts REST API.
 */
public interface AlertsInterface {

    /**
     * {historyDuration: days the alert history is kept}.
     */
    public Hashtable getAlertHistoryDuration() throws APIException;

    /**
     * Stores the days the alert history is kept; {status: success|failure}.
     */
    public Hashtable updateAlertHistoryDuration(String noOfDays, HttpServletRequest servletRequest) throws APIException;
}
