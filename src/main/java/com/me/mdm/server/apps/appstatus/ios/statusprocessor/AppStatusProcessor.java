/*
 * Defines the single step that checks one reported app against its database details and adjusts
 * that app's status and remarks in place.
 */
package com.me.mdm.server.apps.appstatus.ios.statusprocessor;

import com.adventnet.persistence.DataObject;
import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;

public interface AppStatusProcessor {
    void processAppStatus(IndividualAppDetails individualAppInfo, final Long resourceId, final DataObject appDetailsDO) throws Exception;
}
