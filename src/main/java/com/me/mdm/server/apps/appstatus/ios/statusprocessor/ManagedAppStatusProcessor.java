/*
 * Decides whether a managed app reported on a device needs new remarks or status, by comparing the
 * device's report with the published app in appDetailsDO. It first flags an identifier that is
 * missing from a non-empty allowed-bundle list. For package type 2 it then handles the
 * developer-mode, earlier-failure and upgrade-failed cases. For other package types it compares
 * external version ids or version strings. Only when the device is behind does it keep earlier
 * failure remarks, or mark the app as not upgradable or as upgrade failed.
 */
package com.me.mdm.server.apps.appstatus.ios.statusprocessor;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.apps.ios.StatusHandler.ManagedAppStatusModel;
import com.me.mdm.server.apps.IOSAppVersionChecker;
import com.me.mdm.server.apps.appstatus.ios.IndividualAppDetails;

public class ManagedAppStatusProcessor implements AppStatusProcessor {
    @Override
    public void processAppStatus(IndividualAppDetails individualAppInfo, Long resourceId, DataObject appDetailsDO) throws Exception {
    	// This runs before the empty-data check, so it applies even when there are no database
    	// details; later branches may overwrite these remarks.
    	if(!individualAppInfo.getAllowedBundleIds().isEmpty() && !individualAppInfo.getAllowedBundleIds().contains(individualAppInfo.getIdentifier())) {
			individualAppInfo.setAppCatalogRemarks("mdm.app.ios.add_app_in_kiosk_profile");
			individualAppInfo.setCollnRemarks("mdm.app.ios.add_app_in_kiosk_profile");
		}

        if(appDetailsDO == null || appDetailsDO.isEmpty()) {
            return;
        }  
               
        String previousRemarks = (String) appDetailsDO.getRow("MdAppCatalogToResource").get("REMARKS");
        Long publishedAppId = (Long) appDetailsDO.getRow("MdAppDetails").get("APP_ID");
        // With no published app id there is nothing to compare, so the reported status stays as it
        // is, apart from the bundle-list remark.
        if (publishedAppId == null) {
            return;
        }
        Integer packageType = (Integer) appDetailsDO.getRow("MdPackageToAppGroup").get("PACKAGE_TYPE");
        
        // Package type 2 is settled entirely in these three branches; when the device reports the
        // published app id, only the developer-mode check can add remarks.
        if(packageType.intValue() == 2 && individualAppInfo.getInstalledAppId().equals(publishedAppId)) {
        	boolean isDeveloperModeNeed = ManagedAppStatusModel.checkIsDeveloperModeNeeded(appDetailsDO, individualAppInfo.getAppGroupId(), (Long)individualAppInfo.getInstalledAppId(), resourceId);
            if(isDeveloperModeNeed) {
                individualAppInfo.setAppCatalogRemarks("dc.db.mdm.collection.Successfully_installed_and_developer_mode_required");
                individualAppInfo.setCollnRemarks("dc.db.mdm.collection.Successfully_installed_and_developer_mode_required");
            }
            return;
        }
        else if(packageType.intValue() == 2 && ManagedAppStatusModel.appInstallationFailedRemarks.contains(previousRemarks)){
            individualAppInfo.setAppCatalogStatus(null);
            individualAppInfo.setAppCatalogRemarks(previousRemarks);
            individualAppInfo.setCollnStatus(null);
            individualAppInfo.setCollnRemarks(previousRemarks);
            return;
        }
        else if (packageType.intValue() == 2) {
            individualAppInfo.setAppCatalogStatus(0);
            individualAppInfo.setCollnStatus(12);
            individualAppInfo.setAppCatalogRemarks("dc.db.mdm.apps.status.upgrade_failed_on_device");
            individualAppInfo.setCollnRemarks("dc.db.mdm.apps.status.upgrade_failed_on_device");
            return;
        }
            
        Long deviceInstalledExternalId;
        String deviceInstalledAppVersion;
        Long publishedExternalID;
        String publishedAppVersion;
        
        deviceInstalledExternalId = individualAppInfo.getExternalVersionId();
        deviceInstalledAppVersion = individualAppInfo.getAppShortVersion();
        
        publishedExternalID = (Long) appDetailsDO.getRow("MdAppDetails").get("EXTERNAL_APP_VERSION_ID");
        publishedAppVersion = (String) appDetailsDO.getRow("MdAppDetails").get("APP_VERSION");
            
        // For example, a device external id of 500 against a published 510 falls through to the
        // failure handling below, while 510 or more returns unchanged; when AppsUtil rejects the
        // id pair, the short version strings are compared instead.
        if(AppsUtil.isValidExternalAppVersionID(deviceInstalledExternalId, publishedExternalID)){
            if(deviceInstalledExternalId >= publishedExternalID){
                return;
            }
        }
        else{
            if (new IOSAppVersionChecker().isVersionNumberGreaterOrEqual(deviceInstalledAppVersion, publishedAppVersion)) { 
                return;
            }
        }
        if(ManagedAppStatusModel.appInstallationFailedRemarks.contains(previousRemarks)){
            individualAppInfo.setAppCatalogStatus(null);
            individualAppInfo.setAppCatalogRemarks(previousRemarks);
            individualAppInfo.setCollnStatus(null);
            individualAppInfo.setCollnRemarks(previousRemarks);
            return;
        }      
        // This is reached only when the device is behind the published version. With no earlier
        // installed app id, the remark carries the store URL after the @@@<l> marker; otherwise
        // the upgrade is marked failed with statuses 0 and 12.
        Long previousInstalledAppId = (Long) appDetailsDO.getRow("MdAppCatalogToResource").get("INSTALLED_APP_ID");
        if(previousInstalledAppId == null) {
            String storeUrl = (String)appDetailsDO.getRow("MdPackageToAppData").get("STORE_URL"); 
            individualAppInfo.setAppCatalogRemarks("dc.db.mdm.apps.status.NotUpgradable@@@<l>"+storeUrl);
            individualAppInfo.setCollnRemarks("dc.db.mdm.apps.status.NotUpgradable@@@<l>"+storeUrl);
            return;
        } else { 
            individualAppInfo.setAppCatalogStatus(0);
            individualAppInfo.setCollnStatus(12);
            individualAppInfo.setAppCatalogRemarks("dc.db.mdm.apps.status.upgrade_failed_on_device");
            individualAppInfo.setCollnRemarks("dc.db.mdm.apps.status.upgrade_failed_on_device");
            return;
        }
    }

}
