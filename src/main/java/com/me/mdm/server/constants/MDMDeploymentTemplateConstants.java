/*
 * Integer codes that separate app-update and OS-update deployment policies.
 */
package com.me.mdm.server.constants;

public class MDMDeploymentTemplateConstants {

    public static final Integer APP_UPDATE_DEPLOYMENT_POLICY = 1;
    public static final Integer OS_UPDATE_DEPLOYMENT_POLICY = 2;
    
}
