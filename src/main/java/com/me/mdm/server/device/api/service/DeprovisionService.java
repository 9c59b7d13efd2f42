/*
 * Works out which wipe options a deprovision screen may offer for a set of devices, saves the wipe
 * options chosen for one device, and lists the devices that support a complete wipe.
 * validateWipeStatus narrows the request to managed or wipe-pending devices and counts personal
 * and corporate ones. For users holding a deprovision admin role, it then derives complete-wipe
 * eligibility from privacy and lost-mode device lists plus the iOS erase access right, and checks
 * return-to-service compatibility, copying every flag into one response model.
 * saveRemoteWipeOptions validates the request and device and then hands off to saveWipeOptions,
 * which applies lost-mode and privacy checks, builds platform-specific option data and persists it
 * through RemoteWipeHandler. getCompleteWipeSupportedDevicesList repeats the eligibility union
 * from validateWipeStatus for any id list, and the methods share no state beyond the logger.
 */
package com.me.mdm.server.device.api.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.ios.ReturnToServiceHandler;
import com.adventnet.sym.server.mdm.security.RemoteWipeHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.apple.mac.MacUtil;
import com.me.mdm.server.device.DeviceFacade;
import com.me.mdm.server.device.DeviceUnlockPinHandler;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsRequestModel;
import com.me.mdm.server.device.api.model.DeprovisionWipeOptionsResponseModel;
import com.me.mdm.server.enrollment.EnrollmentSettingsHandler;
import com.me.mdm.server.enrollment.ios.AppleAccessRightsHandler;
import com.me.mdm.server.ios.apns.APNsCertificateHandler;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;
import com.me.mdm.server.privacy.PrivacySettingsHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no instance fields, so each method's outcome depends only on its arguments and on the
 * handlers it queries.
 */
public class DeprovisionService {

    /**
     * Logs go to the shared enrollment logger, and every message here carries the [Deprovision]
     * prefix so this flow can be picked out of it.
     */
    private static final Logger logger = Logger.getLogger("MDMEnrollment");// No I18N

    /**
     * Never throws: any exception is logged and swallowed, and the model is returned as filled so
     * far. The personal and corporate counts are set early, but the flags are set only in the
     * final block, so a mid-way failure returns counts with default flags.
     */
    public DeprovisionWipeOptionsResponseModel validateWipeStatus(DeprovisionWipeOptionsRequestModel deprovisionWipeOptionsRequestModel) {
        DeprovisionWipeOptionsResponseModel deprovisionWipeOptionsResponseModel = new DeprovisionWipeOptionsResponseModel();
        try {
            logger.log(Level.INFO, "[Deprovision] Start of DeprovisionService - validateWipeStatus...");//No I18N

            APIUtil apiUtil = new APIUtil();
            EnrollmentSettingsHandler enrollmentHandller = EnrollmentSettingsHandler.getInstance();
            // Stays 0 unless the role branch runs, and is only used to decide the all-devices
            // flag.
            int completeWipeSupportedDevicesCount = 0;

            List<Long> deviceIds = deprovisionWipeOptionsRequestModel.getDeviceIds();
            List<Long> managedOrWipePendingDeviceIds;
            List<Long> unManagedDeviceIds = null;

            // Nearly every later check works on this filtered list, while the raw deviceIds are
            // still used for the unmanaged list and the return-to-service check.
            managedOrWipePendingDeviceIds = EnrollmentSettingsHandler.getListOfManagedOrWipePendingDevices(deviceIds);
            // Keys are owned-by codes and values are device counts per code.
            Map<Integer, Integer> personalAndCorporateDevicesMap = enrollmentHandller.getCountOfPersonalAndCorporateDevices(managedOrWipePendingDeviceIds);

            Boolean isIosDevicePlatformExist = Boolean.FALSE;
            Boolean isApnsExpired = Boolean.FALSE;
            Boolean isWindowsDevicePlatformExist = Boolean.FALSE;
            Boolean isWindowsAzureDeviceExist = Boolean.FALSE;
            Boolean isAndroidDeviceExist = Boolean.FALSE;
            Boolean isGoogleAgentDeviceExist = Boolean.FALSE;
            Boolean isAndroidDeviceWithCompleteWipePresent = Boolean.FALSE;
            Boolean isIosAccessRightEnabled = Boolean.FALSE;
            Boolean isCompleteWipeEnabled = Boolean.FALSE;
            Boolean isCorporateWipeRestricted = Boolean.FALSE;
            Boolean isCompleteWipeEnabledForAllDevices = Boolean.FALSE;
            Boolean isWipeLockPinSupported = Boolean.FALSE;
            Boolean isEsimSupported = Boolean.FALSE;
            // Return to service starts enabled and is switched off only by the compatibility
            // checks below; isRestrictReturnToService is a separate flag for cases where the
            // option is not applicable.
            Boolean isReturnToService = Boolean.TRUE;
            Boolean isRestrictReturnToService = Boolean.FALSE;
            String completeWipeEnabledRemarks = null;
            String completeWipeDisabledRemarks = null;
            String completeWipeDisabledRemarksCode = null;

            Map<String, Boolean> showWipeOptions;
            // The iOS presence, APNs expiry and unmanaged list are computed before the role gate,
            // so users without the role still get them in the response.
            isIosDevicePlatformExist = MDMUtil.getInstance().isIosPlatformPresentInResList(managedOrWipePendingDeviceIds);
            isApnsExpired = APNsCertificateHandler.isApnsExpired();
            unManagedDeviceIds = enrollmentHandller.getListOfUnManagedDevices(deviceIds);
            // Owned-by key: 2 = personal, 1 = corporate
            for (Map.Entry<Integer, Integer> ownedByMap : personalAndCorporateDevicesMap.entrySet()){
                // Keys other than 1 and 2 are ignored, and a key absent from the map leaves that
                // count unset in the model.
                if(2 == ownedByMap.getKey()){
                    Long noOfDevices= (long) ownedByMap.getValue();
                    deprovisionWipeOptionsResponseModel.setPersonalDevicesCount(noOfDevices);
                }
                else if (1 == ownedByMap.getKey()){
                    Long noOfDevices= (long) ownedByMap.getValue();
                    deprovisionWipeOptionsResponseModel.setCorporateDevicesCount(noOfDevices);
                }
            }

            // Holding either role unlocks the full evaluation; otherwise the else branch only
            // records an authorization remark and restricts return to service.
            if(apiUtil.checkRolesForCurrentUser(new String[]{"MDM_Deprovision_Admin","ModernMgmt_Deprovision_Admin"})) {
                isWindowsDevicePlatformExist = MDMUtil.getInstance().isWindowsPlatformPresentInResList(managedOrWipePendingDeviceIds);
                isWindowsAzureDeviceExist = enrollmentHandller.checkIfWindowsAzureDeviceExist(managedOrWipePendingDeviceIds);
                isAndroidDeviceExist = enrollmentHandller.checkIfAndroidDeviceExist(managedOrWipePendingDeviceIds);
                isGoogleAgentDeviceExist = enrollmentHandller.checkIfGoogleAgentDeviceExists(managedOrWipePendingDeviceIds);

                PrivacySettingsHandler privacySettingsHandler = new PrivacySettingsHandler();
                // Each named list is dereferenced below without a null check, so a missing key
                // raises an exception that the outer catch swallows.
                HashMap<String, List<Long>> wipePrivacyAndLostModeEnabledDevicesMap = privacySettingsHandler.findWipePrivacyAndLostModeEnabledDevices(managedOrWipePendingDeviceIds);
                List<Long> personalDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_ios_list");
                List<Long> personalDeviceWipeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_windows_list");
                List<Long> personalDeviceWipeEnabledAndroidDeviceOwnerResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_android_device_owner_list");
                List<Long> personalDeviceWipeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_chrome_list");
                List<Long> corporateDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_ios_list");
                List<Long> corporateDeviceWipeEnabledNonIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_non_ios_list");
                List<Long> lostModeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_ios_list");
                List<Long> lostModeEnabledAndroidResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_android_list");
                List<Long> lostModeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_windows_list");
                List<Long> lostModeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_chrome_list");

                HashMap<Long, Integer> resourceIosAccessRightsMap = null;

                // The restriction is reported only when the feature flag is on and the user lacks
                // both settings roles; it does not change isCompleteWipeEnabled.
                if (MDMFeatureParamsHandler.getInstance().isFeatureEnabled("RESTRICT_CORPORATE_WIPE") && ! apiUtil.checkRolesForCurrentUser(new String[]{"MDM_Settings_Write", "MDM_Settings_Admin"})) {
                    isCorporateWipeRestricted = Boolean.TRUE;
                }

                // The first non-empty list wins and only picks the remarks text, since every
                // branch sets the same flag. iOS lists are left out here because iOS also needs
                // the erase access right, which is checked next.
                if (!corporateDeviceWipeEnabledNonIosResIdList.isEmpty()) {
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Corporate Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if (!personalDeviceWipeEnabledWindowsResIdList.isEmpty()){
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Personal Windows Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if (!personalDeviceWipeEnabledAndroidDeviceOwnerResIdList.isEmpty()) {
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Personal Device Owner Android Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if (!personalDeviceWipeEnabledChromeResIdList.isEmpty()) {
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Personal Chrome Device with Wipe Enabled present, Hence Complete Wipe has been enabled";
                } else if (!lostModeEnabledAndroidResIdList.isEmpty()) {
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Lost Mode enabled Android Device present, Hence Complete Wipe has been enabled";
                } else if (!lostModeEnabledWindowsResIdList.isEmpty()) {
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Lost Mode enabled Windows Device present, Hence Complete Wipe has been enabled";
                } else if (!lostModeEnabledChromeResIdList.isEmpty()) {
                    isCompleteWipeEnabled = Boolean.TRUE;
                    completeWipeEnabledRemarks = "Lost Mode enabled Chrome Device present, Hence Complete Wipe has been enabled";
                }

                // The set removes duplicates, so a device that is both wipe-enabled and in lost
                // mode is looked up once.
                Set<Long> iosWipeEnabledAndLostModeEnabledSet = new HashSet<>();
                iosWipeEnabledAndLostModeEnabledSet.addAll(corporateDeviceWipeEnabledIosResIdList);
                iosWipeEnabledAndLostModeEnabledSet.addAll(personalDeviceWipeEnabledIosResIdList);
                iosWipeEnabledAndLostModeEnabledSet.addAll(lostModeEnabledIosResIdList);
                List<Long> iosWipeEnabledAndLostModeEnabledList = new ArrayList<>(iosWipeEnabledAndLostModeEnabledSet);
                List<Long> iosAccessRightEnabledList = new ArrayList<>();

                if (!iosWipeEnabledAndLostModeEnabledList.isEmpty()) {
                    AppleAccessRightsHandler iosAccessRightsHandler = new AppleAccessRightsHandler();
                    // Only resources returned in this map can qualify, so an iOS device with no
                    // stored access rights is never counted as erase-capable.
                    resourceIosAccessRightsMap = iosAccessRightsHandler.getResourceIosAccessRightsMapForResourceIds(iosWipeEnabledAndLostModeEnabledList);

                    for (Map.Entry<Long, Integer> resourceIosAccessRightMap : resourceIosAccessRightsMap.entrySet()) {
                        Long resourceId = resourceIosAccessRightMap.getKey();
                        Integer accessRight = resourceIosAccessRightMap.getValue();
                        // Only the DEVICE_ERASE right matters; other rights in the value are
                        // ignored.
                        if (AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRight)) {
                            iosAccessRightEnabledList.add(resourceId);
                        }
                    }

                    if (!iosAccessRightEnabledList.isEmpty()) {
                        isIosAccessRightEnabled = Boolean.TRUE;
                        // iOS enables complete wipe only when no earlier rule did, so the earlier,
                        // more specific remarks are kept.
                        if (isCompleteWipeEnabled.equals(Boolean.FALSE)) {
                            isCompleteWipeEnabled = Boolean.TRUE;
                            completeWipeEnabledRemarks = "IOS Device with Wipe or Lost Mode Enabled & Access Right present, Hence Complete Wipe has been enabled";
                        }
                    }
                }

                if(isCompleteWipeEnabled){
                    logger.log(Level.INFO, "[Deprovision] Complete Wipe Enabled Final Remarks: {0}", new Object[]{completeWipeEnabledRemarks});//No I18N
                }

                // Disabled-reason remarks are built only for a single-device request that ended up
                // not eligible. The platform flags were computed over the whole list, so here they
                // describe that one device. Android is tested first, then iOS, then Windows, and
                // any other platform leaves the remarks null.
                if(managedOrWipePendingDeviceIds.size() == 1 && isCompleteWipeEnabled.equals(Boolean.FALSE)) {
                    Long resId = managedOrWipePendingDeviceIds.get(0);
                    // Chrome lists are not part of either check below, so they only influence the
                    // outcome through the eligibility rules above.
                    boolean isWipePrivacyEnabled = personalDeviceWipeEnabledIosResIdList.contains(resId) || personalDeviceWipeEnabledWindowsResIdList.contains(resId) || personalDeviceWipeEnabledAndroidDeviceOwnerResIdList.contains(resId) || corporateDeviceWipeEnabledNonIosResIdList.contains(resId) || corporateDeviceWipeEnabledIosResIdList.contains(resId);
                    boolean isLostModeEnabled = lostModeEnabledIosResIdList.contains(resId) || lostModeEnabledAndroidResIdList.contains(resId) || lostModeEnabledWindowsResIdList.contains(resId);

                    if (isAndroidDeviceExist) {
                        // A profile-owner Android device gets WIP0008 whatever its privacy or
                        // lost-mode state, because this test runs before the privacy test.
                        if (ManagedDeviceHandler.getInstance().isProfileOwner(resId)) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.dm.completewipe.profile_owner_not_applicable");
                            completeWipeDisabledRemarksCode = "WIP0008";
                        } else if (!isWipePrivacyEnabled && !isLostModeEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.privacy_error", new Object[]{"/webclient#/uems/mdm/admin/privacy/deviceprivacy/dpdetails"});
                            completeWipeDisabledRemarksCode = "WIP0006";
                        }
                    } else if (isIosDevicePlatformExist) {
                        AppleAccessRightsHandler appleAccessRightsHandler = AppleAccessRightsHandler.getInstance();
                        Integer accessRights = appleAccessRightsHandler.getAccessRightsForResourceId(resId);
                        boolean checkIfIosAccessRightEnabled = AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRights);

                        // A missing erase right is reported (WIP0007) ahead of the privacy reason,
                        // so an iOS device lacking both gets only the access-right message.
                        if (!checkIfIosAccessRightEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.access_right_error", new Object[]{"https://docs.example/mobile-device-management/help/configuring_mobile_device_manager/mdm_device_privacy_settings.html"});
                            completeWipeDisabledRemarksCode = "WIP0007";
                        } else if (!isWipePrivacyEnabled && !isLostModeEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.privacy_error", new Object[]{"/webclient#/uems/mdm/admin/privacy/deviceprivacy/dpdetails"});
                            completeWipeDisabledRemarksCode = "WIP0006";
                        }
                    } else if (isWindowsDevicePlatformExist) {
                        if (!isWipePrivacyEnabled && !isLostModeEnabled) {
                            completeWipeDisabledRemarks = I18N.getMsg("mdm.privacy.completewipe.privacy_error", new Object[]{"/webclient#/uems/mdm/admin/privacy/deviceprivacy/dpdetails"});
                            completeWipeDisabledRemarksCode = "WIP0006";
                        }
                    }

                    logger.log(Level.INFO, "[Deprovision] Complete Wipe Disabled Remarks: {0}", new Object[]{completeWipeDisabledRemarks});
                }

                // Union of every complete-wipe-capable device; iOS devices enter only through
                // iosAccessRightEnabledList, so wipe-enabled iOS devices without the erase right
                // are excluded. Example: managed [10, 11, 12], corporate non-iOS [10],
                // erase-capable iOS [11], lost-mode Android [10] gives {10, 11}, size 2, which is
                // not 3, so the all-devices flag stays false.
                Set<Long> completeWipeSupportedDevicesSet = new HashSet<>();
                completeWipeSupportedDevicesSet.addAll(corporateDeviceWipeEnabledNonIosResIdList);
                completeWipeSupportedDevicesSet.addAll(iosAccessRightEnabledList);
                completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledWindowsResIdList);
                completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledAndroidDeviceOwnerResIdList);
                completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledChromeResIdList);
                completeWipeSupportedDevicesSet.addAll(lostModeEnabledAndroidResIdList);
                completeWipeSupportedDevicesSet.addAll(lostModeEnabledWindowsResIdList);
                completeWipeSupportedDevicesSet.addAll(lostModeEnabledChromeResIdList);

                completeWipeSupportedDevicesCount = completeWipeSupportedDevicesSet.size();
                List<Long> androidCompleteWipeSupportedResIdList = new ArrayList<>();
                // The emptiness guard matters because with no managed devices both sizes are 0 and
                // would otherwise mark all devices as supported.
                if(completeWipeSupportedDevicesCount == managedOrWipePendingDeviceIds.size() && ! managedOrWipePendingDeviceIds.isEmpty()) {
                    isCompleteWipeEnabledForAllDevices = Boolean.TRUE;
                }

                // The corporate non-iOS list can hold non-Android devices, so the combined list is
                // re-checked below and only real Android presence turns on the SD-card option;
                // duplicates here do not affect an existence check.
                androidCompleteWipeSupportedResIdList.addAll(corporateDeviceWipeEnabledNonIosResIdList);
                androidCompleteWipeSupportedResIdList.addAll(personalDeviceWipeEnabledAndroidDeviceOwnerResIdList);
                androidCompleteWipeSupportedResIdList.addAll(lostModeEnabledAndroidResIdList);

                if(!androidCompleteWipeSupportedResIdList.isEmpty()) {
                    isAndroidDeviceWithCompleteWipePresent = enrollmentHandller.checkIfAndroidDeviceExist(androidCompleteWipeSupportedResIdList);
                }

                // PIN and eSIM options are evaluated only over iOS devices that hold the erase
                // right, so both stay false when no such device exists.
                if (isIosAccessRightEnabled) {
                    MDMUtil mdmUtil = MDMUtil.getInstance();
                    isWipeLockPinSupported = mdmUtil.isPinRequiredForDeviceWipe(iosAccessRightEnabledList);
                    isEsimSupported = InventoryUtil.getInstance().isEsimAvailableInDevices(iosAccessRightEnabledList);
                }

                ReturnToServiceHandler returnToServiceHandler = new ReturnToServiceHandler();
                // Uses the raw request ids, not the managed list; the map goes from an
                // incompatibility error code to the devices failing it.
                HashMap<Integer, List<Long>> returnToServiceNotcompatibleDeviceMap = returnToServiceHandler.getReturnToServiceNotCompatibleDevices(deviceIds);
                // For one iOS device, the first error entry with a non-empty list disables return
                // to service and supplies that error's message; HashMap iteration order decides
                // which entry comes first. A single non-iOS device only gets the restrict flag,
                // and isReturnToService stays true.
                if (deviceIds.size() == 1) {
                    if (isIosDevicePlatformExist) {
                        for (Map.Entry<Integer, List<Long>> entry : returnToServiceNotcompatibleDeviceMap.entrySet()) {
                            if (entry.getValue().size() > 0) {
                                isReturnToService = Boolean.FALSE;
                                deprovisionWipeOptionsResponseModel.setReturnToServiceDisabledRemarks(I18N.getMsg(ReturnToServiceHandler.Errors.disabledRemarks.get(entry.getKey()), new Object[]{ProductUrlLoader.getInstance().getValue("mdmUrl") + "/help/enrollment/ios-return-to-service.html"}));
                                break;
                            }
                        }
                    } else {
                        isRestrictReturnToService = true;
                    }
                } else if (deviceIds.size() > 0) {
                    int incompatibleDevicesCount = 0;
                    if (returnToServiceNotcompatibleDeviceMap.get(ReturnToServiceHandler.Errors.PLATFORM_NOT_COMPATIBLE) != null) {
                        isReturnToService = Boolean.FALSE;
                        deprovisionWipeOptionsResponseModel.setReturnToServiceDisabledRemarks(I18N.getMsg("mdm.managed.return_to_service.bulk.disabled", new Object[]{ProductUrlLoader.getInstance().getValue("mdmUrl") + "/help/enrollment/ios-return-to-service.html"}));
                    } else {
                        for (Map.Entry<Integer, List<Long>> entry : returnToServiceNotcompatibleDeviceMap.entrySet()) {
                            // Sizes are summed across error codes, so the comparison counts list
                            // entries rather than distinct devices.
                            incompatibleDevicesCount += entry.getValue().size();
                        }
                        if (incompatibleDevicesCount == deviceIds.size()) {
                            isReturnToService = Boolean.FALSE;
                            // When every device is incompatible, the OS-incompatible message is
                            // used whichever error codes actually occurred.
                            deprovisionWipeOptionsResponseModel.setReturnToServiceDisabledRemarks(I18N.getMsg(ReturnToServiceHandler.Errors.disabledRemarks.get(ReturnToServiceHandler.Errors.OS_NOT_COMPATIBLE), new Object[]{ProductUrlLoader.getInstance().getValue("mdmUrl") + "/help/enrollment/ios-return-to-service.html"}));
                        }
                    }
                }
            } else {
                // Without the role, every option flag keeps its false default and only this
                // authorization remark and the return-to-service restriction are reported.
                completeWipeDisabledRemarks = I18N.getMsg("mdm.role.completewipe_authorization_error");
                completeWipeDisabledRemarksCode = "WIP0009";
                logger.log(Level.INFO, "[Deprovision] Complete Wipe Disabled Remarks: {0}", new Object[]{completeWipeDisabledRemarks});//No I18N
                isRestrictReturnToService = true;
            }

            // Each option's visibility is the matching flag, which stays false unless the role
            // branch set it.
            showWipeOptions = new HashMap<>();
            showWipeOptions.put("wipe_but_retain_mdm", isWindowsAzureDeviceExist);//No I18N
            showWipeOptions.put("wipe_sd_card", isAndroidDeviceWithCompleteWipePresent);//No I18N
            showWipeOptions.put("wipe_lock_pin", isWipeLockPinSupported);//No I18N
            showWipeOptions.put("wipe_but_retain_esim", isEsimSupported);//No I18N
            showWipeOptions.put("preserve_frp", isGoogleAgentDeviceExist);//No I18N

            deprovisionWipeOptionsResponseModel.setUnManagedDeviceIds(unManagedDeviceIds);
            deprovisionWipeOptionsResponseModel.setShowWipeOptions(showWipeOptions);
            deprovisionWipeOptionsResponseModel.setIsIosDeviceExist(isIosDevicePlatformExist);
            deprovisionWipeOptionsResponseModel.setIsApnsExpired(isApnsExpired);
            deprovisionWipeOptionsResponseModel.setIsCompleteWipeEnabledForAllDevices(isCompleteWipeEnabledForAllDevices);
            deprovisionWipeOptionsResponseModel.setIsCompleteWipeEnabled(isCompleteWipeEnabled);
            deprovisionWipeOptionsResponseModel.setCorporateWipeRestricted(isCorporateWipeRestricted);
            deprovisionWipeOptionsResponseModel.setCompleteWipeEnabledRemarks(completeWipeEnabledRemarks);
            deprovisionWipeOptionsResponseModel.setCompleteWipeDisabledRemarksText(completeWipeDisabledRemarks);
            deprovisionWipeOptionsResponseModel.setCompleteWipeDisabledRemarksCode(completeWipeDisabledRemarksCode);
            deprovisionWipeOptionsResponseModel.setIsReturnToServiceEnabled(isReturnToService);
            deprovisionWipeOptionsResponseModel.setRestrictReturnToService(isRestrictReturnToService);

            logger.log(Level.INFO, "[Deprovision] End of DeprovisionService - validateWipeStatus...");//No I18N
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[Deprovision] Exception in DeprovisionService - validateWipeStatus : ", e);//No I18N
        }
        return deprovisionWipeOptionsResponseModel;
    }

    /**
     * Requires a msg_body key (COM0005 otherwise) and confirms the device exists for the caller's
     * customer before DeviceDetails is built. Any non-API exception is mapped to COM0004, so
     * callers only ever see APIHTTPException.
     */
    public void saveRemoteWipeOptions(JSONObject requestJSON) {
        try {
            logger.log(Level.INFO, "[Deprovision] Start of DeprovisionService - saveRemoteWipeOptions...");//No I18N
            if (!requestJSON.has("msg_body")) {
                throw new APIHTTPException("COM0005");
            } else {
                Long deviceId = APIUtil.getResourceID(requestJSON, "device_id");
                Long customerId = APIUtil.getCustomerID(requestJSON);

                new DeviceFacade().validateIfDeviceExists(deviceId, customerId);
                DeviceDetails deviceDetails = new DeviceDetails(deviceId);
                saveWipeOptions(deviceId, deviceDetails, requestJSON);
            }

            logger.log(Level.INFO, "[Deprovision] End of DeprovisionService - saveRemoteWipeOptions...");//No I18N
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[Deprovision] Exception in saveRemoteWipeOptions: ", e);
            if (e instanceof APIHTTPException) {
                throw (APIHTTPException) e;
            } else {
                throw new APIHTTPException("COM0004");
            }
        }
    }

    /**
     * Public, so it can be reached without the msg_body presence check; a missing body is read as
     * an empty object, which fails the required-field checks but lets optional options fall back
     * to their defaults. Exceptions are logged and surfaced as APIHTTPException, with non-API ones
     * mapped to COM0004.
     */
    public void saveWipeOptions(Long deviceId, DeviceDetails deviceDetails, JSONObject requestJSON) {
        try {
            logger.log(Level.INFO, "[Deprovision] Start of DeprovisionService - saveWipeOptions...");//No I18N

            LostModeDataHandler lostModeHandler = new LostModeDataHandler();
            int lostModeStatus = lostModeHandler.getLostModeStatus(deviceId);

            // Privacy wipe restriction is checked only when the lost mode status is neither 2 nor 1
            if(lostModeStatus != LostModeDataHandler.LOST_MODE_ENABLE_PENDING && lostModeStatus != LostModeDataHandler.LOST_MODE_ENABLED) {
                PrivacySettingsHandler privacySettingsHandler = new PrivacySettingsHandler();
                JSONObject json = privacySettingsHandler.getPrivacySettingsJSON(deviceId);
                // A disable_wipe value of 2 blocks the wipe with CMD0001. The cast needs the
                // stored value to be an Integer; anything else ends up as COM0004 through the
                // catch.
                if ((int) json.get("disable_wipe") == 2) {
                    logger.log(Level.INFO, "[Deprovision] Complete wipe is not applicable for res {0}", new Object[]{deviceId});
                    throw new APIHTTPException("CMD0001");
                }
            }

            JSONObject wipeOptionData = null;
            JSONObject msgBody = requestJSON.optJSONObject("msg_body", new JSONObject());
            // Android must send wipe_sd_card (COM0009 otherwise), and getBoolean rejects a
            // non-boolean value, which also ends up as COM0004.
            if (deviceDetails.platform == MDMUtil.PLATFORM_ANDROID) {
                wipeOptionData = new JSONObject();
                if (!msgBody.has("wipe_sd_card")) {
                    throw new APIHTTPException("COM0009");
                }
                boolean allowWipeSDCard = msgBody.getBoolean("wipe_sd_card");
                wipeOptionData.put("RESOURCE_ID", deviceId);
                wipeOptionData.put("WIPE_SD_CARD", allowWipeSDCard);
            } else if (deviceDetails.platform == MDMUtil.PLATFORM_IOS) {
                AppleAccessRightsHandler appleAccessRightsHandler = AppleAccessRightsHandler.getInstance();
                Integer accessRights = appleAccessRightsHandler.getAccessRightsForResourceId(deviceId);
                // Unknown (null) access rights do not block the save; only a device whose stored
                // rights lack the erase right is refused with CMD0004.
                if(accessRights != null && !AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRights)){
                    logger.log(Level.INFO, "[Deprovision] IOS wipe access right is not applicable for res {0}", new Object[]{deviceId});
                    throw new APIHTTPException("CMD0004");
                }

                wipeOptionData = new JSONObject();
                wipeOptionData.put("RESOURCE_ID", deviceId);
                Boolean isPinRequiredForWipe = MDMUtil.getInstance().isPinRequiredForDeviceWipe(deviceId);
                // When a wipe PIN is required and one is already configured for the device, the
                // method returns early, saves nothing and only logs a warning. This return also
                // skips the PRESERVE_FRP step.
                if (isPinRequiredForWipe) {
                    if (DeviceUnlockPinHandler.isCompleteWipePinConfiguredForResource(deviceId, deviceDetails.customerId)) {
                        logger.log(Level.WARNING,I18N.getMsg("mdm.inv.complete_wipe.multipletimes"));
                        return;
                    }
                    if (!msgBody.has("wipe_lock_pin")) {
                        throw new APIHTTPException("COM0009");
                    }
                    String wipeLockPin = msgBody.getString("wipe_lock_pin");
                    // The PIN must be present (COM0009) and pass MacUtil's format check (COM0015)
                    // before it is stored.
                    if (!MacUtil.isValidWipeLockPin(wipeLockPin)) {
                        logger.log(Level.SEVERE, "[Deprovision] Invalid Wipe Lock Pin");//No I18N
                        throw new APIHTTPException("COM0015");
                    }

                    wipeOptionData.put("WIPE_LOCK_PIN", wipeLockPin);
                } else {
                    // Without a PIN requirement, the eSIM choice is stored only when inventory
                    // reports an eSIM, defaulting to false; otherwise the data holds just
                    // RESOURCE_ID.
                    List<Long> deviceIDList= Arrays.asList(deviceId);
                    if (InventoryUtil.getInstance().isEsimAvailableInDevices(deviceIDList)) {
                        boolean retainESIM = msgBody.optBoolean("wipe_but_retain_esim", false);
                        wipeOptionData.put("WIPE_BUT_RETAIN_ESIM", retainESIM);
                    }
                }
            } else if (deviceDetails.platform == MDMUtil.PLATFORM_WINDOWS) {
                // The retain-MDM choice is optional and defaults to false.
                boolean retainMDM = msgBody.optBoolean("wipe_but_retain_mdm", false);
                wipeOptionData = new JSONObject();
                wipeOptionData.put("RESOURCE_ID", deviceId);
                wipeOptionData.put("WIPE_BUT_RETAIN_MDM", retainMDM);
            }
            // Agent type 9 adds the FRP preservation choice, defaulting to false, to the data
            // built by the platform branch above.
            if(deviceDetails.agentType == 9){
                boolean preserveFrp = msgBody.optBoolean("preserve_frp", false);
                wipeOptionData.put("PRESERVE_FRP", preserveFrp);
            }
            // Stays null only when no platform branch matched; in that case nothing is persisted.
            if (wipeOptionData != null) {
                // A false result from the handler is reported as COM0005.
                boolean success = new RemoteWipeHandler().addOrUpdateDeviceWipeOptions(wipeOptionData);
                if (!success) {
                    throw new APIHTTPException("COM0005");
                }
            }
            logger.log(Level.INFO, "[Deprovision] End of DeprovisionService - saveWipeOptions...");//No I18N
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[Deprovision] Exception in saveWipeOptions: ", e);//No I18N
            if (e instanceof APIHTTPException) {
                throw (APIHTTPException) e;
            } else {
                throw new APIHTTPException("COM0004");
            }
        }
    }

    /**
     * Applies the same eligibility union as validateWipeStatus to the given ids as they are, with
     * no managed filter and no role check, and returns them in HashSet order. On success the list
     * is never null; failures become APIHTTPException with COM0004 for non-API errors.
     */
    public List<Long> getCompleteWipeSupportedDevicesList(List<Long> deviceIds){
        List<Long> completeWipeSupportedDevicesList = null;
        try {
            logger.log(Level.INFO, "[Deprovision] Start of DeprovisionService - getCompleteWipeSupportedDevicesList...");//No I18N

            PrivacySettingsHandler privacySettingsHandler = new PrivacySettingsHandler();
            HashMap<String, List<Long>> wipePrivacyAndLostModeEnabledDevicesMap = privacySettingsHandler.findWipePrivacyAndLostModeEnabledDevices(deviceIds);
            List<Long> personalDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_ios_list");
            List<Long> personalDeviceWipeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_windows_list");
            List<Long> personalDeviceWipeEnabledAndroidDeviceOwnerResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_android_device_owner_list");
            List<Long> personalDeviceWipeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("personal_device_wipe_enabled_chrome_list");
            List<Long> corporateDeviceWipeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_ios_list");
            List<Long> corporateDeviceWipeEnabledNonIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("corporate_device_wipe_enabled_non_ios_list");
            List<Long> lostModeEnabledIosResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_ios_list");
            List<Long> lostModeEnabledAndroidResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_android_list");
            List<Long> lostModeEnabledWindowsResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_windows_list");
            List<Long> lostModeEnabledChromeResIdList = wipePrivacyAndLostModeEnabledDevicesMap.get("lost_mode_enabled_chrome_list");

            Set<Long> iosWipeEnabledAndLostModeEnabledSet = new HashSet<>();
            iosWipeEnabledAndLostModeEnabledSet.addAll(corporateDeviceWipeEnabledIosResIdList);
            iosWipeEnabledAndLostModeEnabledSet.addAll(personalDeviceWipeEnabledIosResIdList);
            iosWipeEnabledAndLostModeEnabledSet.addAll(lostModeEnabledIosResIdList);
            List<Long> iosWipeEnabledAndLostModeEnabledList = new ArrayList<>(iosWipeEnabledAndLostModeEnabledSet);
            List<Long> iosAccessRightEnabledList = new ArrayList<>();
            // Starts empty so the later loop is safe; it is replaced only when some iOS device is
            // wipe-enabled or in lost mode.
            HashMap<Long, Integer> resourceIosAccessRightsMap = new HashMap<>();

            if (!iosWipeEnabledAndLostModeEnabledList.isEmpty()) {
                AppleAccessRightsHandler iosAccessRightsHandler = new AppleAccessRightsHandler();
                resourceIosAccessRightsMap = iosAccessRightsHandler.getResourceIosAccessRightsMapForResourceIds(iosWipeEnabledAndLostModeEnabledList);

                for(Map.Entry<Long, Integer> resourceIosAccessRightMap : resourceIosAccessRightsMap.entrySet()) {
                    Long resourceId = resourceIosAccessRightMap.getKey();
                    Integer accessRight = resourceIosAccessRightMap.getValue();
                    // As in validateWipeStatus, only the DEVICE_ERASE right makes an iOS device
                    // count.
                    if (AppleAccessRightsHandler.isAccessRightProvided("DEVICE_ERASE", accessRight)) {
                        iosAccessRightEnabledList.add(resourceId);
                    }
                }
            }

            // Must stay in step with the union in validateWipeStatus, or the list returned here
            // would disagree with the count and flags shown to the user.
            Set<Long> completeWipeSupportedDevicesSet = new HashSet<>();
            completeWipeSupportedDevicesSet.addAll(corporateDeviceWipeEnabledNonIosResIdList);
            completeWipeSupportedDevicesSet.addAll(iosAccessRightEnabledList);
            completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledWindowsResIdList);
            completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledAndroidDeviceOwnerResIdList);
            completeWipeSupportedDevicesSet.addAll(personalDeviceWipeEnabledChromeResIdList);
            completeWipeSupportedDevicesSet.addAll(lostModeEnabledAndroidResIdList);
            completeWipeSupportedDevicesSet.addAll(lostModeEnabledWindowsResIdList);
            completeWipeSupportedDevicesSet.addAll(lostModeEnabledChromeResIdList);

            completeWipeSupportedDevicesList = new ArrayList<>(completeWipeSupportedDevicesSet);

            logger.log(Level.INFO, "[Deprovision] End of DeprovisionService - getCompleteWipeSupportedDevicesList...");//No I18N
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[Deprovision] Exception in getCompleteWipeSupportedDevicesList: ", e);//No I18N
            if (e instanceof APIHTTPException) {
                throw (APIHTTPException) e;
            } else {
                throw new APIHTTPException("COM0004");
            }
        }
        return completeWipeSupportedDevicesList;
    }
}
