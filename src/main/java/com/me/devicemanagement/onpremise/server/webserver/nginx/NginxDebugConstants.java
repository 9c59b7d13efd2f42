package com.me.devicemanagement.onpremise.server.webserver.nginx;

import java.io.File;

/**
 * Folders of the nginx debug logs. nginx writes its debug log into NGINX_DEBUG_LOGS_FOLDER_PATH
 * (conf/nginx/nginx.conf.template); the zips of both folders are written beside them in
 * LOGS_FOLDER_PATH.
 */
public class NginxDebugConstants {

    public static final String LOGS_FOLDER_PATH = System.getProperty("server.home") + File.separator + "logs";

    public static final String NGINX_DEBUG_LOGS_FOLDER_PATH = LOGS_FOLDER_PATH + File.separator + "nginxdebuglogs";

    public static final String NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH = LOGS_FOLDER_PATH + File.separator + "nginxdebuglogs_upload";
}
