/*
 * Holds the string keys for the success list, failure list, error message and status code entries
 * of JSON results.
 */
package com.me.mdm.googlemgmt.Common;

public class JSONKeyConstants {
    public static final String SUCCESS_LIST = "SuccessList";
    public static final String FAILED_LIST = "FailedList";
    public static final String ERROR_MESSAGE = "ErrorMessage";
    public static final String ERROR_STATUS_CODE = "StatusCode";

}
