/*
 * A processor that changes nothing: processAppStatus returns at once and leaves the app details,
 * the resource id and the data object untouched.
 */
package com.me.mdm.server.apps.appstatus.ios.statusprocessor;

import com.adventnet.persistence.DataObject;
import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;

public class BaseAppStatusProcessor implements AppStatusProcessor {

    @Override
    public void processAppStatus(IndividualAppDetails individualAppInfo, Long resourceId, DataObject appDetailsDO) throws Exception {
        return;
    }
}
