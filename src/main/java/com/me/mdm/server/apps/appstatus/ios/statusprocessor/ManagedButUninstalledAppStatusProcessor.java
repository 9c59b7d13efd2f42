/*
 * Marks a managed app as incompatible with the device when no app id was recorded as installed
 * earlier and the package's SUPPORTED_DEVICES bits exclude the device's mapped model type.
 */
package com.me.mdm.server.apps.appstatus.ios.statusprocessor;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.MDMAppMgmtHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;

public class ManagedButUninstalledAppStatusProcessor implements
		AppStatusProcessor {
	
	public void processAppStatus(IndividualAppDetails individualAppInfo,
			Long resourceId, DataObject appDetailsDO) throws Exception {
		Row appCatalogRow = appDetailsDO.getRow("MdAppCatalogToResource");
		Long previousInstalledAppId = appCatalogRow != null ? (Long) appCatalogRow.get("INSTALLED_APP_ID") : null; // No NLS
		if (previousInstalledAppId != null) {
			return;
		}
		
		Integer modelType = (Integer) appDetailsDO.getRow("MdModelInfo").get("MODEL_TYPE"); // No NLS
		Integer supportedDevice = (Integer) appDetailsDO.getRow("MdPackageToAppData").get("SUPPORTED_DEVICES"); 
		
		Integer iOSDeviceModelType = MDMUtil.getInstance().getIOSDeviceModelType(modelType);
		// For example, SUPPORTED_DEVICES 2 with mapped model type 1 passes the bit-2 test (2 & 2 =
		// 2) and shares no bits with the model (2 & 1 = 0), so for an allowed model both statuses
		// become 7; SUPPORTED_DEVICES 3 would leave the app unchanged.
		if ((MDMAppMgmtHandler.IOS_APP_DISTRIBUTION_ALLOWED_MODELS.contains(iOSDeviceModelType)) &&
				((supportedDevice & 2) > 0)
				&& ((supportedDevice & iOSDeviceModelType) == 0)) {
			individualAppInfo.setAppCatalogStatus(7);
			individualAppInfo.setCollnStatus(7);
			individualAppInfo.setCollnRemarks("mdm.agent.App_installation_failed_incompatible");
			individualAppInfo.setAppCatalogRemarks("mdm.agent.App_installation_failed_incompatible");
			
		}
	}
}
