/*
 * Turns one parsed iOS app-status report for a single device into catalog and collection status
 * updates. It extends the base handler's app-details query with package, device, model and
 * provisioning-profile tables. For a reported app it resolves the app group and collection, and
 * for a Managed app it also looks for the matching stored app row, marking the app as new when
 * none matches. Status codes and remarks come from the IOSAppStatusConstants tables, and a
 * per-status processor runs after the base class's status handling. When the app is the customer's
 * default native agent, its Managed or ManagedButUninstalled state also drives app-catalog web
 * clip and work-mode changes.
 */
package com.me.mdm.server.apps.appstatus.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.apps.ios.IOSAppUtils;
import com.adventnet.sym.server.mdm.command.CommandUtil;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.mdm.util.MDMiOSEntrollmentUtil;
import com.me.mdm.server.apps.appstatus.AppStatusDetailsModel;
import com.me.mdm.server.apps.appstatus.BaseAppStatusHandler;
import com.me.mdm.server.apps.appstatus.ios.statusprocessor.AppStatusProcessor;
import com.me.mdm.server.apps.appstatus.ios.statusprocessor.BaseAppStatusProcessor;
import com.me.mdm.server.apps.appstatus.ios.statusprocessor.InstallingAppStatusProcessor;
import com.me.mdm.server.apps.appstatus.ios.statusprocessor.ManagedAppStatusProcessor;
import com.me.mdm.server.apps.appstatus.ios.statusprocessor.ManagedButUninstalledAppStatusProcessor;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.profiles.kiosk.IOSKioskProfileDataHandler;
import com.me.mdm.server.switchmodes.ConfigureWorkModeSettingsForDevice;
import com.me.mdm.server.switchmodes.SwitchWorkModeSettingsUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class IOSAppStatusHandler extends BaseAppStatusHandler {

    /**
     * Bundle identifiers from the device's kiosk-mode assignment. They are attached to the details
     * of each Managed app that fetchInstalledAppDetails resolves.
     */
    private ArrayList allowedBundleIds=null;

    public IOSAppStatusHandler(AppStatusDetailsModel appDetails) throws Exception{
        super(appDetails, 1);
        // Loaded once per handler for the inherited resourceId and reused for every Managed app
        // this handler resolves.
        allowedBundleIds = new IOSKioskProfileDataHandler().appsAssignedToKioskModeForDevice(resourceId);
    }

    @Override
    protected SelectQuery getAppDetailsQuery() {
        // Builds on the base query. The package-group and device-info joins hang off
        // MdAppCatalogToResource, and the model and provisioning joins each attach to a table
        // added before them.
        SelectQuery selectQuery = super.getAppDetailsQuery();
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdPackageToAppGroup",new String[] {"APP_GROUP_ID"},new String[] {"APP_GROUP_ID"},2));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdDeviceInfo",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},2));
        selectQuery.addJoin(new Join("MdDeviceInfo", "MdModelInfo",new String[] {"MODEL_ID"},new String[] {"MODEL_ID"},1));
        // Provisioning chain: app-to-profile relation, then profile details, then profile
        // extension, whose signed-type column is selected below.
        selectQuery.addJoin(new Join("MdAppDetails", "MdAppToProvProfileRel",new String[] {"APP_ID"},new String[] {"APP_ID"},1));
        selectQuery.addJoin(new Join("MdAppToProvProfileRel", "AppleProvProfilesDetails",new String[] {"PROV_ID"},new String[] {"PROV_ID"},1));
        selectQuery.addJoin(new Join("AppleProvProfilesDetails", "AppleProvProfilesExtn",new String[] {"PROV_ID"},new String[] {"PROV_ID"},1));
        return selectQuery;
    }

    @Override
    protected void selectAppDetailsDOColumn(SelectQuery selectQuery) {
        // Keeps the base columns and adds the version, package, device, model and provisioning
        // columns that the iOS matching and processors read from the result.
        super.selectAppDetailsDOColumn(selectQuery);
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "EXTERNAL_APP_VERSION_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppDetails", "BUNDLE_SIZE"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "SUPPORTED_DEVICES"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppData", "STORE_URL"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "HAS_UPDATE_AVAILABLE"));
        selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "OS_VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "MODEL_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdDeviceInfo", "CELLULAR_TECHNOLOGY"));
        selectQuery.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdModelInfo", "MODEL_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppToProvProfileRel", "APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppToProvProfileRel", "PROV_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AppleProvProfilesDetails", "PROV_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AppleProvProfilesExtn", "PROV_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AppleProvProfilesExtn", "PROV_PROV_SIGNED_TYPE"));
    }

    @Override
    protected List<String> getAppDetailsDOTableNames() {
        // Built without calling super, so these thirteen names are the whole list the base class
        // receives.
        List<String> tableNames = new ArrayList<>();
        tableNames.add("MdAppDetails");
        tableNames.add("MdAppGroupDetails");
        tableNames.add("MdAppCatalogToResource");
        tableNames.add("MdPackageToAppData");
        tableNames.add("MdPackageToAppGroup");
        tableNames.add("MdInstalledAppResourceRel");
        tableNames.add("MdDeviceInfo");
        tableNames.add("MdModelInfo");
        tableNames.add("MdAppToProvProfileRel");
        tableNames.add("AppleProvProfilesDetails");
        tableNames.add("AppleProvProfilesExtn");
        tableNames.add("MdAppToCollection");
        tableNames.add("CollnToResources");
        return tableNames;
    }

    @Override
    protected void setApplicableAppStatusAndRemarks(IndividualAppDetails individualAppInfo, DataObject individualAppDO)
        throws Exception {

        // The base status handling runs first, then the app goes to the processor chosen from its
        // status string.
        super.setApplicableAppStatusAndRemarks(individualAppInfo, individualAppDO);

        AppStatusProcessor appStatusProcessor = getAppStatusProcessor(individualAppInfo.getAppStatus());

        appStatusProcessor.processAppStatus(individualAppInfo, resourceId, individualAppDO);
    }

    @Override
    protected void fetchInstalledAppDetails(IndividualAppDetails individualAppInfo, DataObject individualAppDO) throws Exception {
        // Both rows are read without a null check, so the details DataObject must hold a group row
        // and a collection row for the app.
        Row appGroupDetailsRow = individualAppDO.getRow("MdAppGroupDetails");
        individualAppInfo.setAppGroupId((Long)appGroupDetailsRow.get("APP_GROUP_ID"));

        Row mdAppToCollectionRow = individualAppDO.getRow("MdAppToCollection");
        individualAppInfo.setCollectionId((Long) mdAppToCollectionRow.get("COLLECTION_ID"));
        // Case-insensitive here, unlike the exact match in getAppStatusProcessor.
        if (!(individualAppInfo.getAppStatus().equalsIgnoreCase(IOSAppStatusConstants.DDMAppStatus.MANAGED))) {
            individualAppInfo.setIsNewApp(false);
            return;
        }
        Integer packageType = (Integer) individualAppDO.getRow("MdPackageToAppGroup").get("PACKAGE_TYPE");
        // Package type 2 reports version and short version swapped
        if (packageType.intValue() == 2) {
            // Example: a reported version "105" and short version "1.0.5" become version "1.0.5"
            // and short version "105", so the APP_VERSION criterion below compares against "105".
            String appShortVersion = individualAppInfo.getAppShortVersion();
            individualAppInfo.setAppShortVersion(individualAppInfo.getAppVersion());
            individualAppInfo.setAppVersion(appShortVersion);
        }
        // The stored APP_VERSION is matched against the reported short version, taken after any
        // swap above.
        Criteria criteriaAppVersion = new Criteria(Column.getColumn("MdAppDetails", "APP_VERSION"), individualAppInfo.getAppShortVersion(), 0);
        Criteria criteriaAppIdentifier = new Criteria(Column.getColumn("MdAppDetails", "IDENTIFIER"), individualAppInfo.getIdentifier(), 0);
        Criteria criteriaCustomerId = new Criteria(Column.getColumn("MdAppDetails", "CUSTOMER_ID"), this.customerId, 0);

        // With a valid external version id, a row matches when it has the identifier and either
        // that id, or a null id together with the short version. Otherwise the identifier and
        // short version alone decide. Example: with id 812 reported, a stored row with
        // EXTERNAL_APP_VERSION_ID 812 matches whatever its version, while a row with a null id
        // matches only if its APP_VERSION equals the short version.
        if (AppsUtil.isValidExternalAppVersionID(individualAppInfo.getExternalVersionId())) {
            Criteria criteriaAppExternalVersionID = new Criteria(Column.getColumn("MdAppDetails", "EXTERNAL_APP_VERSION_ID"), individualAppInfo.getExternalVersionId(), 0);
            Criteria criteriaAppExternalVersionIDNull = new Criteria(Column.getColumn("MdAppDetails", "EXTERNAL_APP_VERSION_ID"), null, 0);
            criteriaAppIdentifier = criteriaAppIdentifier.and(criteriaAppExternalVersionID.or(criteriaAppVersion.and(criteriaAppExternalVersionIDNull)));
        } else {
            criteriaAppIdentifier = criteriaAppIdentifier.and(criteriaAppVersion);
        }

        // Searches the details already fetched first, and falls back to the base-class lookup only
        // when nothing there matches. Both searches are limited to this customer.
        Row appDetailsRow = individualAppDO.getRow("MdAppDetails", criteriaAppIdentifier.and(criteriaCustomerId));
        if (appDetailsRow == null) {
            appDetailsRow = getAppDetailsRow(criteriaAppIdentifier.and(criteriaCustomerId));
        }

        // A match records the stored APP_ID, which updateAppVersionDetails later needs; no match
        // flags the Managed app as new.
        if (appDetailsRow != null) {
            individualAppInfo.setInstalledAppId((Long) appDetailsRow.get("APP_ID"));
            individualAppInfo.setIsNewApp(false);
        } else {
            individualAppInfo.setIsNewApp(true);
        }
        individualAppInfo.setAllowedBundleIds(allowedBundleIds);
    }

    @Override
    protected void updateAppVersionDetails(IndividualAppDetails individualAppDetails, DataObject individualAppDO) throws DataAccessException {
        // Nothing to update when no existing app details row was matched
        if (individualAppDetails.getInstalledAppId() == null) {
            return;
        }
        // Reads getAppVersion. Once fetchInstalledAppDetails has swapped the two values for
        // package type 2, this holds the short version the device sent.
        String latestAppShortVersion = individualAppDetails.getAppVersion();
        // Looks in the handler-wide appDetailsDO, not in the per-app DataObject passed in, and
        // updateRow changes that shared object.
        Row row = appDetailsDO.getRow("MdAppDetails", new Criteria(Column.getColumn("MdAppDetails","APP_ID"), individualAppDetails.getInstalledAppId(), 0));
        String oldAppShortVersion = row!=null?(String)row.get("APP_NAME_SHORT_VERSION"):"";
        if(row!=null && MDMUtil.isStringEmpty(oldAppShortVersion) && !MDMUtil.isStringEmpty(latestAppShortVersion)){
            row.set("APP_NAME_SHORT_VERSION", latestAppShortVersion);
            appDetailsDO.updateRow(row);
        }
    }

    private AppStatusProcessor getAppStatusProcessor(String appStatus){
        AppStatusProcessor appStatusProcessor;
        // Exact, case-sensitive match, with a new processor created per call. Any status other
        // than the three listed, including Removed and Failed, gets the base processor.
        switch (appStatus) {
            case IOSAppStatusConstants.DDMAppStatus.MANAGED:
                appStatusProcessor = new ManagedAppStatusProcessor();
                break;
            case IOSAppStatusConstants.DDMAppStatus.MANAGED_BUT_UNINSTALLED:
                appStatusProcessor = new ManagedButUninstalledAppStatusProcessor();
                break;
            case IOSAppStatusConstants.DDMAppStatus.INSTALLING:
                appStatusProcessor = new InstallingAppStatusProcessor();
                break;
            default:
                appStatusProcessor = new BaseAppStatusProcessor();
                break;
        }
        return appStatusProcessor;
    }
    
    @Override
    protected Integer getAppCatalogStatus(String appStatus) {
        // Plain table lookup; a status name missing from the table yields null.
        return IOSAppStatusConstants.GET_APP_CATALOG_STATUS.get(appStatus);
    }
    
    @Override
    protected Integer getCollnStatus(String appStatus){
        return IOSAppStatusConstants.GET_APP_COLLN_STATUS.get(appStatus);
    }
    
    @Override
    protected String getAppCatalogRemarks(String appStatus) {
        return IOSAppStatusConstants.GET_APP_STATUS_REMARKS.get(appStatus);
    }

    @Override
    protected String getCollnRemarks(String appStatus) {
        // Collection remarks reuse the catalog remark table, so both remarks are always the same
        // key for a given status.
        return IOSAppStatusConstants.GET_APP_STATUS_REMARKS.get(appStatus);
    }

    /**
     * Execute code or send notification based on Database modification listener status of an App
     * @param individualAppDetails
     */
    @Override
    protected void nativeAgentStatusListener(IndividualAppDetails individualAppDetails) {
        // Only the customer's default native agent bundle triggers these side effects, and only in
        // its Managed or ManagedButUninstalled states.
        if(individualAppDetails.getIdentifier().equalsIgnoreCase(IOSAppUtils.getDefaultMeMDMAppBundleIdentifier(customerId))) {
            if(individualAppDetails.getAppStatus().equalsIgnoreCase(IOSAppStatusConstants.DDMAppStatus.MANAGED)) {
                nativeAgentManagedStatusListener(individualAppDetails);
            }
            else if(individualAppDetails.getAppStatus().equalsIgnoreCase(IOSAppStatusConstants.DDMAppStatus.MANAGED_BUT_UNINSTALLED)) {
                nativeAgentRemovedStatusListener();
            }
        }
    }

    /**
     *
     * @param individualAppDetails
     * Executes code for Management of Native Agent App
     */
    private void nativeAgentManagedStatusListener(IndividualAppDetails individualAppDetails) {
        // On a non-Mac device that still has the web clip app catalog, a removal command is queued
        // and an iOS notification is sent to that one device. Work-mode settings are then updated
        // with the agent's short version.
        try {
            if (MDMiOSEntrollmentUtil.isIOSWebClipAppCatalogInstalled(resourceId) && !MDMUtil.getInstance().isMacDevice(resourceId)) {
                DeviceCommandRepository.getInstance().addDefaultAppCatalogCommand(resourceId, "DefaultRemoveAppCatalogWebClips");
                List resourceList = new ArrayList() {
                };
                resourceList.add(resourceId);
                NotificationHandler.getInstance().SendNotification(resourceList, NotificationHandler.IOS_NOTIFICATION);
            }
            addOrRemoveSwitchWorkModeSettings(resourceId, customerId, individualAppDetails.getAppShortVersion(), true);
        } catch (Exception e) {
            // A failure in the command or notification step also skips the work-mode update, and
            // it is only logged, never rethrown.
            logger.log(Level.WARNING, "Exception while remove the IOS App Catalog from device.", e);
        }
    }

    /**
     *
     * Executes code for Removal/Uninstallation of Native Agent App
     */
    private void nativeAgentRemovedStatusListener() {
        // Mirror of the managed case: a non-Mac device without the web clip catalog gets it
        // installed, and work mode is updated as not installed, with no version. There is no catch
        // block here, unlike the managed listener.
        boolean isWebClipAppCatalogInstalled = MDMiOSEntrollmentUtil.isIOSWebClipAppCatalogInstalled(resourceId);
        if (!MDMUtil.getInstance().isMacDevice(resourceId) && !isWebClipAppCatalogInstalled) {
            CommandUtil.installAppCatalogWebclip(resourceId);
        }
        addOrRemoveSwitchWorkModeSettings(resourceId, customerId, null, false);
    }

    private void addOrRemoveSwitchWorkModeSettings(Long resourceId, Long customerId, String appVersion, Boolean isInstalled) {
        // Work-mode changes apply only when the EnableSwitchWorkMode feature flag is on and the
        // device supports switch work mode.
        Boolean isSwitchWorkModeEnabled = MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableSwitchWorkMode");
        if (isSwitchWorkModeEnabled) {
            if (SwitchWorkModeSettingsUtil.isDeviceSupportsSwitchWorkMode(resourceId)) {
                new ConfigureWorkModeSettingsForDevice().updateWorkModeForNativeAgentChanges(resourceId, customerId, appVersion, isInstalled);
            }
        }
    }
}
