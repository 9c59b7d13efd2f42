/*
 * Adds a size remark to an app that is installing. When the device's MdDeviceInfo row shows a
 * cellular technology other than 0 and the MdAppDetails bundle is larger than 209715200 bytes (200
 * × 1024 × 1024), both remarks are set to the app-size key.
 */
package com.me.mdm.server.apps.appstatus.ios.statusprocessor;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;

public class InstallingAppStatusProcessor implements AppStatusProcessor {
    @Override
    public void processAppStatus(IndividualAppDetails individualAppInfo, Long resourceId, DataObject appDetailsDO) throws Exception {
        Row mdDeviceInfo = appDetailsDO.getRow("MdDeviceInfo");
        // A missing MdDeviceInfo row counts as not cellular.
        Boolean isCellular = mdDeviceInfo != null && !((mdDeviceInfo.get("CELLULAR_TECHNOLOGY")).equals(0));
        Row mdAppDetails = appDetailsDO.getRow("MdAppDetails"); 
        Boolean isAppSizeExceeds200MB = (Long)mdAppDetails.get("BUNDLE_SIZE") > 209715200L;  //No I18N
        
        if(isCellular && isAppSizeExceeds200MB) {
            individualAppInfo.setAppCatalogRemarks("dc.db.mdm.apps.status.Installing.AppSizeHigher");
            individualAppInfo.setCollnRemarks("dc.db.mdm.apps.status.Installing.AppSizeHigher");
        }
    }
}
