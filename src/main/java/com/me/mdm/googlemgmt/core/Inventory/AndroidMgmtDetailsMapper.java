/*
 * Maps an Android Management Device onto MDM models. getInventoryDetails gathers the device, OS
 * update, network, security and installed-app sections into one JSON object.
 * buildEnrollmentMessage wraps an EnrollmentMessage in a DeviceRequest. Both paths read the
 * hardware and software sections through getDeviceInfo. Both also run the InventoryManager
 * compliance check, so building inventory or enrollment data has side effects beyond mapping.
 */
package com.me.mdm.googlemgmt.core.Inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.google.api.services.androidmanagement.v1.model.ApplicationReport;
import com.google.api.services.androidmanagement.v1.model.Device;
import com.google.api.services.androidmanagement.v1.model.DeviceSettings;
import com.google.api.services.androidmanagement.v1.model.HardwareInfo;
import com.google.api.services.androidmanagement.v1.model.SoftwareInfo;
import com.me.mdm.agent.Model.DeviceInfoModel;
import com.me.mdm.agent.Model.EnrollmentMessage;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Common.AndroidVersionCodeProvider;
import com.me.mdm.googlemgmt.Model.AdditionalDataModel;
import com.me.mdm.googlemgmt.Model.DeviceDetailsInvModel;
import com.me.mdm.googlemgmt.Model.DeviceSecurityInfoModel;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.googlemgmt.Utils.DeviceUtil;
import com.me.mdm.server.inv.googlemgmt.InventoryManager;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class used to map the Android Mangement model class with MDM Agent Model and Inventory Model
 */
public class AndroidMgmtDetailsMapper {

    /**
     * Shared instance, created lazily by getInstance on its first call.
     */
    private static AndroidMgmtDetailsMapper gMgmtDetailsMapper = null;
    private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    public static AndroidMgmtDetailsMapper getInstance() {
        if (gMgmtDetailsMapper == null) {
            gMgmtDetailsMapper = new AndroidMgmtDetailsMapper();
        }
        return gMgmtDetailsMapper;
    }

    public JSONObject getInventoryDetails(Device device, Long customerID) {
        JSONObject deviceDetailsObj = new JSONObject();
        // Each section is put in order, and one catch covers them all. If a section throws, the
        // keys already put stay and the later keys are absent. For example, when
        // getDeviceSecurityDetails throws, DeviceDetails, OsUpdateDetails and NetworkDetails are
        // returned while SecurityDetails and SoftwareDetails are not.
        try {
            deviceDetailsObj.put("DeviceDetails", getDeviceDetails(device).toJSON());
            deviceDetailsObj.put("OsUpdateDetails", getDeviceOSUpdateDetails(device));
            deviceDetailsObj.put("NetworkDetails", getDeviceNetworkDetails(device));
            // Building this section also updates SafetyNet data and runs the compliance check
            // through InventoryManager.
            deviceDetailsObj.put("SecurityDetails", getDeviceSecurityDetails(device, customerID).toJSON());
            deviceDetailsObj.put("SoftwareDetails", getDeviceInstalledAppsList(device));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while fetching inventory details",e);
        }
        return deviceDetailsObj;
    }

    public DeviceDetailsInvModel getDeviceDetails(Device device) {
        DeviceDetailsInvModel deviceDetailsModel = new DeviceDetailsInvModel();
        deviceDetailsModel.setDeviceInfoModel(getDeviceInfo(device));
        // The UDID is derived from the device resource name by DeviceUtil, the same way
        // buildEnrollmentMessage derives it.
        deviceDetailsModel.setUdid(DeviceUtil.getInstance().getDeviceID(device.getName()));
        deviceDetailsModel.setOsName(AndroidVersionCodeProvider.getAndroidVersionCode(device.getApiLevel()));
        // Software info and memory info are read without null checks, so a device lacking them
        // makes this method throw.
        deviceDetailsModel.setBuildVersion(device.getSoftwareInfo().getAndroidBuildNumber());
        deviceDetailsModel.setBatteryLevel(DeviceUtil.getInstance().getBatteryLevel(device));
        deviceDetailsModel.setTotalRam(DeviceUtil.getInstance().getMemoryInMB(device.getMemoryInfo().getTotalRam()));
        deviceDetailsModel.setDeviceCapacity(DeviceUtil.getInstance().getMemoryInGB(device.getMemoryInfo().getTotalInternalStorage()));
        deviceDetailsModel.setMemoryEvents(DeviceUtil.getInstance().getMemoryEvents(device.getMemoryEvents()));
        // The Device gives no processor data, so a localized "unknown" label and a count of 0 are
        // recorded.
        deviceDetailsModel.setProcessorType(I18N.getMsg("dc.common.UNKNOWN"));
        deviceDetailsModel.setProcessorCount(0);
        deviceDetailsModel.setModelType(1);
        return deviceDetailsModel;
    }

    public JSONObject getDeviceOSUpdateDetails(Device device) throws Exception {
        JSONObject osUpdateDetails = new JSONObject();
        SoftwareInfo softwareInfo = device.getSoftwareInfo();
        String securityPatchLevel = softwareInfo.getSecurityPatchLevel();
        // With org.json, putting a null patch level removes the key, so the object may come back
        // empty.
        osUpdateDetails.put("SecurityPatchLevel", securityPatchLevel);
        return osUpdateDetails;
    }

    public JSONObject getDeviceNetworkDetails(Device device) {
        // No network data is mapped, so NetworkDetails is always an empty object.
        JSONObject networkDetailsObj = new JSONObject();
        return networkDetailsObj;
    }

    public DeviceSecurityInfoModel getDeviceSecurityDetails(Device device, Long customerID) {
        DeviceSettings devicSettings = device.getDeviceSettings();
        DeviceSecurityInfoModel deviceSecurityInfoModel = new DeviceSecurityInfoModel();
        // Each Boolean setting that the device leaves unset (null) is recorded as false.
        deviceSecurityInfoModel.setDeviceEncrypted(devicSettings.getIsEncrypted() != null ? devicSettings.getIsEncrypted() : false);
        deviceSecurityInfoModel.setPasscodePresent(devicSettings.getIsDeviceSecure() != null ? devicSettings.getIsDeviceSecure() : false);
        deviceSecurityInfoModel.setPlayProtectEnabled(devicSettings.getVerifyAppsEnabled() != null ? devicSettings.getVerifyAppsEnabled() : false);
        deviceSecurityInfoModel.setDeveloperSettingsEnabled(devicSettings.getDevelopmentSettingsEnabled() != null ? devicSettings.getDevelopmentSettingsEnabled() : false);
        // These calls run after the flags are read. The compliance result is not used here; only
        // its side effects matter.
        InventoryManager.getInstance().updateSafetyNetForAndroidManagement(device);
        InventoryManager.getInstance().checkComplianceForAndroidMgmtDevice(device,customerID);
        return deviceSecurityInfoModel;
    }

    public DeviceInfoModel getDeviceInfo(Device androidDevice) {
        HardwareInfo hardwareInfo = androidDevice.getHardwareInfo();
        DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
        try {
            // Each missing hardware string falls back to "--". The model value fills both the
            // model name and the model.
            deviceInfoModel.setModelName(hardwareInfo.getModel() != null ? hardwareInfo.getModel() : "--");
            deviceInfoModel.setProductName(hardwareInfo.getBrand() != null ? hardwareInfo.getBrand() : "--");
            deviceInfoModel.setModel(hardwareInfo.getModel() != null ? hardwareInfo.getModel() : "--");//hardware model
            deviceInfoModel.setModelCode(hardwareInfo.getHardware() != null ? hardwareInfo.getHardware() : "--");
            deviceInfoModel.setManufacture(hardwareInfo.getManufacturer() != null ? hardwareInfo.getManufacturer() : "--");
            deviceInfoModel.setOsVersion(androidDevice.getSoftwareInfo().getAndroidVersion() != null ? androidDevice.getSoftwareInfo().getAndroidVersion() : "--");
            deviceInfoModel.setManagementMode(androidDevice);
            deviceInfoModel.setSerialNumber(androidDevice);
            deviceInfoModel.setDeviceType(1);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while getting device security details. Device id: {0}", DeviceUtil.getInstance().getDeviceID(androidDevice.getName()));
        }

        return deviceInfoModel.build(androidDevice);
    }

    public JSONObject getDeviceInstalledAppsList(Device device){
        JSONObject appsReport=new JSONObject();
        JSONArray appDetailList = new JSONArray();
        List<ApplicationReport> applicationReports = device.getApplicationReports();
        if(applicationReports != null){
                for (ApplicationReport applicationReport: applicationReports) {
                    // Only apps whose source equals INSTALLED_FROM_PLAY_STORE, ignoring case, are
                    // listed. A null report list yields {"AppList": []}.
                    if("INSTALLED_FROM_PLAY_STORE".equalsIgnoreCase(applicationReport.getApplicationSource())){
                    JSONObject appReport=new JSONObject();
                    appReport.put("packageName",applicationReport.getPackageName());
                    appReport.put("VersionCode",applicationReport.getVersionCode());
                    appReport.put("VersionName",applicationReport.getVersionName());
                    appReport.put("appname",applicationReport.getDisplayName());
                    // The helper's return value is reassigned, so the result must be kept rather
                    // than relying on in-place change.
                    appDetailList = JSONUtil.getInstance().appendObjectToJSONArray(appDetailList, appReport);
                }
            }
        }
        appsReport.put("AppList",appDetailList);
        return appsReport;
    }

    public DeviceRequest buildEnrollmentMessage( int gmgmtType,Long customerID, Device androidDevice) throws Exception {
        // Compliance is checked before the message is built, because a failing result switches the
        // message to a failure below.
        boolean isDeviceCompliant = InventoryManager.getInstance().checkComplianceForAndroidMgmtDevice(androidDevice, customerID);
        String udid = DeviceUtil.getInstance().getDeviceID(androidDevice.getName());
        EnrollmentMessage.Builder enrollmentDetailsBuilder = new EnrollmentMessage.Builder();
        // The device name is "admin_" plus the hardware model, for example "admin_Pixel 7" for
        // model "Pixel 7".
        enrollmentDetailsBuilder.setMsgRequestType("Enrollment")
                .setUdid(udid)
                .setDeviceName("admin_"+androidDevice.getHardwareInfo().getModel())
                .setDeviceEnrolledTime(DeviceUtil.getInstance().convertZuluToMillis(androidDevice.getEnrollmentTime()))
                .setMsgRequestType("Enrollment");
        // The enrollment token data is parsed as JSON into AdditionalDataModel. Its enrollment
        // request ID is reused both in the message and as "erid" in the request map.
        AdditionalDataModel additionalDataModel = new AMAPIEnrollmentUtil().parseJSONString(androidDevice.getEnrollmentTokenData(), AdditionalDataModel.class);
        enrollmentDetailsBuilder.setEnrollmentReqID(additionalDataModel.getEnrollmentRequestID())
                .setAgentType(String.valueOf(9))
                .setDeviceInfoModel(getDeviceInfo(androidDevice))
                .setAgentVersionCode(androidDevice.getSoftwareInfo().getAndroidDevicePolicyVersionCode().longValue());
        // For a non-compliant device, the request and message types are overridden to
        // EnrollmentFailure, with error code 12204 and the rooted-device message key. The UDID,
        // device info and other fields set above are kept.
        if (!isDeviceCompliant) {
            enrollmentDetailsBuilder.setMsgRequestType("EnrollmentFailure");
            enrollmentDetailsBuilder.setMessageType("EnrollmentFailure");
            enrollmentDetailsBuilder.setRemarks("mdm.agent.enroll.error.rooteddevice");
            enrollmentDetailsBuilder.setErrorCode(12204);
            enrollmentDetailsBuilder.setErrorMessage("mdm.agent.enroll.error.rooteddevice");
        }
        logger.log(Level.INFO, "AndroidMgmtDetailsMapper() - Building DeviceRequest object for UDID {0} Customer {1} Compliant {2} ",new Object[]{udid, customerID, isDeviceCompliant});
        EnrollmentMessage enrollmentDetails = enrollmentDetailsBuilder.build();
        JSONObject enrollmentMessageJson = enrollmentDetails.toJSON();
        DeviceRequest deviceRequest = new DeviceRequest();
        deviceRequest.deviceRequestData = enrollmentMessageJson;
        // The platform comes from the caller's gmgmtType, while the repository type is fixed at 1.
        deviceRequest.devicePlatform= gmgmtType;
        deviceRequest.customerID = customerID;
        deviceRequest.repositoryType = 1;
        // The request map carries the enrollment request ID and the customer ID next to the JSON
        // payload.
        HashMap parameterValueMap = new HashMap();
        parameterValueMap.put("erid", additionalDataModel.getEnrollmentRequestID());
        parameterValueMap.put("customerID", deviceRequest.customerID);
        deviceRequest.requestMap = parameterValueMap;
        return deviceRequest;
    }
}
